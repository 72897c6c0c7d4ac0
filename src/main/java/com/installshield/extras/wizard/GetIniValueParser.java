package com.installshield.extras.wizard;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an INI file: "[section]" headers and "key=value" lines; lines starting with ";" or "#" are
 * comments. Names and values are trimmed.
 */
public class GetIniValueParser {

    private Map values = new HashMap();

    public GetIniValueParser(String file) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String section = "";
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (!line.startsWith(";") && !line.startsWith("#") && line.indexOf('=') > 0) {
                    String key = line.substring(0, line.indexOf('=')).trim();
                    // the first value of a key in a section counts
                    if (!values.containsKey(section + "\n" + key))
                        values.put(section + "\n" + key, line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The value of key in section, or "" when either is absent.
     */
    public String getValue(String section, String key) {
        String value = (String) values.get(section + "\n" + key);
        return value == null ? "" : value;
    }
}
