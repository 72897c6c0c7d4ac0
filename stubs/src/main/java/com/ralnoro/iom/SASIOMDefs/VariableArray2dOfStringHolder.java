package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the vendor's IOM definitions: an out parameter holding a table of strings.
 */
public final class VariableArray2dOfStringHolder {

	public String[][] value;
}
