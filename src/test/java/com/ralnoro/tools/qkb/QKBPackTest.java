/*
 * Runs QKBPack as a separate program in a temp folder, against the fixture QKB on the test class
 * path, and checks its pack and indexfile commands. A pack of the fixture must hold its files
 * under ./ paths. Indexing that zip or the fixture folder must give the same index, INDEX.
 * Indexing also copes with upper-case locale names in a zip and with a locale file whose parent
 * locales are absent. The last test checks the errors for a folder that is not a QKB root, an
 * output that already exists, and an unknown command.
 */
package com.ralnoro.tools.qkb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class QKBPackTest {

    /** The index the fixture QKB (src/test/resources/qkb) gives: EN_US with GLOBAL's and EN's definitions. */
    static final String INDEX = "<qkb name=\"Test Contact Info\" version=\"1.0\">"
            + "<locales><locale displayName=\"English (United States)\" name=\"EN_US\"><definitions>"
            + "<definition name=\"Contact Info\" type=\"Identification\"/>"
            + "<definition name=\"Address\" type=\"Match\"/>"
            + "<definition name=\"Name\" type=\"Parse\"><tokens><token name=\"Given Name\"/>"
            + "<token name=\"Family Name\"/></tokens></definition>"
            + "</definitions></locale></locales></qkb>";

    /**
     * Working folder of each run, so relative names such as q.zip land here and start absent.
     */
    @TempDir
    Path tmp;

    /**
     * Resolved through a URI, so this works only while the resource is a plain folder, not an
     * entry inside a jar.
     */
    static Path fixture() throws Exception {
        return Paths.get(QKBPackTest.class.getResource("/qkb").toURI());
    }

    /**
     * Normalises a written index for comparison by dropping whitespace between tags and a leading
     * XML declaration, e.g. "<?xml version=\"1.0\"?>\n<qkb>\n  <locales>" gives "<qkb><locales>".
     * trim runs first so the declaration sits at the start.
     */
    static String index(Path xml) throws Exception {
        return Files.readString(xml).trim().replaceAll(">\\s+<", "><").replaceFirst("^<\\?xml[^>]*\\?>", "");
    }

    /**
     * dir is the child's working folder, and relative arguments resolve against it.
     */
    static JavaRun.Result pack(Path dir, String... args) throws Exception {
        return JavaRun.run(dir.toFile(), QKBPack.class.getName(), args);
    }

    @Test
    void packsAndIndexesZipAndDirectoryAlike() throws Exception {
        JavaRun.Result r = pack(tmp, "pack", fixture().toString(), "q.zip");
        // The printed path is a real path, so it is compared with toRealPath; tmp itself may sit
        // behind a symbolic link.
        assertTrue(r.output.contains("QKB has been written to: " + tmp.resolve("q.zip").toRealPath()), r.output);
        try (ZipFile zf = new ZipFile(tmp.resolve("q.zip").toFile())) {
            assertNotNull(zf.getEntry("./locale/enusa.loc.bfd"));
            assertNotNull(zf.getEntry("./dfx.meta"));
            assertNotNull(zf.getEntry("./scheme/scheme.txt"));
        }

        r = pack(tmp, "indexfile", "q.zip", "i.xml");
        // Without -q, indexing ends its output with Done.; with -q below, it prints nothing.
        assertTrue(r.output.endsWith("Done.\n"), r.output);
        assertEquals(INDEX, index(tmp.resolve("i.xml")));
        r = pack(tmp, "indexfile", "-q", fixture().toString(), "i2.xml");
        assertEquals("", r.output);
        assertEquals(INDEX, index(tmp.resolve("i2.xml")));
    }

    @Test
    void indexesZipWithUpperCaseLocaleExtensions() throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tmp.resolve("u.zip")))) {
            for (String f : new String[] { "dfx.meta", "locale/en.loc.qkb", "locale/enusa.loc.bfd", "locale/global.loc.qkb" }) {
                // Only the locale entries are upper-cased, e.g. LOCALE/EN.LOC.QKB, while their
                // bytes come from the fixture's lower-case files.
                zos.putNextEntry(new ZipEntry(f.startsWith("locale") ? f.toUpperCase() : f));
                zos.write(Files.readAllBytes(fixture().resolve(f)));
            }
        }
        pack(tmp, "indexfile", "u.zip", "u.xml");
        assertEquals(INDEX, index(tmp.resolve("u.xml")));
    }

    @Test
    void indexesLocaleWhoseParentIsMissing() throws Exception {
        // Only enusa.loc.bfd is copied, with no other fixture file. The index then has name and
        // version unknown and only the one definition.
        Files.copy(fixture().resolve("locale/enusa.loc.bfd"), Files.createDirectories(tmp.resolve("q/locale")).resolve("enusa.loc.bfd"));
        JavaRun.Result r = pack(tmp, "indexfile", "q", "i.xml");
        assertTrue(r.output.endsWith("Done.\n"), r.output);
        assertEquals("<qkb name=\"unknown\" version=\"unknown\"><locales><locale displayName=\"English (United States)\" name=\"EN_US\">"
                + "<definitions><definition name=\"Contact Info\" type=\"Identification\"/></definitions></locale></locales></qkb>",
                index(tmp.resolve("i.xml")));
    }

    @Test
    void refusesBadInput() throws Exception {
        // A folder holding just locale/ is refused as a root, and no zip may be left behind.
        Files.createDirectories(tmp.resolve("notroot/locale"));
        JavaRun.Result r = pack(tmp, "pack", "notroot", "x.zip");
        assertTrue(r.output.startsWith("ERROR: Directory \"notroot\" is not a QKB root."), r.output);
        assertFalse(Files.exists(tmp.resolve("x.zip")));

        // Without -o, an existing output is refused and left as it was, for pack and indexfile
        // alike.
        Files.writeString(tmp.resolve("q.zip"), "old");
        r = pack(tmp, "pack", fixture().toString(), "q.zip");
        assertTrue(r.output.startsWith("ERROR: Output file already exists."), r.output);
        assertEquals("old", Files.readString(tmp.resolve("q.zip")));
        r = pack(tmp, "indexfile", fixture().toString(), "q.zip");
        assertTrue(r.output.startsWith("ERROR: Output file already exists."), r.output);

        // An unknown command still exits with 0 and prints the usage, which lists help and pack.
        r = pack(tmp, "frob");
        assertEquals(0, r.exitCode);
        assertEquals("Unknown command: frob\nCommands:\n"
                + "  help                        Displays usage information.\n"
                + "  pack      [-o] <qkb> <zip>  Packs a QKB into a ZIP file; -o to overwrite.\n", r.output);
    }
}
