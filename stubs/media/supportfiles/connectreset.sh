#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper connectreset.sh; argument: instance owner.
db2 connect reset
