package com.ralnoro.tools.installs.it.vjr;

/**
 * This class is a base for all event driven handling of events
 * occurring during the processing of VJR entries.
 * 
 *
 */
public class VJREvent {

	/**
	 * Enumerated types of events that occur during VJR processing.
	 * 
	 * 
	 */
	public enum EventType {
		/**
		 * These are the kinds of processing that can report through VJREvent.
		 */
		COMPRESSION,
		VALIDATION,
		PRUNING 
	}
	
	/**
	 * These indicate the outcome of an event.
	 * 
	 * SUCCESS indicates the process completed successfully.
	 * ERROR indicates the process was abandoned due to a problem with an individual entry.
	 * TERMINATE indicates that the process was terminated because the program cannot continue due to a fatal error.
	 * 
	 *
	 */
	public enum Status {
		SUCCESS,
		ERROR,
		TERMINATE
	}
	
	protected EventType m_eventType;
	protected Status m_status;
	protected String m_message;
	/**
	 * Set only by the four-argument constructor; otherwise getErrorCause returns null.
	 */
	protected Throwable m_cause;
	
	public VJREvent(final EventType type, final Status status, final String message, final Throwable cause) {
		this(type, status, message);
		m_cause = cause;
	}
	
	public VJREvent(final EventType type, final Status status, final String message) {
		m_eventType = type;
		m_status = status;
		m_message = message;
	}
	
	public EventType getEventType() {
		return m_eventType;
	}
	
	public Status getStatus() {
		return m_status;
	}
	
	public String getMessage() {
		return m_message;
	}
	
	public Throwable getErrorCause() {
		return m_cause;
	}
}
