package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.schema.install.gen.EmbedJava;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs a Java program of the install (install.xml element <code>embedJava</code>): the main
 * class from the jar, in the JVM given by the JAVAEXE property, with the JVM arguments of
 * JavaArgList and the program arguments (args or ArgList), properties resolved. A missing jar is
 * skipped; a non-zero exit fails the task.
 */
public class EmbedJavaTask extends CommandLineArgTask {
	private static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.EmbedJavaTask");

	@Override
	public String descriptionForLog() {
		EmbedJava data = getEmbedJava();
		return "EmbedJavaTask: " + data.getMainClass() + " from " + resolveProperty(data.getJar());
	}

	@Override
	public void execute() throws InstallException {
		EmbedJava data = getEmbedJava();
		String jar = resolveProperty(data.getJar());
		if (!new java.io.File(jar).exists()) {
			log.info("requested jar file does not exist.  Skipping execution of " + jar);
			return;
		}

		List<String> command = new ArrayList<String>();
		command.add(getController().getProperty("JAVAEXE"));
		if (data.getJavaArgList() != null) {
			command.addAll(getResolvedArgs(data.getJavaArgList().getArg()));
		}
		command.add("-cp");
		command.add(jar);
		command.add(data.getMainClass());
		command.addAll(getResolvedArgs(data));

		int rc;
		try {
			rc = executeProcess(new ProcessBuilder(command), log);
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
					getBundle().messageString("EmbedJavaTask.JarOperationFailed", jar),
					getEnBundle().messageString("EmbedJavaTask.JarOperationFailed", jar), e);
		}
		if (rc != 0) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
					getBundle().messageString("EmbedJavaTask.JarOperationFailed", jar),
					getEnBundle().messageString("EmbedJavaTask.JarOperationFailed", jar) + " (exit " + rc + ")", null);
		}
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
	}

	@Override
	public void postExecute() throws Exception {
	}

	private EmbedJava getEmbedJava() {
		return (EmbedJava) getData();
	}
}
