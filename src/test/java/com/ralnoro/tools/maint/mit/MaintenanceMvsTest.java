package com.ralnoro.tools.maint.mit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.testutil.JavaRun;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zos.jes.JesFtpServer;

/**
 * The maintenance tool's z/OS hot fix (mvsextract, AssembleMVSJobcode) on stand-in data sets: the jobs are assembled
 * from the job form and its bucket, and written to the control data set or submitted to the JES FTP stand-in.
 */
class MaintenanceMvsTest {

    @TempDir
    Path dir;

    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** The tool folder (the classes, MVSResources), the templates and the package; a SASHome per run. */
    Path fixture(String hotfixStep) throws Exception {
        Path tool = dir.resolve("tool");
        Files.createDirectories(tool);
        // the tool is the folder of the jar that holds MITController
        Path classes = new File(MITController.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(tool.resolve("mit.jar")));
                java.util.stream.Stream<Path> mit = Files.list(classes.resolve("com/ralnoro/tools/maint/mit"))) {
            for (Path c : (Iterable<Path>) mit.filter(p -> p.getFileName().toString().startsWith("MITController"))::iterator) {
                jar.putNextEntry(new JarEntry(classes.relativize(c).toString()));
                jar.write(Files.readAllBytes(c));
            }
        }
        Path resources = tool.resolve("MVSResources");
        write(resources.resolve("ddname.txt"), "DDNAME CNTL\n");
        write(resources.resolve("UTILIB.XMT"), "XMIT");
        // the order's control data set as IEBUPDTE input, in EBCDIC
        Files.write(resources.resolve("R13D92W0"), String.join("\n", "./ ADD NAME=ZEDITMKI", "//* maker for %SYSNAME.",
                "//RECUTIL EXEC PGM=IKJEFT01", "./ ADD NAME=SASEDITP", "//* proc", "./ ENDUP", "").getBytes(Charset.forName("IBM1047")));
        Path templates = dir.resolve("T");
        write(templates.resolve("SymbolDefaults.properties"), "LANGCODE=EN\nSYSOUT=A\n");
        write(templates.resolve("MVSDSDataTable.xml"), "<d:DSTable xmlns:d=\"http://www.ralnoro.com/installs/it/mvsdsdata\">"
                + "<dataset><MVS2BDSCODE>CC</MVS2BDSCODE><LOQUAL>CNTL</LOQUAL><DATASETTYPE>PDS</DATASETTYPE>"
                + "<SPACEPARMS>(TRK,(5,5,10))</SPACEPARMS><NOSAL>X</NOSAL></dataset></d:DSTable>");
        write(templates.resolve("JobFormStagedInst.txt"), String.join("\n", "#BEGINDEFS", "#BEGINJOBFORM",
                "//IBMUSERH JOB (ACCT),'HOTFIX [LANGCODE]'", "//STEP1 EXEC PGM=IEFBR14   #/ first step",
                "#BUCKETINSERT BucketCopy", "//" + hotfixStep + " EXEC PGM=IEFBR14", "#ENDJOBFORM", ""));
        write(templates.resolve("BucketCopy.txt"), String.join("\n", "#BEGINPREFIX", "//COPY EXEC PGM=IEBCOPY",
                "#BEGININSTANCEQUALIFIERS", "#IFEQ {MVS2BDSCODE} CC #CREATEINSTANCEFROMENTRY", "#BEGININSTANCE",
                "//IN{UC(ARTIFACTNAME)} DD DSN=[CUSTPRODQUAL][STAGEQUAL].[CC:LOQUAL],DISP=SHR", "#FORALL",
                "//  SELECT MEMBER={name}", "#ENDFORALL", "#BEGINSUFFIX", "//SYSPRINT DD SYSOUT=[SYSOUT]", ""));
        Path pkg = dir.resolve("pkg");
        write(pkg.resolve("install.xml"), "<project><property name=\"ProductName\" value=\"Base\"/>"
                + "<property name=\"RequiredProductVersion\" value=\"9.2\"/><property name=\"Host\" value=\"mvs\"/>"
                + "<property name=\"12ByteCode\" value=\"base\"/><property name=\"ProductLanguage\" value=\"en\"/>"
                + "<property name=\"HotFixVersion\" value=\"B01\"/>"
                + "<target name=\"install\"><mvsextract filename=\"m.xml\"/></target></project>");
        write(pkg.resolve("m.xml"), "<pkgs><pkg MVS2BDSCODE=\"CC\" PRODUCT=\"base\" LANG2BCODE=\"EN\" ARTIFACTNAME=\"a1\">"
                + "<entry name=\"M1\"/><entry name=\"M2\"/></pkg></pkgs>");
        return tool;
    }

    JavaRun.Result run(Path tool, Path sasHome, String... more) throws Exception {
        write(sasHome.resolve("deploymntreg/registry.properties"),
                "mvs|base|9.2|status=0\nmvs|base|9.2|location=" + dir + "\nmvs|base|9.2|languages=en\n");
        write(sasHome.resolve("mvs.install.properties"), String.join("\n", "zos.encoding2=w0", "zos.high.level.qualifier=ABC.V94",
                "zos.host.logon.host=127.0.0.1", "zos.host.logon.user=ibmuser", "zos.host.logon.password=" + com.ralnoro.util.SasPasswordString.encode("pw"),
                "zos.job.cards.job1=//IBMUSERM JOB (ACCT),'MAKER'", "zos.job.cards.job2=//*", "zos.job.cards.job3=//*",
                "zos.job.cards.job4=//*", "zos.job.cards.job5=//*", "zos.job.sysout=A", "zos.job.diskunit=SYSDA", "zos.sms=false", ""));
        List<String> args = new java.util.ArrayList<>(List.of("-silent", "-sashome", sasHome.toString(), "-packageDir", dir.resolve("pkg").toString(),
                "-MVSTemplatesLocation", dir.resolve("T").toString(), "-testMode", "true"));
        args.addAll(List.of(more));
        return JavaRun.run(dir.toFile(), null, List.of("-Dos.name=z/OS", "-cp", tool.resolve("mit.jar") + File.pathSeparator + System.getProperty("java.class.path")),
                MITController.class.getName(), args.toArray(new String[0]));
    }

    @Test
    void hotfixJobsAreAssembledAndWrittenToTheControlDataSet() throws Exception {
        Path tool = fixture("STEP2");
        Path sasHome = dir.resolve("sh");

        JavaRun.Result r = run(tool, sasHome, "-nojobsubmit");

        assertEquals(0, r.exitCode, r.output);
        Path cntl = sasHome.resolve("datasets/ABC.V94.B01.CNTL");
        assertEquals(String.join("\n", "//IBMUSERH JOB (ACCT),'HOTFIX EN'", "//STEP1 EXEC PGM=IEFBR14", "//COPY EXEC PGM=IEBCOPY",
                "//INA1 DD DSN=ABC.V94.B01.CNTL,DISP=SHR", "//  SELECT MEMBER=M1", "//  SELECT MEMBER=M2", "//SYSPRINT DD SYSOUT=A",
                "//STEP2 EXEC PGM=IEFBR14", ""), Files.readString(cntl.resolve("HOTFIX1")));
        String maker = Files.readString(cntl.resolve("HOTFIX0"));
        assertTrue(maker.startsWith("//IBMUSERM JOB (ACCT),'MAKER'\n"), maker);
        assertTrue(maker.contains("//INSTEDIT PROC CNTLDSN='ABC.V94.B01.CNTL',\n"), maker);
        assertTrue(maker.contains("//* maker for ibmuserC\n//RECUTIL EXEC PGM=IKJEFT01\n//RECUTIL.SYSTSIN DD *\nRECEIVE INDDNAME(INDD)\n"), maker);
        assertEquals("XMIT", Files.readString(cntl.resolve("ZXMTUTIL")));
        assertTrue(Files.readString(cntl.resolve("PRDMIT")).contains("C$@=ABC.V94.B01\n"));
        assertTrue(Files.isDirectory(sasHome.resolve("datasets/ABC.V94.B01.CNTL.UTILIB")));
        assertTrue(r.output.contains("submit them in order:\nHotfix0\nHotfix1\n"), r.output);
    }

    @Test
    void submittedJobsGoToJesAndAFailingJobFailsTheRun() throws Exception {
        Path tool = fixture("FAILSTEP");
        Path sasHome = dir.resolve("sh");
        JesFtpServer jes = new JesFtpServer(21);
        jes.start();
        JavaRun.Result r;
        try {
            r = run(tool, sasHome);
        } finally {
            jes.close();
        }

        assertEquals(255, r.exitCode, r.output);
        String log = Files.readString(Files.list(sasHome.resolve("InstallMisc/InstallLogs/Maintenance")).filter(p -> p.getFileName().toString().startsWith("MIT_")).findFirst().get());
        assertTrue(log.contains("JOB00001  IEF142I IBMUSERM RECUTIL - STEP WAS EXECUTED - COND CODE 0000"), log);
        assertTrue(log.contains("JOB00002  IEF142I IBMUSERH FAILSTEP - STEP WAS EXECUTED - COND CODE 0008"), log);
        assertFalse(Files.exists(sasHome.resolve("datasets/ABC.V94.B01.CNTL/HOTFIX1")), "submitted, not written");
    }
}
