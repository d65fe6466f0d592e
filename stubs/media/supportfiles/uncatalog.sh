#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper uncatalog.sh; arguments: instance owner, database.
db2 uncatalog db "$2"
