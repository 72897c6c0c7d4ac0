/*
 * Runs Update in a child JVM against a working folder that holds a two-sku update and a SASHome,
 * then checks the results on disk and in the output. sasHomeWithUpdate writes SkuList.properties
 * and each sku's payload zip with its metadata, install, product and deployment XML. It also adds
 * a deployment manager folder whose sasdm.ini names the deploywiz and copies a stub script into
 * it. The tests cover a full install with pruning, a deploywiz too old for pruning, a missing or
 * blank SASHome path, and a working folder without SkuList.properties.
 */
package com.ralnoro.tools.installs.it.security.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class UpdateTest {

    private static final String MAIN = Update.class.getName();
    private static final String SKU = "94test__R_T01";
    private static final String SKU2 = "93test__R_T01";

    /** Working folder with two alt-skus whose install.xml extract a.txt into testprod/9.4 and testprod2/9.3 of the SASHome. */
    private static File sasHomeWithUpdate(Path dir, String deploywiz) throws Exception {
        // Both alt-skus are listed, and the working folder is the parent of sashome, which the
        // runs use as their current folder.
        Files.writeString(dir.resolve("SkuList.properties"), SKU + "=1\n" + SKU2 + "=1\n");
        // Each row gives the alt-sku, the product code used as SoftwareCode, and the version used
        // for ProdVer, CustVer and the destination path.
        for (String[] sku : new String[][] {{SKU, "testprod", "9.4"}, {SKU2, "testprod2", "9.3"}}) {
            Path data = Files.createDirectories(dir.resolve("product_data/" + sku[0]));
            Path payload = Files.createDirectories(dir.resolve("products/" + sku[0]));
            // The single entry a.txt holds hello update and a newline, 13 bytes, which is the size
            // m.xml states for it.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(payload.resolve("m.zip").toFile()))) {
                zip.putNextEntry(new ZipEntry("a.txt"));
                zip.write("hello update\n".getBytes());
            }
            Files.writeString(data.resolve("m.xml"), "<m:zip xmlns:m=\"http://www.ralnoro.com/installs/it/metadata\" name=\"m\""
                    + " description=\"payload\"><contents><entry name=\"a.txt\" md5=\"d6316b99cc7ad7d5adb09b9c77370ca6\""
                    + " mode=\"644\" type=\"file\" size=\"13\" last_modified=\"1700000000000\"/></contents></m:zip>");
            Files.writeString(data.resolve("install.xml"), "<project mode=\"install\"><target name=\"install\">"
                    + "<extract filename=\"m.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"/></target></project>");
            Files.writeString(data.resolve("product.xml"), "<ProdPkg><AltSku>" + sku[0] + "</AltSku><SoftwareCode>" + sku[1]
                    + "</SoftwareCode><ProdDefn><Plat>lax</Plat></ProdDefn><Lang>en</Lang><ProdName><V>Test</V></ProdName><ProdVer><V>"
                    + sku[2] + "</V></ProdVer><CustVer><V>" + sku[2] + "</V></CustVer><MaintLevel>0</MaintLevel><SasRelease>9.4</SasRelease>"
                    + "<Platform>lax</Platform></ProdPkg>");
            // The destination is the code and the version joined by a slash, such as testprod/9.4,
            // which is where the test later expects a.txt under the SASHome.
            Files.writeString(data.resolve("deployment.xml"), "<ItTasks><Description>update</Description><Install>"
                    + "<Destination platform=\"lax\" targethost=\"lax\">" + sku[1] + "/" + sku[2] + "</Destination></Install></ItTasks>");
        }
        Path sdm = Files.createDirectories(dir.resolve("sashome/SASDeploymentManager/9.4"));
        // The deploywiz name in launcherargs is what the two install tests vary to switch pruning
        // on or off.
        Files.writeString(sdm.resolve("sasdm.ini"), "launcherargs=-x " + deploywiz + "\n");
        // The stub is read from stubs/sasdm relative to the test's current folder, and
        // COPY_ATTRIBUTES carries over its attributes, such as the execute permission where the
        // file system keeps one.
        Files.copy(Path.of("stubs/sasdm/sasdm.sh"), sdm.resolve("sasdm.sh"), StandardCopyOption.COPY_ATTRIBUTES);
        return dir.resolve("sashome").toFile();
    }

    @Test
    void appliesTheUpdateThroughTheInstallToolThenPrunes(@TempDir Path dir) throws Exception {
        File sasHome = sasHomeWithUpdate(dir, "deploywiz__94535");
        JavaRun.Result r = JavaRun.run(dir.toFile(), MAIN, sasHome.getPath());
        assertTrue(r.output.contains("Installation completed"), r.output);
        assertEquals("hello update\n", Files.readString(sasHome.toPath().resolve("testprod/9.4/a.txt")));
        // each alt-sku is recorded under its own product code and version, with its own uninstall metadata
        Properties registry = new Properties();
        try (FileInputStream in = new FileInputStream(new File(sasHome, "deploymntreg/registry.properties"))) {
            registry.load(in);
        }
        // Platform lax, code testprod, version 9.4 and maintenance 0 give the key
        // lax|testprod|9.4|maint|0|uninstall.en, and the path repeats code, platform and version
        // as testprod_lax_9.4.
        assertEquals(new File(sasHome, "testprod/9.4/installs/testprod_lax_9.4/Metadata/en/install.xml").getPath(),
                registry.getProperty("lax|testprod|9.4|maint|0|uninstall.en"), registry.toString());
        assertEquals(new File(sasHome, "testprod2/9.3/installs/testprod2_lax_9.3/Metadata/en/install.xml").getPath(),
                registry.getProperty("lax|testprod2|9.3|maint|0|uninstall.en"), registry.toString());
        // The packed update holds the first sku's payload zip and its install.xml under the same
        // folder names as in the working folder.
        try (ZipFile zip = new ZipFile(new File(sasHome, "InstallMisc/HotFixes/SecurityUpdates/R_T01pt.zip"))) {
            assertTrue(zip.getEntry("products/" + SKU + "/m.zip") != null);
            assertTrue(zip.getEntry("product_data/" + SKU + "/install.xml") != null);
        }
        // Exactly one install log is written; its name starts with IT_ and ends in a digit before
        // .log.
        assertTrue(new File(sasHome, "InstallMisc/InstallLogs").list((d, n) -> n.matches("IT_.*[0-9]\\.log")).length == 1);
        assertTrue(r.output.contains("VJR pruning completed with return code 0"), r.output);
        // The whole calls file has to be this one line, so the stub ran once, with these arguments
        // and this SASHome.
        assertEquals("-vjrpruner -startuplocation " + sasHome.getPath() + " -console\n",
                Files.readString(sasHome.toPath().resolve("SASDeploymentManager/9.4/sasdm.calls")));
    }

    @Test
    void doesNotPruneBeforeDeploywiz94534(@TempDir Path dir) throws Exception {
        File sasHome = sasHomeWithUpdate(dir, "deploywiz__94533");
        JavaRun.Result r = JavaRun.run(dir.toFile(), MAIN, sasHome.getPath());
        assertTrue(r.output.contains("Installation completed"), r.output);
        assertFalse(r.output.contains("Running VJR Pruner"), r.output);
        assertFalse(new File(sasHome, "SASDeploymentManager/9.4/sasdm.calls").exists());
    }

    @Test
    void refusesAMissingSasHomeWithExitMinusOne(@TempDir Path dir) throws Exception {
        JavaRun.Result r = JavaRun.run(dir.toFile(), MAIN, dir.resolve("nohome").toString());
        // An exit status of minus one shows up as 255, since a process status keeps only its low
        // eight bits.
        assertEquals(255, r.exitCode, r.output);
        assertTrue(r.output.contains("SASHome directory '" + dir.resolve("nohome") + "' does not exist."), r.output);

        // no argument: the path is read from stdin, and a blank answer is refused too
        r = JavaRun.run(dir.toFile(), "\n", List.of(), MAIN);
        // The second run gets a single newline on stdin and no arguments, so the prompt appears
        // and the blank answer ends with the same status.
        assertEquals(255, r.exitCode, r.output);
        assertTrue(r.output.contains("Enter full SASHome directory path:"), r.output);
        assertTrue(r.output.contains("No SASHome path was provided."), r.output);
    }

    @Test
    void saysWhatIsMissingWithoutSkuList(@TempDir Path dir) throws Exception {
        File sasHome = Files.createDirectory(dir.resolve("sashome")).toFile();
        JavaRun.Result r = JavaRun.run(dir.toFile(), MAIN, sasHome.getPath());
        // With an empty SASHome, the run looks for SkuList.properties in its current folder and
        // names that absolute path in the message.
        assertTrue(r.output.contains("No SKUs to install: '" + dir.resolve("SkuList.properties").toFile().getAbsolutePath()
                + "' is missing or lists none."), r.output);
        assertFalse(r.output.contains("Exception"), r.output);
        // No exception text appears and no InstallMisc folder exists, so the run stops before
        // writing anything into the SASHome.
        assertFalse(new File(sasHome, "InstallMisc").exists());
    }
}
