/*
 * Holds process-wide mutable static settings for debugging, VJR-only runs and SDM locations,
 * defaulting to false or null.
 */
package com.ralnoro.tools.installs.it.tasks;

public class Globals {
    public static boolean g_debug = false;
    public static String g_debugPlatform = null;
    public static boolean g_vjronly = false;
    public static String g_sdwDataLocation = null;
    public static String g_sdm_sashome = null;
    public static String g_sdm_sasroot = null;
    public static String g_sdm_logdir = null;
    public static boolean g_sdmPostInstall = false;
}
