/*
 * Runs the maintenance tool's main through JavaRun against a temporary SASHome whose deployment
 * registry lists demo 9.2 in English at a temporary ProductHome, then checks the files, registry
 * keys, uninstall entries and logs the tool leaves. Each test first calls sasHome to set the
 * shared sasHome and ph fields, builds hot fix packages with hotfix, and runs the tool with run,
 * which puts -silent and -sashome in front. One test chains two build folders through a chain
 * file. The other installs 101 alone, then 102 as a chain, and replays the rollback command
 * recorded for 101 to show that 102 is removed first.
 */
package com.ralnoro.tools.maint.mit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.testutil.JavaRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maintenance tool's chained packages (-chain) and the uninstall of a hot fix that a later
 * one was applied over, through its main.
 */
class MaintenanceChainTest {

    /**
     * JUnit gives each test a fresh empty folder, and everything the tests write, including the
     * tool's working folder, lives under it.
     */
    @TempDir
    Path dir;

    /**
     * Both stay null until sasHome() sets them, and hotfix, run and registry all read them, so
     * each test calls sasHome() first.
     */
    File sasHome;
    File ph;
    /**
     * The host prefix of each registry key comes from TaskHelper, so the keys written and read
     * here use this machine's value.
     */
    String host = TaskHelper.getOS_Suffix();

    void sasHome() throws Exception {
        sasHome = dir.resolve("sh").toFile();
        ph = dir.resolve("ph").toFile();
        new File(sasHome, "deploymntreg").mkdirs();
        ph.mkdirs();
        // Registers demo 9.2 with status 0, location ph, language en and maintenance level 0, each
        // under a key of the form host|demo|9.2|name.
        Files.writeString(new File(sasHome, "deploymntreg/registry.properties").toPath(),
                host + "|demo|9.2|status=0\n" + host + "|demo|9.2|location=" + ph + "\n"
                        + host + "|demo|9.2|languages=en\n" + host + "|demo|9.2|maintlevel=0\n");
    }

