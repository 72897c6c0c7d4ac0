package com.installshield.product;

/**
 * Stand-in for the wizard host (com.installshield): an installed software object of the registry.
 */
public class SoftwareObject {
    private final SoftwareObjectKey key;
    private final String installLocation;
    private final int installStatus;

    public SoftwareObject(SoftwareObjectKey key, String installLocation, int installStatus) {
        this.key = key;
        this.installLocation = installLocation;
        this.installStatus = installStatus;
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public int getInstallStatus() {
        return installStatus;
    }
}
