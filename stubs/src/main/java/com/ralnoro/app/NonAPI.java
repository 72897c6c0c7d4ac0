package com.ralnoro.app;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the launcher of the versioned jar repository (class NonAPI in
 * eclipse/plugins/sas.launcher.jar), which the install tool runs as
 * {@code java -cp sas.launcher.jar com.ralnoro.app.NonAPI -install} to clear the repository's native
 * cache. It records the call as one line "NonAPI <arguments>" in {@code <jar>.calls} beside the jar it
 * was loaded from, and ends with exit code 0.
 */
public class NonAPI {

    public static void main(String[] args) throws IOException {
        File jar = new File(NonAPI.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        try (FileWriter out = new FileWriter(jar.getPath() + ".calls", true)) {
            out.write("NonAPI " + String.join(" ", args) + "\n");
        }
    }
}
