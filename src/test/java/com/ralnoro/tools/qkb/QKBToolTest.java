/*
 * Runs the QKB tool as a separate program whose class path starts with a generated core-site.xml.
 * Its Hadoop file system is thereby a viewfs mount whose one link points the top folder of the
 * tool's HDFS paths at a folder under the temp dir. Files the tool writes to HDFS can then be read
 * straight from hdfsZip and hdfsIdx. Each test packs or builds a zip, pushes it, and checks the
 * printed lines and the resulting files. Pull and sync must unpack a tree matching the fixture
 * byte for byte, push must apply the given group, index must rebuild the index, and sync must skip
 * the download when checksums match.
 */
package com.ralnoro.tools.qkb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.qkb.hadoop.Constants;
import com.ralnoro.tools.qkb.hadoop.QKBTool;
import com.ralnoro.tools.testutil.JavaRun;

/**
 * QKBTool against Hadoop's local file system: a core-site.xml on the tool's class path mounts the
 * tool's fixed HDFS folder (viewfs) on a folder of the test.
 */
class QKBToolTest {

    @TempDir
    Path tmp;

    /**
     * Folder holding core-site.xml, placed first on the child's class path.
     */
    Path conf;
    /**
     * Local file behind the tool's QKB zip path in HDFS; hdfsIdx is the same for the index.
     */
    Path hdfsZip;
    Path hdfsIdx;

    @BeforeEach
    void mount() throws Exception {
        // E.g. a QKB_HDFS_PATH of /a/b/q.zip gives top /a. Only that folder is mounted, and
        // hdfsIdx is read from under the same root, so the index path must lie under it too.
        String top = "/" + Constants.QKB_HDFS_PATH.split("/")[1];
        Path root = tmp.resolve("hdfsroot");
        // substring(1) drops the leading slash, so the HDFS path resolves inside root rather than
        // as an absolute path.
        hdfsZip = root.resolve(Constants.QKB_HDFS_PATH.substring(1));
        hdfsIdx = root.resolve(Constants.IDX_HDFS_PATH.substring(1));
        conf = Files.createDirectories(tmp.resolve("conf"));
        // fs.defaultFS makes viewfs the default file system, and the mount table link maps /top to
        // the matching folder under hdfsroot.
        Files.writeString(conf.resolve("core-site.xml"), "<configuration>"
                + "<property><name>fs.defaultFS</name><value>viewfs://qkbtest/</value></property>"
                + "<property><name>fs.viewfs.mounttable.qkbtest.link." + top + "</name>"
                + "<value>" + root.resolve(top.substring(1)).toUri() + "</value></property>"
                + "</configuration>");
    }

    /** Runs QKBTool; returns its lines without the host prefix and without hadoop's log4j warnings. */
    List<String> tool(String... args) throws Exception {
        // This -cp follows the one JavaRun adds and replaces it, since the last -cp wins; conf
        // comes first, so its core-site.xml is found. A nonzero exit fails here with the output as
        // the message.
        JavaRun.Result r = JavaRun.run(tmp.toFile(), null,
                List.of("-cp", conf + ":" + System.getProperty("java.class.path")), QKBTool.class.getName(), args);
        assertEquals(0, r.exitCode, r.output);
        List<String> lines = new ArrayList<>();
        // The regex strips a leading bracketed prefix such as "[host] " from each line.
        for (String l : r.output.split("\n")) {
            if (!l.startsWith("log4j:"))
                lines.add(l.replaceFirst("^\\[[^\\]]*\\] ", ""));
        }
        return lines;
    }

