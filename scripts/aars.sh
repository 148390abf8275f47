#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# res/ beside each), makes R and target/resources.ap_ with aapt, and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res src/main/assets
res_args=()
packages=()
for aar in $t/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $t/classes || [ $? -eq 11 ]; }
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" com.baoyz.widget | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# The empty stand-in for the native library that WelcomeActivity loads by name (see stubs/native).
mkdir -p $t/native
if [ ! -f $t/native/libApkPatchLibrary.so ] || [ stubs/native/ApkPatchLibrary.c -nt $t/native/libApkPatchLibrary.so ]; then
  gcc -shared -fPIC -o $t/native/libApkPatchLibrary.so stubs/native/ApkPatchLibrary.c
fi
root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$root/$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.telratec.m
EOF
# The backend stand-in (stubs/server): its https certificate for the host names in stubs/server/hosts.txt, the
# trust store and the hosts file the app's JVM is given (pom.xml surefire argLine).
mkdir -p $t/standin
if [ ! -f $t/standin/trust.p12 ] || [ stubs/server/hosts.txt -nt $t/standin/trust.p12 ]; then
  rm -f $t/standin/server.p12 $t/standin/trust.p12
  san=$(printf 'dns:%s,' $(cat stubs/server/hosts.txt))
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -storetype PKCS12 \
    -ext "san=${san}dns:localhost,ip:127.0.0.1" -keystore $t/standin/server.p12 -storepass standin -keypass standin >/dev/null 2>&1
  keytool -exportcert -alias standin -keystore $t/standin/server.p12 -storepass standin -rfc -file $t/standin/server.pem >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file $t/standin/server.pem -storetype PKCS12 -keystore $t/standin/trust.p12 -storepass standin >/dev/null 2>&1
fi
echo "127.0.0.1 localhost $(hostname) $(cat stubs/server/hosts.txt)" > $t/standin/hosts
