/*
 * Writes a build.xml around a given project body and runs one of its targets in this JVM through
 * Ant's Project API. run adds a taskdef for each listed web-app configuration task whose tag
 * appears in the body. The constructor sends the logger's output and error streams to one buffer.
 * The result keeps the project, the whole log, and the BuildException the build threw, or null
 * when it succeeded.
 */
package com.ralnoro.tools.webappconfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs a target of a build file through Ant's Project API, as the ant command does, and keeps
 * the log and the build's failure.
 */
final class AntRun {

    /**
     * Open to tests after the run, for its properties and references.
     */
    final Project project = new Project();
    final String log;
    final BuildException failure;

    /**
     * Both logger streams share one buffer, so messages and errors appear in log in the order they
     * came. Only a BuildException is caught; any other exception from init, configuration or the
     * target reaches the caller.
     */
    private AntRun(Path buildFile, String target, DefaultLogger logger, int level) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true, StandardCharsets.UTF_8);
        logger.setOutputPrintStream(print);
        logger.setErrorPrintStream(print);
        logger.setMessageOutputLevel(level);
        project.addBuildListener(logger);
        BuildException error = null;
        try {
            project.init();
            ProjectHelper.configureProject(project, buildFile.toFile());
            project.executeTarget(target);
        } catch (BuildException e) {
            error = e;
        }
        failure = error;
        log = out.toString(StandardCharsets.UTF_8);
    }

    /** Writes build.xml (the project body, with the taskdefs) in dir and runs target. */
    static AntRun run(Path dir, String body, String target) throws Exception {
        // Verbose level by default, so the log holds verbose and info messages as well as warnings
        // and errors.
        return run(dir, body, target, new DefaultLogger(), Project.MSG_VERBOSE);
    }

    static AntRun run(Path dir, String body, String target, DefaultLogger logger, int level) throws Exception {
        Path build = dir.resolve("build.xml");
        // basedir "." makes relative paths in the body resolve against dir.
        Files.writeString(build, "<project name=\"t\" basedir=\".\">" + taskdefs(body) + body + "</project>");
        return new AntRun(build, target, logger, level);
    }

    static String path(Path p) {
        // Backslashes become slashes, so the path can go into a build file or properties line on
        // Windows too.
        return p.toAbsolutePath().toString().replace(File.separatorChar, '/');
    }

    /**
     * Pairs of tag name and class below com.ralnoro.tools.webappconfig.
     */
    private static final String[][] TASKS = { { "expand", "tasks.Expand" },
            { "propertysourcelist", "propertymgmt.PropertySourceList" }, { "adddependency", "tasks.AddDependency" },
            { "removedependency", "tasks.RemoveDependency" },
            { "removeconfigurableobjectproperty", "tasks.RemoveConfigurableObjectProperty" },
            { "createinternalaccount", "tasks.CreateInternalAccount" },
            { "overrideinternalaccountdefaultoptions", "tasks.OverrideInternalAccountDefaultOptions" },
            { "addpicklisttopath", "tasks.AddPickListToPath" }, { "metadatasrvmigrate", "tasks.MetadatasrvMigrate" } };

    /** A taskdef for each of the web-app configuration tasks that the body uses. */
    private static String taskdefs(String body) {
        StringBuilder defs = new StringBuilder();
        for (String[] task : TASKS) {
            // A tag counts only when followed by a space or >, e.g. "<expand files=" matches
            // expand while "<expandall" or "<expand/>" does not.
            if (body.contains("<" + task[0] + " ") || body.contains("<" + task[0] + ">")) {
                defs.append("<taskdef name=\"" + task[0] + "\" classname=\"com.ralnoro.tools.webappconfig." + task[1] + "\"/>");
            }
        }
        return defs.toString();
    }
}
