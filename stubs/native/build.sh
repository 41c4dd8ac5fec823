#!/usr/bin/env bash
# Builds the native stand-ins in stubs/native for this machine's arch into the folder $1.
set -e
out=$1; jh=${2:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}}; here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$c"
done
