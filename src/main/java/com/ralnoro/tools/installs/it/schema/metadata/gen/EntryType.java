/*
 * Binds the attributes of an XML entry element to Java fields through JAXB annotations, on top of
 * the state inherited from InstallTaskData. Each attribute lives in a boxed field, so an attribute
 * missing from the document stays null instead of taking a default. The getters and setters only
 * read and write those fields, and nothing here checks or converts values beyond what JAXB does
 * while binding.
 */
package com.ralnoro.tools.installs.it.schema.metadata.gen;

import com.ralnoro.tools.installs.it.schema.install.gen.InstallTaskData;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB reads and writes the annotated fields directly, so logic added to a
 * getter or setter here would not run during binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntryType")
public class EntryType
    extends InstallTaskData {

    /**
     * The string in the annotation, not the field name, must match the attribute in the document;
     * renaming the field alone leaves the XML unchanged.
     */
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "md5")
    protected String md5;
    @XmlAttribute(name = "mode")
    protected Integer mode;
    @XmlAttribute(name = "tkpatch")
    protected Boolean tkpatch;
    @XmlAttribute(name = "patch")
    protected Boolean patch;
    @XmlAttribute(name = "patchval")
    protected String patchval;
    @XmlAttribute(name = "setuid")
    protected Boolean setuid;
    @XmlAttribute(name = "type")
    protected String type;
    /**
     * XML names with underscores, such as register_tool, map to camelCase fields; only the
     * annotation string decides which attribute is bound.
     */
    @XmlAttribute(name = "register_tool")
    protected String registerTool;
    @XmlAttribute(name = "group")
    protected String group;
    @XmlAttribute(name = "uninstall")
    protected Boolean uninstall;
    @XmlAttribute(name = "register_params")
    protected String registerParams;
    @XmlAttribute(name = "owner")
    protected String owner;
    @XmlAttribute(name = "reboot")
    protected Boolean reboot;
    @XmlAttribute(name = "link")
    protected Boolean link;
    @XmlAttribute(name = "registryval")
    protected String registryval;
    @XmlAttribute(name = "registrykey")
    protected String registrykey;
    @XmlAttribute(name = "shared")
    protected Boolean shared;
    @XmlAttribute(name = "equate")
    protected String equate;
    @XmlAttribute(name = "compareby")
    protected String compareby;
    @XmlAttribute(name = "backup")
    protected Boolean backup;
    @XmlAttribute(name = "unregister_params")
    protected String unregisterParams;
    @XmlAttribute(name = "register")
    protected Boolean register;
    @XmlAttribute(name = "version")
    protected String version;
    @XmlAttribute(name = "altDests")
    protected String altDests;
    /**
     * Long rather than Integer, so values above 2147483647 still fit.
     */
    @XmlAttribute(name = "last_modified")
    protected Long lastModified;
    @XmlAttribute(name = "size")
    protected Long size;
    /**
     * Named _new because new is a Java keyword; the XML attribute keeps the name new.
     */
    @XmlAttribute(name = "new")
    protected Boolean _new;
    @XmlAttribute(name = "altDest_only")
    protected Boolean altDestOnly;
    @XmlAttribute(name = "alternate_copy")
    protected Boolean alternateCopy;
    @XmlAttribute(name = "md5_rootflag")
    protected String md5Rootflag;
    @XmlAttribute(name = "md5_relative_path")
    protected String md5RelativePath;
    @XmlAttribute(name = "md5_redirect")
    protected String md5Redirect;
    @XmlAttribute(name = "md5_mod")
    protected String md5Mod;

    /**
     * Returns the stored value as is, with no default for an absent attribute.
     */
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String value) {
        this.md5 = value;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer value) {
        this.mode = value;
    }

    /**
     * Returns the wrapper, so a caller writing if (entry.isTkpatch()) gets a NullPointerException
     * on unboxing when the attribute was absent; Boolean.TRUE.equals(entry.isTkpatch()) treats
     * null as false.
     */
    public Boolean isTkpatch() {
        return tkpatch;
    }

    public void setTkpatch(Boolean value) {
        this.tkpatch = value;
    }

    public Boolean isPatch() {
        return patch;
    }

    public void setPatch(Boolean value) {
        this.patch = value;
    }

    public String getPatchval() {
        return patchval;
    }

    public void setPatchval(String value) {
        this.patchval = value;
    }

    public Boolean isSetuid() {
        return setuid;
    }

    public void setSetuid(Boolean value) {
        this.setuid = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getRegisterTool() {
        return registerTool;
    }

    public void setRegisterTool(String value) {
        this.registerTool = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public Boolean isUninstall() {
        return uninstall;
    }

    public void setUninstall(Boolean value) {
        this.uninstall = value;
    }

    public String getRegisterParams() {
        return registerParams;
    }

    public void setRegisterParams(String value) {
        this.registerParams = value;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String value) {
        this.owner = value;
    }

    public Boolean isReboot() {
        return reboot;
    }

    public void setReboot(Boolean value) {
        this.reboot = value;
    }

    public Boolean isLink() {
        return link;
    }

    public void setLink(Boolean value) {
        this.link = value;
    }

    public String getRegistryval() {
        return registryval;
    }

    public void setRegistryval(String value) {
        this.registryval = value;
    }

    public String getRegistrykey() {
        return registrykey;
    }

    public void setRegistrykey(String value) {
        this.registrykey = value;
    }

    public Boolean isShared() {
        return shared;
    }

    public void setShared(Boolean value) {
        this.shared = value;
    }

    public String getEquate() {
        return equate;
    }

    public void setEquate(String value) {
        this.equate = value;
    }

    public String getCompareby() {
        return compareby;
    }

    public void setCompareby(String value) {
        this.compareby = value;
    }

    public Boolean isBackup() {
        return backup;
    }

    public void setBackup(Boolean value) {
        this.backup = value;
    }

    public String getUnregisterParams() {
        return unregisterParams;
    }

    public void setUnregisterParams(String value) {
        this.unregisterParams = value;
    }

    public Boolean isRegister() {
        return register;
    }

    public void setRegister(Boolean value) {
        this.register = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getAltDests() {
        return altDests;
    }

    public void setAltDests(String value) {
        this.altDests = value;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long value) {
        this.lastModified = value;
    }

    /**
     * Comes back null, not 0, when the attribute is absent, so arithmetic on it needs a null check
     * first.
     */
    public Long getSize() {
        return size;
    }

    public void setSize(Long value) {
        this.size = value;
    }

    /**
     * Reads the _new field; the isNew/setNew pair keeps the bean property name new even though the
     * field cannot use it.
     */
    public Boolean isNew() {
        return _new;
    }

    /**
     * Accepts null, which leaves the attribute out when this object is marshalled.
     */
    public void setNew(Boolean value) {
        this._new = value;
    }

    public Boolean isAltDestOnly() {
        return altDestOnly;
    }

    public void setAltDestOnly(Boolean value) {
        this.altDestOnly = value;
    }

    public Boolean isAlternateCopy() {
        return alternateCopy;
    }

    public void setAlternateCopy(Boolean value) {
        this.alternateCopy = value;
    }

    public String getMd5Rootflag() {
        return md5Rootflag;
    }

    public void setMd5Rootflag(String value) {
        this.md5Rootflag = value;
    }

    public String getMd5RelativePath() {
        return md5RelativePath;
    }

    public void setMd5RelativePath(String value) {
        this.md5RelativePath = value;
    }

    public String getMd5Redirect() {
        return md5Redirect;
    }

    public void setMd5Redirect(String value) {
        this.md5Redirect = value;
    }

    /**
     * Like the other md5_ attributes, this one is stored as an unparsed String.
     */
    public String getMd5Mod() {
        return md5Mod;
    }

    public void setMd5Mod(String value) {
        this.md5Mod = value;
    }

}
