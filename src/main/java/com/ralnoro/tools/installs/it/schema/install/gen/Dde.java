package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * 
 *                 A command to use DDE communication to an existing "server" to send SCL codes to connect to and disconnect from SAS, to submit SAS code, and a third topic to close the application.
 *             
 * 
 * <p>Java class for anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "exec",
    "ifexec",
    "app",
    "topic"
})
@XmlRootElement(name = "dde")
public class Dde
    extends InstallTaskData
{

    // The order is fixed by propOrder as exec, ifexec, app, topic. Exec is required.
    @XmlElement(required = true)
    protected String exec;
    // This is optional and stays null when absent.
    protected String ifexec;
    // This is a required element.
    @XmlElement(required = true)
    protected String app;
    // This is optional and stays null when absent.
    protected String topic;

    /**
     * Gets the value of the exec property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExec() {
        return exec;
    }

    /**
     * Sets the value of the exec property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExec(String value) {
        this.exec = value;
    }

    /**
     * Gets the value of the ifexec property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIfexec() {
        return ifexec;
    }

    /**
     * Sets the value of the ifexec property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIfexec(String value) {
        this.ifexec = value;
    }

    /**
     * Gets the value of the app property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getApp() {
        return app;
    }

    /**
     * Sets the value of the app property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setApp(String value) {
        this.app = value;
    }

    /**
     * Gets the value of the topic property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Sets the value of the topic property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTopic(String value) {
        this.topic = value;
    }

}
