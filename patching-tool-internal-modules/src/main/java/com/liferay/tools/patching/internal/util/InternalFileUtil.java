/*
 * Reads text resources from the class path as UTF-8, keeping trimmed lines and dropping those that
 * StringUtil.isNull rejects. getFirstLine builds on this and returns the first kept line, or null
 * when no line is kept.
 */
package com.liferay.tools.patching.internal.util;

import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal file utilities
 */
public class InternalFileUtil {

	public static String getFirstLine(String fileName) throws IOException {
		List<String> lines = readResource(fileName);
		
		if (lines.size() > 0) {
			return lines.get(0);
		}
		else {
			return null;
		}
	}
	
	public static List<String> readResource(String resource) throws IOException {
		List<String> contents = new ArrayList<String>();

		// getResource returns null for a name it cannot find, so the resource must exist on this
		// class's loader path.
		URL url = InternalFileUtil.class.getClassLoader().getResource(resource);

		BufferedReader contentReader = null;
		
		try {
			contentReader = new BufferedReader(new InputStreamReader((InputStream) url.getContent(), "UTF-8"));
			String line = null;

			while ((line = contentReader.readLine()) != null) {
				line = line.trim();
				
				if (!StringUtil.isNull(line)) {
					contents.add(line.trim());
				}
			}
		}
		finally {
			// The reader is closed even when reading fails; any IOException still propagates to
			// the caller.
			FileUtil.closeQuietly(new Closeable[] {contentReader});
		}
		return contents;
	}
}
