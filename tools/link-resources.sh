#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run in generate-sources:
# unpacks the AARs Maven resolved (classes onto the class path), compiles and links every
# resource with Debian's aapt2 into R classes and a resource APK, and writes Robolectric's config.
set -euo pipefail
base=$1
out=$base/target
work=$out/aar
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$work/zips" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

unpack() { # aar, folder its classes go to
  local d=$work/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -q -o "$1" -d "$d"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

IFS=: read -r -a main <<<"$(cat "$work/main.txt")"
IFS=: read -r -a all <<<"$(cat "$work/test.txt")"
overlays=() pkgs=() assets=(-A "$base/src/main/assets")
for aar in "${main[@]}"; do
  [ -n "$aar" ] || continue
  unpack "$aar" "$out/classes"
  d=$work/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    z=$work/zips/$(basename "$aar" .aar).zip
    [ -f "$z" ] || aapt2 compile --dir "$d/res" -o "$z"
    overlays=(-R "$z" "${overlays[@]}")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
for aar in "${all[@]}"; do
  [ -n "$aar" ] || continue
  case ":${main[*]}:" in *"$aar"*) ;; *) unpack "$aar" "$out/test-classes" ;; esac
done

rm -f "$work/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${overlays[@]}" -R "$work/app.zip" "${assets[@]}" \
  --java "$out/generated-sources/r" --custom-package com.quavodor.chat \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o "$out/resources.ap_"
# aapt2 also writes a Manifest class for the declared permissions; the project keeps its own.
rm -f "$out/generated-sources/r/com/quavodor/chat/Manifest.java"

cat >"$out/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.quavodor.chat
CFG
