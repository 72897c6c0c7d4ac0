package com.ralnoro.tools.installs.it;

import java.io.Serializable;

/**
 * Serializable description of a task by class and method name, so it can be written to disk and
 * rebuilt later as a ProcessingTask.
 */
public class ProcessingTaskInfo implements Serializable{
	
	
	private static final long serialVersionUID = 1L;
	/** Represents if this tasks' method needs to be ran before other tasks*/
	public enum Priority { HIGHEST, HIGH, MID, LOW, LOWEST }
	
	/** The method, which will be invoked reflectively*/
	private String methodName;
	
	/** Represents if this tasks' method needs to be ran before other tasks*/ 
	private Priority priority;
	
	/** Name of class to load to invoke task/ load instance from (if needed) */
	private String className;
	
	/**
	 * If true, an instance of className is to be obtained for the call; if false, the method is
	 * meant to be static.
	 */
	boolean needInstance;
	
	/**
	 * 
	 * @param className name of class to get instance for (if necessary).
	 * @param methodName must be a method within the named class and return int.
	 * @param priority used for sorting tasks by importance.
	 */
	public ProcessingTaskInfo(boolean needInstance, String className, String methodName, Priority priority) {
		this.needInstance = needInstance;
		this.className = className;
	    this.methodName = methodName;
	    this.priority = priority;
	}
	
	
	/**
	 * This constructor and the two-argument one leave priority null; callers must handle a null
	 * priority.
	 */
	public ProcessingTaskInfo(boolean needInstance, String className, String methodName) {
		this(needInstance, className, methodName, null);
	}

	public ProcessingTaskInfo(String className, String methodName, Priority priority) {
	    this(false, className, methodName, priority);
	}
	
	public ProcessingTaskInfo(String className, String methodName) {
	    this(false, className, methodName, null);
	}
	
	/**
	 * @return the class name
	 */
	public String getClassName(){
		return className;
	}

	/**
	 * @return the method name
	 */
	public String getMethodName() {
		return methodName;
	}
	
	/**
	 * @return the priority
	 */
	public Priority getPriority() {
		return priority;
	}
	
	/**
	 * return true if instance of ProcessingTask Class is needed
	 */
	public boolean isInstanceNeeded(){
		return needInstance;
	}
}
