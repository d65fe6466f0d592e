#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper catalog.sh; arguments: instance owner, database.
db2 catalog db "$2"
