/*
 * Checks SASRuntimeWrapper against real Unix commands, so it expects /bin/echo, /bin/sh and POSIX
 * file permissions. exec must split a command line so that a quoted phrase stays one argument and
 * a command path containing spaces still runs. waitForExec must return the exit code, copy the
 * process output to the given stream, and finish on large output even when no stream is given.
 */
package com.ralnoro.tools.deploy.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SASRuntimeWrapperTest {

    @TempDir
    Path tmp;

    /**
     * Reading all of standard output before waitFor keeps the child from blocking on a full pipe.
     */
    private static String output(Process p) throws Exception {
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    @Test
    void execKeepsQuotedArgumentsAndFindsCommandPathWithSpaces() throws Exception {
        SASRuntimeWrapper rt = SASRuntimeWrapper.getRuntime();
        assertEquals("a b c\n", output(rt.exec("/bin/echo \"a b\" c")));

        Path dir = Files.createDirectories(tmp.resolve("my tools"));
        Path script = dir.resolve("run.sh");
        // The script prints each argument in brackets. "[-x]\n[y z]\n" therefore shows that "y z"
        // arrived as one argument and that the unquoted path through "my tools" was still found.
        Files.writeString(script, "#!/bin/sh\nfor a in \"$@\"; do echo \"[$a]\"; done\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));
        assertEquals("[-x]\n[y z]\n", output(rt.exec(script + " -x \"y z\"")));
    }

    @Test
    void waitForExecReturnsExitCodeAndCopiesOutput() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(buf, true, StandardCharsets.UTF_8);
        assertEquals(3, SASRuntimeWrapper.getRuntime().waitForExec("/bin/sh -c \"echo hello; exit 3\"", out));
        // the output is copied on a thread of its own
        for (int i = 0; i < 50 && !buf.toString(StandardCharsets.UTF_8).contains("hello"); i++) {
            Thread.sleep(100);
        }
        // The loop allows up to 50 checks 100 ms apart, about five seconds, before this final
        // check fails.
        assertTrue(buf.toString(StandardCharsets.UTF_8).contains("hello"), buf.toString(StandardCharsets.UTF_8));
    }

    @Test
    void waitForExecWithoutAnOutputStreamEndsOnLongOutput() {
        // The child writes 200000 bytes and no stream is given. The preemptive 30-second limit
        // turns a hang into a test failure instead of a stuck build.
        assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> SASRuntimeWrapper.getRuntime()
                .waitForExec("/bin/sh -c \"head -c 200000 /dev/zero\"", null)));
    }
}
