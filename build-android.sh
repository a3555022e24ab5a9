#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library and Glide AARs, puts their
# classes on the class path, makes R and the resource apk with Debian's aapt, writes Robolectric's
# test_config.properties and builds the native stand-in library stubs/native/ffmpeg-checker.c.
# The app's fonts are copies of the machine's DejaVu fonts under the names the code loads.
# Usage: build-android.sh <target dir> <framework-res.apk> <java home>
set -euo pipefail
target=$1 framework=$2 javahome=$3
aars=$target/aars gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/native"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  out=$target/classes
  case ${aar##*/} in androidx.test.*) out=$target/test-classes ;; esac
  # Library R classes are left out: aapt's R below holds the ids of this build.
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -x 'R.class' '*/R.class' 'R$*.class' '*/R$*.class' 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]
  done
  [ "$out" = "$target/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
mkdir -p "$target/assets/fonts"
dejavu=/usr/share/fonts/truetype/dejavu
cp "$dejavu/DejaVuSerif-Bold.ttf" "$target/assets/fonts/DancingScript-Bold.ttf"
cp "$dejavu/DejaVuSans.ttf" "$target/assets/fonts/EvilIcons.ttf"
cp "$dejavu/DejaVuSansMono.ttf" "$target/assets/fonts/gothic.TTF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$target/assets" \
  -I "$framework" -J "$gen" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.apk
android_custom_package=com.aldaren.slideshow.videomaker
PROPS
gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" \
  -o "$target/native/libffmpeg-checker.so" stubs/native/ffmpeg-checker.c
