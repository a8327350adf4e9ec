/*
 * Turns one command line into one action run and an exit code. run parses the words with Command,
 * loads the configuration of the chosen profile, calls InitUtil.init, and looks up the action
 * class in a static map from name to class. Unless the action is exempt, it then checks that the
 * profile is configured, and finally creates the action and runs it. main hands that code to
 * System.exit. The static block fills the map, and registerAction can add to it or replace an
 * entry before run is called.
 */
package com.liferay.tools.patching;

import com.liferay.tools.patching.actions.AutoDiscoveryAction;
import com.liferay.tools.patching.actions.HelpAction;
import com.liferay.tools.patching.actions.InfoAction;
import com.liferay.tools.patching.actions.InstallAction;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.actions.RevertAction;
import com.liferay.tools.patching.actions.StoreAction;
import com.liferay.tools.patching.actions.SupportInfoAction;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.internal.InitUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The start of the tool: patching-tool.sh [profile] action [parameters].
 */
public class Patcher {

	public static void main(String[] args) {
		// System.exit ends the JVM, so code that must keep running calls run instead.
		System.exit(run(args));
	}

	public static void registerAction(
		String name, Class<? extends PatchingAction> actionClass) {

		// put overwrites the entry, so registering a name again replaces the earlier class.
		_actions.put(name, actionClass);
	}

	/**
	 * Runs one command line as the script does.
	 *
	 * @return the exit code
	 */
	public static int run(String[] args) {
		Command command = new Command(args);

		// A load failure is only logged, so the exempt actions in _UNCONFIGURED_ACTIONS still run
		// without a profile; the failIfNotConfigured check below stops the other actions.
		try {
			Configuration.load(command.getProfile());
		}
		catch (Exception e) {
			_log.error(e.getMessage());
		}

		InitUtil.init();

		String action = command.getAction();

		// A command line with no action word shows the help text.
		if (action == null) {
			action = "help";
		}

		Class<? extends PatchingAction> actionClass = _actions.get(action);

		if (actionClass == null) {
			_log.error(
				"Unknown action: " + action + ". Please run 'help' to list " +
					"the actions.");

			// Exit code 1 for an unknown action.
			return 1;
		}

		if (!_UNCONFIGURED_ACTIONS.contains(action)) {
			try {
				Configuration.failIfNotConfigured();
			}
			catch (Exception e) {
				_log.error(
					"The profile '" + command.getProfile() + "' is not " +
						"configured: " + Configuration.getFileName() +
							" is missing or unreadable. Please run 'auto-discovery' " +
								"first.");

				// Exit code 3 marks a missing configuration, apart from the 1 of other failures.
				return 3;
			}
		}

		try {
			// Each run builds a fresh instance through the public no-argument constructor; a class
			// registered without one fails here and exits with 1.
			PatchingAction patchingAction =
				actionClass.getDeclaredConstructor().newInstance();

			return patchingAction.run(command);
		}
		catch (Exception e) {
			_log.error(e.getMessage());
			// The user sees only the message; the stack trace is logged at debug level.
			_log.debug(e, e);

			return 1;
		}
	}

	/**
	 * Actions in this list skip the configuration check.
	 */
	private static final List<String> _UNCONFIGURED_ACTIONS = Arrays.asList(
		"a", "aliases", "auto-discovery", "h", "help", "help-internal");

	private static Logger _log = Logger.getLogger(Patcher.class);

	/**
	 * Keyed by the exact action word, so lookups are case sensitive.
	 */
	private static final Map<String, Class<? extends PatchingAction>>
		_actions = new HashMap<>();

	static {
		registerAction("auto-discovery", AutoDiscoveryAction.class);
		registerAction("help", HelpAction.class);
		registerAction("info", InfoAction.class);
		registerAction("install", InstallAction.class);
		registerAction("revert", RevertAction.class);
		registerAction("store", StoreAction.class);
		registerAction("support-info", SupportInfoAction.class);
	}

}
