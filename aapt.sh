#!/bin/bash
# Links src/main/res with the resources of the unpacked AARs: R.java for the app and each library, and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d $t/classes
  (cd $d && jar xf ../$(basename $a))
  [ -d $d/res ] && find $d/res -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' {} +
  case $(basename $d) in monitor|tracing) ;; *) (cd $t/classes && jar xf ../../$d/classes.jar) ;; esac
done
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
pkgs+=(net.lannevio.copymaster)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra} \
  $([ -d src/main/assets ] && echo -A src/main/assets)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
P
# AppResources.ViewIds and AppResources.id: the view ids of R.id under the two names the code also uses
r=$t/generated-sources/r/net/lannevio/copymaster
ids=$(sed -n '/^    public static final class id {/,/^    }/p' $r/R.java | sed '1d;$d')
{ echo "package net.lannevio.copymaster;"; echo "public final class AppResources {"
  for c in ViewIds id; do echo "    public static final class $c {"; echo "$ids"; echo "    }"; done; echo "}"; } > $r/AppResources.java
