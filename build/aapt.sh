#!/bin/bash
# Unpacks the AARs listed in target/aars.txt, puts their classes into target/classes and runs aapt,
# which writes R.java (target/generated-sources/r) and the resource apk target/resources.ap_.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/generated-sources/r

# framework-res lacks android:lStar (API 31), which androidx core uses: a one-attribute include apk.
L=$T/lstar
if [ ! -f $L/lstar.apk ]; then
  mkdir -p $L/res/values
  echo '<manifest package="android"/>' > $L/AndroidManifest.xml
  echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $L/res/values/attrs.xml
  aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -F $L/lstar.apk
fi

RES=()
PKGS=com.onesignal
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aars/$(basename $aar .aar)
  if [ ! -d $d ]; then
    unzip -qo $aar -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then unzip -qo $j -d $T/classes; fi
    done
    if [ -d $d/res ]; then
      find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' {} +
    fi
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    RES+=(-S $d/res)
    PKGS=$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
  fi
done
rm -rf $T/classes/META-INF

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -I $FW -I $L/lstar.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages $PKGS 2> $T/aapt.log || { grep -v 'ResourceType W' $T/aapt.log; exit 1; }
