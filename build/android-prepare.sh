#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes,
# resources for aapt), builds R and target/resources.ap_ with Debian's aapt, and writes
# the test_config.properties through which Robolectric finds the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-aar-classes" \
  "$t/test-classes/com/android/tools"

res_args=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > "$t/test-aar.jar"
  unzip -q -o "$t/test-aar.jar" -d "$t/test-aar-classes" -x 'META-INF/*' || [ $? = 11 ]
done

# SDK packages of the first commit whose code names their own R (one a line)
[ -f build/r-packages.txt ] && while read -r p; do [ -n "$p" ] && pkgs+=("$p"); done < build/r-packages.txt
extra=$(IFS=:; echo "${pkgs[*]}")
rm -f "$t/resources.ap_"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
# aapt refuses the assets' non-ASCII file names: they are stored into the package as they are
[ -d src/main/assets ] && jar -u -0 -M -f "$t/resources.ap_" -C src/main assets
# R and Manifest classes the first commit keeps as source are not generated twice
for r in $(cd src/main/java && find . -name R.java -o -name Manifest.java); do rm -f "$t/generated-sources/r/$r"; done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.dianping.horaitv
PROPS
