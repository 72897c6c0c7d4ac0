package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.tasks.Globals;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Simple class used for encapsulating controller tasks into queue
 */
public class ProcessingTask implements Comparable<ProcessingTask> {

  /**
   * Declaration order is sort order: HIGHEST has ordinal 0 and runs first.
   */
  public enum Priority { HIGHEST, HIGH, MID, LOW, LOWEST }
  
  private Logger log = Logger.getLogger( this.getClass().getName() );
  
  protected SSNResource bundle = new SSNResource(getClass());
  protected SSNResource enBundle = SSNResource.EnglishResource(getClass());
  
  /**
   * Instance the method is to be called on.  Can be {@code null} for static 
   * methods. 
   */
  private final Object instance;
  /** The method, which will be invoked reflectively*/
  private final Method method;
  /** Represents if this tasks' method needs to be ran before other tasks*/ 
  private final Priority priority;
  /** Gives a relative ordering between tasks with the same priority, i.e. the
   * tasks with lower order numbers will be ran first.*/ 
  private Integer order = 0;
  
  /**
   * 
   * @param instance Instance the method is to be called on.  Can be {@code null} for static 
   * methods.
   * @param clazz used for obtaining method from.
   * @param methodName must be a method within {@code clazz} and return int.
   * @param priority used for sorting tasks by importance.
   */
  public ProcessingTask(Object instance, Class<?> clazz, String methodName, Priority priority) {
    this.instance = instance;
    this.priority = priority;
    try {
      // Only public no-argument methods are found. A missing method becomes InstallException code
      // 3.
      method = clazz.getMethod(methodName);
    } catch(Exception e) {
      throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, "", "", e);
    }

    Class<?> retType = method.getReturnType();
    // Only primitive int return types pass; a method returning Integer is rejected.
    if(!retType.equals(Integer.TYPE))
      throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, "", "", null); 
  }
  
  public ProcessingTask(Object instance, Class<?> clazz, String method) {
    this(instance, clazz, method, Priority.MID);
  }
  
  public ProcessingTask(Class<?> clazz, String method, Priority priority) {
    this(null, clazz, method, priority);
  }
  
  public ProcessingTask(Class<?> clazz, String method) {
    this(null, clazz, method, Priority.MID);
  }
  
  /**
   * With g_debug and g_vjronly both set, nothing is invoked and 0 is returned.
   */
  public int invoke() {
    
    if(Globals.g_debug && Globals.g_vjronly) return 0;
    
    try {
      if(Globals.g_debug) {
        String prodCode = "";
        String shortName = ""; 
        if(instance != null) {
          if(instance != null && instance instanceof InstallationTask) {
            InstallationTask it = (InstallationTask) instance;
            prodCode = it.getProdCodeFromAltSku();
            shortName = it.getAltsku();
          }
          // Entries opened here are closed in the finally block under the same g_debug check, so
          // they stay paired even if g_debug never changes during the call.
          PerfLog.getInstance().newEntry(instance, method.getName(), "", prodCode, shortName);
        } else {
          PerfLog.getInstance().newEntry(method.getDeclaringClass(), method.getName());
        }
      }
      
      log.info("invoking "+method);
      // Reflective failures and exceptions thrown by the target method both end up as
      // InstallException code 3.
      int rc = ((Integer) method.invoke(instance)).intValue();
      log.info(method + " returned "+rc);
      return rc;
    }
    catch(Exception e) {
      throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, bundle.messageString("ProcessingTask.InvocationError", method, instance), 
          enBundle.messageString("ProcessingTask.InvocationError", method, instance), e);
    } finally {
      if(Globals.g_debug)
        PerfLog.getInstance().finishLastEntry();
    }
  }

  /**
   * Sorts by priority first, then by the order assigned by ProcessingQueue. Because order is not
   * part of equals, compareTo is not consistent with equals.
   */
  @Override
  public int compareTo(ProcessingTask o) {
    Integer thisOrdinal = priority.ordinal();
    Integer oOrdinal = o.priority.ordinal();
    int rc = thisOrdinal.compareTo(oOrdinal);
    if(rc == 0) {
      rc = order.compareTo(o.order);
    }
    return rc;
  }

  /**
   * @return the priority
   */
  public Priority getPriority() {
    return priority;
  }

  /**
   * @return the method
   */
  public Method getMethod() {
    return method;
  }

  /**
   * Built only from instance, method and priority, so the order number does not affect equality or
   * hashing.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((instance == null) ? 0 : instance.hashCode());
    result = prime * result + ((method == null) ? 0 : method.hashCode());
    result = prime * result + ((priority == null) ? 0 : priority.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ProcessingTask other = (ProcessingTask) obj;
    if (instance == null) {
      if (other.instance != null)
        return false;
    } else if (!instance.equals(other.instance))
      return false;
    if (method == null) {
      if (other.method != null)
        return false;
    } else if (!method.equals(other.method))
      return false;
    if (priority == null) {
      if (other.priority != null)
        return false;
    } else if (!priority.equals(other.priority))
      return false;
    return true;
  }
  @Override
  public String toString() {
      return method + "@" + priority + (instance == null ? "" : " ("+instance+')');
  }
  /**
   * Package-private so that only ProcessingQueue assigns the order.
   */
  void setOrder(int order) {
      this.order = order;
  }

/**
 * @return the instance
 */
public Object getInstance() {
	return instance;
}
}
