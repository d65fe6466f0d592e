#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper batch.sh; arguments: instance owner, database, DDL file.
db2batch -d "$2" -f "$3"
