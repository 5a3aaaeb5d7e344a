#!/bin/bash
# Starts the program built by `mvn -B clean install -DskipTests`: Equinox with every bundle in
# product/target/product, on the current $DISPLAY, through product/src/main/tools/RunEquinox.java (not java -jar,
# which never exits): returns when the window closes (文件 › Exit), with the program's exit code.
# usage: ./run.sh [extra Eclipse args...]
# env: CFT_JAVA_OPTS  JVM settings, e.g. "-Dcftcard.operator=clerk -Dcftcard.db=/tmp/x"
#      CFT_PRODUCT    product folder (default product/target/product)
#      CFT_WS         workspace (default run/workspace)
set -e
HERE="$(cd "$(dirname "$0")" && pwd)"
PRODUCT="${CFT_PRODUCT:-$HERE/product/target/product}"
WS="${CFT_WS:-$HERE/run/workspace}"
mkdir -p "$WS"
exec java -Dorg.eclipse.swt.internal.SessionManagerDBus.disable=true ${CFT_JAVA_OPTS} -cp "$PRODUCT/org.eclipse.osgi.jar" \
  "$HERE/product/src/main/tools/RunEquinox.java" \
  -configuration "file:$PRODUCT/configuration/" \
  -data "$WS" \
  -consoleLog -clean -clearPersistedState "$@"
