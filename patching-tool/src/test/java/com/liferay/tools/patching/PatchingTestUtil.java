package com.liferay.tools.patching;

import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Lays out installations, profiles and patches in the working folder, which
 * stands for the runnable folder: each test class runs in a JVM of its own
 * there.
 */
public class PatchingTestUtil {

	/**
	 * Empties the current folder, which every test shares, then recreates patches/.
	 * ConfigurationTest expects this default patches folder to exist and makes load throw when the
	 * patches folder is missing.
	 */
	public static void cleanWorkingFolder() throws IOException {
		for (File file : new File(".").getAbsoluteFile().listFiles()) {
			FileUtil.delete(file);
		}

		new File("patches").mkdir();
	}

	/**
	 * Lays out an installation of the given version, with portal-impl.jar in
	 * its war and the validator jar one folder below tools/.
	 */
	public static File layOutInstallation(String dirName, String version)
		throws IOException {

		File dir = new File(dirName).getAbsoluteFile();

		new File(dir, "osgi/marketplace").mkdirs();
		FileUtil.write(new File(dir, ".liferay-home"), "");

		// The version goes into the kernel jar's manifest; for "7.0.10" info reports build number
		// 7010.
		writeZip(
			new File(dir, "tomcat/lib/ext/portal-kernel.jar"),
			"Implementation-Version: " + version, "kernel.txt", "kernel");
		// InstallActionTest compares these bytes with the backup and with the jar after revert.
		writeZip(
			new File(dir, "tomcat/webapps/ROOT/WEB-INF/lib/portal-impl.jar"),
			null, "impl.txt", "original");
		writeZip(
			new File(
				dir,
				"tools/validator/com.liferay.portal.tools.db.partition." +
					"migration.validator.jar"),
			null, "validator.txt", "validator");

		return dir;
	}

	/**
	 * Writes patches/liferay-fix-pack-NAME-BUILD.zip; files are pairs of
	 * paths under binaries/ and their contents.
	 */
	public static File makePatch(
			String name, String version, String fixedIssues,
			int patchingToolVersion, String... files)
		throws IOException {

		// Two slots hold the documentation entry and its XML. files must come in pairs: an odd
		// count fails on files[i + 1]. Two file arguments give four entries.
		String[] entries = new String[files.length + 2];

		entries[0] = "fixpack_documentation.xml";
		entries[1] =
			"<patch><name>" + name + "</name><product-version>" + version +
				"</product-version><fixed-issues>" + fixedIssues +
					"</fixed-issues><patching-tool-version>" +
						patchingToolVersion +
							"</patching-tool-version></patch>";

		for (int i = 0; i < files.length; i += 2) {
			entries[i + 2] = "binaries/" + files[i];
			entries[i + 3] = files[i + 1];
		}

		// For "portal-6" and "7.0.10" this is patches/liferay-fix-pack-portal-6-7010.zip, relative
		// to the working folder.
		File file = new File(
			"patches/liferay-fix-pack-" + name + "-" +
				version.replace(".", "") + ".zip");

		writeZip(file, null, entries);

		return file;
	}

	/**
	 * Runs a command line as patching-tool.sh does, and returns its exit code
	 * and what it logged.
	 */
	public static Result run(String... args) {
		// "%m%n" puts each logged message on a line of its own. The appender is removed in
		// finally, so a later run in the same JVM does not write into this writer.
		StringWriter stringWriter = new StringWriter();

		WriterAppender writerAppender = new WriterAppender(
			new PatternLayout("%m%n"), stringWriter);

		Logger.getRootLogger().addAppender(writerAppender);

		try {
			int exitCode = Patcher.run(args);

			return new Result(exitCode, stringWriter.toString());
		}
		finally {
			Logger.getRootLogger().removeAppender(writerAppender);
		}
	}

	/**
	 * Writes default.properties for the installation, with extra lines.
	 */
	public static void writeProfile(File installation, String... lines)
		throws IOException {

		String path = installation.getPath();

		StringBuilder sb = new StringBuilder();

		// The path is used as given, so a relative installation gives relative entries.
		sb.append("global.lib.path=" + path + "/tomcat/lib/ext\n");
		sb.append("liferay.home=" + path + "\n");
		sb.append("tools.path=" + path + "/tools\n");
		sb.append("war.path=" + path + "/tomcat/webapps/ROOT\n");

		// Extra lines come after the four defaults, so a repeated key such as war.path=missing
		// overrides its default. The write-check tests rely on that.
		for (String line : lines) {
			sb.append(line + "\n");
		}

		// This file is the "default" profile.
		FileUtil.write(new File("default.properties"), sb.toString());
	}

	/**
	 * Writes a zip of pairs of entry names and contents, with a manifest
	 * holding the attribute line when it is not null.
	 */
	public static void writeZip(File file, String attribute, String... entries)
		throws IOException {

		// Keeps the manifest first and entries in the given order. A repeated name keeps only its
		// last content, so the zip never gets a duplicate entry.
		Map<String, String> map = new LinkedHashMap<>();

		if (attribute != null) {
			// The trailing newline ends the attribute line, so a manifest reader sees it.
			map.put(
				"META-INF/MANIFEST.MF",
				"Manifest-Version: 1.0\n" + attribute + "\n\n");
		}

		for (int i = 0; i < entries.length; i += 2) {
			map.put(entries[i], entries[i + 1]);
		}

		// A bare relative name such as "x.zip" has no parent until made absolute.
		file.getAbsoluteFile().getParentFile().mkdirs();

		try (ZipOutputStream zipOutputStream = new ZipOutputStream(
				new FileOutputStream(file))) {

			for (Map.Entry<String, String> entry : map.entrySet()) {
				zipOutputStream.putNextEntry(new ZipEntry(entry.getKey()));
				zipOutputStream.write(
					entry.getValue().getBytes(StandardCharsets.UTF_8));
				zipOutputStream.closeEntry();
			}
		}
	}

	public record Result(int exitCode, String output) {
	}

}
