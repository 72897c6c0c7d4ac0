/*
 * Runs ConfigHost's main in a child JVM against a seed written by Seed.write, passing host, port,
 * user and password, then an object id and optionally the class of properties to compute. The
 * output checked is a "# class name" line followed by sorted key=value lines, so a class that
 * finds nothing prints only that header. Each test builds its own seed, made of BASE plus extra
 * objects suited to the case.
 */
package com.ralnoro.tools.webappconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

/** The modeled-properties classes, called as the configuration host does (ConfigHost), against a seed. */
class ModeledPropertiesTest {

    /**
     * Main class started in the child JVM.
     */
    private static final String HOST = "com.ralnoro.metadata.server.ConfigHost";

    @TempDir
    Path tmp;

    /**
     * Builds the argument array: the four fixed connection values first, then the test's own
     * arguments.
     */
    private JavaRun.Result host(Path seed, String... args) throws Exception {
        String[] all = new String[4 + args.length];
        System.arraycopy(new String[] { "localhost", "8561", "sasadm@saspw", "pw" }, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        return JavaRun.run(tmp.toFile(), null, List.of(Seed.arg(seed)), HOST, all);
    }

    @Test
    void vaProductByTwelveByteCodeGivesServicePathAndContextRoot() throws Exception {
        // With no class named, the header shows avarwemidModeledProperties, matching the 12byte
        // entry in BASE's private store. The context root SASFoo is the Service "/SASFoo" without
        // its slash, while url keeps the slash.
        JavaRun.Result r = host(Seed.write(tmp, ""), "A5B6C7D8.BC000001");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("# com.ralnoro.tools.webappconfig.products.avarwemidModeledProperties\n"
                + "avarwemid.contextroot=SASFoo\navarwemid.host=h1\navarwemid.port=8080\navarwemid.protocol=http\n"
                + "avarwemid.url=/SASFoo\n"), r.output);
    }

