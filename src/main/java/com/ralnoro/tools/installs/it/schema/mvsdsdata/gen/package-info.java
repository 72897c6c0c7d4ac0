/**
 * Binds the generated mvsdsdata JAXB classes to the mvsdsdata XML namespace.
 */
@XmlSchema(namespace = "http://www.ralnoro.com/installs/it/mvsdsdata")
package com.ralnoro.tools.installs.it.schema.mvsdsdata.gen;

import jakarta.xml.bind.annotation.XmlSchema;
