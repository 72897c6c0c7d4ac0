/*
 * Finds picklist files for a directory and reads one file into entries keyed by string.
 */
package com.ralnoro.tools.installs.it.tasks;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IPicklistFilehandler {
    List<String> getAllPicklistsForDirectory(String directory);
    
    Map<String,MergePicklistTaskHelper.PicklistEntry> getPicklistEntries(String filename) throws IOException;
}
