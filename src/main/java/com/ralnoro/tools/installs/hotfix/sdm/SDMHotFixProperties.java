/*
 * Stores string properties and expands ${key} tokens in other strings from them, in a single pass.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDMHotFixProperties {

    public static final String SDMHome = "SDMHome";
    public static final String deploywizSku = "deploywizSku";
    public static final String cfgwizardSku = "cfgwizardSku";
    
    private Properties sdmHotFixProperties = new Properties();

    /**
     * Replace each ${key} token in the value with the property of that key.
     */
    public String resolve(String value) throws SDMHotFixPropertiesException {
        String token = null;
        try {
            // The key is every character between ${ and the next closing brace.
            Pattern p = Pattern.compile("\\$\\{([^\\}]*)\\}");
            Matcher m = p.matcher(value);
            StringBuffer resolvedValue = new StringBuffer();
            boolean symbolFound = false;
            while (m.find()) {
                symbolFound = true;
                token = m.group(1);
                // Backslashes and dollar signs in the substituted value are escaped so
                // appendReplacement inserts it literally; with SDMHome set to C:\sas,
                // "${SDMHome}\bin" gives "C:\sas\bin". An unset key yields null, and calling
                // replaceAll on it throws, which ends in SDMHotFixPropertiesException naming the
                // token. Substituted text is not scanned again.
                m.appendReplacement(resolvedValue, getProperty(m.group(1)).replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$"));
            }
            if (symbolFound) {
                m.appendTail(resolvedValue);
            } else {
                resolvedValue.append(value);
            }
            return resolvedValue.toString();
        } catch (Exception e) {
            throw new SDMHotFixPropertiesException("Can not resvole token " + token + " in: " + value);
        }
    }
    
    public void setProperty(String key, String value) {
        sdmHotFixProperties.setProperty(key, value);
    }
    
    public String getProperty(String key) {
        return sdmHotFixProperties.getProperty(key);
    }
}
