package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the wizard host (com.installshield): a registry of keys and string values, kept in a
 * text file so that a later run sees it. The file holds a "[HIVE\key\path]" line per key and a
 * "name=value" line per value. Key names are matched without regard to case, as on Windows.
 */
public class Win32RegistryServiceImpl implements Win32RegistryService {
    private static final String[] HIVES = {"HKEY_CLASSES_ROOT", "HKEY_CURRENT_CONFIG",
        "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS"};

    private final File file;
    private final Map<String, Map<String, String>> keys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Win32RegistryServiceImpl(File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            Map<String, String> values = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("[") && line.endsWith("]")) {
                    values = new LinkedHashMap<>();
                    keys.put(line.substring(1, line.length() - 1), values);
                } else if (values != null && line.indexOf('=') > 0) {
                    values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            }
        }
    }

    public void createKey(int hive, String parentKey, String subKey) throws ServiceException {
        String path = hiveName(hive);
        for (String part : (parentKey + "\\" + subKey).split("\\\\")) {
            if (!part.isEmpty()) {
                path = path + "\\" + part;
                keys.putIfAbsent(path, new LinkedHashMap<>());
            }
        }
        save();
    }

    public void setStringValue(int hive, String key, String name, boolean expandable, String value)
            throws ServiceException {
        // Value names are matched with case here, because each key's values sit in a
        // LinkedHashMap, so "Path" and "PATH" are two values; the Windows registry matches value
        // names without regard to case.
        existing(hive, key).put(name, value);
        save();
    }

    public String getStringValue(int hive, String key, String name, boolean expand) throws ServiceException {
        String value = existing(hive, key).get(name);
        if (value == null) {
            throw new ServiceException("no value " + name + " in " + path(hive, key));
        }
        return value;
    }

    /**
     * The recurse flag is ignored, so subkeys are always removed with the key, whereas the plain
     * Windows key deletion fails on a key that still has subkeys.
     */
    public void deleteKey(int hive, String parentKey, String subKey, boolean recurse) throws ServiceException {
        String path = path(hive, parentKey + "\\" + subKey);
        existing(hive, parentKey + "\\" + subKey);
        List<String> gone = new ArrayList<>();
        for (String k : keys.keySet()) {
            if (k.equalsIgnoreCase(path) || k.regionMatches(true, 0, path + "\\", 0, path.length() + 1)) {
                gone.add(k);
            }
        }
        keys.keySet().removeAll(gone);
        save();
    }

    private Map<String, String> existing(int hive, String key) throws ServiceException {
        Map<String, String> values = keys.get(path(hive, key));
        if (values == null) {
            throw new ServiceException("registry key not found: " + path(hive, key));
        }
        return values;
    }

    private static String path(int hive, String key) throws ServiceException {
        StringBuilder path = new StringBuilder(hiveName(hive));
        for (String part : key.split("\\\\")) {
            if (!part.isEmpty()) {
                path.append('\\').append(part);
            }
        }
        return path.toString();
    }

    private static String hiveName(int hive) throws ServiceException {
        if (hive < 1 || hive > HIVES.length) {
            throw new ServiceException("unknown registry hive " + hive);
        }
        return HIVES[hive - 1];
    }

    private void save() throws ServiceException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> key : keys.entrySet()) {
            lines.add("[" + key.getKey() + "]");
            for (Map.Entry<String, String> value : key.getValue().entrySet()) {
                lines.add(value.getKey() + "=" + value.getValue());
            }
        }
        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ServiceException("cannot write registry file " + file + ": " + e.getMessage(), e);
        }
    }
}
