#!/bin/bash
# Unpacks the AndroidX AARs that Maven copied to target/aar, links the app's and the AARs'
# resources with Debian's aapt into R classes and target/resources.ap_, and writes the
# config that Robolectric reads to load them (binary resource mode).
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
# The R packages the code imports; one res/ folder gives the same R in each.
APP_PACKAGES=com.lordavia.rhythmicprogrammer:com.lordavia.commonui:com.lordavia.core:com.lordavia.ad:com.lordavia.ad.xunfei:com.lordavia.ad.advlion:com.lordavia.opensdk.core:com.lordavia.opensdk.ali

res_args=(-S src/main/res)
packages=$APP_PACKAGES
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/classes.jar" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] || (cd "$dir" && mkdir -p empty && jar cf classes.jar -C empty .)
    # This aapt reads no <id> tag.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A src/main/assets -0 zip -0 wav -0 mp3 -0 ogg \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lordavia.beatlooper.cn
EOF
