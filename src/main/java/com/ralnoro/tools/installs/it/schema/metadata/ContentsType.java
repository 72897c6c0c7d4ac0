/*
 * Subclass of the generated ContentsType that adds no members of its own.
 */
package com.ralnoro.tools.installs.it.schema.metadata;

public class ContentsType extends com.ralnoro.tools.installs.it.schema.metadata.gen.ContentsType {
}
