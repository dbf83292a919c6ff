#!/usr/bin/env bash
# Starts the app under Robolectric as a device would, then plays the given steps:
#   tools/start.sh [--new] [STEP]...   (steps in README.md, "Start the app"; - reads more from standard input)
# Each screen's texts are printed and its PNG written under target/screens. The app's files are
# kept in target/device-data between starts; --new starts as a new install.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null
bash stubs/server/start.sh </dev/null
rm -rf target/screens
if [ "${1:-}" = "--new" ]; then
  rm -rf target/device-data
  shift
fi
mkdir -p target/device-data
# AARs are unpacked into target/classes; the archives themselves stay off the class path.
cp=$(tr ':' '\n' <target/test.classpath | grep -v '\.aar$' | paste -sd:)
exec java --add-opens=java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$cp" \
  -Ddevice.data=target/device-data -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  com.quavodor.chat.AppRunner "$@"
