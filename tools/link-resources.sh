#!/usr/bin/env bash
# Part of the build (run by Maven before compiling): unpacks the AARs that Maven copied into
# target/aars, puts their classes into target/classes and links their resources with the app's
# into target/resources.ap_, with an R class for each library package. Every app resource keeps
# the id that the committed R.java gives it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.torrelio.shimarsvehiclecheck
rm -rf $T/aar $T/flat $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
links=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/flat/$name.zip"
    links+=(-R "$T/flat/$name.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
# framework-res (API 29) has no dataExtractionRules: aapt2 links a copy without it.
sed '/dataExtractionRules/d' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
awk -v app=$APP '
  /static final class/ { type = $5 }
  /public static int/ { name = $4; id = $6; sub(";", "", id)
    if (type == "style") gsub("_", ".", name)
    printf "%s:%s/%s = 0x%08x\n", app, type, name, id }
' src/main/java/com/torrelio/shimarsvehiclecheck/R.java > $T/stable-ids.txt
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest $T/AndroidManifest.xml --java $T/generated-sources/r --auto-add-overlay \
  --stable-ids $T/stable-ids.txt "${links[@]}" -R $T/flat/app.zip \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
rm "$T/generated-sources/r/${APP//.//}/R.java"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP
PROPS
