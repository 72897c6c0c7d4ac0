/*
 * Drives the maintenance tool's main through JavaRun against a temporary SASHome and ProductHome,
 * one scenario per test. The scenarios are a hot fix whose unixshortcut task writes bin/sas_en,
 * package folders given by relative path or opening with a comment, refusals for an unregistered
 * product or a repeated install, and a failing registry step. Further tests cover a file extract
 * that is backed up, uninstalled from its backup copy, or rolled back when a later task fails.
 * sasHome builds the registered home, writePackage writes the build file and is reused by
 * MaintenanceTasksTest, extractPackage adds core.xml, core.zip and an existing ph/a.txt, and run
 * passes the fixed silent, test-mode arguments.
 */
package com.ralnoro.tools.maint.mit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.testutil.JavaRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maintenance tool's silent runs, through its main: a one-task hot fix package, and the file
 * deployer (extract) with its backup, uninstall and rollback.
 */
class MaintenanceRunTest {

    /**
     * JUnit gives each test a fresh empty folder holding the homes, the packages and the tool's
     * working folder.
     */
    @TempDir
    Path dir;

    /** SASHome with demo 9.2 (English) registered at ProductHome, and the package. */
    File sasHome() throws Exception {
        File sasHome = dir.resolve("sh").toFile();
        new File(sasHome, "deploymntreg").mkdirs();
        // Creates ph together with ph/bin; extractPackage writes ph/a.txt later, so it needs
        // sasHome() to have run first.
        new File(dir.toFile(), "ph/bin").mkdirs();
        String host = com.ralnoro.tools.installs.it.tasks.TaskHelper.getOS_Suffix();
        // The registry entry is keyed host|demo|9.2|name and places demo 9.2, English, at ph with
        // maintenance level 0.
        Files.writeString(new File(sasHome, "deploymntreg/registry.properties").toPath(),
                host + "|demo|9.2|status=0\n" + host + "|demo|9.2|location=" + dir.resolve("ph") + "\n"
                        + host + "|demo|9.2|languages=en\n" + host + "|demo|9.2|maintlevel=0\n");
        return sasHome;
    }

    /**
     * Writes install.xml with product Demo 9.2, language en and hot fix 101 fixed. code becomes
     * 12ByteCode and must be demo to match the registered product. tasks is pasted raw into the
     * install target, so it must be well-formed XML with its quotes escaped.
     */
    static File writePackage(File pkg, String code, String productHome, String tasks) throws Exception {
        pkg.mkdirs();
        Files.writeString(new File(pkg, "install.xml").toPath(), "<project>\n"
                + "<property name=\"ProductName\" value=\"Demo\"/>\n"
                + "<property name=\"RequiredProductVersion\" value=\"9.2\"/>\n"
                + "<property name=\"Host\" value=\"PRT\"/>\n"
                + "<property name=\"12ByteCode\" value=\"" + code + "\"/>\n"
                + "<property name=\"ProductLanguage\" value=\"en\"/>\n"
                + "<property name=\"HotFixVersion\" value=\"101\"/>\n"
                + "<property name=\"ProductHome\" value=\"" + productHome + "\"/>\n"
                + "<target name=\"install\">" + tasks + "</target>\n</project>\n");
        return pkg;
    }

    /**
     * Installs pkg silently in test mode with dir as the working folder; the uninstall runs below
     * call JavaRun directly, passing -f install.xml and no -testMode.
     */
    JavaRun.Result run(File sasHome, File pkg) throws Exception {
        return JavaRun.run(dir.toFile(), MITController.class.getName(), "-silent", "-sashome", sasHome.getPath(),
                "-packageDir", pkg.getPath(), "-testMode", "true");
    }

