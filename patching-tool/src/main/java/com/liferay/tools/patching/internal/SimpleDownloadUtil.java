/*
 * Fetches files over URL connections from a base URL read from configuration. downloadFile streams
 * a file to disk, and getRemoteFileContents returns its body as UTF-8 text. Both create the single
 * instance on first use, and its constructor fills the shared static prefix and credentials. When
 * a user is configured, the constructor also registers a process-wide default Authenticator.
 * Calling init again rereads configuration and overwrites the static fields.
 */
package com.liferay.tools.patching.internal;

import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

public class SimpleDownloadUtil {

	public static File downloadFile(
			String remoteFileName, File localFile)
		throws Exception {

		// Without this, _urlPrefix is still null and the URL would begin with "null/".
		if (_instance == null) {
			init();
		}

		// Remote names are relative and are appended after a slash, for example
		// patching-tool/internal-modules/LATEST-2.0.txt.
		URL url = new URL(_urlPrefix + "/" + remoteFileName);

		FileOutputStream fos = null;

		InputStream is = null;

		try {
			fos = new FileOutputStream(localFile);

			URLConnection conn = url.openConnection();

			is = conn.getInputStream();

			byte[] buf = new byte[1024];

			int bytesRead;

			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((bytesRead = is.read(buf)) != -1) {
				fos.write(buf, 0, bytesRead);
			}
		}
		catch (Exception e) {
			FileUtil.closeQuietly(new Closeable[] {is, fos});

			// The partly written file is removed so that a later exists() check does not take it
			// for a finished download.
			localFile.delete();

			throw e;
		}
		finally {
			FileUtil.closeQuietly(new Closeable[] {is, fos});
		}

		return localFile;
	}

	public static String getRemoteFileContents(
			String remoteFileName)
		throws Exception {

		if (_instance == null) {
			init();
		}

		URL url = new URL(_urlPrefix + "/" + remoteFileName);

		ByteArrayOutputStream bos = null;

		InputStream is = null;

		try {
			bos = new ByteArrayOutputStream();

			URLConnection conn = url.openConnection();

			is = conn.getInputStream();

			byte[] buf = new byte[1024];

			int bytesRead;

			while ((bytesRead = is.read(buf)) != -1) {
				bos.write(buf, 0, bytesRead);
			}

			is.close();

			bos.close();
		}
		catch (Exception e) {
			if (is != null) {
				is.close();
			}

			if (bos != null) {
				bos.close();
			}

			throw e;
		}

		// The whole body is returned without trimming.
		return bos.toString("UTF-8");
	}

	public static void init() {
		_instance = new SimpleDownloadUtil();
	}

	public SimpleDownloadUtil() {
		_urlPrefix = Configuration.getProperty("download.url", DEFAULT_URL);
		// An empty default user means no Authenticator is registered.
		_user = Configuration.getProperty("download.user", "");
		_password = Configuration.getProperty("download.password", "");

		if (!StringUtil.isNull(_user)) {
			// The default Authenticator is JVM-wide, so these credentials are offered to any
			// connection in the process that asks for authentication.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(
						_user, _password.toCharArray());
				}
			});
		}
	}

	public static final String DEFAULT_URL = 
		"https://files.vendor.example/private/ee/fix-packs";

	/**
	 * Serves only as a flag that configuration has been loaded, since all state is static.
	 */
	private static SimpleDownloadUtil _instance;
	private static String _password;
	private static String _urlPrefix;
	private static String _user;

}
