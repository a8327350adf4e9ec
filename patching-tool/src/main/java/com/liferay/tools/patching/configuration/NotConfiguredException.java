package com.liferay.tools.patching.configuration;

/**
 * Thrown when the profile file of the run could not be loaded.
 */
public class NotConfiguredException extends ConfigurationException {

	public NotConfiguredException() {
		// The message is fixed. The subclass lets callers catch this case apart from other
		// configuration errors.
		super("The profile is not configured");
	}

}
