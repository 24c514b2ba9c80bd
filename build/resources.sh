#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt from src/main/res and the AARs' res,
# puts the AARs' classes on the class path, and writes the config Robolectric reads.
# Usage: build/resources.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1; framework=$2
top=$(pwd)
aars=$out/aars; res=$out/aar-res; gen=$out/generated-sources/r
mkdir -p "$aars" "$res" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
args=(); packages=()
for aar in "$out"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  # androidx.test:monitor is needed by Robolectric only: its classes go to the test class path
  target=$out/classes; [ "$name" = monitor ] && target=$out/test-classes
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target" -x 'META-INF/*' >/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target" -x 'META-INF/*' >/dev/null || true; done
  [ -d "$dir/res" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  rm -rf "$res/$name"; cp -r "$dir/res" "$res/$name"
  # aapt v1 refuses a few things these AARs' res hold
  find "$res/$name" -name '*.xml' -path '*values*' -exec perl -0pi -e '
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
      s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{ my ($o,$b,$c)=($1,$2,$3); my %seen;
        $b =~ s/(\s*<attr name="([^"]+)"[^>]*?(?:\/>|>.*?<\/attr>))/$seen{$2}++ ? "" : $1/gse; "$o$b$c" }gse;' {} +
  find "$res/$name" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  args+=(-S "$res/$name")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
     --extra-packages "$extra" -I "$framework" -J "$gen" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.elvera.dictation
PROPS
