#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR in target/aar (classes.jar and libs/*.jar into
# target/classes), then has aapt make R for the app and each library, and target/app.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
out=target/aar-unpacked
gen=target/generated-sources/r
mkdir -p "$out" target/classes "$gen"
res=()
pkgs=()
for aar in target/aar/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # An empty classes.jar (Fresco's soloader) makes unzip exit 1.
        [ -f "$jar" ] && { unzip -qq -o "$jar" -d target/classes || [ $? -eq 1 ]; }
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
