package com.liferay.tools.patching.internal;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Registers the internal actions as InitUtil does, and serves a folder as the
 * download server.
 */
public class InternalTestUtil {

	public static void registerModules() {
		new Modules().init();
	}

	/**
	 * Serves the files of the folder on 127.0.0.1, 404 for the rest.
	 *
	 * @return the URL for download.url
	 */
	public static String startFileServer(File root) throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back for the returned
		// URL.
		HttpServer httpServer = HttpServer.create(
			new InetSocketAddress("127.0.0.1", 0), 0);

		httpServer.createContext(
			"/",
			exchange -> {
				// The request path is resolved under the folder, so "/patches/a.zip" serves
				// root/patches/a.zip.
				File file = new File(
					root, exchange.getRequestURI().getPath());

				if (!file.isFile()) {
					// A length of -1 sends the 404 with no body.
					exchange.sendResponseHeaders(404, -1);
					exchange.close();

					return;
				}

				byte[] bytes = Files.readAllBytes(file.toPath());

				// The exact byte count is sent as the length before the body is written.
				exchange.sendResponseHeaders(200, bytes.length);

				try (OutputStream outputStream = exchange.getResponseBody()) {
					outputStream.write(bytes);
				}
			});

		httpServer.start();

		return "http://127.0.0.1:" + httpServer.getAddress().getPort();
	}

}
