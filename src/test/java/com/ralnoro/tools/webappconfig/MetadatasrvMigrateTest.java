/*
 * Runs the migration build's "migrate" and "cleanup" targets with org.apache.tools.ant.Main in a
 * child JVM through JavaRun, passing the seed location as a JVM system property. It then checks
 * the exit code, the properties printed to the output, the rewritten seed, the admin and trusted
 * user files, and the logs of the external programs. Before each test, fresh copies of the build
 * and seed fixtures are placed in a new temp folder next to empty working folders. The
 * missing-folder test instead runs the task in-process with AntRun, so it can read the project
 * property directly.
 */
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
 * The metadata server migration task, run by Ant from migrate/build.xml against migrate/seed.xml (a
 * server as migrated from 9.1.3), in a JVM of its own since the task keeps its state in static fields.
 */
class MetadatasrvMigrateTest {

    @TempDir
    Path tmp;

    @BeforeEach
    void copyFixtures() throws Exception {
        // Copies the fixtures from test resources in the migrate folder next to this class; tmp is
        // new for each test, so Files.copy never meets an existing target.
        for (String name : new String[] { "build.xml", "seed.xml" }) {
            try (InputStream in = getClass().getResourceAsStream("migrate/" + name)) {
                Files.copy(in, tmp.resolve(name));
            }
        }
        // Working folders for the build. The program call logs are later read from logs, and the
        // user files from config.
        for (String dir : new String[] { "rposmgr", "repos", "logs", "config" }) {
            Files.createDirectories(tmp.resolve(dir));
        }
        // Each file has a comment line and user entries. After migrate, the admin file must read
        // "*sasadm" in place of "*sasadm91", and the trusted file "sastrust" in place of
        // "sastrust91", with every other line kept.
        Files.writeString(tmp.resolve("config/adminUsers.txt"), "; admin users\n*sasadm91\nother\n");
        Files.writeString(tmp.resolve("config/trustedUsers.txt"), "; trusted users\nsastrust91\n");
    }

    /**
     * The arguments are the build file, the target, an absolute "stubs" path for
     * platfmltypes.install.dir taken from the test's working folder, and each extra property as
     * -D. The child JVM runs in tmp and gets the seed argument as a JVM option.
     */
    private JavaRun.Result ant(String target, String... properties) throws Exception {
        List<String> args = new ArrayList<>(List.of("-f", tmp.resolve("build.xml").toString(), target,
                "-Dplatfmltypes.install.dir=" + Path.of("stubs").toAbsolutePath()));
        for (String p : properties) {
            args.add("-D" + p);
        }
        return JavaRun.run(tmp.toFile(), null, List.of(Seed.arg(tmp.resolve("seed.xml"))), "org.apache.tools.ant.Main",
                args.toArray(new String[0]));
    }

