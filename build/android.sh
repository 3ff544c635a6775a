#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the AARs that maven-dependency-plugin copied
# to target/aar (their classes into target/classes, their res/ and manifests beside), runs
# Debian's aapt over src/main/res with the AARs' res/ to make both R classes and the binary
# resources, and writes the config Robolectric reads from the test class path.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=$ROOT/target
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r" "$T/android/com/android/tools"

RES_ARGS=()
PACKAGES=hu.jalmetra.EContentViewer
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && jar xf "$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
  fi
done
# the AARs' classes may have been unpacked before a clean compile removed them
if [ ! -d "$T/classes/androidx/core" ]; then
  for dir in "$T"/aar-x/*/; do
    if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && jar xf "$dir/classes.jar"); fi
  done
fi

# assets: the project's own, plus the web libraries its pages load: jQuery from Debian's packages
rm -rf "$T/assets" && cp -r "$ROOT/src/main/assets" "$T/assets"
cp /usr/share/javascript/jquery/jquery.min.js "$T/assets/js/"
# Leaflet for the map pages, from the npm registry (only dist/leaflet.js and leaflet.css)
[ -f "$T/leaflet-1.9.4.tgz" ] || (cd "$T" && npm pack -q leaflet@1.9.4 >/dev/null)
tar -xzf "$T/leaflet-1.9.4.tgz" -C "$T/assets/js" --strip-components=2 package/dist/leaflet.js package/dist/leaflet.css

aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
  -A "$T/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" \
  --extra-packages "$PACKAGES"

cat > "$T/android/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=hu.jalmetra.plebaniatemplom
PROPS
