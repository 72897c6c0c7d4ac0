/*
 * Setup listener that, on Windows, reacts to each added English help file by notifying setup
 * listeners of one extra entry sized five times that file, placed under the product's English help
 * directory, as an estimate of index space. Its task lifecycle methods do nothing.
 */
package com.ralnoro.tools.installs.it.plugins;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.listener.InstallationSetupListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.util.HashSet;
import java.util.Set;

public class BuildHelpIndexDiskSpaceChecking extends InstallationPlugin implements
        InstallationSetupListener {

    /**
     * Size multiplier; a 2000-byte help file is reported as 10000 bytes.
     */
    private static final int numLanguages = 5;
    /**
     * File names already reported, so each name is reported once even when several destinations
     * share it.
     */
    private Set<String> _checkedFiles = new HashSet<String>();
    
    public BuildHelpIndexDiskSpaceChecking() {
    }

    @Override
    public String descriptionForLog() {
        return null;
    }

    @Override
    public void execute() throws InstallException {}

    @Override
    public void postExecute() throws Exception {}

    @Override
    public void retry() throws InstallException {}

    @Override
    public void rollback() throws InstallException {}

    @Override
    public void setupAction(String action, EntryData metaData) {
        if (TaskHelper.isWindows()) {
            // A destination path that does not exist yet is not a directory, so planned files pass
            // this check.
            if (metaData.getDestination() != null
                    && !metaData.getDestination().isDirectory()
                    && action.equals("Added")) {
                // First make sure we have not already checked
                // to avoid visiting the same file twice.
                if (!_checkedFiles.contains(metaData.getName())) {
                    
                    // Both separator styles are matched; the name is recorded only when the path
                    // matches, because add runs after the path test.
                    String file = metaData.getDestination().getAbsolutePath();
                    // We are only interested in English help files.
                    if ((file.contains("core/help/components/en")
                            || file.contains("core\\help\\components\\en"))
                            && _checkedFiles.add(metaData.getName())) {
                        // The reported path joins ProductHome, core\help\en and the source file
                        // name.
                        String keyFile = Utils.joinPath(
                                getController().getProperty("ProductHome"),
                                "core\\help\\en", metaData.getName());
                        long size = metaData.getSize();
                        size *= numLanguages;
                        EntryData data = new EntryData(keyFile);
                        data.setSize(new Long(size));
                        data.setName(metaData.getName());
                        // notify the setup listeners of the estimated index size
                        notifySetup("Added", data, null);
                    }
                }
            }
        }
    }

    @Override
    public void setupAction(String description) {
    }
}
