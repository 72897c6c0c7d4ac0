package com.installshield.product.service.registry;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.util.OperationRejectedException;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wizard host (com.installshield): the registry of installed software objects,
 * read from a file with one object a line: "uid|version|formatted|instance|location|status", the
 * version as up to four dot-separated parts (for example "U|9.2|9.2|0|/opt/u|3").
 */
public class RegistryServiceImpl implements RegistryService {
    private final List<SoftwareObject> objects = new ArrayList<>();

    public void load(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f.length != 6) {
                throw new IOException("registry line needs 6 fields: " + line);
            }
            SoftwareVersion version = new SoftwareVersion();
            String[] parts = (f[1] + "...").split("\\.", -1);
            version.setMajor(parts[0]);
            version.setMinor(parts[1]);
            version.setMaintenance(parts[2]);
            version.setUpdate(parts[3]);
            version.setFormatted(f[2]);
            SoftwareObjectKey key = new SoftwareObjectKey();
            key.setUID(f[0]);
            key.setVersion(version);
            key.setInstance(Integer.parseInt(f[3].trim()));
            objects.add(new SoftwareObject(key, f[4], Integer.parseInt(f[5].trim())));
        }
    }

    public SoftwareObject[] getSoftwareObjects(String uid) {
        List<SoftwareObject> found = new ArrayList<>();
        for (SoftwareObject object : objects) {
            if (object.getKey().getUID().equals(uid)) {
                found.add(object);
            }
        }
        return found.toArray(new SoftwareObject[0]);
    }

    public int getNewestInstance(SoftwareObjectKey key) throws ServiceException {
        int newest = -1;
        for (SoftwareObject object : getSoftwareObjects(key.getUID())) {
            if (sameVersion(key, object.getKey())) {
                newest = Math.max(newest, object.getKey().getInstance());
            }
        }
        return newest;
    }

    public SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        for (SoftwareObject object : getSoftwareObjects(key.getUID())) {
            if (sameVersion(key, object.getKey()) && object.getKey().getInstance() == key.getInstance()) {
                return object;
            }
        }
        return null;
    }

    private static boolean sameVersion(SoftwareObjectKey key, SoftwareObjectKey other) throws ServiceException {
        try {
            return key.compareTo(other, SoftwareVersion.COMPARISON_DEPTH_UPDATE) == 0;
        } catch (OperationRejectedException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
