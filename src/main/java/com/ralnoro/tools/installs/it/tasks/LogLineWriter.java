package com.ralnoro.tools.installs.it.tasks;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Line oriented formatting writer. 
 * Only writes to the org.apache.log4j.Logger when a new line character is encountered
 *
 */
@SuppressWarnings("serial")
public class LogLineWriter extends Writer {
	private final Logger log;
	private final Level  level;
	private final String prefix;
	
	private final StringBuffer buffer;
	
	public LogLineWriter(Logger log, Level level,String prefix) {		
		super();
		
		if (log == null) {
			throw new IllegalArgumentException("log instance can't be null");
		}
		
		if (level == null) {
			throw new IllegalArgumentException("log level can't be null");
		}
		
		this.log    = log;
		this.level  = level;		
		// A null prefix becomes empty, so log lines never start with "null".
		this.prefix = prefix != null ? prefix : "";
		
		buffer = new StringBuffer();
	}
	
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		assert cbuf != null   : "character buffer can't be null";
		assert cbuf.length >= off + len : "offset + length must be valid indexes of cbuf";
				
		// A CRLF pair sends two line breaks, but the second finds the buffer empty, so no blank
		// line is logged.
		for(int i = 0; i < len; ++i) {
			char c = cbuf[off + i];

			// On encountering a new line, flush the buffer
			if (c == '\n' || c == '\r') {
				flush();
			} else {
				buffer.append(c);
			}
		}
		
	}
	
	@Override
	public void flush() throws IOException {
		// Empty lines are never logged. Text after the last line break stays buffered until flush
		// or close.
		if (buffer.length() > 0) {		
			log.log(level, prefix + buffer.toString());
			buffer.setLength(0); // reset buffer to start at zero
		}
	}

	@Override
	public void close() throws IOException {
		flush();		
	}
	
}
