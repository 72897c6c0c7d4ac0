/*
 * Empty subclass that ObjectFactoryEx's createEmbedJava returns in place of the generated
 * EmbedJava.
 */
package com.ralnoro.tools.installs.it.schema.install;


public class EmbedJava
    extends com.ralnoro.tools.installs.it.schema.install.gen.EmbedJava
{

}
