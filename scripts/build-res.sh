#!/usr/bin/env bash
# Builds the app's resource table with Debian's aapt (usage: build-res.sh <target dir> <framework-res.apk>).
# The given R.java stays the R that compiles, so every resource must get the id that R.java holds:
#  1. a first aapt pass lists the names src/main/res defines;
#  2. values/ids.xml (the ids the layouts declare) and values/public.xml (R.java's id for each of
#     those names) are written into a copy of res/;
#  3. the second pass builds <target>/resources.ap_; the build fails when a name is missing from
#     R.java, when aapt's id differs from R.java's, or when the code names a resource res/ lacks.
# It also writes the test_config.properties through which Robolectric reads the resources.
set -euo pipefail
out=$(mkdir -p "$1" && cd "$1" && pwd)
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
work=$out/res-build
rm -rf "$work" && mkdir -p "$work/r1" "$work/r2"
cp -r "$base/src/main/res" "$work/res"

aapt package -f -m -M "$manifest" -S "$work/res" -I "$framework" -J "$work/r1"

python3 "$base/scripts/pin-ids.py" pin "$base" "$work"

aapt package -f -m -M "$manifest" -S "$work/res" -I "$framework" -F "$out/resources.ap_" -J "$work/r2"

python3 "$base/scripts/pin-ids.py" check "$base" "$work"

mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.zenmerex.activity
EOF
