package com.ralnoro.tools.installs.hotfix.sdm;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * Class which provides file utility functions.
 *
 */

public class Utils {
	/**
	 * Numeric OS ids returned by getOS; OS_UNDEFINED is 0 and is what every unrecognised os.name
	 * maps to.
	 */
	public static final int OS_UNDEFINED = 0;
	public static final int OS_WINDOWS = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_SOLARIS = 3;
	public static final int OS_HPUX = 4;
	public static final int OS_AIX = 5;
	public static final int OS_OPENVMS = 6;
	public static final int OS_ALX = 7;
	public static final int OS_MVS = 8;
	public static final int OS_MAC = 9;
	public static final int OS_Z64 = 10;

	/**
	 * Copy buffer size for copyStreamInternal, 64 KiB per read.
	 */
	private static final int bufferSize = 65536;

	/**
	 * Returns the per-user data directory, creating it if absent; if mkdirs fails it logs to
	 * stderr and returns user.home instead.
	 */
	public static String getSDWDataPath() {
		String path = null;
		// Summary:
		// Everything is stored in a single root location under the OS-specific
		// per-user data location. If that location cannot be created, the user's
		// home directory is used instead.

		if (path == null) {
			if (Utils.getOS() == Utils.OS_WINDOWS) {
				String localappdata = System.getenv("LOCALAPPDATA");
				String userprofile = System.getenv("USERPROFILE");
				String userhome = System.getProperty("user.home");
				String home = null;

				// USERPROFILE wins over the user.home property when both are present.
				if (userprofile != null)
					home = userprofile;
				else
					home = userhome;

				if (localappdata != null) {
					path = joinPath(localappdata, "SAS", "SASDeploymentWizard");
				} else {
					// Only the major part of os.version is compared, so "6.1" gives 6; a
					// non-numeric major part throws NumberFormatException.
					if (Long.parseLong(System.getProperty("os.version").split("\\.", 2)[0]) >= 6) {
						path = joinPath(home, joinPath("AppData", "Local"), joinPath("SAS", "SASDeploymentWizard"));
					} else {
						path = joinPath(home, joinPath("Local Settings", "Application Data"),
								joinPath("SAS", "SASDeploymentWizard"));
					}
				}
			} else if (Utils.getOS() == Utils.OS_OPENVMS) {
				path = joinPath(System.getProperty("user.home"), "SASAppData/SASDeploymentWizard");
			} else if (Utils.getOS() == Utils.OS_MVS || Utils.getOS() == Utils.OS_Z64) {
				// On z/OS this reads the HOME environment variable, not user.home; if HOME is
				// unset joinPath treats it as empty and the path starts at the separator.
				path = joinPath(System.getenv("HOME"), ".SASAppData/SASDeploymentWizard");
			} else {
				path = joinPath(System.getProperty("user.home"), ".SASAppData/SASDeploymentWizard");
			}
		}

		File pathFile = new File(path);
		// An existing directory is accepted as is; a regular file at this path makes mkdirs fail
		// and triggers the fallback.
		if (!pathFile.isDirectory()) {
			if (!pathFile.mkdirs()) {
				System.err.println("Could not create directory: " + path);
				path = System.getProperty("user.home");
			}
		}
		return path;
	}

