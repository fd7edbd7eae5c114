#!/bin/bash
# Build step (run by pom.xml): unpacks the AARs that Maven copied, puts their classes with the app's, makes R classes for the app and for each unpacked AAR that has resources,
# the resource apk that Robolectric loads, and the test_config.properties that points Robolectric at it.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=""
for a in $T/aars/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir "$d" && (cd "$d" && jar xf "../$(basename "$a")")
    [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../aars/$(basename "$d")/classes.jar")
    # Debian's aapt knows ids only in the older <item type="id"> form,
    # and its framework has no android:lStar (API 31).
    find "$d" -path "*/res/values*" -name "*.xml" -exec sed -i -e '/android:lStar/d' -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  if [ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ]; then
    S+=(-S "$d/res"); P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J $T/generated-sources/r -F $T/app-res.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-res.apk
android_custom_package=com.fentalin.jiazheng
EOT
