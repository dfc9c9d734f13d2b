#!/usr/bin/env bash
# Builds the translator and starts it in MicroEmulator's window, with the stand-in for the online
# services (stubs/services) as the emulator's HTTP proxy on 127.0.0.1.
# Usage: bash run.sh [LATEST_VERSION]   the version that the update stand-in reports, 303 by default
set -e
cd "$(dirname "$0")"
if ! command -v apertium >/dev/null || ! command -v espeak-ng >/dev/null || [ ! -f /usr/share/apertium/modes/eng-spa.mode ]; then
    apt-get update && apt-get install -y apertium apertium-eng-spa espeak-ng
fi
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
port=${STANDIN_PORT:-8099}
java -cp target/classes services.ServiceStandIn "$port" "${1:-303}" &
standin=$!
trap 'kill $standin' EXIT
for i in $(seq 50); do (echo >/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
# The microphone stand-in "records" this file: write into it what you say.
touch target/microphone.txt
# No sound card: ALSA reads stubs/alsa/asoundrc, which plays into target/speaker.raw.
grep -qs '[0-9]' /proc/asound/cards || export XDG_CONFIG_HOME="$PWD/stubs"
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -Dmicrophone=target/microphone.txt \
    -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --appclassloader system --impl org.microemu.cldc.file.FileSystem Main
