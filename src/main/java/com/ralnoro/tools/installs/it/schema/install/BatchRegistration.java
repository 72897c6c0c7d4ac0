/*
 * Empty subclass that ObjectFactoryEx's createBatchRegistration returns in place of the generated
 * class.
 */
package com.ralnoro.tools.installs.it.schema.install;


public class BatchRegistration
    extends com.ralnoro.tools.installs.it.schema.install.gen.BatchRegistration
{

}
