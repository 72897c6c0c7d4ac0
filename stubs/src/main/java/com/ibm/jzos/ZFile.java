package com.ibm.jzos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for IBM's z/OS Java library (com.ibm.jzos, shipped only with the z/OS SDK): dynamic
 * allocation, the data set check and reading or writing a data set or member, as the z/OS install
 * and the maintenance tool call them. Data sets are plain files and folders under one root: a PDS is a folder named after the
 * data set, a member a file in it, a sequential data set a file. The root is the environment
 * variable ZOS_DATASETS, else the folder "datasets" in SASHome.
 */
public class ZFile {

	/** Data set allocated to each DD name. */
	static final Map<String, String> allocations = new HashMap<String, String>();

	/** DD names allocated with the DELETE disposition: their data set goes when freed. */
	static final Map<String, File> deleteOnFree = new HashMap<String, File>();

	private static final Pattern ALLOC = Pattern.compile("(?i)alloc\\s+fi\\((\\w+)\\)\\s+da\\('?([^')]+)'?\\)(.*)");
	private static final Pattern FREE = Pattern.compile("(?i)free\\s+fi\\((\\w+)\\).*");
	private static final Pattern NAME = Pattern.compile("//'([^'(]+)(?:\\(([^)]+)\\))?'");

	private OutputStream out;
	private InputStream in;

	/**
	 * Opens a data set or member, given as //'DSN' or //'DSN(MEMBER)', for writing ("w" in the
	 * options; a member's PDS must exist) or reading ("r"; it must exist).
	 */
	public ZFile(String name, String options) throws ZFileException {
		File file = file(name);
		if (!options.contains("w") && !options.contains("r")) {
			throw new ZFileException("open mode not supported by the stand-in: " + options);
		}
		if (!file.getParentFile().isDirectory() || options.contains("r") && !file.isFile()) {
			throw new ZFileException("EDC5049I The specified file name could not be located: " + name);
		}
		try {
			if (options.contains("r")) {
				in = new FileInputStream(file);
			} else {
				out = new FileOutputStream(file);
			}
		} catch (IOException e) {
			throw new ZFileException(e.getMessage() + ": " + name);
		}
	}

	/** Reads into the buffer; the number of bytes read, -1 at the end. */
	public int read(byte[] buffer) throws ZFileException {
		try {
			return in.read(buffer);
		} catch (IOException e) {
			throw new ZFileException(e.getMessage());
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
			(out != null ? out : in).close();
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
	 * dsorg(po); without, it must exist; with "delete", freeing it removes it) and "free fi(DD)".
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
			if (rest.matches(".*\\bdelete\\b.*")) {
				deleteOnFree.put(m.group(1).toUpperCase(), file);
			}
			return;
		}
		m = FREE.matcher(command.trim());
		if (m.matches() && allocations.remove(m.group(1).toUpperCase()) != null) {
			File delete = deleteOnFree.remove(m.group(1).toUpperCase());
			if (delete != null) {
				File[] members = delete.listFiles();
				for (int i = 0; members != null && i < members.length; i++) {
					members[i].delete();
				}
				delete.delete();
			}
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
