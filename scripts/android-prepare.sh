#!/bin/bash
# Build step, run by Maven in generate-sources: unpacks the AAR and apklib dependencies (jetifying those
# that still name android.support), puts their classes where javac and surefire see them, and makes R and
# the resource table (app.ap_) with Debian's aapt against its framework-res.apk.
# Usage: android-prepare.sh <basedir> <build dir> <package>
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3
A=$OUT/android
FW=/usr/share/android-framework-res/framework-res.apk
cd "$BASE"
mkdir -p "$A/aar" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r" "$OUT/generated-sources/apklib" "$A/gen-res"
[ -s "$A/fw-res.txt" ] || aapt dump resources "$FW" | grep 'spec resource' > "$A/fw-res.txt"
main=$(tr ':' '\n' < "$A/aars-main.txt")
stamp="$OUT/classes/.aars-$(cat "$A/aars-test.txt" | md5sum | cut -c1-12)"
resdirs=() pkgs=()
for f in $(tr ':' '\n' < "$A/aars-test.txt"); do
  name=$(basename "$f"); name=${name%.*}
  d=$A/aar/$name
  if [[ ! -d $d ]]; then
    rm -rf "$d.tmp"; mkdir -p "$d.tmp"; unzip -qo "$f" -d "$d.tmp"
    if [[ -f $d.tmp/classes.jar ]] && unzip -p "$d.tmp/classes.jar" | grep -a 'android/support/' > /dev/null; then
      java -cp "$A/jetifier/*" scripts/Jetify.java "$f" "$A/$name-jetified.aar"
      rm -rf "$d.tmp"; mkdir -p "$d.tmp"; unzip -qo "$A/$name-jetified.aar" -d "$d.tmp"
    fi
    mv "$d.tmp" "$d"
  fi
  if [[ ! -f $stamp ]]; then
    dest=$OUT/test-classes
    grep -qxF "$f" <<< "$main" && dest=$OUT/classes
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d "$dest" -x "META-INF/*" 2>/dev/null || true; done
    if [[ -d $d/src ]]; then
      cp -r "$d/src/." "$OUT/generated-sources/apklib/"
      find "$OUT/generated-sources/apklib" -name '*.java' -exec sed -i \
        -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/' \
        -e 's/android\.support\.v4\.view\.PagerAdapter/androidx.viewpager.widget.PagerAdapter/' \
        -e 's/android\.support\.v4\.view\./androidx.core.view./' \
        -e 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' {} +
    fi
  fi
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    resdirs+=("$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
touch "$stamp"
rm -rf "$A/app-res"; mkdir -p "$A/app-res"
[[ -d src/main/res ]] && cp -r src/main/res/. "$A/app-res/"
java scripts/AarResFix.java "$A/fw-res.txt" "$A/gen-res" "$A/app-res" "${resdirs[@]}"
sed -e "s/\${applicationId}/$PKG/g" src/main/AndroidManifest.xml > "$A/AndroidManifest.xml"
grep -q 'package=' "$A/AndroidManifest.xml" || sed -i "0,/<manifest /s//<manifest package=\"$PKG\" /" "$A/AndroidManifest.xml"
args=()
for r in "${resdirs[@]}"; do args+=(-S "$r"); done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vxF "$PKG" | paste -sd: -)
rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
assets=(); [[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$A/AndroidManifest.xml" -S "$A/app-res" "${args[@]}" \
  -S "$A/gen-res" "${assets[@]}" -I "$FW" --custom-package "$PKG" --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" -F "$A/app.ap_"
