#!/usr/bin/env bash
# Build step (called by pom.xml in generate-sources): puts the AARs' classes on the class paths,
# runs Debian's aapt over the app's res with the AARs' res (R.java and resources.ap_), and writes
# the config through which Robolectric finds the app's manifest and resources.
set -euo pipefail
target=$1; framework=$2
aars=$target/aar; mkdir -p "$aars" "$target/classes" "$target/aar-test-classes" \
  "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for f in "$target"/aar-files/*.aar; do
  name=$(basename "$f" .aar); dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
    case "$name" in *.monitor|*.espresso-idling-resource) out=$target/aar-test-classes ;; *) out=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" --extra-packages "$extra" -I "$framework" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's Manifest class (its permission names) is kept in src/main/java.
rm -f "$target/generated-sources/r/com/ralriren/investment/android/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralriren.investment.android
PROPS
