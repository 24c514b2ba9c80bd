#!/usr/bin/env bash
# The start: runs the app under Robolectric against stubs/server (see README).
# Usage: [CAMERA_IMAGE=FILE] bash start.sh [ActivityName] [step ...]   steps: tap:ID  tap:"TEXT"  type:ID=TEXT  back  wait
set -euo pipefail
camera=${CAMERA_IMAGE:+$(realpath -e -- "$CAMERA_IMAGE")}
cd "$(dirname "$0")"
activity=""
if [ $# -gt 0 ] && [[ "$1" != *:* ]] && [ "$1" != back ] && [ "$1" != wait ]; then activity=$1; shift; fi
steps=$(IFS=';'; echo "$*")
out=${BUILD_DIR:-$PWD/target}
mvn -B -q -Dbuild.dir="$out" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.activity="$activity" -Dstart.steps="$steps" -Dstart.out="$out/start" \
    ${camera:+"-Ddictation.camera.image=$camera"}
