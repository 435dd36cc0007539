#!/usr/bin/env bash
# Links the app's and the libraries' resources with Debian's aapt (v1), and writes the R sources, the resources
# file and the test config that Robolectric reads. Maven unpacks the AARs into $1/aar first (see pom.xml) and
# calls this in generate-sources with the build folder as its argument.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/classes" "$T/aar-classes"

# The AAR classes: in the output folder for javac and the tests, and in a folder of their own for kotlinc.
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -e "$d/.unzipped2" ]; then
    mkdir -p "$d" && unzip -qqo "$aar" -d "$d"
    case $d in */monitor-*) outs=("$T/test-aar-classes") ;; *) outs=("$T/classes" "$T/aar-classes") ;; esac
    # META-INF keeps the .kotlin_module files through which kotlinc finds top-level functions (ktx extensions).
    for out in "${outs[@]}"; do unzip -qqo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$out" 2>/dev/null || [ $? -eq 11 ]; done
    touch "$d/.unzipped2"
  fi
done

res_args=(-S "$B/src/main/res")
packages=com.torvotor.valleythreesixfive
for d in "$T"/aar/*/; do
  case $d in */monitor-*/) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=…/> nor format= on android: attrs, nor @id/ before its +id.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr \1/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done

rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" -A "$B/src/main/assets" "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.apk" --extra-packages "$packages"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/resources.apk
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=net.renraren.wagnetmobile
EOP
