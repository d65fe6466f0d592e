#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper connect.sh; arguments: instance owner, database.
db2 connect to "$2"
