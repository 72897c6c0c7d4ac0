/*
 * Runs TestHarness with no arguments in a child JVM from an empty temp folder and checks that it
 * exits 1, starts its output with Failure!, and reports the -depotroot value as null.
 */
package com.ralnoro.tools.installs.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class TestHarnessUsageTest {

    @Test
    void noArgumentsFailsWithTheDepotMessage(@TempDir Path dir) throws Exception {
        JavaRun.Result r = JavaRun.run(dir.toFile(), TestHarness.class.getName());
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.startsWith("Failure!"), r.output);
        assertTrue(r.output.contains("-depotroot parameter (null)"), r.output);
    }
}
