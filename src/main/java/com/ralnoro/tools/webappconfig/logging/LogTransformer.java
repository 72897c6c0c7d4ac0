/*
 * Masks password text in every Ant log message before DefaultLogger prints it. The constructor
 * fills a fixed chain of transforms once; messageLogged runs each message through that chain,
 * stores the result back in the event with its original priority, and then defers to the
 * superclass.
 */
package com.ralnoro.tools.webappconfig.logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;

/**
 * @description Allows to filter the log output before it's passed up the ant
 *              control chain
 * 
 */
public class LogTransformer extends DefaultLogger {

	private List<ITransform> transforms = new ArrayList<ITransform>(2);

	public LogTransformer() {
		transforms.add(new SAS00NTransform());
		transforms.add(new PostgresMD5Transform());
		transforms.add(new DecodedPasswordTransform());
	}

	/**
	 * The transforms run in list order, and each one receives the previous one's output.
	 */
	private String transformLogMessage(String message) {
		String newMessage = message;
		for (ITransform transform : this.transforms) {
			newMessage = transform.transform(newMessage);
		}
		return newMessage;
	}

	/**
	 * @see org.apache.tools.ant.DefaultLogger#messageLogged(org.apache.tools.ant.BuildEvent)
	 */
	@Override
	public void messageLogged(BuildEvent event) {

		String message = event.getMessage();
		int priority = event.getPriority();

		message = transformLogMessage(message);
		event.setMessage(message, priority);
		super.messageLogged(event);
	}

}
