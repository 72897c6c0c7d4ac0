package com.ralnoro.tools.installs.it;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * The deployment registry of a SASHome: for each host, product code (12 byte) and product
 * version it holds the install status, location, log file, family, languages and maintenance
 * level, and for each maintenance applied (in the order applied) its display name and uninstall
 * locations.
 * <p>
 * The registry is kept in the file <code>registry.properties</code> beside the registry jar
 * (SASHome/deploymntreg). Keys are <code>host|code|version|field</code> for an install and
 * <code>host|code|version|maint|level|field</code> for a maintenance; lists are comma separated.
 * <p>
 * <code>open</code> locks the registry against other processes (through
 * <code>registry.lock</code>) and reads it; <code>close</code> writes the changes back and
 * releases the lock. Calls may nest: the last <code>close</code> writes.
 */
public class RegistryAccess {

    private static Logger log = Logger.getLogger(RegistryAccess.class);

    private static final String SEP = "|";
    private static final String STATUS = "status";
    private static final String STATUS_MESSAGE = "status.message";
    private static final String STATUS_DETAIL = "status.detail";
    private static final String LOCATION = "location";
    private static final String LOGFILE = "logfile";
    private static final String FAMILY = "family";
    private static final String LANGUAGES = "languages";
    private static final String MAINTLEVEL = "maintlevel";
    private static final String MAINTS = "maints";
    private static final String MAINT = "maint";
    private static final String DISPLAYNAME = "displayname";
    private static final String UNINSTALL = "uninstall";

    private final File registryFile;
    private final File lockFile;
    private Properties entries;
    private int openCount;
    private boolean changed;
    private RandomAccessFile lockAccess;
    private FileLock lock;

    /**
     * @param jarFile the registry jar, SASHome/deploymntreg/sas.tools.deploymntreg.jar; the
     *            registry file is kept in its folder
     */
    public RegistryAccess(File jarFile) {
        File dir = jarFile.getAbsoluteFile().getParentFile();
        registryFile = new File(dir, "registry.properties");
        lockFile = new File(dir, "registry.lock");
    }

    /**
     * Opens the registry, waiting for another process that holds it.
     */
    public void open() {
        open(true);
    }

    /**
     * Opens the registry.
     * 
     * @param wait whether to wait for another process that holds the registry; without it, a
     *            held registry fails at once
     */
    public synchronized void open(boolean wait) {
        if (openCount == 0) {
            try {
                lockFile.getParentFile().mkdirs();
                lockAccess = new RandomAccessFile(lockFile, "rw");
                lock = acquire(lockAccess.getChannel(), wait);
                if (lock == null) {
                    lockAccess.close();
                    throw new IllegalStateException("The deployment registry " + registryFile + " is in use");
                }
                try {
                    entries = load();
                } catch (IOException | RuntimeException e) {
                    try {
                        lock.release();
                    } finally {
                        lockAccess.close();
                        lock = null;
                        lockAccess = null;
                    }
                    throw e;
                }
                changed = false;
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open the deployment registry " + registryFile, e);
            }
        }
        openCount++;
    }

