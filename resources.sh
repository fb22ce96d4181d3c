#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), then has
# Debian's aapt build R for the app and every library, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"; done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
app_r="$out/generated-sources/r/dtt/doulaLaborCoach/R.java"
before=$(md5sum "$app_r" 2>/dev/null || true)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"
# The app's own code switches on its ids, so its R holds constants; the libraries' stay as they are.
sed -i 's/public static int /public static final int /' "$app_r"
# javac copies those constants into the classes that use them: when ids change, all of the app's
# classes and the tests are compiled again.
if [ "$before" != "$(md5sum "$app_r")" ]; then
    rm -rf "$out/classes/dtt" "$out/classes/download" "$out/classes/provider" "$out/test-classes"
fi
