/*
 * Builds a java command from the running JVM's home and class path, then adds any extra JVM
 * arguments, the main class and its arguments. It runs this in workDir with stderr merged into
 * stdout. The optional stdin text is written before input is closed, and the whole output is read
 * as UTF-8 into the result along with the exit code.
 */
package com.ralnoro.tools.testutil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts a program's main class in a JVM of its own, as a user would, with the test class path.
 */
public final class JavaRun {

    /** Exit code and everything the program printed (stdout and stderr together). */
    public static final class Result {
        public final int exitCode;
        public final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    private JavaRun() {
    }

    public static Result run(File workDir, String stdin, List<String> jvmArgs, String mainClass, String... args)
            throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // jvmArgs follow the -cp above, so a second -cp among them replaces it.
        cmd.addAll(jvmArgs);
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true);
        Process p = pb.start();
        if (stdin != null) {
            p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
        }
        // Input is closed even with no text, so a program that reads it sees end of input rather
        // than waiting.
        p.getOutputStream().close();
        // Read to the end before waiting, so a child that prints a lot cannot block on a full
        // pipe.
        byte[] out = p.getInputStream().readAllBytes();
        // A child still running after five minutes is killed.
        if (!p.waitFor(5, TimeUnit.MINUTES)) {
            p.destroyForcibly();
        }
        return new Result(p.exitValue(), new String(out, StandardCharsets.UTF_8));
    }

    /**
     * Short form with no stdin and no extra JVM arguments.
     */
    public static Result run(File workDir, String mainClass, String... args) throws IOException, InterruptedException {
        return run(workDir, null, List.of(), mainClass, args);
    }
}
