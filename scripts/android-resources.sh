#!/bin/sh
# Run by the build (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, makes R
# and the resources apk with Debian's aapt, and tells Robolectric where they are.
set -e
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/classes" "$B/test-aar-classes" "$B/aar" "$B/generated-sources/r" "$B/robolectric-config/com/android/tools"

RES=""
PKGS=""
for aar in "$B"/aars/*.aar "$B"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$B/aar/$name"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        "$B"/test-aars/*) out="$B/test-aar-classes" ;;
        *) out="$B/classes"
           if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
               RES="$RES -S $dir/res"
               pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
               PKGS="$PKGS${PKGS:+:}$pkg"
           fi ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
done

ASSETS=""
[ -d "$ROOT/src/main/assets" ] && ASSETS="-A $ROOT/src/main/assets"

aapt package -f -m --auto-add-overlay \
    -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" $RES $ASSETS \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$B/generated-sources/r" --extra-packages "$PKGS" \
    -F "$B/resources.ap_"

cat > "$B/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.cytara.mobile
PROPS
