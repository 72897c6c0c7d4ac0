package com.installshield.product.service.product;

import com.installshield.wizard.service.ServiceException;

import java.util.Properties;

/**
 * Stand-in for the wizard host (com.installshield): the product tree service ("productService").
 * A null bean id names the root bean.
 */
public interface ProductService {

    Object getProductBeanProperty(String productUrl, String beanId, String property) throws ServiceException;

    void setProductBeanProperty(String productUrl, String beanId, String property, Object value)
            throws ServiceException;

    /** Sets a property whose value is kept with the installed product. */
    void setRetainedProductBeanProperty(String productUrl, String beanId, String property, Object value)
            throws ServiceException;

    /**
     * The given properties of each child of a bean that passes the filter: "filter.P" = V keeps the
     * children whose property P is V ("class" is the bean's class).
     */
    Properties[] getProductBeanChildren(String productUrl, String parentId, String[] properties,
            Properties filter) throws ServiceException;
}
