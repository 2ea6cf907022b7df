#!/usr/bin/env bash
# Copies src/main/java to <build dir>/staged-src, leaving out the files listed (one path under
# src/main/java a line) in tools/staging-excludes.txt: the files not yet brought into the build.
# STAGE_EXCLUDES names another list for a local build of one part.
set -euo pipefail
cd "${1:-.}"
T=$(mkdir -p "${2:-target}" && cd "${2:-target}" && pwd)
list=${STAGE_EXCLUDES:-tools/staging-excludes.txt}
rm -rf "$T/staged-src"; mkdir -p "$T/staged-src"
(cd src/main/java && find . -type f | sed 's|^\./||' | sort) \
  | grep -vxF -f <(grep -v '^#' "$list" | sed '/^$/d'; echo '//none//') > "$T/staged-files.txt" || true
tar -C src/main/java -cf - -T "$T/staged-files.txt" | tar -C "$T/staged-src" -xf -
# STAGE_EXTRA names a folder laid over the staged copy (a local build's temporary shims).
if [ -n "${STAGE_EXTRA:-}" ]; then cp -r "$STAGE_EXTRA/." "$T/staged-src/"; fi
# Tests: src/test/java to <build dir>/staged-test; STAGE_TESTS (an extended regex on the path)
# keeps only the matching files, for a local build of one part; "test/<path>" lines of the list
# leave a test out while the code it tests is not in the build.
rm -rf "$T/staged-test"; mkdir -p "$T/staged-test"
if [ -d src/test/java ]; then
  (cd src/test/java && find . -type f | sed 's|^\./||' | sort) | grep -E "${STAGE_TESTS:-.}" \
    | grep -vxF -f <(sed -n 's|^test/||p' "$list"; echo '//none//') > "$T/staged-tests.txt" || true
  tar -C src/test/java -cf - -T "$T/staged-tests.txt" | tar -C "$T/staged-test" -xf -
fi
