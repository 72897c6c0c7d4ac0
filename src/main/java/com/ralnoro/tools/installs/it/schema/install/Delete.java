/*
 * Empty subclass that ObjectFactoryEx's createDelete returns in place of the generated Delete.
 */
package com.ralnoro.tools.installs.it.schema.install;


public class Delete
    extends com.ralnoro.tools.installs.it.schema.install.gen.Delete
{

}
