#!/bin/bash
# Android build steps Maven has no plugin for: unpack the AARs that
# maven-dependency-plugin copied to target/aars, make R.java and the resource
# apk with Debian's aapt, and tell Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r $T/generated-assets
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-assets/cascades
res=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  out=$T/classes; [[ $name == monitor-* ]] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -x 'META-INF/*' -d $out
  done
  if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then
    # this aapt predates <id>, <macro> and formats on android: attributes
    rm -rf "$dir"/res/*-v3[1-9]* "$dir"/res/*-v[4-9][0-9]*
    sed -i 's#"@id/#"@+id/#g' "$dir"/res/layout*/*.xml 2>/dev/null || true
    sed -i '/"android:lStar"/d' "$dir"/res/values*/*.xml
    perl -0pi -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<dimen (name="[^"]+")>([\d.]+%)</dimen>#<item type="dimen" $1>$2</item>#g' "$dir"/res/values*/*.xml
    macros=$(perl -ne 'print "$1\t$2\n" if m#<macro name="([^"]+)">([^<]*)</macro>#' "$dir"/res/values/values.xml)
    if [[ -n $macros ]]; then
      MACROS=$macros perl -pi -e 'BEGIN { %m = map { split /\t/ } split /\n/, $ENV{MACROS} } s#<macro name.*</macro>\n##; s#\@macro/([\w.]+)#$m{$1}#g' $(grep -rl macro "$dir/res")
    fi
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
cp $T/opencv/org/bytedeco/opencv/*/share/opencv4/haarcascades/*.xml $T/generated-assets/cascades/
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A $T/generated-assets -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# android:lStar (API 31) is unknown to this aapt; the app's own lStar stands in for it
sed -i 's/^\( *public static final int ColorStateListItem_\)lStar\( = [0-9]*;\)$/&\n\1android_lStar\2/' $(find $T/generated-sources/r -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/generated-assets
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pellalix.makeover.facemaker.makeupcamera
PROPS
