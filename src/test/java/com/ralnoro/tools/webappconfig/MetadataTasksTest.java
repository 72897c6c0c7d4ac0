/*
 * Runs the metadata-server Ant tasks in this JVM through AntRun and checks what they leave behind:
 * the rewritten seed file, the build log, the failure and project properties. Every build file is
 * PROPS followed by one target "t" holding the task elements under test. Before each test a fresh
 * seed is written to the temp folder and the system property com.ralnoro.metadata.seed is pointed
 * at it; after each test it is cleared, so all tests start from the same metadata. Assertions read
 * the seed back as text, so they match exact attribute order and escaping.
 */
package com.ralnoro.tools.webappconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.webappconfig.propertymgmt.PropertyRepository;

/** The tasks that work on the metadata server (stand-in, loaded from a seed), run by Ant from a build file. */
class MetadataTasksTest {

    /**
     * Connection settings put in front of every generated build file. Tests that need a wrong
     * password pass it as a task attribute, so these values stay the same for every run.
     */
    private static final String PROPS = "<property name=\"iomsrv.metadatasrv.host\" value=\"localhost\"/>"
            + "<property name=\"iomsrv.metadatasrv.port\" value=\"8561\"/>"
            + "<property name=\"metadata.connection.userid\" value=\"sasadm@saspw\"/>"
            + "<property name=\"metadata.connection.passwd\" value=\"pw\"/>"
            + "<property name=\"oma.person.bootstrap.login.userid\" value=\"sasadm@saspw\"/>"
            + "<property name=\"oma.person.bootstrap.login.passwd\" value=\"pw\"/>";

    /**
     * JUnit gives each test its own empty folder, so seed.xml and the generated build files never
     * carry over between tests.
     */
    @TempDir
    Path tmp;

    /**
     * Read again after each run, since the tasks save their changes into this file.
     */
    Path seed;

    @BeforeEach
    void seed() throws Exception {
        // Extra objects added to Seed.BASE: a second component (BC000002) to act as a dependency
        // target, the person used by the internal-account test, and a property group whose two
        // properties the property-source test expects to see merged in.
        seed = Seed.write(tmp, "<SoftwareComponent Id=\"A5B6C7D8.BC000002\" Name=\"Other App\"/>"
                + "<Person Id=\"A5B6C7D8.PE000001\" Name=\"sasadm\"/>"
                + "<PropertyGroup Id=\"A5B6C7D8.PG000001\" Name=\"SAS Master Configuration\"><GroupedProperties>"
                + "<Property Id=\"A5B6C7D8.PR000001\" Name=\"k1\" DefaultValue=\"from-metadata\"/>"
                + "<Property Id=\"A5B6C7D8.PR000002\" Name=\"k9\" DefaultValue=\"nine\"/></GroupedProperties></PropertyGroup>");
        // Set only after the file is written, so tasks started in this JVM load and save this
        // seed.
        System.setProperty("com.ralnoro.metadata.seed", seed.toString());
    }

    @AfterEach
    void unseed() {
        // Cleared so the seed location does not leak into later tests running in the same JVM.
        System.clearProperty("com.ralnoro.metadata.seed");
    }

    /**
     * Wraps the task elements in target "t" after PROPS and runs that target in tmp; the returned
     * AntRun carries the log, the failure (null on success) and the project.
     */
    private AntRun ant(String tasks) throws Exception {
        return AntRun.run(tmp, PROPS + "<target name=\"t\">" + tasks + "</target>", "t");
    }

    @Test
    void dependencyIsAddedAndRemovedInTheServer() throws Exception {
        // The string already ends in "/>", so appending it to an element name gives a complete
        // element; add and remove share the same ids.
        String ids = " fqid=\"A5B6C7D8.BC000001\" dependsonfqid=\"A5B6C7D8.BC000002\"/>";
        AntRun run = ant("<adddependency" + ids);
        assertNull(run.failure, run.log);
        assertTrue(Files.readString(seed).contains("<DependsOnComponents>"), Files.readString(seed));

        run = ant("<removedependency" + ids);
        assertNull(run.failure, run.log);
        assertFalse(Files.readString(seed).contains("<DependsOnComponents>"), Files.readString(seed));

        // Without fqid, the specific error appears only in the log, while the build fails with the
        // task's generic message.
        run = ant("<adddependency dependsonfqid=\"A5B6C7D8.BC000002\"/>");
        assertTrue(run.log.contains("Passed in FullyQualifiedID is null"), run.log);
        assertEquals("adddependency failed", run.failure.getMessage());
    }

    @Test
    void configurablePropertyIsRemovedFromBothTextStores() throws Exception {
        // In BASE the public store holds a=1 and keep=2, and the private store holds
        // 12byte=avarwemid and a=3. Removing "a" must drop it from both stores, leaving one line
        // in each; &#10; is the XML entity for the newline between entries.
        AntRun run = ant("<removeconfigurableobjectproperty fqid=\"A5B6C7D8.BC000001\" propertytoremove=\"a\"/>");
        assertNull(run.failure, run.log);
        String saved = Files.readString(seed);
        assertTrue(saved.contains("Name=\"Public Configuration Properties\" StoredText=\"keep=2&#10;\""), saved);
        assertTrue(saved.contains("Name=\"Private Configuration Properties\" StoredText=\"12byte=avarwemid&#10;\""), saved);
    }

