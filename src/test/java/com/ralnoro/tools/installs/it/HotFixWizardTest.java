/*
 * Runs the hot fix wizard end to end. It builds a home directory with one product registered in
 * the deployment registry, writes install properties and a hot fix package, then starts
 * HotFixWizardDriver in a child JVM under a virtual X display so that Swing buttons can be
 * clicked. Afterwards it checks that the package's files were unpacked into the product home
 * beside the existing file, and that the registry records the maintenance name.
 */
package com.ralnoro.tools.installs.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HotFixWizardTest {

    /**
     * Names both the product entry and the descriptor directory inside the package, and is
     * repeated as product.xml's AltSku.
     */
    private static final String SKU = "demohf__X__lax__en__sp0__1";

    @TempDir
    Path tmp;

    /** A hot fix for an installed product, applied through the wizard: Next, Next, Next, Finish. */
    @Test
    void wizardInstallsTheHotFixIntoTheProduct() throws Exception {
        // The test is skipped, not failed, when the virtual display runner is not installed.
        assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "xvfb-run is needed for the wizard");
        Path sasHome = Files.createDirectories(tmp.resolve("SASHome"));
        Path productHome = Files.createDirectories(sasHome.resolve("DemoProduct/9.4"));
        Files.writeString(productHome.resolve("old.txt"), "kept");
        RegistryAccess registry = new RegistryAccess(sasHome.resolve("deploymntreg/sas.tools.deploymntreg.jar").toFile());
        registry.open();
        // The registry keys match product.xml: software code demoprod0001, version 9.4, platform
        // lax, maintenance level 0 and language en. The install location is where the hot fix
        // unpacks.
        registry.setInstallStatus("demoprod0001", "9.4", "lax", "0");
        registry.setInstallLoc("demoprod0001", "9.4", "lax", productHome.toString());
        registry.setMaintLevel("demoprod0001", "9.4", "lax", "0");
        registry.addInstallLanguage("demoprod0001", "9.4", "lax", "en");
        registry.close();
        Path logs = Files.createDirectories(tmp.resolve("logs"));
        Path props = Files.writeString(tmp.resolve("install.properties"), "sdw.resume.chain=FALSE\nsdw.log.path=" + logs
            + "\nsdm.postinstall=FALSE\nselected.or.installed.languages=en\nbase.home=" + sasHome + "\n");
        File zip = hotfixPackage(tmp.resolve("hotfix.zip").toFile());

        String java = System.getProperty("java.home") + "/bin/java";
        // -a lets the runner pick a free display number, and stderr is merged so the assertion
        // messages show all the child's output.
        Process p = new ProcessBuilder("/usr/bin/xvfb-run", "-a", java, "-cp", System.getProperty("java.class.path"),
                HotFixWizardDriver.class.getName(), "-sashome", sasHome.toString(), "-installProperties", props.toString(),
                zip.getPath()).directory(tmp.toFile()).redirectErrorStream(true).start();
        // Output is read to end of stream before waitFor, so a child that fills the pipe cannot
        // stall; the 5-minute wait then bounds the exit. The driver exits 3 if the wizard has not
        // ended the JVM 20 seconds after Finish, and 2 if a button never became usable. Exit 0
        // therefore means the wizard ran to its end.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        assertEquals(0, p.exitValue(), out);

        // old.txt surviving shows that the hot fix adds files without clearing the product home.
        assertEquals("hello hotfix\n", Files.readString(productHome.resolve("lib/a.txt")));
        assertEquals("second file\n", Files.readString(productHome.resolve("lib/b.txt")));
        assertEquals("kept", Files.readString(productHome.resolve("old.txt")));
        registry.open();
        try {
            // X01 is the Hotfix name given in deployment.xml.
            assertTrue(registry.getMaintDisplayName("demoprod0001", "9.4", "lax", "X01") != null, out);
        } finally {
            registry.close();
        }
    }

    /** products/SKU/m.zip with two files, and product_data/SKU with its descriptors. */
    private static File hotfixPackage(File zip) throws Exception {
        String a = "hello hotfix\n";
        String b = "second file\n";
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(payload)) {
            add(z, "lib/a.txt", a);
            add(z, "lib/b.txt", b);
        }
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("products/" + SKU + "/m.zip"));
            z.write(payload.toByteArray());
            String data = "product_data/" + SKU + "/";
            add(z, data + "m.xml", "<m:zip xmlns:m=\"http://www.ralnoro.com/installs/it/metadata\" name=\"m.zip\"><contents>"
                + "<entry name=\"lib/a.txt\" md5=\"" + md5(a) + "\" mode=\"644\" type=\"file\" last_modified=\"1700000000000\" size=\"" + a.length() + "\"/>"
                + "<entry name=\"lib/b.txt\" md5=\"" + md5(b) + "\" mode=\"644\" type=\"file\" last_modified=\"1700000000000\" size=\"" + b.length() + "\"/>"
                + "</contents></m:zip>");
            add(z, data + "install.xml", "<project mode=\"install\"><target name=\"install\">"
                + "<extract filename=\"m.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"/></target></project>");
            add(z, data + "product.xml", "<ProdPkg><AltSku>" + SKU + "</AltSku><SoftwareCode>demoprod0001</SoftwareCode>"
                + "<ProdDefn><Plat>lax</Plat></ProdDefn><Lang>en</Lang><ProdName><V>Demo Product</V></ProdName>"
                + "<ProdVer><V>9.4</V></ProdVer><CustVer><V>9.4</V></CustVer><MaintLevel>0</MaintLevel>"
                + "<SasRelease>9.4</SasRelease><Platform>lax</Platform></ProdPkg>");
            // Min and Max of 0, with exclusive="false", include the registered maintenance level
            // 0.
            add(z, data + "deployment.xml", "<ItTasks><Description>Demo hot fix</Description><Install><Hotfix><Name>X01</Name>"
                + "<Version><Max exclusive=\"false\">0</Max><Min>0</Min></Version></Hotfix></Install></ItTasks>");
        }
        return zip;
    }

    /**
     * No closeEntry is needed: putNextEntry and close both close the open entry first.
     */
    private static void add(ZipOutputStream z, String name, String text) throws IOException {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
