#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper dropinstance.sh; arguments: instance owner, database.
db2 drop database "$2"
