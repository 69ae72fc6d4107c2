#!/usr/bin/env bash
# AAR and resource support for the plain Maven build (run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR to target/aar-files/{main,test}/<groupId>.<artifactId>.aar):
#   1. unzip each AAR to target/aars/<name>/ (test-scope ones to target/test-aars/<name>/)
#   2. unzip each classes.jar (+ libs/*.jar) into target/classes (test-scope AARs: target/test-classes)
#   3. rewrite aapt2-only syntax in AAR res for aapt v1 (<id name=x/> -> <item type="id" name=x/>)
#   4. merge AAR manifests' <application> children and <uses-permission> into a copy of the SDK manifest
#   5. ONE aapt v1 call over the four parts' res + every AAR res: R.java for the manifest package, every AAR
#      package and the extra own packages (-J target/generated-sources/r), binary resource apk target/resources.ap_
# Usage: build-aars.sh <target dir> <framework-res.apk> [own extra R packages, ':'-separated]
set -euo pipefail
T="$1"; FW="$2"; OWN="${3:-}"
BASE="$(cd "$(dirname "$0")" && pwd)"
MANIFEST="$BASE/001_sdk/src/main/AndroidManifest.xml"
ASSETS="$BASE/001_sdk/src/main/assets"
RES_DIRS=(); for d in "$BASE"/00*/src/main/res; do [ -d "$d" ] && RES_DIRS+=("$d"); done
GEN="$T/generated-sources/r"
APK="$T/resources.ap_"
STAMP="$T/aapt.stamp"

# Warm builds: skip when no input changed since the last successful run.
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ -d "$GEN" ] && [ -d "$T/classes" ] \
   && [ -z "$(find "$MANIFEST" "${RES_DIRS[@]}" "$BASE/build-aars.sh" "$BASE/pom.xml" "$T/aar-files" \
              $( [ -d "$ASSETS" ] && echo "$ASSETS" ) -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "[build-aars] up to date"
  exit 0
fi

# 1+2. unzip AARs and their classes
for kind in main test; do
  out="$T/aars"; cls="$T/classes"
  [ "$kind" = test ] && { out="$T/test-aars"; cls="$T/test-classes"; }
  rm -rf "$out"; mkdir -p "$out" "$cls"
  for f in "$T/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d="$out/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$cls"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$cls"; done
  done
  rm -f "$cls/module-info.class" "$cls"/META-INF/*.SF "$cls"/META-INF/*.RSA "$cls"/META-INF/*.DSA
done

# 3. aapt2 dialect -> aapt v1
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
  's{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g; s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g'

pkgs=(); resargs=(); manifests=()
for d in "${RES_DIRS[@]}"; do resargs+=(-S "$d"); done
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
[ -d "$ASSETS" ] && cp -r "$ASSETS/." "$T/merged-assets/"
for d in "$T"/aars/*/; do
  d="${d%/}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -rn "$d/assets/." "$T/merged-assets/"; fi
  manifests+=("$d/AndroidManifest.xml")
  # an R class only for AARs that have symbols (empty R.txt = code references no R of its own)
  p="$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
done
extra="$(printf '%s\n' "${pkgs[@]}" $(echo "$OWN" | tr ':' ' ') | sort -u | paste -sd: -)"
echo "[build-aars] ${#pkgs[@]} AARs with R, $(( ${#resargs[@]} / 2 )) res dirs"

# 4. manifest merge (Robolectric takes activities/providers/permissions from the manifest compiled into the apk):
#    ${applicationId} -> SDK package, tools:* attributes dropped, already declared names skipped
mkdir -p "$T/merged-manifest"
perl - "$MANIFEST" "${manifests[@]}" > "$T/merged-manifest/AndroidManifest.xml" <<'PERL'
use strict; use warnings;
sub slurp { local $/; open my $f, '<', $_[0] or die "$_[0]: $!"; my $x = <$f>; close $f; $x =~ s/<!--.*?-->//gs; $x }
my $main = slurp(shift @ARGV);
my ($pkg) = $main =~ /package="([^"]+)"/;
my %have = map { $_ => 1 } $main =~ /android:name="([^"]+)"/g;
my ($app, $perms) = ('', '');
for my $f (@ARGV) {
  my $x = slurp($f);
  while ($x =~ m{(<uses-permission\b[^>]*?/>)}gs) {
    my $e = $1; my ($n) = $e =~ /android:name="([^"]+)"/;
    next if $have{$n}++; $perms .= "    $e\n";
  }
  next unless $x =~ m{<application\b[^>]*?(?<!/)>(.*?)</application>}s;
  my $body = $1;
  while ($body =~ m{(<(activity-alias|activity|provider|service|receiver|meta-data|uses-library)\b(?:[^>]*?/>|.*?</\2>))}gs) {
    my $e = $1; my ($n) = $e =~ /android:name="([^"]+)"/;
    next if defined $n && $have{$n}++;
    $app .= "        $e\n";
  }
}
for ($app, $perms) { s/\$\{applicationId\}/$pkg/g; s/\s+tools:\w+="[^"]*"//g; }
$main =~ s{(<application\b[^>]*?)\s*/>}{$1>\n</application>}s;
$main =~ s{</application>}{$app    </application>}s;
$main =~ s{(\n\s*<application\b)}{\n$perms$1}s;
print $main;
PERL

# 5. one aapt call
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$T/merged-manifest/AndroidManifest.xml" -I "$FW" "${resargs[@]}" -A "$T/merged-assets" \
  -J "$GEN" --extra-packages "$extra" -F "$APK"
touch "$STAMP"
