/*
 * Serves the restore schema package the way the manifest registry serves its own. It returns new
 * instances of FileEntry, FileList and SdmHotFixRestore, plus JAXBElement wrappers for the five
 * string elements source, target, action, checksum and version. The QName constants and
 * @XmlElementDecl annotations must name the same elements, and no method keeps state.
 */
package com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _Source_QNAME = new QName("", "source");
    private final static QName _Target_QNAME = new QName("", "target");
    private final static QName _Action_QNAME = new QName("", "action");
    private final static QName _Checksum_QNAME = new QName("", "checksum");
    private final static QName _Version_QNAME = new QName("", "version");

    public FileEntry createFileEntry() {
        return new FileEntry();
    }

    public FileList createFileList() {
        return new FileList();
    }

    public SdmHotFixRestore createSdmHotFixRestore() {
        return new SdmHotFixRestore();
    }

    @XmlElementDecl(namespace = "", name = "source")
    public JAXBElement<String> createSource(String value) {
        // A null scope makes the declaration global; the value is wrapped as given, null included.
        return new JAXBElement<String>(_Source_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "target")
    public JAXBElement<String> createTarget(String value) {
        return new JAXBElement<String>(_Target_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "action")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createAction(String value) {
        return new JAXBElement<String>(_Action_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "checksum")
    public JAXBElement<String> createChecksum(String value) {
        return new JAXBElement<String>(_Checksum_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "", name = "version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    public JAXBElement<String> createVersion(String value) {
        return new JAXBElement<String>(_Version_QNAME, String.class, null, value);
    }

}
