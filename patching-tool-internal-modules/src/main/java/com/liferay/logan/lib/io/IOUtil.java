/*
 * Loads class path resources through Guava, either as UTF-8 text or as a File built from the
 * resource URL's path.
 */
package com.liferay.logan.lib.io;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class IOUtil {
    public static String getFileContentsFromResources(String path) throws IllegalArgumentException, IOException {
        URL url = Resources.getResource( path );
        return Resources.toString(url, Charsets.UTF_8);
    }

    public static File getFileFromResources(String path) throws IllegalArgumentException {
        URL url = Resources.getResource( path );
        // The URL's path works as a file path only when the resource lies in a directory, not
        // inside a jar.
        return new File(url.getFile());
    }
}
