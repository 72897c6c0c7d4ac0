package com.installshield.util;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the wizard host (com.installshield): file name helpers. Both "/" and "\" count as
 * separators, so Windows names can be handled on any system.
 */
public class FileUtils {

    private FileUtils() {
    }

    /** The name with a separator at its end. */
    public static String appendSeparator(String name) {
        return name.endsWith("/") || name.endsWith("\\") ? name : name + File.separator;
    }

    /** The name with this system's separators, without "." and ".." steps or a trailing separator. */
    public static String normalizeFileName(String name) {
        String normalized = new File(name.replace('\\', '/').replace('/', File.separatorChar)).toPath()
                .normalize().toString();
        return normalized.isEmpty() ? "." : normalized;
    }

    /** Everything before the last separator; "." for a name without one. */
    public static String getParent(String name) {
        int last = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (last < 0) {
            return ".";
        }
        return last == 0 ? name.substring(0, 1) : name.substring(0, last);
    }

    public static void createDirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + dir);
        }
    }
}
