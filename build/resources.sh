#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/, runs aapt over the app's and their resources
# (R classes into target/generated-sources/r, resources into target/resources.ap_), puts the
# AARs' classes into target/classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-libs/com/android/tools $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../aars/$(basename "$aar")")
    # Android 10's aapt rejects <id name="x"/> in library values files.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../aar/$(basename "$d")/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../../$j"); done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $T/classes/META-INF
for aar in $T/test-aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && jar xf "../../test-aars/$(basename "$aar")") && (cd $T/test-libs && jar xf "../aar/$(basename "$d")/classes.jar"); }
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-libs/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zalririx.app.scheduler
PROPS