    private FileLock acquire(FileChannel channel, boolean wait) throws IOException {
        while (true) {
            try {
                FileLock held = channel.tryLock();
                if (held != null || !wait) {
                    return held;
                }
            } catch (OverlappingFileLockException e) {
                // held by another RegistryAccess of this JVM
                if (!wait) {
                    return null;
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /**
     * Closes the registry: the last close writes the changes and releases the lock. A close
     * without an open does nothing.
     */
    public synchronized void close() {
        if (openCount == 0) {
            return;
        }
        openCount--;
        if (openCount > 0) {
            return;
        }
        try {
            if (changed) {
                save();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the deployment registry " + registryFile, e);
        } finally {
            try {
                lock.release();
                lockAccess.close();
            } catch (IOException e) {
                log.warn("Cannot release the deployment registry lock " + lockFile, e);
            }
            lock = null;
            lockAccess = null;
            entries = null;
        }
    }

    private Properties load() throws IOException {
        Properties p = new Properties();
        if (registryFile.isFile()) {
            InputStream in = new FileInputStream(registryFile);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    private void save() throws IOException {
        File tmp = new File(registryFile.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            entries.store(out, "deployment registry");
        } finally {
            out.close();
        }
        if (registryFile.exists() && !registryFile.delete() || !tmp.renameTo(registryFile)) {
            throw new IOException("Cannot replace " + registryFile);
        }
    }

    /** The entries: those of the open registry, else read afresh. */
    private synchronized Properties entries() {
        if (entries != null) {
            return entries;
        }
        try {
            return load();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the deployment registry " + registryFile, e);
        }
    }

    /** Stores a value; outside open/close it is written at once. */
    private synchronized void put(String key, String value) {
        if (entries == null) {
            open(true);
            try {
                put(key, value);
            } finally {
                close();
            }
            return;
        }
        entries.setProperty(key, value);
        changed = true;
    }

    private synchronized boolean removePrefix(String prefix) {
        if (entries == null) {
            open(true);
            try {
                return removePrefix(prefix);
            } finally {
                close();
            }
        }
        boolean removed = entries.keySet().removeIf(k -> ((String) k).startsWith(prefix));
        changed |= removed;
        return removed;
    }

    private static String key(String... parts) {
        return String.join(SEP, parts);
    }

    private static String installKey(String code, String version, String host, String field) {
        return key(host, code, version, field);
    }

    private static String maintKey(String code, String version, String host, String maint, String field) {
        return key(host, code, version, MAINT, maint, field);
    }

    /** The distinct values of key part <code>index</code> among keys that start with the prefix parts. */
    private String[] keyParts(int index, String... prefix) {
        TreeSet<String> found = new TreeSet<String>();
        for (Object k : entries().keySet()) {
            String[] parts = ((String) k).split("\\" + SEP, -1);
            if (parts.length > index + 1 && Arrays.asList(parts).subList(0, prefix.length).equals(Arrays.asList(prefix))) {
                found.add(parts[index]);
            }
        }
        return found.toArray(new String[found.size()]);
    }

    private static List<String> list(String value) {
        List<String> result = new ArrayList<String>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (item.length() > 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private boolean isInstalled(String code, String version, String host) {
        return entries().getProperty(installKey(code, version, host, STATUS)) != null
            || entries().getProperty(installKey(code, version, host, LOCATION)) != null;
    }

    // ----- installs

    public String[] getInstallHosts() {
        return keyParts(0);
    }

    public String[] getInstallCodes(String host) {
        return keyParts(1, host);
    }

    public String[] getInstallVersions(String code, String host) {
        return keyParts(2, host, code);
    }

    public String getInstallLoc(String code, String version, String host) {
        return entries().getProperty(installKey(code, version, host, LOCATION));
    }

    /**
     * The display name of the installed maintenance level (the version itself for a base install).
     */
    public String getInstallDisplayName(String code, String version, String host) {
        String level = getMaintLevel(code, version, host);
        return level == null ? null : getMaintDisplayName(code, version, host, level);
    }

    public String[] getInstallLanguages(String code, String version, String host) {
        List<String> langs = list(entries().getProperty(installKey(code, version, host, LANGUAGES)));
        return langs.toArray(new String[langs.size()]);
    }

    public void setInstallStatus(String code, String version, String host, String status) {
        put(installKey(code, version, host, STATUS), status);
    }

    public void setInstallStatus(String code, String version, String host, String status, String message, String detail) {
        setInstallStatus(code, version, host, status);
        put(installKey(code, version, host, STATUS_MESSAGE), message);
        put(installKey(code, version, host, STATUS_DETAIL), detail);
    }

    public void setInstallLoc(String code, String version, String host, String location) {
        put(installKey(code, version, host, LOCATION), location);
    }

    public void setInstallLogFile(String code, String version, String host, String logFile) {
        put(installKey(code, version, host, LOGFILE), logFile);
    }

    public void setInstallFamily(String code, String version, String host, String family) {
        put(installKey(code, version, host, FAMILY), family);
    }

    public void addInstallLanguage(String code, String version, String host, String language) {
        List<String> langs = list(entries().getProperty(installKey(code, version, host, LANGUAGES)));
        if (!langs.contains(language)) {
            langs.add(language);
            put(installKey(code, version, host, LANGUAGES), String.join(",", langs));
        }
    }

    /**
     * Removes the install with all its maintenance.
     */
    public void removeInstall(String code, String version, String host) {
        removePrefix(key(host, code, version) + SEP);
    }

    // ----- maintenance

    /**
     * The maintenance applied on the host, in the order applied.
     */
    public String[] getMaintVersions(String code, String version, String host) {
        List<String> maints = list(entries().getProperty(installKey(code, version, host, MAINTS)));
        return maints.toArray(new String[maints.size()]);
    }

    /**
     * The maintenance applied on the first host (by name) that has the product version.
     */
    public String[] getMaintVersions(String code, String version) {
        String host = firstHost(code, version);
        return host == null ? new String[0] : getMaintVersions(code, version, host);
    }

    public String getMaintLevel(String code, String version, String host) {
        return entries().getProperty(installKey(code, version, host, MAINTLEVEL));
    }

    /**
     * The maintenance level on the first host (by name) that has the product version.
     */
    public String getMaintLevel(String code, String version) {
        String host = firstHost(code, version);
        return host == null ? null : getMaintLevel(code, version, host);
    }

    private String firstHost(String code, String version) {
        for (String host : getInstallHosts()) {
            if (isInstalled(code, version, host)) {
                return host;
            }
        }
        return null;
    }

    public void setMaintLevel(String code, String version, String host, String level) {
        put(installKey(code, version, host, MAINTLEVEL), level);
    }

    public String getMaintDisplayName(String code, String version, String host, String maint) {
        return entries().getProperty(maintKey(code, version, host, maint, DISPLAYNAME));
    }

    /**
     * The maintenance applied last, null when none is.
     */
    public String getMaintLastApplied(String code, String version, String host) {
        String[] maints = getMaintVersions(code, version, host);
        return maints.length == 0 ? null : maints[maints.length - 1];
    }

    /**
     * Sets the display name of a maintenance, adding the maintenance to the applied ones when it
     * is new.
     * 
     * @return false when the product version is not installed on the host
     */
    public boolean setMaintDisplayName(String code, String version, String host, String maint, String name) {
        if (!isInstalled(code, version, host)) {
            return false;
        }
        List<String> maints = list(entries().getProperty(installKey(code, version, host, MAINTS)));
        if (!maints.contains(maint)) {
            maints.add(maint);
            put(installKey(code, version, host, MAINTS), String.join(",", maints));
        }
        put(maintKey(code, version, host, maint, DISPLAYNAME), name);
        return true;
    }

    /**
     * Where the uninstall data of a maintenance is, for all languages.
     */
    public void setMaintUninstallLoc(String code, String version, String host, String maint, String path) {
        put(maintKey(code, version, host, maint, UNINSTALL), path);
    }

    /**
     * Where the uninstall data of a maintenance is, for one language.
     */
    public void setMaintUninstallLoc(String code, String version, String host, String maint, String language, String path) {
        put(maintKey(code, version, host, maint, UNINSTALL) + "." + language, path);
    }

    /**
     * Removes a maintenance and its data.
     * 
     * @return false when it was not applied
     */
    public boolean removeMaint(String code, String version, String host, String maint) {
        List<String> maints = list(entries().getProperty(installKey(code, version, host, MAINTS)));
        if (!maints.remove(maint)) {
            return false;
        }
        put(installKey(code, version, host, MAINTS), String.join(",", maints));
        removePrefix(maintKey(code, version, host, maint, ""));
        return true;
    }
}
