package com.installshield.product;

import com.installshield.util.OperationRejectedException;

/**
 * Stand-in for the wizard host (com.installshield): identifies an installed software object by
 * UID, version and instance.
 */
public class SoftwareObjectKey {
    private String uid;
    private SoftwareVersion version = new SoftwareVersion();
    private int instance;

    public String getUID() {
        return uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public SoftwareVersion getVersion() {
        return version;
    }

    public void setVersion(SoftwareVersion version) {
        this.version = version;
    }

    public int getInstance() {
        return instance;
    }

    public void setInstance(int instance) {
        this.instance = instance;
    }

    /**
     * Compares the versions numerically, part by part, down to depth parts (an empty part counts as
     * 0). Rejected when the UIDs differ or a part is not a number.
     */
    public int compareTo(SoftwareObjectKey other, int depth) throws OperationRejectedException {
        if (uid == null || !uid.equals(other.getUID())) {
            throw new OperationRejectedException("cannot compare " + uid + " with " + other.getUID());
        }
        for (int i = 0; i < depth; i++) {
            int mine = number(version.getPart(i));
            int theirs = number(other.getVersion().getPart(i));
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) throws OperationRejectedException {
        if (part == null || part.trim().isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            throw new OperationRejectedException("version part is not a number: " + part);
        }
    }

    public String toString() {
        return uid;
    }
}
