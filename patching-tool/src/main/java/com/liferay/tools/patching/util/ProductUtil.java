/*
 * Builds the Product for the configured installation. Its version comes from the
 * Implementation-Version attribute in the manifest of portal-kernel.jar in the global lib folder.
 * Its history file is the patching history file under Liferay home.
 */
package com.liferay.tools.patching.util;

import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.product.Product;

import java.util.jar.JarFile;

import lombok.SneakyThrows;

public class ProductUtil {

	/**
	 * Reads the version from the manifest of portal-kernel.jar in the global
	 * lib folder.
	 */
	@SneakyThrows
	public static Product getProduct() {
		// Runs before any path is read from Configuration.
		Configuration.failIfNotConfigured();

		String version = null;

		try (JarFile jarFile = new JarFile(
				Configuration.getGlobalLibPath() +
					PatcherConstants.PORTAL_KERNEL_JAR)) {

			// getValue returns null when the manifest has no such attribute, so the Product may
			// get a null version.
			version = jarFile.getManifest().getMainAttributes().getValue(
				"Implementation-Version");
		}

		return new Product(
			version,
			Configuration.getLiferayHomePath() +
				PatcherConstants.PATCHING_HISTORY_FILE);
	}

}
