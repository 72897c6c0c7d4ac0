/*
 * Checks the deployjni helpers as they behave on a Linux host. libraryLoaded reports true for each
 * API's library names although nothing is loaded there, file modes go through a Java path, and the
 * Windows-only lookups return null or false. Version strings compare part by part as numbers, jars
 * compare by their manifest's Implementation-Version, and os.name values map to platform
 * constants. The os.name mapping is tested by changing the system property and restoring it
 * afterwards.
 */
package com.ralnoro.tools.deployjni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;

class DeployJniTest {

    @TempDir
    Path tmp;

    /** The install tool's guard and calls on Linux, where there is no library to load. */
    @Test
    void linuxHasNothingToLoadAndUsesJavaOrAbsentResults() throws Exception {
        // The rest of this test assumes a Linux host; on any other system it fails here.
        assertEquals(Utilities.OS_LINUX, Utilities.getOS());
        assertTrue(JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames));
        assertTrue(JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, SASWinAPI.libNames));
        assertTrue(JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, WinRegAPI.libNames));

        String f = Files.writeString(tmp.resolve("f.sh"), "x").toString();
        // The mode is written as octal digits in a decimal literal and reads back unchanged. A
        // missing file gives -1 from GetFileMode.
        DiskInfoAPI.SetOctalFileMode(f, 750);
        assertEquals(750, DiskInfoAPI.GetOctalFileMode(f));
        assertEquals(-1, DiskInfoAPI.GetFileMode(tmp.resolve("missing").toString()));

        assertNull(SASWinAPI.GetShortPath("/x"));
        assertFalse(WinRegAPI.isWindowsRegistryKey64(8, "SOFTWARE"));
        assertNull(WinRegAPI.getWindowsRegistryValue(8, "SOFTWARE", "x"));
    }

    /**
     * Builds an empty jar whose only content is a manifest carrying the given
     * Implementation-Version.
     */
    private File jar(String name, String version) throws Exception {
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        File f = tmp.resolve(name).toFile();
        new JarOutputStream(new FileOutputStream(f), m).close();
        return f;
    }

    @Test
    void versionsCompareByNumericParts() throws Exception {
        // The result is -1 when the first string is the higher version and 1 when the second is
        // higher. For example, "9.4" against "9.10" gives 1 because 4 < 10 as numbers, and "9.04"
        // equals "9.4" because 04 and 4 are the same number. A null first argument gives 1, and
        // "9.4b" is ranked above "9.4a".
        assertEquals(0, DiskInfoAPI.compareFileVersionStrings("9.04", "9.4"));
        assertEquals(-1, DiskInfoAPI.compareFileVersionStrings("9.4.1", "9.4"));
        assertEquals(1, DiskInfoAPI.compareFileVersionStrings("9.4", "9.10"));
        assertEquals(1, DiskInfoAPI.compareFileVersionStrings(null, "9.4"));
        assertEquals(-1, DiskInfoAPI.compareFileVersionStrings("9.4b", "9.4a"));
        // jars compare by their manifest's Implementation-Version
        assertEquals(0, DiskInfoAPI.compareFiles(jar("a.jar", "9.04"), jar("b.jar", "9.4")));
        // The same sign rule holds here: the string "9.4.2" is higher than the jar's 9.4, so the
        // result is 1.
        assertEquals(1, DiskInfoAPI.compareFileVersionToString(jar("c.jar", "9.4"), "9.4.2"));
    }

    @Test
    void osNamesMapToPlatforms() {
        String osName = System.getProperty("os.name");
        // os.name is shared by the whole JVM, so the finally block restores it for later tests.
        // The assertions rely on getOS reading the property again on each call.
        try {
            System.setProperty("os.name", "MVS");
            assertEquals(Utilities.OS_MVS, Utilities.getOS());
            System.setProperty("os.name", "z/OS");
            assertEquals(Utilities.OS_MVS, Utilities.getOS());
            System.setProperty("os.name", "OpenVMS V8.4");
            assertEquals(Utilities.OS_OPENVMS, Utilities.getOS());
        } finally {
            System.setProperty("os.name", osName);
        }
    }
}
