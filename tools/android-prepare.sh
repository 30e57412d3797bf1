#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Inputs: target/aar/{main,test}-aars.txt written in
# initialize by maven-dependency-plugin:build-classpath (paths of the AAR files in the local repo).
#  1. explodes each AAR into target/aar/exploded/<name>
#  2. unzips its classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes
#     (AARs that only the test scope has, e.g. androidx.test:monitor from Robolectric)
#  3. runs Debian's aapt over src/main/res + every main AAR's res -> R.java files + resource apk
# Usage: android-prepare.sh <basedir> <builddir> <R package>
set -euo pipefail
BASE="$1"; OUT="$2"; RPKG="$3"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
GEN="$OUT/generated-sources/r"
APK="$OUT/resources.ap_"

command -v "$AAPT" >/dev/null 2>&1 || { echo "ERROR: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "ERROR: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 || { echo "ERROR: unzip not found (apt-get install -y unzip)" >&2; exit 1; }

mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/aar/exploded" "$GEN"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

# explode <aar file>: prints the exploded dir
explode() {
  local aar="$1" name dest
  name="$(basename "$aar" .aar)-$(printf '%s' "$aar" | md5sum | cut -c1-8)"
  dest="$OUT/aar/exploded/$name"
  if [ ! -f "$dest/.stamp" ] || [ "$aar" -nt "$dest/.stamp" ]; then
    rm -rf "$dest"; mkdir -p "$dest"
    unzip -qo "$aar" -d "$dest"
    # aapt (v1) does not know AAPT2's <id name="x"/> shorthand: rewrite it as <item type="id" name="x"/>
    if [ -d "$dest/res" ]; then
      find "$dest/res" -path '*/values*/*.xml' -type f \
        -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    # classes of this AAR go onto the classpath (unzipped once per explode)
    mkdir -p "$dest/classes"
    for j in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$dest/classes" >"$dest/unzip.log" 2>&1 || { cat "$dest/unzip.log" >&2; exit 1; }
    done
    rm -rf "$dest/classes/META-INF/MANIFEST.MF" "$dest/classes/module-info.class" "$dest/classes/META-INF/versions"
    rm -f "$dest"/classes/META-INF/*.SF "$dest"/classes/META-INF/*.RSA "$dest"/classes/META-INF/*.DSA
    touch "$dest/.stamp"
  fi
  echo "$dest"
}

shopt -s nullglob
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
declare -A MAIN_SET=()
while IFS= read -r aar; do
  MAIN_SET["$aar"]=1
  d="$(explode "$aar")"
  cp -a "$d/classes/." "$OUT/classes/"
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    [ -n "$pkg" ] && PKGS+=("$pkg")
  elif [ -n "$pkg" ] && grep -rqF "${pkg//.//}/R\$" "$d/classes" 2>/dev/null; then
    PKGS+=("$pkg")   # no res of its own, but its code uses its R class
  fi
done < <(read_list "$OUT/aar/main-aars.txt")

while IFS= read -r aar; do
  [ -n "${MAIN_SET[$aar]:-}" ] && continue
  d="$(explode "$aar")"
  cp -a "$d/classes/." "$OUT/test-classes/"
done < <(read_list "$OUT/aar/test-aars.txt")

EXTRA="$(printf '%s\n' "${PKGS[@]}" | grep -vxF "$RPKG" | sort -u | paste -sd: -)"
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  "${RES_ARGS[@]}"
  "${ASSET_ARGS[@]}"
  -J "$GEN"
  --custom-package "$RPKG"
  --extra-packages "$EXTRA"
  -F "$APK")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
echo "aapt: R package $RPKG, ${#PKGS[@]} library R packages, $(( ${#RES_ARGS[@]} / 2 )) res dirs -> $APK"
"${CMD[@]}"
