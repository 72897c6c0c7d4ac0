package com.ralnoro.tools.maint.mit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.plugins.InstallationPlugin;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.testutil.JavaRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maintenance tool's tasks, each family from a package of its tasks, through MITController's silent run.
 */
class MaintenanceTasksTest {

    /**
     * JUnit gives each test a fresh empty folder, and each named home is created inside it.
     */
    @TempDir
    Path dir;

    /**
     * Set by setUpHome and replaced on each call, so every helper below works on the most recent
     * home.
     */
    File sasHome;
    File ph;

    /** SASHome NAME/sh with demo 9.2 (English) registered at ProductHome NAME/ph. */
    void setUpHome(String name) throws Exception {
        sasHome = dir.resolve(name + "/sh").toFile();
        ph = dir.resolve(name + "/ph").toFile();
        new File(sasHome, "deploymntreg").mkdirs();
        // Creates ph/bin and ph/nls/en in advance, because the tests write files such as
        // nls/en/sasv9.cfg straight into them.
        new File(ph, "bin").mkdirs();
        new File(ph, "nls/en").mkdirs();
        String host = com.ralnoro.tools.installs.it.tasks.TaskHelper.getOS_Suffix();
        Files.writeString(new File(sasHome, "deploymntreg/registry.properties").toPath(),
                host + "|demo|9.2|status=0\n" + host + "|demo|9.2|location=" + ph + "\n"
                        + host + "|demo|9.2|languages=en\n" + host + "|demo|9.2|maintlevel=0\n");
    }

    JavaRun.Result install(String tasks, String... more) throws Exception {
        // The package folder sits next to ph, so each home gets its own, and writing install.xml
        // again replaces the earlier build file.
        File pkg = MaintenanceRunTest.writePackage(new File(ph.getParentFile(), "pkg"), "demo", ph.getPath(), tasks);
        String[] args = { "-silent", "-sashome", sasHome.getPath(), "-packageDir", pkg.getPath(), "-testMode", "true" };
        // Appends the extra arguments after the 7 fixed ones: copyOf pads the array with nulls and
        // arraycopy fills them, so 2 more arguments give 9 in all.
        String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return JavaRun.run(dir.toFile(), MITController.class.getName(), all);
    }

    JavaRun.Result uninstall() throws Exception {
        // Runs the backed-up build file, whose path assumes hot fix 101, code demo, version 9.2
        // and language en as writePackage sets them.
        return JavaRun.run(dir.toFile(), MITController.class.getName(), "-silent", "-sashome", sasHome.getPath(),
                "-f", "install.xml", "-packageDir", new File(ph, "maintenance/demo_9.2_HF101/Metadata/en").getPath());
    }

    String read(String path) throws Exception {
        return Files.readString(new File(ph, path).toPath());
    }

