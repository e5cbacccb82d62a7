#!/usr/bin/env bash
# Makes R (for the app and every library package whose classes read one) and the resource APK that Robolectric loads.
# The AARs' classes.jar go to target/classes, so that they stand on the compile and test class paths.
set -euo pipefail
aars=$1 target=$2 framework=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" && touch "$dir/.unpacked"
  [ -f "$dir/AndroidManifest.xml" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
  # The support library's res clash with AndroidX's, which carry the same names.
  [ -d "$dir/res" ] && [[ $package != android.support.* ]] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's assets, with js/cordova.js taken from the served npm package cordova-android 10.1.1.
rm -rf "$target/assets" && cp -r "$root/src/main/assets" "$target/assets" && mkdir -p "$target/assets/js"
[ -f "$target/cordova-android-10.1.1.tgz" ] || (cd "$target" && npm pack -q cordova-android@10.1.1 >/dev/null)
tar -xzf "$target/cordova-android-10.1.1.tgz" -O package/templates/project/assets/www/cordova.js > "$target/assets/js/cordova.js"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" -A "$target/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=cn.com.talbevel.bldna
PROPS
