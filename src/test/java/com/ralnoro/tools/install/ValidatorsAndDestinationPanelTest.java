/*
 * Launches each validator or the destination panel by name in a separate JVM through WizardRun,
 * passing bean properties as flag and value pairs and, for the panel, typed answers on standard
 * input, then checks the printed text and the file system. Validators print their verdict as a
 * "result=true" or "result=false" line, with any message led by the field caption. The panel
 * prints its prompt, then the chosen location both as a product property and as a quoted -P
 * option.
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

/** field validators and the alternate destination panel on the console, through the runner. */
class ValidatorsAndDestinationPanelTest {

    @TempDir
    Path tmp;

    /**
     * Builds the runner arguments: the bean name, then one flag and value per property. A property
     * that starts with a dash supplies its own two-character flag, and all others get -W. For
     * example, ("PortValidator", "-Vpw=abc", "field.value=1") gives PortValidator -V pw=abc -W
     * field.value=1, which fills 1 + 2 × 2 = 5 slots.
     */
    private String validate(String validator, String... props) throws Exception {
        String[] args = new String[1 + 2 * props.length];
        args[0] = validator;
        for (int i = 0; i < props.length; i++) {
            args[1 + 2 * i] = props[i].startsWith("-") ? props[i].substring(0, 2) : "-W";
            args[2 + 2 * i] = props[i].startsWith("-") ? props[i].substring(2) : props[i];
        }
        return WizardRun.run(tmp.toFile(), args).output;
    }

    @Test
    void valueAndPasswordMustNotBeBlank() throws Exception {
        // A value of one space must count as blank, and the caption "Name:" must lead the message.
        String out = validate("ValueEnteredValidator", "field.value= ", "field.caption=Name:");
        assertTrue(out.contains("Name: You must enter a value for this field.") && out.contains("result=false\n"), out);
        assertTrue(validate("ValueEnteredValidator", "field.value=x").contains("result=true\n"));
        assertTrue(validate("PasswordValidator", "field.value=").contains("result=false\n"));
        assertTrue(validate("PasswordValidator", "field.value=s3cret").contains("result=true\n"));
    }

    @Test
    void confirmedPasswordMustEqualTheResolvedData() throws Exception {
        // -V defines the variable pw, and validatorData $V(pw) must resolve to its value before it
        // is compared with the typed value.
        assertTrue(validate("PasswordEnteredValidator", "-Vpw=abc", "field.value=abc", "field.validatorData=$V(pw)")
                .contains("result=true\n"));
        String out = validate("PasswordEnteredValidator", "-Vpw=abc", "field.value=abd", "field.validatorData=$V(pw)");
        assertTrue(out.contains("do not match") && out.contains("result=false\n"), out);
    }

    @Test
    void portMustBeANumberFrom1To65535() throws Exception {
        assertTrue(validate("PortValidator", "field.value=8080").contains("result=true\n"));
        // 70000 exceeds 65535, so the range check fails; 80a below fails because it is not a
        // number.
        String out = validate("PortValidator", "field.value=70000", "field.caption=Port:");
        assertTrue(out.contains("Port: You must enter a port number between 1 and 65535.") && out.contains("result=false\n"), out);
        assertTrue(validate("PortValidator", "field.value=80a").contains("result=false\n"));
    }

    @Test
    void jreMustHoldJavaAndNotBeATemporaryCopy() throws Exception {
        assertTrue(validate("JREExistsValidator", "field.value=" + System.getProperty("java.home"),
                "field.validatorData=java").contains("result=true\n"));
        String out = validate("JREExistsValidator", "field.value=/no/such/jre", "field.validatorData=java");
        assertTrue(out.contains("does not exist") && out.contains("result=false\n"), out);
        // An empty bin/java under the test's temporary directory is enough for the existence
        // check. That directory lies inside the JVM's default temp area, so it is refused as a
        // temporary copy; toRealPath passes the path with links resolved.
        Files.createDirectories(tmp.resolve("jre/bin"));
        Files.writeString(tmp.resolve("jre/bin/java"), "");
        out = validate("JREExistsValidator", "field.value=" + tmp.resolve("jre").toRealPath(), "field.validatorData=java");
        assertTrue(out.contains("temporary copy of Java") && out.contains("result=false\n"), out);
        Files.createDirectories(tmp.resolve("j"));
        // Moving the child JVM's java.io.tmpdir to tmp/j puts the same jre directory outside it,
        // and the check now passes.
        out = WizardRun.run(tmp.toFile(), null, List.of("-Djava.io.tmpdir=" + tmp.resolve("j")), "JREExistsValidator",
                "-W", "field.value=" + tmp.resolve("jre").toRealPath(), "-W", "field.validatorData=java").output;
        assertTrue(out.contains("result=true\n"), out);
    }

    @Test
    void consolePanelWritesTheNewDestinationAndCreatesIt() throws Exception {
        Path dest = tmp.resolve("q/r");
        // Standard input answers the Directory Name prompt with dest. The bracketed default is the
        // current installLocation p, and createDirectoryResponse=yes lets the panel create the
        // missing folder.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), dest + "\n", List.of(), "AlternateDestinationPanel",
                "-W", "targetBeanID=GibmonJar-2", "-P", "displayName=Demo", "-P", "GibmonJar-2.installLocation=" + tmp.resolve("p"),
                "-V", "createDirectoryResponse=yes");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Demo install location") && r.output.contains("Directory Name: [" + tmp.resolve("p") + "]"),
                r.output);
        assertTrue(r.output.contains("product GibmonJar-2.installLocation=" + dest + "\n"), r.output);
        assertTrue(r.output.contains("option -P GibmonJar-2.installLocation=\"" + dest + "\"\n"), r.output);
        assertTrue(Files.isDirectory(dest));
    }

    @Test
    void consolePanelRefusesAnEmptyDestinationAndCreatesNothingUnasked() throws Exception {
        Path dest = tmp.resolve("z");
        // The first line of blanks must be refused and asked again, and the second answer
        // accepted. With no createDirectoryResponse set, the folder is recorded but not created.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "  \n" + dest + "\n", List.of(), "AlternateDestinationPanel",
                "-W", "targetBeanID=B", "-P", "B.installLocation=" + tmp);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Please enter a destination folder."), r.output);
        assertTrue(r.output.contains("product B.installLocation=" + dest + "\n"), r.output);
        assertFalse(Files.exists(dest));
    }
}
