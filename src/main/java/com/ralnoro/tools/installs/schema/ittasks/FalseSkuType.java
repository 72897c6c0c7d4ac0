/*
 * Binds a false SKU element to its list of executables, which JAXB fills through the field.
 */
package com.ralnoro.tools.installs.schema.ittasks;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FalseSkuType", propOrder = { "executables" })
public class FalseSkuType {

    protected List<ExecutableType> executables;

    public List<ExecutableType> getExecutables() {
        // The list is created on first use so callers never see null. There is no setter, so
        // entries are added by changing the returned live list.
        if (executables == null) {
            executables = new ArrayList<ExecutableType>();
        }
        return this.executables;
    }

}
