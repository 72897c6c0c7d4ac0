package com.ralnoro.tools.installs.hotfix.sdm;

import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.KeyFile;
import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.SkuPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Checks a SAS Deployment Manager installation against a manifest. It finds which deploywiz SKU is
 * installed and whether the key files' versions permit the hot fix.
 */
public class SDMStatus {

    /** key file status: version is in the range defined by manifest **/
    public static final int versionInRange = 0;
    
    /** key file status: version is out of the range defined by manifest **/
    public static final int versionOutoOfRange = 1;
    
    /** key file status: target version in the manifest has already been installed **/
    public static final int versionAlreadyInstalled = 2;
    
    /** key file status: key file not found or could not be checked **/
    public static final int versionUnknown = 3;
    
    /** by default, assume key file version is out of range **/
    private int keyCheckStatus = versionOutoOfRange;

    /** manifest object **/
    private SDMHotFixManifest sdmHotFixManifest;
    
    /** SAS Deployment Manager home directory **/
    private File SDMHome = null;

    /** deploywiz products directory **/
    private File deploywizProductsDir = null;

    /** deploywiz product data directory **/
    private File deploywizProductDataDir = null;
    
    /** current deployment wizard SKU **/
    private String currentDeploywizSku = null;
    
    /** current configuration wizard SKU **/
    private String currentCfgwizardSku = null;
    
    /**
     * Constructor
     * 
     * @param SDMHome
     * @param sdmHotFixManifest
     * @throws SDMStatusException
     */
    SDMStatus(String SDMHome, SDMHotFixManifest sdmHotFixManifest) throws SDMStatusException {
        this.sdmHotFixManifest = sdmHotFixManifest;
        try {
            // new File only fails on a null path.
            this.SDMHome = new File(SDMHome);
            Controller.getLog().info("Checking SAS Deployment Manager at " + SDMHome);
        } catch (Exception e) {
            throw new SDMStatusException("Error occurred while instantiating SDMStatus", e);
        }
    }
    
    /**
     * Validate SDM
     * 
     * @return - true if key file version check is successful
     * @throws SDMStatusException
     */
    public boolean validateSDM() throws SDMStatusException {
        // Order matters here. The SKU must be found first, because the key file names may contain
        // ${deploywizSku} and resolve() needs it set.
        boolean result = false;
        try {
            currentDeploywizSku = getCurrentDeploywizSku();
            if (currentDeploywizSku == null)
                throw new SDMStatusException("Can not find the current deploywiz sku.");
            deploywizProductsDir = new File(SDMHome, "products" + File.separator + currentDeploywizSku);
            deploywizProductDataDir = new File(SDMHome, "product_data" + File.separator + currentDeploywizSku);
            Controller.getSDMHotFixProps().setProperty(SDMHotFixProperties.deploywizSku, currentDeploywizSku);
        } catch (SDMStatusException e) {
            throw new SDMStatusException("An error occurred determining the current deploywiz sku.", e);
        }
        try {
            result = checkKeyFiles();
        } catch (SDMStatusException e) {
            throw new SDMStatusException("An error occurred checking key files.", e);
        }
        return result;
    }

    /**
     * Determine which enablement kit is installed by comparing the launcher args information from 
     * sasdm.ini file with SKUs information from manifest file
     * 
     * @return String - deployment wizard SKU
     * @throws SDMStatusException
     */
    public String getCurrentDeploywizSku() throws SDMStatusException {
        // Returns the first manifest SKU that occurs as a substring of launcherargs in sasdm.ini.
        // Because matching uses contains, a SKU that is a prefix of another can match first. The
        // result is not cached here, so every call rereads the file until validateSDM stores it.
        // Returns null when nothing matches. A missing launcherargs key fails with a
        // NullPointerException that is wrapped as SDMStatusException.
        if (currentDeploywizSku == null) {
            File sdmIniPropsFile = new File(SDMHome, "sasdm.ini");
            try {
                Properties properties = getPropertiesFromFile(sdmIniPropsFile.getAbsolutePath());
                String launcherArgs = properties.getProperty("launcherargs");
                Controller.getLog().info("launcher args: " + launcherArgs);
                List<String> deploywizSkus = sdmHotFixManifest.getTargetSkusForDeploywiz();
                for (String sku : deploywizSkus) {
                    Controller.getLog().info("Deployiwz sku to check: " + sku);
                    if (launcherArgs.contains(sku)) {
                        return sku;
                    }
                }
            } catch (Exception e) {
                throw new SDMStatusException("An error occurred while loading the properties file.", e);
            }
        }
        return currentDeploywizSku;
    }
    
