#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs copied into target/aars, puts their classes on
# the class path (androidx.test's on the test one), links the app's resources with theirs
# by Debian's aapt into target/resources.ap_ and tells Robolectric where the app is.
set -e
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename $f .aar)
  unzip -qo $f -d $d
  case $f in *monitor*|*espresso*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  unzip -qo $d/classes.jar -d $out
  if [ -d $d/res ]; then res+=(-S $d/res); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} \
  -J $t/generated-sources/r -F $t/resources.ap_
# The app's own R.java is hand-written and stays; only the libraries' R classes are compiled.
rm -r $t/generated-sources/r/com/gardeto
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" com.gardeto.chatgptconnector \
  > $t/test-classes/com/android/tools/test_config.properties
