/*
 * Creates empty product.xml objects, nested types included; the single V factory serves ProdName,
 * ProdVer and CustVer, which all share that class.
 */
package com.ralnoro.tools.installs.it.schema.product;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * Factory methods for the classes of product.xml, com.ralnoro.tools.installs.it.schema.product.
 */
@XmlRegistry
public class ObjectFactory {

    public ObjectFactory() {
    }

    public ProdPkg createProdPkg() {
        return new ProdPkg();
    }

    public ProdPkg.ProdDefn createProdPkgProdDefn() {
        return new ProdPkg.ProdDefn();
    }

    public ProdPkg.V createProdPkgV() {
        return new ProdPkg.V();
    }

}
