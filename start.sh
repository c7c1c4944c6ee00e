#!/usr/bin/env bash
# Starts the program in its host: the data server, the seed, then the map screen under
# Robolectric (MapScreenLauncher), which writes target/ipsmap-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
bash server/ci.sh start
node server/seed.js
mvn -q -B test -Dtest=MapScreenLauncher -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false
echo "screenshot: target/ipsmap-screen.png"
