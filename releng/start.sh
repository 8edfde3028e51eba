#!/usr/bin/env bash
# Starts the Eclipse workbench with the plug-in and the CDT stand-in installed.
# Needs a build first (mvn -f releng verify): it reuses the bundle list of the test runtime.
# JAVA_OPTS is passed to java (e.g. -Dtad.target.image=FILE for the stand-in's Launch target).
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
ini=$root/target/work/configuration/config.ini
[ -f "$ini" ] || { echo "start: build first with: mvn -f releng verify" >&2; exit 1; }
conf=$root/target/ide/configuration
rm -rf "$conf" && mkdir -p "$conf"
# the same bundles without the test jar and the test run's dev class path
grep -v -e '^osgi.dev=' -e '^osgi.install.area=' "$ini" \
	| sed -e 's/reference\\:file\\:[^,]*-SNAPSHOT-test-[^,]*\.jar,//' > "$conf/config.ini"
launcher=$(tr ',' '\n' < "$ini" | grep -o '/[^,]*org\.eclipse\.equinox\.launcher-[0-9.]*\.jar' | head -n 1)
# the external browser's stand-in
export PATH=$root/stubs/browser:$PATH
java=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-*-jdk-* | tail -n 1)}/bin/java
exec "$java" ${JAVA_OPTS:-} -jar "$launcher" -configuration "$conf" -application org.eclipse.ui.ide.workbench \
	-data "${TAD_WORKSPACE:-$root/target/ide/workspace}" -nosplash "$@"
