#!/bin/sh
# Start of the batch engine BSE1: ServerManager.startServer("BSE1") asks the watchdog to
# "execute process BSE1_start", which runs this file. The engine runs in the background; its
# process id goes to logs/BSE1.pid, its output to logs/BSE1.out.
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
nohup "$HOME_DIR/bin/run.sh" -Dsid=BSE1 com.ralbefen.bse.BseStart "$HOME_DIR/conf/bse/BSE1.conf" >> "$HOME_DIR/logs/BSE1.out" 2>&1 &
echo $! > "$HOME_DIR/logs/BSE1.pid"
