package com.ralnoro.tools.installs.it.schema.metadata.gen;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.ralnoro.tools.installs.it.schema.metadata.gen package.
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
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.ralnoro.tools.installs.it.schema.metadata.gen
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link EntryType }
     */
    public EntryType createEntryType() {
        // Returns a fresh instance each call; nothing is shared or cached.
        return new EntryType();
    }

    /**
     * Create an instance of {@link Zip }
     */
    public Zip createZip() {
        // Creates the generated Zip, not the subclass in the metadata package, so code needing the
        // subclass must construct it directly.
        return new Zip();
    }

    /**
     * Create an instance of {@link ContentsType }
     */
    public ContentsType createContentsType() {
        return new ContentsType();
    }

}
