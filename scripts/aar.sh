#!/bin/sh
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the classes of every AAR that
# maven-dependency-plugin copied to target/aar/<scope>/ on the class path, and runs aapt once to make
# R.java for the app and each library package, and the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
X=$T/aar-unpacked
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=""
PKGS=""
for aar in "$T"/aar/*/*.aar; do
    [ -e "$aar" ] || continue
    scope=$(basename "$(dirname "$aar")")
    dir="$X/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 knows no <id name="x"/> in values files.
        find "$dir/res" -path '*values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        PKGS="$PKGS:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
