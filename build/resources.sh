#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched (target/aar), puts their classes on the class path (target/classes),
# compiles the resources with Debian's aapt into target/resources.ap_ with R classes for the app and each
# library, and tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res -S stubs/res)
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x "META-INF/*" || [ $? = 11 ]; fi
    # aapt 1 reads <item type="id"> only, and no format on the framework's attributes
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e '/name="android:/s/ format="[^"]*"//' {} +
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.ramotion.circlemenu)
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$T/aapt/android-all.jar" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
python3 build/type_ids.py "$T/resources.ap_" "$T/generated-sources/r"
# The app's own R.java is the first commit's; public.xml keeps the same ids.
rm "$T/generated-sources/r/hidd/lab/franky/R.java"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=hidd.lab.franky
PROPS
