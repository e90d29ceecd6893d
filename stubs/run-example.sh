#!/usr/bin/env bash
# Builds the mod with the stand-in and starts the example in run/ (its config/ lands there).
# Commands come from standard input: type them, or pipe a file in.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
mkdir -p run
cd run
exec java -cp "../target/classes:$(cat ../target/classpath.txt)" example.GameExample "$@"