    @Test
    void migrateUpgradesRepositoriesServerDefinitionUsersAndFiles() throws Exception {
        JavaRun.Result r = ant("migrate", "wizard.debug.mode=false");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("metadatasrv.migrate.completion.status=success"), r.output);
        assertTrue(r.output.contains("metadatasrv.prior.host.name=oldhost"), r.output);
        String seed = Files.readString(tmp.resolve("seed.xml"));
        // Fragments that the migrated seed must contain: the repository manager online at
        // FormatVersion 15.0, the foundation repository with its path, the host moved to
        // localhost, the admin person and login, and the trusted-user login.
        for (String expected : new String[] { "Access=\"ONLINE\" FormatVersion=\"15.0\" Id=\"A0000001.A0000001\"",
                "Id=\"A0000001.A5B6C7D8\" Name=\"Foundation\" Path=\"MetadataServer/MetadataRepositories/Foundation\"",
                "HostName=\"localhost\" Id=\"A5B6C7D8.TC000001\"", "DisplayName=\"SAS Administrator\" Id=\"A5B6C7D8.PE000001\" Name=\"sasadm\"",
                "Id=\"A5B6C7D8.LO000001\" UserID=\"sasadm\"", "Name=\"Login.SAS Trusted User\" UserId=\"sastrust\"" }) {
            assertTrue(seed.contains(expected), expected + " in " + seed);
        }
        assertFalse(seed.contains("Checked out job"), seed);
        assertFalse(seed.contains("InternalLogin Id"), seed);
        // Carriage returns are removed so the comparison still holds when the build writes CRLF
        // line endings.
        assertEquals("; admin users\n*sasadm\nother\n", Files.readString(tmp.resolve("config/adminUsers.txt")).replace("\r", ""));
        assertEquals("; trusted users\nsastrust\n", Files.readString(tmp.resolve("config/trustedUsers.txt")).replace("\r", ""));
        // Each program's .calls file must hold exactly one line: its arguments, with the log
        // folder quoted and the password masked.
        for (String program : new String[] { "sas-port-metadata", "sas-upgrade-metadata" }) {
            assertEquals(program + " -log \"" + tmp.resolve("logs") + "\" -user sasadm@saspw -password ******** -host localhost -port 8561\n",
                    Files.readString(tmp.resolve("logs/" + program + ".calls")));
        }
    }

    @Test
    void cleanupAfterMigrateSummarizesLoginsAndDeletesOldJobsAndServers() throws Exception {
        // Cleanup runs on the seed that migrate left behind, so migrate must succeed first in the
        // same folder.
        assertEquals(0, ant("migrate", "wizard.debug.mode=false").exitCode);
        JavaRun.Result r = ant("cleanup", "wizard.debug.mode=false");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("metadatasrv.migrate.completion.status=success"), r.output);
        assertTrue(r.output.contains("metadatasrv.instructions.details.admin.name=SAS Administrator"), r.output);
        // Values appear in properties-file escaping (the colon written as \:), and
        // ${line.separator} is printed unexpanded.
        assertTrue(r.output.contains("metadatasrv.instructions.details.admin.loginlist=<ol> ${line.separator}<li>Login\\: admin2</li>"), r.output);
        assertTrue(r.output.contains("metadatasrv.instructions.details.demo.sdwlogin=Login\\: sasdemo, Domain\\: DefaultAuth"), r.output);
        String seed = Files.readString(tmp.resolve("seed.xml"));
        // After cleanup the Backup and Restore jobs and the old server are gone, while the Report
        // job stays.
        assertFalse(seed.contains("Name=\"Backup\"") || seed.contains("Name=\"Restore\""), seed);
        assertTrue(seed.contains("Name=\"Report\""), seed);
        assertFalse(seed.contains("Old Metadata Server"), seed);
    }

    @Test
    void missingDebugModeIsReported() throws Exception {
        // Without wizard.debug.mode the build must end with exit code 1 and the named message, not
        // a NullPointerException.
        JavaRun.Result r = ant("cleanup");
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.contains("The parameter wizard.debug.mode is missing."), r.output);
        assertFalse(r.output.contains("NullPointerException"), r.output);
    }

    @Test
    void missingRepositoryFolderFailsTheMigration() throws Exception {
        String missing = AntRun.path(tmp.resolve("missing"));
        // The repository manager folder exists, but the repository root does not, so the migration
        // phase must stop at that check.
        AntRun run = AntRun.run(tmp, "<property name=\"wizard.debug.mode\" value=\"false\"/>"
                + "<property name=\"metadatasrv.rposmgr.dir\" value=\"" + AntRun.path(tmp.resolve("rposmgr")) + "\"/>"
                + "<property name=\"metadatasrv.repository.root.dir\" value=\"" + missing + "\"/>"
                + "<target name=\"t\"><metadatasrvmigrate phase=\"Migrate\"/></target>", "t");
        assertEquals("metadatasrvmigrate failed", run.failure.getMessage());
        assertTrue(run.log.contains("The repository folder " + missing + " does not exist."), run.log);
        assertEquals("fail", run.project.getProperty("metadatasrv.migrate.completion.status"));
    }

    @Test
    void unknownAdminUserJoinsNoGroupAndCaseDuplicatesAreWrittenOnce() throws Exception {
        Path seedFile = tmp.resolve("seed.xml");
        // Removes the InternalLoginInfo block from where the fixture has it and puts it right
        // after the demo person's DisplayName attribute, inside that Person; if the fixture text
        // differs, replace changes nothing.
        String internal = "<InternalLoginInfo><InternalLogin Id=\"A5B6C7D8.IL000001\"/></InternalLoginInfo>";
        String demo = "DisplayName=\"SAS Demo User\">";
        Files.writeString(seedFile, Files.readString(seedFile).replace(internal, "").replace(demo, demo + internal));
        // Worked case: "*sasadm91", "*nobody", "other" and "*OTHER" become "*sasadm", "*nobody"
        // and "*other". The two spellings of "other" collapse into one starred, lower-case line.
        Files.writeString(tmp.resolve("config/adminUsers.txt"), "*sasadm91\n*nobody\nother\n*OTHER\n");
        assertEquals(0, ant("migrate", "wizard.debug.mode=false").exitCode);
        assertEquals("*sasadm\n*nobody\n*other\n", Files.readString(tmp.resolve("config/adminUsers.txt")).replace("\r", ""));
        String seed = Files.readString(seedFile);
        // Cuts out the demo person's element from its Id up to the next closing Person tag, and
        // checks that no IdentityGroup was added inside it.
        String demoPerson = seed.substring(seed.indexOf("Id=\"A5B6C7D8.PE000003\""), seed.indexOf("</Person>", seed.indexOf("Id=\"A5B6C7D8.PE000003\"")));
        assertFalse(demoPerson.contains("IdentityGroup"), demoPerson);
    }
}
