#!/usr/bin/env bash
# Links the app's resources with the support libraries' (AARs unpacked by Maven) using Debian's aapt,
# writes R for the app and each library package, and the linked resources file that Robolectric reads.
# The AARs (copied by Maven) are unzipped here, and their classes.jar unpacked into the app's classes, as an Android build bundles its libraries.
set -e
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
gen="$target/generated-sources/r"; classes="$target/classes"; mkdir -p "$gen" "$classes/com/android/tools"
args=(); pkgs=()
for file in "$target"/aars/*.aar; do
  aar="${file%.aar}"; [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && (cd "$classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
  [ -d "$aar/res" ] || continue
  args+=(-S "$aar/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
res=(); [ -d "$base/src/main/res" ] && res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.honeywell.aero.mysoap
PROPS
