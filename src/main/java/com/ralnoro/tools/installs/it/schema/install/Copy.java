/*
 * Empty subclass that ObjectFactoryEx's createCopy returns in place of the generated Copy.
 */
package com.ralnoro.tools.installs.it.schema.install;


public class Copy
    extends com.ralnoro.tools.installs.it.schema.install.gen.Copy
{

}
