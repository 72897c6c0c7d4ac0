/*
 * Exposes the generated zip metadata binding under the non-generated package name.
 */
package com.ralnoro.tools.installs.it.schema.metadata;

public class Zip extends com.ralnoro.tools.installs.it.schema.metadata.gen.Zip {
}
