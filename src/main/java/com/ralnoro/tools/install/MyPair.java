/*
 * Holds one name (left) and its value (right); SetValue replaces the value and always returns
 * true.
 */
package com.ralnoro.tools.install;

public class MyPair extends com.installshield.wizard.WizardAction
{
	String left;
	String right;
	
	MyPair(String leftName, String rightName)
	{
		left = leftName;
		right = rightName;
	}
	
	boolean SetValue(String v)
	{
		right = v;
		return true;
	}
}
