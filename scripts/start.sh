#!/usr/bin/env bash
# The start: runs the licence-server stand-in (stubs/LicenceServer.java) on 127.0.0.1:8089 and launches
# MainActivity under Robolectric with api.base.url pointed at it (pom.xml, execution "start"). It prints
# the texts on the screen and writes target/start-screen.png.
# Usage: scripts/start.sh [username password]   (with a login, it is typed in and submitted first)
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/LicenceServer.java 8089 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test-compile exec:exec@start -Dstart.login="${1:-}:${2:-}"
