package com.ralnoro.tools.installs.it.hotfix;

import com.ralnoro.tools.installs.it.HotFixMain;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.product.ProdPkg;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;

/**
 * Represents an installable hot fix.  Hot fix entries are a collection of 
 * zip file entries.  Each hot fix entry represents a unique hot fix.  The
 * required entry types allow us to determine whether or not a hot fix is
 * installable.
 */
public class HotFix {
    /**
     * Identity is the name alone. Entries keep being added after construction, so hashCode and
     * equals ignore them.
     */
    private final String name;
    private final Set<ZipEntry> entries;
    private final File payloadDir;
    private File installXml;
    private File deploymentXml;
    private File productXml;
    private File baseDir;
    private boolean _mva;

    public HotFix(String name) {
        this.name = name;
        entries = new HashSet<ZipEntry>();
        // This is relative as products/<name> and is resolved under baseDir only after setBase.
        payloadDir = new File("products", name);
    }

    public String getName() {
        return name;
    }

    public void setBase(File baseDir) {
        this.baseDir = baseDir;
    }

    public Set<ZipEntry> getFileEntries() {
        return Collections.unmodifiableSet(entries);
    }

    public void addFileEntry(ZipEntry e) {
        entries.add(e);
        final File f = new File(e.getName());
        // A descriptor counts only when its grandparent is product_data, so
        // product_data/hf1/install.xml matches and product_data/hf1/x/install.xml does not. The
        // entry needs at least two parent levels, or getParentFile returns null here. A later
        // entry with the same role replaces an earlier one.
        if ("install.xml".equals(f.getName())
            && f.getParentFile().getParentFile().getName().equals(HotFixPackage.PRODUCT_DATA_DIR)) {
            installXml = f;
        } else if ("deployment.xml".equals(f.getName())
                   && f.getParentFile().getParentFile().getName().equals(HotFixPackage.PRODUCT_DATA_DIR)) {
            deploymentXml = f;
        } else if ("product.xml".equals(f.getName())
                   && f.getParentFile().getParentFile().getName().equals(HotFixPackage.PRODUCT_DATA_DIR)) {
            productXml = f;
        }
    }

    /**
     * Determines if this hot fix is installable.
     * 
     * @return <code>true</code> if this hot fix meets the minimum
     * requirements for installation
     */
    public boolean isValid() {
        // make sure we have all the required files
        return entries.size() > 3 && installXml != null && productXml != null && deploymentXml != null;
    }

    /**
     * Returns the install XML file for this hot fix.  If the payloads have
     * not yet been extracted, the path represents the future location.
     */
    public File getInstallXml() {
        // Call this only after isValid, or the descriptor may be null. Before setBase the path is
        // relative to the zip root, and afterwards it sits under the extraction directory.
        return baseDir == null ? installXml : new File(baseDir, installXml.getPath());
    }

    /**
     * Returns the deployment XML file for this hot fix.  If the payloads have
     * not yet been extracted, the path represents the future location.
     */
    public File getDeploymentXml() {
        return baseDir == null ? deploymentXml : new File(baseDir, deploymentXml.getPath());
    }

    /**
     * Returns the product XML file for this hot fix.  If the payloads have
     * not yet been extracted, the path represents the future location.
     */
    public File getProductXml() {
        return baseDir == null ? productXml : new File(baseDir, productXml.getPath());
    }

    /**
     * Returns the payload directory for this hot fix.  If the payloads have
     * not yet been extracted, the path represents the future location.
     */
    public File getPayloadDir() {
        return baseDir == null ? payloadDir : new File(baseDir, payloadDir.getPath());
    }

    /**
     * Returns true if this is an MVA hot fix.
     */
    public boolean isMVA() {
        // This stays false until shouldInstall has run on an mvs host.
        return _mva;
    }

    /**
     * Sets an indicator of whether this is an MVA hot fix. 
     * 
     * @param mva
     */
    protected void setMVA(boolean mva) {
        _mva=mva;
    }
    
    /**
     * Checks if a hotfix should be installed for the host.
     * 
     * @return true for installed as is
     * @throws Exception
     */
    public boolean shouldInstall() throws Exception {

        // Hosts other than mvs skip every descriptor check and always install.
        if (!TaskHelper.getOS_Suffix().equals("mvs"))
            return true;

        // This reads product.xml from disk, so extractTo must have run first. Before setBase the
        // relative path resolves against the working directory.
        ProdPkg productPackage = SchemaUtils.unmarshal(getProductXml(), ProdPkg.class);
        // This sets the MVA flag as a side effect. A platform of prt means the hot fix is not MVA,
        // and it installs as is.
        setMVA(!productPackage.getPlatform().equalsIgnoreCase("prt"));

        if (!isMVA())
            return true;

        String host = TaskHelper.getOS_Suffix();
        if (host.equals("mvs")) {

            String lang = productPackage.getLang();
            // The lang value must match the installer encoding or be ne. Both comparisons ignore
            // case.
            if (!(lang.equalsIgnoreCase(HotFixMain.getInstance().getEncoding()) || lang
                    .equalsIgnoreCase("ne")))
                return false; // wrong encoding

            // The host name compared below becomes z64 or mvs depending on isZ64.
            if (HotFixMain.getInstance().isZ64()) {
                host = "z64";
            } else {
                host = "mvs";
            }
        }

        String plat = productPackage.getProdDefn().getPlat();

        // A plat that differs from the host, ignoring case, is rejected.
        if (!plat.equalsIgnoreCase(host))
            return false; // wrong platform

        return true;
    }

    /*
     * If we considered the contents of the zip file when calculating
     * the hash code we might get unexpected effects.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null name hashes to 0 here, in line with equals treating two null names as equal.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /*
     * If we considered the contents of the zip file during an equality 
     * test we might get unexpected effects.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HotFix other = (HotFix)obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "HotFix[" + name + "]";
    }
}
