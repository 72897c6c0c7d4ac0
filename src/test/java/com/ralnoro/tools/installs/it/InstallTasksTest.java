/*
 * Integration tests that build a depot and a home with ItDepot, write one product package whose
 * install.xml holds the task elements under test, run TestHarness in a child JVM through
 * ItDepot.run, and then check the files, links, call logs and registry text the run leaves behind.
 * Each test seeds its input files under the product home before the run, because the tasks act on
 * whatever is already there. The helpers read, run and ok keep the assertions short. Some tests
 * run a second package, or a rewritten one, against the same home to check effects that depend on
 * an earlier run, such as registry entries or the backed-up metadata.
 */
package com.ralnoro.tools.installs.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

/** The task elements of install.xml, by family, each run through TestHarness on a hand-made depot. */
class InstallTasksTest {

    /**
     * Used both as the product_data folder name given to sku and as the -altskus value given to
     * run, so the two always match.
     */
    private static final String SKU = "test__X__lax__en__sp0__1";

    /**
     * Files.readString decodes the whole file as UTF-8, so expected strings in the assertions must
     * match exactly, trailing newlines included.
     */
    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    private static void run(File dir, String... cmd) throws Exception {
        // Output of the command goes to the test console through inheritIO; the test fails unless
        // the command exits 0. It is used to build tar archives and the launcher jar before the
        // harness starts.
        assertEquals(0, new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor());
    }

    /**
     * Passing r.output as the assertion message puts the harness output into the report whenever a
     * run fails.
     */
    private static void ok(JavaRun.Result r) {
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Success!"), r.output);
    }

