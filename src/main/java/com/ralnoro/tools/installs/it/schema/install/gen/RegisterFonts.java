package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RegisterFonts complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RegisterFonts", propOrder = "fonts")
public class RegisterFonts
        extends InstallType {

    /**
     * The XML tag is the capitalised "Fonts", unlike the field name. required is not enforced by
     * setFonts, which also accepts null.
     */
    @XmlElement(name = "Fonts", required = true)
    protected FontsList fonts;

    /**
     * Gets the value of the fonts property.
     *
     * @return
     * possible object is
     * {@link FontsList }
     *
     */
    public FontsList getFonts() {
        return fonts;
    }

    /**
     * Sets the value of the fonts property.
     *
     * @param value
     * allowed object is
     * {@link FontsList }
     *
     */
    public void setFonts(FontsList value) {
        this.fonts = value;
    }

}
