#!/usr/bin/env bash
# Starts the app as its users run it here: the stand-in server from stubs/, then YoutubeActivity
# under Robolectric, which prints what the first scene shows.
# Usage: bash run.sh [ChannelScene|ChannelScene360|SearchScene]   (PORT=8080 by default)
set -euo pipefail
cd "$(dirname "$0")"
port="${PORT:-8080}"
python3 stubs/standin_server.py --port "$port" &
server=$!
trap 'kill "$server"' EXIT
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dlaunch.scene="${1:-ChannelScene}" -Dlaunch.url="http://127.0.0.1:$port" 2>&1 | grep -v "^\[Robolectric\] WARN"
