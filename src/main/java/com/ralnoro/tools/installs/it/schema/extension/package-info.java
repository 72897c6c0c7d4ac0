/**
 * Puts this package's JAXB elements in one qualified namespace, unless a field sets its own, as
 * ProductType.extension does.
 */
@XmlSchema(namespace = "http://www.ralnoro.com/installs/it/extension", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ralnoro.tools.installs.it.schema.extension;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
