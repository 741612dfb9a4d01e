#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied every AAR into target/aar/ (main) and
# target/aar-test/ (test scope)).
#  1. unzips each AAR to target/aar*/<name>/ (patching what aapt 1 can't read),
#     and its classes.jar (and libs/*.jar) into target/classes or target/test-classes
#  2. compiles app res + every AAR's res with Debian's aapt into target/resources.ap_ and
#     writes R.java for the app and for each AAR package into target/generated-sources/r
#  3. writes com/android/tools/test_config.properties so Robolectric finds the resources
#  4. compiles the JNI library sew (src/main/c) with gcc for this machine into target/native
# Usage: build-res.sh [build dir]  (default: target)
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
T=${1:-$BASE/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.raldator.wallpaper
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "build-res.sh: needs aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2
  exit 1
}

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(-S "$BASE/src/main/res")   # first -S wins on conflicts: app res first
pkgs=()
for pair in aar:classes aar-test:test-classes; do
  src=$T/${pair%%:*} dest=$T/${pair#*:}
  [ -d "$src" ] || continue
  for file in "$src"/*.aar; do
    [ -f "$file" ] || continue
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    # aapt 1 gaps: it knows no <id name=".."/> shorthand (lifecycle 2.3, savedstate 1.1),
    # and rejects a format on an android: attr inside a declare-styleable
    # ("has already been defined", constraintlayout 2.x)
    if [ -d "$aar/res" ]; then
      find "$aar/res" -path '*/values*/*.xml' -exec sed -E -i \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      res_args+=(-S "$aar/res")
      pkg=$(grep -o '[[:space:]]package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
done

# aapt 1 also fails on a forward @id/x reference to an id declared later with @+id/x
# (material does that): declare every @+id up front in a generated values file
ids=$T/generated-res/ids
mkdir -p "$ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do
    grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${res_args[i]}" --include='*.xml' || true
  done | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$ids/values/ids.xml"
res_args+=(-S "$ids")

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
if [ -d "$BASE/src/main/c" ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$T/native"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$T/native/libsew.so" "$BASE"/src/main/c/*.c
fi
echo "build-res.sh: ${#pkgs[@]} AAR res dirs compiled; R for $APP_PACKAGE:$extra"
