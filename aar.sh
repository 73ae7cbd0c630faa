#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path, so each AAR
# that copy-dependencies put in target/aar (main) and target/aar-test (Robolectric's) is unpacked here,
# its classes go to target/classes or target/aar-test/clases (surefire's class path), and aapt links the app's res/ with theirs into
# R.java and the resource package target/recursos.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=(-S src/main/res)
for carpeta in aar aar-test; do
  clases=$t/classes; [ $carpeta = aar-test ] && clases=$t/aar-test/clases
  mkdir -p "$clases"
  for aar in $t/$carpeta/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$clases"
    done
    if [ -d "$d/res" ] && [ $carpeta = aar ]; then
      # aapt 1 rejects <id name="x"/> and a format on an android: attr in these AARs' values
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      res+=(-S "$d/res")
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/recursos.ap_ \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.startup:com.google.zxing.client.android 2>&1
