#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources):
#  1. unpack each AAR that maven-dependency-plugin copied (main and test-only ones),
#  2. merge their classes.jar (and libs/*.jar) into target/classes or target/test-classes; the
#     AARs built on the support library go to aars/jetify, which the pom relocates onto androidx,
#  3. aapt (v1) against the API 29 framework: R.java for the app package and for every
#     library package with resources, plus a resource apk for Robolectric,
#  4. write com/android/tools/test_config.properties, which points Robolectric at them.
# usage: android-prepare.sh <basedir> <build-dir> <app-package>
set -euo pipefail
base=$1; out=$2; pkg=$3
framework=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

classes=$out/classes; testclasses=$out/test-classes
mkdir -p "$classes" "$testclasses"
rm -rf "$out/aars/jetify"; mkdir -p "$out/aars/jetify"
for scope in main test; do
  dest=$classes; [ $scope = test ] && dest=$testclasses
  rm -rf "$out/aars/$scope"; mkdir -p "$out/aars/$scope"
  for f in "$out/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    d=$out/aars/$scope/$name
    unzip -qo "$f" -d "$d"
    case $name in
      caldroid-*|materialdatetimepicker-*|picasso-*) cp "$d/classes.jar" "$out/aars/jetify/$name.jar"; continue ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$dest"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"; done
  done
done

# aapt1 knows no <id name="x"/> (aapt2 shorthand, used by lifecycle, savedstate, ...)
for v in "$out"/aars/main/*/res/values*/*.xml; do
  [ -e "$v" ] || continue
  grep -q '<id ' "$v" && sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' "$v"
done

# -S order: the first match wins, so the app's res comes first
res=(); [ -d "$base/src/main/res" ] && res+=(-S "$base/src/main/res")
libpkgs=()
for d in "$out"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then   # the library has resources, so its classes read its own R
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [ "$p" != "$pkg" ] && libpkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${libpkgs[*]}")
gen=$out/generated-sources/r; apk=$out/resources.ap_
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$gen" -F "$apk"

mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$apk
android_custom_package=$pkg
PROPS
