package com.ralnoro.tools.installs.it.schema.install;

/**
 * <p>Java class for RunSASJob complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RunSASJob">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}CommandLineArgType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}job"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */

public class RunSASJob
    extends com.ralnoro.tools.installs.it.schema.install.gen.RunSASJob
{

}
