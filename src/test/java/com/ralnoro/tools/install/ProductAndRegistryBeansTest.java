/*
 * Runs product-tree, installed-object and Windows registry beans through WizardRun. Passing
 * -Dos.name=Windows 10 to the child JVM turns on Windows behavior; registry writes then go to
 * ITR.dat and win32registry.txt under the temporary directory. The installed helper writes a fixed
 * installed-object list to vpd.txt and cuts the output down to the install, installLocation and
 * installStatus lines, so the three ObjectAlreadyInstalled variants are compared as whole strings.
 */
package com.ralnoro.tools.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

/** product tree, installed-object registry and Windows registry beans, through the runner. */
class ProductAndRegistryBeansTest {

    /**
     * This os.name is seen only by the child JVM; the test JVM keeps its own.
     */
    private static final List<String> WINDOWS = List.of("-Dos.name=Windows 10");
    /**
     * In the Java literal, each doubled backslash becomes one, so the key is SOFTWARE\SAS\X.
     */
    private static final String KEY = "key=SOFTWARE\\SAS\\X";

    @TempDir
    Path tmp;

    private JavaRun.Result windows(String... args) throws Exception {
        return WizardRun.run(tmp.toFile(), null, WINDOWS, args);
    }

    /**
     * Arguments are the bean, then "-vpd vpd.txt", then "-W" and one property per entry. For two
     * properties the array has 3 + 2 * 2 = 7 entries.
     */
    private String installed(String bean, String... props) throws Exception {
        Files.writeString(tmp.resolve("vpd.txt"), "U|9.1|9.1|0|/opt/u91|3\nU|9.2|9.2|0|/opt/u92|3\nU|9.2|9.2|1|/opt/u92b|2\nW|10.1|10.1|0|/opt/w|3\n");
        String[] args = new String[3 + 2 * props.length];
        args[0] = bean;
        args[1] = "-vpd";
        args[2] = "vpd.txt";
        for (int i = 0; i < props.length; i++) {
            args[3 + 2 * i] = "-W";
            args[4 + 2 * i] = props[i];
        }
        String out = WizardRun.run(tmp.toFile(), args).output;
        // The slice ends 15 characters after the start of "installStatus=", which is the
        // 14-character label plus one digit. This assumes a single-digit status.
        return out.substring(out.indexOf("install="), out.indexOf("installStatus=") + 15);
    }

    @Test
    void wizCopyToProductSetsTheBeanProperty() throws Exception {
        Files.writeString(tmp.resolve("product.txt"), "B.installLocation=/opt/b\n");
        // The $J expression in source is resolved before it is written into product.txt as
        // B.installLocation.
        WizardRun.run(tmp.toFile(), "WizCopyToProduct", "-product", "product.txt", "-W", "source=$J(user.home)",
                "-W", "destinationBean=B", "-W", "destinationProperty=installLocation");
        assertTrue(Files.readString(tmp.resolve("product.txt"))
                .contains("B.installLocation=" + System.getProperty("user.home") + "\n"));
    }

    @Test
    void enableFeatureActivatesTheDocumentationOfTheProductLocale() throws Exception {
        // The tree has components de and fr of class ProductComponent under documentation, plus
        // "note" of another class, which is never activated.
        String component = ".class=com.installshield.product.ProductComponent\n";
        String tree = "de.parent=documentation\nde.name=de\nde" + component + "fr.parent=documentation\nfr.name=fr\nfr"
                + component + "note.parent=documentation\nnote.name=note\nnote.class=other\ndocumentation.class=x\n";
        Files.writeString(tmp.resolve("p.txt"), tree);
        String out = WizardRun.run(tmp.toFile(), "AddCommandLine", "EnableFeature", "-product", "p.txt",
                "-productlocale", "eml").output;
        // With product locale "eml" both documentation components become active; with "de" only de
        // does.
        assertTrue(out.contains("product de.active=true") && out.contains("product fr.active=true"), out);
        assertFalse(out.contains("note.active"), out);
        // p.txt is reset so that the second run starts from the same input as the first.
        Files.writeString(tmp.resolve("p.txt"), tree);
        out = WizardRun.run(tmp.toFile(), "AddCommandLine", "EnableFeature", "-product", "p.txt",
                "-productlocale", "de").output;
        assertTrue(out.contains("product de.active=true") && !out.contains("fr.active"), out);
    }

