#!/usr/bin/env bash
# Starts the app in its host, Robolectric, with the stub server up: MyApplication, the launcher
# SplashActivity, through the splash step to the main menu, on a connected and then on an
# unconnected device; prints what the screen shows and, where Robolectric's native graphics runs
# (its runtime has a library for Linux on x86_64), writes target/screen-*.png.
set -euo pipefail
cd "$(dirname "$0")"
graphics=LEGACY
[ "$(uname -s)-$(uname -m)" = Linux-x86_64 ] && graphics=NATIVE
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutput=false \
  -DgraphicsMode=$graphics
