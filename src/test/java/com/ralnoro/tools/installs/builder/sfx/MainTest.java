/*
 * Runs the self-extracting bundle builder in a separate JVM against a temp data directory that
 * holds a platform definition, an sfx_command shell script and a stub. The builder zips the source
 * tree under the real destination directory. The test script then joins its second and third
 * arguments into its fourth, and the assertions show these are the stub, the zip and the platform
 * executable.
 */
package com.ralnoro.tools.installs.builder.sfx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class MainTest {

    @TempDir
    Path tmp;

    @Test
    void buildsSelfExtractingBundle() throws Exception {
        Path data = Files.createDirectories(tmp.resolve("data"));
        Path src = Files.createDirectories(tmp.resolve("src/bin"));
        // Platform lax maps to the stub unzipsfx_lax and the extension .sh, so the outputs are
        // bundle_lax.zip and bundle_lax.sh.
        Files.writeString(data.resolve("platform_definitions.xml"),
                "<platforms><platform name=\"lax\" sfx=\"unzipsfx_lax\" extension=\".sh\"/></platforms>");
        Files.writeString(data.resolve("sfx_command"), "cat \"$2\" \"$3\" > \"$4\"\n");
        Files.writeString(data.resolve("unzipsfx_lax"), "#!/bin/sh\n");
        Files.writeString(src.resolve("run.sh"), "echo run\n");
        Files.writeString(tmp.resolve("src/readme.txt"), "readme\n");
        Path out = tmp.resolve("out");

        JavaRun.Result r = JavaRun.run(tmp.toFile(), Main.class.getName(),
                "-sourceDirectory", tmp.resolve("src").toString(), "-targetDirectory", out.toString(),
                "-platform", "lax", "-name", "bundle", "-dataDirectory", data.toString(),
                "-executeScript", "setup.sh", "-realDestinationDirectory", "/opt/app");
        assertEquals(0, r.exitCode, r.output);

        File zip = out.resolve("bundle_lax.zip").toFile();
        try (ZipFile zf = new ZipFile(zip)) {
            // Entry names carry the real destination path in place of the source directory.
            assertNotNull(zf.getEntry("/opt/app/readme.txt"));
            ZipEntry script = zf.getEntry("/opt/app/bin/run.sh");
            // Masking with 0777 drops the file-type bits, so only the permission bits are
            // compared: rwxr-xr-x for a script.
            assertEquals(0755, script.getUnixMode() & 0777);
        }
        byte[] zipBytes = Files.readAllBytes(zip.toPath());
        // The archive's last 40 bytes, where a zip comment ends, must close with the autorun
        // marker followed by the execute script placed under the real destination.
        String tail = new String(zipBytes, zipBytes.length - 40, 40, "UTF-8");
        assertTrue(tail.endsWith("$AUTORUN$> /opt/app/setup.sh"), tail);

        byte[] sfx = Files.readAllBytes(out.resolve("bundle_lax.sh"));
        byte[] stub = "#!/bin/sh\n".getBytes("UTF-8");
        assertArrayEquals(stub, Arrays.copyOf(sfx, stub.length));
        // The executable must be exactly the stub followed byte for byte by the zip.
        assertArrayEquals(zipBytes, Arrays.copyOfRange(sfx, stub.length, sfx.length));
    }

    /** A failing extraction script, even one whose sh -x trace overfills a pipe, or an unreadable source file, exits 1. */
    @Test
    void failedBundlingExitsWithOne() throws Exception {
        Path data = Files.createDirectories(tmp.resolve("data"));
        Path src = Files.createDirectories(tmp.resolve("src"));
        Files.writeString(data.resolve("platform_definitions.xml"),
                "<platforms><platform name=\"lax\" sfx=\"missing_stub\" extension=\".sh\"/></platforms>");
        // The busy loop keeps the script running and tracing for a while before cat fails on the
        // missing stub. The 60-second preemptive timeout turns a hang on that output into a test
        // failure instead of a stalled build.
        Files.writeString(data.resolve("sfx_command"),
                "i=0\nwhile [ $i -lt 20000 ]; do i=$((i+1)); done\ncat \"$2\" \"$3\" > \"$4\"\n");
        Files.writeString(src.resolve("readme.txt"), "readme\n");
        String[] args = {"-sourceDirectory", src.toString(), "-targetDirectory", tmp.resolve("out").toString(),
                "-platform", "lax", "-name", "bundle", "-dataDirectory", data.toString(),
                "-executeScript", "setup.sh", "-realDestinationDirectory", "/opt/app"};
        JavaRun.Result r = assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> JavaRun.run(tmp.toFile(), Main.class.getName(), args));
        assertEquals(1, r.exitCode, r.output);

        Files.writeString(data.resolve("sfx_command"), "cat \"$2\" \"$3\" > \"$4\"\n");
        Files.writeString(data.resolve("missing_stub"), "#!/bin/sh\n");
        // Files.delete throws if the file is absent, so this also requires the failed run to have
        // left it. The next failing run must then not create it again.
        Files.delete(tmp.resolve("out/bundle_lax.sh"));
        // A link to /proc/self/mem exists, but reading it from its start fails, so bundling fails
        // while reading the sources.
        Files.createSymbolicLink(src.resolve("mem"), Path.of("/proc/self/mem"));
        r = JavaRun.run(tmp.toFile(), Main.class.getName(), args);
        assertEquals(1, r.exitCode, r.output);
        assertFalse(Files.exists(tmp.resolve("out/bundle_lax.sh")), r.output);
    }
}
