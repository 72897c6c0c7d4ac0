package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for the anonymous complex type of the action root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "menu",
    "command",
    "dde"
})
@XmlRootElement(name = "action")
public class Action
    extends InstallTaskData
{

    // The name element goes through CollapsedStringAdapter on unmarshal, so it is trimmed and
    // inner whitespace runs collapse: "  Open   Log " becomes "Open Log". Marked required, yet a
    // missing element still leaves null unless a schema is set on the unmarshaller.
    @XmlElement(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // Optional element, null when absent. Field names must match propOrder, which fixes the
    // marshalled order name, menu, command, dde.
    protected String menu;
    @XmlElement(required = true)
    protected String command;
    // Optional; null when absent, and a null value is left out when marshalling.
    protected Dde dde;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the menu property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMenu() {
        return menu;
    }

    /**
     * Sets the value of the menu property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMenu(String value) {
        this.menu = value;
    }

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommand(String value) {
        this.command = value;
    }

    /**
     * Gets the value of the dde property.
     * 
     * @return
     *     possible object is
     *     {@link Dde }
     *     
     */
    public Dde getDde() {
        return dde;
    }

    /**
     * Sets the value of the dde property.
     * 
     * @param value
     *     allowed object is
     *     {@link Dde }
     *     
     */
    public void setDde(Dde value) {
        this.dde = value;
    }

}
