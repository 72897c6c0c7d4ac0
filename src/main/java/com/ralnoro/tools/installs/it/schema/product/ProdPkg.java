/*
 * Maps the whole document onto one object whose fields JAXB fills directly, and propOrder fixes
 * the element order on output whatever order the setters ran in. ProdDefn and three version-like
 * values sit in nested types, so reading the product version takes getProdVer().getV(), with a
 * null check between for an absent element. No setter validates or copies its value.
 */
package com.ralnoro.tools.installs.it.schema.product;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of product.xml: the identity of one product package (alternate SKU, 12-byte software code,
 * host platform, language, name and versions, maintenance level and release).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "altSku", "softwareCode", "prodDefn", "lang", "prodName", "prodVer", "custVer",
        "maintLevel", "sasRelease", "platform" })
@XmlRootElement(name = "ProdPkg")
public class ProdPkg {

    // Marked required in the schema, but nothing here enforces it; a null value is simply kept.
    @XmlElement(name = "AltSku", required = true)
    protected String altSku;
    @XmlElement(name = "SoftwareCode")
    protected String softwareCode;
    // Stays null when the ProdDefn element is absent; its only content is the Plat value.
    @XmlElement(name = "ProdDefn")
    protected ProdPkg.ProdDefn prodDefn;
    @XmlElement(name = "Lang")
    protected String lang;
    // Each of these three holds its text one level down, as ProdName containing a V child; a
    // missing wrapper element leaves the field null rather than an empty V.
    @XmlElement(name = "ProdName")
    protected ProdPkg.V prodName;
    @XmlElement(name = "ProdVer")
    protected ProdPkg.V prodVer;
    @XmlElement(name = "CustVer")
    protected ProdPkg.V custVer;
    @XmlElement(name = "MaintLevel")
    protected String maintLevel;
    @XmlElement(name = "SasRelease")
    protected String sasRelease;
    // Separate from the Plat inside ProdDefn: the two are bound and set independently and nothing
    // here keeps them in step.
    @XmlElement(name = "Platform")
    protected String platform;

    public String getAltSku() {
        return altSku;
    }

    public void setAltSku(String value) {
        this.altSku = value;
    }

    public String getSoftwareCode() {
        return softwareCode;
    }

    public void setSoftwareCode(String value) {
        this.softwareCode = value;
    }

    public ProdPkg.ProdDefn getProdDefn() {
        return prodDefn;
    }

    public void setProdDefn(ProdPkg.ProdDefn value) {
        this.prodDefn = value;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String value) {
        this.lang = value;
    }

    public ProdPkg.V getProdName() {
        return prodName;
    }

    public void setProdName(ProdPkg.V value) {
        this.prodName = value;
    }

    public ProdPkg.V getProdVer() {
        return prodVer;
    }

    public void setProdVer(ProdPkg.V value) {
        this.prodVer = value;
    }

    public ProdPkg.V getCustVer() {
        return custVer;
    }

    public void setCustVer(ProdPkg.V value) {
        this.custVer = value;
    }

    public String getMaintLevel() {
        return maintLevel;
    }

    public void setMaintLevel(String value) {
        this.maintLevel = value;
    }

    public String getSasRelease() {
        return sasRelease;
    }

    public void setSasRelease(String value) {
        this.sasRelease = value;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String value) {
        this.platform = value;
    }

    /**
     * The product definition; Plat is the host the package was built for (e.g. lax).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "plat" })
    public static class ProdDefn {

        // Required by the schema yet unchecked by the setter.
        @XmlElement(name = "Plat", required = true)
        protected String plat;

        public String getPlat() {
            return plat;
        }

        public void setPlat(String value) {
            this.plat = value;
        }

    }

    /**
     * A value held in a V child element, as in ProdName, ProdVer and CustVer.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "V", propOrder = { "v" })
    public static class V {

        // Named V both as element and as XmlType, so the three wrappers share one schema type.
        @XmlElement(name = "V", required = true)
        protected String v;

        public String getV() {
            return v;
        }

        public void setV(String value) {
            this.v = value;
        }

    }

}