    /** runFileUtility actions, extractArchive (tar and zip), createUnixLink, Canonicalize and runApplication now and at the end. */
    @Test
    void fileTasks(@TempDir Path tmp) throws Exception {
        // A fresh depot, home and install.properties under the JUnit temp folder, so no state
        // carries over from other tests.
        ItDepot d = new ItDepot(tmp.toFile());
        // Sequence attributes set the task order. Canonicalize carries none and stores its result
        // in REAL, which the make action at sequence 8 then uses: the path a/../real/. reduces to
        // ProductHome/real, the folder createUnixLink targets at sequence 9. The cp at sequence 10
        // is marked runAtPostProcess, and the touch at sequence 11 is not.
        File dir = d.sku(SKU, "test00000094", "test/9.4", "install",
                "<runFileUtility action=\"substitute\" sequence=\"1\"><fileList><file>${ProductHome}/f.txt</file></fileList>"
                        + "<substitution><pattern>@HOME@</pattern><value>${ProductHome}</value></substitution></runFileUtility>"
                        + "<runFileUtility action=\"remove\" sequence=\"2\"><fileList><file>${ProductHome}/g.txt</file></fileList>"
                        + "<removal><pattern>#</pattern><location>startsWith</location></removal></runFileUtility>"
                        + "<runFileUtility action=\"copy\" sequence=\"3\"><copy><from>${ProductHome}/f.txt</from><to>${ProductHome}/c/copy.txt</to></copy></runFileUtility>"
                        + "<runFileUtility action=\"move\" sequence=\"4\"><move><from>${ProductHome}/mv.txt</from><to>${ProductHome}/m/moved.txt</to></move></runFileUtility>"
                        + "<runFileUtility action=\"delete\" sequence=\"5\"><delete><file>${ProductHome}/del.txt</file></delete></runFileUtility>"
                        + "<extractArchive filename=\"t.tgz\" home=\"${ProductHome}/tar\" sequence=\"6\"/>"
                        + "<extractArchive filename=\"z.zip\" home=\"${ProductHome}/zip\" sequence=\"7\"/>"
                        + "<Canonicalize><path>${ProductHome}/a/../real/.</path><property>REAL</property></Canonicalize>"
                        + "<runFileUtility action=\"make\" sequence=\"8\"><fileList><file>${REAL}</file></fileList></runFileUtility>"
                        + "<createUnixLink linkname=\"${ProductHome}/bin/lnk\" target=\"${ProductHome}/real\" sequence=\"9\"/>"
                        + "<runApplication name=\"/bin/cp\" args=\"${ProductHome}/now.txt ${ProductHome}/end.txt\" runAtPostProcess=\"true\" postOutput=\"true\" sequence=\"10\"/>"
                        + "<runApplication name=\"/bin/touch\" args=\"${ProductHome}/now.txt\" postOutput=\"true\" sequence=\"11\"/>"
                        + "<createUnixLink linkname=\"${ProductHome}/real/up\" target=\"${ProductHome}/real\" sequence=\"12\"/>");
        // The home is sasHome/test/9.4, the relative dest given to sku, and it is where
        // ${ProductHome} resolves in these tasks, as the assertions below read it.
        File home = new File(d.sasHome, "test/9.4");
        // All four files start with the same three lines, so each action's effect shows up as a
        // distinct difference. The substitution targets @HOME@, and the removal targets the line
        // that starts with '#'.
        for (String f : new String[] {"f.txt", "g.txt", "mv.txt", "del.txt"})
            ItDepot.write(new File(home, f), "home=@HOME@\n# comment\nkeep\n");
        // This file already sits in the zip target before the run, so the test can show that
        // extraction adds files without clearing the folder.
        ItDepot.write(new File(home, "zip/keep.txt"), "kept");
        // Writes z.zip and its metadata z.xml into the package folder, where extractArchive looks
        // up filename z.zip.
        ItDepot.payload(dir, "z", Map.of("p/z.txt", "zipped"));
        // The tar source is built under tmp/t, outside both the package and the home, so the
        // archive holds only the relative path p/t.txt.
        ItDepot.write(new File(tmp.toFile(), "t/p/t.txt"), "tarred");
        // tar runs from tmp/t, so each entry starts with p/, and extracting into ProductHome/tar
        // gives tar/p/t.txt.
        run(new File(tmp.toFile(), "t"), "tar", "czf", new File(dir, "t.tgz").getPath(), "p");

        ok(d.run(SKU));
        // Only the @HOME@ token changes. For example, with the home at /x/sashome/test/9.4 the
        // first line becomes home=/x/sashome/test/9.4, and the comment line stays.
        assertEquals("home=" + home.getPath() + "\n# comment\nkeep\n", read(new File(home, "f.txt")));
        // g.txt keeps @HOME@ because the substitute action listed only f.txt. The removal with
        // location startsWith drops just the "# comment" line.
        assertEquals("home=@HOME@\nkeep\n", read(new File(home, "g.txt")));
        // The copy runs at sequence 3, after the substitute at sequence 1, so the copy holds the
        // substituted text; the missing folder c is created on the way.
        assertEquals(read(new File(home, "f.txt")), read(new File(home, "c/copy.txt")));
        // A move must both create the target, including its new folder m, and take the source
        // away.
        assertTrue(new File(home, "m/moved.txt").isFile() && !new File(home, "mv.txt").exists());
        assertFalse(new File(home, "del.txt").exists());
        assertEquals("tarred", read(new File(home, "tar/p/t.txt")));
        // The zip's folder entry p/ and its file both land under ProductHome/zip.
        assertEquals("zipped", read(new File(home, "zip/p/z.txt")));
        assertEquals("kept", read(new File(home, "zip/keep.txt")));
        // The link target is stored relative to the link's folder: from bin/lnk, the target
        // ../real reaches ProductHome/real.
        assertEquals("../real", Files.readSymbolicLink(new File(home, "bin/lnk").toPath()).toString());
        // isDirectory follows the link, so this shows the relative target resolves and that real
        // was made by the make action at sequence 8.
        assertTrue(new File(home, "bin/lnk").isDirectory());
        // A link inside the folder it points to is written with the relative target ".".
        assertEquals(".", Files.readSymbolicLink(new File(home, "real/up").toPath()).toString());
        // the application run at the end copies the file that the later one made
        assertTrue(new File(home, "end.txt").isFile());
    }

