package com.ralnoro.tools.installs.it.schema.extension;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * This name must match the namespace in the element declaration below and in package-info, or
     * the root element will not be recognised.
     */
    private final static QName _Extensions_QNAME = new QName("http://www.ralnoro.com/installs/it/extension", "extensions");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ralnoro.tools.installs.it.schema.extension
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link ExtensionsType }
     * 
     */
    public ExtensionsType createExtensionsType() {
        return new ExtensionsType();
    }

    /**
     * Create an instance of {@link ProductType }
     * 
     */
    public ProductType createProductType() {
        return new ProductType();
    }

    /**
     * Create an instance of {@link InstalledExtensionType }
     * 
     */
    public InstalledExtensionType createInstalledExtensionType() {
        return new InstalledExtensionType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExtensionsType }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.ralnoro.com/installs/it/extension", name = "extensions")
    public JAXBElement<ExtensionsType> createExtensions(ExtensionsType value) {
        // A null scope makes this a global element. The value is wrapped because the type carries
        // no root-element annotation of its own.
        return new JAXBElement<ExtensionsType>(_Extensions_QNAME, ExtensionsType.class, null, value);
    }

}
