#!/bin/bash
# Run by Maven in generate-sources. Unpacks each AAR that dependency:copy-dependencies put in
# target/aar (compile scope) and target/test-aar (test scope) in its own folder, puts its classes
# in target/classes or target/test-classes, then makes com.phantomtv.R, the libraries' R classes
# and target/resources.ap_ (read by Robolectric) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/target"

unpack() {
    local classes="$PWD/$2"
    mkdir -p "$classes"
    for aar in "$1"/*/*.aar; do
        [ -f "$aar" ] || continue
        (cd "$(dirname "$aar")" && jar xf "$(basename "$aar")")
        for jar in "$(dirname "$aar")"/classes.jar "$(dirname "$aar")"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$classes" && jar xf "$OLDPWD/$jar"); fi
        done
    done
}
unpack aar classes
unpack test-aar test-classes

res=()
packages=()
for dir in aar/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
