package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

/**
 * This is a Wizard Action which sets the java properties passed to it through 
 * its bean properties.
 *
 */
public class SetJavaProp extends WizardAction
{
  private String propertyName	= null;
  private String value				= null;

  /**
   * The constructor.
   * 
   */
  public SetJavaProp() 
  {

  }

  /**
   * Return the property name
   */
  public String getPropertyName() {
    return propertyName;
  }

  /**
   * Set the property name
   *
   * @param propertyName Name of the Java property.
   */
  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }
  
  /**
   * Return property value
   */
  public String getValue() {
    return value;
  }

  /**
   * Set the property value
   *
   * @param value Value of the Java property.
   */
  public void setValue(String value) {
    this.value = value;
  }
  
  /**
   * This method is called by the Wizard when it deems that an action should
   * be executed.  This method will perform its actions on the specified
   * Java property.
   *
   * @param e is a WizardBeanEvent object. In this case, this parameter is unused.
   */
  public void execute(WizardBeanEvent e) {
    // The initial empty strings are always overwritten by the resolved bean values.
    String	pName = "";
    String	pValue = "";
	 
    // Both bean values are resolved first, so they may contain resolver variables such as $J(...)
    // or $D(...).
    pName = resolveString (propertyName);
    pValue = resolveString (value);
	
    try {
      // A null or empty name, or a security check, makes this throw. The error is only printed, so
      // the action still completes.
      System.setProperty (pName, pValue);
    }
    catch (Exception ex){
      System.out.println("Error writing property:"+pName+" message error: "+ex);
    }
  }
}
