package com.ralnoro.tools.installs.resource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The SAS installation data (SID) file of an order. It is a text file that holds, among other
 * lines, the license as a SAS step: from the "PROC SETINIT" line through the first line after
 * it that holds a "RUN;" statement. getSetinit gives that step, which the license task writes
 * out as a SAS program.
 */
public class SID {

	private static final Pattern SETINIT_START = Pattern.compile("^\\s*PROC\\s+SETINIT\\b.*", Pattern.CASE_INSENSITIVE);
	private static final Pattern SETINIT_END = Pattern.compile("(^|;)\\s*RUN\\s*;", Pattern.CASE_INSENSITIVE);

	private final List<String> lines = new ArrayList<String>();

	/**
	 * Reads the whole SID file; the stream is closed.
	 */
	public SID(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The setinit step of the file.
	 * 
	 * @throws IOException when the file holds no complete PROC SETINIT step
	 */
	public SetinitFile getSetinit() throws IOException {
		for (int start = 0; start < lines.size(); start++) {
			if (SETINIT_START.matcher(lines.get(start)).matches()) {
				for (int end = start + 1; end < lines.size(); end++) {
					if (SETINIT_END.matcher(lines.get(end)).find()) {
						return new SetinitFile(lines.subList(start, end + 1));
					}
				}
				break;
			}
		}
		throw new IOException("The SID file holds no complete PROC SETINIT step");
	}

	/**
	 * The lines of the setinit step, written out as a SAS program.
	 */
	public static class SetinitFile {
		private final List<String> setinitLines;

		SetinitFile(List<String> setinitLines) {
			this.setinitLines = new ArrayList<String>(setinitLines);
		}

		/**
		 * Writes the step to the writer, one line each, and closes the writer.
		 */
		public void extract(Writer out) throws IOException {
			try {
				for (String line : setinitLines) {
					out.write(line);
					out.write(System.lineSeparator());
				}
			} finally {
				out.close();
			}
		}
	}
}
