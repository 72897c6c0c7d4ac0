package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.util.CommonUtils;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import org.apache.tools.ant.Task;

/**
 * This object implements {@link PropertySourceInterface} and is based on
 * a list of files containing properties.
 */
public final class FileListPropertySource extends AbstractPropertySourceImpl {
    /**
     * If a pathname begins with this character, then the file is considered to
     * be optional; not finding this file is not an error.
     */
    public static final char OPTIONAL_FILE_INDICATOR = '*';
    

    /**
     * The pathnames of the source files.
     */
    private String _files;
    
    /**
     * True if the creation of the list of files has been completed.
     */
    private boolean _initialized;
    
    /**
     * Creates a new instance with no files.
     */
    public FileListPropertySource() {
        // An empty string rather than null, so that parsing works even if setFiles is never
        // called.
        _files = "";
        _initialized = false;
    }
    
    /**
     * Sets the names of the files to use.
     * @param files The names of the files to read delimited by commas.
     */
    public void setFiles(String files) {
        _files = files;
    }

    /**
     * This method processes the list of files and re-configures the object to
     * remove this element from the definition, adding in each component.
     */
    public void initialize(Task task) throws WebAppConfigException {
        // If this itialize() has already been called, then the list of files
        // has already been created for configuration
        if (_initialized) {
            // Guards against adding the same files again, since resolveProperties calls initialize
            // on every run.
            return;
        }
        String [] filenames = CommonUtils.parseCommaDelimitedInput(_files);
        for (int i = 0; i < filenames.length; i++) {
            String filename = filenames[i];
            boolean isOptional = false;
            // charAt(0) assumes the parser never returns an empty entry; an empty one would throw.
            if (OPTIONAL_FILE_INDICATOR == filename.charAt(0)) {
                isOptional = true;
                // For "* a.properties" the marker is dropped and the rest trimmed to
                // "a.properties".
                filename = filename.substring(1).trim();
            }
            FilePropertySource source = new FilePropertySource(filename, isOptional);
            addPropertySource(task, source);
        }
        // Set only after all files are added; if an add throws, the next call processes the whole
        // list again.
        _initialized = true;
    }

    /**
     * Creates a new instance for loading properties from a list of files.
     * @param task The task driving the process.
     * @param definitions The list of files to load, delimited by commas.
     * @param preprocessor The preprocessor to apply to the properties as they are read
     *                     from each file.
     * @throws WebAppConfigException If an error occurs.
     */
    public FileListPropertySource(Task task, String definitions, AbstractPropertyPreprocessor preprocessor) throws WebAppConfigException {
        _files = definitions;
        // Set before initialize so that addPropertySource passes it to each new
        // FilePropertySource.
        super.setPreprocessor(preprocessor);
        initialize(task);
    }
    
    /**
     * Left empty because the properties come from the child FilePropertySource instances that
     * resolveProperties merges.
     */
    protected void doResolveMyProperties(Task task, PropertyMap map) throws WebAppConfigException {
        // This method is not used by this class because of the composite nature.
        // The FilePropertySource instances load the map.
    }

    /**
     * Returning null keeps this node out of the definitions, so toString lists only the files, for
     * example "[a.properties, *b.properties]".
     */
    public String getMyDefinition() {
        // The null is used so that this list element is not added to the set of definitions.
        // The sources in the list are what constitute the properties.
        return null;
    }
    
    /**
     * Nothing is performed with this list. Worker methods should be added to the
     * sources in the list.
     */
    protected boolean doWork() throws WebAppConfigException {
        return false;
    }
}
