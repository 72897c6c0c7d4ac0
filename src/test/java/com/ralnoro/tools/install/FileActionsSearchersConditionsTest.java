/*
 * Each case builds files under the temporary directory, which is also the directory handed to
 * WizardRun. It then runs one bean with -W properties and checks the file system or the name=value
 * lines printed. The copy case shows that relative names in properties resolve against that
 * directory. Together the cases cover copying, deleting single files, lists and trees, backup and
 * rollback, UTF-8 conversion, the file and JRE searchers, INI lookup and two conditions.
 */
package com.ralnoro.tools.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

/** file actions, searchers, INI values and conditions, through the runner on a temporary tree. */
class FileActionsSearchersConditionsTest {

    @TempDir
    Path tmp;

    /**
     * Creating the parent directories lets nested names such as "t/x/y/z" be made in one call.
     */
    private Path file(String name, String text) throws Exception {
        Path p = tmp.resolve(name);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
        return p;
    }

    @Test
    void copyFileCopiesSourceToDestination() throws Exception {
        file("a.txt", "hello");
        // The "sub" directory does not exist beforehand, so the action itself must create the
        // destination's parent.
        WizardRun.run(tmp.toFile(), "CopyFileWizardAction", "-W", "source=a.txt", "-W", "destination=sub/b.txt");
        assertEquals("hello", Files.readString(tmp.resolve("sub/b.txt")));
    }

    @Test
    void deleteFileDeletesIt() throws Exception {
        Path a = file("a.txt", "x");
        WizardRun.run(tmp.toFile(), "DeleteFileWizardAction", "-W", "fileName=" + a);
        assertFalse(Files.exists(a));
    }

    @Test
    void deleteMultipleFilesSkipsMissingOnesAndCancelsOnAnEmptyList() throws Exception {
        Path a = file("a", "x");
        Path b = file("b", "x");
        // A missing name in the list neither stops the other deletions nor gives a nonzero exit.
        // Running without fileNames exits 1 with the null-property message instead.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "DeleteMultipleFileWizardAction", "-W", "fileNames=a,missing,b");
        assertEquals(0, r.exitCode, r.output);
        assertFalse(Files.exists(a) || Files.exists(b));
        r = WizardRun.run(tmp.toFile(), "DeleteMultipleFileWizardAction");
        assertEquals(1, r.exitCode);
        assertTrue(r.output.contains("File Names property can not be null"), r.output);
    }

    @Test
    void deleteMultipleDirsDeletesTreesAndFiles() throws Exception {
        file("t/x/y/z", "x");
        file("g", "x");
        // The list mixes a directory tree with a plain file, and both must be gone afterwards.
        WizardRun.run(tmp.toFile(), "DeleteMultipleDirsWizardAction", "-W", "fileNames=t,g");
        assertFalse(Files.exists(tmp.resolve("t")) || Files.exists(tmp.resolve("g")));
    }

    @Test
    void deleteDirectoryKeepsANonEmptyOneUnlessToldToDeleteSubdirs() throws Exception {
        file("d/e/f", "x");
        // With default properties a non-empty directory is kept. Removing it needs
        // onlyIfEmpty=false together with deleteSubdirs=true.
        WizardRun.run(tmp.toFile(), "DeleteDirectoryWizardAction", "-W", "directory=d");
        assertTrue(Files.exists(tmp.resolve("d/e/f")));
        WizardRun.run(tmp.toFile(), "DeleteDirectoryWizardAction", "-W", "directory=d", "-W", "onlyIfEmpty=false",
                "-W", "deleteSubdirs=true");
        assertFalse(Files.exists(tmp.resolve("d")));
    }

    @Test
    void backupThenRollbackRestoresTheDirectory() throws Exception {
        Path f = file("X/s/f", "one");
        String source = "source=" + tmp.resolve("X");
        // actionType 1 copies X to the sibling X_backup and reports percentComplete=100.
        // actionType 2 restores X from that copy, drops files added since (X/new), and removes
        // X_backup.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "BackupOrRollbackDirsAction", "-W", source, "-W", "actionType=1");
        assertTrue(r.output.contains("percentComplete=100"), r.output);
        assertEquals("one", Files.readString(tmp.resolve("X_backup/s/f")));
        Files.writeString(f, "two");
        file("X/new", "x");
        WizardRun.run(tmp.toFile(), "BackupOrRollbackDirsAction", "-W", source, "-W", "actionType=2");
        assertEquals("one", Files.readString(f));
        assertFalse(Files.exists(tmp.resolve("X/new")) || Files.exists(tmp.resolve("X_backup")));
    }

