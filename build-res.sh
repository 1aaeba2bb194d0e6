#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs, puts their classes.jar on the
# class path (target/classes), makes R for the app and its libraries with Debian's aapt, packs the
# resources and assets into target/app-res.apk, and points Robolectric at them.
set -euo pipefail
target=$1
framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
  aar="${file%.aar}"
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$aar/res" ]; then
    # Debian's aapt knows ids only in their <item type="id"> form
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/app-res.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_merged_assets=src/main/assets
android_resource_apk=$target/app-res.apk
android_custom_package=com.aldabex.birthdaygreetingcardsmaker
PROPS