    @Test
    void internalAccountIsCreatedThenItsDefaultsOverridden() throws Exception {
        // The %s is the connection password, so the same element is tried first with a wrong
        // password and then with the right one.
        String account = "<createinternalaccount host=\"localhost\" port=\"8561\" user=\"sasadm@saspw\" password=\"%s\""
                + " personname=\"sasadm\" personpassword=\"Secret1\" setoptions=\"TRUE\"/>";
        // A wrong password is only checked through the log and the absence of an InternalLogin;
        // run.failure is not asserted here.
        AntRun run = ant(String.format(account, "bad"));
        assertTrue(run.log.contains("invalid user ID or password"), run.log);
        assertFalse(Files.readString(seed).contains("<InternalLogin "));

        run = ant(String.format(account, "pw"));
        assertNull(run.failure, run.log);
        // Creating the account with setoptions="TRUE" stores BypassLockout false and
        // BypassStrength true; the override below flips both values.
        assertTrue(Files.readString(seed).contains("BypassLockout=\"false\" BypassStrength=\"true\""), Files.readString(seed));

        // Built with AntRun.run instead of ant() because this task also needs wizard.debug.mode.
        // It reports its result through the project property
        // metadatasrv.migrate.completion.status.
        run = AntRun.run(tmp, PROPS + "<property name=\"wizard.debug.mode\" value=\"false\"/><target name=\"t\">"
                + "<overrideinternalaccountdefaultoptions internaluser=\"sasadm\"/></target>", "t");
        assertNull(run.failure, run.log);
        assertEquals("success", run.project.getProperty("metadatasrv.migrate.completion.status"));
        assertTrue(Files.readString(seed).contains("BypassLockout=\"true\" BypassStrength=\"false\""), Files.readString(seed));

        String override = PROPS + "<property name=\"wizard.debug.mode\" value=\"false\"/><target name=\"t\">"
                + "<overrideinternalaccountdefaultoptions internaluser=\"sasadm\" password=\"%s\"/></target>";
        // With a wrong password the task sets the status to "fail"; the build failure itself is
        // not checked.
        run = AntRun.run(tmp, String.format(override, "bad"), "t");
        assertEquals("fail", run.project.getProperty("metadatasrv.migrate.completion.status"));
        run = AntRun.run(tmp, String.format(override, "pw"), "t");
        assertNull(run.failure, run.log);
        assertEquals("success", run.project.getProperty("metadatasrv.migrate.completion.status"));
    }

    @Test
    void metadataPropertySourceAddsMasterConfiguration() throws Exception {
        // The file gives k1=file and k2=b. The metadata source, listed after it, adds
        // k1=from-metadata and k9=nine from the master configuration group, and the expected map
        // shows its k1 replacing the file's.
        Files.writeString(tmp.resolve("a.properties"), "k1=file\nk2=b\n");
        String source = "<metadatapropertysource host=\"localhost\" port=\"8561\" userid=\"sasadm@saspw\" password=\"%s\"/>";
        AntRun run = ant("<propertysourcelist id=\"md-1\"><filepropertysource file=\"" + AntRun.path(tmp.resolve("a.properties"))
                + "\"/>" + String.format(source, "pw") + "</propertysourcelist>");
        assertNull(run.failure, run.log);
        // Results are stored under the list id md-1; Map.copyOf makes the comparison depend only
        // on the entries, not on the map type.
        assertEquals(Map.of("k1", "from-metadata", "k2", "b", "k9", "nine"), Map.copyOf(PropertyRepository.getProperties("md-1")));

        // A new id, md-2, leaves the md-1 entry alone. The wrong password fails the build with a
        // message naming the host and the port.
        run = ant("<propertysourcelist id=\"md-2\">" + String.format(source, "bad") + "</propertysourcelist>");
        assertTrue(run.failure.getMessage().contains("Cannot connect to the SAS Metadata Server on host localhost, port 8561"));
    }

    @Test
    void pickListPluginsAreAddedToThePath() throws Exception {
        // Two plugin trees under vjr: foo.jar sits inside a versioned folder, while bar exists as
        // two version-suffixed jars, 9.4.1 and 9.3.
        Path plugins = Files.createDirectories(tmp.resolve("vjr/a/eclipse/plugins/foo_1.0.2"));
        Files.createFile(plugins.resolve("foo.jar"));
        Path other = Files.createDirectories(tmp.resolve("vjr/b/eclipse/plugins"));
        Files.createFile(other.resolve("bar_9.4.1.jar"));
        Files.createFile(other.resolve("bar_9.3.jar"));
        // foo is asked for at version 1.0 and bar at version 9; baz has optional=true and exists
        // nowhere, so it is skipped without failing.
        Files.writeString(tmp.resolve("pl.txt"), "PickList-Version=1\nname=foo.jar\nversion=1.0\nname=bar.jar\nversion=9\n"
                + "name=baz.jar\nversion=1\noptional=true\n");
        // A pick list naming only a jar that is absent and not optional, used to make the task
        // fail.
        Files.writeString(tmp.resolve("bad.txt"), "PickList-Version=1\nname=nope.jar\nversion=1\n");
        String task = "<addpicklisttopath refid=\"p\" source=\"" + AntRun.path(tmp.resolve("vjr")) + "\" picklist=\"%s\"/>";
        AntRun run = ant(String.format(task, AntRun.path(tmp.resolve("pl.txt"))));
        assertNull(run.failure, run.log);
        // The expected paths use the real form of tmp, with any links resolved, so they match the
        // paths the task puts into the reference.
        String real = tmp.toRealPath().toString();
        // Expected path: foo from its 1.0.2 folder and bar_9.4.1.jar rather than bar_9.3.jar,
        // joined by the platform path separator in pick-list order.
        assertEquals(real + "/vjr/a/eclipse/plugins/foo_1.0.2/foo.jar" + java.io.File.pathSeparator + real + "/vjr/b/eclipse/plugins/bar_9.4.1.jar",
                run.project.getReference("p").toString());

        run = ant(String.format(task, AntRun.path(tmp.resolve("bad.txt"))));
        assertEquals("Cannot find the content of the pick list in the jar repository.", run.failure.getMessage());
    }
}