    @Test
    void convertUtf8RewritesALatin1File() throws Exception {
        // The file holds Latin-1 bytes, and the child runs with file.encoding ISO-8859-1. After
        // the action, the same text must read back correctly as UTF-8.
        Files.write(tmp.resolve("l.txt"), "caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1));
        WizardRun.run(tmp.toFile(), null, List.of("-Dfile.encoding=ISO-8859-1"), "ConvertUTF8WizardAction",
                "-W", "fileName=l.txt");
        assertEquals("caf\u00e9\n", Files.readString(tmp.resolve("l.txt"), StandardCharsets.UTF_8));
    }

    @Test
    void fileSearcherFindsTheFirstHitRecursivelyOrNot() throws Exception {
        Path x = file("tree/a/b/x.txt", "x");
        Files.createDirectories(tmp.resolve("tree/c"));
        // The empty tree/c is listed first and tree second. A recursive search finds
        // tree/a/b/x.txt; without recursion neither directory holds x.txt directly, so
        // absoluteFile is empty. The expected path is the real path of the file.
        String dirs = "searchDirectories=" + tmp.resolve("tree/c") + "," + tmp.resolve("tree");
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "FileSearcher", "-W", dirs, "-W", "recursiveSearch=true",
                "-W", "file=x.txt");
        assertTrue(r.output.contains("absoluteFile=" + x.toRealPath() + "\n"), r.output);
        r = WizardRun.run(tmp.toFile(), "FileSearcher", "-W", dirs, "-W", "file=x.txt");
        assertTrue(r.output.contains("absoluteFile=\n"), r.output);
    }

    @Test
    void jreSearcherChecksTheVersionOfTheJavaItFinds() throws Exception {
        // a path with a space, as a Windows Java often has
        Path java = file("my jre/bin/java", "#!/bin/sh\necho 'java version \"1.8.0\"' >&2\n");
        // The fake java prints a version line on standard error, where a real java -version writes
        // it.
        java.toFile().setExecutable(true);
        String java8 = java.toRealPath().toString();
        String dirs = "searchDirectories=" + tmp.resolve("my jre");
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "JRESearcher", "-W", dirs, "-W", "recursiveSearch=true",
                "-W", "file=java", "-W", "JRE=1.8.0");
        assertTrue(r.output.contains("absoluteFile=" + java8 + "\n"), r.output);
        // The found java reports 1.8.0 while 9 is asked for, so absoluteFile stays empty but
        // fullPathToJava still names the script.
        r = WizardRun.run(tmp.toFile(), "JRESearcher", "-W", dirs, "-W", "recursiveSearch=true",
                "-W", "file=java", "-W", "JRE=9");
        assertTrue(r.output.contains("absoluteFile=\n") && r.output.contains("fullPathToJava=" + java8 + "\n"),
                r.output);
        // A directory named java does not count as a match for file=java.
        Files.createDirectories(tmp.resolve("d/java"));
        r = WizardRun.run(tmp.toFile(), "JRESearcher", "-W", "searchDirectories=" + tmp.resolve("d"), "-W", "file=java");
        assertTrue(r.output.contains("absoluteFile=\n"), r.output);
    }

    @Test
    void getIniValueReadsAValueAndCancelsWithoutAVariable() throws Exception {
        Path ini = file("a.ini", "; c\n[s]\nk = v\n[t]\nk=w\n");
        // Key k appears in both sections, so subject=t must select "w". Section s has spaces
        // around "=" and a ";" comment line comes first, and neither may disturb the lookup.
        // Leaving out variable cancels the run with exit code 1.
        JavaRun.Result r = WizardRun.run(tmp.toFile(), "GetIniValue", "-W", "fileName=" + ini, "-W", "subject=t",
                "-W", "variable=k");
        assertTrue(r.output.contains("value=w\n"), r.output);
        r = WizardRun.run(tmp.toFile(), "GetIniValue", "-W", "fileName=" + ini, "-W", "subject=s");
        assertEquals(1, r.exitCode);
        assertTrue(r.output.contains("Variable field must be specified"), r.output);
    }

    @Test
    void dirExistsConditionAndItsNegation() throws Exception {
        assertTrue(WizardRun.run(tmp.toFile(), "DirExistsCondition", "-W", "dirName=" + tmp).output
                .contains("result=true\n"));
        // evaluate=2 inverts the condition's result for the same existing directory.
        assertTrue(WizardRun.run(tmp.toFile(), "DirExistsCondition", "-W", "dirName=" + tmp, "-W", "evaluate=2").output
                .contains("result=false\n"));
    }

    @Test
    void wizInstallModeIsSilentWithoutAUserInterface() throws Exception {
        // With no -ui option the bean reports silent mode (true); with "-ui console" it reports
        // false.
        assertTrue(WizardRun.run(tmp.toFile(), "WizInstallMode").output.contains("result=true\n"));
        assertTrue(WizardRun.run(tmp.toFile(), "WizInstallMode", "-ui", "console").output.contains("result=false\n"));
    }
}
