#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper instattach.sh; argument: instance owner.
db2 attach to "$1"
