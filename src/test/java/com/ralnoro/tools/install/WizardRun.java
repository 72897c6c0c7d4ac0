package com.ralnoro.tools.install;

import java.io.File;
import java.util.List;

import com.ralnoro.tools.testutil.JavaRun;

/** Runs wizard beans through the host stand-in's runner in a JVM of its own. */
final class WizardRun {

    private WizardRun() {
    }

    static JavaRun.Result run(File dir, String... args) throws Exception {
        return JavaRun.run(dir, "com.installshield.wizard.WizardRunner", args);
    }

    static JavaRun.Result run(File dir, String stdin, List<String> jvmArgs, String... args) throws Exception {
        return JavaRun.run(dir, stdin, jvmArgs, "com.installshield.wizard.WizardRunner", args);
    }
}
