package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The editRegistration task element. It has no task class and carries only the common task
 * content of InstallType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EditRegistration")
public class EditRegistration
    extends InstallType
{

}
