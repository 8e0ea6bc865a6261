#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml). Unpacks each AAR, puts its classes.jar into
# target/classes, compiles src/main/res with every AAR's res/ through Debian's aapt into R.java
# (the app's package and each library package) and a resource apk, writes the release build's
# BuildConfig (DEBUG false) as Android's build does, and writes the
# test_config.properties that tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools src/main/assets
res=(-S src/main/res)
pkgs=()
rm -rf target/aar-unpacked
for file in target/aar/*.aar; do
  aar=target/aar-unpacked/$(basename "$file" .aar)
  mkdir -p "$aar" && (cd "$aar" && jar xf "$base/$file")
  if [ -f "$aar/classes.jar" ]; then
    (cd target/classes && jar xf "$base/$aar/classes.jar")
  fi
  if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/generated-sources/r/com/jalvavo/speedtest/netmaster/BuildConfig.java <<JAVA
package com.jalvavo.speedtest.netmaster;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
JAVA
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalvavo.speedtest.netmaster
PROPS
