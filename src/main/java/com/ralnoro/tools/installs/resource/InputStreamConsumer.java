/*
 * Copies everything readable from an input stream into a writer on a separate thread, so a caller
 * can drain a stream such as process output while doing other work.
 */
package com.ralnoro.tools.installs.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

import org.apache.log4j.Logger;

public class InputStreamConsumer extends Thread {

    private static Logger log = Logger.getLogger("com.ralnoro.tools.installs.resource.InputStreamConsumer");
	private final InputStream is;
	private final Writer w;
	private final int BUFFER_SIZE = 1024;

	public InputStreamConsumer(InputStream is, Writer w) {
		this.is = is;
		this.w = w;
	}

	@Override
	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(is);
			char[] buffer = new char[BUFFER_SIZE];
			int len = 0;
			// Reads up to 1024 characters at a time, decoded with the platform default charset;
			// neither the stream nor the writer is closed here.
			while ((len = isr.read(buffer)) != -1) {
				w.write(buffer, 0, len);
			}
		} catch (IOException e) {
			log.warn("Exception while consuming stream", e);
		}
	}
}
