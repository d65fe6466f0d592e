#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper getdbmcfg.sh; argument: instance owner.
db2 get dbm cfg
