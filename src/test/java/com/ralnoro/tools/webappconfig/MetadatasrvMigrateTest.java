package com.ralnoro.tools.webappconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

/**
 * The metadata server migration task, run by Ant in a JVM of its own (the task keeps its state in
 * static fields) from migrate/build.xml against migrate/seed.xml.
 */
class MetadatasrvMigrateTest {

    @TempDir
    Path tmp;

    @BeforeEach
    void copyFixtures() throws Exception {
        for (String name : new String[] { "build.xml", "seed.xml" }) {
            try (InputStream in = getClass().getResourceAsStream("migrate/" + name)) {
                Files.copy(in, tmp.resolve(name));
            }
        }
        Files.createDirectories(tmp.resolve("rposmgr"));
        Files.createDirectories(tmp.resolve("repos"));
    }

    private JavaRun.Result ant(String target, String... properties) throws Exception {
        List<String> args = new ArrayList<>(List.of("-f", tmp.resolve("build.xml").toString(), target));
        for (String p : properties) {
            args.add("-D" + p);
        }
        return JavaRun.run(tmp.toFile(), null, List.of(Seed.arg(tmp.resolve("seed.xml"))), "org.apache.tools.ant.Main",
                args.toArray(new String[0]));
    }

    @Test
    void cleanupSummarizesLoginsAndDeletesOldJobsAndServers() throws Exception {
        JavaRun.Result r = ant("cleanup", "wizard.debug.mode=false");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("metadatasrv.migrate.completion.status=success"), r.output);
        assertTrue(r.output.contains("metadatasrv.instructions.details.admin.name=SAS Administrator"), r.output);
        assertTrue(r.output.contains("metadatasrv.instructions.details.admin.loginlist=<ol> ${line.separator}<li>Login\\: admin2</li>"), r.output);
        assertTrue(r.output.contains("metadatasrv.instructions.details.demo.sdwlogin=Login\\: sasdemo, Domain\\: DefaultAuth"), r.output);
        String seed = Files.readString(tmp.resolve("seed.xml"));
        assertFalse(seed.contains("Name=\"Backup\"") || seed.contains("Name=\"Restore\""), seed);
        assertTrue(seed.contains("Name=\"Report\""), seed);
        assertFalse(seed.contains("Old Metadata Server"), seed);
    }

    @Test
    void missingDebugModeIsReported() throws Exception {
        JavaRun.Result r = ant("cleanup");
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.contains("The parameter wizard.debug.mode is missing."), r.output);
        assertFalse(r.output.contains("NullPointerException"), r.output);
    }
}
