package com.ralnoro.tools.installs.it.hotfix;

import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.resource.FileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Represents a collection of hot fix entries, with each entry being 
 * related to a specific hot fix.  A hot fix is considered valid if there
 * are more than 3 entries AND an install.xml entry AND a product.xml entry
 * AND a deployment.xml entry.
 */
public class HotFixPackage {
    /**
     * Entries are grouped by the second path segment, which is the hot fix name.
     */
    private static Logger log = Logger.getLogger(HotFixPackage.class.getName());

    private FileSystem fs;
    private static final String PRODUCTS_DIR = "products"; 
    public static final String PRODUCT_DATA_DIR = "product_data"; 

    private final ZipFile zip;
    private final Map<String, HotFix> hotfixes;

    /**
     * Creates an aggregated collection of hot fixes found in
     * the given package file.
     *  
     * @param zip the hot fix package to process
     */
    public HotFixPackage(ZipFile zip) {
        this.zip = zip;
        this.hotfixes = new HashMap<String, HotFix>();

        log.info("processing hot fix package " + zip.getName());
        // Entries under products/<name>/ and product_data/<name>/ merge into one HotFix. For
        // example, products/hf1/a.jar and product_data/hf1/install.xml both belong to hf1.
        final Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();

            // Directory entries are not stored, because extractTo creates parent directories as
            // needed.
            if (!entry.isDirectory()) {

                final File path = new File(entry.getName());
                final List<String> pathparts = Utils.splitPath(path);

                boolean validPath = false;

                // A path needs a base, a name and a file, so products/hf1 alone is logged and
                // skipped. This also guarantees the grandparent that HotFix.addFileEntry relies
                // on.
                if (pathparts.size() >= 3) {
                    final String base = pathparts.get(0);
                    if (PRODUCTS_DIR.equals(base) || PRODUCT_DATA_DIR.equals(base)) {
                        final String hotfixName = pathparts.get(1);
                        HotFix hotfix = hotfixes.get(hotfixName);
                        if (hotfix == null) {
                            hotfix = new HotFix(hotfixName);
                            hotfixes.put(hotfixName, hotfix);
                        }
                        hotfix.addFileEntry(entry);
                        validPath = true;
                    }
                }

                if (!validPath) {
                    log.info("Not part of a valid hot fix package, skipping " + path);
                }
            }
        }
    }

    /**
     * Examines the hot fixes in this package to see if our minimum
     * criteria are met to install at least one of them.  The hot fix
     * requirements are set in {@link HotFix#isValid()}.
     */
    public boolean isValid() {
        // did we find at least one hotfix that meets the requirements to
        // install?
        boolean isValid = false;
        // Invalid hot fixes are removed from the map through the iterator, so getHotFixes
        // afterwards returns only valid ones. Removing through the iterator avoids a
        // ConcurrentModificationException.
        for (final Iterator<HotFix> i = hotfixes.values().iterator(); i.hasNext();) {
            final HotFix hf = i.next();
            if (hf.isValid()) {
                isValid = true;
            } else {
                log.info("Hot fix " + hf.getName() + " does not contain all required files.");
                i.remove();
            }
        }
        return isValid;
    }

    /**
     * Extracts the payloads for all installable hot fixes to the destination
     * directory.
     * 
     * @param destBase the directory to extract the payloads to
     * @throws IOException
     */
    public void extractTo(File destBase) throws IOException {
        for (final HotFix hf : hotfixes.values()) {
            if (hf.isValid()) {
                for (final ZipEntry entry : hf.getFileEntries()) {
                    final String path = entry.getName();
                    final File dest = new File(destBase, path);
                    // An entry such as products/hf1/../../x is rejected before any directory or
                    // file is created for it. Files extracted earlier in the loop stay on disk.
                    if (!isWithin(destBase, dest)) {
                        throw new IOException("Entry " + path + " resolves outside of " + destBase);
                    }
                    final File destPath = dest.getParentFile();
                    if (destPath != null && !destPath.exists()) {
                        destPath.mkdirs();
                    }
                    log.info("Extracting " + path + " to " + destPath);
                    // setFS must have been called first, because getFS has no default.
                    getFS().copyStream(zip.getInputStream(entry), new FileOutputStream(dest));
                    // The extracted file keeps the timestamp recorded in the zip.
                    dest.setLastModified(entry.getTime());
                }
                // The base is set only after every entry of this hot fix is written, so its
                // getters point at extracted files.
                hf.setBase(destBase);
            }
        }
    }

    private static boolean isWithin(File base, File f) throws IOException {
        final String basePath = base.getCanonicalPath();
        final String filePath = f.getCanonicalPath();
        // The trailing separator keeps /opt/hf from matching /opt/hf2/x. Canonical paths resolve
        // .. first.
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public Collection<HotFix> getHotFixes() {
        return Collections.unmodifiableCollection(hotfixes.values());
    }

    /**
     * @return the fs
     */
    public FileSystem getFS() {
        return fs;
    }

    /**
     * @param fs the fs to set
     */
    public void setFS(FileSystem fs) {
        this.fs = fs;
    }
}
