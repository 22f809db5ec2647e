#!/usr/bin/env bash
# Unpacks the aar libraries listed by the dependency plugin into target/classes and runs Debian's
# aapt over the app's and the libraries' resources: R.java for each package and the resource apk
# that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=()
IFS=':' read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
    [ -f "$aar" ] || continue
    dir="$target/aars/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$target/classes"
        fi
    done
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        # aapt v1 does not know aapt2's <id name="x"/> shorthand.
        grep -rlZ '<id name=' "$dir/res" | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=':'; echo "${packages[*]}")
# API 29's framework-res, which aapt links against, has no foregroundServiceType "specialUse" yet.
sed 's/android:foregroundServiceType="[a-zA-Z]*"//' src/main/AndroidManifest.xml > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    ${extra:+--extra-packages "$extra"} -F "$target/app.ap_"
