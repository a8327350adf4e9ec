/*
 * Checks how Command splits arguments into a profile, an action and parameters. A first argument
 * is taken as the profile only when a matching .properties file exists in the working folder and
 * it is not a reserved keyword; otherwise the profile is "default".
 */
package com.liferay.tools.patching;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.liferay.tools.patching.util.FileUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class CommandTest {

	@Test
	public void testProfile() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		// Creating custom.properties is what lets "custom" be read as a profile below.
		FileUtil.write(new File("custom.properties"), "");

		_assertCommand(
			new Command(new String[] {"custom", "info", "-x"}), "custom",
			"info", "-x");
		_assertCommand(new Command(new String[] {"info"}), "default", "info");
		_assertCommand(
			new Command(new String[] {"default", "install", "-force", "x"}),
			"default", "install", "-force", "x");
		// No other.properties exists, so "other" becomes the action and "info" a parameter.
		_assertCommand(
			new Command(new String[] {"other", "info"}), "default", "other",
			"info");

		// With no arguments the action is null and the parameters are an empty array, not null.
		Command command = new Command(new String[0]);

		assertNull(command.getAction());
		assertEquals(0, command.getParameters().length);
	}

	@Test
	public void testReservedKeywords() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		FileUtil.write(new File("verify.properties"), "");

		Command command = new Command(new String[] {"verify", "target"});

		_assertCommand(command, "verify", "target");

		// Once "verify" is reserved, it is read as the action even though verify.properties
		// exists.
		command.setReservedKeywords(new String[] {"verify"});

		_assertCommand(command, "default", "verify", "target");
	}

	private void _assertCommand(
		Command command, String profile, String action, String... parameters) {

		assertEquals(profile, command.getProfile());
		assertEquals(action, command.getAction());
		assertArrayEquals(parameters, command.getParameters());
	}

}
