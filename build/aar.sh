#!/usr/bin/env bash
# Called by Maven (antrun, generate-sources) with the target folder. Unpacks the AARs that
# maven-dependency-plugin copied into target/aars: their classes into target/classes (androidx.test
# into target/test-classes), then links src/main/res and every library's res/ in one aapt call, so
# all R classes share one set of ids, and writes the config Robolectric reads its resources from.
set -euo pipefail
target=$1
out=$target/aar
rm -rf "$out" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=com.my.musicplayer
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  unzip -q -o "$aar" -d "$dir"
  case $name in androidx.test.*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # 11: the jar has no META-INF to leave out
    if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.apk" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.quaranix.xxmusicplayer
END
