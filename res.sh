#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR that copy-dependencies left in target/aar,
# put its classes in target/classes, and link its res with ours into R.java and target/res.apk.
set -euo pipefail
cd "$(dirname "$0")/target"
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  # Debian's aapt rejects <id name="…"/>
  [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$d/res/values/values.xml"
done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  $(ls -d aar/*/res | sed 's/^/-S /') --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
# Robolectric finds the resources through this file on the test class path.
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=mch.pavel.lovetest\n' \
  "$PWD/res.apk" "$(cd .. && pwd)/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
