package com.ralnoro.tools.installs.it.view;

/**
 * Checked exception used to convey that the current configuration is wrong.
 */
public class ConfigurationException extends Exception
{
    /**
     * Thrown without a message, so getMessage returns null.
     */
    public ConfigurationException()
    {
        super();
    }
    
    public ConfigurationException(String msg)
    {
        super(msg);
    }
}
