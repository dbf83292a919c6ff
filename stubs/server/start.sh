#!/usr/bin/env bash
# Starts the stub server on this machine (HTTPS 443, HTTP 80) unless it is already up: makes its
# certificate for every host in ./hosts and a Java trust store for it under target/stub-server.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$here/../../target/stub-server
mkdir -p "$out"
if curl -sk -o /dev/null -X POST https://127.0.0.1/__ping 2>/dev/null; then
  exit 0
fi
if [ ! -f "$out/truststore.jks" ]; then
  names=$(awk '!/^#/ && NF {print "DNS:" $2}' "$here/hosts" | paste -sd,)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stub-server" \
    -addext "subjectAltName=$names" -keyout "$out/server.key" -out "$out/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias stub-server -file "$out/server.crt" \
    -keystore "$out/truststore.jks" -storepass changeit >/dev/null
fi
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund >/dev/null)
nohup node "$here/server.js" >"$out/server.log" 2>&1 &
for _ in $(seq 1 50); do
  grep -q "stub server ready" "$out/server.log" 2>/dev/null && exit 0
  sleep 0.2
done
cat "$out/server.log"
exit 1
