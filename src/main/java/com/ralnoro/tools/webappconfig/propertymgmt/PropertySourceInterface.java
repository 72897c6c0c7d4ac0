package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import org.apache.tools.ant.Task;

/**
 * A source of configuration properties: a file, the metadata server, or a list of other sources.
 */
public interface PropertySourceInterface {

    public void setPreprocessor(AbstractPropertyPreprocessor preprocessor);

    public PropertyMap resolveProperties(Task task) throws WebAppConfigException;

    /** The text that names this source in a definition list, or null. */
    public String getMyDefinition();
}
