#!/usr/bin/env bash
# Unpack the AARs that maven-dependency-plugin copied to target/aar-files,
# put their classes on the class path (target/classes) and compile all
# resources (app + libraries) with Debian's aapt2: R.java for the app and
# each library package, plus the binary resources apk Robolectric reads.
# aapt2 rather than aapt: only it keeps the attr ids that res/values/public.xml pins.
# usage: android-prep.sh <basedir> <build dir> <app package>
set -euo pipefail
base=$1; build=$2; pkg=$3
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
files=$build/aar-files; out=$build/aars; gen=$build/generated-sources/aapt
classes=$build/classes; flat=$build/aapt-flat
rm -rf "$out" "$gen" "$flat"; mkdir -p "$out" "$gen" "$classes" "$flat"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
res=(-R "$flat/app.zip"); pkgs=()
for aar in "$files"/*.aar; do
  name=$(basename "$aar" .aar); d=$out/$name
  unzip -q -o "$aar" -d "$d"
  # classes (and META-INF/*.kotlin_module, which kotlinc needs) onto the class path
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$flat/$name.zip"
    res+=(-R "$flat/$name.zip")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  # an R class only for a library that has resources (R.txt not empty)
  if [ -n "$p" ] && [ -s "$d/R.txt" ]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link --auto-add-overlay -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
  "${res[@]}" --java "$gen" -o "$build/resources.ap_" \
  --custom-package "$pkg" --extra-packages "$extra"
