/*
 * Wraps a JGit repository opened from the .git folder under a given directory, offering checkout,
 * clean, branch lookup and working-tree status checks. The Git and Repository objects are created
 * in the constructor and shared by every method. Callers should therefore close the instance, for
 * example through try-with-resources; close releases the Git wrapper before the repository.
 */
package com.liferay.tools.patching.internal.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidRefNameException;
import org.eclipse.jgit.api.errors.RefAlreadyExistsException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.errors.NoWorkTreeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.FileTreeIterator;

/**
 * Generic git repository operations class
 */
public class GitRepository implements AutoCloseable {

	public final static String WORKING_DIRECTORY_CLEAN = "working directory clean";

	/**
	 * Sets up git repository object
	 * 
	 * @param folder
	 *            Path of the folder containing the .git directory
	 * @throws IOException
	 */
	public GitRepository(String folder) throws IOException {
		// Opens the repository at <folder>/.git, so the folder passed in must directly contain the
		// .git directory.
		_repository = new FileRepository(folder + "/.git");
		_git = new Git(_repository);
	}

	@Override
	public void close() {
		_git.close();
		_repository.close();
	}

	public void checkout(String tag)
			throws CheckoutConflictException,
			GitAPIException, InvalidRefNameException,
			RefAlreadyExistsException, RefNotFoundException {
		// Switches to the named ref without creating a branch; JGit errors such as an unknown name
		// or conflicting local changes propagate to the caller.
		_git.checkout().setName(tag).call();
	}

	/**
	 * Cleans the repository (git)
	 * 
	 * @throws Exception
	 */
	public void clean() throws Exception {
		// Removes untracked files and, because of setCleanDirectories, untracked directories too;
		// the returned set of removed paths is only logged.
		Set<String> cleanList = _git.clean().setCleanDirectories(true).call();

		if (cleanList.size() > 0) {
			for (String entry : cleanList) {
				_log.info("Removed: " + entry);
			}
			_log.info("\nRemoved " + cleanList.size() + " items");
		}
	}

	public String getBranch() throws IOException {
		return _repository.getBranch();
	}

	public String[] getChangedFiles(String tag) throws IOException {
		List<String> changedFiles = new ArrayList<String>();

		// Resolves a tag or other ref name; null means no such ref, which leads to the IOException
		// below.
		Ref ref = _repository.getRef(tag);

		if (ref != null) {
			// Compares the ref's tree with the index and working tree; only paths that are changed
			// or added are returned.
			IndexDiff indexDiff = new IndexDiff(_repository, ref.getObjectId(),
					new FileTreeIterator(_repository));

			indexDiff.diff();

			changedFiles.addAll(indexDiff.getChanged());

			changedFiles.addAll(indexDiff.getAdded());

			return changedFiles.toArray(new String[changedFiles.size()]);
		}

		throw new IOException("Couldn't find tag " + tag);
	}

	public File getFile(String fileName) throws IOException, NoWorkTreeException {
		// Builds a path relative to the canonical work tree; the file does not have to exist.
		return new File(_repository.getWorkTree().getCanonicalFile() + "/"
				+ fileName);
	}

	public boolean isRepoClean() throws IOException {
		// IndexDiff.diff returns true when anything differs from HEAD, so the result is negated.
		IndexDiff indexDiff = new IndexDiff(_repository, "HEAD",
				new FileTreeIterator(_repository));

		return !indexDiff.diff();
	}

	private static Logger _log = Logger.getLogger(GitRepository.class);

	private Git _git;
	private Repository _repository;

}
