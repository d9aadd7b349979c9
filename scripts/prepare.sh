#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, links the Android resources with
# Debian's aapt2 (R classes and the resource APK that Robolectric reads) and builds the native
# libraries with gcc. Usage: prepare.sh <build directory>
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=$(realpath -m "${1:-target}")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$OUT/aar-unpacked" "$OUT/flat" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r" "$OUT/native" "$OUT/test-config/com/android/tools"

# 1. AARs: classes.jar and libs/*.jar into the class path, res compiled once per AAR.
libs=() ; pkgs=()
for aar in "$OUT"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar-unpacked/$name"
  classes="$OUT/classes"
  case "$name" in monitor-*) classes="$OUT/test-classes" ;; esac
  if [ ! -f "$dir/.unpacked" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$OUT/flat/$name.flata" ] || aapt2 compile --dir "$dir/res" -o "$OUT/flat/$name.flata"
    libs+=(-R "$OUT/flat/$name.flata")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

# 2. The app's resources, with every id of the R classes the source keeps pinned.
python3 - src/main/java "$OUT/stable-ids.txt" <<'PY'
import re, sys, pathlib
ids = {}
for path in pathlib.Path(sys.argv[1]).rglob("R.java"):
    kind = None
    for line in path.read_text().splitlines():
        m = re.search(r"class (\w+)", line)
        if m and m.group(1) != "R":
            kind = m.group(1)
        m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
        if m and kind:
            ids[f"com.dalratro.mysizeid:{kind}/{m.group(1)}"] = int(m.group(2), 0)
pathlib.Path(sys.argv[2]).write_text("".join(f"{k} = 0x{v:08x}\n" for k, v in sorted(ids.items())))
PY
rm -f "$OUT/flat/app.flata"
aapt2 compile --dir src/main/res -o "$OUT/flat/app.flata"
rm -rf "$OUT/generated-sources/r"/*
assets=() ; [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R "$OUT/flat/app.flata" "${assets[@]}" --java "$OUT/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --stable-ids "$OUT/stable-ids.txt" -o "$OUT/app.apk"
# The five R classes the source keeps stay as they are.
for keep in com/dalratro/basesdk com/dalratro/cyrilia com/dalratro/enginesdk com/dalratro/mysizeidsdk/videos com/example/calibration; do
  rm -f "$OUT/generated-sources/r/$keep/R.java"
done
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dalratro.mysizeid
PROPS

# 3. Native libraries: one per C file.
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
for c in src/main/c/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$OUT/native/lib$(basename "$c" .c).so" "$c" -lm
done
