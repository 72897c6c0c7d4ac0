/**
 * Binds the generated metadata JAXB classes to the metadata XML namespace.
 */
@XmlSchema(namespace = "http://www.ralnoro.com/installs/it/metadata")
package com.ralnoro.tools.installs.it.schema.metadata.gen;

import jakarta.xml.bind.annotation.XmlSchema;
