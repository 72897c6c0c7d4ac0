package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the wizard host (com.installshield): the registry of installed software objects
 * ("registryService").
 */
public interface RegistryService {

    /** All objects registered under a UID, in registry order; never null. */
    SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException;

    /** The highest instance registered for the key's UID and version, or -1. */
    int getNewestInstance(SoftwareObjectKey key) throws ServiceException;

    /** The object of the key's UID, version and instance, or null. */
    SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException;
}
