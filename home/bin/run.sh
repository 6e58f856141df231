#!/bin/sh
# Runs a main class of this build on the example home: home/bin/run.sh <main class> [args...]
# Builds the classes and the classpath list first when they are missing. The working directory
# becomes the repository root, so relative paths in arguments are relative to it.
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
ROOT=$(dirname "$HOME_DIR")
cd "$ROOT" || exit 1
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ]; then
    out=$(mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt 2>&1) || { echo "$out"; exit 1; }
fi
exec java -Dwiseu.home="$HOME_DIR" -cp "target/classes:$(cat target/classpath.txt)" "$@"
