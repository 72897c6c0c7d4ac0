package com.ralnoro.tools.webappconfig.util;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Writes a message of the web-app configuration code to the log of the task that runs it.
 * Levels: 0 error, 1 warning, 2 information, 3 debug (Ant's verbose level). Without a task the
 * message goes to standard error (levels 0 and 1) or standard output (level 2); debug messages
 * are dropped.
 */
public final class Logger {

	private static final int[] ANT_LEVELS = { Project.MSG_ERR, Project.MSG_WARN, Project.MSG_INFO, Project.MSG_VERBOSE };

	private Logger() {
	}

	public static void log(int level, Task task, Object message) {
		int antLevel = ANT_LEVELS[Math.max(0, Math.min(level, ANT_LEVELS.length - 1))];
		String text = String.valueOf(message);
		if (null != task && null != task.getProject()) {
			task.log(text, antLevel);
		} else if (antLevel == Project.MSG_VERBOSE) {
			return;
		} else if (antLevel <= Project.MSG_WARN) {
			System.err.println(text);
		} else {
			System.out.println(text);
		}
	}
}
