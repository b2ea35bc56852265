#!/bin/bash
# Run by Maven at generate-sources: unpacks the AARs' classes and links the app's resources with
# theirs through Debian's aapt into R classes and a resource package for Robolectric.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=()
PACKAGES=""
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  # androidx.test comes with Robolectric: its classes belong to the tests only
  if [[ $n == monitor-* || $n == espresso-* ]]; then
    unzip -qo "$d/classes.jar" -d $T/test-aar-classes
    continue
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    cp -r "$d/res" $T/aar-res/$n
    # Debian's aapt wants ids declared as items
    grep -rl '<id name=' $T/aar-res/$n | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
    RES+=(-S $T/aar-res/$n)
  fi
  PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PACKAGES#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=br.com.selvevel.smartradio
PROPS