	/**
	 * determine a constant value for the OS name
	 * 
	 * @return OS ID value
	 */
	public static int getOS() {
		// Order matters: the exact, case-insensitive "OpenVMS" test runs before the prefix test
		// further down, and "Windows" and "Mac" match by prefix and are case-sensitive.
		int rc = 0;
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			rc = OS_WINDOWS;
		} else if (osName.equalsIgnoreCase("Linux")) {
			rc = OS_LINUX;
		} else if (osName.equalsIgnoreCase("Solaris") || osName.equalsIgnoreCase("SunOS")) {
			rc = OS_SOLARIS;
		} else if (osName.equalsIgnoreCase("HP-UX")) {
			rc = OS_HPUX;
		} else if (osName.equalsIgnoreCase("AIX")) {
			rc = OS_AIX;
		} else if (osName.equalsIgnoreCase("OpenVMS")) {
			rc = OS_OPENVMS;
		} else if (osName.equalsIgnoreCase("Compaq's Digital UNIX") || osName.equalsIgnoreCase("OSF1")) {
			rc = OS_ALX;
		} else if (osName.equalsIgnoreCase("z/OS")) {
			rc = OS_MVS;
		} else if (osName.startsWith("Mac")) {
			rc = OS_MAC;
		} else if (osName.startsWith("OpenVMS")) {
			rc = OS_OPENVMS;
		} else {
			rc = OS_UNDEFINED;
		}

		return rc;
	}

	/**
	 * Joins two parts with exactly one separator at the seam, for example "a/" and "/b" give
	 * "a/b". Null parts count as empty, so null and "b" give "/b".
	 */
	public static String joinPath(String path1, String path2) {
		// Summary:
		// Uses standard routines for folder concatenation that do not
		// duplicate separators.

		String sPath = "";
		String sTemp1 = path1;
		String sTemp2 = path2;
		if (sTemp1 == null)
			sTemp1 = "";
		if (sTemp2 == null)
			sTemp2 = "";

		// Strip off all trailing separator characters
		while (sTemp1.endsWith(File.separator)) {
			sTemp1 = sTemp1.substring(0, sTemp1.length() - 1);
		}

		// Strip off all leading separator characters
		while (sTemp2.startsWith(File.separator)) {
			sTemp2 = sTemp2.substring(1, sTemp2.length());
		}

		sPath = sTemp1 + File.separator + sTemp2;
		return sPath;
	}

	/**
	 * Joins left to right, so the result is joinPath(joinPath(path1, path2), path3).
	 */
	public static String joinPath(String path1, String path2, String path3) {
		return joinPath(joinPath(path1, path2), path3);
	}

	/**
	 * @param file input jar
	 * 
	 * @return String manifest version
	 * @throws UtilsException
	 */
	public static String GetJarVersion(String file) throws UtilsException {
		String version = null;
		JarFile jf = null;
		File setupFile = new File(file);
		// A path that is not a regular file returns null without throwing.
		if (setupFile.isFile()) {
			try {
				jf = new JarFile(setupFile);
				// A missing manifest or attribute causes a NullPointerException here, which the
				// catch wraps as UtilsException; in that case jf is closed before rethrowing.
				version = jf.getManifest().getMainAttributes().getValue("Implementation-Version").trim();
				jf.close();
			} catch (Exception e) {
				closeQuietly(jf);
				throw new UtilsException("Error checking manifest for jar: " + setupFile, e);
			}
		}
		return version;
	}

	/**
	 *
	 * @return String the file system location from which the install application is running, or
	 * blank if the location cannot be determined.
	 * @throws UtilsException
	 */
	public static String getInstallAppLocation() throws UtilsException {
		String sourceLocation = "";
		// Location of the code source that loaded Controller; its parent is the directory holding
		// the jar.
		URL url = Controller.class.getProtectionDomain().getCodeSource().getLocation();

		if (null != url) {
			try {
				// The URL path is percent-decoded, so "%20" becomes a space before it is used as a
				// file path.
				String sourceJar = URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8");
				File sourceJarFile = new File(sourceJar);
				// getParent returns null when the decoded path has no parent, so callers can see
				// null as well as "".
				sourceLocation =  sourceJarFile.getParent();
			} catch (Exception e) {
				throw new UtilsException("Error getting install application location " + url.toString(), e);
			}
		}
		return sourceLocation;
	}

	public static void copyFile(String sourceFile, String destFile) throws UtilsException {
		InputStream is = null;
		OutputStream os = null;

		try {
			is = inputStream(sourceFile);
			os = outputStream(destFile);
			// An exception thrown in the finally block replaces any exception thrown here.
			copyStreamInternal(is, os);
		} catch (Exception e) {
			throw new UtilsException("Error copying file from: " + sourceFile + " to: " + destFile, e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				throw new UtilsException("Error closing input source stream " + is.toString(), e);
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				// The message reuses the input stream's text, and is.toString throws if is is
				// null.
				throw new UtilsException("Error closing output source stream " + is.toString(), e);
			}
		}
	}

	/**
	 * Gets an input stream.
	 * 
	 * @param path path to file
	 * @return InputStream
	 * @throws UtilsException
	 */
	public static InputStream inputStream(String path) throws UtilsException {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new UtilsException("File not found: " + path, e);
		}
	}

	/**
	 * Gets an output stream from a file path.
	 * 
	 * @param path path to file
	 * @return OutputStream
	 * @throws UtilsException
	 */
	public static OutputStream outputStream(String path) throws UtilsException {
		try {
			return new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			throw new UtilsException("File not found: " + path, e);
		}
	}

	/**
	 * Copies an input stream to an output stream.
	 * 
	 * @param is     source input stream
	 * @param os     target output stream
	 * @throws IOException
	 */
	private static void copyStreamInternal(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[bufferSize];
		int bytesRead = 0;

		// Copies until end of stream; a read may return fewer bytes than the buffer, so only
		// bytesRead bytes are written.
		while ((bytesRead = is.read(buffer)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Get an md5sum as a string
	 * 
	 * @param filename input file
	 * @return String md5sum of the input file
	 * @throws ExtractException
	 */
	public static String getMd5(String filename) throws ExtractException {
		// The digest covers the whole file because DigestInputStream updates it on every read; the
		// read loop throws the bytes away.
		MessageDigest digester = null;
		FileInputStream fis = null;
		DigestInputStream dis = null;
		try {
			fis = new FileInputStream(filename);
			digester = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(fis, digester);
			byte[] bytes = new byte[8192];
			int count = dis.read(bytes);
			// read never returns more than bytes.length, so the count bound never stops the loop
			// early.
			while (count != -1 && count <= 8192) {
				count = dis.read(bytes);
			}
			fis.close();
			dis.close();
		} catch (Exception e) {
			throw new ExtractException("Error processing md5sum for file: " + filename, e);
		}
		return md5sumToString(digester);
	}

	/**
	 * Create string representation of md5sum
	 * 
	 * @param digester input md5sum
	 * @return Returns a string representation of the md5sum
	 */
	public static String md5sumToString(MessageDigest digester) {
		// Calling digest resets the digester, so one digester yields its value once.
		byte[] chk = digester.digest();
		String hexvalue = "";
		for (int i = 0; i < chk.length; i++) {
			int bytevalue = 0;

			// Java bytes are signed, convert negative to unsigned
			if (chk[i] >= 0) {
				bytevalue = (int) chk[i];
			} else {
				// Maps a signed byte to 0..255, for example -1 becomes 255.
				bytevalue = 256 + chk[i];
			}

			// Create string of hex value and pad with zero if needed
			String hexvaluestring = Integer.toHexString(bytevalue);
			// Padding keeps each byte two characters wide, for example 10 becomes "0a", so MD5
			// always gives 32 characters.
			if (hexvaluestring.length() == 1) {
				hexvaluestring = "0" + hexvaluestring;
			}
			hexvalue = hexvalue + hexvaluestring;
		}
		return hexvalue;
	}

	/**
	 * Extract a file from zip package
	 * 
	 * @param zipFile         input zip
	 * @param fileToExtract   relative path in zip for file to be extracted
	 * @param extractLocation location to extract file
	 * @return File
	 * @throws ExtractException
	 */
	public static File extractFileFromZip(ZipFile zipFile, File fileToExtract, String extractLocation)
			throws ExtractException {
		// Get ZipEntry of the file to extract
		String key = Utils.join(Arrays.asList(fileToExtract.getPath().split("\\\\")), "/");
		ZipEntry zipEntry = zipFile.getEntry(key);
		if (null == zipEntry) {
			throw new ExtractException(
					"Zip entry not found: " + key + " in zip file " + zipFile.getName());
		}
		InputStream zipEntryStream = null;
		try {
			zipEntryStream = zipFile.getInputStream(zipEntry);
		} catch (IOException e) {
			throw new ExtractException("Error reading file " + fileToExtract.getPath() + " from " + zipFile.getName(),
					e);
		}

		// Open target for stream
		FileOutputStream fileOutputStream = null;
		// The output uses the unconverted path, so it keeps its separators as they were.
		File outputFile = new File(extractLocation, fileToExtract.getPath());
		try {
			// Rejects entries whose canonical target lies outside extractLocation, for example
			// through "..".
			if (!isWithinDirectory(new File(extractLocation, ""), outputFile)) {
				closeQuietly(zipEntryStream);
				throw new ExtractException(
						"Entry " + key + " in zip file " + zipFile.getName() + " resolves outside of " + extractLocation);
			}
		} catch (IOException e) {
			closeQuietly(zipEntryStream);
			throw new ExtractException("Error resolving target file during extraction: " + outputFile.getPath(), e);
		}
		// getParent cannot be null here, because outputFile is built with a parent directory.
		File outputFileDir = new File(outputFile.getParent());
		if (!outputFileDir.exists()) {
			if (!outputFileDir.mkdirs()) {
				closeQuietly(zipEntryStream);
				throw new ExtractException(
						"Error creating a directory for file extraction: " + outputFileDir.getAbsolutePath());
			}
		}
		try {
			fileOutputStream = new FileOutputStream(outputFile);
		} catch (Exception e) {
			closeQuietly(zipEntryStream);
			throw new ExtractException(
					"Error opening target file during extraction: " + outputFile.getAbsolutePath(), e);
		}

		// stream data
		try {
			// On failure both streams are closed quietly before the exception is thrown.
			streamData(zipEntryStream, fileOutputStream);
		} catch (Exception e) {
			closeQuietly(zipEntryStream);
			closeQuietly(fileOutputStream);
			throw new ExtractException(
					"Error writing target file during extraction: " + outputFile.getAbsolutePath(), e);
		}
		// Close streams
		try {
			zipEntryStream.close();
		} catch (IOException e) {
			throw new ExtractException("Error closing package file: " + zipFile.getName(), e);
		}
		try {
			fileOutputStream.close();
		} catch (IOException e) {
			throw new ExtractException("Error closing target file: " + outputFile.getAbsolutePath(), e);
		}

		// return extracted file
		return outputFile;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/out2" from matching the base "/out".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Join a collection into a string with a specified delimiter
	 * 
	 * @param parts      string parts to join
	 * @param delimiter  delimiter
	 * @return String object
	 */
	public static String join(Collection<?> parts, String delimiter) {
		// handle null collection or delimiter
		if (parts == null) {
			parts = Collections.EMPTY_LIST;
		}
		if (delimiter == null) {
			delimiter = "";
		}

		// join parts with delimiter
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part != null ? part.toString() : "").append(delimiter);
		}
		// Guards only the empty case; one empty part with a non-empty delimiter is still trimmed
		// correctly, since the builder holds exactly the delimiter.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - delimiter.length());
		}
		return sb.toString();
	}

	// buffer used for input stream to output stream processing
	private static final byte[] buf = new byte[65536];

	/**
	 * Process the data from the input stream to the output stream
	 * 
	 * @param is input stream
	 * @param os output stream
	 * @throws IOException
	 */
	public static void streamData(InputStream is, OutputStream os) throws IOException {
		int n;
		// A read of 0 bytes continues the loop; only -1 ends it.
		while ((n = is.read(buf)) > -1) {
			os.write(buf, 0, n);
		}
	}
}
