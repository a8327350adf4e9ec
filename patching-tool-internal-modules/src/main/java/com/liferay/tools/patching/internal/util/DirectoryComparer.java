/*
 * Walks two file trees side by side and records each difference as a ComparisonResult in one list
 * that doCompare returns. Zip, lpkg, jar, war and ear files are read as directories through
 * TrueVFS. _compare dispatches on the type of the first path: archives and directories are listed
 * and recursed into, manifests are compared attribute by attribute, and other files by size and
 * then MD5. Paths containing an ignored sub-path are skipped at each level. The ignore lists can
 * be replaced through the setters before doCompare runs.
 */
package com.liferay.tools.patching.internal.util;

import com.liferay.tools.patching.util.FileUtil;
import com.liferay.tools.patching.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.java.truevfs.access.TArchiveDetector;
import net.java.truevfs.access.TConfig;
import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TFileInputStream;
import net.java.truevfs.comp.zipdriver.JarDriver;
import net.java.truevfs.comp.zipdriver.ZipDriver;

import org.apache.log4j.Logger;

public class DirectoryComparer {
	
	private static Logger _log = Logger.getLogger(DirectoryComparer.class);

	/**
	 * Initializes the class
	 * 
	 * @param folder1
	 *            (Absolute) path of the first folder
	 * @param folder2
	 *            (Absolute) path of the second folder
	 */
	public DirectoryComparer(String folder1, String folder2) {
		// Must come before the TFile constructors below, because a TFile takes the archive
		// detector of the current TrueVFS configuration when it is built; without this, archives
		// would be seen as plain files.
		_setArchiveDetector();

		_folder1 = new TFile(folder1);
		_folder2 = new TFile(folder2);

		// These attributes are skipped in manifest comparison; a later call to
		// setIgnoredManifestAttributes replaces this list rather than adding to it.
		setIgnoredManifestAttributes(Arrays.asList("Bnd-LastModified", "Created-By", "Git-Descriptor", "Liferay-Portal-Build-Time", "Tool", "TSTAMP"));
	}

	/**
	 * Runs the recursive walk from the two roots and returns the list every step appended to; an
	 * empty list means no difference was found.
	 */
	public List<ComparisonResult> doCompare() throws IOException {
		_compare(_folder1, _folder2);

		return _cr;
	}
	
	/**
	 * One reported difference: a path with a status phrase, plus an optional second path and
	 * status, with unused slots left as empty strings; for example, a missing entry becomes (path,
	 * "is missing from", otherDir, "").
	 */
	public class ComparisonResult {
        
		/**
		 * Stores the result of one comparison step
		 * @param path1 Absolute path of the first file
		 * @param status1 Status of the first file
		 * @param path2 Absolute path of the second file
		 * @param status2 Status of the second file
		 */
        public ComparisonResult(String path1, String status1, String path2, String status2) {
                this._file1 = path1;
                this._file2 = path2;
                
                this._file1Status = status1;
                this._file2Status = status2;
        }
        
        public String getFile1() {
			return this._file1;
		}
        
        public String getFile1Status() {
			return this._file1Status;
		}
        
        public String getFile2() {
			return this._file2;
		}

        public String getFile2Status() {
			return this._file2Status;
		}

        
        private String _file1;
        private String _file1Status;
        private String _file2;
        private String _file2Status;
}
	
	/**
	 * Category chosen by _getType, where archive is tested before directory and MANIFEST is
	 * matched by file name only.
	 */
	public enum FileType {
		REGULAR,
		DIRECTORY,
		ARCHIVE,
		MANIFEST
	}
	
	public void setIgnoredManifestAttributes(List<String> ignoredManifestAttributes) {
		_ignoredManifestAttributes = ignoredManifestAttributes;
	}
	
	/**
	 * Each entry is matched as a plain substring of the normalized path, so "/temp" also excludes
	 * "/a/temp2/b".
	 */
	public void setIgnoredSubPaths(List<String> ignoredSubPaths) {
		this._ignorePartialMatches = ignoredSubPaths;
	}

	/**
	 * Compares two files, directories or archives recursively
	 * 
	 * @param file1
	 *            The file to be compared
	 * @param file2
	 *            The base of the comparison
	 * @throws IOException
	 */
	private void _compare(TFile file1, TFile file2) throws IOException {

		String path1 = file1.getAbsolutePath();
		// Only the first path is checked here, because entries of the second tree are reached
		// through matching names in the first; names found only in the second are checked by
		// _compareDirectories itself.
		if (_isExcluded(path1)) {
			return;
		}

		// A type mismatch is recorded, but the walk still continues, dispatching on the type of
		// file1.
		_validateTypes(file1, file2);

		FileType type = _getType(file1);
		
		switch (type)
		{
                case ARCHIVE:
					this._compareArchives(file1, file2);
					
					break;
				case DIRECTORY:
					this._compareDirectories(file1, file2);
					
					break;
				case MANIFEST:
					_compareManifests(file1, file2);
					
					break;
				case REGULAR:
					this._compareFiles(file1, file2); /* Compare checksums */
					
					break;
		}
	}

