/*
 * Runs the z/OS install code on a fixture of templates in T and a SASHome in H. The fixture holds
 * symbol defaults, a data set table, a two-job form and a bucket template. JavaEditX, ZosMain,
 * TestHarness and the wizard driver run in child JVMs, which get SASHome and MVSTemplatesLocation
 * as -D options. MvsextractTask runs in this JVM after those system properties are set here. The
 * task keeps static state: install properties, user parameters, job status, final job names and
 * processed templates. That state carries from test to test, and only the concurrency test resets
 * it. Tests that submit jobs start a JesFtpServer on port 21 and close it in a finally block, even
 * when the run fails.
 */
package com.ralnoro.tools.installs.it.zos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.TestHarness;
import com.ralnoro.tools.installs.it.schema.install.gen.Mvsextract;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.testutil.JavaRun;

import zos.jes.JesFtpServer;

/**
 * The z/OS install pieces on stand-in data sets (folders under SASHome/datasets): JavaEditX's
 * sasedtx run, ZosMain, and the mvsextract task over a job form and a bucket template.
 */
class ZosInstallTest {

    @TempDir
    static Path dir;
    static Path templates;
    static Path sasHome;

    /**
     * Parent folders are created first, so any nested fixture path can be written in one call.
     */
    static void write(Path file, String text) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    @BeforeAll
    static void fixture() throws Exception {
        templates = dir.resolve("T");
        sasHome = dir.resolve("H");
        // LANGCODE=EN turns 'LOAD [LANGCODE]' into 'LOAD EN', and SYSOUT=A fills the bucket's
        // SYSPRINT line.
        write(templates.resolve("SymbolDefaults.properties"), "LANGCODE=EN\nSYSOUT=A\n");
        // The one row has MVS2BDSCODE CC and LOQUAL CNTL, so the bucket's [CC:LOQUAL] resolves to
        // CNTL, as in DSN=ABC.V95.CNTL.
        write(templates.resolve("MVSDSDataTable.xml"), "<d:DSTable xmlns:d=\"http://www.ralnoro.com/installs/it/mvsdsdata\">"
                + "<dataset><MVS2BDSCODE>CC</MVS2BDSCODE><LOQUAL>CNTL</LOQUAL><DATASETTYPE>PDS</DATASETTYPE>"
                + "<SPACEPARMS>(TRK,(5,5,10))</SPACEPARMS><NOSAL>X</NOSAL></dataset></d:DSTable>");
        // There are two jobs split by #JOBBOUNDARY. In the first, [PFX] has a value, so its #IF
        // jumps over the NEVER step to HAVEPFX. [NOSUCH] has none, so the LIB line is kept.
        // %SYSNAME. becomes HOTFIX1, and the '#/' comment is dropped. The one-step second job
        // never reaches the output.
        write(templates.resolve("JobFormStagedInst.txt"), String.join("\n",
                "#BEGINDEFS",
                "#SET [PFX] \"[CUSTPRODQUAL]\"",
                "#BEGINJOBFORM",
                "//%SYSNAME. JOB (ACCT),'LOAD [LANGCODE]'",
                "//STEP1 EXEC PGM=IEFBR14   #/ first step",
                "#BUCKETINSERT BucketCopy",
                "#IF [PFX] #THEN HAVEPFX",
                "//NEVER EXEC PGM=IEFBR14",
                "#HAVEPFX",
                "#IF [NOSUCH] #THEN NOTTAKEN",
                "//LIB DD DSN=[PFX].LIB,DISP=SHR",
                "#NOTTAKEN",
                "//STEP2 EXEC PGM=IEFBR14",
                "#JOBBOUNDARY",
                "//%SYSNAME. JOB (ACCT),'ONE STEP'",
                "//ONLY EXEC PGM=IEFBR14",
                "#ENDJOBFORM", ""));
        // Only package entries whose MVS2BDSCODE is CC become instances. Each instance emits one
        // DD line, with {UC(ARTIFACTNAME)} upper-cased, so a1 gives //INA1. Each entry of an
        // instance then emits a SELECT line; [CUSTPRODQUAL] has a value, so the NEVER line is
        // skipped. The prefix comes before all instances and the suffix after them.
        write(templates.resolve("BucketCopy"), String.join("\n",
                "#BEGINPREFIX",
                "//COPY EXEC PGM=IEBCOPY",
                "#BEGININSTANCEQUALIFIERS",
                "#IFEQ {MVS2BDSCODE} CC #CREATEINSTANCEFROMENTRY",
                "#BEGININSTANCE",
                "//IN{UC(ARTIFACTNAME)} DD DSN=[CUSTPRODQUAL].[CC:LOQUAL],DISP=SHR",
                "#FORALL",
                "#IF [CUSTPRODQUAL] #THEN SEL",
                "//  NEVER",
                "#SEL",
                "//  SELECT MEMBER={name}",
                "#ENDFORALL",
                "#BEGINSUFFIX",
                "//SYSPRINT DD SYSOUT=[SYSOUT]", ""));
        // ZosMain and JavaEditX runs read this SASHome, while the in-process task tests set their
        // own qualifier.
        write(sasHome.resolve("install.properties"), "zos.high.level.qualifier=ABC.V94\n");
        write(sasHome.resolve("InstallMisc/OVRPCFE.txt"), "CPFX=ABC.V94\n");
        write(sasHome.resolve("InstallMisc/PRDMIT.txt"), ">ET=X\n");
        // USERID=IBMUSER is what %USERID. resolves to in the JavaEditX test.
        write(sasHome.resolve("InstallMisc/SYMLIST.txt"), "USERID=IBMUSER\n");
    }

