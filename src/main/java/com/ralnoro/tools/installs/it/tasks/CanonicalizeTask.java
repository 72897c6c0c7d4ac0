package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.Canonicalize;

/**
 * <p>
 * Sometimes a path can be input that has certain relative coordinates,
 * represented by ../../../ and the like, that do not work in all circumstances.
 * Use this task to turn paths with relativity to the corresponding canonical
 * path. Additionally, you can define the property for which the path is being
 * defined, and that will be in based to the controller properties.
 * <p>
 * Instances of this class are to be used in conjunction with
 * {@link com.ralnoro.tools.installs.it.schema.install.gen.Canonicalize} objects, as follows:
 * 
 * <pre>
 * 
 * 	&lt;taskref task=&quot;canonicalize&quot; occurs=&quot;AT_START&quot;&gt;
 * 		&lt;canonicalize path=&quot;../lookAtMeJackass&quot;
 * 			property=&quot;SASROOT&quot; /&gt;
 * 	&lt;/taskref&gt;
 * 
 * </pre>
 * 
 */
public class CanonicalizeTask extends InstallationTask {

    /*
     * @see
     * com.ralnoro.tools.installs.it.InstallationTask#descriptionForLog()
     */
    @Override
    public String descriptionForLog() {
        return "Task for turning paths with relativity to the corresponding canonical path.";
    }

    /*
     * @see com.ralnoro.tools.installs.it.InstallationTask#execute()
     */
    @Override
    public void execute() throws InstallException {
        // Property references in the path are resolved before canonicalizing, so the final path
        // has no unresolved placeholders.
        String path = resolveProperty(((Canonicalize) getData()).getPath());
        String property = ((Canonicalize) getData()).getProperty();
        log.debug("Current path is: " + path);
        path = Utils.canonicalizePath(path);
        log.debug("After canonicalization, path is: " + path);
        // An existing value of the property is overwritten. Later tasks read the canonical path
        // from the controller.
        getController().setProperty(property, path);
    }

    /*
     * @see com.ralnoro.tools.installs.it.InstallationTask#retry()
     */
    @Override
    public void retry() throws InstallException {
    }

    /*
     * @see com.ralnoro.tools.installs.it.InstallationTask#rollback()
     */
    @Override
    public void rollback() throws InstallException {
    }

    /*
     * @see
     * com.ralnoro.tools.installs.it.InstallationTask#postExecute()
     */
    @Override
    public void postExecute() throws Exception {
    }

}
