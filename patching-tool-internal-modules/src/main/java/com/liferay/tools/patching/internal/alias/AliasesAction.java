/*
 * Provides short command aliases that expand into full patching commands and run the action class
 * bound to each alias. init registers "aliases" and every alias name so that all of them dispatch
 * to this class. run then either lists the aliases or resolves the invoked name through
 * _findAlias. It uses CommandAlias to rebuild the command line and delegates to a new instance of
 * the bound action. The alias table is built once in a static initializer, so init only registers
 * what that initializer added.
 */
package com.liferay.tools.patching.internal.alias;

import com.liferay.tools.patching.Command;
import com.liferay.tools.patching.Patcher;
import com.liferay.tools.patching.actions.AutoDiscoveryAction;
import com.liferay.tools.patching.actions.HelpAction;
import com.liferay.tools.patching.actions.InfoAction;
import com.liferay.tools.patching.actions.InstallAction;
import com.liferay.tools.patching.actions.PatchingAction;
import com.liferay.tools.patching.actions.RevertAction;
import com.liferay.tools.patching.actions.StoreAction;
import com.liferay.tools.patching.actions.SupportInfoAction;
import com.liferay.tools.patching.download.CleanAction;
import com.liferay.tools.patching.download.DownloadAction;
import com.liferay.tools.patching.download.DownloadAllAction;
import com.liferay.tools.patching.download.DownloadAllCurrentlyInstalledAction;
import com.liferay.tools.patching.download.DownloadAllCurrentlyInstalledSrcAction;
import com.liferay.tools.patching.download.DownloadAllLatestAction;
import com.liferay.tools.patching.download.DownloadAllLatestSrcAction;
import com.liferay.tools.patching.download.DownloadAllSrcAction;
import com.liferay.tools.patching.download.DownloadSrcAction;
import com.liferay.tools.patching.internal.info.FixedIssuesAction;
import com.liferay.tools.patching.util.PatchUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AliasesAction implements PatchingAction {

	@Override
	public int run(Command command) throws Exception {
		// "aliases" prints each entry via CommandAlias.toString, for example " * if: install
		// -force".
		if (command.getAction().equals("aliases")) {
			_log.info("Currently available aliases (internal use only): ");
			for (CommandAlias alias : _ALIASES) {
				_log.info(" * " + alias);
			}
			return 0;
		} else {
			// The invoked name is the alias itself, for example "if". It is expanded into a new
			// command carrying the original profile and parameters, and the result code of the
			// target action is returned unchanged.
			CommandAlias alias = _findAlias(command.getAction());
			Command newCommand = alias.getCommand(command.getProfile(), command.getParameters());
			Class<? extends PatchingAction> patchingActionClass = alias.getAction();
			// Class.newInstance needs an accessible no-argument constructor on the target action
			// class.
			PatchingAction action = patchingActionClass.newInstance();
			return action.run(newCommand);
		}
	}

	public static void init() {
		Patcher.registerAction("aliases", AliasesAction.class);
		for (CommandAlias alias : _ALIASES) {
			Patcher.registerAction(alias.getAlias(), AliasesAction.class);
		}
	}

	/**
	 * Returns the first alias whose name equals the action exactly, or null when none matches.
	 */
	private CommandAlias _findAlias(String action) {
		for (CommandAlias alias : _ALIASES) {
			if (alias.getAlias().equals(action)) {
				return alias;
			}
		}
		return null;
	}

	/**
	 * Ordered table of aliases; its order is the listing order and the registration order.
	 */
	private static final List<CommandAlias> _ALIASES = new ArrayList<>();

	static {
		_ALIASES.add(new CommandAlias("a", "auto-discovery", AutoDiscoveryAction.class));
		_ALIASES.add(new CommandAlias("c", "clean", CleanAction.class));
		_ALIASES.add(new CommandAlias("d", "download", DownloadAction.class));
		_ALIASES.add(new CommandAlias("ds", "download-src", DownloadSrcAction.class));
		_ALIASES.add(new CommandAlias("da", "download-all", DownloadAllAction.class));
		_ALIASES.add(new CommandAlias("daci", "download-all-currently-installed", DownloadAllCurrentlyInstalledAction.class));
		_ALIASES.add(new CommandAlias("dacis", "download-all-currently-installed-src", DownloadAllCurrentlyInstalledSrcAction.class));
		_ALIASES.add(new CommandAlias("dal", "download-all-latest", DownloadAllLatestAction.class));
		_ALIASES.add(new CommandAlias("das", "download-all-src", DownloadAllSrcAction.class));
		_ALIASES.add(new CommandAlias("dals", "download-all-latest-src", DownloadAllLatestSrcAction.class));
		_ALIASES.add(new CommandAlias("fi", "fixed-issues", FixedIssuesAction.class));
		_ALIASES.add(new CommandAlias("h", "help", HelpAction.class));
		_ALIASES.add(new CommandAlias("i", "info", InfoAction.class));
		// The expansion has two words, so "if" becomes the "install" action with "-force" placed
		// before the user's parameters.
		_ALIASES.add(new CommandAlias("if", "install -force", InstallAction.class));
		_ALIASES.add(new CommandAlias("r", "revert", RevertAction.class));
		_ALIASES.add(new CommandAlias("si", "support-info", SupportInfoAction.class));
		// The "s" alias is added only when getPatchingToolVersion returns more than 17; otherwise
		// init never registers it and "aliases" never lists it.
		if (PatchUtil.getPatchingToolVersion() > 17) {
			_ALIASES.add(new CommandAlias("s", "store", StoreAction.class));
		}
	}

	private static Logger _log = Logger.getLogger(AliasesAction.class);

}
