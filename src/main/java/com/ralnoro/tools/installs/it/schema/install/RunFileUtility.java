/*
 * Empty subclass that ObjectFactoryEx's createRunFileUtility returns in place of the generated
 * class.
 */
package com.ralnoro.tools.installs.it.schema.install;


public class RunFileUtility
    extends com.ralnoro.tools.installs.it.schema.install.gen.RunFileUtility
{

}
