/*
 * Holds one alias name, the command text it expands to and the action class that runs it.
 * getCommand turns the alias plus user input into a full Command.
 */
package com.liferay.tools.patching.internal.alias;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.actions.PatchingAction;

public class CommandAlias {

	private Class<? extends PatchingAction> _action;
	private String _alias;
	private String _original;

	public CommandAlias(String alias, String original, Class<? extends PatchingAction> action) {
		_alias = alias;
		_original = original;
		_action = action;
	}

	public Class<? extends PatchingAction> getAction() {
		return _action;
	}

	public String getAlias() {
		return _alias;
	}

	/**
	 * Builds the array as profile, then the expansion split on single spaces, then the parameters.
	 * For example, "if" with profile "p" and parameters ["x"] gives ["p", "install", "-force",
	 * "x"].
	 */
	public Command getCommand(String profile, String[] parameters) {
		String[] aliasElements = _original.split(" ");
		String[] newCommand = new String[1 + aliasElements.length + parameters.length];
		newCommand[0] = profile;
		System.arraycopy(aliasElements, 0, newCommand, 1, aliasElements.length);
		System.arraycopy(parameters, 0, newCommand, aliasElements.length + 1, parameters.length);
		return new Command(newCommand);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(_alias);
		sb.append(":");
		sb.append(" ");
		sb.append(_original);

		return sb.toString();
	}
}
