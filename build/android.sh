#!/usr/bin/env bash
# Maven's generate-sources step: puts every AAR's classes on the class path (unpacked into
# target/classes), runs Debian's aapt over the app's and the AARs' resources to write R.java for
# com.syvitra and each library package, and a resources .ap_ for Robolectric.
# Also makes the stand-in backend's hosts file and TLS certificate (stubs/backend).
set -euo pipefail
FRAMEWORK_RES=$1
T=target
mkdir -p $T/classes $T/aars $T/generated-sources/r $T/stub
AARS=$(tr ':' ' ' < $T/aar-paths.txt)

if [ ! -f $T/aars/.done ] || [ $T/aar-paths.txt -nt $T/aars/.done ]; then
  rm -rf $T/aars/*
  for aar in $AARS; do
    d=$T/aars/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x "META-INF/*" -d $T/classes 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x "META-INF/*" -d $T/classes 2>/dev/null || true; done
    if [ -d "$d/res" ]; then
      # aapt v1 does not read three aapt2-only forms
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#"@id/#"@+id/#g' \
        -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
    fi
  done
  touch $T/aars/.done
fi

RES_ARGS=(-S src/main/res)
PKGS=()
for d in $T/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r --extra-packages "$EXTRA" \
  -F $T/resources.ap_

# stand-in backend: every host the app names resolves to this machine, over a certificate made here
if [ ! -f $T/stub/truststore.jks ]; then
  HOSTS=$(grep -rhoE 'https?://[a-zA-Z][a-zA-Z0-9.-]*' src/main/java stubs | sed -E 's#https?://##' | sort -u)
  { echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > $T/stub/hosts
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)localhost,ip:127.0.0.1
  SAN=${SAN/localhost/dns:localhost}
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext "SAN=$SAN" -keystore $T/stub/keystore.jks \
    -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -noprompt -alias stub -keystore $T/stub/keystore.jks -storepass changeit -file $T/stub/stub.crt >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $T/stub/stub.crt -keystore $T/stub/truststore.jks -storepass changeit >/dev/null 2>&1
fi
