#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# <target>/aar (main) and <target>/aar-test (test scope), puts their classes into <target>/classes
# and <target>/test-classes, then runs aapt once over src/main/res,
# every AAR's res and src/main/assets. It writes one set of R classes (the manifest's package, the
# packages given, and each library package with resources) and the resource apk Robolectric reads.
set -euo pipefail
target=$1 framework=$2 packages=$3
aars=$target/aar
classes=$target/classes
mkdir -p "$aars/x" "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$aars"-test/*.aar; do
  [ -e "$aar" ] && unzip -qo "$aar" classes.jar -d "$aars/x-test" && unzip -qo "$aars/x-test/classes.jar" -d "$target/test-classes"
done
rm -rf "$target/test-classes/META-INF"
res_args=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$aars/x/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    rm -rf "$classes/META-INF"
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx (WebFragment's fragment library) redefines the support library's attributes in other
  # formats: its res stays out, and its R classes take the support library's same-named ids.
  [ -d "$dir/res" ] && [[ $package != androidx.* ]] && res_args+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages=$packages:$package
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixnovan.app
PROPS
