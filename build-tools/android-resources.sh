#!/usr/bin/env bash
# Run by Maven before compile: puts the AARs' classes on the class path and packages the Android
# resources with aapt for Robolectric (com/android/tools/test_config.properties).
set -euo pipefail
t=target
mkdir -p $t/classes $t/aar-jars $t/test-classes/com/android/tools
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -o -q "$a" classes.jar -d $t/aar-jars/$n 2>/dev/null || continue
  unzip -o -q $t/aar-jars/$n/classes.jar -d $t/classes -x 'META-INF/*' || true
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
root=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.ixvotec.tiles2\n' \
  "$root/$t/resources.ap_" "$root/src/main/AndroidManifest.xml" "$root/src/main/assets" \
  > $t/test-classes/com/android/tools/test_config.properties
