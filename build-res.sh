#!/bin/bash
# unpack AARs, merge their classes, compile resources with aapt
set -e
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/generated-sources/r $T/classes
pkgs=""; resargs=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar/$n; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x "META-INF/*"
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
    pkgs="$pkgs:$p"; resargs="$resargs -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${pkgs#:}" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
P
# the stub server's TLS key, made at build time (never committed), trusted by the tests' JVM
[ -f $T/stub.p12 ] || keytool -genkeypair -keystore $T/stub.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass \
  -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
  -ext SAN=dns:app.campus.example,dns:api.weibo.com,dns:api.service.example,dns:api.campus.example,dns:api.campus-app.example,dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
