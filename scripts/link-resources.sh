#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries (their classes onto the
# class path, their resources for aapt), links the app's and the libraries' resources with
# Debian's aapt into R classes and a resources.ap_, and tells Robolectric where they are.
set -euo pipefail
target=$1
aars=$target/aars
out=$target/aar-unpacked
mkdir -p "$target/native" "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
packages="ZallaTia.Controls"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Debian's aapt reads an id only as <item type="id" .../>, not as the newer <id .../>.
    find "$dir" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" ${assets[@]+"${assets[@]}"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pl.zallatia.android.wapromobile
PROPS
