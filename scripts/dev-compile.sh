#!/usr/bin/env bash
# Compiles the app into its own build folder (/tmp/build-NAME), so that several people can compile
# the same tree at once, and lists each compiler error once, with its path under src/main/java.
# Usage: scripts/dev-compile.sh NAME [extra mvn arguments]
set -u
name=${1:?name}; shift
top=$(cd "$(dirname "$0")/.." && pwd)
out=/tmp/build-$name
mkdir -p "$out"
mvn -o -B -f "$top/app-pom.xml" compile -Dbuild.dir="$out" "$@" > "$out/mvn.log" 2>&1
rc=$?
grep -E '^\[ERROR\] /|^e: |ERROR: |error:' "$out/mvn.log" | sed -e "s|$top/||" | sed -E "s/:\[([0-9]+),([0-9]+)\] /: (\1, \2) /" | awk '!seen[$0]++' > "$out/errors.txt"
echo "exit $rc; $(wc -l < "$out/errors.txt") error lines in $out/errors.txt (full log: $out/mvn.log)"
