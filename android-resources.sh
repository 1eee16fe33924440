#!/usr/bin/env bash
# Maven runs this (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs
# to target/aar/main (compile+runtime scope) and target/aar/test (test-only). Args: target dir, src/main.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
T=$1; SRC=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] \
  || { echo "aapt/framework-res missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes"; rm -rf "$T/aapt"; mkdir -p "$T/aapt/r"
res=(); pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  case $aar in */aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  # 1. AAR classes onto the class path: javac and surefire both see target/classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ]; then
    # 2. aapt1 rejects: <id name=".."/> (aapt2 shorthand); format= on an android: attr in a
    #    declare-styleable ("already defined"); @id/x used before @+id/x in a layout
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# 3. one resource table for app + AARs (first -S wins), the app's R.java, resources.ap_ for Robolectric
assets=(); [ -d "$SRC/assets" ] && assets=(-A "$SRC/assets")
aapt package -f -m --auto-add-overlay -M "$SRC/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$SRC/res" "${res[@]}" "${assets[@]}" -J "$T/aapt/r" -F "$T/aapt/resources.ap_"
# 4. R for each AAR package (with a non-empty R.txt): subclasses of the app's R.<type>, so the JVM
#    resolves androidx.appcompat.R$attr.foo to the inherited field (--extra-packages would write
#    a full 2 MB copy of R.java per package: 76 MB, about 15 s more per build)
app=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$SRC/AndroidManifest.xml" | head -1)
appR=$T/aapt/r/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
types=$(sed -n 's/^    public static class \([a-z]*\) {.*/\1/p' "$appR")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  f=$T/aapt/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"; } > "$f"
done
echo "aapt: $(find "$T/aapt/r" -name R.java | wc -l) R classes, $T/aapt/resources.ap_"
