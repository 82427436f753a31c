#!/bin/sh
# Starts one gpfdist detached from this script: gpfdistStart.sh <dataDir> <port> <logFile> <w> <m> <outFile>.
# gpfdist's own output goes to outFile, so the script's streams close as soon as it exits.
# Exits 127 when no gpfdist is on the PATH.
command -v gpfdist >/dev/null || { echo "gpfdist not found on the PATH" >"$6"; exit 127; }
nohup gpfdist -d "$1" -p "$2" -l "$3" -w "$4" -m "$5" >"$6" 2>&1 </dev/null &