    /** A hot fix build folder whose extract puts file (with the given text) into ProductHome, and a copy into alt. */
    File hotfix(File pkg, String id, String file, String text) throws Exception {
        pkg.mkdirs();
        // The 12ByteCode demo and version 9.2 match the entry sasHome registers, HotFixVersion
        // names the hot fix by id, and the install target runs a single extract of core.xml.
        Files.writeString(new File(pkg, "install.xml").toPath(), "<project>\n"
                + "<property name=\"ProductName\" value=\"Demo\"/>\n"
                + "<property name=\"RequiredProductVersion\" value=\"9.2\"/>\n"
                + "<property name=\"Host\" value=\"PRT\"/>\n"
                + "<property name=\"12ByteCode\" value=\"demo\"/>\n"
                + "<property name=\"ProductLanguage\" value=\"en\"/>\n"
                + "<property name=\"HotFixVersion\" value=\"" + id + "\"/>\n"
                + "<property name=\"ProductHome\" value=\"" + ph + "\"/>\n"
                + "<target name=\"install\"><extract filename=\"core.xml\"/></target>\n</project>\n");
        Files.writeString(new File(pkg, "core.xml").toPath(), "<zip><contents><entry name=\"" + file
                + "\" type=\"file\" backup=\"true\" altDests=\"" + dir.resolve("alt/" + file) + "\"/></contents></zip>");
        // The zip entry name equals the name core.xml declares, and try-with-resources closes the
        // zip before the tool reads it.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(pkg, "core.zip").toPath()))) {
            zip.putNextEntry(new ZipEntry(file));
            zip.write(text.getBytes());
        }
        return pkg;
    }

    /**
     * Puts -silent and -sashome before the caller's arguments and runs MITController's main with
     * dir as the working folder.
     */
    JavaRun.Result run(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of("-silent", "-sashome", sasHome.getPath()));
        all.addAll(Arrays.asList(args));
        return JavaRun.run(dir.toFile(), MITController.class.getName(), all.toArray(new String[0]));
    }

    /**
     * Reloads registry.properties on each call so it sees what the tool last wrote; a missing key
     * gives null.
     */
    String registry(String key) throws Exception {
        Properties registry = new Properties();
        registry.load(Files.newInputStream(new File(sasHome, "deploymntreg/registry.properties").toPath()));
        return registry.getProperty(host + "|demo|9.2|" + key);
    }

    @Test
    void chainInstallsBothBuildFoldersWithOneSetOfPluginsAndAuditLogs() throws Exception {
        sasHome();
        File pkg = dir.resolve("pkg").toFile();
        hotfix(new File(pkg, "hf101"), "101", "a.txt", "101");
        hotfix(new File(pkg, "hf102"), "102", "b.txt", "102");
        // The chain file names the two build files relative to pkg, one per line, in the order
        // they are to be installed.
        Files.writeString(new File(pkg, "chain.txt").toPath(), "hf101/install.xml\nhf102/install.xml\n");

        JavaRun.Result r = run("-chain", "chain.txt", "-packageDir", pkg.getPath(), "-testMode", "true");

        assertEquals(0, r.exitCode, r.output);
        // The completion message of 101 must come before that of 102, so the chain order is kept.
        assertTrue(r.output.indexOf("installation of 101 is complete") < r.output.indexOf("installation of 102 is complete"), r.output);
        assertEquals("101", Files.readString(new File(ph, "a.txt").toPath()));
        assertEquals("102", Files.readString(dir.resolve("alt/b.txt")));
        // maints lists both ids, comma-separated, in install order.
        assertEquals("101,102", registry("maints"));
        // each backup root keeps its build file, its package data and a chain file naming them
        File root101 = new File(ph, "maintenance/demo_9.2_HF101/Metadata");
        File root102 = new File(ph, "maintenance/demo_9.2_HF102/Metadata");
        assertEquals("en/hf101/install.xml", Files.readString(new File(root101, "chain.txt").toPath()).trim());
        assertEquals("en/hf102/install.xml", Files.readString(new File(root102, "chain.txt").toPath()).trim());
        assertTrue(new File(root101, "en/hf101/core.xml").isFile(), "package data of the first build");
        // The uninstall key for 101 points at its own backed-up build file, while uninstall.xml
        // holds one chain command over 102's Metadata folder.
        assertEquals(new File(root101, "en/hf101/install.xml").getPath(), registry("maint|101|uninstall.en"));
        String uninstall = Files.readString(new File(sasHome, "InstallMisc/uninstall.xml").toPath());
        assertTrue(uninstall.contains("-chain chain.txt -packageDir " + root102.getAbsolutePath()), uninstall);
        // one audit log pair for the run; the alternate copies are made once, so none is backed up as changed
        File logs = new File(sasHome, "InstallMisc/InstallLogs/Maintenance");
        assertFalse(new File(logs, "demo_9.2_HF102_en_Install_postexec.log").exists());
        String audit = Files.readString(new File(logs, "demo_9.2_HF101_en_Install_postexec.log").toPath());
        // The single audit log, named for the first hot fix, lists both added files, and its
        // backup section is empty.
        assertTrue(audit.matches("(?s).*Added Files.*a.txt.*b.txt.*Backup Files\\s+There were no files.*"), audit);
        assertFalse(new File(ph, "maintenance/demo_9.2_HF101/en").exists(), "no backup of an alternate copy");
    }

    @Test
    void uninstallingAHotfixFirstUninstallsTheOneAppliedAfterIt() throws Exception {
        sasHome();
        // 101 adds a.txt; 102, a chained package applied later, replaces it
        File pkg101 = hotfix(dir.resolve("pkg101").toFile(), "101", "a.txt", "101");
        File pkg102 = dir.resolve("pkg102").toFile();
        hotfix(new File(pkg102, "core"), "102", "a.txt", "102");
        Files.writeString(new File(pkg102, "chain.txt").toPath(), "core/install.xml\n");
        // 101 is installed as a plain package, and 102 through a chain file in its own package
        // folder.
        assertEquals(0, run("-packageDir", pkg101.getPath(), "-testMode", "true").exitCode);
        assertEquals(0, run("-chain", "chain.txt", "-packageDir", pkg102.getPath(), "-testMode", "true").exitCode);
        assertEquals("102", Files.readString(new File(ph, "a.txt").toPath()));

        // the command recorded for 101, without its java and class path
        String uninstall = Files.readString(new File(sasHome, "InstallMisc/uninstall.xml").toPath());
        // Keeps only the text inside the rollback element of 101's hotfix entry; (?s) lets .* run
        // across line breaks.
        String command = uninstall.replaceAll("(?s).*<hotfix ProductLanguage=\"en\" id=\"101\">\\s*<rollback>(.*?)</rollback>.*", "$1");
        // Drops everything before the class name and splits on whitespace; index 0 is the class
        // name itself, so copyOfRange passes only the arguments after it, and run adds its own
        // -silent and -sashome in front.
        String[] args = command.substring(command.indexOf(MITController.class.getName())).split("\\s+");
        JavaRun.Result r = run(Arrays.copyOfRange(args, 1, args.length));

        assertEquals(0, r.exitCode, r.output);
        // 102 was applied over 101's a.txt, so it must be removed before 101.
        assertTrue(r.output.indexOf("removed maintenance 102") < r.output.indexOf("removed maintenance 101"), r.output);
        assertFalse(new File(ph, "a.txt").exists(), "102 restored 101's a.txt before 101 removed it");
        assertFalse(dir.resolve("alt/a.txt").toFile().exists());
        // The maints key stays in the registry with an empty value once both hot fixes are gone.
        assertEquals("", registry("maints"));
        assertFalse(new File(ph, "maintenance").exists(), "maintenance folder removed");
        assertFalse(Files.readString(new File(sasHome, "InstallMisc/uninstall.xml").toPath()).contains("<hotfix"));
    }
}
