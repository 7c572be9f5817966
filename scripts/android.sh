#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) from the project root, with the path of
# Debian's framework-res.apk and the build directory. Unpacks the classes of the AARs that
# dependency:copy-dependencies put in <build>/aar/{main,test} into <build>/classes (main) and
# <build>/test-aar-classes (test only), then runs aapt once: it makes R as
# com.weldania.reversi.core.R and, with the same ids, com.weldania.chesstime.R and the R of each
# AAR with resources, and the resources apk that Robolectric reads.
set -euo pipefail
framework=$1
target=$2
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/android"

unpack() { # aar, folder for its classes
  local dir="$target/aar/x/$(basename "$1" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}

res=()
extra=com.weldania.chesstime
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$target/aar/x/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-aar-classes"
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
  --custom-package com.weldania.reversi.core --extra-packages "$extra" \
  -F "$target/android/resources.ap_"
