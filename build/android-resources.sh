#!/usr/bin/env bash
# Unpacks the support library AARs (classes into the class paths, res/ for aapt) and runs Debian's
# aapt to generate R for the app and for each AAR package. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
out=$target/generated-sources/aapt
mkdir -p $target/aar $target/classes $target/test-classes $out

unpack() { # $1 list file, $2 classes folder
  local list=$1 dest=$2 aar group dir
  [ -f "$list" ] || return 0
  for aar in $(tr ':' '\n' < "$list" || true); do
    [ -n "$aar" ] || continue
    group=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
    dir=$target/aar/$group.$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
      unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]
    fi
  done
}
unpack $target/aars-main.txt $target/classes
unpack $target/aars-test.txt $target/test-classes

if [ -f $out/.stamp ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer $out/.stamp 2>/dev/null)" ] \
   && [ "$(cat $out/.aars 2>/dev/null)" = "$(cat $target/aars-main.txt)" ]; then
  exit 0
fi

args=()
packages=()
for aar in $(tr ':' '\n' < $target/aars-main.txt); do
  group=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  dir=$target/aar/$group.$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf $out/com $out/android
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -J $out -F $target/resources.ap_ -A src/main/assets
cat $target/aars-main.txt > $out/.aars
touch $out/.stamp
