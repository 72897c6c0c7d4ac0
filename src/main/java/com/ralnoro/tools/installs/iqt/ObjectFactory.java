package com.ralnoro.tools.installs.iqt;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.ralnoro.tools.installs.iqt package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * An empty namespace URI means the InstalledFiles element is unqualified.
     */
    private final static QName _InstalledFiles_QNAME = new QName("", "InstalledFiles");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.ralnoro.tools.installs.iqt
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ValidationListType }
     *
     * @return ValidationListType instance
     */
    public ValidationListType createValidationListType() {
        return new ValidationListType();
    }

    /**
     * Create an instance of {@link ValidationType }
     *
     * @return ValidationType instance
     */
    public ValidationType createValidationType() {
        return new ValidationType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link ValidationListType }{@code >}
     *
     * @param value ValidationListType instance
     * @return JAXBElement instance
     */
    @XmlElementDecl(namespace = "", name = "InstalledFiles")
    public JAXBElement<ValidationListType> createInstalledFiles(ValidationListType value) {
        return new JAXBElement<ValidationListType>(_InstalledFiles_QNAME,
                ValidationListType.class, null, value);
    }

}