    @Test
    void objectAlreadyInstalledNeedsTheFormatAndTakesTheNewestInstance() throws Exception {
        // Each string compares all three lines. Format 9.1 finds /opt/u91. Format 9.2 with default
        // properties finds nothing, giving false, an empty location and status 0. Adding
        // ignoreVersions=false with major 9 and minor 2 picks /opt/u92b with status 2 over
        // /opt/u92.
        assertEquals("install=true\ninstallLocation=/opt/u91\ninstallStatus=3",
                installed("ObjectAlreadyInstalled", "key=U", "format=9.1"));
        assertEquals("install=false\ninstallLocation=\ninstallStatus=0",
                installed("ObjectAlreadyInstalled", "key=U", "format=9.2"));
        assertEquals("install=true\ninstallLocation=/opt/u92b\ninstallStatus=2",
                installed("ObjectAlreadyInstalled", "key=U", "ignoreVersions=false", "major=9", "minor=2", "format=9.2"));
    }

    @Test
    void objectAlreadyInstalledNoFormatIgnoresTheFormat() throws Exception {
        // No format property is needed here: major 9, minor 2 finds /opt/u92b, and minor 3 matches
        // no record.
        assertEquals("install=true\ninstallLocation=/opt/u92b\ninstallStatus=2",
                installed("ObjectAlreadyInstalledNoFormat", "key=U", "ignoreVersions=false", "major=9", "minor=2"));
        assertEquals("install=false\ninstallLocation=\ninstallStatus=0",
                installed("ObjectAlreadyInstalledNoFormat", "key=U", "ignoreVersions=false", "major=9", "minor=3"));
    }

    @Test
    void objectAlreadyInstalledExComparesByDepthAndMode() throws Exception {
        // compareMode 1 with minor 2 finds /opt/u92, and with minor 3 finds nothing. compareDepth
        // 1 with ignoreFormat=true then accepts /opt/u91. compareMode 2 finds nothing without a
        // format and /opt/u92 with format 9.2.
        String ex = "ObjectAlreadyInstalledEx";
        assertEquals("install=true\ninstallLocation=/opt/u92\ninstallStatus=3",
                installed(ex, "key=U", "ignoreVersions=false", "major=9", "minor=2", "compareMode=1"));
        assertEquals("install=false\ninstallLocation=\ninstallStatus=0",
                installed(ex, "key=U", "ignoreVersions=false", "major=9", "minor=3", "compareMode=1"));
        assertEquals("install=true\ninstallLocation=/opt/u91\ninstallStatus=3",
                installed(ex, "key=U", "ignoreVersions=false", "major=9", "minor=3", "compareMode=1",
                        "compareDepth=1", "ignoreFormat=true"));
        assertEquals("install=false\ninstallLocation=\ninstallStatus=0",
                installed(ex, "key=U", "ignoreVersions=false", "major=9", "minor=2", "compareMode=2"));
        assertEquals("install=true\ninstallLocation=/opt/u92\ninstallStatus=3",
                installed(ex, "key=U", "ignoreVersions=false", "major=9", "minor=2", "compareMode=2", "format=9.2"));
        // mode 1 compares formats by their numbers: 10.1 is at or above 9.4
        assertEquals("install=true\ninstallLocation=/opt/w\ninstallStatus=3", installed(ex, "key=W", "format=9.4"));
    }

