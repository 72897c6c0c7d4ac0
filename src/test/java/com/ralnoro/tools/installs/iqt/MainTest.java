/*
 * Runs the install validation tool in a separate JVM over a home directory whose
 * ValidationFileList.xml lists files with checksums and product codes. It then reads the one HTML
 * report written to the output directory and checks which fieldset section each listed file
 * appears in.
 */
package com.ralnoro.tools.installs.iqt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class MainTest {

    @TempDir
    Path tmp;

    /** The report section that follows the given legend, up to the next one. */
    private static String section(String html, String legend) {
        // Takes the text from the legend's start up to the next closing fieldset. The assert fails
        // the test and shows the whole page when the legend is absent.
        int start = html.indexOf("<legend><b>" + legend);
        assertTrue(start >= 0, legend + " missing in " + html);
        int end = html.indexOf("</fieldset>", start);
        return html.substring(start, end);
    }

    @Test
    void sortsFilesIntoReportSections() throws Exception {
        Path sh = tmp.resolve("sh");
        Path logs = Files.createDirectories(sh.resolve("InstallMisc/InstallLogs"));
        Files.createDirectories(sh.resolve("prod"));
        Files.writeString(sh.resolve("prod/a.txt"), "aaa\n");
        Files.writeString(sh.resolve("prod/b.txt"), "bbb\n");
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("aaa\n".getBytes("UTF-8")));
        // a.txt carries the upper-case digest of its own content and must still pass, so the
        // checksum comparison ignores case. b.txt holds bbb against the digest of aaa. c.txt and
        // d.txt do not exist.
        Files.writeString(logs.resolve("ValidationFileList.xml"), "<validationList>"
                + "<sasfile name=\"prod/a.txt\" checksum=\"" + md5.toUpperCase() + "\" prodcode=\"base\"/>"
                + "<sasfile name=\"prod/b.txt\" checksum=\"" + md5 + "\" prodcode=\"base\"/>"
                + "<sasfile name=\"prod/c.txt\" checksum=\"" + md5 + "\" prodcode=\"stat\"/>"
                + "<sasfile name=\"prod/d.txt\" checksum=\"" + md5 + "\" prodcode=\"graph\"/>"
                + "</validationList>");
        // The exclusion file sits in the working directory and lists c.txt under its product code
        // stat, so c.txt goes to Excluded Files rather than Files Not Found.
        Files.writeString(tmp.resolve("ExclusionList.properties"), "stat=prod/c.txt\n");
        Path out = Files.createDirectories(tmp.resolve("out"));

        JavaRun.Result r = JavaRun.run(tmp.toFile(), Main.class.getName(), "-sashome", sh.toString(), "-silent", "-out", out.toString());
        assertEquals(0, r.exitCode, r.output);
        // Report names carry a varying suffix, so they are matched by prefix and extension.
        File[] reports = out.toFile().listFiles((d, n) -> n.startsWith("ValidationReport_") && n.endsWith(".html"));
        assertEquals(1, reports.length, r.output);
        assertTrue(r.output.contains("Validation complete. See " + reports[0].getPath()), r.output);

        String html = Files.readString(reports[0].toPath());
        assertTrue(section(html, "Excluded Files").contains("prod/c.txt"));
        assertTrue(section(html, "Checksum Data Does Not Match").contains("prod/b.txt"));
        String notFound = section(html, "Files Not Found");
        assertTrue(notFound.contains("prod/d.txt") && !notFound.contains("prod/c.txt"), notFound);
        assertTrue(section(html, "Checksum Validation Passed").contains("prod/a.txt"));
    }

    @Test
    void refusesBadOptionsWithoutReport() throws Exception {
        // A missing home directory and an unknown option must both be reported, and no validation
        // may start.
        JavaRun.Result r = JavaRun.run(tmp.toFile(), Main.class.getName(), "-sashome", tmp.resolve("none").toString(), "-x");
        assertTrue(r.output.contains("is not valid."), r.output);
        assertTrue(r.output.contains("Invalid option: -x."), r.output);
        assertTrue(!r.output.contains("Validating files"), r.output);
    }
}