    @Test
    void webappBaseProductGivesUrlAndApplicationConfiguration() throws Exception {
        JavaRun.Result r = host(Seed.write(tmp, ""), "A5B6C7D8.BC000001",
                "com.ralnoro.tools.webappconfig.products.dcsvcmonitorModeledProperties");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("midtier.dcsvcmonitor.host=h1\nmidtier.dcsvcmonitor.port=8080\n"
                + "midtier.dcsvcmonitor.protocol=http\nmidtier.dcsvcmonitor.url=http://h1:8080/\n"
                + "webapp.dcsvcmonitor.engineserver.protocol=bridge\n"), r.output);
    }

    @Test
    void withoutConnectionUriTheTemplateSetsNoConnectionKeys() throws Exception {
        Path seed = Seed.write(tmp, "");
        // Renames the "Connection URI" connection to "Other", so no connection is found and the
        // output ends right after the header.
        java.nio.file.Files.writeString(seed, java.nio.file.Files.readString(seed).replace("\"Connection URI\"", "\"Other\""));
        JavaRun.Result r = host(seed, "A5B6C7D8.BC000001", "com.ralnoro.tools.webappconfig.products.TemplateWebappModeledProperties");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.endsWith("# com.ralnoro.tools.webappconfig.products.TemplateWebappModeledProperties\n"), r.output);
    }

    @Test
    void serverConnectionWithoutPortGivesHostOnly() throws Exception {
        // A connection with no Port, only a SERVER property h2, so the output ends with the host
        // line alone.
        Path seed = Seed.write(tmp, "<ServerComponent Id=\"A5B6C7D8.SC000001\" Name=\"DB\"><SourceConnections>"
                + "<TCPIPConnection Id=\"A5B6C7D8.SC000002\" Name=\"DB\"><Properties><Property Id=\"A5B6C7D8.SC000003\""
                + " Name=\"Server\" PropertyName=\"SERVER\" DefaultValue=\"h2\"/></Properties></TCPIPConnection></SourceConnections></ServerComponent>");
        JavaRun.Result r = host(seed, "A5B6C7D8.SC000001", "com.ralnoro.tools.webappconfig.products.ddcfdbsvrcModeledProperties");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.endsWith("ddcfdbsvrcModeledProperties\nddcfdbsvrc.host=h2\n"), r.output);
    }

    @Test
    void globalRootGivesFoundationAndAccountKeys() throws Exception {
        // The text store names the admin login sasadm, yet admin1 is expected: it is the person's
        // login in DefaultAuth, while the first login, "other", belongs to another domain. No
        // person is named Nobody, so the demo name comes out empty; the foundation name comes from
        // the Repository in BASE.
        Path seed = Seed.write(tmp, """
            <SoftwareComponent Id="A5B6C7D8.GR000001" Name="Global Root"><Notes>
              <TextStore Id="A5B6C7D8.GR000002" Name="Public Configuration Properties" StoredText="user.account.type=internal&#10;iomsrv.metadatasrv.authdomain=DefaultAuth&#10;oma.person.admin.person.name=SAS Administrator&#10;oma.person.admin.login.userid=sasadm&#10;oma.person.demo.person.name=Nobody&#10;"/>
            </Notes></SoftwareComponent>
            <AuthenticationDomain Id="A5B6C7D8.AD000001" Name="DefaultAuth"/>
            <AuthenticationDomain Id="A5B6C7D8.AD000002" Name="Other"/>
            <Person Id="A5B6C7D8.PE000001" Name="SAS Administrator" DisplayName="SAS Admin"><Logins>
              <Login Id="A5B6C7D8.LO000001" UserID="other"><Domain><AuthenticationDomain ObjRef="A5B6C7D8.AD000002"/></Domain></Login>
              <Login Id="A5B6C7D8.LO000002" UserID="admin1"><Domain><AuthenticationDomain ObjRef="A5B6C7D8.AD000001"/></Domain></Login>
            </Logins></Person>
            """);
        JavaRun.Result r = host(seed, "A5B6C7D8.GR000001", "com.ralnoro.tools.webappconfig.tasks.GlobalRootProperties");
        assertEquals(0, r.exitCode, r.output);
        for (String line : new String[] { "oma.repository.foundation.name=Foundation", "oma.person.admin.person.display.name=SAS Admin",
                "oma.person.admin.login.userid=admin1", "oma.person.admin.login.authdomain=DefaultAuth", "oma.person.demo.person.name=\n",
                "user.account.type=internal" }) {
            assertTrue(r.output.contains(line), line + " in " + r.output);
        }
    }

    @Test
    void contentServerWithoutAnAuthDomainGivesHostAndPort() throws Exception {
        // A content server whose connection has host and port but no domain; querying the web app
        // BC000001 still yields iomsrv.httpserver.host and port.
        Path seed = Seed.write(tmp, "<ServerComponent Id=\"A5B6C7D8.CS000001\" Name=\"SAS Content Server\""
                + " ClassIdentifier=\"DAC0D7F0-10DA-11D6-8816-AA0004006D06\"><SourceConnections><TCPIPConnection"
                + " Id=\"A5B6C7D8.CS000002\" HostName=\"cs1\" Port=\"8080\"/></SourceConnections></ServerComponent>");
        JavaRun.Result r = host(seed, "A5B6C7D8.BC000001", "com.ralnoro.tools.webappconfig.tasks.WebinfpltfmProperties");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("iomsrv.httpserver.host=cs1\niomsrv.httpserver.port=8080\n"), r.output);
    }

    @Test
    void biDashboardFindsItsEventGeneratorWhenTheNameHasAnApostrophe() throws Exception {
        // Template arguments are the id digit (reused through %1$s), a suffix for the name, and
        // the service. The two apps are "Bob's Dash" (3, service Dash) and "Bob's Dash - Event
        // Generator" (4, service EvGen), both with an apostrophe in the name.
        String app = "<SoftwareComponent Id=\"A5B6C7D8.BC00000%s\" Name=\"Bob's Dash%s\"><DeployedComponents><DeployedComponent"
                + " Id=\"A5B6C7D8.BD00000%1$s\" Name=\"Registered SAS Application\"><SourceConnections><TCPIPConnection"
                + " Id=\"A5B6C7D8.BE00000%1$s\" CommunicationProtocol=\"http\" HostName=\"h1\" Port=\"80\" Service=\"/%s\"/>"
                + "</SourceConnections></DeployedComponent></DeployedComponents></SoftwareComponent>";
        Path seed = Seed.write(tmp, String.format(app, 3, "", "Dash") + String.format(app, 4, " - Event Generator", "EvGen"));
        JavaRun.Result r = host(seed, "A5B6C7D8.BC000003", "com.ralnoro.tools.webappconfig.tasks.BIDashmidProperties");
        assertEquals(0, r.exitCode, r.output);
        // The dashboard BC000003 reports its event generator's context root EvGen, showing that
        // the component holding the suffixed name was found.
        assertTrue(r.output.contains("webapp.bidashmid.event_gen.contextroot=EvGen\n"), r.output);
    }
}
