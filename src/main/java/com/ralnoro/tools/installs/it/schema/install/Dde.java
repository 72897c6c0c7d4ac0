package com.ralnoro.tools.installs.it.schema.install;

/**
 * 
 *                 A command to use DDE communication to an existing "server" to send SCL codes to connect to and disconnect from SAS, to submit SAS code, and a third topic to close the application.
 *             
 * 
 * <p>Java class for anonymous complex type.
 * 
 * 
 */

public class Dde
    extends com.ralnoro.tools.installs.it.schema.install.gen.Dde
{

}
