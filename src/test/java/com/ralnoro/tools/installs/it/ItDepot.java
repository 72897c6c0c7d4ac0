/*
 * Lays out on disk a depot, a home and an install.properties file under one root folder, then runs
 * TestHarness over them in a child JVM through JavaRun. The constructor writes the files every run
 * needs, sku adds or overwrites one product package, and payload puts an archive and its metadata
 * into a package. run starts the harness, and registry reads back the registry properties the runs
 * leave in the home. Tests call the constructor, then sku and payload, then run, and may rewrite a
 * package with sku between runs.
 */
package com.ralnoro.tools.installs.it;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ralnoro.tools.testutil.JavaRun;

/** A hand-made depot and SASHome, as the notes show, and TestHarness runs over them in a JVM of their own. */
final class ItDepot {

    /**
     * Tests build package paths from this folder.
     */
    final File depot;
    /**
     * Tests build expected install paths from this folder, and registry reads from it.
     */
    final File sasHome;
    private final File props;

    /**
     * The root does not have to exist, because write creates parent folders as needed.
     */
    ItDepot(File root, String... extraProperties) throws IOException {
        depot = new File(root, "depot");
        sasHome = new File(root, "sashome");
        props = new File(root, "install.properties");
        // The setinit and applylasrlic tasks read from this sid.txt under the depot's order data.
        write(new File(depot, "order_data/SPS/SID/sid.txt"),
                "PROC SETINIT RELEASE='9.4';\n  SITEINFO NAME='TEST';\nRUN;\napplylasrlic *\n  AB12,,CD34\n");
        write(new File(depot, "products/deploywiz__94/deploywiz/deploymntreg/sas.tools.deploymntreg.jar"), "");
        // The logs folder is created up front, and its path goes into sdw.log.path.
        File logs = new File(sasHome, "logs");
        logs.mkdirs();
        // The fixed properties come first, and each extra argument is appended afterwards as one
        // line, written exactly as given, for example sas.root=/tmp/x.
        StringBuilder p = new StringBuilder("sdw.resume.chain=FALSE\nsdm.postinstall=FALSE\nselected.or.installed.languages=en\nsashome.locale.name=en_US\n");
        p.append("sdw.log.path=").append(logs.getPath()).append("\nbase.home=").append(sasHome.getPath()).append('\n');
        for (String extra : extraProperties)
            p.append(extra).append('\n');
        write(props, p.toString());
    }

    /** product_data/ALTSKU with product.xml, deployment.xml (destination dest: under SASHome, or an existing folder) and install.xml of the tasks. */
    File sku(String altSku, String code, String dest, String mode, String tasks) throws IOException {
        // Calling sku again for the same altSku overwrites these three files and leaves any
        // payloads in the folder in place.
        File dir = new File(depot, "product_data/" + altSku);
        write(new File(dir, "product.xml"), "<ProdPkg><AltSku>" + altSku + "</AltSku><SoftwareCode>" + code
                + "</SoftwareCode><ProdDefn><Plat>lax</Plat></ProdDefn><Lang>en</Lang><ProdName><V>Test</V></ProdName>"
                + "<ProdVer><V>9.4</V></ProdVer><CustVer><V>9.4</V></CustVer><MaintLevel>0</MaintLevel></ProdPkg>");
        // dest is inserted as given: a relative value lands under the home, and an absolute one
        // names an existing folder.
        write(new File(dir, "deployment.xml"), "<ItTasks><Install><Destination platform=\"lax\" targethost=\"lax\">" + dest
                + "</Destination></Install></ItTasks>");
        // tasks goes only into the install target, with preinstall and postinstall left empty. The
        // text is inserted unescaped, so it must be well-formed XML.
        write(new File(dir, "install.xml"), "<project mode=\"" + mode + "\"><target name=\"preinstall\"/><target name=\"install\">" + tasks
                + "</target><target name=\"postinstall\"/></project>");
        return dir;
    }

    /** NAME.zip of the files (path -> text) and their folders in dir, and its metadata NAME.xml, every entry backed up. */
    static void payload(File dir, String name, Map<String, String> files) throws Exception {
        StringBuilder meta = new StringBuilder("<m:zip xmlns:m=\"http://www.ralnoro.com/installs/it/metadata\" name=\""
                + name + ".zip\"><contents>");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")))) {
            // TreeSet drops folders shared by several files and sorts the rest, so a parent such
            // as prod/ comes before prod/sub/.
            Set<String> folders = new TreeSet<>();
            // Every prefix that ends at a '/' is a folder: prod/sub/b.txt gives prod/ and
            // prod/sub/. Because i must be greater than 0, a leading slash never counts as a
            // folder.
            for (String f : files.keySet())
                for (int i = f.indexOf('/'); i > 0; i = f.indexOf('/', i + 1))
                    folders.add(f.substring(0, i + 1));
            for (String f : folders) {
                // The names end in '/', which marks these entries as folders in the zip.
                zip.putNextEntry(new ZipEntry(f));
                meta.append("<entry name=\"").append(f).append("\" type=\"directory\" mode=\"755\" backup=\"true\" compareby=\"NONE\"/>");
            }
            // File entries follow the map's iteration order: insertion order for a LinkedHashMap,
            // and no set order for Map.of.
            for (Map.Entry<String, String> f : files.entrySet()) {
                byte[] data = f.getValue().getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(data);
                zip.closeEntry();
                // md5 and size come from the same UTF-8 bytes that were written to the zip, so the
                // metadata matches the archive.
                meta.append("<entry name=\"").append(f.getKey()).append("\" type=\"file\" mode=\"644\" md5=\"").append(md5(data))
                        .append("\" size=\"").append(data.length).append("\" last_modified=\"1700000000000\" backup=\"true\" compareby=\"NONE\"/>");
            }
        }
        // The metadata is written only after the try block has closed the zip.
        write(new File(dir, name + ".xml"), meta.append("</contents></m:zip>").toString());
    }

    static String md5(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as a positive number, and %032x pads leading
        // zeros back, so a digest that begins with the byte 0x0a still starts with "0a" and the
        // result is always 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    static void write(File f, String text) throws IOException {
        // Every path passed here has a parent, and mkdirs leaves existing folders alone.
        // writeString then replaces any earlier content, encoded as UTF-8.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    JavaRun.Result run(String altSkus) throws Exception {
        // The child JVM runs in the root folder, the parent of the depot.
        return JavaRun.run(depot.getParentFile(), TestHarness.class.getName(), "-depotroot", depot.getPath(), "-altskus",
                altSkus, "-sashome", sasHome.getPath(), "-installProperties", props.getPath());
    }

    String registry() throws IOException {
        // This throws if no run has written a registry file yet.
        return Files.readString(new File(sasHome, "deploymntreg/registry.properties").toPath());
    }
}