    @Test
    void silentHotfixInstallWritesBackupLogsUninstallEntryAndRegistry() throws Exception {
        File sasHome = sasHome();
        File ph = dir.resolve("ph").toFile();
        File pkg = writePackage(dir.resolve("pkg").toFile(), "demo", ph.getPath(),
                "<unixshortcut langCode=\"en\" sasConfigFile=\"sasv9.cfg\" langDBCS=\"false\"/>");

        JavaRun.Result r = run(sasHome, pkg);

        // The tool's output is the assertion message, so a failing run shows its log.
        assertEquals(0, r.exitCode, r.output);
        assertTrue(Files.readString(new File(ph, "bin/sas_en").toPath()).contains("SAS_INSTALL_ROOT=" + ph.getAbsolutePath()));
        // The backup root is ProductHome/maintenance/<code>_<version>_HF<id>, here demo_9.2_HF101,
        // and its Metadata/en copy of the build file carries uninstall=true.
        File backup = new File(ph, "maintenance/demo_9.2_HF101/Metadata/en/install.xml");
        assertTrue(Files.readString(backup.toPath()).matches("(?s).*name=\"uninstall\" value=\"true\".*"), "backup build file");
        File logs = new File(sasHome, "InstallMisc/InstallLogs/Maintenance");
        String[] names = logs.list();
        // Only the MIT_ prefix and the .log suffix of the run log's name are fixed, so the folder
        // is scanned instead of naming the file.
        assertTrue(names != null && java.util.Arrays.stream(names).anyMatch(n -> n.startsWith("MIT_") && n.endsWith(".log")), "run log");
        assertTrue(new File(logs, "demo_9.2_HF101_en_Install_preexec.log").isFile(), "audit pre-log");
        assertTrue(new File(logs, "demo_9.2_HF101_en_Install_postexec.log").isFile(), "audit post-log");
        String uninstall = Files.readString(new File(sasHome, "InstallMisc/uninstall.xml").toPath());
        assertTrue(uninstall.contains("<hotfix ProductLanguage=\"en\" id=\"101\">"), uninstall);
        // The recorded uninstall command points -packageDir at the Metadata/en folder that holds
        // the backup build file.
        assertTrue(uninstall.contains("-f install.xml -packageDir " + backup.getParentFile().getAbsolutePath()), uninstall);
        Properties registry = new Properties();
        registry.load(Files.newInputStream(new File(sasHome, "deploymntreg/registry.properties").toPath()));
        String host = com.ralnoro.tools.installs.it.tasks.TaskHelper.getOS_Suffix();
        assertEquals("101", registry.getProperty(host + "|demo|9.2|maints"));
        // The display name is "Hotfix " followed by the id.
        assertEquals("Hotfix 101", registry.getProperty(host + "|demo|9.2|maint|101|displayname"));

        // the same hot fix again is refused as already installed
        JavaRun.Result again = run(sasHome, pkg);
        assertNotEquals(0, again.exitCode);
        assertTrue(again.output.contains("Hot fix 101 is already installed"), again.output);
    }

    /** The package folder named relative to the working folder, as typed on a command line. */
    @Test
    void relativePackageDirRuns() throws Exception {
        File sasHome = sasHome();
        // The build file names ph in full, while the run below names the package as the relative
        // pkg, which resolves against dir because dir is the working folder.
        writePackage(dir.resolve("pkg").toFile(), "demo", dir.resolve("ph").toString(),
                "<unixshortcut langCode=\"en\" sasConfigFile=\"sasv9.cfg\" langDBCS=\"false\"/>");

        JavaRun.Result r = JavaRun.run(dir.toFile(), MITController.class.getName(), "-silent", "-sashome", sasHome.getPath(),
                "-packageDir", "pkg", "-testMode", "true");

        assertEquals(0, r.exitCode, r.output);
    }

    /** A build file that opens with a comment and has no uninstall property of its own. */
    @Test
    void buildFileOpeningWithACommentInstalls() throws Exception {
        File sasHome = sasHome();
        File pkg = writePackage(dir.resolve("pkg").toFile(), "demo", dir.resolve("ph").toString(),
                "<unixshortcut langCode=\"en\" sasConfigFile=\"sasv9.cfg\" langDBCS=\"false\"/>");
        Path xml = pkg.toPath().resolve("install.xml");
        // An XML comment is put before the project element, so the build file no longer opens with
        // it.
        Files.writeString(xml, "<!-- demo -->\n" + Files.readString(xml));

        JavaRun.Result r = run(sasHome, pkg);

        assertEquals(0, r.exitCode, r.output);
    }

    @Test
    void productMissingFromTheRegistryIsRefused() throws Exception {
        File sasHome = sasHome();
        File ph = dir.resolve("ph").toFile();
        // 12ByteCode other has no registry entry, so the package is refused before any task runs:
        // no bin/sas_en and no uninstall.xml appear.
        File pkg = writePackage(dir.resolve("pkg").toFile(), "other", ph.getPath(),
                "<unixshortcut langCode=\"en\" sasConfigFile=\"sasv9.cfg\" langDBCS=\"false\"/>");

        JavaRun.Result r = run(sasHome, pkg);

        assertNotEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Demo 9.2, which this maintenance requires, is not installed on this host"), r.output);
        assertFalse(new File(ph, "bin/sas_en").exists());
        assertFalse(new File(sasHome, "InstallMisc/uninstall.xml").exists());
    }

