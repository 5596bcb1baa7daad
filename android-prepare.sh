#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar-files/.
# Unpacks them, puts each AAR's classes on the class path (test-only AARs on the test class path), merges
# their assets, and links the app's and the AARs' resources with aapt into
# target/resources.ap_ and R.java sources.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt
mkdir -p "$T/classes" "$T/test-classes" "$GEN" "$T/assets"
rm -rf "$T/assets"/* "$GEN"/*
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"

rm -rf "$T/aars" && mkdir -p "$T/aars"
for f in "$T"/aar-files/*.aar; do
  unzip -qo "$f" -d "$T/aars/$(basename "$f" .aar)"
done

res_args=()
packages=()
for d in "$T"/aars/*/; do
  d=${d%/}
  case $(basename "$d") in
    monitor-*|espresso-idling-resource-*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = "$T/test-classes" ] && continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is kept in src/main/java as the first commit holds it.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$T/assets" -I "$FRAMEWORK" \
  -J "$GEN" -F "$T/resources.ap_" --extra-packages "$extra"
