package com.ralnoro.tools.installs.it.vjr;

/**
 * This class is an ACTION EventHandler for handling VJR events.
 * 
 * 
 */
public abstract interface VJREventHandler {

	/**
	 * This enum is used to determine the action to be taken following receipt of a Notification.
	 * 
	 * ABORT indicates that the subscriber wants the process to be terminated
	 * CONTINUE indicates that the subscriber has already handled the notification, and no further special actions are necessary
	 * RETRY indicates that the subscriber wants the process to be retried 
	 * 
	 *
	 */
	public enum Action {
		RETRY,
		CONTINUE,
		ABORT
	}
	
	/**
	 * This method notifies the registered subscriber of an event and waits for the returned Action.
	 * 
	 * This method should never receive a null parameter. 
	 * 
	 * @param event the event that occurred
	 * @return the action to be taken
	 */
	public Action notify(VJREvent event);
}
