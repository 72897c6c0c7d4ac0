/*
 * Runs the web-app configuration tasks through AntRun, from build bodies written per test into a
 * temp folder. The expand tests check that writeProperty, expandAsFile, expandAsPermissionsFile
 * and expandAsUrl directives in a properties file and an XML file are replaced in place. They also
 * check that an unset property or an unclosed directive fails the build. The logging test runs
 * with LogTransformer at debug level and checks which values it masks. The last test builds
 * property source lists in PropertyRepository and checks how they merge and which ids and files
 * they refuse.
 */
package com.ralnoro.tools.webappconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.webappconfig.logging.LogTransformer;
import com.ralnoro.tools.webappconfig.propertymgmt.PropertyRepository;

/** Expand, the password-masking logger and property source lists, run by Ant from a build file. */
class FileTasksTest {

    @TempDir
    Path tmp;

    @Test
    void expandRewritesDirectivesFromProperties() throws Exception {
        Path props = tmp.resolve("app.properties");
        Path xml = tmp.resolve("app.xml");
        // b points at tmp/d/.. and c at a folder name with a space, so the written paths must come
        // out normalised and escaped.
        Files.writeString(props, "a=webappconfig.writeProperty|x|\nb=webappconfig.expandAsFile|" + AntRun.path(tmp.resolve("d/..")) + "|\n"
                + "c=webappconfig.expandAsPermissionsFile|" + AntRun.path(tmp.resolve("my dir")) + "|\n");
        Files.writeString(xml, "<a v=\"webappconfig.writeProperty|x|\" u=\"webappconfig.expandAsUrl|" + AntRun.path(tmp) + "|\"/>\n");
        // The property x is C:\y, with one backslash.
        AntRun run = AntRun.run(tmp, "<property name=\"x\" value=\"C:\\y\"/><target name=\"t\"><expand files=\""
                + AntRun.path(props) + ", " + AntRun.path(xml) + "\"/></target>", "t");
        assertNull(run.failure, run.log);
        // Expected paths use tmp's real path. E.g. with real path /t, the properties file must
        // read a=C:\\y, b=/t and c=${/}t${/}my\ dir, and the XML must read v="C:\y" and
        // u="file:/t". The backslash is doubled and the space escaped only in the properties file,
        // where c's separators also become ${/}.
        String real = tmp.toRealPath().toString();
        assertEquals("a=C:\\\\y\nb=" + real + "\nc=" + real.replace("/", "${/}") + "${/}my\\ dir\n", Files.readString(props));
        assertEquals("<a v=\"C:\\y\" u=\"file:" + real + "\"/>\n", Files.readString(xml));
    }

    @Test
    void expandFailsOnUnsetPropertyAndOpenDirective() throws Exception {
        Path props = tmp.resolve("bad.properties");
        Files.writeString(props, "a=webappconfig.writeProperty|nope|\n");
        // With nope unset, the build fails naming it and the file keeps its text.
        AntRun run = AntRun.run(tmp, "<target name=\"t\"><expand files=\"" + AntRun.path(props) + "\"/></target>", "t");
        assertTrue(run.failure.getMessage().contains("nope"), run.log);
        assertEquals("a=webappconfig.writeProperty|nope|\n", Files.readString(props));

        // The directive has no closing | after x.
        Files.writeString(props, "a=webappconfig.expandAsFile|x\n");
        run = AntRun.run(tmp, "<target name=\"t\"><expand files=\"" + AntRun.path(props) + "\"/></target>", "t");
        assertTrue(run.failure.getMessage().contains("closing delimiter"), run.log);
    }

    @Test
    void logTransformerMasksPasswords() throws Exception {
        // db.password must be masked by its name, while mypassword must not. The echoed text holds
        // a {sas002} string and a $_sas_1$ string, and each must appear as ********.
        AntRun run = AntRun.run(tmp, "<property name=\"db.password\" value=\"s3cret\"/><property name=\"mypassword\" value=\"plain\"/>"
                + "<target name=\"t\"><echo>{sas002}1A2B3C and $_sas_1$md5" + "0123456789abcdef0123456789ABCDEF$_sas_1$</echo></target>",
                "t", new LogTransformer(), Project.MSG_DEBUG);
        assertNull(run.failure, run.log);
        assertTrue(run.log.contains("db.password -> ********"), run.log);
        assertFalse(run.log.contains("s3cret") || run.log.contains("1A2B3C") || run.log.contains("0123456789abcdef"), run.log);
        assertTrue(run.log.contains("mypassword -> plain"), run.log);
        assertTrue(run.log.contains("******** and ********"), run.log);
    }

    @Test
    void propertySourceListsMergeFilesAndReferences() throws Exception {
        // a.properties has a commented k3, an empty k4 and a k5 whose value holds =. Only k1, k2
        // and k5 remain, and k5 keeps x=y.
        Files.writeString(tmp.resolve("a.properties"), "k1=a\nk2=b\n#k3=c\nk4=\nk5=x=y\n");
        Files.writeString(tmp.resolve("b.properties"), "k2=B\n");
        String a = AntRun.path(tmp.resolve("a.properties"));
        String b = AntRun.path(tmp.resolve("b.properties"));
        String missing = AntRun.path(tmp.resolve("missing.properties"));
        // psl-B takes psl-A by reference, then an optional missing file, then b.properties. b's
        // k2=B overrides A's k2=b, so later sources win.
        AntRun run = AntRun.run(tmp, "<target name=\"t\">"
                + "<propertysourcelist id=\"psl-A\"><filepropertysource file=\"" + a + "\"/></propertysourcelist>"
                + "<propertysourcelist id=\"psl-B\"><propertysourcereference refid=\"psl-A\"/>"
                + "<filepropertysource file=\"" + missing + "\" optional=\"true\"/><filepropertysource file=\"" + b + "\"/></propertysourcelist>"
                + "</target><target name=\"reuse\"><propertysourcelist id=\"psl-A\"><filepropertysource file=\"" + b + "\"/></propertysourcelist></target>"
                + "<target name=\"missing\"><propertysourcelist id=\"psl-C\"><filepropertysource file=\"" + missing + "\"/></propertysourcelist></target>", "t");
        assertNull(run.failure, run.log);
        assertEquals(Map.of("k1", "a", "k2", "b", "k5", "x=y"), Map.copyOf(PropertyRepository.getProperties("psl-A")));
        assertEquals(Map.of("k1", "a", "k2", "B", "k5", "x=y"), Map.copyOf(PropertyRepository.getProperties("psl-B")));

        // PropertyRepository keeps psl-A beyond this build, so the reuse target, run as a new
        // build, fails on that id.
        assertNotNull(PropertyRepository.getProperties("psl-A"));
        String body = Files.readString(tmp.resolve("build.xml"));
        // Keeps only the three targets, dropping the project tag and the taskdefs that run adds
        // again.
        body = body.substring(body.indexOf("<target"), body.lastIndexOf("</project>"));
        assertTrue(AntRun.run(tmp, body, "reuse").failure.getMessage().contains("Cannot reuse the property source list id psl-A"));
        assertTrue(AntRun.run(tmp, body, "missing").failure.getMessage().contains("Cannot open the file " + missing));
    }
}
