#!/usr/bin/env bash
# Does what Gradle's Android plugin would before javac: puts the classes of every AAR that Maven
# copied into TARGET/aar on the class path (TARGET/classes), links src/main/res and the AARs'
# resources with Debian's aapt into R.java (for the app, the framework and each AAR's package) and
# a resource package, and points Robolectric at that package and the manifest.
# Usage: android-resources.sh TARGET
set -euo pipefail

target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
unpacked="$target/aar-unpacked"
classes="$target/classes"
generated="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$unpacked" "$generated"
mkdir -p "$unpacked" "$generated" "$classes/com/android/tools"

resources=(-S "$root/src/main/res")
packages=(com.selnetro.framework)

for aar in "$target"/aar/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes"
        fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 knows no <id name="..."/> shorthand
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        resources+=(-S "$dir/res")
    fi
    package=$(sed -n -E 's/.*[[:space:]]package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R.java is in the sources with its own values
    if [ -n "$package" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -s -d :)

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${resources[@]}" \
    --extra-packages "$extra" \
    -J "$generated" \
    -F "$target/resources.ap_"

cat > "$classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
PROPERTIES
