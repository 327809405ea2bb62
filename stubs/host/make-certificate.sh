#!/usr/bin/env bash
# Part of the backend stand-in: a self-signed certificate for the backend's host names, in a key
# store for the stand-in and a trust store that the runs are pointed at (a setting, not code).
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=vctest.example \
  -ext SAN=dns:vctest.example,dns:server.example,dns:localhost \
  -keystore "$dir/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$dir/backend.p12" -storepass changeit -file "$dir/backend.cer"
keytool -importcert -noprompt -alias backend -file "$dir/backend.cer" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
