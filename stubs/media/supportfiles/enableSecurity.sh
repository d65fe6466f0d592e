#!/bin/sh
# Sample media (stand-in): the product's script that turns WebSphere security on; arguments: wsadmin command, admin ID, admin password.
"$1" -conntype NONE -c "securityon $2 $3"
