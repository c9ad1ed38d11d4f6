#!/bin/sh
# Unpacks each *.aar of the current folder into a folder of its name (for its res/), and merges
# its classes.jar and libs/*.jar into the class folder given as $1: Maven puts no aar on a classpath.
set -e
out=$1
for aar in *.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$name"
    mkdir "$name"
    (cd "$name" && jar xf "../$aar")
    for lib in "$PWD/$name"/classes.jar "$PWD/$name"/libs/*.jar; do
        if [ -f "$lib" ]; then
            (cd "$out" && jar xf "$lib")
        fi
    done
done
rm -f "$out/META-INF/MANIFEST.MF"
