/*
 * Acts as the JAXB registry for the manifest schema package. It hands out new instances of the
 * package's bound classes. For every string-valued element it also declares a factory that wraps a
 * value in a JAXBElement tagged with that element's qualified name. JAXB reads the @XmlElementDecl
 * methods when a context is built for the package, and so learns which element names carry plain
 * strings and which of them collapse whitespace. The static QName constants and the annotations
 * must name the same elements. No method keeps state, so each call returns a new object.
 */
package com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _MaxVersion_QNAME = new QName("", "maxVersion");
    private final static QName _ProductCode_QNAME = new QName("", "productCode");
    private final static QName _TargetDir_QNAME = new QName("", "targetDir");
    private final static QName _Checksum_QNAME = new QName("", "checksum");
    private final static QName _SASVersion_QNAME = new QName("", "SASVersion");
    private final static QName _CfgwizardSku_QNAME = new QName("", "cfgwizardSku");
    private final static QName _Version_QNAME = new QName("", "version");
    private final static QName _ArchiveFilename_QNAME = new QName("", "archiveFilename");
    private final static QName _HotFixId_QNAME = new QName("", "hotFixId");
    private final static QName _KeyFilename_QNAME = new QName("", "keyFilename");
    private final static QName _UpdateVersion_QNAME = new QName("", "updateVersion");
    private final static QName _Description_QNAME = new QName("", "description");
    private final static QName _MinVersion_QNAME = new QName("", "minVersion");
    private final static QName _FileName_QNAME = new QName("", "fileName");
    private final static QName _DeploywizSku_QNAME = new QName("", "deploywizSku");

    /**
     * Each create method returns a fresh object from the class's no-argument constructor; nothing
     * is shared or cached between calls.
     */
    public FileEntry createFileEntry() {
        return new FileEntry();
    }

    public KeyFiles createKeyFiles() {
        return new KeyFiles();
    }

    public TargetVersion createTargetVersion() {
        return new TargetVersion();
    }

    public TargetSkus createTargetSkus() {
        return new TargetSkus();
    }

    public Content createContent() {
        return new Content();
    }

    public ArchiveFile createArchiveFile() {
        return new ArchiveFile();
    }

    public SkuPair createSkuPair() {
        return new SkuPair();
    }

    public HotFix createHotFix() {
        return new HotFix();
    }

    public FileList createFileList() {
        return new FileList();
    }

    public KeyFile createKeyFile() {
        return new KeyFile();
    }

    public SdmHotFix createSdmHotFix() {
        return new SdmHotFix();
    }

    @XmlElementDecl(namespace = "", name = "maxVersion")
    public JAXBElement<String> createMaxVersion(String value) {
        // Builds the element from its QName, String as the declared type, a null scope and the
        // value as given, null included; the null scope makes the declaration global rather than
        // tied to one enclosing class.
        return new JAXBElement<String>(_MaxVersion_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "productCode")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createProductCode(String value) {
        return new JAXBElement<String>(_ProductCode_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "targetDir")
    public JAXBElement<String> createTargetDir(String value) {
        // No adapter here, so whitespace in a directory path is kept exactly as read, unlike
        // archiveFilename below.
        return new JAXBElement<String>(_TargetDir_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "checksum")
    public JAXBElement<String> createChecksum(String value) {
        return new JAXBElement<String>(_Checksum_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "SASVersion")
    public JAXBElement<String> createSASVersion(String value) {
        // The element name is capitalised, while SdmHotFix stores this value in a field named
        // sasVersion and links the two through its @XmlElement name.
        return new JAXBElement<String>(_SASVersion_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "cfgwizardSku")
    public JAXBElement<String> createCfgwizardSku(String value) {
        return new JAXBElement<String>(_CfgwizardSku_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createVersion(String value) {
        return new JAXBElement<String>(_Version_QNAME, String.class, null, value);
    }

    /**
     * Archive file names and, below, hot fix IDs are collapsed as well, so a value broken over
     * lines such as "a\n   b.zip" reads as "a b.zip".
     */
    @XmlElementDecl(namespace = "", name = "archiveFilename")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createArchiveFilename(String value) {
        return new JAXBElement<String>(_ArchiveFilename_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "hotFixId")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createHotFixId(String value) {
        return new JAXBElement<String>(_HotFixId_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "keyFilename")
    public JAXBElement<String> createKeyFilename(String value) {
        return new JAXBElement<String>(_KeyFilename_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "updateVersion")
    public JAXBElement<String> createUpdateVersion(String value) {
        return new JAXBElement<String>(_UpdateVersion_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "description")
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "minVersion")
    public JAXBElement<String> createMinVersion(String value) {
        return new JAXBElement<String>(_MinVersion_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "fileName")
    public JAXBElement<String> createFileName(String value) {
        return new JAXBElement<String>(_FileName_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "deploywizSku")
    public JAXBElement<String> createDeploywizSku(String value) {
        return new JAXBElement<String>(_DeploywizSku_QNAME, String.class, null, value);
    }

}
