package com.ralnoro.metadata.remote;

import java.io.PrintStream;

/**
 * Stand-in for the vendor's metadata client API: general helpers; only their message stream is used.
 */
public class MdUtil {

	private PrintStream out = System.out;

	public void setOutputStream(PrintStream stream) {
		out = stream;
	}

	PrintStream getOutputStream() {
		return out;
	}
}
