/*
 * Tests VJRManager on a one-sku depot built by makeDepot, whose X_vjr.zip mixes a versioned
 * plug-in jar with a plain file and whose metadata lists both with sizes and MD5 sums. Compression
 * runs both through main in a child JVM and in process, and compressed reloads the result from
 * disk for validation and pruning. The tests check the files compression rewrites, that pruning
 * removes a plug-in zip no sku lists, and that validation rejects a plug-in zip whose content no
 * longer matches its ziplist. They also check how SASVersion parses version strings and decides
 * which entries count as versioned.
 */
package com.ralnoro.tools.installs.it.vjr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.testutil.JavaRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VJRManagerTest {

    static final String PLUGIN = "com.x.foo_9.4.0.20200101";

    /** A depot with one alternate sku SKU1 whose X_vjr.zip holds a versioned plug-in and another file. */
    static File makeDepot(Path dir) throws Exception {
        File depot = dir.resolve("D").toFile();
        File prod = new File(depot, "products/SKU1");
        File data = new File(depot, "product_data/SKU1");
        prod.mkdirs();
        data.mkdirs();
        // Insertion order keeps the zip entries and their metadata entries in the same order, with
        // the jar first.
        Map<String, String> files = new LinkedHashMap<>();
        files.put("eclipse/plugins/" + PLUGIN + "/a.jar", "jar bytes");
        files.put("other/b.txt", "b text");
        // The directory entries appear only in the metadata; the zip itself receives file entries
        // alone.
        StringBuilder xml = new StringBuilder("<m:zip xmlns:m=\"http://www.ralnoro.com/installs/it/metadata\" name=\"X_vjr\">"
                + "<contents><entry name=\"eclipse\" type=\"directory\"/><entry name=\"eclipse/plugins\" type=\"directory\"/>"
                + "<entry name=\"eclipse/plugins/" + PLUGIN + "\" type=\"directory\"/><entry name=\"other\" type=\"directory\"/>");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(prod, "X_vjr.zip")))) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                byte[] b = f.getValue().getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(b);
                zip.closeEntry();
                // Size and lowercase hex MD5 come from the same bytes that go into the zip, so jar
                // bytes is recorded as 9 bytes and b text as 6.
                xml.append("<entry name=\"").append(f.getKey()).append("\" type=\"file\" size=\"").append(b.length)
                        .append("\" md5=\"").append(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b))).append("\"/>");
            }
        }
        Files.writeString(new File(data, "X_vjr.xml").toPath(), xml.append("</contents></m:zip>"));
        Files.writeString(new File(data, "install.xml").toPath(), "<project mode=\"install\"><target name=\"install\">"
                + "<extract filename=\"X_vjr.xml\" home=\"${ProductHome}\" source=\"vjr\" sequence=\"1\"/></target></project>");
        // The filelist names the payload zip under skupkg and both XML files under skudat.
        Files.writeString(new File(data, "filelist.xml").toPath(), "<filelist><skupkg><file name=\"X_vjr.zip\" size=\"1\"/></skupkg>"
                + "<skudat><file name=\"install.xml\" size=\"1\"/><file name=\"X_vjr.xml\" size=\"1\"/></skudat></filelist>");
        return depot;
    }

    /**
     * The names come back in the order the zip file lists them, and the tests compare them as
     * exact lists.
     */
    static List<String> names(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            Collections.list(z.entries()).forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    /**
     * A second manager loads the compressed depot from disk, so later checks see only what
     * compression wrote and none of the first manager's state.
     */
    static VJRManager compressed(Path dir) throws Exception {
        VJRManager m = new VJRManager();
        m.loadDepot(makeDepot(dir).getPath());
        m.compressDepot();
        VJRManager loaded = new VJRManager();
        loaded.loadDepot(m.getDepotHome());
        return loaded;
    }

    @Test
    void compressVJRMovesTheVersionedPluginIntoTheDepot(@TempDir Path dir) throws Exception {
        File depot = makeDepot(dir);
        JavaRun.Result r = JavaRun.run(dir.toFile(), VJRManager.class.getName(), "-compressVJR", "-depotdir", depot.getPath());
        assertTrue(r.output.contains("Completed compression in"), r.output);

        // The plug-in zip is named after the plug-in folder and holds the jar plus a
        // META-INF/ziplist that compression adds.
        assertEquals(List.of("eclipse/plugins/" + PLUGIN + "/a.jar", "eclipse/plugins/" + PLUGIN + "/META-INF/ziplist"),
                names(new File(depot, "vjr/" + PLUGIN + ".zip")));
        assertEquals(List.of("other/b.txt"), names(new File(depot, "products/SKU1/X_vjr.zip")));
        File data = new File(depot, "product_data/SKU1");
        // The plug-in folder name splits at its underscore into the name com.x.foo and the version
        // 9.4.0.20200101; carriage returns are dropped so the text compares the same whatever the
        // line endings.
        assertEquals("PickList-Version=1\n\nname=com.x.foo\nversion=9.4.0.20200101\n",
                Files.readString(new File(data, "vjrlist").toPath()).replace("\r", ""));
        String install = Files.readString(new File(data, "install.xml").toPath());
        assertTrue(install.contains("<extractVJRContent/>"), install);
        String xml = Files.readString(new File(data, "X_vjr.xml").toPath());
        // The metadata no longer mentions the plug-in, so none of its entries remain there.
        assertFalse(xml.contains(PLUGIN), xml);
        String filelist = Files.readString(new File(data, "filelist.xml").toPath());
        assertTrue(filelist.contains("name=\"vjrlist\""), filelist);

        // A run with no arguments prints the usage, starting with the error line.
        r = JavaRun.run(dir.toFile(), VJRManager.class.getName());
        assertTrue(r.output.startsWith("No arguments specified!"), r.output);
        assertTrue(r.output.contains("-depotdir <depotdir>"), r.output);
    }

    @Test
    void compressedDepotValidatesAndPruningRemovesAnUnlistedPlugin(@TempDir Path dir) throws Exception {
        VJRManager m = compressed(dir);
        // A freshly compressed depot passes validation without throwing.
        m.validateDepot();

        File vjr = new File(m.getDepotHome(), "vjr");
        File orphan = new File(vjr, "com.x.bar_9.4.0.20200101.zip");
        // The copy sits in vjr under another plug-in name that no vjrlist lists.
        Files.copy(new File(vjr, PLUGIN + ".zip").toPath(), orphan.toPath());
        m = new VJRManager();
        // A new manager is loaded so the added zip is seen; the parent of vjr is the depot home.
        m.loadDepot(vjr.getParent());
        // pruneDepot returns the bytes freed, here the orphan's size, and removes only the
        // unlisted zip.
        assertEquals(orphan.length(), m.pruneDepot());
        assertFalse(orphan.exists());
        assertTrue(new File(vjr, PLUGIN + ".zip").exists());
    }

    @Test
    void validationFailsOnAPluginZipThatDiffersFromItsZiplist(@TempDir Path dir) throws Exception {
        VJRManager m = compressed(dir);
        File zip = new File(m.getDepotHome(), "vjr/" + PLUGIN + ".zip");
        byte[] ziplist;
        try (ZipFile z = new ZipFile(zip)) {
            ziplist = z.getInputStream(z.getEntry("eclipse/plugins/" + PLUGIN + "/META-INF/ziplist")).readAllBytes();
        }
        // The zip is rewritten with upper-case jar content but the original ziplist, so the stored
        // MD5 no longer fits the jar.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("eclipse/plugins/" + PLUGIN + "/a.jar"));
            out.write("JAR BYTES".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("eclipse/plugins/" + PLUGIN + "/META-INF/ziplist"));
            out.write(ziplist);
        }
        // Validation runs on a freshly loaded manager, so the altered zip is read from disk.
        VJRException e = assertThrows(VJRException.class, () -> {
            VJRManager again = new VJRManager();
            again.loadDepot(m.getDepotHome());
            again.validateDepot();
        });
        assertTrue(e.getMessage().contains("mismatch in md5sum"), e.getMessage());
    }

    /**
     * Only the name is set, and null from the lookup means the entry is not treated as versioned
     * content.
     */
    static SASVersion entry(String name) {
        EntryType e = new EntryType();
        e.setName(name);
        return new VJRManager().findSASVersionFromVjrXmlEntry(e);
    }

    @Test
    void versionFormatsDecideWhichPluginsAreVersioned() throws Exception {
        // This gives plug-in foo, sequence 001 and hot-fix 2 from 001002, track trk and date
        // 20200101.
        SASVersion v = new SASVersion("foo_1.2.3.001002_trk_20200101_1200");
        assertEquals("foo", v.getPluginName());
        assertEquals("001", v.getSequence());
        assertEquals(2, v.getHotFixNum());
        assertEquals("trk", v.getTrackSpecifier());
        assertEquals(20200101, v.getDate());
        assertTrue(v.isStandardVersion());
        // From 904000 the major version is 9 and the minor 4, and the digits 123 after the date
        // give the time.
        v = new SASVersion("foo_904000.0.0.20200101123_abc");
        assertEquals(9, v.getMajorVersion());
        assertEquals(4, v.getMinorVersion());
        assertEquals(123, v.getTime());
        assertTrue(v.isStandardVersion());
        assertTrue(new SASVersion("foo_1.2.3.b1_SAS_202001011200").isStandardVersion());
        // A v-prefixed date with a time and a trailing letter keeps the whole text after the
        // underscore as the version, with a as the sequence.
        v = new SASVersion("com.x.foo_9.4.0.v20200101-1200a");
        assertEquals("9.4.0.v20200101-1200a", v.getVersion());
        assertEquals("a", v.getSequence());
        assertTrue(v.isStandardVersion());
        // This form and foo_1.2.3 parse but are not standard, while two numeric parts, as in
        // foo_1.2, throw.
        assertFalse(new SASVersion("foo_1.2.3.v1").isStandardVersion());
        assertFalse(new SASVersion("foo_1.2.3").isStandardVersion());
        assertThrows(InvalidSASVersionException.class, () -> new SASVersion("foo_1.2"));
        // With the same numbers, the earlier date orders first.
        assertTrue(new SASVersion("foo_1.2.3.20200101").compareTo(new SASVersion("foo_1.2.3.20200102")) < 0);

        // Any file inside a standard-versioned plug-in folder yields that plug-in's name.
        assertEquals("com.x.foo", entry("eclipse/plugins/" + PLUGIN + "/lib/a.jar").getPluginName());
        assertNull(entry("eclipse/plugins/foo_1.2.3/a.jar"));
        // A folder version without the standard form gives null, yet a jar of the same name lying
        // directly in plugins is found.
        assertEquals("foo", entry("eclipse/plugins/foo_1.2.3.jar").getPluginName());
        assertNull(entry("eclipse/plugins/groovy_2.1.3/g.jar"));
        // A standard version outside eclipse/plugins is not picked up either.
        assertNull(entry("other/foo_1.2.3.20200101/a.jar"));
    }
}
