/*
 * File helpers shared by the actions. They read and write UTF-8 text, delete folders and check
 * whether folder trees are empty, close streams quietly, and read manifest attributes and
 * classpath resources. Every text read and write here uses UTF-8, and resources go to the log line
 * by line at info level.
 */
package com.liferay.tools.patching.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import net.java.truevfs.access.TFileInputStream;

import org.apache.log4j.Logger;

public class FileUtil {

	public static void appendStringToFile(String s, String filePath)
		throws IOException {

		// CREATE with APPEND makes a missing file and adds to an existing one without truncating
		// it.
		Files.write(
			new File(filePath).toPath(), s.getBytes(StandardCharsets.UTF_8),
			StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	public static void closeQuietly(Closeable closeable) {
		// A null is ignored, so callers may pass a stream that was never opened.
		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		}
		catch (IOException ioe) {
			// Close failures are logged at debug level and never rethrown.
			_log.debug(ioe, ioe);
		}
	}

	public static void closeQuietly(Closeable[] closeables) {
		for (Closeable closeable : closeables) {
			closeQuietly(closeable);
		}
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void delete(File file) throws IOException {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// children go first because a non-empty folder cannot be deleted.
		File[] files = file.listFiles();

		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}

		// A path that is already missing is no error.
		Files.deleteIfExists(file.toPath());
	}

	public static boolean folderExists(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * The main attributes of a manifest file, which may be an entry of an
	 * archive.
	 */
	public static Map<String, String> getManifestMap(File file)
		throws IOException {

		Map<String, String> map = new HashMap<>();

		// The stream is closed once the attributes are copied; keys are the attribute names as
		// strings.
		try (InputStream is = new TFileInputStream(file)) {
			Attributes attributes = new Manifest(is).getMainAttributes();

			for (Object key : attributes.keySet()) {
				map.put(key.toString(), attributes.getValue(key.toString()));
			}
		}

		return map;
	}

	/**
	 * True for a folder, or an archive, that holds no file at any depth.
	 */
	public static boolean isEmptyDirectoryTree(File file) {
		// A plain file or a missing path is not an empty tree, so any file found below makes the
		// whole result false.
		if (!file.isDirectory()) {
			return false;
		}

		File[] files = file.listFiles();

		// A folder that lists null counts as empty.
		if (files != null) {
			for (File child : files) {
				if (!isEmptyDirectoryTree(child)) {
					return false;
				}
			}
		}

		return true;
	}

	public static boolean isValidFile(File file) {
		// Both tests must pass, so a folder is never valid.
		return file.isFile() && file.canRead();
	}

	/**
	 * Logs each line of a resource. A missing resource throws
	 * NullPointerException.
	 */
	public static void printFile(String resource, ClassLoader classLoader)
		throws IOException {

		// getResourceAsStream returns null for a missing resource; the reader then fails with
		// NullPointerException, which HelpAction catches.
		InputStream is = classLoader.getResourceAsStream(resource);

		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(is, StandardCharsets.UTF_8))) {

			String line = null;

			while ((line = reader.readLine()) != null) {
				_log.info(line);
			}
		}
	}

	public static String read(File file) throws IOException {
		// Loads the whole file into memory.
		return new String(
			Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static List<String> readIntoList(File file) throws IOException {
		return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
	}

	public static void write(File file, String s) throws IOException {
		// Creates or truncates the file; its parent folder must already exist.
		Files.write(file.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private static Logger _log = Logger.getLogger(FileUtil.class);

}
