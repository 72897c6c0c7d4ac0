/*
 * Runs JESHelper, FTPHelper, DataSetParamValidator and DynamicAllocate against the shell scripts
 * copied from stubs/zos and against a JesFtpServer listening on port 21. One temporary tool folder
 * and one Controller are built before all tests and shared by them. The job helpers are judged by
 * what they return and by the text they leave in MvsextractTask's static job status map, keyed by
 * member name. The validator writes its messages into a StringBuffer, which the test clears
 * between checks.
 */
package com.ralnoro.tools.installs.it.zos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallationContext;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.util.SasPasswordString;

import zos.jes.JesFtpServer;

/**
 * The z/OS job and data set helpers against the host stand-ins: the USS command scripts of
 * stubs/zos in the tool folder's zos/ and the JES FTP server stand-in.
 */
class ZosHelpersTest {

    @TempDir
    static Path tool;
    static Controller controller;

    @BeforeAll
    static void toolFolder() throws Exception {
        // The scripts are looked up relative to the working directory, so the tests must run from
        // the folder that holds stubs/zos. COPY_ATTRIBUTES keeps the copies' file attributes, such
        // as permissions, where the file system supports them.
        Files.createDirectories(tool.resolve("zos"));
        for (File script : new File("stubs/zos").listFiles()) {
            Files.copy(script.toPath(), tool.resolve("zos").resolve(script.getName()), StandardCopyOption.COPY_ATTRIBUTES);
        }
        // Only the install app location is overridden, so each helper built from this controller
        // finds its scripts under tool/zos.
        controller = new Controller() {
            @Override
            public String getInstallAppLocation() {
                return tool.toString();
            }
        };
        // the helpers report their progress to the current install
        controller.getInstallContexts().put("zos", new InstallationContext(controller));
        // The alt-sku matches the key of the context put just above.
        controller.setAltSku("zos");
    }

    @Test
    void jesHelperSucceedsOnlyForMaxCCZero() throws Exception {
        JESHelper jes = new JESHelper(controller);
        assertTrue(jes.submitJob("MEMB1", "//GOOD JOB (1)\n//S1 EXEC PGM=IEFBR14\n//S2 EXEC PGM=IEBCOPY\n"));
        // A passing job reports its job name and the number the stub assigns, here the first one.
        assertEquals(" -- Successful: GOOD(JOB00001)", MvsextractTask.getJobStatus().get("MEMB1"));

        // The step named ABEND2 is what makes this job fail.
        assertFalse(jes.submitJob("MEMB2", "//BAD JOB (1)\n//S1 EXEC PGM=IEFBR14\n//ABEND2 EXEC PGM=X\n"));
        // Only this text is trimmed, so its leading spacing is not checked.
        assertEquals("-- Failed: BAD(JOB00002) -- Abended(RC=S000 U4000)", MvsextractTask.getJobStatus().get("MEMB2").trim());
    }

    @Test
    void ftpHelperJudgesTheJobByItsConditionCodes() throws Exception {
        JesFtpServer jes = new JesFtpServer(21);
        jes.start();
        try {
            SSNResource bundle = new SSNResource(FTPHelper.class);
            // The password is handed over encoded, and the same resource bundle fills both bundle
            // arguments.
            FTPHelper ftp = new FTPHelper("127.0.0.1", "ibmuser", SasPasswordString.encode("secret"), true, bundle, bundle);
            assertTrue(ftp.submitJob("MEMB1", "//GOOD JOB (1)\n//S1 EXEC PGM=IEFBR14\n//S2 EXEC PGM=IEBCOPY\n"));
            assertEquals(" -- Job completed: JOB00001", MvsextractTask.getJobStatus().get("MEMB1"));
            assertFalse(ftp.submitJob("MEMB2", "//BAD JOB (1)\n//S1 EXEC PGM=IEFBR14\n//FAIL2 EXEC PGM=X\n"));
            assertEquals(" -- Job failed: JOB00002", MvsextractTask.getJobStatus().get("MEMB2"));
        } finally {
            jes.close();
        }
    }

