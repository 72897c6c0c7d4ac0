/*
 * Runs the maintenance wizard end to end in a child JVM under a virtual X display, then checks
 * both what its pages show and what it leaves on disk. setUp builds an install home whose
 * deployment registry lists one installed product located in the ph folder, then writes a package
 * with the given tasks. drive starts WizardDriver on that package and returns everything it
 * printed. One test clicks through to Finish and checks the launcher script and uninstall record
 * that get written. The other cancels mid-install and checks that the rollback leaves neither the
 * extracted file nor the uninstall record. Both tests are skipped when xvfb-run cannot be
 * executed.
 */
package com.ralnoro.tools.maint.mit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maintenance tool's wizard (no -silent), driven under Xvfb by {@link WizardDriver}.
 */
class MaintenanceWizardTest {

    /**
     * A fresh folder per test, so the registry, package and install folders of one test never meet
     * another's.
     */
    @TempDir
    Path dir;

    /**
     * Install home holding deploymntreg and, after a finished run, InstallMisc; set by setUp and
     * read by drive and the assertions.
     */
    File sasHome;
    /**
     * Product location written into the registry; the tasks write into it, e.g. bin/sas_en.
     */
    File ph;

    /**
     * Must run before drive, which reads sasHome. The registry has four lines under the same
     * demo|9.2 key (status, location, languages and maintlevel), each prefixed with the suffix
     * TaskHelper reports for this OS.
     */
    File setUp(String tasks) throws Exception {
        sasHome = dir.resolve("sh").toFile();
        ph = dir.resolve("ph").toFile();
        new File(sasHome, "deploymntreg").mkdirs();
        new File(ph, "bin").mkdirs();
        String host = com.ralnoro.tools.installs.it.tasks.TaskHelper.getOS_Suffix();
        Files.writeString(new File(sasHome, "deploymntreg/registry.properties").toPath(),
                host + "|demo|9.2|status=0\n" + host + "|demo|9.2|location=" + ph + "\n"
                        + host + "|demo|9.2|languages=en\n" + host + "|demo|9.2|maintlevel=0\n");
        // The tasks string becomes the package's task list, and the returned folder is the
        // packageDir handed to drive.
        File pkg = MaintenanceRunTest.writePackage(dir.resolve("pkg").toFile(), "demo", ph.getPath(), tasks);
        // Supplies the description that the finish test expects on the Welcome page.
        Files.writeString(new File(pkg, "info.properties").toPath(), "MaintenanceDescription.txt=Launcher for English\n");
        return pkg;
    }

    String drive(File pkg, String mode) throws Exception {
        // Uses the running JVM and its class path, so the child sees the test classes,
        // WizardDriver included.
        String java = System.getProperty("java.home") + "/bin/java";
        // -a lets xvfb-run pick a free display. -DcancelAfter names the text WizardDriver waits
        // for before it cancels. The arguments after mode go to the tool as its own, and stderr is
        // merged into the output used in assertion messages.
        Process p = new ProcessBuilder("/usr/bin/xvfb-run", "-a", java, "-cp", System.getProperty("java.class.path"),
                "-DcancelAfter=new.txt", WizardDriver.class.getName(), mode,
                "-sashome", sasHome.getPath(), "-packageDir", pkg.getPath(), "-testMode", "true")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot block on a full pipe;
        // this returns once the child closes its output.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails if the child still runs after two minutes. WizardDriver's exit codes 2 (timeout)
        // and 3 (wizard did not end) fail on the next line, with the output as the message.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    @Test
    void wizardInstallsThePackageFromStartToWrapUp() throws Exception {
        assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "xvfb-run is needed for the wizard");
        File pkg = setUp("<unixshortcut langCode=\"en\" sasConfigFile=\"sasv9.cfg\" langDBCS=\"false\"/>");

        String out = drive(pkg, "finish");

        // (?s) lets . cross line breaks, so each check ties a "PAGE: <title> |" line to text that
        // follows it.
        assertTrue(out.matches("(?s).*PAGE: Welcome \\|.*Launcher for English.*"), out);
        assertTrue(out.matches("(?s).*PAGE: Summary of Changes \\|.*Files to be added:.*" + ph + "/bin/sas_en.*"), out);
        assertTrue(out.matches("(?s).*PAGE: Installing \\|.*100% Complete.*Installation complete\\..*"), out);
        assertTrue(out.matches("(?s).*PAGE: Installation Complete \\|.*The installation is complete.*"), out);
        assertTrue(out.contains("Leaving the wizard with exit code 0"), out);
        // The generated launcher must carry the absolute product location.
        assertTrue(Files.readString(new File(ph, "bin/sas_en").toPath()).contains("SAS_INSTALL_ROOT=" + ph.getAbsolutePath()));
        assertTrue(Files.readString(new File(sasHome, "InstallMisc/uninstall.xml").toPath()).contains("<hotfix ProductLanguage=\"en\" id=\"101\">"));
    }

    @Test
    void cancelDuringProgressRollsBack() throws Exception {
        assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "xvfb-run is needed for the wizard");
        // The sleep task between extract and hello keeps the progress page up long enough for the
        // driver to see new.txt and cancel while installing is still under way.
        File pkg = setUp("<extract filename=\"core.xml\"/><execute command=\"sleep\" args=\"3\"/><hello/>");
        // core.zip holds the one file that the extract task unpacks; core.xml lists it as a file
        // with mode 644.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(pkg, "core.zip")))) {
            zip.putNextEntry(new ZipEntry("new.txt"));
            zip.write("new".getBytes(StandardCharsets.UTF_8));
        }
        Files.writeString(new File(pkg, "core.xml").toPath(),
                "<zip><contents><entry name=\"new.txt\" type=\"file\" mode=\"644\"/></contents></zip>");

        String out = drive(pkg, "cancel");

        assertTrue(out.contains("QUESTION: Do you want to cancel the installation?"), out);
        assertTrue(out.matches("(?s).*PAGE: Installing \\|.*Rollback Complete.*rolled back.*"), out);
        // After rollback, neither the extracted file nor the uninstall record may remain.
        assertFalse(new File(ph, "new.txt").exists(), out);
        assertFalse(new File(sasHome, "InstallMisc/uninstall.xml").exists(), out);
    }
}
