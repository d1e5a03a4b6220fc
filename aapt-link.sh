#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt (v1), for Maven's generate-sources phase:
#  1. unpacks target/aar-files/*.aar (maven-dependency-plugin copied them there) to target/aar/,
#     and their classes.jar and libs/*.jar into target/classes (so they are on every class path);
#  2. rewrites what newer AARs write that aapt v1 rejects into aapt v1's spelling;
#  3. builds target/android-ext.apk: the public framework resources of API 30-35 that API 29's
#     framework-res.apk lacks (android:lStar, @android:color/system_*, ...), with their real ids,
#     taken from android-all's android.R;
#  4. links src/main/res plus every AAR's res/ into target/resources.ap_ and writes R.java for each
#     library package into target/generated-sources/r.
# usage: aapt-link.sh <basedir> <builddir> <android-all.jar>
set -euo pipefail
base=$1 out=$2 androidall=$3
fw=/usr/share/android-framework-res/framework-res.apk
gen=$out/generated-sources/r
rm -rf "$out/aar" "$gen" "$out/aapt-app-r" "$out/android-ext" "$out/pinned-res"
mkdir -p "$out/aar" "$gen" "$out/aapt-app-r" "$out/classes" "$out/android-ext/res/values"

# 1. AARs
# the first -S wins a clash: the app's own res, then the ids pinned to the kept R.java, then stubs/
python3 "$base/tools/public-xml.py" "$base/src/main/java/com/dratebex/zawagapp/R.java" "$base/src/main/res" "$out/pinned-res" \
  "$base/src/main/java/androidx/lifecycle/runtime/R.java"
res=(-S "$base/src/main/res" -S "$out/pinned-res" -S "$base/stubs/android/res")
pkgs=(com.androidbuts.multispinnerfilter)       # stubs/android's library with an R of its own
for a in "$out"/aar-files/*.aar; do
  d=$out/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  [ -s "$d/R.txt" ] || continue                           # no resources: no R class needed
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a package whose R.java is kept in src/main/java (androidx.lifecycle.runtime) is left out
  [ -e "$base/src/main/java/${p//.//}/R.java" ] || pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

# 2. aapt2-only spellings -> aapt v1 (each fixes the error quoted after it)
#   <attr format=".." name="android:x"/>  -> no format        ('Attribute "android:x" has already been defined')
#   <id name="x"/>                        -> <item type="id"> ('Found tag id where item is expected')
#   <dimen name="x">30%</dimen>           -> format=fraction  ('Fraction types not allowed')
#   "@id/x" used before its "@+id/x"      -> "@+id/x"         ('No resource found that matches the given name')
#   <macro name="m">v</macro>, @macro/m   -> v inlined        ('Found tag macro where item is expected')
find "$out"/aar/*/res -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} + 2>/dev/null || true
find "$out"/aar/*/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
macros=$(find "$out"/aar/*/res -path '*/values*' -name '*.xml' -exec grep -l '<macro ' {} + 2>/dev/null || true)
if [ -n "$macros" ]; then
  perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">(.*?)<\/macro>/g' $macros > "$out/macros.tsv"
  grep -rl --include='*.xml' -e '@macro/' -e '<macro ' "$out"/aar/*/res | xargs perl -pi -e '
    BEGIN { open M, "<", "'"$out"'/macros.tsv"; while (<M>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
    s/<macro name="[^"]+">.*?<\/macro>//g;
    for my $i (1..5) { s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge }'
fi

# 3. android-ext.apk: package "android" (id 0x01) with the public resources android-all has and
#    framework-res.apk (API 29) lacks, at android-all's ids; aapt merges it with framework-res
aapt dump resources "$fw" | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_.]*\):.*/\1/p' \
  | sort -u > "$out/android-ext/api29.txt"
javap -constants -cp "$androidall" 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$string' \
    'android.R$id' 'android.R$bool' 'android.R$integer' 'android.R$drawable' 'android.R$style' \
  | awk -v known="$out/android-ext/api29.txt" -v dir="$out/android-ext" '
    BEGIN { while ((getline l < known) > 0) have[l] = 1
            print "<resources>" > (dir "/res/values/values.xml"); print "<resources>" > (dir "/res/values/public.xml") }
    /^public final class android.R\$/ { t = $4; sub(/.*\$/, "", t) }
    / public static final int .* = / { n = $5; id = $7; sub(/;/, "", id); if (t == "style") gsub(/_/, ".", n)
      if ((t "/" n) in have) next
      v["attr"] = "<attr name=\"%s\"/>"; v["color"] = "<color name=\"%s\">#0000</color>"
      v["dimen"] = "<dimen name=\"%s\">0dp</dimen>"; v["string"] = "<string name=\"%s\">-</string>"
      v["id"] = "<item type=\"id\" name=\"%s\"/>"; v["bool"] = "<bool name=\"%s\">false</bool>"
      v["integer"] = "<integer name=\"%s\">0</integer>"; v["drawable"] = "<drawable name=\"%s\">#0000</drawable>"
      v["style"] = "<style name=\"%s\"/>"
      printf("  " v[t] "\n", n) > (dir "/res/values/values.xml")
      printf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, id) > (dir "/res/values/public.xml") }
    END { print "</resources>" > (dir "/res/values/values.xml"); print "</resources>" > (dir "/res/values/public.xml") }'
echo '<manifest package="android"/>' > "$out/android-ext/AndroidManifest.xml"
aapt package -f -x -M "$out/android-ext/AndroidManifest.xml" -S "$out/android-ext/res" -F "$out/android-ext.apk"

# 4. link (aapt warns about android-ext.apk's type sizes and ids past API 29's: those lines are dropped)
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" -I "$out/android-ext.apk" "${res[@]}" \
  -J "$gen" -F "$out/resources.ap_" --extra-packages "$extra" \
  2> >(grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' -e 'is larger than entry count' -e 'Package not found for resource #0101' >&2)

# aapt also writes the app package's R; the hand-kept one in src/main/java is used instead
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
mv "$gen/${app//.//}/R.java" "$out/aapt-app-r/R.java"
