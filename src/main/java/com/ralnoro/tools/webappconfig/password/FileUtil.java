/*
 * Static file helpers for the password tools. They read a whole file into a CharSequence, write a
 * CharSequence over a file, and expand a slash-separated path whose segments may hold '*' into the
 * files that exist. Open, read and write failures become WebAppConfigException with an
 * ErrorHandling message, and streams are closed in finally blocks.
 */
package com.ralnoro.tools.webappconfig.password;

import com.ralnoro.tools.webappconfig.util.CommonUtils;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.ant.Task;

public class FileUtil {

	static CharSequence fromFile(Task task, File file)
			throws WebAppConfigException {
		Reader reader;
		try {
			reader = new FileReader(file);
		} catch (FileNotFoundException fnfe) {
			throw new WebAppConfigException(
					ErrorHandling.generateCannotOpenFileErrorMessage(task, file),
					fnfe);
		}

		// The buffer is sized from file.length(), which is a byte count. The loop stops when the
		// buffer is full or read returns -1.
		int toBeRead = (int) file.length();
		char[] cbuf = new char[toBeRead];
		int actuallyRead = 0;
		try {
			while (actuallyRead < toBeRead) {
				int charsRead = reader.read(cbuf, actuallyRead, toBeRead
						- actuallyRead);
				if (charsRead == -1)
					break;
				actuallyRead += charsRead;
			}

		} catch (IOException ioe) {
			throw new WebAppConfigException(
					ErrorHandling.generateCannotReadFileErrorMessage(task, file),
					ioe);
		} finally {
			CommonUtils.closeReader(reader);
		}

		// the file length is in bytes, so fewer chars may have been read
		return CharBuffer.wrap(cbuf, 0, actuallyRead);
	}

	static void toFile(Task task, File file, CharSequence sequence)
			throws WebAppConfigException {
		FileWriter fw;
		try {
			// FileWriter creates the file or truncates an existing one, so the sequence replaces
			// any old content.
			fw = new FileWriter(file);
		} catch (IOException ioe) {
			throw new WebAppConfigException(
					ErrorHandling.generateCannotOpenFileErrorMessage(task, file),
					ioe);
		}

		try {
			fw.write(sequence.toString());
		} catch (IOException ioe) {
			throw new WebAppConfigException(
					ErrorHandling.generateCannotWriteToFileErrorMessage(task,
							file), ioe);
		} finally {
			CommonUtils.closeWriter(fw);
		}
	}

	static List recursiveMatch(String prefix, String suffix) {
		List list = new ArrayList();

		File candidateFile = new File(suffix == null ? prefix : prefix + "/"
				+ suffix);
		if (candidateFile.exists()) {
			list.add(candidateFile);
			return list;
		}

		if (suffix == null)
			return list;

		String[] split = suffix.split("/", 2);
		if (split[0].indexOf('*') == -1)
			return recursiveMatch(prefix + "/" + split[0],
					split.length == 1 ? null : split[1]);

		String[] expanded = ls(prefix, split[0]);
		// File.list returns null when the directory cannot be listed, which gives no matches.
		if (expanded != null)
			for (int i = 0; i < expanded.length; i++) {
				List more = recursiveMatch(prefix + "/" + expanded[i], split.length == 1 ? null
						: split[1]);
				list.addAll(more);
			}

		return list;
	}

	private static String[] ls(String dirName, final String wildcard) {
		// Dots must be escaped before '*' becomes '.*', or the dot just added would be escaped
		// too. For example, *.xml becomes .*\.xml, and matches() tests it against the whole name.
		final Pattern pattern = Pattern.compile(wildcard.replaceAll("\\.",
				"\\\\.").replaceAll("\\*", ".*"));

		return new File(dirName).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return pattern.matcher(name).matches();
			}
		});
	}
}
