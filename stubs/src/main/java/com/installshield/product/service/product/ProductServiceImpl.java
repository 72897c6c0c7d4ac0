package com.installshield.product.service.product;

import com.installshield.product.SoftwareObjectKey;
import com.installshield.util.FileUtils;
import com.installshield.util.StringResolver;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for the wizard host (com.installshield): a product tree of beans, each with an id and
 * properties. "parent" names a bean's parent (the root bean "product" when absent), "class" its bean
 * class, "key" holds the UID of the bean's software object key. absoluteInstallLocation is derived:
 * installLocation when it is absolute, else joined to the parent's absolute location. The tree is
 * read from and written to lines of "bean.property=value" (a line without a bean id sets a property
 * of the root bean).
 */
public class ProductServiceImpl implements ProductService {
    public static final String ROOT = "product";

    private final Map<String, Map<String, Object>> beans = new LinkedHashMap<>();
    private final Set<String> retained = new LinkedHashSet<>();

    public ProductServiceImpl() {
        beans.put(ROOT, new LinkedHashMap<>());
    }

    public void load(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#") && line.indexOf('=') > 0) {
                set(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            }
        }
    }

    /** Sets "bean.property" (or "property" of the root bean) to a value, creating the bean. */
    public void set(String beanProperty, String value) {
        int dot = beanProperty.lastIndexOf('.');
        String beanId = dot < 0 ? ROOT : beanProperty.substring(0, dot);
        String property = beanProperty.substring(dot + 1);
        Object stored = value;
        if (property.equals("key")) {
            SoftwareObjectKey key = new SoftwareObjectKey();
            key.setUID(value);
            stored = key;
        }
        beans.computeIfAbsent(beanId, id -> new LinkedHashMap<>()).put(property, stored);
    }

    /** The tree as "bean.property=value" lines; retained properties are marked. */
    public List<String> dump() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> bean : beans.entrySet()) {
            for (Map.Entry<String, Object> property : bean.getValue().entrySet()) {
                String name = bean.getKey() + "." + property.getKey();
                lines.add(name + "=" + property.getValue() + (retained.contains(name) ? "  (retained)" : ""));
            }
        }
        return lines;
    }

    public void save(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : dump()) {
            lines.add(line.replace("  (retained)", ""));
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    /**
     * Every method of this stub ignores productUrl and works on its one tree, while the wizard
     * host's product service uses that URL to pick which product tree to read or change.
     */
    public Object getProductBeanProperty(String productUrl, String beanId, String property)
            throws ServiceException {
        String id = beanId == null ? ROOT : beanId;
        Map<String, Object> bean = bean(id);
        if (property.equals("absoluteInstallLocation")) {
            return absoluteInstallLocation(id);
        }
        return bean.get(property);
    }

    public void setProductBeanProperty(String productUrl, String beanId, String property, Object value)
            throws ServiceException {
        bean(beanId == null ? ROOT : beanId).put(property, value);
    }

    public void setRetainedProductBeanProperty(String productUrl, String beanId, String property,
            Object value) throws ServiceException {
        setProductBeanProperty(productUrl, beanId, property, value);
        retained.add((beanId == null ? ROOT : beanId) + "." + property);
    }

    public Properties[] getProductBeanChildren(String productUrl, String parentId, String[] properties,
            Properties filter) throws ServiceException {
        bean(parentId);
        List<Properties> children = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> bean : beans.entrySet()) {
            if (bean.getKey().equals(ROOT) || !parentId.equals(parentOf(bean.getKey()))
                    || !passes(bean.getValue(), filter)) {
                continue;
            }
            Properties child = new Properties();
            for (String property : properties) {
                Object value = bean.getValue().get(property);
                if (value != null) {
                    child.setProperty(property, value.toString());
                }
            }
            children.add(child);
        }
        return children.toArray(new Properties[0]);
    }

    private static boolean passes(Map<String, Object> bean, Properties filter) {
        for (String name : filter.stringPropertyNames()) {
            if (name.startsWith("filter.")
                    && !filter.getProperty(name).equals(String.valueOf(bean.get(name.substring(7))))) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> bean(String beanId) throws ServiceException {
        Map<String, Object> bean = beans.get(beanId);
        if (bean == null) {
            throw new ServiceException("no bean " + beanId + " in the product tree");
        }
        return bean;
    }

    private String parentOf(String beanId) {
        Object parent = beans.get(beanId).get("parent");
        return parent == null ? ROOT : parent.toString();
    }

    private String absoluteInstallLocation(String beanId) throws ServiceException {
        Object own = bean(beanId).get("installLocation");
        String location = own == null ? "" : new StringResolver().resolve(own.toString());
        if (new File(location).isAbsolute() || beanId.equals(ROOT)) {
            return location;
        }
        String base = absoluteInstallLocation(parentOf(beanId));
        if (location.isEmpty() || base.isEmpty()) {
            return location.isEmpty() ? base : location;
        }
        return FileUtils.appendSeparator(base) + location;
    }
}
