/*
 * Stands for a PropertySourceList that is registered elsewhere under refid. When resolved, it
 * copies that list's registered properties into the layered map. initialize rejects a missing
 * refid and rejects any nested sources. doWork does nothing and returns false.
 */
package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import org.apache.tools.ant.Task;

public class PropertySourceReference extends AbstractPropertySourceImpl {

    private String _refid = null;
    public void setRefid(String refid) { _refid = refid; }

    protected boolean doWork() throws WebAppConfigException {
        return false;
    }

    /**
     * A reference must be a leaf: attaching nested sources to it is treated as a configuration
     * error.
     */
    protected void initialize(Task task) throws WebAppConfigException {
        if(null == _refid) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(task, "refid"), null);
        }
        else if(0!=getSourceCount()) {
            throw new WebAppConfigException(ErrorHandling.generateMisconfiguredPropertySourceReferenceErrorMessage(task), null);
        }
    }

    protected void doResolveMyProperties(Task task,
                                         PropertyMap layeredProperties)
                throws WebAppConfigException {

        // The referenced list must already have run its doWork, or no properties are registered
        // under refid and this throws. putAll overwrites keys already present in layeredProperties
        // with the referenced values.
        if(null!=_refid) {
            PropertyMap properties = PropertyRepository.getProperties(_refid);
            if(null==properties) {
                throw new WebAppConfigException(ErrorHandling.generateMissingPropertiesErrorMessage(task, _refid), null);
            }
            else {
                layeredProperties.putAll(properties);
            }
        }
    }

    /**
     * Gives, for example, "PropertySourceList(base)" for refid "base", and null when no refid was
     * set.
     */
    public String getMyDefinition() {
        if(null == _refid) { return null; }
        else {
            return "PropertySourceList(" + _refid + ")";
        }
    }
}
