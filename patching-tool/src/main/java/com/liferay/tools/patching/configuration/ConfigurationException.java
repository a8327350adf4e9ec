/*
 * Base checked exception for configuration problems; the no-argument form has no message.
 */
package com.liferay.tools.patching.configuration;

public class ConfigurationException extends Exception {

	public ConfigurationException() {
	}

	public ConfigurationException(String message) {
		super(message);
	}

}