    /** The stand-in SAS program as ph/NAME, and the launcher stand-in (a class folder holding NonAPI) as ph/launcher. */
    void standIns(String... sasNames) throws Exception {
        for (String name : sasNames) {
            // The stub path is relative to the test JVM's working directory, not dir, and
            // COPY_ATTRIBUTES carries the stub's file attributes over to each copy.
            Files.copy(new File("stubs/sas/bin/sas_en").toPath(), new File(ph, name).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        // Locates the compiled NonAPI class and copies only that class into ph/launcher under its
        // package folders, so ph/launcher works as a class path root for the jar attributes.
        File classes = new File(com.ralnoro.app.NonAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File launcher = new File(ph, "launcher/com/ralnoro/app");
        launcher.mkdirs();
        Files.copy(new File(classes, "com/ralnoro/app/NonAPI.class").toPath(), new File(launcher, "NonAPI.class").toPath());
    }

    /** The SAS registry files and the registry that buildsasregistry replaces. */
    void registryFiles() throws Exception {
        new File(ph, "install/registry").mkdirs();
        new File(ph, "nls/en/sascfg").mkdirs();
        // b is written before a, so the expected [A] then [B] in the rebuilt registry shows
        // ordering by name rather than by creation.
        Files.writeString(new File(ph, "install/registry/b.sasxreg").toPath(), "[B]\n");
        Files.writeString(new File(ph, "install/registry/a.sasxreg").toPath(), "[A]\n");
        Files.writeString(new File(ph, "nls/en/sascfg/regstry.sas7bitm").toPath(), "old registry");
    }

    @Test
    void programTasksRunTheirProgramsAndAFailingOneRollsBack() throws Exception {
        setUpHome("run");
        standIns("sas.exe", "bin/sas_en");
        registryFiles();
        // On UNIX a backslash is an ordinary character in a name, so this is one file called
        // core\sasmacro\deskdata.sas directly in ph.
        Files.writeString(new File(ph, "core\\sasmacro\\deskdata.sas").toPath(), "");
        Files.writeString(new File(ph, "nls/en/sasv9.cfg").toPath(), "-MEMSIZE 1G\n");
        String launcher = new File(ph, "launcher").getPath();

        // &quot; and &gt; are XML escapes, so the command run is /bin/sh -c "echo ran > out.txt"
        // with ProductHome as its folder.
        JavaRun.Result r = install("<execute command=\"/bin/sh\" args=\"-c &quot;echo ran &gt; out.txt&quot;\" dir=\"${ProductHome}\"/>"
                + "<embedjava jar=\"" + launcher + "\" mainClass=\"com.ralnoro.app.NonAPI\" args=\"-x one\"/>"
                + "<clearVjrCache jar=\"" + launcher + "\"/><buildsasdesktop/><buildsasregistry/>");

        assertEquals(0, r.exitCode, r.output);
        assertEquals("ran\n", read("out.txt"));
        // NonAPI is called twice: once by embedjava with its args, and once by clearVjrCache with
        // -install.
        assertEquals("NonAPI -x one\nNonAPI -install\n", read("launcher.calls"));
        // buildsasdesktop runs sas.exe on the deskdata program with the English config and a log
        // under nls/en/SASCFG; the pattern must match through the final newline.
        assertTrue(read("sas.exe.calls").matches("(?s).*deskdata.sas -CONFIG " + ph.getAbsolutePath()
                + "/nls/en/sasv9.cfg .*-log .*/nls/en/SASCFG/sasdesk_en.log\n"), read("sas.exe.calls"));
        assertTrue(read("bin/sas_en.calls").contains("install/registry/sasregbld_en.sas"), read("bin/sas_en.calls"));
        assertEquals("[A]\n[B]\n", read("nls/en/sascfg/regstry.sas7bitm"), "registry rebuilt from the files in name order");

        // the launcher exits 4: the registry rebuilt before it is put back
        setUpHome("failing");
        standIns("bin/sas_en");
        registryFiles();
        Files.writeString(new File(ph, "launcher.exit").toPath(), "4");

        // buildsasregistry runs first, so the registry it replaced must be put back when
        // clearVjrCache fails after it.
        JavaRun.Result failed = install("<buildsasregistry/><clearVjrCache jar=\"" + new File(ph, "launcher") + "\"/>");

        // A failed run exits with 255.
        assertEquals(255, failed.exitCode, failed.output);
        assertTrue(failed.output.contains("Rollback Complete"), failed.output);
        assertEquals("old registry", read("nls/en/sascfg/regstry.sas7bitm"));
    }

    @Test
    void fileTasksInstallAndTheBackupCopyUninstalls() throws Exception {
        setUpHome("run");
        new File(ph, "lib").mkdirs();
        Files.writeString(new File(ph, "lib/old.so").toPath(), "old");
        Files.writeString(new File(ph, "lib/new.so").toPath(), "new");
        // libx.so is a relative link to old.so; the first unixLink points it at new.so, and the
        // uninstall must point it back.
        Files.createSymbolicLink(new File(ph, "lib/libx.so").toPath(), Path.of("old.so"));
        // Two sections separated by a blank line; the expected result keeps the blank line, adds
        // y=2 at the end of Other and appends the New section at the end of the file.
        String ini = "[Paths]\nroot=/old\n\n[Other]\nx=1\n";
        Files.writeString(new File(ph, "sas.ini").toPath(), ini);
        File logs = new File(sasHome, "InstallMisc/InstallLogs");
        logs.mkdirs();
        new File(sasHome, "data").mkdirs();
        Files.writeString(new File(sasHome, "data/prod.txt").toPath(), "one\n");
        // named as the install tool writes it: relative to SASHome, with a leading separator
        Files.writeString(new File(logs, "ValidationFileList.xml").toPath(),
                "<validationList><sasfile name=\"/data/prod.txt\" checksum=\"0\" prodcode=\"base\"/></validationList>");

        JavaRun.Result r = install("<unixLink link=\"${ProductHome}/lib/libx.so\" target=\"new.so\"/>"
                + "<unixLink link=\"${ProductHome}/bin/sasnew\" target=\"../lib/new.so\"/>"
                + "<iniModify file=\"${ProductHome}/sas.ini\" section=\"Paths\" key=\"root\" value=\"${ProductHome}\"/>"
                + "<iniModify file=\"${ProductHome}/sas.ini\" section=\"Other\" key=\"y\" value=\"2\"/>"
                + "<iniModify file=\"${ProductHome}/sas.ini\" section=\"New\" key=\"k\" value=\"v\"/>"
                + "<updatechecksums/>");

        assertEquals(0, r.exitCode, r.output);
        assertEquals("new", read("lib/libx.so"));
        assertEquals("../lib/new.so", Files.readSymbolicLink(new File(ph, "bin/sasnew").toPath()).toString());
        assertEquals("[Paths]\nroot=" + ph.getAbsolutePath() + "\n\n[Other]\nx=1\ny=2\n[New]\nk=v\n", read("sas.ini"));
        // updatechecksums replaces the 0 checksum of data/prod.txt, found through its
        // SASHome-relative name.
        assertTrue(Files.readString(new File(logs, "ValidationFileList.xml").toPath()).contains("checksum=\"5bbf5a52328e7439ae6e719dfe712200\""));

        JavaRun.Result u = uninstall();

        assertEquals(0, u.exitCode, u.output);
        assertEquals("old.so", Files.readSymbolicLink(new File(ph, "lib/libx.so").toPath()).toString(), "replaced link back");
        // NOFOLLOW_LINKS makes exists test the link itself, so a link left behind would fail the
        // check even if its target were gone.
        assertFalse(Files.exists(new File(ph, "bin/sasnew").toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        assertEquals(ini, read("sas.ini"));
    }

    /** An uninstall that fails after putting the replaced link back rolls back to the installed link. */
    @Test
    void aFailingUninstallRollsTheLinkBack() throws Exception {
        setUpHome("run");
        new File(ph, "lib").mkdirs();
        Files.createSymbolicLink(new File(ph, "lib/libx.so").toPath(), Path.of("old.so"));
        assertEquals(0, install("<unixLink link=\"${ProductHome}/lib/libx.so\" target=\"new.so\"/>").exitCode);
        File backup = new File(ph, "maintenance/demo_9.2_HF101/Metadata/en/install.xml");
        // PasswordEncoder without its argument exits 1
        String classes = new File(PasswordEncoder.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Adds a failing embedjava call at the end of the backup build file's install target, so
        // the uninstall fails only after it has restored the link.
        Files.writeString(backup.toPath(), Files.readString(backup.toPath()).replace("</target>",
                "<embedjava jar=\"" + classes + "\" mainClass=\"" + PasswordEncoder.class.getName() + "\"/></target>"));

        JavaRun.Result u = uninstall();

        assertTrue(u.output.contains("The installation failed"), u.output);
        // The rollback of the uninstall puts back new.so, the target the install set.
        assertEquals("new.so", Files.readSymbolicLink(new File(ph, "lib/libx.so").toPath()).toString(), u.output);
    }

    @Test
    void sasConfigEditorAddsOptionsKeepsABackupAndRollsBack() throws Exception {
        setUpHome("run");
        // Comments, a blank line and multi-line SET and JREOPTIONS blocks, all of which the added
        // options must leave as they are.
        String cfg = "/* SAS configuration */\n-NOXWAIT\n\n/* autocall */\n-SET SASAUTOS (\n        \"!SASROOT/sasautos\"\n        )\n"
                + "-JREOPTIONS=(\n        -Dsas.jre=1\n        )\n-MEMSIZE 1G\n";
        Files.writeString(new File(ph, "nls/en/sasv9.cfg").toPath(), cfg);
        // BackupCfgFiles runs first, so sasv9.000 holds the file before the options are added;
        // optionPrefix SET makes the option written as -SET MYVAR.
        String tasks = "<updateSASConfig updateAction=\"BackupCfgFiles\" nlsUpdate=\"true\"/>"
                + "<updateSASConfig updateAction=\"AddOption\" optionName=\"SORTSIZE\" newValue=\"2G\" nlsUpdate=\"true\"/>"
                + "<updateSASConfig updateAction=\"AddOption\" optionName=\"MYVAR\" newValue=\"/opt/x\" optionPrefix=\"SET\" nlsUpdate=\"true\"/>";

        JavaRun.Result r = install(tasks);

        assertEquals(0, r.exitCode, r.output);
        assertEquals(cfg + "-SORTSIZE 2G\n-SET MYVAR /opt/x\n", read("nls/en/sasv9.cfg"));
        assertEquals(cfg, read("nls/en/sasv9.000"), "backup");

        setUpHome("failing");
        Files.writeString(new File(ph, "nls/en/sasv9.cfg").toPath(), cfg);

        // /bin/false after the editor tasks fails the run, which must then restore sasv9.cfg and
        // remove the backup it made.
        JavaRun.Result failed = install(tasks + "<execute command=\"/bin/false\"/>");

        assertEquals(255, failed.exitCode, failed.output);
        assertEquals(cfg, read("nls/en/sasv9.cfg"));
        assertFalse(new File(ph, "nls/en/sasv9.000").exists());
    }

    /** Array values as the editor writes them on UNX, in single quotes: replaced, and not added twice. */
    @Test
    void sasConfigEditorFindsArrayValuesInItsOwnQuotes() throws Exception {
        setUpHome("run");
        // The existing array value is single-quoted and on one line.
        Files.writeString(new File(ph, "nls/en/sasv9.cfg").toPath(), "-SASAUTOS ( '!SASROOT/old' )\n");

        JavaRun.Result r = install("<updateSASConfig updateAction=\"ReplaceArrayValue\" optionName=\"SASAUTOS\" optionValue=\"!SASROOT/old\""
                + " newValue=\"!SASROOT/new\" nlsUpdate=\"true\"/>"
                + "<updateSASConfig updateAction=\"AddArrayValue\" optionName=\"SASAUTOS\" newValue=\"!SASROOT/new\" nlsUpdate=\"true\"/>");

        assertEquals(0, r.exitCode, r.output);
        // ReplaceArrayValue rewrites the array across several lines, and AddArrayValue then finds
        // !SASROOT/new already present and adds nothing.
        assertEquals("-SASAUTOS (\n        '!SASROOT/new'\n        )\n", read("nls/en/sasv9.cfg"));
    }

    @Test
    void loadPluginRegistersItsListenerAndWindowsTasksDoNothingHere() throws Exception {
        setUpHome("run");
        File record = dir.resolve("events.txt").toFile();

        // loadPlugin comes before hello, so the listener hears hello's begin and complete;
        // winshortcut and winRegistry run without creating a.lnk on this host.
        JavaRun.Result r = install("<loadPlugin classname=\"" + RecordingPlugin.class.getName() + "\"/><hello message=\"Hi there\"/>"
                + "<winshortcut shortcut=\"" + ph + "/a.lnk\" target=\"sas.exe\"/>"
                + "<winRegistry key=\"SOFTWARE\\Demo\" name=\"v\" value=\"1\"/>", "-pluginRecord", record.getPath());

        assertEquals(0, r.exitCode, r.output);
        assertTrue(Files.readString(record.toPath()).contains("begin Hi there\ncomplete Hi there\n"), Files.readString(record.toPath()));
        assertFalse(new File(ph, "a.lnk").exists());
    }

    /** A plug-in that writes the progress it hears to the file named by the system property pluginRecord. */
    public static class RecordingPlugin extends InstallationPlugin implements InstallationProgressListener {
        /**
         * Appends one line, creating the file on first use; an I/O error is rethrown unchecked
         * because the listener methods declare no checked exceptions.
         */
        void record(String line) {
            try {
                Files.writeString(Path.of(System.getProperty("pluginRecord")), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public String descriptionForLog() {
            return "RecordingPlugin";
        }

        public void execute() {
        }

        public void retry() {
        }

        public void rollback() {
        }

        public void postExecute() {
        }

        public void installStartedAction() {
        }

        public void taskStartedAction(InstallationTask task) {
        }

        public void progressBeginningAction(String action, EntryData metaData) {
        }

        /**
         * Only the description-only begin and complete callbacks write a record; the other
         * callbacks do nothing.
         */
        public void progressBeginningAction(String description) {
            record("begin " + description);
        }

        public void progressCompleteAction(String action, EntryData metaData) {
        }

        public void progressFailedAction(String action, EntryData metaData) {
        }

        public void progressCompleteAction(String description) {
            record("complete " + description);
        }

        public void bytesMoved(long numBytes) {
        }
    }
}
