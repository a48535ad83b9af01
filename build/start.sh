#!/usr/bin/env bash
# The start command: builds, then runs the WordPress replacement and the app in its host,
# Robolectric (stubs/launcher/java/stubs/launcher/AppHost.java), reading actions from stdin.
# An activity class given as the argument is launched in place of the manifest's launcher.
# The device runs at UTC+8, the time zone the app is written for.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Duser.timezone=GMT+08:00 -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" \
  -Djdk.net.hosts.file=hosts -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" stubs.launcher.AppHost "$@"
