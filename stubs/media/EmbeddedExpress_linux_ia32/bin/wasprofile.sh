#!/bin/sh
# WebSphere stand-in: "wasprofile.sh -create -profileName NAME -profilePath DIR ..." makes the
# profile with its bin/ scripts; "wasprofile.sh -deleteAll" removes every profile.
root=$(cd "$(dirname "$0")/.." && pwd)
case $1 in
    -create)
        while [ $# -gt 0 ]; do case $1 in -profilePath) path=$2; shift ;; esac; shift; done
        [ -n "$path" ] || { echo "INSTCONFFAILED: no -profilePath"; exit 1; }
        mkdir -p "$path/bin" "$path/logs" "$path/config" || exit 1
        for s in startServer.sh stopServer.sh wsadmin.sh; do
            printf '#!/bin/sh\nWAS_PROFILE=$(cd "$(dirname "$0")/.." && pwd) exec sh "%s/bin/%s" "$@"\n' "$root" "$s" > "$path/bin/$s"
            chmod +x "$path/bin/$s"
        done
        echo "INSTCONFSUCCESS: Profile created in $path" ;;
    -deleteAll)
        rm -rf "$root"/profiles/* && echo "INSTCONFSUCCESS: Profiles deleted" ;;
    *) echo "INSTCONFFAILED: unknown mode $1"; exit 1 ;;
esac
