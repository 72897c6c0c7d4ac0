package com.ralnoro.iom.SASIOMDefs;

/**
 * Stand-in for the vendor's IOM definitions: an out parameter holding a date-time value.
 */
public final class DateTimeHolder {

	public long value;
}
