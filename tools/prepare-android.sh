#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Called by Maven in generate-sources
# (maven-antrun-plugin, see pom.xml); it can also be run by hand with the same arguments.
#
#  1. unpacks every AAR (they are zips; Maven's unarchivers don't know the .aar extension)
#     into --aar-dir/<repository layout>/ (skipped when already unpacked and up to date)
#  2. extracts each AAR's classes.jar (and libs/*.jar) into --classes (compile-scope AARs,
#     listed in --aar-list) or --test-classes (test-only AARs, listed in --test-aar-list),
#     which puts them on Maven's compile and test class paths
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/ and writes
#       R.java for the app package, for --extra-packages of the app's own and for the package
#       of every AAR that has resources (non-empty R.txt)         -> --gen
#       the resource package (resources.arsc, compiled XML, manifest) -> --apk
#       R.txt with the final ids                                    -> --symbols
#
# --aar-list / --test-aar-list: ':'-separated .aar paths in the local repository, written by
# maven-dependency-plugin:build-classpath in Maven's class-path order. That order is also the
# resource precedence order: the app's res first, then the AARs in that order.
set -euo pipefail

FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST= RES= ASSETS= AAR_LIST= TEST_AAR_LIST= LOCAL_REPO= AAR_DIR= CLASSES= TEST_CLASSES=
GEN= APK= SYMBOLS= EXTRA= CUSTOM=
while [ $# -gt 0 ]; do
  case "$1" in
    --manifest) MANIFEST=$2;; --res) RES=$2;; --assets) ASSETS=$2;;
    --aar-list) AAR_LIST=$2;; --test-aar-list) TEST_AAR_LIST=$2;;
    --local-repo) LOCAL_REPO=$2;; --aar-dir) AAR_DIR=$2;;
    --classes) CLASSES=$2;; --test-classes) TEST_CLASSES=$2;;
    --gen) GEN=$2;; --apk) APK=$2;; --symbols) SYMBOLS=$2;;
    --extra-packages) EXTRA=$2;; --custom-package) CUSTOM=$2;; --framework-res) FRAMEWORK_RES=$2;;
    *) echo "prepare-android.sh: unknown argument $1" >&2; exit 2;;
  esac
  shift 2
done

missing=()
command -v aapt >/dev/null 2>&1 || missing+=(aapt)
command -v unzip >/dev/null 2>&1 || missing+=(unzip)
[ -f "$FRAMEWORK_RES" ] || missing+=("$FRAMEWORK_RES")
if [ ${#missing[@]} -gt 0 ]; then
  echo "prepare-android.sh: missing ${missing[*]}: run bash tools/install-deps.sh" >&2
  exit 1
fi

read_list() {  # ':'-separated list file -> one .aar path a line
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | grep '\.aar$' || true
}

aar_dir_of() {  # local-repo .aar path -> its unpack dir
  local rel=${1#"$LOCAL_REPO"/}
  [ "$rel" != "$1" ] || { echo "prepare-android.sh: $1 is not under $LOCAL_REPO" >&2; exit 1; }
  echo "$AAR_DIR/$(dirname "$rel")"
}

unpack() {  # $1 = .aar, $2 = classes dir
  local aar=$1 dir
  dir=$(aar_dir_of "$aar")
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  mkdir -p "$2"
  local jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # everything but the jar's manifest (META-INF/*.version etc. are harmless)
    if unzip -Z1 "$jar" | grep -qx 'META-INF/MANIFEST.MF'; then
      unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    else
      unzip -q -o "$jar" -d "$2"
    fi
  done
}

mapfile -t aars < <(read_list "$AAR_LIST")
mapfile -t test_aars < <(read_list "$TEST_AAR_LIST")
for aar in "${aars[@]+"${aars[@]}"}"; do unpack "$aar" "$CLASSES"; done
for aar in "${test_aars[@]+"${test_aars[@]}"}"; do unpack "$aar" "$TEST_CLASSES"; done

manifest_package() {  # package="..." of an AndroidManifest.xml
  tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'
}
app_package=$(manifest_package "$MANIFEST")
[ -n "$app_package" ] || { echo "prepare-android.sh: no package in $MANIFEST" >&2; exit 1; }

packages=()
add_package() {
  local p
  [ -n "$1" ] && [ "$1" != "${CUSTOM:-$app_package}" ] || return 0
  for p in "${packages[@]+"${packages[@]}"}"; do [ "$p" = "$1" ] && return 0; done
  packages+=("$1")
}
IFS=',:' read -r -a own <<< "$EXTRA"
for p in "${own[@]+"${own[@]}"}"; do add_package "$p"; done

args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES")
# the R class of the app goes to --custom-package; the manifest package stays the running one
if [ -n "$CUSTOM" ]; then args+=(--custom-package "$CUSTOM"); add_package "$app_package"; fi
inputs=("$MANIFEST")
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then args+=(-A "$ASSETS"); inputs+=("$ASSETS"); fi
if [ -n "$RES" ] && [ -d "$RES" ]; then args+=(-S "$RES"); inputs+=("$RES"); fi
for aar in "${aars[@]+"${aars[@]}"}"; do
  dir=$(aar_dir_of "$aar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); inputs+=("$dir/res"); fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then args+=(-A "$dir/assets"); inputs+=("$dir/assets"); fi
  # the library's classes read <its package>.R.<type>.<name>
  if [ -s "$dir/R.txt" ]; then add_package "$(manifest_package "$dir/AndroidManifest.xml")"; fi
done
if [ ${#packages[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi

args+=(-J "$GEN" -F "$APK")
if [ -n "$SYMBOLS" ]; then args+=(--output-text-symbols "$SYMBOLS"); fi

# Up to date (same command, no input newer than the resource package)? Then keep the R.java
# files as they are, so that the compiler does not recompile the module for nothing.
stamp="$(dirname "$APK")/aapt-command.txt"
if [ -f "$APK" ] && [ -f "$stamp" ] && [ "$(cat "$stamp")" = "aapt ${args[*]}" ] && [ -d "$GEN" ] \
   && [ -z "$(find "${inputs[@]}" -newer "$APK" -print -quit)" ]; then
  exit 0
fi

rm -rf "$GEN" "$stamp"; mkdir -p "$GEN" "$(dirname "$APK")"
if [ -n "$SYMBOLS" ]; then mkdir -p "$SYMBOLS"; fi
aapt "${args[@]}"
echo "aapt ${args[*]}" > "$stamp"
