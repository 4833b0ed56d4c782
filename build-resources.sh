#!/usr/bin/env bash
# Build step (run by maven-antrun at generate-sources): unpacks the AAR dependencies,
# merges their classes into one folder for the class paths, and turns the app's and
# the AARs' resources into R classes and a resource apk with Debian's aapt.
set -euo pipefail
aars=$1 classes=$2 target=$3
unpacked=$aars/unpacked gen=$target/generated-sources/r
mkdir -p "$unpacked" "$classes" "$gen" "$target/tmp"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$unpacked/$name" ] || unzip -qo "$aar" -d "$unpacked/$name"
done
merged=$(ls "$aars"/*.aar | xargs -n1 basename)
if [ "$(cat "$classes/.merged" 2>/dev/null)" != "$merged" ]; then
  for jar in "$unpacked"/*/classes.jar "$unpacked"/*/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  echo "$merged" > "$classes/.merged"
fi
# R goes into every AAR's package and every package the code imports an R from.
packages=$( { for m in "$unpacked"/*/AndroidManifest.xml; do
                grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2; done
              grep -rhoE '^import [a-z0-9_.]+\.R;' src/main/java | sed -E 's/^import (.*)\.R;/\1/'
            } | sort -u | paste -sd: )
res_dirs=()
# androidx (brought by firebase) clashes with the support library's attributes: its resources stay out.
for r in "$unpacked"/*/res; do
  case $r in "$unpacked"/androidx.*) ;; *) [ -d "$r" ] && res_dirs+=(-S "$r") ;; esac
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  -S src/main/res "${res_dirs[@]}" --extra-packages "$packages" \
  -J "$gen" -F "$target/resources.ap_"
