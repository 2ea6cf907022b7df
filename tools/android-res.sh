#!/usr/bin/env bash
# Android resources + AAR classes for a plain-Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every
# AAR dependency to target/aars. Needs Debian's package aapt, and android-framework-res unless
# ANDROID_FRAMEWORK_RES names another framework to link against (an android-all jar works).
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, where the
#     Kotlin compiler, javac and Surefire all see them (Maven puts no AAR on a class path);
#  2. links src/main/res + every AAR's res/ with aapt v1 into target/app.ap_ and writes R.java
#     for the app package and for each library package whose classes use their R class;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
cd "${1:-.}"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}; A=$T/aar; GEN=$T/generated-sources/r
rm -rf "$A" "$GEN"; mkdir -p "$A" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res); pkgs=()
for f in "$T"/aars/*.aar; do
  d=$A/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\\$")" != 0 ]; then
    pkgs+=("$pkg")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
# AAR res/ is written for aapt2; these rewrites make it acceptable to aapt v1 (the app's own
# res/ is not rewritten): <id name="x"/> -> <item type="id" name="x"/>; no format= on android:
# attrs in a declare-styleable; <dimen>30%</dimen> -> a fraction <item>; forward references
# "@id/x" -> "@+id/x" outside values/; and <macro>s (material 1.9+) inlined.
find "$A" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
find "$A" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
for d in "$A"/*/res; do
  if grep -q '<macro ' "$d"/values/*.xml 2>/dev/null; then
    perl -0777 -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">(.*?)<\/macro>/gs' "$d"/values*/*.xml > "$d/../macros.tsv"
    find "$d" -name '*.xml' -exec perl -0777 -pi -e 'BEGIN { local $/ = "\n"; open my $f, "<", shift; %m = map { chomp; split /\t/, $_, 2 } <$f> } s#<macro name="[^"]+">.*?</macro>##gs; 1 while s#\@macro/([\w.]+)#$m{$1}#g' "$d/../macros.tsv" {} +
  fi
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# the app's res/ comes first: on a name clash the first -S wins
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$GEN" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$T/app.ap_"
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_custom_package=$app
PROPS
