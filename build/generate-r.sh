#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class paths and runs aapt once over the app's and the libraries' resources. It makes R.java for
# the app and each library package, and target/app.ap_ (resources and assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$target/aar-unpacked/$scope/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        if [ "$scope" = test ]; then out="$target/test-classes"; else out="$target/classes"; fi
        unzip -q -o "$dir/classes.jar" -d "$out"
    fi
    if [ "$scope" != test ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -f "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/app.ap_"