    private Properties getPropertiesFromFile(String propertyFile) throws SDMStatusException {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = new FileInputStream(propertyFile);
            properties.load(is);
        } catch (FileNotFoundException e) {
            throw new SDMStatusException("Proerty file not found: " + propertyFile, e);
        } catch (IOException e) {
            throw new SDMStatusException("Unable to read property file: " + propertyFile, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    throw new SDMStatusException("Unable to close property file: " + propertyFile, e);
                }
            }
        }
        return properties;
    }

    /**
     * Compare the current key files with key files in manifest, it makes sure the current key file
     * versions are in the range as defined in the manifest.
     * 
     * @return - true if key file version check is successful
     * @throws SDMStatusException
     */
    private boolean checkKeyFiles() throws SDMStatusException {
        String keyFilename = null;
        String installedKeyFileVersion = null;
        boolean allInRange = false;
        try {
            Iterator<KeyFile> iterator = sdmHotFixManifest.getKeyFiles().iterator();
            while (iterator.hasNext()) {
                KeyFile keyFileEntry = iterator.next();
                keyFilename = Controller.getSDMHotFixProps().resolve(keyFileEntry.getKeyFilename());
                Controller.getLog().info("key filename: " + keyFilename);
                File keyFile = new File(keyFilename);
                if (keyFile.exists()) {
                    Controller.getLog().info("Key file found: " + keyFile.getAbsolutePath());
                } else {
                    keyCheckStatus = versionUnknown;
                    throw new SDMStatusException("Key file not found: " + keyFilename);
                }
                installedKeyFileVersion = Utils.GetJarVersion(keyFilename);
                Controller.getLog().info("key file version: " + installedKeyFileVersion);
                
                String updateVersion = keyFileEntry.getUpdateVersion();
                // Equality with the update version is checked before the range, so an exact match
                // reports already-installed even when it also lies inside the range.
                if (updateVersion.equals(installedKeyFileVersion)) {
                    Controller.getLog().info("Key file version " + updateVersion + " is already installed.");
                    keyCheckStatus = versionAlreadyInstalled;
                    return false;
                }
                String minVersion = keyFileEntry.getMinVersion();
                String maxVersion = keyFileEntry.getMaxVersion();
                // compare versions
                int minVersionResult = compareVersions(installedKeyFileVersion, minVersion);
                int maxVersionResult = compareVersions(installedKeyFileVersion, maxVersion);
                if (minVersionResult >= 0 && maxVersionResult <= 0) {
                    Controller.getLog().info("key file is of the correct version");
                    keyCheckStatus = versionInRange;
                    allInRange = true;
                } else {
                    Controller.getLog().info("Key file version does not meet the version requirement: minimal version = " + minVersion + " maximum version = " + maxVersion);
                    keyCheckStatus = versionOutoOfRange;
                    return false;
                }
            }
        } catch (Exception e) {
            keyCheckStatus = versionUnknown;
            throw new SDMStatusException("An error occurred comparing file versions.", e);
        }
        keyCheckStatus = allInRange ? versionInRange : versionUnknown;
        return allInRange;
    }

    /**
     * Compares dotted versions part by part; numeric parts are compared by value, others as text.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int r;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                x = x.replaceFirst("^0+(?=.)", "");
                y = y.replaceFirst("^0+(?=.)", "");
                r = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else {
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * One of versionInRange, versionOutoOfRange, versionAlreadyInstalled or versionUnknown. Before
     * checkKeyFiles runs, it holds versionOutoOfRange.
     */
    public int getKeyCheckStatus() {
        return keyCheckStatus;
    }

    /**
     * Determine which configuration wizard will be used based on the deployment wizard
     * 
     * @return String - configuration wizard SKU
     */
    public String getCurrentCfgwizardSku() throws SDMStatusException {
        try {
            if (currentCfgwizardSku == null) {
                List<SkuPair> skuPairs = sdmHotFixManifest.getSkuPairs();
                for (SkuPair skuPair : skuPairs) {
                    if (currentDeploywizSku.equals(skuPair.getDeploywizSku())) {
                        currentCfgwizardSku = skuPair.getCfgwizardSku();
                    }
                }
            }
        } catch (Exception e) {
            throw new SDMStatusException("An error occurred determining the current cfgwizard sku.", e);
        }
        return currentCfgwizardSku;
    }

    public File getDeploywizProductsDir() {
        return deploywizProductsDir;
    }

    public File getDeploywizProductDataDir() {
        return deploywizProductDataDir;
    }
}
