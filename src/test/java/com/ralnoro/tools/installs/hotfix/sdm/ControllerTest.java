/*
 * Drives the hot fix controller in a separate JVM against a fixture: an installed deployment
 * manager home under H and a hot fix package under S. Each fixture pairs a key jar, whose manifest
 * version decides eligibility, with a manifest.xml. That manifest names a version range, a target
 * sku and a zip whose entries are listed with MD5 checksums. One test runs the controller three
 * times in a set order, because re-applying and rolling back depend on the backup the first run
 * writes under backup/A1B2C3.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class ControllerTest {

    @TempDir
    Path tmp;

    private Path lib;

    /**
     * Writes an otherwise empty jar whose manifest carries the given Implementation-Version. The
     * try body is empty because closing the stream is what completes the file. A scratch temp file
     * holds the jar and is deleted once its bytes are read.
     */
    private static byte[] jar(String version) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        Path f = Files.createTempFile("key", ".jar");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(f.toFile()), mf)) {
        }
        byte[] b = Files.readAllBytes(f);
        Files.delete(f);
        return b;
    }

    /** SASHome with SDM 9.4 at key file version installedKey, and a hot fix package whose entries sit under dir. */
    private void fixture(String installedKey, String dir) throws Exception {
        Path sdmHome = tmp.resolve("H/SASDeploymentManager/9.4");
        // The installed key jar sits in the lib directory the hot fix targets, next to a.txt,
        // whose old content the backup and rollback checks look for.
        lib = Files.createDirectories(sdmHome.resolve("products/dw_sku1/lib"));
        Files.write(lib.resolve("key.jar"), jar(installedKey));
        Files.writeString(lib.resolve("a.txt"), "old a\n");
        Files.writeString(sdmHome.resolve("sasdm.ini"), "launcherargs=-Dsku=dw_sku1\n");
        Path s = Files.createDirectories(tmp.resolve("S"));
        String[] names = { "a.txt", "b.txt", "key.jar" };
        // The package replaces a.txt, adds b.txt, and ships key.jar at 9.50, the manifest's
        // updateVersion.
        byte[][] data = { "new a\n".getBytes(StandardCharsets.UTF_8), "b\n".getBytes(StandardCharsets.UTF_8), jar("9.50") };
        StringBuilder entries = new StringBuilder();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(s.resolve("hf1.zip").toFile()))) {
            for (int i = 0; i < names.length; i++) {
                zos.putNextEntry(new ZipEntry(dir + names[i]));
                zos.write(data[i]);
                zos.closeEntry();
                String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data[i]));
                entries.append("<fileEntry><fileName>").append(dir).append(names[i]).append("</fileName><checksum>")
                        .append(md5).append("</checksum></fileEntry>");
            }
        }
        // With dir lib/, entries unpack under the product root. With an empty dir, the target is
        // lib itself. Either way, a.txt lands at products/dw_sku1/lib/a.txt.
        String target = dir.isEmpty() ? "${SDMHome}/products/${deploywizSku}/lib" : "${SDMHome}/products/${deploywizSku}";
        Files.writeString(s.resolve("manifest.xml"), "<sdmHotFix><SASVersion>9.4</SASVersion><version>A1B2C3</version>"
                + "<description>Test</description><targetVersion><targetSkus><skuPair><deploywizSku>dw_sku1</deploywizSku>"
                + "<cfgwizardSku>cw_sku1</cfgwizardSku></skuPair></targetSkus><keyFiles><keyFile>"
                + "<keyFilename>${SDMHome}/products/${deploywizSku}/lib/key.jar</keyFilename><minVersion>9.40</minVersion>"
                + "<maxVersion>9.49</maxVersion><updateVersion>9.50</updateVersion></keyFile></keyFiles></targetVersion>"
                + "<content><hotFix><productCode>sdm</productCode><hotFixId>A1B2C3</hotFixId><archiveFile>"
                + "<archiveFilename>hf1.zip</archiveFilename><targetDir>" + target + "</targetDir><fileList>" + entries
                + "</fileList></archiveFile></hotFix></content></sdmHotFix>");
    }

    private JavaRun.Result run(String... extra) throws Exception {
        List<String> args = new java.util.ArrayList<>(List.of("-sashome", tmp.resolve("H").toString(),
                "-sourceLocation", tmp.resolve("S").toString()));
        args.addAll(List.of(extra));
        // user.home points at the temp directory, so any home-relative paths in the child stay
        // inside it.
        return JavaRun.run(tmp.toFile(), null, List.of("-Duser.home=" + tmp), Controller.class.getName(),
                args.toArray(new String[0]));
    }

    @Test
    void appliesReappliesAndRollsBack() throws Exception {
        fixture("9.41", "lib/");
        JavaRun.Result r = run();
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("---> SUCCESS: SAS Deployment Manager hot fix has been successfully applied."), r.output);
        assertEquals("new a\n", Files.readString(lib.resolve("a.txt")));
        assertTrue(Files.exists(lib.resolve("b.txt")));
        Path backup = tmp.resolve("H/SASDeploymentManager/9.4/backup/A1B2C3");
        assertEquals("old a\n", Files.readString(backup.resolve("products/dw_sku1/lib/a.txt")));
        // restore.xml must hold a delete action, the one that removes the newly added b.txt on
        // rollback.
        assertTrue(Files.readString(backup.resolve("restore.xml")).contains("<action>delete</action>"));

        // A second run with the same package must detect the fix instead of applying it again.
        r = run();
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("already been applied"), r.output);

        r = run("-rollback");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("successfully rolled back"), r.output);
        assertEquals("old a\n", Files.readString(lib.resolve("a.txt")));
        assertFalse(Files.exists(lib.resolve("b.txt")));
    }

    @Test
    void backsUpFilesNamedWithoutDirectory() throws Exception {
        fixture("9.41", "");
        JavaRun.Result r = run();
        assertEquals(0, r.exitCode, r.output);
        assertEquals("new a\n", Files.readString(lib.resolve("a.txt")));
        assertEquals("old a\n", Files.readString(tmp.resolve("H/SASDeploymentManager/9.4/backup/A1B2C3/products/dw_sku1/lib/a.txt")));
    }

    @Test
    void leavesSystemOutsideKeyFileRangeAlone() throws Exception {
        // 9.30 is below minVersion 9.40. The run still exits 0 but leaves a.txt untouched.
        fixture("9.30", "lib/");
        JavaRun.Result r = run();
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("does not meet the requirements"), r.output);
        assertEquals("old a\n", Files.readString(lib.resolve("a.txt")));
    }

    @Test
    void comparesVersionPartsAsNumbers() throws Exception {
        fixture("9.41", "lib/");
        Path m = tmp.resolve("S/manifest.xml");
        // Compared part by part as numbers, 9.9 (minor 9) is below the installed 9.41 (minor 41),
        // so the fix applies. Compared as text, "9.41" sorts before "9.9" and would be refused.
        Files.writeString(m, Files.readString(m).replace("<minVersion>9.40", "<minVersion>9.9"));
        JavaRun.Result r = run();
        assertEquals(0, r.exitCode, r.output);
        assertEquals("new a\n", Files.readString(lib.resolve("a.txt")));
    }

    @Test
    void checksEveryKeyFile() throws Exception {
        fixture("9.41", "lib/");
        Files.write(lib.resolve("key2.jar"), jar("9.30"));
        Path m = tmp.resolve("S/manifest.xml");
        String x = Files.readString(m);
        // indexOf("<keyFile>") skips "<keyFiles>" because the s breaks the match, so key is the
        // single keyFile element. A copy for key2.jar at 9.30 is appended, and that one
        // out-of-range key must block the whole fix.
        String key = x.substring(x.indexOf("<keyFile>"), x.indexOf("</keyFiles>"));
        Files.writeString(m, x.replace("</keyFiles>", key.replace("key.jar", "key2.jar") + "</keyFiles>"));
        JavaRun.Result r = run();
        assertTrue(r.output.contains("does not meet the requirements"), r.output);
        assertEquals("old a\n", Files.readString(lib.resolve("a.txt")));
    }
}
