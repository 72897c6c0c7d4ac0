package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * 
 *                 Allows inclusion of command line arguments for programs or scripts
 *             
 * 
 * <p>Java class for CommandLineArgType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CommandLineArgType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}InstallType">
 *       &lt;sequence>
 *         &lt;element name="ArgList" type="{http://www.ralnoro.com/installs/it/install}ArgList" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute ref="{http://www.ralnoro.com/installs/it/install}args"/>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommandLineArgType", propOrder = {
    "argList"
})
@XmlSeeAlso({
    // XmlSeeAlso lets a JAXBContext built from the base type also know these subclasses, so
    // xsi:type can resolve to them.
    EmbedJava.class,
    RunApplication.class,
    RunSASJob.class,
    InstallMSIPackage.class
})
public class CommandLineArgType
    extends InstallType
{

    // The Java name differs from the XML element name "ArgList", so the name is given explicitly.
    // It is optional and null when absent.
    @XmlElement(name = "ArgList")
    protected ArgList argList;
    // This attribute is optional and independent of argList; both may be set at once.
    @XmlAttribute(name = "args")
    protected String args;

    /**
     * Gets the value of the argList property.
     * 
     * @return
     *     possible object is
     *     {@link ArgList }
     *     
     */
    public ArgList getArgList() {
        return argList;
    }

    /**
     * Sets the value of the argList property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArgList }
     *     
     */
    public void setArgList(ArgList value) {
        this.argList = value;
    }

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArgs(String value) {
        this.args = value;
    }

}
