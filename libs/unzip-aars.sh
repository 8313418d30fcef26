#!/usr/bin/env bash
# Unzips each copied AAR into target/aar/<name>/ and its classes.jar into target/classes.
set -euo pipefail
target=$1
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$target/aar/$name"
    if [ -f "$target/aar/$name/classes.jar" ]; then
        unzip -q -o "$target/aar/$name/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    fi
done
