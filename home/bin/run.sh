#!/bin/sh
# Runs a main class of this build on the example home: home/bin/run.sh <main class> [args...]
# Builds the classes and the classpath list first when they are missing. The working directory
# becomes the repository root, so relative paths in arguments are relative to it.
# The classpath leaves out the provided scope (servlet-api 2.5 is for compiling; Jetty brings servlet 3.1).
HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)
ROOT=$(dirname "$HOME_DIR")
cd "$ROOT" || exit 1
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ] || [ pom.xml -nt target/classpath.txt ]; then
    out=$(mvn -q -B compile dependency:build-classpath -DexcludeScope=provided -Dmdep.outputFile=target/classpath.txt 2>&1) || { echo "$out"; exit 1; }
fi
exec java -Dwiseu.home="$HOME_DIR" -cp "target/classes:$(cat target/classpath.txt)" "$@"
