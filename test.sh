#!/usr/bin/env bash
# Installs what the build needs and is missing (Debian's aapt, android-framework-res, ffmpeg and the
# DejaVu fonts the app's fonts are copied from), then builds the app and runs its tests.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v ffmpeg >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ] \
    || [ ! -f /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res ffmpeg fonts-dejavu-core
fi
mvn -B test
