/**
 * Puts this package's JAXB classes in the same mvsdsdata XML namespace.
 */
@XmlSchema(namespace = "http://www.ralnoro.com/installs/it/mvsdsdata")
package com.ralnoro.tools.installs.it.schema.mvsdsdata;

import jakarta.xml.bind.annotation.XmlSchema;
