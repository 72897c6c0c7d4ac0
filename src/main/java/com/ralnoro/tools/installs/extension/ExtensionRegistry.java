/*
 * Loads an XML list of installed extensions, each listing the products that use it, and answers
 * queries over it, such as which extensions or products are shared. Results come back as TreeSets,
 * so they are sorted and free of duplicates. registerDefault links this data to
 * ExtensionRegistrar: it finds the product entry matching the product code in the properties and
 * runs the DEFAULT pass on that product's extension definition. The methods here only read the
 * loaded data.
 */
package com.ralnoro.tools.installs.extension;

import com.ralnoro.tools.installs.it.AltskuProperties;
import com.ralnoro.tools.installs.it.HiveKeyRegistry;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.extension.ExtensionsType;
import com.ralnoro.tools.installs.it.schema.extension.InstalledExtensionType;
import com.ralnoro.tools.installs.it.schema.extension.ProductType;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jakarta.xml.bind.JAXBException;

public class ExtensionRegistry {

    private final ExtensionsType registry;

    /**
     * Unmarshals the file through JAXB; a JAXBException is wrapped in an ExtensionException that
     * carries the file path.
     */
    public ExtensionRegistry(File registryXml) {
        try {
            registry = SchemaUtils.unmarshal(registryXml, ExtensionsType.class);
        } catch (JAXBException e) {
            throw new ExtensionException("can't read extension registry " + registryXml, e);
        }
    }

    /**
     * An extension counts as shared when more than one product entry lists it; returns true at the
     * first such extension.
     */
    public boolean extensionsShared() {
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getProduct().size() > 1)
                return true;
        }
        return false;
    }

    /**
     * Names of all extensions listed by more than one product.
     */
    public Collection<String> getSharedExtensions() {
        Set<String> shared = new TreeSet<>();
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getProduct().size() > 1)
                shared.add(ext.getExtname());
        }
        return shared;
    }

    /**
     * Names of all extensions, whether shared or not.
     */
    public Collection<String> getExtensions() {
        Set<String> extensions = new TreeSet<>();
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            extensions.add(ext.getExtname());
        }
        return extensions;
    }

    /**
     * Returns the extensions that list a product named exactly name; name must not be null because
     * equals is called on it.
     */
    public Collection<String> getExtensions(String name) {
        Set<String> extensions = new TreeSet<>();
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            List<ProductType> products = ext.getProduct();
            for (ProductType product : products) {
                if (name.equals(product.getName()))
                    extensions.add(ext.getExtname());
                product.getName();
            }
        }
        return extensions;
    }

    /**
     * Examines only the first entry whose extname matches. It returns the description of the
     * product whose curverkey equals progId, or else that of the first product. It throws when
     * that entry has no products or when no entry matches. Example: with products A (curverkey
     * App.1) and B (App.2), progId App.2 gives B's description and App.9 gives A's.
     */
    public String getExtensionDescription(String extension, String progId) {
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getExtname().equals(extension)) {
                if (ext.getProduct().size() > 0) {
                    // attempt to find extension with a matching curverkey/progid
                    for (ProductType product : ext.getProduct()) {
                        if (product.getExtension().getCurverkey().equals(progId)) {
                            return product.getExtension().getDescription();
                        }
                    }
                    ProductType product = ext.getProduct().get(0);
                    return product.getExtension().getDescription();
                } else {
                    throw new ExtensionException("no products registered for " + extension);
                }
            }
        }
        throw new ExtensionException("unknown extension: " + extension);
    }

    /**
     * Collects every product name on any extension that is listed by more than one product.
     */
    public Collection<String> getProductsWithSharedExtensions() {
        Set<String> sharedProducts = new TreeSet<>();
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getProduct().size() > 1) {
                for (ProductType product : ext.getProduct()) {
                    sharedProducts.add(product.getName());
                }
            }
        }
        return sharedProducts;
    }

    /**
     * Collects every product name that appears under any extension.
     */
    public Collection<String> getProductsWithExtensions() {
        Set<String> sasProducts = new TreeSet<>();
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            for (ProductType product : ext.getProduct()) {
                sasProducts.add(product.getName());
            }
        }
        return sasProducts;
    }

    /**
     * Collects the product names of every entry whose extname matches; an unknown extension gives
     * an empty set.
     */
    public Collection<String> getProductsForExtension(String extension) {
        Set<String> products = new TreeSet<>();
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getExtname().equals(extension)) {
                for (ProductType product : ext.getProduct()) {
                    products.add(product.getName());
                }
            }
        }
        return products;
    }

    /**
     * Leaves the UserChoice key in place.
     */
    public void registerDefault(String extension, HiveKeyRegistry winRegistry, AltskuProperties props) {
        registerDefault(extension, winRegistry, props, false);
    }

    /**
     * The product is chosen by the property 12ByteCode. DEFAULT registration runs for every
     * product entry with that name, under every entry matching the extension. The method throws
     * when no entry matches the extension.
     */
    public void registerDefault(String extension, HiveKeyRegistry winRegistry, AltskuProperties props, boolean deleteUserChoiceKey) {
        boolean foundExt = false;
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getExtname().equals(extension)) {
                String productName = props.getProperty("12ByteCode");
                boolean foundProduct = false;
                foundExt = true;
                for (ProductType product : ext.getProduct()) {
                    if (product.getName().equals(productName)) {
                        ExtensionRegistrar registrar = new ExtensionRegistrar(winRegistry, props);
                        foundProduct = true;
                        registrar.register(product.getExtension(), ExtensionRegistrar.RegisterAction.DEFAULT, deleteUserChoiceKey);
                    }
                }
                // Thrown inside the loop, so later entries for the same extension are not
                // processed.
                if (!foundProduct)
                    throw new ExtensionException("unknown product: " + productName);
            }
        }
        if (!foundExt)
            throw new ExtensionException("unknown extension: " + extension);
    }

    /**
     * Checks only the first entry with the given extname and, within it, the first product named
     * productCode. Returns true when that product's rootkey is null or empty, and false otherwise
     * or when either lookup finds nothing. In ExtensionRegistrar an empty rootkey means only the
     * extension-key data is written, without ProgID data.
     */
    public boolean isAlias(String extension, String productCode) {
        boolean alias = false;
        for (InstalledExtensionType ext : registry.getInstalledExtension()) {
            if (ext.getExtname().equals(extension)) {
                for (ProductType product : ext.getProduct()) {
                    if (product.getName().equals(productCode)) {
                        String extRoot = product.getExtension().getRootkey();
                        if (extRoot != null && !"".equals(extRoot))
                            alias = false;
                        else
                            alias = true;
                        break;
                    }
                }
                // Stops after the first matching extname entry, whether or not the product was
                // found.
                break;
            }
        }
        return alias;
    }


}
