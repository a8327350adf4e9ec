/*
 * Downloads a named remote file into a local file by trying each mirror from getMirrors in turn.
 * When no mirror succeeds, it hands over to SimpleDownloadUtil.downloadFile. The mirror list holds
 * at most one base URL, chosen by which mirror host name resolves in DNS; an office with no entry
 * gives an empty list and goes straight to the default source.
 */
package com.liferay.tools.patching.internal.util;

import com.liferay.tools.patching.internal.SimpleDownloadUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility class to download files from fix pack mirrors, falling back to the
 * default source
 */
public class DownloadUtil extends SimpleDownloadUtil {
	
	private static Logger _log = Logger.getLogger(DownloadUtil.class);
	
	private static List<String> _mirrors;
	/**
	 * Office code to mirror base URL, filled once in the static block.
	 */
	private static final Map<String, String> _mirrorsByOffice = new HashMap<String, String>();

	static
	{
		_mirrorsByOffice.put("hu", "https://mirror-hu.example/fix-packs-mirror/");
		_mirrorsByOffice.put("us", "https://mirror-us.example/private/ee/fix-packs");
	}
	
	public static File downloadFile(String remoteFileName, File localFile) throws Exception {
		for (String mirror : getMirrors()) {
			_log.debug("Trying to download from mirror " + mirror);
			// The remote name is appended to the mirror base after a slash.
			URL url = new URL(mirror + "/" + remoteFileName);
			
			_log.debug("File: " + mirror + "/" + remoteFileName);
			
			FileOutputStream fos = null;
	        InputStream is = null;

			// A failure on any mirror is swallowed: the partly written local file is deleted and
			// the next mirror is tried.
			try {
		        fos = new FileOutputStream(localFile);
				
				URLConnection conn = url.openConnection();
		        is = conn.getInputStream();
		        
		        byte buf[] = new byte[1024];
		        int bytesRead;
		        
		        while ((bytesRead = is.read(buf)) != -1) {
		            fos.write(buf, 0, bytesRead);
		        }
		        
		        // Returns the same File that was passed in, now holding the downloaded bytes.
		        return localFile;
			}
			catch (Exception e) {
				// If error happened, close and delete created file
				FileUtil.closeQuietly(new Closeable[] {is, fos});
				localFile.delete();
			}
			finally {
				FileUtil.closeQuietly(new Closeable[] {is, fos});
			}
		}

		_log.debug("No mirrors were identified / files were not found on mirrors," + 
	               "trying default source.");
		
		return SimpleDownloadUtil.downloadFile(remoteFileName, localFile);
	}
	
	public static List<String> getMirrors() {
		if (_mirrors != null) {
			return _mirrors;
		}
		
		List<String> mirrors = new ArrayList<String>();
		
		// The office code is the lookup key; "other" has no entry, so the list stays empty.
		String office = getOffice();
		
		if (_mirrorsByOffice.containsKey(office)) {
			mirrors.add(_mirrorsByOffice.get(office));
		}
		
		return mirrors;
	}
	
	
	// Picks the office by checking which mirror host name resolves
	public static String getOffice() {
        // The hu host is tried first, so when both names resolve the result is "hu"; a failed
        // lookup falls through to the next host and finally to "other".
        try {
             InetAddress.getByName("mirror-hu.example");
             
             return "hu";
         }
         catch (Exception e1) {
        	 try {
    	         InetAddress.getByName("mirror-us.example");
    	         
    	         return "us";
        	 }
        	 catch (Exception e2) {
        		 return "other";
        	 }
         }
	}

}
