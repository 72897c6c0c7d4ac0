/*
 * Collects nested file, metadata and reference sources in the order Ant configures them. During
 * initialize it hands each one to addPropertySource. In doWork it resolves the layered properties
 * and registers the result in PropertyRepository under its id. The list adds no properties of its
 * own, so everything it registers comes from its nested sources.
 */
package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.Task;

/**
 * Allows for nested listing of PropertySources, to enable lexical ordering of
 * property-source layers.
 */
public class PropertySourceList extends AbstractPropertySourceImpl {

    private List _sources = new ArrayList();
    /**
     * Key under which the resolved properties are registered; it must be set and unused before
     * doWork runs.
     */
    private String _id = null;


    public void setId(String id) { _id = id; }

    public void addConfiguredFilePropertySource(FilePropertySource source) {
        _sources.add(source);
    }

    public void addConfiguredMetadataPropertySource(MetadataPropertySource source) {
        _sources.add(source);
    }

    public void addConfiguredPropertySourceReference(PropertySourceReference source) {
        _sources.add(source);
    }

    /**
     * Sources are passed on in list order, which is the order in which their nested elements were
     * configured.
     */
    protected void initialize(Task task) throws WebAppConfigException {
        Iterator iter = _sources.iterator();
        while(iter.hasNext()) {
            addPropertySource(task, (PropertySourceInterface)iter.next());
        }
    }

    /**
     * Deliberately empty: the list contributes only through its nested sources.
     */
    protected void doResolveMyProperties(Task task,
                                         PropertyMap layeredProperties)
                throws WebAppConfigException {
    }

    public String getMyDefinition() { return null; }

    /**
     * Both checks run before resolution, so a missing or already registered id fails without
     * resolving anything. For example, a second list with id "base" throws here. Registration
     * happens only after resolveProperties returns, so a failure during resolution leaves the id
     * unregistered.
     */
    protected boolean doWork() throws WebAppConfigException {
        if(null==_id) { throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(this, "id"), null); }
        if(null!=PropertyRepository.getProperties(_id)) {
            throw new WebAppConfigException(ErrorHandling.generateCannotReusePropertySourceListId(this, _id), null);
        }
        PropertyRepository.registerProperties(_id, resolveProperties(this));
        return true;
    }
}
