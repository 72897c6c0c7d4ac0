package com.ibm.jzos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for IBM's z/OS Java library (com.ibm.jzos, shipped only with the z/OS SDK): dynamic
 * allocation, the data set check and writing a data set or member, as the z/OS install calls
 * them. Data sets are plain files and folders under one root: a PDS is a folder named after the
 * data set, a member a file in it, a sequential data set a file. The root is the environment
 * variable ZOS_DATASETS, else the folder "datasets" in SASHome.
 */
public class ZFile {

	/** Data set allocated to each DD name. */
	static final Map<String, String> allocations = new HashMap<String, String>();

	private static final Pattern ALLOC = Pattern.compile("(?i)alloc\\s+fi\\((\\w+)\\)\\s+da\\('?([^')]+)'?\\)(.*)");
	private static final Pattern FREE = Pattern.compile("(?i)free\\s+fi\\((\\w+)\\).*");
	private static final Pattern NAME = Pattern.compile("//'([^'(]+)(?:\\(([^)]+)\\))?'");

	private final OutputStream out;

	/**
	 * Opens a data set or member, given as //'DSN' or //'DSN(MEMBER)', for writing ("w" in the
	 * options); a member's PDS must exist.
	 */
	public ZFile(String name, String options) throws ZFileException {
		File file = file(name);
		if (!options.contains("w")) {
			throw new ZFileException("open mode not supported by the stand-in: " + options);
		}
		if (!file.getParentFile().isDirectory()) {
			throw new ZFileException("EDC5049I The specified file name could not be located: " + name);
		}
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			throw new ZFileException(e.getMessage() + ": " + name);
		}
	}

	public void write(byte[] bytes) throws ZFileException {
		try {
			out.write(bytes);
		} catch (IOException e) {
			throw new ZFileException(e.getMessage());
		}
	}

	public void close() throws ZFileException {
		try {
			out.close();
		} catch (IOException e) {
			throw new ZFileException(e.getMessage());
		}
	}

	/** Whether the data set or member, given as //'DSN' or //'DSN(MEMBER)', exists. */
	public static boolean dsExists(String name) {
		return file(name).exists();
	}

	/**
	 * Takes "alloc fi(DD) da('DSN') ..." (with "new", the data set is made, a PDS when it says
	 * dsorg(po); without, it must exist) and "free fi(DD)".
	 */
	public static void bpxwdyn(String command) throws RcException {
		Matcher m = ALLOC.matcher(command.trim());
		if (m.matches()) {
			String dsn = m.group(2).trim().toUpperCase();
			File file = datasetFile(dsn);
			String rest = m.group(3).toLowerCase();
			if (rest.matches(".*\\bnew\\b.*")) {
				file.getParentFile().mkdirs();
				boolean made;
				try {
					made = rest.contains("dsorg(po)") ? file.mkdir() : file.createNewFile();
				} catch (IOException e) {
					made = false;
				}
				if (!made) {
					throw new RcException("BPXWDYN rc=-22 data set " + dsn + " not allocated", -22);
				}
			} else if (!file.exists()) {
				throw new RcException("BPXWDYN rc=-21 data set " + dsn + " not found", -21);
			}
			allocations.put(m.group(1).toUpperCase(), dsn);
			return;
		}
		m = FREE.matcher(command.trim());
		if (m.matches() && allocations.remove(m.group(1).toUpperCase()) != null) {
			return;
		}
		throw new RcException("BPXWDYN rc=-1 request not supported: " + command, -1);
	}

	private static File file(String name) {
		Matcher m = NAME.matcher(name.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("not a data set name: " + name);
		}
		File dataset = datasetFile(m.group(1).trim().toUpperCase());
		return m.group(2) == null ? dataset : new File(dataset, m.group(2).trim().toUpperCase());
	}

	/** The file or folder that stands for a data set. */
	static File datasetFile(String dsn) {
		String root = System.getenv("ZOS_DATASETS");
		if (root == null) {
			root = new File(System.getProperty("SASHome"), "datasets").getPath();
		}
		return new File(root, dsn);
	}
}
