/*
 * Subclass of the generated DSTable that adds no members of its own.
 */
package com.ralnoro.tools.installs.it.schema.mvsdsdata;

public class DSTable extends com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DSTable {
}
