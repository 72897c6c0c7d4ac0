package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.tasks.TaskImpl;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.Task;

/**
 * This class must be extended as the basis for reading properties from a source.
 */
public abstract class AbstractPropertySourceImpl extends TaskImpl implements PropertySourceInterface {

    /**
     * List of all the sources that have been added to this instance. New entries
     * are only added using {@link #addPropertySource(Task, PropertySourceInterface)}.
     */
    private List _sources;
    
    /**
     * String version of this object.
     */
    private String _string;
    
    /**
     * List of all Strings returned by the sources added to this instance. This
     * list is only null when the sources have been added or the list of
     * definitions has not been requested.
     */
    private List _definitions;

    /**
     * The preprocessor applied to each property before it is added to a map;
     * may be null.
     */
    private AbstractPropertyPreprocessor _preprocessor;
    
    /**
     * Creates an empty list of sources.
     */
    protected AbstractPropertySourceImpl() {
        // Must exist before modified() or any add, since every traversal assumes a non-null list.
        _sources = new ArrayList();
        modified();
    }

    /**
     * Determines that the state of the object has changed and that
     * data that is only calculated once must be recalclulated into
     * a strict definition version; this definition version is 
     * either the subordinate classes combined or the class's own definition.
     */
    private void modified() {
        // Clears both caches; toString and getDefinitions rebuild them lazily on next use.
        _string = null;
        _definitions = null;
    }

    /**
     * This method is invoked by any object which controls this object;
     * the specified preprocessor is passed down through all the sources.
     * @param preprocessor The preprocessor; may be null, to indicate that the
     *                     preprocessor is to be removed.
     */
    public final void setPreprocessor(AbstractPropertyPreprocessor preprocessor) {
        _preprocessor = preprocessor;
        // Passed down so that every child applies the same preprocessor as the parent; null
        // removes it from all children.
        Iterator iter = _sources.iterator();  // If no sources, nothing is done
        while (iter.hasNext()) {
            PropertySourceInterface source = (PropertySourceInterface)iter.next();
            source.setPreprocessor(preprocessor);
        }
        modified();
    }

    /**
     * Executes the preprocessor, if one has been assigned. This method should be
     * invoked from within {@link #doResolveMyProperties(Task, PropertyMap)}
     * after the pair has been formed but before it is added to the map.
     * @param pair The key-value pair to be preprocessed.
     */
    protected void executePreprocessor(KeyValuePair pair) {
        if (null != _preprocessor) {
            // The preprocessor keeps only the current pair, so calls must not overlap between
            // sources sharing one preprocessor.
            _preprocessor.setPair(pair);
            _preprocessor.preprocessEntry();
        }
    }
    
    /**
     * Initialize the properties before any properties are resolved.
     * @param task The task driving this process
     * @throws WebAppConfigException If an error occurs
     */
    protected abstract void initialize(Task task) throws WebAppConfigException;
    
    public final PropertyMap resolveProperties(Task task) throws WebAppConfigException {
        // initialize runs first; in FileListPropertySource it is what creates the child sources
        // iterated below.
        initialize(task);
        PropertyMap map = new PropertyMap();
        //A subordinate class must be used to determine if its source is valid
        doResolveMyProperties(task, map);
        
        Iterator iter = _sources.iterator();
        while (iter.hasNext()) {
            PropertySourceInterface source = (PropertySourceInterface)iter.next();
            PropertyMap nextMap = source.resolveProperties(task);
            Iterator iterator = nextMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry property = (Map.Entry)iterator.next();
                // Children are merged in the order they were added; for a duplicate key the last
                // source wins.
                map.put(property.getKey(), property.getValue());
            }
        }
        return map;
    }
    
    /**
     * Load the properties from the source associated with this object.
     * @param task The task driving this process
     * @param map The map to which the properties should be added.
     * @throws WebAppConfigException If an error occurs
     */
    protected abstract void doResolveMyProperties(Task task, PropertyMap map) throws WebAppConfigException;

    public final void addPropertySource(Task task, PropertySourceInterface source) throws WebAppConfigException {
        // A source added after setPreprocessor still inherits the current preprocessor.
        _sources.add(source);
        if (null != _preprocessor) {
            source.setPreprocessor(_preprocessor);
        }
        // The cached string and definitions now miss the new source, so they are cleared.
        modified();
    }
    
    public final List getDefinitions() {
        if (null == _definitions) {
            // Built once and then cached until modified() runs; callers share the same list
            // object.
            _definitions = new ArrayList();
            String myDefinition = getMyDefinition();
            if (null != myDefinition) {
                _definitions.add(myDefinition);
            }
            addSubordinateDefinitions(_definitions);
        }
        return _definitions;
    }
    
    /**
     * Adds the definitions for the subordinate sources to the specified list;
     * null definitions are skipped.
     * @param definitions The list to which the definitions are added.
     */
    protected void addSubordinateDefinitions(List definitions) {
        Iterator iter = _sources.iterator();
        while (iter.hasNext()) {
            PropertySourceInterface source = (PropertySourceInterface)iter.next();
            // Only each child's own definition is collected, not its children's, so this goes one
            // level deep.
            String sourceDefinition = source.getMyDefinition();
            if (null != sourceDefinition) {
                definitions.add(sourceDefinition);
            }
        }
    }
    
    /**
     * Returns the number of sources.
     * @return The number of sources.
     */
    protected int getSourceCount() {
        return _sources.size();
    }
    
    /**
     * Checks an entry to see if the key and value are valid. If the entry is
     * not valid, null is returned.
     * @param pair The entry to validate.
     * @return The entry if it is valid, null otherwise.
     */
    protected KeyValuePair validateKeyAndValue(KeyValuePair pair) {
        // KeyValuePair decides validity; returning null lets callers drop the entry.
        return pair.isValid() ? pair : null; 
    }
    
    /**
     * Builds the string version of a list of the definitions.
     * @param definitions The list of strings to combine.
     * @return The combination of all the strings joined in a single string surrounded by brackets
     *         and delimited by commas and a space ("[alpha, beta, gamma]").
     */
    private static String definitionsToString (List definitions) {
        // The size is computed in advance so the buffer never grows; for two definitions "a" and
        // "bc" that is 2 + 3 + 2 = 7, giving "[a, bc]".
        int rawLength = 2; // Brackets
        Iterator iter = definitions.iterator();
        while (iter.hasNext()) {
            rawLength += ((String)iter.next()).length();
        }
        // Account for the delimeter, which is a comma followed by a space
        if (definitions.size() > 1) {
            // n definitions need n - 1 separators of two characters each; an empty list gives
            // "[]".
            rawLength += (2 * (definitions.size() - 1));
        }
        StringBuffer buffer = new StringBuffer(rawLength);
        buffer.append('[');
        Iterator it = definitions.iterator();
        while (it.hasNext()) {
            buffer.append(it.next());
            if (it.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append(']');
        return buffer.toString();
    }

    public String toString() {
        if (null == _string) {
            _string = definitionsToString(getDefinitions());
        }
        return _string;
    }

    public int hashCode() {
        // Equality and hashing both rest on the definition string, so two sources with the same
        // definitions are equal whatever class they are.
        return toString().hashCode();
    }
    
    public boolean equals(Object o) {
        if (null == o) {       // Redundant, but here for completeness
            return false;
        } else if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractPropertySourceImpl)) {
            return false;
        }
        // Matching on text means a FileListPropertySource and its children list compare by file
        // names only, not by contents.
        return toString().equals(o.toString());
    }
}
