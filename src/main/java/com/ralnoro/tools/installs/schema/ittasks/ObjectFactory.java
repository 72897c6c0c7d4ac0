package com.ralnoro.tools.installs.schema.ittasks;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the com.ralnoro.tools.installs.schema.ittasks package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The QNames use the empty namespace, matching the no-namespace global elements Name, Version
     * and Deployment. Changing the namespace would stop these from matching the documents.
     */
    private static final QName _Name_QNAME = new QName("", "Name");
    private static final QName _Version_QNAME = new QName("", "Version");
    private static final QName _Deployment_QNAME = new QName("", "Deployment");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ralnoro.tools.installs.schema.ittasks
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link LocalizationType }
     *
     */
    public LocalizationType createLocalizationType() {
        return new LocalizationType();
    }

    /**
     * Create an instance of {@link LocalesForHostType }
     *
     */
    public LocalesForHostType createLocalesForHostType() {
        return new LocalesForHostType();
    }

    /**
     * Create an instance of {@link Hotfix }
     *
     */
    public Hotfix createHotfix() {
        return new Hotfix();
    }

    /**
     * Create an instance of {@link ExecutableType }
     *
     */
    public ExecutableType createExecutableType() {
        return new ExecutableType();
    }

    /**
     * Create an instance of {@link DestinationType }
     *
     */
    public DestinationType createDestinationType() {
        return new DestinationType();
    }

    /**
     * Create an instance of {@link LocaleType }
     *
     */
    public LocaleType createLocaleType() {
        return new LocaleType();
    }

    /**
     * Create an instance of {@link PreRegCheckType }
     *
     */
    public PreRegCheckType createPreRegCheckType() {
        return new PreRegCheckType();
    }

    /**
     * Create an instance of {@link Version }
     *
     */
    public Version createVersion() {
        return new Version();
    }

    /**
     * Create an instance of {@link InstallType }
     *
     */
    public InstallType createInstallType() {
        return new InstallType();
    }

    /**
     * Create an instance of {@link LocalesType }
     *
     */
    public LocalesType createLocalesType() {
        return new LocalesType();
    }

    /**
     * Create an instance of {@link RegActionType }
     *
     */
    public RegActionType createRegActionType() {
        return new RegActionType();
    }

    /**
     * Create an instance of {@link Min }
     *
     */
    public Min createMin() {
        return new Min();
    }

    /**
     * Create an instance of {@link FileCheckType }
     *
     */
    public FileCheckType createFileCheckType() {
        return new FileCheckType();
    }

    /**
     * Create an instance of {@link RegCheckType }
     *
     */
    public RegCheckType createRegCheckType() {
        return new RegCheckType();
    }

    /**
     * Create an instance of {@link LocalizationsType }
     *
     */
    public LocalizationsType createLocalizationsType() {
        return new LocalizationsType();
    }

    /**
     * Create an instance of {@link ItTasks }
     *
     */
    public ItTasks createItTasks() {
        return new ItTasks();
    }

    /**
     * Create an instance of {@link FalseSkuType }
     *
     */
    public FalseSkuType createFalseSkuType() {
        return new FalseSkuType();
    }

    /**
     * Create an instance of {@link Max }
     *
     */
    public Max createMax() {
        return new Max();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Name")
    public JAXBElement<String> createName(String value) {
        // Name is a global element, so a bare String needs this JAXBElement wrapper to carry the
        // element name. The null scope marks it as global.
        return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Version }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Version")
    public JAXBElement<Version> createVersion(Version value) {
        // This overloads createVersion(), which takes no argument and returns a bare Version
        // object. This version wraps the value so it can be marshalled as a standalone Version
        // root element.
        return new JAXBElement<Version>(_Version_QNAME, Version.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Version }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "", name = "Deployment")
    public JAXBElement<Version> createDeployment(Version value) {
        // Deployment reuses the Version type under a different element name. Only the QName tells
        // it apart from a Version element when marshalling.
        return new JAXBElement<Version>(_Deployment_QNAME, Version.class, null, value);
    }

}
