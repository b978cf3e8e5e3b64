#!/bin/bash
# Extracts the AARs onto the class paths and builds R classes and resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/classes" "$T/aarx" "$T/generated-sources/r" "$T/res"
mkdir -p "$T/classes" "$T/test-classes" "$T/aarx" "$T/generated-sources/r" "$T/res" "$T/assets"

extract() { # aar, destination of its classes
  local x=$T/aarx/$(basename "$1" .aar)
  unzip -qo "$1" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  true
}

res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  extract "$aar" "$T/classes"
  x=$T/aarx/$(basename "$aar" .aar)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  if [ -d "$x/res" ]; then
    cp -r "$x/res" "$T/res/${x##*/}"
    res+=(-S "$T/res/${x##*/}")
  fi
done
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/${aar##*/}" ] || extract "$aar" "$T/test-classes"
done

find "$T/res" -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"\/>/d' -e 's# android:lStar="[^"]*"##g' {} +

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$T/generated-sources/r/tv/tordavan/app/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=tv.tordavan.app
P