    static List<String> jvm(String... more) {
        // The list is copied into an ArrayList because List.of is immutable and extra JVM options
        // are appended.
        List<String> args = new java.util.ArrayList<>(List.of("-DSASHome=" + sasHome, "-DMVSTemplatesLocation=" + templates));
        args.addAll(List.of(more));
        return args;
    }

    @Test
    void javaEditXResolvesEachMemberIntoTheOutputFolder() throws Exception {
        // Each './ ADD NAME=' line starts a member, and the '# a comment' line is dropped. The
        // period ends a symbol, so %USERID.A gives IBMUSERA; %LANGCODE.%UNKNOWN. gives EN, the
        // unknown symbol becoming empty. Between #PASS and #RESUME a line is copied as it is,
        // symbol and comment included.
        write(dir.resolve("in.txt"), String.join("\n",
                "./ ADD NAME=MEMB1",
                "# a comment",
                "//%USERID.A JOB (1),'%LANGCODE.%UNKNOWN.'",
                "//S1 EXEC PGM=IEFBR14   #/ trailing comment",
                "./ ADD NAME=MEMB2",
                "#PASS",
                "%KEEP.  #/ kept",
                "#RESUME", ""));
        Path out = Files.createDirectories(dir.resolve("out"));
        JavaRun.Result r = JavaRun.run(dir.toFile(), null, jvm(), JavaEditX.class.getName(), "in.txt", out.toString());
        assertEquals(0, r.exitCode, r.output);
        assertEquals("//IBMUSERA JOB (1),'EN'\n//S1 EXEC PGM=IEFBR14\n", Files.readString(out.resolve("MEMB1")));
        assertEquals("%KEEP.  #/ kept\n", Files.readString(out.resolve("MEMB2")));

        // An output folder that does not exist makes the run exit with 1 and name the folder.
        r = JavaRun.run(dir.toFile(), null, jvm(), JavaEditX.class.getName(), "in.txt", dir.resolve("missing").toString());
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.contains("Output directory '" + dir.resolve("missing") + "' was not found."), r.output);
    }

    @Test
    void zosMainWritesTheValidJobDriversToTheControlDataSet() throws Exception {
        // Setting os.name to z/OS in the child JVM gets past the platform check that the last case
        // of the next test hits.
        JavaRun.Result r = JavaRun.run(dir.toFile(), null, jvm("-Dos.name=z/OS"), ZosMain.class.getName(),
                "-hlq", "ABC.V94", "-encoding", "w0", "-language", "en");
        assertEquals(0, r.exitCode, r.output);
        // Only the pattern of the three digits after V92D8 is checked, not their value.
        File[] cntl = sasHome.resolve("datasets").toFile().listFiles((d, n) -> n.matches("ABC\\.V94\\.V92D8\\d{3}\\.CNTL"));
        assertEquals(1, cntl.length, r.output);
        // the one-step job is no valid job and is left out
        assertEquals(List.of("HOTFIX1"), List.of(cntl[0].list()));
        String job = Files.readString(cntl[0].toPath().resolve("HOTFIX1"));
        // ZosMain has no package entries, so the bucket adds no lines between STEP1 and LIB.
        assertTrue(job.startsWith("//HOTFIX1 JOB (ACCT),'LOAD EN'\n//STEP1 EXEC PGM=IEFBR14\n//LIB DD DSN=ABC.V94.LIB,DISP=SHR\n//STEP2 EXEC PGM=IEFBR14\n"), job);
        // Neither the job form's NEVER step nor the bucket's NEVER line may appear.
        assertFalse(job.contains("NEVER"), job);
    }

    @Test
    void zosMainArgumentRules() throws Exception {
        // The cases are a second qualifier starting with a digit, an unknown encoding, no
        // -language, and -hlq followed by another flag. messages holds the expected text for each
        // case at the same index.
        String[][] cases = {
                { "-hlq", "ABC.9X", "-encoding", "w0", "-language", "en" },
                { "-hlq", "ABC.V94", "-encoding", "ZZ", "-language", "en" },
                { "-hlq", "ABC.V94", "-encoding", "w0" },
                { "-hlq", "-encoding", "w0" } };
        String[] messages = {
                "The high-level qualifier 'ABC.9X' is invalid.",
                "The specified encoding 'ZZ' is invalid. The encoding must be one of these values: C0,F0,R0,W0,W2,W3,W5,W6,W7,W8,W9,WA,WB,WU",
                "Missing arguments - you must specify '-hlq', '-encoding', and '-language'.",
                "The '-hlq' argument must be followed by a valid MVS high-level qualifier." };
        for (int i = 0; i < cases.length; i++) {
            JavaRun.Result r = JavaRun.run(dir.toFile(), null, jvm("-Dos.name=z/OS"), ZosMain.class.getName(), cases[i]);
            assertEquals(1, r.exitCode, r.output);
            // The child's output has to name the exception class next to the message.
            assertTrue(r.output.contains("IllegalArgumentException: " + messages[i]), r.output);
        }
        // Without the os.name option the platform check fails, even with valid arguments.
        JavaRun.Result r = JavaRun.run(dir.toFile(), null, jvm(), ZosMain.class.getName(), "-hlq", "ABC.V94", "-encoding", "w0", "-language", "en");
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.contains("IllegalStateException: This cannot run on any platform other than z/OS."), r.output);
    }

    @Test
    void mvsextractTaskInsertsItsQualifiedEntriesIntoTheJobs() throws Exception {
        // The task runs in this JVM, so it reads these system properties, which are left set for
        // the tests that follow.
        System.setProperty("SASHome", sasHome.toString());
        System.setProperty("MVSTemplatesLocation", templates.toString());
        Path pkg = dir.resolve("pkg");
        // The TE package is filtered out by the bucket's #IFEQ on CC, so only artifact a1 with
        // members M1 and M2 is inserted.
        write(pkg.resolve("mvs.xml"), "<pkgs><pkg MVS2BDSCODE='CC' PRODUCT='base' ARTIFACTNAME='a1'><entry name='M1'/><entry name='M2'/></pkg>"
                + "<pkg MVS2BDSCODE='TE' PRODUCT='ets' ARTIFACTNAME='t1'><entry name='X'/></pkg></pkgs>");
        Controller controller = new Controller() {
            @Override
            public String getPackageDir() {
                return pkg.toString();
            }
        };
        Properties properties = new Properties();
        // The job's DSNs use ABC.V95 from these properties, not ABC.V94 from SASHome's
        // install.properties.
        properties.setProperty("zos.high.level.qualifier", "ABC.V95");
        properties.setProperty("update.mode", "true");
        MvsextractTask.setInstallProperties(properties);
        Mvsextract data = new Mvsextract();
        data.setFilename("mvs.xml");
        data.setSequence(BigInteger.ONE);
        MvsextractTask task = (MvsextractTask) controller.createTask("MvsextractTask");
        task.setData(data);
        // preExecute comes before execute; the expected job holds the bucket lines built from the
        // package entries.
        task.preExecute();
        task.execute();

        // The control data set name is kept in the static UserParams map under CNTLDSN.
        String cntl = MvsextractTask.UserParams.get("CNTLDSN");
        assertTrue(cntl.matches("ABC\\.V95\\.V92D8\\d{3}\\.CNTL"), cntl);
        assertEquals(List.of("HOTFIX1"), MvsextractTask.finalJobNames);
        // The bucket lines sit where #BUCKETINSERT stood, between STEP1 and the LIB line.
        assertEquals(String.join("\n",
                "//HOTFIX1 JOB (ACCT),'LOAD EN'",
                "//STEP1 EXEC PGM=IEFBR14",
                "//COPY EXEC PGM=IEBCOPY",
                "//INA1 DD DSN=ABC.V95.CNTL,DISP=SHR",
                "//  SELECT MEMBER=M1",
                "//  SELECT MEMBER=M2",
                "//SYSPRINT DD SYSOUT=A",
                "//LIB DD DSN=ABC.V95.LIB,DISP=SHR",
                "//STEP2 EXEC PGM=IEFBR14", ""), Files.readString(sasHome.resolve("datasets").resolve(cntl).resolve("HOTFIX1")));

        // with job.submit the jobs go to the host of the install properties instead
        properties.setProperty("zos.job.submit", "true");
        // The task reads the logon from the same properties object, so the job goes to the local
        // JesFtpServer.
        properties.setProperty("zos.host.logon.host", "127.0.0.1");
        properties.setProperty("zos.host.logon.user", "ibmuser");
        JesFtpServer jes = new JesFtpServer(21);
        jes.start();
        try {
            // The same task is executed again, now with submission turned on.
            task.execute();
        } finally {
            jes.close();
        }
        // The status is kept under the job name, and this is the first job the fresh server has
        // numbered.
        assertEquals(" -- Job completed: JOB00001", MvsextractTask.getJobStatus().get("HOTFIX1"));
    }

    /** TestHarness pre-executes its alt-skus on threads of their own: both entries go into the one bucket resolver. */
    @Test
    void twoAltSkusPreExecutingAtOnceShareOneSetOfBuckets() throws Exception {
        System.setProperty("SASHome", sasHome.toString());
        System.setProperty("MVSTemplatesLocation", templates.toString());
        for (String sku : List.of("a1", "b2")) {
            write(dir.resolve("race/" + sku + "/mvs.xml"), "<pkgs><pkg MVS2BDSCODE='CC' PRODUCT='p' ARTIFACTNAME='" + sku + "'><entry name='M'/></pkg></pkgs>");
        }
        // Both pool threads share one Controller, and the ThreadLocal gives each of them its own
        // package folder.
        ThreadLocal<String> packageDir = new ThreadLocal<>();
        Controller controller = new Controller() {
            @Override
            public String getPackageDir() {
                return packageDir.get();
            }
        };
        Properties properties = new Properties();
        properties.setProperty("zos.high.level.qualifier", "ABC.V95");
        properties.setProperty("update.mode", "true");
        Mvsextract data = new Mvsextract();
        data.setFilename("mvs.xml");
        data.setSequence(BigInteger.ONE);
        // The barrier releases both threads together, so the two preExecute calls overlap as
        // closely as possible.
        CyclicBarrier barrier = new CyclicBarrier(2);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            // The overlap is not certain in any one round, so the check is repeated 300 times.
            for (int round = 0; round < 300; round++) {
                // The static state is reset before each round, and the install properties are set
                // again after the reset.
                MvsextractTask.reset();
                MvsextractTask.setInstallProperties(properties);
                List<Future<?>> runs = new java.util.ArrayList<>();
                for (String sku : List.of("a1", "b2")) {
                    runs.add(pool.submit(() -> {
                        // Pool threads are reused, so the package folder is set again at the start
                        // of every task.
                        packageDir.set(dir.resolve("race/" + sku).toString());
                        MvsextractTask task = (MvsextractTask) controller.createTask("MvsextractTask");
                        task.setData(data);
                        barrier.await();
                        task.preExecute();
                        return null;
                    }));
                }
                for (Future<?> run : runs) {
                    // get rethrows any exception from a task thread, so a failing preExecute fails
                    // the test.
                    run.get();
                }
                // Both alt-skus must land in one processed template whose instance summary holds
                // both artifacts.
                assertEquals(1, MvsextractTask.getProcessedTemplates().size());
                String instances = MvsextractTask.getProcessedTemplates().values().iterator().next().getInstanceSummary().toString();
                assertTrue(instances.contains("//INA1 ") && instances.contains("//INB2 "), "round " + round + ": " + instances);
            }
        } finally {
            // Static state is cleared again so the tests after this one start clean.
            pool.shutdownNow();
            MvsextractTask.reset();
        }
    }

    static final String SKU = "zoshf__X__mvs__w0__sp0__1";

    /** product_data/SKU of a z/OS hot fix whose install.xml runs the mvsextract task, and the install properties. */
    static Path zosPackage(Path root, Path home, boolean submit) throws Exception {
        // The package gets product, deployment and install descriptors, and install.xml runs
        // mvsextract on mvs.xml with sequence 1. mvs.xml holds one CC entry, a1 with member M1.
        Path p = root.resolve("product_data/" + SKU);
        write(p.resolve("product.xml"), "<ProdPkg><AltSku>" + SKU + "</AltSku><SoftwareCode>zos00000094</SoftwareCode><ProdDefn><Plat>mvs</Plat>"
                + "</ProdDefn><Lang>w0</Lang><ProdName><V>Test</V></ProdName><ProdVer><V>9.4</V></ProdVer><CustVer><V>9.4</V></CustVer>"
                + "<MaintLevel>0</MaintLevel><Platform>mvs</Platform></ProdPkg>");
        write(p.resolve("deployment.xml"), "<ItTasks><Install><Hotfix><Name>X01</Name><Version><Max exclusive=\"false\">0</Max><Min>0</Min>"
                + "</Version></Hotfix><Destination platform=\"mvs\" targethost=\"mvs\">zos/9.4</Destination></Install></ItTasks>");
        write(p.resolve("install.xml"), "<project mode=\"install\"><target name=\"install\"><mvsextract filename=\"mvs.xml\" sequence=\"1\"/></target></project>");
        write(p.resolve("mvs.xml"), "<pkgs><pkg MVS2BDSCODE='CC' PRODUCT='base' ARTIFACTNAME='a1'><entry name='M1'/></pkg></pkgs>");
        Files.createDirectories(home.resolve("logs"));
        // zos.job.submit comes from the argument, so the same package serves the silent run and
        // the wizard run.
        write(home.resolve("install.properties"), "sdw.resume.chain=FALSE\nsdm.postinstall=FALSE\nsdw.log.path=" + home.resolve("logs")
                + "\nselected.or.installed.languages=en\nbase.home=" + home + "\norder.encoding=w0\nzos.bit.count=32\n"
                + "zos.high.level.qualifier=ABC.V94\nzos.hotfix.included=true\nzos.job.submit=" + submit + "\n");
        return home.resolve("install.properties");
    }

    @Test
    void installToolWritesTheJobsOfAZosPackageToTheControlDataSet() throws Exception {
        Path depot = dir.resolve("depot");
        Path home = dir.resolve("silent");
        Path props = zosPackage(depot, home, false);
        // a second alt-sku with an entry of its own
        Path second = depot.resolve("product_data/" + SKU.replace("X", "Y"));
        write(second.resolve("product.xml"), Files.readString(depot.resolve("product_data/" + SKU + "/product.xml"))
                .replace(SKU, SKU.replace("X", "Y")).replace("zos00000094", "zos00000095"));
        for (String f : List.of("deployment.xml", "install.xml")) {
            Files.copy(depot.resolve("product_data/" + SKU + "/" + f), second.resolve(f));
        }
        write(second.resolve("mvs.xml"), "<pkgs><pkg MVS2BDSCODE='CC' PRODUCT='other' ARTIFACTNAME='b2'><entry name='M2'/></pkg></pkgs>");
        write(depot.resolve("order_data/SPS/SID/sid.txt"), "PROC SETINIT RELEASE='9.4';\nRUN;\n");
        write(depot.resolve("products/deploywiz__94/deploywiz/deploymntreg/sas.tools.deploymntreg.jar"), "");
        // The two alt-skus are passed joined by a colon, and the child gets os.name z/OS and the
        // template location.
        JavaRun.Result r = JavaRun.run(dir.toFile(), null, List.of("-Dos.name=z/OS", "-DMVSTemplatesLocation=" + templates),
                TestHarness.class.getName(), "-depotroot", depot.toString(), "-altskus", SKU + ":" + SKU.replace("X", "Y"), "-sashome", home.toString(),
                "-installProperties", props.toString());
        assertEquals(0, r.exitCode, r.output);
        File[] cntl = home.resolve("datasets").toFile().listFiles((d, n) -> n.matches("ABC\\.V94\\.V92D8\\d{3}\\.CNTL"));
        assertEquals(1, cntl.length, r.output);
        assertEquals(List.of("HOTFIX1"), List.of(cntl[0].list()));
        // each task is pre-executed twice (before all alt-skus and before it runs): its entry goes in once,
        // in the order the alt-skus were pre-executed
        String job = Files.readString(cntl[0].toPath().resolve("HOTFIX1"));
        String a = "//INA1 DD DSN=ABC.V94.CNTL,DISP=SHR\n//  SELECT MEMBER=M1\n";
        String b = "//INB2 DD DSN=ABC.V94.CNTL,DISP=SHR\n//  SELECT MEMBER=M2\n";
        String head = "//HOTFIX1 JOB (ACCT),'LOAD EN'\n//STEP1 EXEC PGM=IEFBR14\n//COPY EXEC PGM=IEBCOPY\n";
        String tail = "//SYSPRINT DD SYSOUT=A\n//LIB DD DSN=ABC.V94.LIB,DISP=SHR\n//STEP2 EXEC PGM=IEFBR14\n";
        // Either order of the two instances is accepted.
        assertTrue(job.equals(head + a + b + tail) || job.equals(head + b + a + tail), job);
    }

    @Test
    void hotFixWizardAsksForTheFtpLogonAndSubmitsTheJobs() throws Exception {
        // The test is skipped, not failed, where xvfb-run is not available.
        assumeTrue(new File("/usr/bin/xvfb-run").canExecute(), "xvfb-run is needed for the wizard");
        Path pkg = dir.resolve("hotfix");
        Path home = dir.resolve("wizard");
        Path props = zosPackage(pkg, home, true);
        // The readme puts a file under products/SKU in the hot fix archive.
        write(pkg.resolve("products/" + SKU + "/readme.txt"), "x");
        // The registry lists zos00000094 9.4 at location ABC.V94, language w0 and maintenance
        // level 0.
        write(home.resolve("deploymntreg/registry.properties"), "mvs|zos00000094|9.4|status=0\nmvs|zos00000094|9.4|location=ABC.V94\n"
                + "mvs|zos00000094|9.4|language=w0\nmvs|zos00000094|9.4|maintlevel=0\n");
        File zip = dir.resolve("hotfix.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)); Stream<Path> files = Files.walk(pkg)) {
            // A stream is not Iterable, so its iterator method reference is cast to Iterable for
            // the for-each loop.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the package folder, so product_data and products sit
                // at the root of the zip.
                out.putNextEntry(new ZipEntry(pkg.relativize(f).toString()));
                out.write(Files.readAllBytes(f));
            }
        }
        String java = System.getProperty("java.home") + "/bin/java";
        // xvfb-run -a runs the driver on a free virtual display, and stderr is merged so one read
        // gets all output.
        ProcessBuilder pb = new ProcessBuilder("/usr/bin/xvfb-run", "-a", java, "-cp", System.getProperty("java.class.path"),
                "-Dos.name=z/OS", "-Dsun.awt.fontconfig=" + new File("stubs/zos/fontconfig.properties").getAbsolutePath(),
                "-DMVSTemplatesLocation=" + templates, ZosWizardDriver.class.getName(), "-sashome", home.toString(),
                "-installProperties", props.toString(), zip.getPath()).directory(dir.toFile()).redirectErrorStream(true);
        JesFtpServer jes = new JesFtpServer(21);
        jes.start();
        String out;
        Process p = pb.start();
        try {
            // The output is read to its end before waitFor, so the child cannot block on a full
            // pipe.
            out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        } finally {
            jes.close();
        }
        assertEquals(0, p.exitValue(), out);
        // The four empty-field warnings come first, then the mismatch warning, then the logon line
        // with the encoded password.
        assertTrue(out.contains(String.join("\n", "Warning: Enter a value for Host name.", "Warning: Enter a value for User ID.",
                "Warning: Enter a value for Password.", "Warning: Enter a value for Confirm password.",
                "Warning: The password and its confirmation do not match.", "logon 127.0.0.1 ibmuser {sas002}")), out);
        // The logon line ends with the decoded password.
        assertTrue(out.contains(" secret\n"), out);
        // Any five-digit job number is accepted in the wrap-up line.
        assertTrue(out.matches("(?s).*wrap-up: HOTFIX1 -- Job completed: JOB\\d{5}\n.*"), out);
    }
}
