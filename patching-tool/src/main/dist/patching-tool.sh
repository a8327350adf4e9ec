#!/bin/bash
# Usage: patching-tool.sh [profile] action [parameters]

cd "$(dirname "$0")" || exit 1

exec java -cp "lib/*" com.liferay.tools.patching.Patcher "$@"
