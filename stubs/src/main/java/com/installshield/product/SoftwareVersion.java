package com.installshield.product;

/**
 * Stand-in for the wizard host (com.installshield): a version as major, minor, maintenance and
 * update parts, with its formatted text.
 */
public class SoftwareVersion {
    public static final int COMPARISON_DEPTH_MAJOR = 1;
    public static final int COMPARISON_DEPTH_MINOR = 2;
    public static final int COMPARISON_DEPTH_MAINTENANCE = 3;
    public static final int COMPARISON_DEPTH_UPDATE = 4;

    private final String[] parts = {"", "", "", ""};
    private String formatted = "";

    public void setMajor(String major) {
        parts[0] = major;
    }

    public void setMinor(String minor) {
        parts[1] = minor;
    }

    public void setMaintenance(String maintenance) {
        parts[2] = maintenance;
    }

    public void setUpdate(String update) {
        parts[3] = update;
    }

    /** Part 0 (major) to 3 (update). */
    public String getPart(int index) {
        return parts[index];
    }

    public String getFormatted() {
        return formatted;
    }

    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }
}
