#!/bin/sh
# Stop of the batch engine BSE1: ServerManager.stopServer("BSE1") asks the watchdog to
# "execute process BSE1_stop", which runs this file. It ends the process the start recorded.
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
PID_FILE="$HOME_DIR/logs/BSE1.pid"
if [ -f "$PID_FILE" ]; then
    kill "$(cat "$PID_FILE")" 2>/dev/null
    rm -f "$PID_FILE"
fi
exit 0
