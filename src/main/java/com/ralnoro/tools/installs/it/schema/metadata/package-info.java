/**
 * Puts this package's JAXB classes in the same metadata XML namespace.
 */
@XmlSchema(namespace = "http://www.ralnoro.com/installs/it/metadata")
package com.ralnoro.tools.installs.it.schema.metadata;

import jakarta.xml.bind.annotation.XmlSchema;
