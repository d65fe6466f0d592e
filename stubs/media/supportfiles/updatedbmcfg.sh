#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper updatedbmcfg.sh; arguments: instance owner, SPM_LOG_FILE_SZ value.
db2 update dbm cfg using SPM_LOG_FILE_SZ "$2"