    /** A .tgz archive extracts when the SAS home (and so the log folder of the unpack script) has a space in its path. */
    @Test
    void archiveExtractsUnderAPathWithASpace(@TempDir Path tmp) throws Exception {
        // The root "a b" puts the space into the depot path, the home path and the path of
        // install.properties alike.
        ItDepot d = new ItDepot(new File(tmp.toFile(), "a b"));
        // The archive is extracted into the home, whose path now holds the space.
        File dir = d.sku(SKU, "test00000094", "test/9.4", "install", "<extractArchive filename=\"t.tgz\" home=\"${ProductHome}/tar\" sequence=\"1\"/>");
        ItDepot.write(new File(tmp.toFile(), "t/p/t.txt"), "tarred");
        // The tar command itself runs in tmp/t, which has no space, so only the extraction side
        // sees the space.
        run(new File(tmp.toFile(), "t"), "tar", "czf", new File(dir, "t.tgz").getPath(), "p");
        ok(d.run(SKU));
        // The product home is d.sasHome/test/9.4, built under the spaced root.
        assertEquals("tarred", read(new File(d.sasHome, "test/9.4/tar/p/t.txt")));
    }

    /** An element the schema knows but no task class stands for ends setup with the package-verification failure. */
    @Test
    void elementWithoutTaskFailsSetup(@TempDir Path tmp) throws Exception {
        ItDepot d = new ItDepot(tmp.toFile());
        // A single empty element with no sequence and no other tasks, so any failure comes from
        // that element alone.
        d.sku(SKU, "test00000094", "test/9.4", "install", "<createWindowsShortcut/>");
        JavaRun.Result r = d.run(SKU);
        // The harness exit code 1 marks the failure, as in the other failing runs.
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.startsWith("Failure!") && r.output.contains("Install Failure"), r.output);
        // The failure must reach the output as the harness's own Failure! report, never as raw
        // ClassNotFoundException text.
        assertFalse(r.output.contains("ClassNotFoundException"), r.output);
    }

    /** editSASConfig, MergePicklist, configureUnixAuthentication, and mergePicklistsForMultipleProducts over the registry. */
    @Test
    void configAndPicklistTasks(@TempDir Path tmp) throws Exception {
        // The extra property is written as its own line of install.properties; with it,
        // configureUnixAuthentication is expected to set methods=pam in sasauth.conf.
        ItDepot d = new ItDepot(tmp.toFile(), "sasinstall.use.pam=true");
        // editSASConfig with language en edits the nls/en/sasv9.cfg seeded below. The
        // MergePicklist file list names the .merge file, not the picklist it updates.
        d.sku(SKU, "test00000094", "test/9.4", "install",
                "<editSASConfig language=\"en\" sequence=\"1\"><optionValue action=\"add\"><name>LOCALE</name><value>en_US</value></optionValue>"
                        + "<optionValue action=\"replace\"><name>MEMSIZE</name><value>4G</value></optionValue>"
                        + "<optionValue action=\"remove\"><name>WORK</name></optionValue>"
                        + "<arrayValue action=\"add\"><name>SASAUTOS</name><value>!SASROOT/more</value></arrayValue></editSASConfig>"
                        + "<MergePicklist sequence=\"2\"><fileList><file>${ProductHome}/pl/picklist.merge</file></fileList></MergePicklist>"
                        + "<configureUnixAuthentication sequence=\"3\"/>");
        File home = new File(d.sasHome, "test/9.4");
        // The seeded config covers every option action: MEMSIZE to replace, WORK to remove, a
        // multi-line SASAUTOS array to extend, and a one-line SASHELP array that is left alone but
        // still gets rewritten.
        ItDepot.write(new File(home, "nls/en/sasv9.cfg"), "-MEMSIZE 2G\n-SASAUTOS (\n  \"!SASROOT/sasautos\"\n  )\n-SASHELP (\"!SASROOT/sashelp\")\n-WORK /tmp\n");
        // Blocks in a picklist are separated by blank lines, and each block names one jar and its
        // version.
        ItDepot.write(new File(home, "pl/picklist"), "PickList-Version=1\n\nname=a.jar\nversion=1.0\n\nname=b.jar\nversion=2.0\n");
        ItDepot.write(new File(home, "pl/picklist.merge"), "PickList-Version=1\n\nname=a.jar\nversion=1.5\n\nname=b.jar\nversion=1.0\n\nname=c.jar\nversion=3.0\n");
        // configureUnixAuthentication rewrites this file under utilities/bin of the product home.
        ItDepot.write(new File(home, "utilities/bin/sasauth.conf"), "methods=pw\n");

        ok(d.run(SKU));
        // Expected result: MEMSIZE is replaced in place and WORK is removed. The SASAUTOS array
        // gains the new value in single quotes. Every array, the one-line SASHELP included, is
        // rewritten with one value per line and an eight-space indent. The added LOCALE option
        // goes at the end.
        assertEquals("-MEMSIZE 4G\n-SASAUTOS (\n        \"!SASROOT/sasautos\"\n        '!SASROOT/more'\n        )\n-SASHELP (\n        \"!SASROOT/sashelp\"\n        )\n-LOCALE en_US\n",
                read(new File(home, "nls/en/sasv9.cfg")));
        // The merge keeps the higher version for each name: for a.jar, 1.0 against 1.5 gives 1.5;
        // for b.jar, 2.0 against 1.0 keeps 2.0; c.jar appears only in the merge file and is
        // appended. The target is the listed file name without .merge.
        assertEquals("PickList-Version=1\n\nname=a.jar\nversion=1.5\n\nname=b.jar\nversion=2.0\n\nname=c.jar\nversion=3.0\n",
                read(new File(home, "pl/picklist")));
        // After merging, the .merge file is removed.
        assertFalse(new File(home, "pl/picklist.merge").exists());
        // Only the value changes, from pw to pam.
        assertEquals("methods=pam\n", read(new File(home, "utilities/bin/sasauth.conf")));

        // a plugin picklist for a.jar 1.5, merged into the picklists of the registered product test00000094 9.4
        File other = d.sku("othr__X__lax__en__sp0__1", "othr00000094", "othr/9.4", "install",
                "<mergePicklistsForMultipleProducts sequence=\"1\"><logOnly>false</logOnly><plugins><plugin><file>p.merge</file>"
                        + "<target><name>a.jar</name><versions><version>1.5</version></versions></target></plugin></plugins>"
                        + "<products><product><code>test00000094</code><version>9.4</version></product></products>"
                        + "</mergePicklistsForMultipleProducts>");
        // The plugin raises a.jar to 1.6. Its target asks for a.jar at 1.5, the version the first
        // run left in the picklist, so the plugin applies.
        ItDepot.write(new File(other, "p.merge"), "PickList-Version=1\n\nname=a.jar\nversion=1.6\n");
        // This second run uses the same depot and home, and the first run's registry entry for
        // test00000094 9.4 gives the location of the picklist to merge into.
        ok(d.run("othr__X__lax__en__sp0__1"));
        // a.jar now carries 1.6 from the plugin, replacing the 1.5 the first merge left.
        assertTrue(read(new File(home, "pl/picklist")).contains("name=a.jar\nversion=1.6\n"));
    }

    /** A SAS root made of the stand-in executables (stubs/sas), as the ProductHome of the base product. */
    private static File sasRoot(File tmp) throws Exception {
        // This relative path resolves against the working directory of the test JVM, so the test
        // has to run from the folder that holds stubs/sas.
        Path from = Path.of("stubs/sas");
        Path to = new File(tmp, "SASFoundation").toPath();
        // Files.walk yields each folder before its entries, so folders exist before the files
        // inside them are copied. The try block closes the stream.
        try (Stream<Path> files = Files.walk(from)) {
            // The cast lets a for-each loop run over the stream, which keeps the checked
            // IOException of Files.copy outside a lambda. Copying a folder creates an empty one,
            // NOFOLLOW_LINKS copies links as links, and COPY_ATTRIBUTES keeps file permissions,
            // including execute bits. The walk's first path is from itself, which relativizes to
            // the empty path and so maps to to.
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()), LinkOption.NOFOLLOW_LINKS, StandardCopyOption.COPY_ATTRIBUTES);
        }
        // createDirectories does nothing if the folder already exists.
        Files.createDirectories(to.resolve("nls/en"));
        return to.toFile();
    }

    /** The tasks that run the vendor's executables pass on their exit codes as written. */
    @Test
    void vendorExecutableTasks(@TempDir Path tmp) throws Exception {
        // The copied root is an existing folder, used as the product's dest below.
        File root = sasRoot(tmp.toFile());
        // Both values are appended to install.properties; jre.home points at the JVM that runs
        // this test.
        ItDepot d = new ItDepot(tmp.toFile(), "sas.root=" + root.getPath(), "jre.home=" + System.getProperty("java.home"));
        // The dest is the absolute path of root, so ${ProductHome} is root itself rather than a
        // folder under sasHome. Task 1 extracts h.xml, and later tasks run programs from root with
        // the files it lays down.
        File dir = d.sku("base__X__lax__en__sp0__1", "base", root.getPath(), "install",
                "<extract filename=\"h.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"/>"
                        + "<runSASJob args=\"-opt x\" sequence=\"2\"><job>${ProductHome}/job.sas</job></runSASJob>"
                        + "<buildSASDesktop lang=\"en\" sequence=\"3\"/>"
                        + "<buildSASRegistry sequence=\"4\"/>"
                        + "<ConcatenateCmacros sequence=\"5\"><Paths><path>${ProductHome}/cmacros</path></Paths></ConcatenateCmacros>"
                        + "<applySASLicense sidPath=\"sid.txt\" sequence=\"6\"/>"
                        + "<buildHelpIndex sequence=\"7\"/>"
                        + "<checkStreamsEnabled sequence=\"8\"/>"
                        + "<applyPatchname args=\"-p\" parameters=\"/opt/new\" postOutput=\"true\" sequence=\"9\"><fileList><file>${ProductHome}/lib.so</file></fileList></applyPatchname>"
                        + "<applyTKLasrLicense><sidPath>sid.txt</sidPath><licenseUtility>${ProductHome}/bin</licenseUtility><licenseModule>${ProductHome}/lib</licenseModule></applyTKLasrLicense>"
                        + "<clearVjrCache sequence=\"10\"/>");
        // The payload gives buildHelpIndex a file under X11/native_help and gives the registry
        // task a file under install/registry/en.
        ItDepot.payload(dir, "h", Map.of("X11/native_help/en/a.hlp", "help", "install/registry/en/a.sasxreg", "[CORE]"));
        ItDepot.write(new File(root, "job.sas"), "data _null_; run;\n");
        ItDepot.write(new File(root, "lib.so"), "lib");

        // the launcher jar of the VJR that TestHarness names, holding the stand-in launcher
        File launcher = new File(d.sasHome, "SAS93/SASVersionedJarRepository/9.3/eclipse/plugins/sas.launcher.jar");
        // The plugins folder must exist before the jar command can write into it.
        launcher.getParentFile().mkdirs();
        // Run from target/classes, so the jar entry keeps its package path; the main classes must
        // already be compiled there.
        run(new File("target/classes"), "jar", "cf", launcher.getAbsolutePath(), "com/ralnoro/app/NonAPI.class");

        ok(d.run("base__X__lax__en__sp0__1"));
        // the task, then the extract's cache step in post processing
        assertEquals("NonAPI -install\nNonAPI -install\n", read(new File(launcher.getPath() + ".calls")));
        // Every job-running task calls sas_en, so their calls pile up in this one file.
        String sas = read(new File(root, "bin/sas_en.calls"));
        assertTrue(sas.contains("sas_en -sysin " + root + "/job.sas "), sas);
        // (?s) lets . match newlines, so the -config line may sit anywhere among the calls.
        assertTrue(sas.matches("(?s).*-config " + root + "/sasv9.cfg -opt x\n.*"), sas);
        assertTrue(sas.contains(root + "/install/pgm/deskdata.sas"), sas);
        assertTrue(sas.contains(root + "/install/registry/sasregbld_en.sas"), sas);
        // The concatenation task passes the product code, the cmacros path and the sashelp path,
        // joined by commas, as one argument.
        assertTrue(sas.contains("-sysparm base," + root + "/cmacros," + root + "/sashelp"), sas);
        assertTrue(sas.contains("sas_en -setinit -sysin "), sas);
        // setinit.sas starts with the text of the sid.txt that ItDepot writes into the depot.
        assertTrue(read(new File(root, "setinit.sas")).startsWith("PROC SETINIT RELEASE='9.4';"));
        // The help index is built for language en over the X11/native_help folder from the
        // payload.
        assertTrue(read(new File(root, "utilities/bin/tkdocsetup.calls")).contains("-buildindex -lang en -path " + root + "/X11/native_help"));
        // elsconf gets no arguments, which leaves a single space after the name.
        assertEquals("elsconf \n", read(new File(root, "utilities/bin/elsconf.calls")));
        // Two patchname calls: the first names the file, and the second adds the parameters value
        // /opt/new after it.
        assertEquals("patchname -p " + root + "/lib.so\npatchname -p " + root + "/lib.so /opt/new\n",
                read(new File(root, "utilities/bin/patchname.calls")));
        // The argument is the line after the applylasrlic line in the ItDepot sid.txt.
        assertEquals("applylasrlic AB12,,CD34\n", read(new File(root, "bin/applylasrlic.calls")));

        // SAS ending with errors (exit code 2) fails the job's post processing
        d.sku("base__X__lax__en__sp0__1", "base", root.getPath(), "install",
                "<runSASJob sequence=\"1\"><job>${ProductHome}/job.sas</job></runSASJob>");
        // The sku call above rewrites this package's install.xml to hold one job. With
        // bin/sas_en.exit set to 2, sas_en ends with exit code 2.
        ItDepot.write(new File(root, "bin/sas_en.exit"), "2");
        JavaRun.Result r = d.run("base__X__lax__en__sp0__1");
        assertEquals(1, r.exitCode, r.output);
        // The job task itself passes; the failure shows up only in post processing.
        assertTrue(r.output.contains("post processing failed"), r.output);

        // so does elsconf ending with an error
        d.sku("base__X__lax__en__sp0__1", "base", root.getPath(), "install", "<checkStreamsEnabled sequence=\"1\"/>");
        // Once more the package is rewritten with one task. sas_en.exit still holds 2, but no job
        // runs now, so only the elsconf exit code decides the result.
        ItDepot.write(new File(root, "utilities/bin/elsconf.exit"), "1");
        r = d.run("base__X__lax__en__sp0__1");
        // Only the exit code is checked here; the output is not.
        assertEquals(1, r.exitCode, r.output);
    }

    /** The uninstall copy of install.xml (mode="uninstall"), run as a package, removes what the install put down. */
    @Test
    void uninstallRemovesTheInstall(@TempDir Path tmp) throws Exception {
        ItDepot d = new ItDepot(tmp.toFile());
        // One extract and one make action, so the uninstall must undo both a payload and a folder
        // the install created.
        File dir = d.sku(SKU, "test00000094", "test/9.4", "install",
                "<extract filename=\"m.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"/>"
                        + "<runFileUtility action=\"make\" sequence=\"2\"><fileList><file>${ProductHome}/newdir</file></fileList></runFileUtility>");
        ItDepot.payload(dir, "m", Map.of("prod/a.txt", "a", "prod/b.txt", "b"));
        // The first run installs into d's home, which the uninstall below must clear.
        ok(d.run(SKU));
        File home = new File(d.sasHome, "test/9.4");
        assertTrue(new File(home, "prod/a.txt").isFile());

        // the backup folder of the install is the package of the uninstall
        ItDepot u = new ItDepot(new File(tmp.toFile(), "u"));
        // The backup folder name is built from the product code, the platform and the version.
        File metadata = new File(home, "installs/test00000094_lax_9.4/Metadata/en");
        // The folder is named after SKU, so -altskus SKU finds it in u's depot.
        File pkg = new File(u.depot, "product_data/" + SKU);
        pkg.mkdirs();
        // Copies only the top-level files of the metadata folder, the uninstall-mode install.xml
        // among them. Files.copy with no options fails if a target already exists.
        for (File f : metadata.listFiles())
            Files.copy(f.toPath(), new File(pkg, f.getName()).toPath());
        // The run uses u's depot and u's install.properties but d's home, so it acts on the
        // install made above; the call is built by hand because ItDepot.run would use u's own
        // home.
        ok(JavaRun.run(tmp.toFile(), TestHarness.class.getName(), "-depotroot", u.depot.getPath(), "-altskus", SKU,
                "-sashome", d.sasHome.getPath(), "-installProperties", new File(tmp.toFile(), "u/install.properties").getPath()));
        assertFalse(new File(home, "prod").exists());
        assertFalse(new File(home, "newdir").exists());
        // The whole installs folder goes, taking the backup metadata with it.
        assertFalse(new File(home, "installs").exists());
        // The product's registry entry is gone as well.
        assertFalse(d.registry().contains("test00000094"), d.registry());
    }
}
