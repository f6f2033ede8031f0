#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes go to target/classes) and runs aapt on the app's
# resources and theirs: R classes for every R package the code imports and for each AAR that has
# resources, all with the same ids, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
unpacked=$target/aars-unpacked
gen=$target/generated-sources/r
mkdir -p "$unpacked" "$target/classes" "$gen"

app_packages=com.base.common:com.jalrevik:com.bramerel.adjustbody:com.brinelin.imageeditlibrary:image.beauty.com.imagebeauty:com.melvozo.squarephoto:com.image.singleselector
packages=$app_packages
res_dirs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$OLDPWD/$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$target/classes" && jar xf "$OLDPWD/$jar" && rm -rf META-INF)
        done
        touch "$dir"
    fi
    # androidx comes only with utilcode, for its classes; its resources clash with the support
    # library's, which the app uses.
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] && [[ $name != androidx.* ]]; then
        res_dirs+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages=$packages:$package
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
