#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars, puts its classes on the class path (target/classes)
# and makes R for the app and each AAR's package with Debian's aapt, plus target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; gen=$t/generated-sources/r
mkdir -p "$t/classes" "$gen" "$t/aar"
res=(-S src/main/res); pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "../../aars/$(basename "$aar")"); fi
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && jar xf "../../$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$t/classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$t/resources.ap_"
