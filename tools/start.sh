#!/usr/bin/env bash
# Starts the app under Robolectric as a device would, then plays the given steps:
#   tools/start.sh [type:ID=TEXT | click:ID | item:N | back | wait:SECONDS]...
# Each screen's texts are printed and its PNG written under target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath
bash stubs/server/start.sh
rm -rf target/screens
# AARs are unpacked into target/classes; the archives themselves stay off the class path.
cp=$(tr ':' '\n' <target/test.classpath | grep -v '\.aar$' | paste -sd:)
exec java -cp "target/test-classes:target/classes:$cp" \
  -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/server/hosts \
  -Djavax.net.ssl.trustStore=target/stub-server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
  com.quavodor.chat.AppRunner "$@"