    /**
     * Checks only the files of expected: each must exist in actual with the same bytes, and extra
     * files in actual are ignored.
     */
    static void assertSameTree(Path expected, Path actual) throws Exception {
        try (var files = Files.walk(expected)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                assertArrayEquals(Files.readAllBytes(p), Files.readAllBytes(actual.resolve(expected.relativize(p))), p.toString());
            }
        }
    }

    @Test
    void pushesAndPullsQkb() throws Exception {
        tool("pack", QKBPackTest.fixture().toString(), "q.zip");
        List<String> out = tool("push", "-u", "root", "-g", "root", "q.zip");
        // Push indexes the zip, uploads it, then uploads the index, each step closing with Done.
        assertEquals(List.of("Indexing QKB in \"" + tmp.resolve("q.zip").toRealPath() + "\"...", "Done.",
                "Uploading QKB to HDFS: \"" + tmp.resolve("q.zip").toRealPath() + "\"...", "Done.",
                "Uploading QKB index to HDFS...", "Done."), out);
        assertArrayEquals(Files.readAllBytes(tmp.resolve("q.zip")), Files.readAllBytes(hdfsZip));
        assertEquals(QKBPackTest.INDEX, QKBPackTest.index(hdfsIdx));

        // A second push without -o is refused with this one line and still exits with 0.
        assertEquals(List.of("QKB already exists in HDFS.  Specify -o to overwrite it."),
                tool("push", "-u", "root", "-g", "root", "q.zip"));

        Path dir = Files.createDirectories(tmp.resolve("pulled"));
        out = tool("pull", "-u", "root", "pulled");
        assertEquals(List.of("Downloading QKB from HDFS...", "QKB downloaded; uncompressing...",
                "Found QKB: Test Contact Info - 1.0", "Done."), out);
        assertSameTree(QKBPackTest.fixture(), dir);
    }

    @Test
    void pullsZipWithFolderEntries() throws Exception {
        // An explicit folder entry comes before its file; pull must cope with it and still write
        // the file below.
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(tmp.resolve("r.zip")))) {
            zos.putNextEntry(new ZipEntry("locale/"));
            zos.putNextEntry(new ZipEntry("locale/en.loc.qkb"));
            zos.write("<bfxml/>".getBytes());
            zos.putNextEntry(new ZipEntry("dfx.meta"));
            zos.write("description=QKB - Zipped - 2.0\n".getBytes());
        }
        tool("push", "-x", "-u", "root", "r.zip");
        Files.createDirectories(tmp.resolve("pulled"));
        // The dfx.meta description "QKB - Zipped - 2.0" is reported as "Zipped - 2.0".
        assertTrue(tool("pull", "-u", "root", "pulled").contains("Found QKB: Zipped - 2.0"));
        assertEquals("<bfxml/>", Files.readString(tmp.resolve("pulled/locale/en.loc.qkb")));
    }

    @Test
    void pushAppliesTheGivenGroup() throws Exception {
        tool("pack", QKBPackTest.fixture().toString(), "q.zip");
        tool("push", "-u", "root", "-g", "sasep", "q.zip");
        // Both uploaded files must carry the group given with -g.
        for (Path p : List.of(hdfsZip, hdfsIdx))
            assertEquals("sasep", Files.readAttributes(p, PosixFileAttributes.class).group().getName(), p.toString());
    }

    @Test
    void indexesQkbInHdfs() throws Exception {
        tool("pack", QKBPackTest.fixture().toString(), "q.zip");
        tool("push", "-x", "-u", "root", "q.zip");
        List<String> out = tool("index");
        assertEquals("Done.", out.get(out.size() - 1), out.toString());
        assertEquals(QKBPackTest.INDEX, QKBPackTest.index(hdfsIdx));
        // The rebuilt index is owned by Constants.EP_USER, not root, the -u given at push.
        assertEquals(Constants.EP_USER, Files.getOwner(hdfsIdx).getName());
    }

    @Test
    void syncsOnlyWhenChecksumDiffers() throws Exception {
        // packpush packs the folder and pushes it in one run; the index upload is the next-to-last
        // line, before its Done.
        List<String> out = tool("packpush", "-o", "-u", "root", "-g", "root", QKBPackTest.fixture().toString());
        assertEquals("Uploading QKB index to HDFS...", out.get(out.size() - 2), out.toString());
        // checksum prints the MD5 of the zip in HDFS as upper-case hex.
        String md5 = HexFormat.of().withUpperCase().formatHex(
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(hdfsZip)));
        assertEquals(List.of(md5), tool("checksum"));

        // A stale subfolder in the cache must be gone after a sync that downloads.
        Path dir = Files.createDirectories(tmp.resolve("cache"));
        Path stale = Files.createDirectories(dir.resolve("old")).resolve("stale.txt");
        Files.writeString(stale, "x");
        out = tool("sync", "-u", "root", "-g", "root", "cache");
        assertEquals(List.of("Comparing QKB checksums...", "Checksums differ.", "Downloading QKB from HDFS...",
                "QKB downloaded; uncompressing...", "Found QKB: Test Contact Info - 1.0", "Done."), out);
        // The second sync below finds no differences once default.md5 holds the current checksum.
        assertEquals(md5, Files.readString(dir.resolve("default.md5")));
        assertTrue(Files.notExists(stale.getParent()));
        assertSameTree(QKBPackTest.fixture(), dir);

        assertEquals(List.of("Comparing QKB checksums...", "No differences detected.  Done."),
                tool("sync", "-u", "root", "-g", "root", "cache"));
    }
}
