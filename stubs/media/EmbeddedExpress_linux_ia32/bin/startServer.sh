#!/bin/sh
# WebSphere stand-in: starts a server of the profile that WAS_PROFILE names, and records that it
# runs (logs/SERVER.state).
set_script_executable() {
    :
}
[ -d "$WAS_PROFILE" ] || { echo "ADMU0116I: no profile"; exit 1; }
mkdir -p "$WAS_PROFILE/logs"
echo running > "$WAS_PROFILE/logs/${1:-server1}.state"
echo "ADMU3000I: Server ${1:-server1} open for e-business"
