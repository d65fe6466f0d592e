#!/bin/sh
# Sample media (stand-in): the CLI launcher.
CSMJDK="%[JAVA_HOME]%"
CSMCLI=.
echo "csmcli: $*"
