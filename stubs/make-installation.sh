#!/bin/bash
# STAND-IN for the host program: this is not a portal. It lays out, in the folder
# it is given, the few files of a portal installation that the patching tool reads
# (.liferay-home, portal-kernel.jar with Implementation-Version 7.0.10, a war with
# WEB-INF/lib/portal-impl.jar, osgi/, the validator jar one folder below tools/),
# and copies the runnable folder (target/patching-tool, from "mvn -B package")
# into it, so that auto-discovery's default "../" finds the installation.
# It also makes sample patches: portal-6 (replaces portal-impl.jar) in the tool's
# patches/, portal-8 for another version (6.2.10) beside it, and the later
# portal-7 (adds portal-extra.jar, no longer fixes LPE-2) in sample-patches/.
# STAND-IN for the download server: file-server/ holds the tree that download.url
# points at, for any static HTTP server on 127.0.0.1 (see the README).
#
# Usage: stubs/make-installation.sh DIR

set -e

if [ -z "$1" ]; then
	echo "Usage: $0 DIR" >&2
	exit 1
fi

root=$(cd "$(dirname "$0")/.." && pwd)

if [ ! -d "$root/target/patching-tool" ]; then
	echo "Build first: mvn -B package" >&2
	exit 1
fi

mkdir -p "$1"
dir=$(cd "$1" && pwd)
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT

# make_jar JAR [MANIFEST_LINE] [FILE=CONTENT ...]
make_jar() {
	local jar=$1 manifest=$2
	shift 2
	rm -rf "$work/jar" && mkdir -p "$work/jar"
	for entry in "$@"; do
		mkdir -p "$work/jar/$(dirname "${entry%%=*}")"
		printf '%s\n' "${entry#*=}" > "$work/jar/${entry%%=*}"
	done
	mkdir -p "$(dirname "$jar")"
	printf 'Manifest-Version: 1.0\n%s\n' "$manifest" > "$work/MANIFEST.MF"
	(cd "$work/jar" && jar cfm "$jar" "$work/MANIFEST.MF" .)
}

touch "$dir/.liferay-home"
mkdir -p "$dir/osgi/marketplace" "$dir/osgi/modules"
make_jar "$dir/tomcat/lib/ext/portal-kernel.jar" "Implementation-Version: 7.0.10" "kernel.txt=kernel 7.0.10"
make_jar "$dir/tomcat/webapps/ROOT/WEB-INF/lib/portal-impl.jar" "" "impl.txt=original"
make_jar "$dir/tools/portal-tools/com.liferay.portal.tools.db.partition.migration.validator.jar" "" "validator.txt=validator"

rm -rf "$dir/patching-tool"
cp -r "$root/target/patching-tool" "$dir/patching-tool"

# make_patch ZIP NAME VERSION FIXED_ISSUES [FILE ...]: files are laid out in $work/binaries first
make_patch() {
	local zip=$1
	printf '<patch><name>%s</name><product-version>%s</product-version><fixed-issues>%s</fixed-issues><patching-tool-version>1</patching-tool-version></patch>\n' \
		"$2" "$3" "$4" > "$work/fixpack_documentation.xml"
	mkdir -p "$(dirname "$zip")" "$work/binaries"
	(cd "$work" && jar cfM "$zip" fixpack_documentation.xml binaries)
	rm -rf "$work/binaries"
}

make_jar "$work/binaries/WAR_PATH/WEB-INF/lib/portal-impl.jar" "" "impl.txt=patched by portal-6"
make_patch "$dir/patching-tool/patches/liferay-fix-pack-portal-6-7010.zip" portal-6 7.0.10 LPE-1,LPE-2

make_jar "$work/binaries/WAR_PATH/WEB-INF/lib/portal-impl.jar" "" "impl.txt=patched by portal-7"
make_jar "$work/binaries/GLOBAL_LIB_PATH/portal-extra.jar" "" "extra.txt=added by portal-7"
make_patch "$dir/sample-patches/liferay-fix-pack-portal-7-7010.zip" portal-7 7.0.10 LPE-1,LPE-3

make_jar "$work/binaries/WAR_PATH/WEB-INF/lib/portal-impl.jar" "" "impl.txt=patched by portal-8"
make_patch "$dir/patching-tool/patches/liferay-fix-pack-portal-8-6210.zip" portal-8 6.2.10 LPE-9

server="$dir/file-server"
mkdir -p "$server/7.0.10/portal" "$server/6.2.10/portal" "$server/patching-tool/internal-modules"
cp "$dir/patching-tool/patches/liferay-fix-pack-portal-8-6210.zip" "$server/6.2.10/portal/"
cp "$dir/patching-tool/patches/liferay-fix-pack-portal-6-7010.zip" "$dir/sample-patches/liferay-fix-pack-portal-7-7010.zip" "$server/7.0.10/portal/"
cp "$dir/sample-patches/liferay-fix-pack-portal-7-7010.zip" "$server/7.0.10/portal/liferay-fix-pack-portal-7-7010-src.zip"
printf 'portal,administration\n' > "$server/7.0.10/public-components.txt"
printf '7\n' > "$server/7.0.10/portal/LATEST.txt"
printf '1' > "$server/patching-tool/internal-modules/LATEST-2.0.txt"
cp "$dir/patching-tool/lib/internal-modules/patching-tool-internal-modules-2.0.jar" \
	"$server/patching-tool/internal-modules/patching-tool-internal-modules-2.0-1.jar"

echo "Installation laid out in $dir; the tool is in $dir/patching-tool, the server tree in $server"
