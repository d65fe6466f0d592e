#!/bin/sh
# WebSphere stand-in: the scripting client; records every call (its script and arguments) in the
# profile's logs/wsadmin.log. A script given with -f must exist; a command given with -c is one
# argument, which a stray quote makes a syntax error.
[ -d "$WAS_PROFILE" ] || { echo "WASX7023E: no profile"; exit 1; }
mkdir -p "$WAS_PROFILE/logs"
echo "$*" >> "$WAS_PROFILE/logs/wsadmin.log"
while [ $# -gt 0 ]; do
    [ "$1" = "-f" ] && { [ -f "$2" ] || { echo "WASX7225E: script $2 not found"; exit 1; }; }
    [ "$1" = "-c" ] && case $2 in *\"*) echo "WASX7015E: syntax error in command $2"; exit 1 ;; esac
    shift
done
echo "WASX7209I: Connected to process server1"
