#!/usr/bin/env bash
# Arranca el programa: la tienda de stubs/ en 127.0.0.1:3010 y la app bajo Robolectric (clase Arranque).
set -euo pipefail
cd "$(dirname "$0")"
node stubs/server.js 3010 &
tienda=$!
trap 'kill $tienda' EXIT
sleep 1
mvn -B test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false \
  -Dtienda.url=http://127.0.0.1:3010 -Dtienda.url.local=http://127.0.0.1:3010
