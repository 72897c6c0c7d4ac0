/*
 * End-to-end runs of TestHarness through ItDepot, one install that succeeds and two that fail. The
 * success case checks the installed files, the single IT log, the validation list, the
 * uninstall-mode backup of install.xml and the registry lines. Each failure case writes a second
 * payload and then deletes its zip, so the second extract fails after earlier steps have changed
 * the home, and the test checks that those changes are undone.
 */
package com.ralnoro.tools.installs.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class TestHarnessInstallTest {

    private static final String SKU = "test__X__lax__en__sp0__1";

    private static Map<String, String> files() {
        // LinkedHashMap fixes the entry order, and the nested file makes payload write both prod/
        // and prod/sub/ folder entries.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("prod/a.txt", "hello\n");
        files.put("prod/sub/b.txt", "world\n");
        return files;
    }

    /** extract + mkdir: the files, the logs, the validation list, the backup install.xml and the registry entry. */
    @Test
    void installsTheAltSku(@TempDir Path tmp) throws Exception {
        ItDepot d = new ItDepot(tmp.toFile());
        File dir = d.sku(SKU, "test00000094", "test/9.4", "install",
                "<extract filename=\"m.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"/>"
                        + "<runFileUtility action=\"make\" sequence=\"2\"><fileList><file>${ProductHome}/newdir</file></fileList></runFileUtility>");
        ItDepot.payload(dir, "m", files());

        JavaRun.Result r = d.run(SKU);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Success!"), r.output);
        File home = new File(d.sasHome, "test/9.4");
        assertEquals("world\n", Files.readString(new File(home, "prod/sub/b.txt").toPath()));
        assertTrue(new File(home, "newdir").isDirectory());
        File logs = new File(d.sasHome, "InstallMisc/InstallLogs");
        // Exactly one IT log, named with a digit just before .log, must exist in the log folder.
        assertTrue(logs.list((f, n) -> n.matches("IT_.*\\d\\.log")).length == 1);
        String validation = Files.readString(new File(logs, "ValidationFileList.xml").toPath());
        // The name is the path from the home with a leading slash, and the checksum is ItDepot.md5
        // of the same bytes the payload wrote.
        assertTrue(validation.contains("checksum=\"" + ItDepot.md5("hello\n".getBytes(StandardCharsets.UTF_8))
                + "\" name=\"/test/9.4/prod/a.txt\" prodcode=\"test00000094\""), validation);
        String backup = Files.readString(new File(home, "installs/test00000094_lax_9.4/Metadata/en/install.xml").toPath());
        // The backup copy of install.xml is set to uninstall mode.
        assertTrue(backup.contains("mode=\"uninstall\""), backup);
        String reg = d.registry();
        // Registry lines have the form host|code|version|field=value.
        assertTrue(reg.contains("lax|test00000094|9.4|status=0"), reg);
        assertTrue(reg.contains("lax|test00000094|9.4|location=" + home.getPath()), reg);
        assertTrue(reg.contains("lax|test00000094|9.4|maintlevel=0"), reg);
    }

    /** A payload zip that is missing: the first extract is rolled back and the failure is recorded, its reason in the IT log. */
    @Test
    void missingPayloadRollsBack(@TempDir Path tmp) throws Exception {
        ItDepot d = new ItDepot(tmp.toFile());
        File dir = d.sku(SKU, "test00000094", "test/9.4", "install",
                "<extract filename=\"m.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"/>"
                        + "<extract filename=\"n.xml\" home=\"${ProductHome}/other\" source=\"core\" sequence=\"2\"/>");
        ItDepot.payload(dir, "m", files());
        ItDepot.payload(dir, "n", Map.of("c.txt", "c"));
        // n.xml stays, so extract 2 finds its metadata but no archive, and fails after extract 1
        // has succeeded.
        new File(dir, "n.zip").delete();

        JavaRun.Result r = d.run(SKU);
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.startsWith("Failure!"), r.output);
        // Rollback must remove both files that extract 1 laid down.
        assertFalse(new File(d.sasHome, "test/9.4/prod/a.txt").exists());
        assertFalse(new File(d.sasHome, "test/9.4/prod/sub/b.txt").exists());
        // The failed install is still recorded, with status -16 in place of 0.
        assertTrue(d.registry().contains("lax|test00000094|9.4|status=-16"), d.registry());
        // Taking [0] relies on the log folder holding one IT log.
        File log = new File(d.sasHome, "InstallMisc/InstallLogs").listFiles((f, n) -> n.matches("IT_.*\\d\\.log"))[0];
        String text = Files.readString(log.toPath());
        // \S requires text right after the exception name, so the reason is not empty.
        assertTrue(text.matches("(?s).*InstallException: \\S.*"), text);
    }

    /** A failing install puts back the config file that editSASConfig changed. */
    @Test
    void rollbackRestoresEditedConfig(@TempDir Path tmp) throws Exception {
        ItDepot d = new ItDepot(tmp.toFile());
        // The edit runs first, so the failing extract that follows has to undo it.
        File dir = d.sku(SKU, "test00000094", "test/9.4", "install",
                "<editSASConfig language=\"en\" sequence=\"1\"><optionValue action=\"replace\"><name>MEMSIZE</name><value>4G</value></optionValue></editSASConfig>"
                        + "<extract filename=\"n.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"2\"/>");
        File cfg = new File(d.sasHome, "test/9.4/nls/en/sasv9.cfg");
        // The config is seeded before the run, and the assertion below expects exactly these bytes
        // back.
        ItDepot.write(cfg, "-MEMSIZE 2G\n");
        ItDepot.payload(dir, "n", Map.of("c.txt", "c"));
        new File(dir, "n.zip").delete();
        assertEquals(1, d.run(SKU).exitCode);
        assertEquals("-MEMSIZE 2G\n", Files.readString(cfg.toPath()));
    }
}
