#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar, puts their classes
# on the class path (test libraries on the test class path) and has Debian's aapt make R for the
# app and for each library package with resources, and the resource apk that Robolectric reads.
set -eu
cd "$(dirname "$0")/target"
res=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    case $aar in aar/androidx.*) out=test-classes ;; *) out=classes ;; esac
    mkdir -p $out && unzip -qo "$dir/classes.jar" -d $out
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.apk \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview
