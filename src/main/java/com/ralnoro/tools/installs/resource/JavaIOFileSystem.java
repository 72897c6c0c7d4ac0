/*
 * Implements the installer's file operations on java.io.File, building a fresh File from each
 * string path. Failures to open a file become an InstallException carrying a localized and an
 * English message from the class-level bundles. Copying uses plain streams on MVS and HP-UX and
 * file-channel transfer elsewhere, then carries over the source's modification time.
 */
package com.ralnoro.tools.installs.resource;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JavaIOFileSystem implements FileSystem {

	/**
	 * Per-instance bundles that callers can swap through the setters; the static stream and copy
	 * methods use BUNDLE and EN_BUNDLE instead.
	 */
	protected SSNResource _bundle = new SSNResource(getClass());
	protected SSNResource _enBundle = SSNResource.EnglishResource(getClass());
	protected static SSNResource BUNDLE = new SSNResource(
			JavaIOFileSystem.class);
	protected static SSNResource EN_BUNDLE = SSNResource
			.EnglishResource(JavaIOFileSystem.class);
	
	protected Logger log = Logger.getLogger(getClass().getName());


	public boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	public boolean mkdirs(String path) {
		return new File(path).mkdirs();
	}

	public String getAbsolutePath(String path) {
		return new File(path).getAbsolutePath();
	}

	public String getCanonicalPath(String path) throws IOException {
		return new File(path).getCanonicalPath();
	}

	public String separator() {
		return File.separator;
	}
	
	/**
	 * Wraps the varargs in a Vector so both overloads share one join; for example append("/opt",
	 * "a", null, "b") yields the absolute form of /opt/a/b.
	 */
	public String append(String path, String... node) {
		return append(path, new Vector(Arrays.asList(node)));
	}

	public String append(String path, AbstractList<String> nodes) {
		// A null path starts with no parent, so the first non-null node is resolved against the
		// working directory by getAbsolutePath; null nodes are skipped.
		File retval = path != null? new File(path) : null;
		for (String nodeItem : nodes) {
			if (nodeItem != null) {
				retval = new File(retval, nodeItem);
			}
		}
		return retval.getAbsolutePath();
	}

	public String getParent(String path) {
		return new File(path).getParent();
	}

	/**
	 * Any FileNotFoundException, such as for a missing file or a directory path, is rethrown as an
	 * unrecoverable package-issue InstallException naming the path.
	 */
	public static InputStream inputStream(String path) {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new InstallException(
					InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
					null,
					BUNDLE.messageString(
							"FileSystem.FilesystemError", path),
							EN_BUNDLE.messageString(
									"FileSystem.FilesystemError", path), e);
		}
	}

	public static OutputStream outputStream(String path) {
		try {
			return new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			throw new InstallException(
					InstallException.UNRECOVERABLE_PACKAGE_ISSUE,
					null,
					BUNDLE.messageString(
							"FileSystem.FilesystemError", path),
							EN_BUNDLE.messageString(
									"FileSystem.FilesystemError", path), e);
		}
	}

	public InputStream getInputStream(String path) {
		return inputStream(path);
	}

	public OutputStream getOutputStream(String path) {
		return outputStream(path);
	}
	
	public boolean exists(String path) {
		return new File(path).exists();
	}
	
	public boolean isFile(String path) {
		return new File(path).isFile();
	}
	
	/**
	 * File.list returns null, not an empty array, when the path is not a directory or cannot be
	 * read.
	 */
	public String[] getChildren(String path) {
		return new File(path).list();
	}
	
	/**
	 * @return the bundle
	 */
	public SSNResource getBundle() {
		return _bundle;
	}

	/**
	 * @param bundle
	 *            the bundle to set
	 */
	public void setBundle(SSNResource bundle) {
		this._bundle = bundle;
	}

	/**
	 * @return the enBundle
	 */
	public SSNResource getEnBundle() {
		return _enBundle;
	}

	/**
	 * @param enBundle
	 *            the enBundle to set
	 */
	public void setEnBundle(SSNResource enBundle) {
		this._enBundle = enBundle;
	}
	

	/**
	 * Overwrites an existing destination, then copies the source's last-modified time in both
	 * branches.
	 */
	public static void copy(String sourceFile, String destFile)
			throws IOException {
		int operatingSystem = TaskHelper.getOS(true);
		// Operating systems 8 and 4 copy through plain streams instead of file channels
		if(operatingSystem == TaskHelper.OS_MVS || operatingSystem == TaskHelper.OS_HPUX) {
			InputStream is = null;
			OutputStream os = null;
			is = inputStream(sourceFile);
			try {
				os = outputStream(destFile);
				copyStreamInternal(is, os);
			} finally {
				is.close();
				if (os != null) {
					os.close();
				}
			}
		} else {
			// The cast holds because inputStream returns a FileInputStream, so a missing source
			// surfaces as InstallException rather than IOException.
			FileChannel srcChannel = ((FileInputStream) inputStream(sourceFile))
					.getChannel();
			FileChannel dstChannel;
			try {
				// Only the source channel is open at this point, so it is closed before the
				// original FileNotFoundException is rethrown unchanged.
				dstChannel = new FileOutputStream(destFile).getChannel();
			} catch (FileNotFoundException e) {
				try {
					srcChannel.close();
				} catch (IOException f) {
					Logger.getLogger(JavaIOFileSystem.class.getName())
							.error(f.getMessage() + ": " + sourceFile);
				}
				throw e;
			}
			try {
				// transferFrom is repeated until the whole source size has been copied.
				long size = srcChannel.size();
				long position = 0;
				while (position < size) {
					long count = dstChannel.transferFrom(srcChannel, position, size - position);
					// A zero count means no progress, so the loop stops instead of spinning; for a
					// 100-byte file, a first transfer of 60 leaves position 60 and a request for
					// 40.
					if (count <= 0) {
						break;
					}
					position += count;
				}
			} finally {
				// Close failures are logged with the source path rather than thrown, so they never
				// replace an exception from the transfer.
				try {
					srcChannel.close();
					dstChannel.close();
				} catch (IOException e) {
					Logger.getLogger(JavaIOFileSystem.class.getName()).error(
							e.getMessage() + ": " + sourceFile);
				}
			}
		}
		new File(destFile).setLastModified(new File(sourceFile).lastModified());
	}

	private static void copyStreamInternal(InputStream is, OutputStream os)
			throws IOException {
		// Uses a 64 KiB buffer and reads to end of stream; neither stream is closed here, so the
		// caller closes them.
		byte[] buffer = new byte[16 * 4 * 1024];
		int bytesRead = 0;
		while ((bytesRead = is.read(buffer)) != -1) {
			os.write(buffer, 0, bytesRead);
		}
	}

	public void copyFile(String sourceFile, String destFile)
			throws IOException {
		copy(sourceFile, destFile);
	}
	
	public void copyFile(File sourceFile, File destFile)
			throws IOException {
		copyFile(sourceFile.getAbsolutePath(), destFile.getAbsolutePath());
	}

	public void copyStream(InputStream is, OutputStream os) throws IOException {
		copyStreamInternal(is, os);
	}

}
