package com.ralnoro.tools.installs.it.security.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class UpdateTest {

    private static final String MAIN = Update.class.getName();

    @Test
    void refusesAMissingSasHomeWithExitMinusOne(@TempDir Path dir) throws Exception {
        JavaRun.Result r = JavaRun.run(dir.toFile(), MAIN, dir.resolve("nohome").toString());
        assertEquals(255, r.exitCode, r.output);
        assertTrue(r.output.contains("SASHome directory '" + dir.resolve("nohome") + "' does not exist."), r.output);

        // no argument: the path is read from stdin, and a blank answer is refused too
        r = JavaRun.run(dir.toFile(), "\n", List.of(), MAIN);
        assertEquals(255, r.exitCode, r.output);
        assertTrue(r.output.contains("Enter full SASHome directory path:"), r.output);
        assertTrue(r.output.contains("No SASHome path was provided."), r.output);
    }

    @Test
    void saysWhatIsMissingWithoutSkuList(@TempDir Path dir) throws Exception {
        File sasHome = Files.createDirectory(dir.resolve("sashome")).toFile();
        JavaRun.Result r = JavaRun.run(dir.toFile(), MAIN, sasHome.getPath());
        assertTrue(r.output.contains("No SKUs to install: '" + dir.resolve("SkuList.properties").toFile().getAbsolutePath()
                + "' is missing or lists none."), r.output);
        assertFalse(r.output.contains("Exception"), r.output);
        assertFalse(new File(sasHome, "InstallMisc").exists());
    }
}