    @Test
    void dataSetParamValidatorPassesOnTheCommandsExitCodes() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("zos.high.level.qualifier", "abc");
        properties.setProperty("zos.job.diskunit", "sysda");
        properties.setProperty("zos.sms.sc", "std");
        // This data class is what makes the PDS/E SMS check fail below.
        properties.setProperty("zos.sms.pdse.dc", "bad.class");
        java.util.logging.Logger log = java.util.logging.Logger.getLogger("sdw");
        DataSetParamValidator validator = new DataSetParamValidator(properties, tool.toString(), log, true);
        StringBuffer msgs = new StringBuffer();
        // Each assertion shows msgs on failure, so a wrong result shows the command output.
        assertTrue(validator.checkHighLevelQualifier("abc", msgs), msgs.toString());
        assertTrue(validator.checkDiskUnit("3390", msgs) && validator.checkSMS(msgs) && validator.checkTempUnit("vio", msgs)
                && validator.checkVolDisk("sys001", msgs), msgs.toString());
        // Passing checks add nothing to msgs.
        assertEquals("", msgs.toString());

        // A qualifier that starts with a digit fails; the command's own output comes before the
        // validator's line.
        assertFalse(validator.checkHighLevelQualifier("9ab", msgs));
        assertTrue(msgs.toString().contains("NOT ALLOCATED, INVALID DATA SET NAME\nThe High-Level Qualifier value 9ab is not valid.\n"), msgs.toString());
        // msgs is never cleared by the validator, so each negative case starts from empty.
        msgs.setLength(0);
        assertFalse(validator.checkSMSPDSE(msgs));
        assertTrue(msgs.toString().endsWith("CLASS BAD.CLASS IS NOT DEFINED\nThe PDS/E SMS parameters are not valid.\n"), msgs.toString());
        msgs.setLength(0);
        assertFalse(validator.checkVolDisk("xx", msgs));
        // The volume name appears upper-cased both in the command output and in the validator's
        // lines.
        assertEquals("VOLUME XX NOT FOUND\nThe volume XX was not found.\nThe VOLDISK value XX is not valid.\n", msgs.toString());

        // the control data set exists, and the allocation command cannot be run
        String sasHome = System.getProperty("SASHome");
        // cntlDsAvailable looks for data sets under SASHome, so it is pointed at the tool folder
        // and restored afterwards.
        System.setProperty("SASHome", tool.toString());
        try {
            properties.setProperty("cntl.qualifier", "v94");
            // The name is the qualifier abc upper-cased, then cntl.qualifier v94, then CNTL.
            Files.createDirectories(tool.resolve("datasets/ABC.V94.CNTL"));
            msgs.setLength(0);
            assertTrue(validator.cntlDsAvailable(msgs), msgs.toString());
            // No scripts exist under this location, so the allocation command cannot run.
            validator = new DataSetParamValidator(properties, tool.resolve("nowhere").toString(), log, true);
            assertFalse(validator.cntlDsAvailable(msgs));
            assertTrue(msgs.toString().startsWith("The data set ABC.V94.CNTL could not be allocated.\n"), msgs.toString());
        } finally {
            if (sasHome == null) {
                System.clearProperty("SASHome");
            } else {
                System.setProperty("SASHome", sasHome);
            }
        }
    }

    @Test
    void dynamicAllocateIsTrueOnlyWhenTheAllocationWorks() throws Exception {
        DynamicAllocate allocate = new DynamicAllocate(controller);
        // An allocation that works shows up as a folder under datasets.
        assertTrue(allocate.allocateDataset("ABC.NEW.LIB", "STD", null, null, "SYS001"));
        assertTrue(Files.isDirectory(tool.resolve("datasets/ABC.NEW.LIB")));
        // The same name again fails because the data set already exists.
        assertFalse(allocate.allocateDataset("ABC.NEW.LIB", null, null, null, null));
        // The stub does not find volume XX, so this allocation fails.
        assertFalse(allocate.allocateDataset("ABC.OTHER.LIB", null, null, null, "XX"));
    }
}
