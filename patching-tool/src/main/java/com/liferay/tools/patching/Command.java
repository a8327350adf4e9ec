package com.liferay.tools.patching;

import com.liferay.tools.patching.constants.PatcherConstants;

import java.io.File;
import java.util.Arrays;

/**
 * The words of a command line: [profile] action [parameters]. The first word
 * is the profile when it is "default" or names a profile file of the working
 * folder, and it is no reserved keyword.
 */
public class Command {

	public Command(String[] words) {
		_words = words;

		_parse();
	}

	/**
	 * @return the action, or null when there is none
	 */
	public String getAction() {
		return _action;
	}

	public String[] getParameters() {
		return _parameters;
	}

	public String getProfile() {
		return _profile;
	}

	/**
	 * Words that are never read as the profile; the words are read again.
	 */
	public void setReservedKeywords(String[] reservedKeywords) {
		_reservedKeywords = reservedKeywords;

		_parse();
	}

	/**
	 * Reserved keywords are checked first, so a keyword is still read as the action even when a
	 * profile file of that name exists. The file is looked up in the working folder.
	 */
	private boolean _isProfile(String word) {
		if (Arrays.asList(_reservedKeywords).contains(word)) {
			return false;
		}

		if (word.equals(_DEFAULT_PROFILE) ||
			new File(
				word + PatcherConstants.PROPERTY_FILE_EXTENSION).isFile()) {

			return true;
		}

		return false;
	}

	private void _parse() {
		// With a profile file named dev, {"dev", "install", "x"} gives profile "dev", action
		// "install" and parameters {"x"}; {"install"} gives profile "default".
		int i = 0;

		_profile = _DEFAULT_PROFILE;

		if ((_words.length > 0) && _isProfile(_words[0])) {
			_profile = _words[0];

			i++;
		}

		// Reset, since _parse runs again when the reserved keywords change.
		_action = null;

		if (i < _words.length) {
			_action = _words[i];

			i++;
		}

		// With no words left this is an empty array, never null.
		_parameters = Arrays.copyOfRange(_words, i, _words.length);
	}

	private static final String _DEFAULT_PROFILE = "default";

	private String _action;
	private String[] _parameters;
	private String _profile;
	private String[] _reservedKeywords = new String[0];
	private String[] _words;

}
