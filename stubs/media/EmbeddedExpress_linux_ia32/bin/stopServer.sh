#!/bin/sh
# WebSphere stand-in: stops a server of the profile that WAS_PROFILE names, and records that it
# is stopped (logs/SERVER.state).
[ -d "$WAS_PROFILE" ] || { echo "ADMU0116I: no profile"; exit 1; }
mkdir -p "$WAS_PROFILE/logs"
echo stopped > "$WAS_PROFILE/logs/${1:-server1}.state"
echo "ADMU4000I: Server ${1:-server1} stop completed."
