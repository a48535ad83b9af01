#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt once over the app's
# resources (first) and every AAR's, writing R for each package and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar/unpacked
res=(-S src/main/res)
pkgs=com.melvonix.aptlogincomponent:com.melvonix.ui.web:com.melvonix.ui.photo
for kind in main test; do
  for aar in $t/aar/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$kind" = test ] && [ -e "$t/aar/main/$name.aar" ] && continue
    dir=$t/aar/unpacked/$name
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$([ $kind = main ] && echo $t/classes || echo $t/test-classes)" -x 'META-INF/*'
    fi
    if [ "$kind" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
