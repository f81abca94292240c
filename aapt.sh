#!/bin/bash
# Unpacks the AARs, puts their classes into target/classes, and compiles the app's resources with
# theirs into one resource APK and the R classes that the code names.
set -e
t=target
res=(); pk=(com.jalrorix.hfx vn.soltarix.mediapicker com.google.android.exoplayer.lib); mkdir -p $t/classes
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../../$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "../../$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pk+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
rm -rf $t/classes/META-INF
mkdir -p $t/generated-sources/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
{ echo "android_resource_apk=$(pwd)/$t/resources.ap_"
  echo "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.calroza.booksapp"; } > $t/classes/com/android/tools/test_config.properties
