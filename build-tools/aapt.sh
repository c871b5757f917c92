#!/usr/bin/env bash
# Compiles src/main/res + the res/ of every unpacked AAR with Debian's aapt (API 29 framework-res.apk).
# Usage: aapt.sh <basedir> <app package> <extra packages, colon separated>
# Inputs : <basedir>/src/main/{AndroidManifest.xml,res,assets}, <basedir>/target/aars/**/{AndroidManifest.xml,res,R.txt}
# Outputs: target/generated-sources/r/**/R.java, target/resources.ap_, target/aapt-command.txt
set -euo pipefail
BASE=$1; APP_PKG=$2; EXTRA=$3
T=$BASE/target
# unzip target/aar-files/{main,test}/*.aar (copied there by maven-dependency-plugin) to target/{aars,test-aars}/<groupId.artifactId-version>
unpack() { # $1 = dir of .aar files, $2 = output dir
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    [ "$d/.unpacked" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$f"); fi
    # aapt1 rejects a format= on a reference to a framework attr inside <declare-styleable>
    # (constraintlayout 2.x: <attr format="float" name="android:alpha"/>) -> "Attribute android:alpha has already been defined"
    if [ -d "$d/res" ]; then
      # aapt1 also lacks the <id name="x"/> shorthand (savedstate 1.1, lifecycle 2.3): "Found tag id where item is expected"
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
        -e 's/<attr name="android:([^"]*)" format="[^"]*"/<attr name="android:\1"/g' \
        -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' {} +
      # aapt1 has no forward references to ids declared later in a layout (material 1.3+): "@id/x" -> "@+id/x"
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    touch "$d/.unpacked"
  done
}
unpack "$T/aar-files/main" "$T/aars"
unpack "$T/aar-files/test" "$T/test-aars"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RES=(-S "$BASE/src/main/res")
# resources of the stand-ins for outside libraries (stubs/), after the app's
[ -d "$BASE/stubs/res" ] && RES+=(-S "$BASE/stubs/res")
# app res first: the first -S wins on a name clash. The AARs here define no name twice, so their order does not matter.
DIRS=$(find "$T/aars" -name AndroidManifest.xml -printf '%h\n' | sort)
for d in $DIRS; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # an R class is only needed for libraries that declare resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    EXTRA="$EXTRA:$pkg"
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
CMD=(aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors
     -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${RES[@]}" "${ASSETS[@]}"
     --custom-package "$APP_PKG" --extra-packages "$EXTRA"
     -J "$T/generated-sources/r" -F "$T/resources.ap_")
NEW_CMD=$(printf '%q ' "${CMD[@]}")
# skip when nothing changed (same command, no input newer than the last resources.ap_)
if [ -f "$T/resources.ap_" ] && [ "$NEW_CMD" = "$(cat "$T/aapt-command.txt" 2>/dev/null)" ] &&
   [ -z "$(find "$BASE/src/main/res" $( [ -d "$BASE/stubs/res" ] && echo "$BASE/stubs/res") "$BASE/src/main/AndroidManifest.xml" "$T/aars" ${ASSETS[1]:+"${ASSETS[1]}"} -newer "$T/resources.ap_" -print -quit)" ]; then
  echo "aapt: resources up to date"
  exit 0
fi
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
echo "$NEW_CMD" > "$T/aapt-command.txt"
"${CMD[@]}"