	private void _compareArchives(TFile file1, TFile file2) throws IOException {
		// Equal length and equal MD5 of the raw archive bytes count as a match without opening any
		// entries. Otherwise the archive is walked as a directory, so differences are reported per
		// entry.
		if (file1.length() == file2.length() ) {
			byte[] checksum1 = _getChecksum(file1);
			byte[] checksum2 = _getChecksum(file2);
			
			if (Arrays.equals(checksum1, checksum2)) {
				return; /* Archives match */
			}

		}
		
		_compareDirectories(file1, file2);
	}

	private void _compareDirectories(TFile file1, TFile file2)
			throws IOException {
		String path1 = file1.getAbsolutePath();
		String path2 = file2.getAbsolutePath();
		
		String[] file1Files = file1.list();
		String[] file2Files = file2.list();

		// A null listing means the path could not be listed; the first unreadable side is reported
		// and this level is not compared further.
		if (file1Files == null) {
			_cr.add(new ComparisonResult(file1.getCanOrAbsPath(), "cannot access", "", ""));
			return;
		}

		if (file2Files == null) {
			_cr.add(new ComparisonResult(file2.getCanOrAbsPath(), "cannot access", "", ""));
			return;
		}
		
		/* Sorted so that the listings can be binary searched */
		Arrays.sort(file1Files);
		Arrays.sort(file2Files);
		
		// Names found only in the first listing: with listings [a, b] and [b, c], a is reported
		// missing from the second directory, and the next loop reports c missing from the first.
		for (String file : file1Files) {
			if (Arrays.binarySearch(file2Files, file) < 0) {
				String filePath = path1 + "/" + file;
				TFile filePathFile = new TFile(filePath);

				if (_isExcluded(filePath)) {
					continue;
				}
				
				// Entries for which FileUtil.isEmptyDirectoryTree is true are not reported as
				// missing.
				if (! FileUtil.isEmptyDirectoryTree(filePathFile)) {
					_cr.add(new ComparisonResult(filePathFile.getCanOrAbsPath(), "is missing from", file2.getCanOrAbsPath(), ""));
				}
			}
		}

		for (String file : file2Files) {
			if (Arrays.binarySearch(file1Files, file) < 0) {
				String filePath = path2 + "/" + file;
				TFile filePathFile = new TFile(filePath);

				if (_isExcluded(filePath)) {
					continue;
				}
				
				if (! FileUtil.isEmptyDirectoryTree(filePathFile)) {
					_cr.add(new ComparisonResult(filePathFile.getCanOrAbsPath(), "is missing from", file1.getCanOrAbsPath(), ""));
				}
			}
		}
		
		// Only names present on both sides are recursed into; the exists checks drop names found
		// only in the first listing.
		for (String f : file1Files) {
			TFile tf1 = new TFile(path1 + "/" + f);
			TFile tf2 = new TFile(path2 + "/" + f);

			if (tf1.exists() && tf2.exists()) {
				_compare(tf1, tf2);
			}
		}
	}

	private void _compareFiles(TFile file1, TFile file2) {
		// Nothing is reported here when either side does not exist.
		if (!file1.exists() || !file2.exists()) {
			return;
		}
		
		// A size difference is reported without hashing, so neither file has to be read.
		if (file1.length() != file2.length()) {
			_cr.add(new ComparisonResult(file1.getCanOrAbsPath(), "size is different from", file2.getCanOrAbsPath(), ""));
			
			return;
		}

		byte[] checksum1 = _getChecksum(file1);
		byte[] checksum2 = _getChecksum(file2);

		// When hashing fails, _getChecksum has already recorded the failure and returns null;
		// Arrays.equals treats two nulls as equal.
		if (!Arrays.equals(checksum1, checksum2)) {
			_cr.add(new ComparisonResult(file1.getCanOrAbsPath(), "checksum is different from", file2.getCanOrAbsPath(), ""));
		}
	}

