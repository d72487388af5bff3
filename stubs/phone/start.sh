#!/bin/sh
# The README's start command: builds the app, then runs phone.Phone (the launcher under Robolectric with
# the backend stand-in). Screens go to standard output, commands come from standard input.
# Options are given to java, e.g. -Dkey=YOUR_APP_KEY_NN (the variant key). BUILD_DIR: Maven's build dir.
cd "$(dirname "$0")/../.." || exit 1
build=${BUILD_DIR:-$PWD/target}
mvn -q -B -o process-test-resources dependency:build-classpath -DbuildDir="$build" \
	-Dmdep.includeScope=test -Dmdep.outputFile="$build/phone.classpath" >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g --add-opens=java.base/java.io=ALL-UNNAMED \
	-Dphone.sdcard="$build/sdcard" "$@" \
	-cp "$build/classes:$(cat "$build/phone.classpath"):$build/aar/monitor/classes.jar" phone.Phone
