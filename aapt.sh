#!/usr/bin/env bash
# Run by Maven in target/: puts the classes of the AARs that Maven copied to aars/ into classes/, and
# lets one aapt run make R for the app and for each AAR with resources, and resources.ap_, the
# resource table that Robolectric loads.
set -eu
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=() packages=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "../../$f")
    if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res "${res[@]}" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
