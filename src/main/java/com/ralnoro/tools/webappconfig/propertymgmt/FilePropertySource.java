package com.ralnoro.tools.webappconfig.propertymgmt;

import com.ralnoro.tools.webappconfig.util.CommonUtils;
import com.ralnoro.tools.webappconfig.util.ErrorHandling;
import com.ralnoro.tools.webappconfig.util.WebAppConfigException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.tools.ant.Task;

/**
 * This class implements the read properties from a file.
 */
public final class FilePropertySource extends AbstractPropertySourceImpl {

    /**
     * Comment character
     */
    private static final char _COMMENT_CHARACTER = '#';

    
    /**
     * Path and filename of the input file.
     */
    private String _filename;
    
  
    /**
     * Is this file optional?
     */
    private boolean _isOptional;
    
    /**
     * Constructs an instance.
     */
    public FilePropertySource() {
        // A null filename is caught later by initialize as a missing "file" parameter.
        this(null, false);
    }
    
    /**
     * Sets the filename to be used as the source of properties.
     * @param filename The path name to the file.
     */
    public void setFile(String filename) {
        // Only this setter trims; a name passed to the constructor is kept as given.
        _filename = filename.trim();
    }
    
    /**
     * Sets whether this file is optional. If the file is not optional, then it
     * is considered an error if the file cannot be found.
     * @param optional True if the file is optional, false if the file is required.
     */
    public void setOptional(boolean optional) {
        _isOptional = optional;
    }

    /**
     * Creates an instance that will read properties from the specified file.
     * @param filename The filename from which to read properties.
     * @param isOptional Is the existence of this file optional?
     */
    public FilePropertySource(String filename, boolean isOptional) {
        _isOptional = isOptional;
        _filename = filename;
    }

/**
 * Appends properties from the file to the specified map.
 * @param task The Ant task
 * @param map A property map
 * @throws WebAppConfigException If an error occurs.
 */
protected void doResolveMyProperties(Task task, PropertyMap map) throws WebAppConfigException {
    BufferedReader in = null;
    try {
        in = CommonUtils.getUTF8Reader(task, _filename);
        String line = null;
        while (null != (line = in.readLine())) { 
            KeyValuePair pair = preprocessLine(line);
            if (null != pair) {
                // Pairs are already validated in preprocessLine; the preprocessor may change them,
                // so they are checked again after it runs.
                executePreprocessor(pair);
                pair = validateKeyAndValue(pair);
                if (null != pair) {
                    map.put(pair.getKey(), pair.getValue());
                }
            }
        }
    } catch (FileNotFoundException e) {
        // A missing required file is an error, while a missing optional file contributes no
        // properties.
        if(!_isOptional) {
            throw new WebAppConfigException(ErrorHandling.generateCannotOpenFileErrorMessage(task, _filename), e);    
        } else {
            return;
        }
    } catch (IOException e) {
        throw new WebAppConfigException(ErrorHandling.generateCannotReadFileErrorMessage(task, _filename), e);
    } finally {
        // Runs on every path, including the early return for an optional file.
        CommonUtils.closeReader(in);
    }
}

    /**
     * Processes a line from the properties file. If the line is not all white space and not
     * preceeded by a pound (#) comment characters, it is broken into its two parts.
     * It is possible for null to be returned: 1) the line is empty, 2) the line is a comment
     * line, 3) there is no equals sign (=) in the line, 4) the line does not have a value
     * @param line The line to split
     * @return The key-value pair if parts are found, null otherwise.
     */
    private KeyValuePair preprocessLine(String line) {
        if (CommonUtils.isEmpty(line)) {
            return null; 
        } 
        // Only a '#' in the first column is a comment; an indented '#' line is parsed like any
        // other.
        if (line.charAt(0) == _COMMENT_CHARACTER) {
            return null; 
        }
        // Splits on the first '=', so "a=b=c" yields key "a" and value "b=c".
        int i = line.indexOf('=');
        if (-1 != i) {
            KeyValuePair pair = new KeyValuePair(
                line.substring(0, i).trim(),
                line.substring(i+1).trim()
            );
            return validateKeyAndValue(pair);
        }
        return null;
    }


    /**
     * Verifies that the filename attribute has been specified. It is not an
     * error here if the filename does not reference a legal file, only if it is missing.
     * @param task The driving Ant task. 
     * @throws WebAppConfigException If an error occurs.
     */
    protected void initialize(Task task) throws WebAppConfigException {
        // Only presence is checked here; whether the file exists is decided when it is read.
        if (null == _filename) {
            throw new WebAppConfigException(ErrorHandling.generateMissingParameterErrorMessage(task, "file"), null);
        }
    }

    public String getMyDefinition() {
        if (!_isOptional) {
            return _filename;
        }
        // An optional file is shown with a leading '*', matching the syntax FileListPropertySource
        // parses, for example "*extra.properties".
        StringBuffer buffer = new StringBuffer(_filename.length() + 1);
        buffer.append(FileListPropertySource.OPTIONAL_FILE_INDICATOR);
        buffer.append(_filename); 
        return buffer.toString();
    }

    protected boolean doWork() throws WebAppConfigException {
        // Nothing to do: this class does not contain any other elements.
        return false;
    }
}
