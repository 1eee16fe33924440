#!/usr/bin/env bash
# The start command: starts the stand-in content server and the app under Robolectric, taps through
# the steps given as arguments (an id name, a text on screen, "back" or "drawer"), prints the texts
# on screen and saves target/screenshots/start.png. Example: bash stubs/host/start.sh drawer 医学主题
set -euo pipefail
cd "$(dirname "$0")/../.."
steps=$(IFS=,; echo "$*")
mvn -B -q test -Dtest=StartApp -Dsteps="$steps" -Dsurefire.failIfNoSpecifiedTests=false
