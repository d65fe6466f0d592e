#!/bin/sh
# Sample media (stand-in): the product's DB2 wrapper createinstance.sh; arguments: instance owner, database.
db2 create database "$2"
