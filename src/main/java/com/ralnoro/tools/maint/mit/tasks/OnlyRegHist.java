package com.ralnoro.tools.maint.mit.tasks;

import java.io.File;
import java.io.FilenameFilter;

/**
 * filter to only return the names of the registry history files
 *
 */
class OnlyRegHist implements FilenameFilter {

    public boolean accept(File dir, String name) {
        // Case-sensitive prefix match only; the directory argument is never used.
        if (name.startsWith("history.registry_")) {
            return true;
        }
        return false;

    }

}