	private void _compareManifests(TFile file1, TFile file2) {
		try {
			Map<String, String> manifestMap1 = FileUtil.getManifestMap(file1);
			Map<String, String> manifestMap2 = FileUtil.getManifestMap(file2);

			// Uses the union of both key sets, so an attribute present on one side only is
			// compared against null and reported as, for example, "key:null".
			Collection<String> manifestAttributeKeys = new HashSet<String>();
			
			for (String key : manifestMap1.keySet()) {
				manifestAttributeKeys.add(key);
			}
				
			for (String key : manifestMap2.keySet()) {
				manifestAttributeKeys.add(key);
			}
	
			for (String key : manifestAttributeKeys) {
				// Ignored attributes must match the key name exactly, unlike sub-path exclusion,
				// which matches substrings.
				if (_ignoredManifestAttributes.contains(key)) {
					continue;
				}
				
				String value1 = manifestMap1.get(key);
				String value2 = manifestMap2.get(key);
				
				if (Objects.equals(value1, value2)) {
					continue;
				}
				
				_cr.add(new ComparisonResult(file1.getAbsolutePath(), "manifest attribute \"" + key + ":" + value1 +  "\" is different from", file2.getAbsolutePath(), "\"" + key + ":" + value2 +  "\""));
			}
		} catch (Exception e) {
			_cr.add(new ComparisonResult(file1.getCanOrAbsPath(), "failed to read manifest files", file2.getCanOrAbsPath(), ""));
			
			_log.debug(e,e);
		}
	}

	private byte[] _getChecksum(TFile file) {
		try 			{
			// toNonArchiveFile makes the stream read the archive's raw bytes instead of entering
			// it as a directory.
			TFile path = file.toNonArchiveFile();

			MessageDigest md = MessageDigest.getInstance("MD5");

			try (InputStream is = new TFileInputStream(path);
				DigestInputStream dis = new DigestInputStream(is, md)) {
				byte[] buffer = new byte[1024];

				// Reading through the DigestInputStream feeds every byte into md; the buffer
				// contents themselves are discarded.
				while (dis.read(buffer) > 0) { }
			}
			
			return md.digest();
		} catch (Exception e) {
			_cr.add(new ComparisonResult(file.getCanOrAbsPath(), "failed to get checksum", "", ""));
			_log.debug(e,e);
			return null;
		}
		
	}
	
	private FileType _getType(TFile f) {
		// Archives are tested first because TrueVFS also reports a recognized archive as a
		// directory.
		if (f.isArchive()) {
			return FileType.ARCHIVE;
		} else if (f.isDirectory()) {
			return FileType.DIRECTORY;
		} else if (f.getName().equals("MANIFEST.MF")) {
			return FileType.MANIFEST;
		} else {
			return FileType.REGULAR;
		}
	}

	private boolean _isExcluded(String pathname) {
		pathname = StringUtil.pathNormalizeToUnix(pathname);

		for (String s : _ignorePartialMatches) {
			if (pathname.contains(s)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets/configures the Archive Detector, to handle the archive file types.
	 * Required for True VFS.
	 */
	private void _setArchiveDetector() {
		// Maps extensions to drivers, with zip and lpkg handled by the plain zip driver and ear,
		// war and jar by the jar driver; every other extension stays an ordinary file.
		TConfig.current().setArchiveDetector(
				new TArchiveDetector(TArchiveDetector.NULL, new Object[][] {
						{ "zip|lpkg", new ZipDriver() },
						{ "ear|war|jar", new JarDriver() }, }));
	}

	private void _validateTypes(TFile file1, TFile file2) {
		// The archive or directory side is always put first, so the "is archive" or "is directory"
		// status always belongs to the first path of the result.
		if (file1.isArchive() != file2.isArchive()) {
			if (file1.isArchive()) {
				_cr.add(new ComparisonResult(file1.getCanOrAbsPath(), "is archive", file2.getCanOrAbsPath(), "is not"));
			} else {
				_cr.add(new ComparisonResult(file2.getCanOrAbsPath(), "is archive", file1.getCanOrAbsPath(), "is not"));
			}
		}

		if (file1.isDirectory() != file2.isDirectory()) {
			if (file1.isDirectory()) {
				_cr.add(new ComparisonResult(file1.getCanOrAbsPath(), "is directory", file2.getCanOrAbsPath(), "is not"));
			} else {
				_cr.add(new ComparisonResult(file2.getCanOrAbsPath(), "is directory", file1.getCanOrAbsPath(), "is not"));
			}
		}
	}

	/**
	 * Shared result list, filled by every comparison step and returned by doCompare.
	 */
	private List<ComparisonResult> _cr = new ArrayList<ComparisonResult>();

	private TFile _folder1;
	private TFile _folder2;
	private List<String> _ignoredManifestAttributes = new ArrayList<String>();
	private List<String> _ignorePartialMatches = new ArrayList<String>();

}
