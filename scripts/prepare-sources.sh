#!/usr/bin/env bash
# generate-sources step of app-pom.xml:
#  1. aapt links AndroidManifest.xml, src/main/res, src/main/assets and the AARs' res/ into
#     target/securenotes.ap_ and writes R.java for the app, the rich editor and each library;
#  2. Robolectric's test_config.properties points at the linked resources.
set -euo pipefail
target=$1; frameworkres=$2
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
resargs=(-S src/main/res)
packages=com.cytabex.richeditor
for lib in libs/target/aar/*/; do
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        resargs+=(-S "$lib/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${resargs[@]}" "${assets[@]}" \
    --extra-packages "$packages" -I "$frameworkres" -F "$target/securenotes.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/securenotes.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.cytabex.securenotes
PROPS