    @Test
    void registryValueIsSetReadBackAndDeletedOnWindows() throws Exception {
        // One set writes the value to both files: ITR.dat takes a HKEY_LOCAL_MACHINE/ section, a
        // quoted name and value, and CRLF line ends; win32registry.txt takes a backslash section
        // and a plain name=value line. Get then reads the value back. After the delete, the
        // section is gone, and get returns false with an empty value.
        JavaRun.Result r = windows("WizRegDBSetKeyValueEx", "-W", KEY, "-W", "name=path", "-W", "value=/opt/sas");
        assertTrue(r.output.contains("returnValue=true\n"), r.output);
        assertTrue(Files.readString(tmp.resolve("C:\\Program Files\\SAS\\Install\\ITR.dat"))
                .contains("[HKEY_LOCAL_MACHINE/SOFTWARE\\SAS\\X]\r\n\"path\"=\"/opt/sas\"\r\n"));
        assertTrue(Files.readString(tmp.resolve("win32registry.txt"))
                .contains("[HKEY_LOCAL_MACHINE\\SOFTWARE\\SAS\\X]\npath=/opt/sas\n"));
        r = windows("WizRegDBGetKeyValueEx", "-W", KEY, "-W", "name=path");
        assertTrue(r.output.contains("returnValue=true\n") && r.output.contains("value=/opt/sas\n"), r.output);
        r = windows("WizRegDBDeleteKey", "-W", KEY);
        assertTrue(r.output.contains("returnValue=true\n"), r.output);
        assertFalse(Files.readString(tmp.resolve("win32registry.txt")).contains("X]"));
        r = windows("WizRegDBGetKeyValueEx", "-W", KEY, "-W", "name=path");
        assertTrue(r.output.contains("returnValue=false\n") && r.output.contains("value=\n"), r.output);
        // a key file that cannot be written is reported as a failure
        Path itr = tmp.resolve("C:\\Program Files\\SAS\\Install\\ITR.dat");
        // Replacing ITR.dat with a directory makes the key file unwritable, so set and delete must
        // both report returnValue=false.
        Files.delete(itr);
        Files.createDirectory(itr);
        r = windows("WizRegDBSetKeyValueEx", "-W", KEY, "-W", "name=path", "-W", "value=/opt/sas");
        assertTrue(r.output.contains("returnValue=false\n"), r.output);
        assertTrue(windows("WizRegDBDeleteKey", "-W", KEY).output.contains("returnValue=false\n"));
    }

    @Test
    void registryKeyOfOneLevel() throws Exception {
        // A key of a single component must be written and deleted like a deeper one.
        JavaRun.Result r = windows("WizRegDBSetKeyValueEx", "-W", "key=SOFTWARE", "-W", "name=a", "-W", "value=b");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(Files.readString(tmp.resolve("win32registry.txt")).contains("[HKEY_LOCAL_MACHINE\\SOFTWARE]\na=b\n"));
        r = windows("WizRegDBDeleteKey", "-W", "key=SOFTWARE");
        assertEquals(0, r.exitCode, r.output);
        assertFalse(Files.readString(tmp.resolve("win32registry.txt")).contains("SOFTWARE"));
    }

    @Test
    void registryBeansDoNothingOffWindows() throws Exception {
        // Without the Windows os.name every bean returns false, even with a root given, and no
        // registry file is created.
        for (String bean : new String[] {"WizRegDBSetKeyValueEx", "WizRegDBGetKeyValueEx", "WizRegDBDeleteKey"}) {
            JavaRun.Result r = WizardRun.run(tmp.toFile(), bean, "-W", KEY, "-W", "root=HKEY_LOCAL_MACHINE");
            assertTrue(r.output.contains("returnValue=false\n"), r.output);
        }
        assertFalse(Files.exists(tmp.resolve("win32registry.txt")));
    }

    @Test
    void updateArDisplayNameSetsTheUninstallEntry() throws Exception {
        Path reg = tmp.resolve("win32registry.txt");
        Files.writeString(reg, "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\U]\n"
                + "DisplayName=old\n");
        // -P sets product properties, so $P(displayName) resolves to Demo. The entry's DisplayName
        // then changes from "old" to "Demo 9.4".
        windows("UpdateARDisplayName", "-P", "key=U", "-P", "displayName=Demo", "-W", "displayNameValue=$P(displayName) 9.4");
        assertTrue(Files.readString(reg).contains("\\Uninstall\\U]\nDisplayName=Demo 9.4\n"));
    }

    @Test
    void shortPathIsThePathItselfHereAndAnErrorForAMissingOne() throws Exception {
        // On this host $SHORT of an existing path is the path itself. A missing path resolves to
        // an "ERROR: path not found" text instead of failing the run.
        String out = WizardRun.run(tmp.toFile(), "AddCommandLine", "-resolve", "$SHORT(" + tmp + ")",
                "-resolve", "$SHORT(" + tmp + "/missing)").output;
        assertTrue(out.contains("$SHORT(" + tmp + ") -> " + tmp + "\n"), out);
        assertTrue(out.contains("$SHORT(" + tmp + "/missing) -> ERROR: path not found"), out);
    }
}
