#!/usr/bin/env bash
# Usage: android-res.sh TARGET_DIR MANIFEST APP_RES_DIR APP_ASSETS_DIR ANDROID_ALL_JAR [LIB_RES_DIR:LIB_PACKAGE[:LIB_ASSETS_DIR] ...]
#   LIB_* = source libraries compiled into this module (e.g. Capacitor's android sources);
#   an empty LIB_RES_DIR gives just an R class of the app's resources in LIB_PACKAGE
# 1. explode every AAR that maven-dependency-plugin copied to TARGET/aars:
#    classes.jar (+libs/*.jar) -> TARGET/classes, res/ -> aapt -S, assets/ -> merged assets,
#    manifest package -> --extra-packages (one R class per library package)
# 2. build a stub "framework extension" apk for android: attrs newer than Debian's API-29
#    framework-res.apk (e.g. android:lStar), with their real public ids read from android-all
# 3. aapt-link app + library resources into TARGET/android/resources.ap_ and R.java files
set -euo pipefail
T=$1; MANIFEST=$2; APP_RES=$3; APP_ASSETS=$4; ANDROID_ALL=$5; shift 5
FW=/usr/share/android-framework-res/framework-res.apk
EX=$T/aar-exploded; OUT=$T/android; CLS=$T/classes; RJ=$T/generated-sources/r; STUB=$T/fwstub
rm -rf "$EX" "$OUT" "$RJ" "$STUB"; mkdir -p "$EX" "$OUT/assets" "$CLS" "$RJ" "$STUB/res/values"
RES=(); PKGS=(); LIBRES=()
for lib in "$@"; do   # source libraries: higher priority than AARs, lower than the app
  IFS=: read -r lres lpkg lassets <<<"$lib"
  [ -n "$lres" ] && { RES+=(-S "$lres"); LIBRES+=("$lres"); }   # empty: only an R class for that package
  PKGS+=("$lpkg")
  [ -n "${lassets:-}" ] && [ -d "$lassets" ] && cp -r "$lassets/." "$OUT/assets/"
done
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$EX/$n
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$CLS"
  done
  if [ -d "$d/res" ]; then
    # aapt2-only syntax -> aapt1: <id name="x"/> becomes <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
rm -f "$CLS/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module (Kotlin top-level fns)
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$OUT/assets/"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"

# --- framework stub for android:attr newer than API 29 ---
aapt dump resources "$FW" | grep -oE 'spec resource 0x0101[0-9a-f]{4} android:attr/[A-Za-z0-9_]+' | sed 's#.*/##' | sort -u > "$STUB/api29.txt"
javap -cp "$ANDROID_ALL" -constants 'android.R$attr' | grep -oE 'int [A-Za-z0-9_]+ = [0-9]+' | awk '{print $2, $4}' | sort -u > "$STUB/sdk.txt"
grep -rhoE 'android:[A-Za-z_][A-Za-z0-9_]*' "$APP_RES" "${LIBRES[@]:-}" "$EX"/*/res 2>/dev/null | cut -d: -f2 | sort -u > "$STUB/used.txt"
{ echo '<resources>'
  join "$STUB/used.txt" "$STUB/sdk.txt" | while read -r name id; do
    grep -qx "$name" "$STUB/api29.txt" && continue
    case $name in lStar) fmt=float ;; *) fmt='reference|color|boolean|integer|float|dimension|fraction|string' ;; esac
    printf '  <attr name="%s" format="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$fmt" "$name" "$id"
  done
  echo '</resources>'; } > "$STUB/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
echo "android-res: stub attrs: $(grep -o 'attr name="[^"]*"' "$STUB/res/values/attrs.xml" | cut -d'"' -f2 | tr '\n' ' ')"
FWI=(-I "$FW")
if grep -q '<attr ' "$STUB/res/values/attrs.xml"; then
  aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/fwstub.apk"
  FWI+=(-I "$STUB/fwstub.apk")
fi

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$OUT/AndroidManifest.xml" -S "$APP_RES" "${RES[@]}" \
  "${FWI[@]}" -A "$OUT/assets" -J "$RJ" -F "$OUT/resources.ap_" \
  --extra-packages "$EXTRA" 2>&1 | { grep -vE 'is beyond type entryCount|entry count inconsistent' || true; }
test -s "$OUT/resources.ap_"
echo "android-res: linked $(( ${#RES[@]} / 2 )) res dirs; R classes for: $EXTRA"
