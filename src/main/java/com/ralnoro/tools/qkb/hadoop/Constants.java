/*
 * Fixed HDFS locations of the QKB archive and its index, plus the default owner and group applied
 * to uploads.
 */
package com.ralnoro.tools.qkb.hadoop;

public class Constants 
{
    public static final String QKB_HDFS_PATH = "/sas/qkb/default.zip";
    public static final String IDX_HDFS_PATH = "/sas/qkb/default.idx";
    public static final String EP_USER       = "sasep";
    public static final String EP_GROUP      = "sasep";
}
