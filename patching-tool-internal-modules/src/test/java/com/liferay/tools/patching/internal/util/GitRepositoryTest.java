/*
 * Uses JGit to create a repository with one tagged commit. It then checks three GitRepository
 * features: the clean state, the list of files changed against the tag, and clean() removing
 * untracked files.
 */
package com.liferay.tools.patching.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.api.Git;

import org.junit.jupiter.api.Test;

public class GitRepositoryTest {

	@Test
	public void testRepository() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File folder = new File("repo").getAbsoluteFile();

		try (Git git = Git.init().setDirectory(folder).call()) {
			FileUtil.write(new File(folder, "a.txt"), "a");

			git.add().addFilepattern(".").call();
			git.commit().setMessage("First").setAuthor("t", "t@t").call();
			git.tag().setName("v1").call();

			GitRepository gitRepository = new GitRepository(folder.getPath());

			assertTrue(gitRepository.isRepoClean());

			FileUtil.write(new File(folder, "a.txt"), "changed");
			FileUtil.write(new File(folder, "b.txt"), "b");

			// Changes are staged but not committed, yet getChangedFiles("v1") returns both the
			// modified a.txt and the new b.txt, and the repository is not clean.
			git.add().addFilepattern(".").call();

			List<String> changedFiles = Arrays.asList(
				gitRepository.getChangedFiles("v1"));

			assertEquals(2, changedFiles.size());
			assertTrue(changedFiles.containsAll(List.of("a.txt", "b.txt")));
			assertFalse(gitRepository.isRepoClean());

			// After this commit, the untracked file alone makes isRepoClean false.
			git.commit().setMessage("Second").setAuthor("t", "t@t").call();

			FileUtil.write(new File(folder, "untracked.txt"), "u");

			assertFalse(gitRepository.isRepoClean());

			// clean deletes the untracked file, so the repository counts as clean again.
			gitRepository.clean();

			assertFalse(new File(folder, "untracked.txt").exists());
			assertTrue(gitRepository.isRepoClean());
		}
	}

}
