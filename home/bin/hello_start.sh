#!/bin/sh
# Example process for the watchdog: "execute process hello" runs this script.
echo "hello started $(date '+%Y%m%d%H%M%S')" >> "$(dirname "$0")/../logs/hello.log"
