#!/usr/bin/env bash
# Starts the server stand-in and the app in its host (Robolectric), printing each screen it shows.
#   ./start.sh [deep-link-uri]      e.g. ./start.sh http://samproplus/movies/401
#   CODE=123456 ./start.sh         tries an activation on the activation screen
#   TOKEN=... ./start.sh            tries the app behind the licence gate (a stored activation)
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -ntp test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Duri="${1:-}" -Dtoken="${TOKEN:-}" -Dcode="${CODE:-}" 2>&1 \
    | sed 's/\x1b\[[0-9;]*m//g' | grep -v -e '^\[' -e '^Invalid ID' -e 'WARN' -e '^$'