    /** The deployment registry step after the tasks failing (here on a damaged uninstall.xml) fails the run. */
    @Test
    void failingRegistryUpdateFailsTheRun() throws Exception {
        File sasHome = sasHome();
        // A non-XML uninstall.xml is already in place, so the registry step after the tasks fails,
        // and the run must still exit nonzero and report the failed installation.
        new File(sasHome, "InstallMisc").mkdirs();
        Files.writeString(new File(sasHome, "InstallMisc/uninstall.xml").toPath(), "not xml");
        File pkg = writePackage(dir.resolve("pkg").toFile(), "demo", dir.resolve("ph").toString(),
                "<unixshortcut langCode=\"en\" sasConfigFile=\"sasv9.cfg\" langDBCS=\"false\"/>");

        JavaRun.Result r = run(sasHome, pkg);

        assertNotEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("The installation of demo_9.2_HF101 failed"), r.output);
    }

    /** A package whose extract puts a.txt and sub/b.txt (also copied to alt/b.txt) into ProductHome. */
    File extractPackage(String name, String moreTasks) throws Exception {
        File pkg = dir.resolve(name).toFile();
        // moreTasks follows the extract in the same target, so a task added there runs after the
        // files have been placed.
        writePackage(pkg, "demo", dir.resolve("ph").toString(), "<extract filename=\"core.xml\" home=\"${ProductHome}\"/>" + moreTasks);
        // sub/ is a directory entry with no zip data, a.txt gets mode 644, and sub/b.txt also goes
        // to dir/alt/b.txt.
        Files.writeString(new File(pkg, "core.xml").toPath(), "<zip><contents>"
                + "<entry name=\"sub/\" type=\"directory\"/>"
                + "<entry name=\"a.txt\" type=\"file\" mode=\"644\"/>"
                + "<entry name=\"sub/b.txt\" type=\"file\" altDests=\"" + dir.resolve("alt/b.txt") + "\"/>"
                + "</contents></zip>");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(pkg, "core.zip").toPath()))) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("new a".getBytes());
            zip.putNextEntry(new ZipEntry("sub/b.txt"));
            zip.write("new b".getBytes());
        }
        // Written after the package, so the extract replaces an existing a.txt (a change) and
        // creates sub/b.txt (an addition).
        Files.writeString(dir.resolve("ph/a.txt"), "old a");
        return pkg;
    }

    @Test
    void extractInstallsWithBackupAndTheBackupCopyUninstalls() throws Exception {
        File sasHome = sasHome();
        File ph = dir.resolve("ph").toFile();
        File pkg = extractPackage("pkg", "");

        JavaRun.Result r = run(sasHome, pkg);

        assertEquals(0, r.exitCode, r.output);
        assertEquals("new a", Files.readString(new File(ph, "a.txt").toPath()));
        assertEquals("new b", Files.readString(new File(ph, "sub/b.txt").toPath()));
        assertEquals("new b", Files.readString(dir.resolve("alt/b.txt")), "alternate copy");
        File backupRoot = new File(ph, "maintenance/demo_9.2_HF101");
        // The replaced file is kept under the language folder followed by its absolute path; for
        // ph=/tmp/x/ph that gives maintenance/demo_9.2_HF101/en/tmp/x/ph/a.txt.
        File oldA = new File(backupRoot, "en" + new File(ph, "a.txt").getAbsolutePath());
        assertEquals("old a", Files.readString(oldA.toPath()), "backup of the replaced file");
        String audit = Files.readString(new File(sasHome, "InstallMisc/InstallLogs/Maintenance/demo_9.2_HF101_en_Install_postexec.log").toPath());
        // The audit log lists sub/b.txt as added and a.txt, which existed before, as changed.
        assertTrue(audit.matches("(?s).*Added Files.*sub/b.txt.*Changed Files.*a.txt.*"), audit);

        File metadata = new File(backupRoot, "Metadata/en");
        // The uninstall runs the backed-up build file by name with -f from Metadata/en.
        JavaRun.Result u = JavaRun.run(dir.toFile(), MITController.class.getName(), "-silent", "-sashome", sasHome.getPath(),
                "-f", "install.xml", "-packageDir", metadata.getPath());

        assertEquals(0, u.exitCode, u.output);
        assertEquals("old a", Files.readString(new File(ph, "a.txt").toPath()));
        assertFalse(new File(ph, "sub").exists(), "added file and folder removed");
        assertFalse(dir.resolve("alt/b.txt").toFile().exists(), "alternate copy removed");
        assertFalse(backupRoot.exists(), "backup folder removed");
        assertFalse(Files.readString(new File(sasHome, "InstallMisc/uninstall.xml").toPath()).contains("<hotfix"));
    }

    @Test
    void aFailingLaterTaskRollsTheExtractBack() throws Exception {
        File sasHome = sasHome();
        File ph = dir.resolve("ph").toFile();
        // PasswordEncoder without its argument exits 1
        String classes = new File(PasswordEncoder.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        File pkg = extractPackage("pkg", "<embedjava jar=\"" + classes + "\" mainClass=\"" + PasswordEncoder.class.getName() + "\"/>");

        JavaRun.Result r = run(sasHome, pkg);

        assertNotEquals(0, r.exitCode, r.output);
        // After the failed task, the extract's effects are undone: a.txt is restored, the added
        // file and the alternate copy are removed, and no uninstall.xml is written.
        assertTrue(r.output.contains("Rollback Complete"), r.output);
        assertEquals("old a", Files.readString(new File(ph, "a.txt").toPath()));
        assertFalse(new File(ph, "sub").exists());
        assertFalse(dir.resolve("alt/b.txt").toFile().exists());
        assertFalse(new File(sasHome, "InstallMisc/uninstall.xml").exists());
    }
}
