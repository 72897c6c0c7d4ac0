/*
 * Runs install wizard beans in a child Java process through WizardRun and checks the text it
 * prints. Each -resolve argument shows up as "expression -> value", and bean results appear as
 * name=value lines. AddCommandLine registers the $SAS, $SUB and $J resolvers and turns options
 * such as -sashome, -productlocale, -locales and -wizardlocale into values. The other cases run a
 * single action and check a resolved property, a written log file or the process exit code.
 */
package com.ralnoro.tools.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

/** AddCommandLine's startup beans and resolvers, and the simple actions, through the runner. */
class CommandLineAndResolverBeansTest {

    @TempDir
    Path tmp;

    @Test
    void resolversRegisteredByAddCommandLine() throws Exception {
        // Given the expected output, $SUB(a.b.c,.,/) replaces each "." in its first argument with
        // "/", giving a/b/c. $SAS(temp) resolves to the child JVM's java.io.tmpdir.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "AddCommandLine", "-sashome", "/opt/x",
                "-resolve", "$SAS(install)", "-resolve", "$SAS(temp)", "-resolve", "$SUB(a.b.c,.,/)");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("$SAS(install) -> /opt/x\n"), r.output);
        assertTrue(r.output.contains("$SAS(temp) -> " + System.getProperty("java.io.tmpdir") + "\n"), r.output);
        assertTrue(r.output.contains("$SUB(a.b.c,.,/) -> a/b/c\n"), r.output);
    }

    @Test
    void productLocaleSetsDocLocale() throws Exception {
        // "de_de" comes back as de_DE, with the country part in upper case.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "AddCommandLine", "-productlocale", "de_de",
                "-resolve", "$J(docLocale)");
        assertTrue(r.output.contains("$J(docLocale) -> de_DE\n"), r.output);
    }

    @Test
    void wizardLocaleForcesAnOfferedLocaleElseLetsTheUserChoose() throws Exception {
        // "fr" is one of the offered -locales, so it becomes the default with select option 4.
        // "de" is not offered, so the default stays null and option 3 lets the user choose.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "AddCommandLine", "-locales", "en,fr", "-wizardlocale", "fr");
        assertTrue(r.output.contains("wizard.defaultLocale=fr\nwizard.localeSelectOption=4\n"), r.output);
        r = WizardRun.run(tmp.toFile(), "AddCommandLine", "-locales", "en,fr", "-wizardlocale", "de");
        assertTrue(r.output.contains("wizard.defaultLocale=null\nwizard.localeSelectOption=3\n"), r.output);
    }

    @Test
    void setJavaPropResolvesItsValue() throws Exception {
        // The value holds a $J expression, which is resolved before it is stored: $J(x.y) then
        // prints the home directory, not the literal text.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "SetJavaProp", "-W", "propertyName=x.y",
                "-W", "value=$J(user.home)", "-resolve", "$J(x.y)");
        assertTrue(r.output.contains("$J(x.y) -> " + System.getProperty("user.home") + "\n"), r.output);
    }

    @Test
    void customLogWritesToItsOutputFile() throws Exception {
        Path log = tmp.resolve("w.log");
        // errorType 3 gives the "wrn:" prefix, followed by the action's class name and the message
        // text.
        WizardRun.run(tmp.toFile(), "CustomLogWizardAction", "-W", "errorType=3", "-W", "msgText=hi",
                "-W", "outputFile=" + log);
        assertEquals("wrn: com.ralnoro.tools.install.CustomLogWizardAction: hi\n", Files.readString(log));
    }

    @Test
    void setReturnCodeGivesTheExitCode() throws Exception {
        // The runner's exit code carries the returnCode property.
        assertEquals(7, WizardRun.run(tmp.toFile(), "SetReturnCode", "-W", "returnCode=7").exitCode);
    }

    @Test
    void findHostNameSetsLocalhostName() throws Exception {
        // The expected name comes from the same Java lookup on this machine, so the check does not
        // depend on a fixed host.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "FindHostName", "-resolve", "$J(localhost.name)");
        assertTrue(r.output.contains("$J(localhost.name) -> " + InetAddress.getLocalHost().getHostName() + "\n"),
                r.output);
    }
}
