/*
 * Reads a patch archive and its documentation. The constructor opens the .zip through TrueVFS and
 * parses fixpack_documentation.xml. It requires a name and a product version, splits the fixed
 * issues, and rejects patches that need a newer tool version. getFile resolves entries inside the
 * archive, as InstallAction does for binaries/. Status and status message start as installable and
 * change only through their setters.
 */
package com.liferay.tools.patching.patch;

import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.exceptions.PatchFormatException;
import com.liferay.tools.patching.exceptions.PatchingToolIsOutDatedException;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.PatchUtil;
import com.liferay.tools.patching.util.StringUtil;
import com.liferay.tools.patching.util.XMLUtil;

import java.io.File;
import java.io.InputStream;

import net.java.truevfs.access.TArchiveDetector;
import net.java.truevfs.access.TFile;
import net.java.truevfs.access.TFileInputStream;
import net.java.truevfs.comp.zipdriver.ZipDriver;

import org.w3c.dom.Document;

/**
 * A patch file: a .zip holding fixpack_documentation.xml and its files under
 * binaries/.
 */
public class Patch {

	public Patch(File file)
		throws PatchFormatException, PatchingToolIsOutDatedException {

		// The detector makes paths under the .zip resolve as archive entries, so its contents can
		// be listed and read like folders.
		_file = new TFile(file, _ARCHIVE_DETECTOR);

		TFile documentationFile = getFile(_DOCUMENTATION_FILE);

		// The entry is checked before reading so that its absence gets its own message.
		if (!documentationFile.isFile()) {
			throw new PatchFormatException(
				_DOCUMENTATION_FILE + " is missing from " + file.getName());
		}

		Document document = null;

		try (InputStream is = new TFileInputStream(documentationFile)) {
			document = XMLUtil.getDocument(is);
		}
		catch (Exception e) {
			// Any read or parse failure becomes a PatchFormatException that keeps only the cause's
			// message.
			throw new PatchFormatException(
				"Unable to read " + _DOCUMENTATION_FILE + ": " +
					e.getMessage());
		}

		_name = XMLUtil.getTextContent(document, "name");
		_productVersion = XMLUtil.getTextContent(document, "product-version");

		// Both values are required; toString is built from them.
		if (StringUtil.isNull(_name) || StringUtil.isNull(_productVersion)) {
			throw new PatchFormatException(
				_DOCUMENTATION_FILE + " names no patch or product version");
		}

		String fixedIssues = XMLUtil.getTextContent(document, "fixed-issues");

		// A missing or empty list gives an empty array, never null.
		if (StringUtil.isNull(fixedIssues)) {
			_fixedIssues = new String[0];
		}
		else {
			// Splits on commas with any whitespace around them, so "A , B,C" gives A, B and C.
			_fixedIssues = fixedIssues.split("\\s*,\\s*");
		}

		String patchingToolVersion = XMLUtil.getTextContent(
			document, "patching-tool-version");

		// Only a version above the running tool's is rejected; an absent value is accepted. The
		// comparison is numeric, so 10 ranks above 9.
		if (!StringUtil.isNull(patchingToolVersion) &&
			(Integer.parseInt(patchingToolVersion) >
				PatchUtil.getPatchingToolVersion())) {

			throw new PatchingToolIsOutDatedException(
				"The patch " + file.getName() + " needs Patching Tool " +
					"version " + patchingToolVersion + ", please update " +
						"the Patching Tool");
		}
	}

	/**
	 * An entry of the patch, such as "binaries/WAR_PATH/WEB-INF/web.xml".
	 */
	public TFile getFile(String entry) {
		// Each call builds a new TFile under the archive root.
		return new TFile(_file, entry, _ARCHIVE_DETECTOR);
	}

	public String[] getFixedIssues() {
		return _fixedIssues;
	}

	public String getName() {
		return _name;
	}

	public String getProductVersion() {
		return _productVersion;
	}

	public int getStatus() {
		return _status;
	}

	public String getStatusMessage() {
		return _statusMessage;
	}

	public void setStatus(int status) {
		_status = status;
	}

	public void setStatusMessage(String statusMessage) {
		_statusMessage = statusMessage;
	}

	/**
	 * The name and the build number of the product version, such as
	 * "portal-6-7010".
	 */
	@Override
	public String toString() {
		// For name portal-6 and version 7.0.10, Product.getBuildNumber gives 7010, so this returns
		// portal-6-7010.
		return _name + "-" + Product.getBuildNumber(_productVersion);
	}

	/**
	 * substring(1) drops the first character of the extension, its dot, leaving the bare suffix
	 * that the detector matches.
	 */
	private static final TArchiveDetector _ARCHIVE_DETECTOR =
		new TArchiveDetector(
			PatcherConstants.PATCH_FILE_EXTENSION.substring(1),
			new ZipDriver());

	private static final String _DOCUMENTATION_FILE =
		"fixpack_documentation.xml";

	private TFile _file;
	private String[] _fixedIssues;
	private String _name;
	private String _productVersion;
	/**
	 * A new patch is installable until a status is set.
	 */
	private int _status = PatcherConstants.STATE_INSTALLABLE;
	private String _statusMessage = "Installable";

}
