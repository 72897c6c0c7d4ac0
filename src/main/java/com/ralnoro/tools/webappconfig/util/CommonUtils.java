package com.ralnoro.tools.webappconfig.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;

/**
 * File, stream and string helpers shared by the web-app configuration tasks.
 */
public final class CommonUtils {

	private CommonUtils() {
	}

	/** Splits "a, b,,c" into the trimmed, non-empty entries {"a", "b", "c"}. */
	public static String[] parseCommaDelimitedInput(String input) {
		return split(input, ",");
	}

	/** Splits a path list on the platform's path separator, dropping empty entries. */
	public static String[] parsePath(String path) {
		return split(path, File.pathSeparator);
	}

	private static String[] split(String input, String separator) {
		List<String> entries = new ArrayList<String>();
		if (null != input) {
			for (String entry : input.split(java.util.regex.Pattern.quote(separator))) {
				if (!isEmpty(entry)) {
					entries.add(entry.trim());
				}
			}
		}
		return entries.toArray(new String[entries.size()]);
	}

	public static void ensureDirectoryExists(Task task, File directory) throws WebAppConfigException {
		if (!directory.isDirectory()) {
			throw new WebAppConfigException(ErrorHandling.generateCannotOpenFileErrorMessage(task, directory), null);
		}
	}

	public static BufferedReader getUTF8Reader(Task task, String filename) throws FileNotFoundException {
		return new BufferedReader(new InputStreamReader(new FileInputStream(filename), StandardCharsets.UTF_8));
	}

	public static BufferedWriter getUTF8Writer(Task task, String filename) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), StandardCharsets.UTF_8));
	}

	public static void closeReader(Reader reader) {
		close(reader);
	}

	public static void closeWriter(Writer writer) {
		close(writer);
	}

	public static void closeInputStream(InputStream stream) {
		close(stream);
	}

	private static void close(java.io.Closeable closeable) {
		if (null != closeable) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do with a stream that cannot be closed
			}
		}
	}

	public static boolean isEmpty(String value) {
		return null == value || value.trim().length() == 0;
	}

	public static boolean isPropertiesFile(String filename) {
		return filename.toLowerCase().endsWith(".properties");
	}

	/** Replaces every occurrence of find in source with replacement, taken literally. */
	public static String replaceAll(String source, String find, String replacement) {
		return source.replace(find, replacement);
	}
}
