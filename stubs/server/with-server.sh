#!/usr/bin/env bash
# Runs a command while the stand-in server (the app's HTTP API and socket.io server, not the real
# service) is up:  stubs/server/with-server.sh <command...>
# Installs the node packages first if node_modules is missing, starts server.js in the background,
# waits until both ports answer, runs the command, stops the server and exits with the command's code.
# Env: SERVER_HOST (127.0.0.1), API_PORT (8080), SOCKET_PORT (3000), SERVER_LOG (server output file),
# WAIT_SECONDS (30); the other server.js settings (DATA_FILE, CAPTCHA_CODE, ...) pass through.
set -u
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export SERVER_HOST="${SERVER_HOST:-127.0.0.1}" API_PORT="${API_PORT:-8080}" SOCKET_PORT="${SOCKET_PORT:-3000}"
LOG="${SERVER_LOG:-${TMPDIR:-/tmp}/zawag-stand-in-server.log}"
[ $# -gt 0 ] || { echo "usage: $0 <command...>" >&2; exit 2; }

answers() { (exec 3<>"/dev/tcp/$SERVER_HOST/$1") 2>/dev/null; }

if [ ! -d "$DIR/node_modules/socket.io" ]; then
  if [ -f "$DIR/package-lock.json" ]; then (cd "$DIR" && npm ci --no-audit --no-fund >&2); else (cd "$DIR" && npm install --no-audit --no-fund >&2); fi \
    || { echo "with-server: npm could not install the packages" >&2; exit 1; }
fi

if answers "$API_PORT" && answers "$SOCKET_PORT"; then
  echo "with-server: ports $API_PORT and $SOCKET_PORT already answer; using the server that is running" >&2
  "$@"; exit $?
fi

node "$DIR/server.js" >"$LOG" 2>&1 &
PID=$!
stop() { kill "$PID" 2>/dev/null && wait "$PID" 2>/dev/null; }
trap stop EXIT
trap 'exit 130' INT TERM

for _ in $(seq $(( ${WAIT_SECONDS:-30} * 10 ))); do
  if ! kill -0 "$PID" 2>/dev/null; then echo "with-server: the server stopped; see $LOG" >&2; cat "$LOG" >&2; exit 1; fi
  answers "$API_PORT" && answers "$SOCKET_PORT" && break
  sleep 0.1
done
answers "$API_PORT" && answers "$SOCKET_PORT" || { echo "with-server: the server did not answer in time; see $LOG" >&2; exit 1; }

"$@"
CODE=$?
stop
trap - EXIT
exit $CODE
