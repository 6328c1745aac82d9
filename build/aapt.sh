#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, test-only ones into target/aar-test-classes)
# and has Debian's aapt make R for the app, com.cyrano.client and each AAR's package.
# Usage: build/aapt.sh <aar dir> <gen dir> <target dir>
set -euo pipefail
aars=$1 gen=$2 target=$3
ex="$target/aar-exploded"
mkdir -p "$ex" "$gen" "$target/classes" "$target/aar-test-classes"
res_args=() pkgs=com.cyrano.client
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$ex/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$name" in
      androidx.test.*) out="$target/aar-test-classes" ;;
      *) out="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  case "$name" in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" \
  -F "$target/zaozao.ap_"
