#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper db2start.sh; argument: instance owner.
db2start
