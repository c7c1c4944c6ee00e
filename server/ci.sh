#!/usr/bin/env bash
# Starts or stops the data server on loopback: PostgreSQL 15 and Parse Server (index.js).
#   bash server/ci.sh start   (as root; safe to run twice)
#   bash server/ci.sh stop
# Settings: PARSE_SERVER_DATABASE_URI (postgres://USER:PASS@127.0.0.1:5432/DB),
# PARSE_SERVER_APPLICATION_ID, PARSE_SERVER_MASTER_KEY, PARSE_SERVER_CLIENT_KEY, PARSE_SERVER_PORT.
set -euo pipefail
cd "$(dirname "$0")"
export PARSE_SERVER_DATABASE_URI="${PARSE_SERVER_DATABASE_URI:-postgres://ipsmap:ipsmap@127.0.0.1:5432/ipsmap}"
PORT="${PARSE_SERVER_PORT:-1337}"
HEALTH="http://127.0.0.1:$PORT/parse/health"

start_database() {
    if ! command -v pg_ctlcluster >/dev/null || [ ! -d /etc/postgresql/15/main ]; then
        apt-get update -q && apt-get install -y -q postgresql
    fi
    pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
    [[ "$PARSE_SERVER_DATABASE_URI" =~ ^postgres(ql)?://([^:]+):([^@]+)@[^/]+/([^?]+) ]] \
        || { echo "cannot read PARSE_SERVER_DATABASE_URI" >&2; exit 1; }
    # Role and database from the URL, created when missing; the values go in as psql variables.
    runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -v u="${BASH_REMATCH[2]}" \
        -v p="${BASH_REMATCH[3]}" -v d="${BASH_REMATCH[4]}" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'u', :'p')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'d', :'u')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'d') \gexec
SQL
}

start() {
    if curl -sf "$HEALTH" >/dev/null; then echo "Parse Server already running"; return; fi
    start_database
    if [ ! -f node_modules/.package-lock.json ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
        npm ci --no-audit --no-fund
    fi
    nohup node index.js >parse.log 2>&1 &
    echo $! >parse.pid
    for _ in $(seq 120); do
        if curl -sf "$HEALTH" >/dev/null; then echo "Parse Server on $HEALTH"; return; fi
        kill -0 "$(cat parse.pid)" 2>/dev/null || break
        sleep 0.5
    done
    echo "Parse Server did not start; see server/parse.log:" >&2
    tail -n 30 parse.log >&2
    exit 1
}

stop() {
    if [ -f parse.pid ]; then
        kill "$(cat parse.pid)" 2>/dev/null || true
        rm -f parse.pid
    fi
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
