#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper updatedbcfg.sh; arguments: instance owner, database, parameter, value.
db2 update db cfg for "$2" using "$3" "$4"
