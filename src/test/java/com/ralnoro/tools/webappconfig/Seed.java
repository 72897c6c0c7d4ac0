/*
 * Writes seed.xml for the web-app configuration tests as one Metadata element wrapping BASE and
 * any extra objects, and gives the matching -D option for child JVMs.
 */
package com.ralnoro.tools.webappconfig;

import java.nio.file.Files;
import java.nio.file.Path;

/** Seed files of the metadata server stand-in for the web-app configuration tests. */
final class Seed {

    /** Repository manager and foundation, the connecting login, and a web application with its connection. */
    static final String BASE = """
        <Repository Id="A0000001.A0000001" Name="REPOSMGR" SASPWAlias="saspw" ServerModelVersion="15.0"/>
        <Repository Id="A0000001.A5B6C7D8" Name="Foundation" RepositoryType="FOUNDATION"/>
        <Login Id="A5B6C7D8.AA000001" UserID="sasadm@saspw" Password="pw"/>
        <SoftwareComponent Id="A5B6C7D8.BC000001" Name="Web App" ClassIdentifier="wa">
          <DeployedComponents>
            <DeployedComponent Id="A5B6C7D8.BD000001" Name="Registered SAS Application">
              <SourceConnections>
                <TCPIPConnection Id="A5B6C7D8.BE000001" Name="Connection URI" CommunicationProtocol="http" HostName="h1" Port="8080" Service="/SASFoo"/>
              </SourceConnections>
            </DeployedComponent>
          </DeployedComponents>
          <PropertySets>
            <PropertySet Id="A5B6C7D8.BF000001" Name="Application Configuration">
              <SetProperties><Property Id="A5B6C7D8.BG000001" Name="sasds.engine.protocol" DefaultValue="bridge"/></SetProperties>
            </PropertySet>
          </PropertySets>
          <Notes>
            <TextStore Id="A5B6C7D8.BH000001" Name="Public Configuration Properties" StoredText="a=1&#10;keep=2&#10;"/>
            <TextStore Id="A5B6C7D8.BH000002" Name="Private Configuration Properties" StoredText="12byte=avarwemid&#10;a=3&#10;"/>
          </Notes>
        </SoftwareComponent>
        """;

    /**
     * Holds only static members, so no instances.
     */
    private Seed() {
    }

    /** Writes seed.xml in dir with the base objects and the extra ones. */
    static Path write(Path dir, String extra) throws Exception {
        // Always the same name in dir, so a second write in the same folder replaces the first.
        Path seed = dir.resolve("seed.xml");
        // extra is appended as raw text without checks; with an empty string the seed holds BASE
        // alone.
        Files.writeString(seed, "<Metadata>" + BASE + extra + "</Metadata>");
        return seed;
    }

    static String arg(Path seed) {
        // The JVM-option form of the property that MetadataTasksTest sets in-process, for tests
        // that start a child JVM.
        return "-Dcom.ralnoro.metadata.seed=" + seed;
    }
}
