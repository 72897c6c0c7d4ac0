package com.ralnoro.app;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the vendor's launcher program (sas.launcher.jar; "-install" clears the versioned jar
 * repository's cache), which the maintenance tool's clearVjrCache task runs, and a program for its
 * embedjava task. It records its call as a line "NonAPI args" in NonAPI.calls beside the jar or
 * folder it was loaded from and exits with the code in NonAPI.rc there, 0 without one.
 */
public class NonAPI {

	public static void main(String[] args) throws Exception {
		File home = new File(NonAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		home = home.isDirectory() ? home : home.getParentFile();
		Files.write(new File(home, "NonAPI.calls").toPath(), ("NonAPI " + String.join(" ", args) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		File rc = new File(home, "NonAPI.rc");
		System.exit(rc.isFile() ? Integer.parseInt(new String(Files.readAllBytes(rc.toPath())).trim()) : 0);
	}
}
