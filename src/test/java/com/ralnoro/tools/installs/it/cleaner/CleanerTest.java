/*
 * Runs the Cleaner end to end in a child JVM under xvfb-run, driven by CleanerDriver's simulated
 * clicks, against a throwaway install tree. The tree holds a hot-fix style folder with nested
 * content, a folder whose name merely ends in _HF, and InstallMisc with uninstall.xml and an empty
 * log folder. Because the Cleaner works from its own code location, its compiled package is copied
 * six levels below the tree root and put first on the child's class path. After the run the test
 * checks which paths are gone and what the single Cleanup log reports.
 */
package com.ralnoro.tools.installs.it.cleaner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CleanerTest {

    @TempDir
    Path tmp;

    @Test
    void deletesHotFixDirectoriesAndUninstallFile() throws Exception {
        // Without xvfb-run the test is skipped rather than failed, since the Swing window needs a
        // display.
        assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "xvfb-run is needed for the Cleaner window");
        Path root = tmp.resolve("ROOT");
        Path logs = Files.createDirectories(root.resolve("InstallMisc/InstallLogs"));
        Files.writeString(root.resolve("InstallMisc/uninstall.xml"), "<uninstall/>");
        Files.writeString(Files.createDirectories(root.resolve("x/p_HF1a/sub")).resolve("f.txt"), "data");
        // A name that only ends in _HF is expected to survive, while p_HF1a, with its sub folder
        // and file, is expected to go.
        Files.createDirectories(root.resolve("x/keep_HF"));
        // The Cleaner cleans the sixth parent of its code location: place its classes six levels down.
        Path code = Files.createDirectories(root.resolve("1/2/3/4/5/6"));
        // The class location has to be a folder, since the package path is resolved and listed
        // inside it below; every file of the package is copied, the driver included.
        Path classes = new File(Cleaner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        Path pkg = classes.resolve("com/ralnoro/tools/installs/it/cleaner");
        try (Stream<Path> files = Files.list(pkg)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Relativizing against the class folder keeps the package path, so the copies sit
                // under code in the layout the class loader expects.
                Path to = code.resolve(classes.relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }

        String java = System.getProperty("java.home") + "/bin/java";
        // The copy comes first, so the Cleaner classes load from six levels down, and the rest of
        // the test class path supplies helpers such as SwingButtons.
        String cp = code + File.pathSeparator + System.getProperty("java.class.path");
        Process p = new ProcessBuilder("/usr/bin/xvfb-run", "-a", java, "-cp", cp, CleanerDriver.class.getName())
                .directory(tmp.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        // The driver itself ends with 3 if the Cleaner never exits, so 0 here means the Cleaner
        // ended the JVM after the clicks.
        assertEquals(0, p.exitValue(), out);

        assertFalse(Files.exists(root.resolve("x/p_HF1a")));
        assertTrue(Files.exists(root.resolve("x/keep_HF")));
        assertFalse(Files.exists(root.resolve("InstallMisc/uninstall.xml")));
        File[] log = logs.toFile().listFiles((d, n) -> n.startsWith("Cleanup_") && n.endsWith(".log"));
        assertEquals(1, log.length);
        String text = Files.readString(log[0].toPath());
        // The log names the deleted folder by its full path.
        assertTrue(text.contains("Deleting " + root.resolve("x/p_HF1a") + " ..."), text);
        assertTrue(text.contains("Files removed:       4"), text);
    }
}
