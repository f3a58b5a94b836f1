#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to <build dir>/aars, puts their classes on the class
# path (<build dir>/classes, and aars/test-classes for test-only ones), links src/main/res with their
# res/ through Debian's aapt into R.java and a resource package, and writes the test_config.properties
# through which Robolectric finds that package. The build dir is the first argument (target).
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
rm -rf "$out/aars/unpacked" "$out/generated-sources/r"
mkdir -p "$out/aars/unpacked" "$out/classes" "$out/aars/test-classes" "$out/generated-sources/r" \
    "$out/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$out"/aars/main/*.aar "$out"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aars/unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    if [[ "$aar" == */test/* ]]; then classes="$out/aars/test-classes"; else classes="$out/classes"; fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [[ "$aar" == */main/* && -d "$dir/res" && -n "$(ls -A "$dir/res")" ]]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.solritra.closest.weather
PROPS
