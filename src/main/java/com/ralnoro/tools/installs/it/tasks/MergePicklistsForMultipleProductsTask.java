/*
 * Finds the picklists that the task data's plugins should be merged into, then merges each
 * plugin's merge picklist into them. preExecute clears per-run state and loads the plugins, keyed
 * by merge file name. It then scans picklists to build pluginsToApply, a map from each merge file
 * to the picklists it applies to, and logs the result. Picklists are scanned under eligible
 * product homes from the deployment registry, or under SASHome when no products are given, and
 * always under any additional directories. execute stops if an ineligible product needed an
 * update; otherwise, unless log-only, it rescans, copies each merge file next to its targets and
 * runs one MergePicklistTask per merge file, keeping each task for rollback.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.RegistryAccess;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.MergePicklistsForMultipleProducts;
import com.ralnoro.tools.installs.it.schema.install.gen.MergePicklistsForMultipleProducts.Plugins.Plugin;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.tasks.MergePicklistTaskHelper.PicklistEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges picklist plugin files into the picklists found for the installed products,
 * wherever the plugin's target is present at one of the configured target versions.
 * Products to update, a log-only switch, the plugins and additional directories to
 * scan come from the task data.
 */

public class MergePicklistsForMultipleProductsTask
        extends InstallationTask
{
    // Set when a product outside the list of eligible products has a picklist
    // that needs to be updated; execute then aborts.
    private boolean abortTask = false;

    // Mechanism to remove duplication when looking for plugins to apply
    private Map<String, VjrPlugin> allPluginsToCheck;

    /**
     * Maps each merge picklist file name, relative to the package directory, to the absolute paths
     * of the picklists it will be merged into; the values are HashSets, so a picklist found twice
     * for one merge file is recorded once.
     */
    private Map<String, Set<String>> pluginsToApply;

    /**
     * MergePicklistTask instances run by execute, kept so rollback can undo each of them; reset
     * empties the list.
     */
    private List<MergePicklistTask> mergePickListTasks;

    /**
     * Deployment registry rows, read once on first use unless supplied through
     * setDeploymentRegistryEntries.
     */
    private List<DeploymentRegistryEntry> deploymentRegistryEntries;

    /**
     * Eligible products as code to version; a code listed twice in the task data keeps only its
     * last version, since put overwrites.
     */
    private Map<String, String> productCodes;

    /**
     * Used both to recognise product homes inside the versioned jar repository and to build that
     * repository's picklist directory.
     */
    private static final String VJR_DIR = "SASVersionedJarRepository";

    /**
     * Set by checkProductForPlugins during a scan, cleared by reset and read by execute before
     * anything is changed.
     */
    public boolean abortTask() { return abortTask; }

    private void addPlugin( MergePicklistsForMultipleProducts.Plugins.Plugin plugin ,
                            Map<String, VjrPlugin> plugins )
    {
        // Adds plugins for further processing
        VjrPlugin picklistPlugin = new VjrPlugin();
        // Target and versions are dereferenced without null checks, so the task data must give
        // both for each plugin.
        MergePicklistsForMultipleProducts.Plugins.Plugin.Target target = plugin.getTarget();
        String mergePicklistFilename = plugin.getFile();
        picklistPlugin.setPicklistMergeFile( mergePicklistFilename );
        String targetName = target.getName();
        picklistPlugin.setTargetName( targetName );
        MergePicklistsForMultipleProducts.Plugins.Plugin.Target.Versions versions = target.getVersions();
        List<String> versionStrings = versions.getVersion();
        picklistPlugin.setTargetVersions( versionStrings );
        // Version of the target as given in the merge picklist file itself
        String updateVersion = getPluginUpdateVersion( mergePicklistFilename , targetName );
        picklistPlugin.setUpdateVersion( updateVersion );
        // Keyed by merge file name, so a later plugin naming the same file replaces the earlier
        // one along with its target and versions.
        plugins.put( mergePicklistFilename, picklistPlugin );
    }

    /**
     * Scans each product home at most once per run, but a later registry entry sharing an already
     * scanned home is still checked for eligibility. Example: entries A 1.0 and B 2.0 both at
     * /home/x; the first scan finds an update and records /home/x, so the second entry skips the
     * scan but still has B 2.0 checked.
     */
    private void checkProductForPlugins( String productCode , String productVersion ,
                                         String productHome ,
                                         Set<String> visitedProductHomes ,
                                         Set<String> productHomesToUpdate )
    {
        boolean checkProduct = false;

        Map<String, Set<String>> plugins = getPluginsToApply();
        // A home seen before counts only if its earlier scan found a picklist to update.
        if( visitedProductHomes.contains( productHome ) ) {
            if( productHomesToUpdate.contains( productHome ) ) {
                checkProduct = true;
            }
        }
        else {
            visitedProductHomes.add( productHome );
            String msg = String.format( "Scanning directory %s" , productHome );
            log.info( msg );
            // The scan also adds its matches to pluginsToApply and returns true when at least one
            // picklist here needs the update.
            checkProduct = findPluginsToApplyForTargetDirectory( productHome , plugins );
        }
        if( checkProduct ) {
            productHomesToUpdate.add( productHome );
            // Eligible only when the task data lists this exact code with this exact version.
            boolean eligibleProduct = isProductEligible( productCode , productVersion );
            if( !eligibleProduct ) {
                // Only flag the abort here; the exception is thrown in execute
                String msg = String.format( "ERROR: The product  %s %s is not in the list of products whose picklists are to be updated, but references a jar targeted for removal." ,
                                            productCode , productVersion );
                log.error( msg );
                setAbortTask( true );
            }
        }
    }

    /**
     * Matches found here go into pluginsToApply with no eligibility check, so they never set the
     * abort flag; the scan's boolean result is ignored.
     */
    private void checkDirectoryForPlugins(File directory ) {
        if( directory.isDirectory() ) {
            String msg = String.format( "Scanning directory %s recursively to update all qualifying picklists." , directory );
            log.info( msg );
            Map<String, Set<String>> plugins = getPluginsToApply();
            findPluginsToApplyForTargetDirectory( directory.getAbsolutePath() , plugins );
        }
        else {
            log.warn( String.format( "Warning, directory %s does not exist!" , directory.getAbsolutePath() ) );
        }
    }

    private String copyPicklist( String mergePicklistFilename , String targetPicklist )
    {
        // Copies the merge picklist from the package next to the target picklist as <target>.merge
        String packageDir = getController().getPackageDir();
        File source = new File( packageDir , mergePicklistFilename );
        // The copy lands beside the target, e.g. /opt/sas/x/picklist becomes
        // /opt/sas/x/picklist.merge, and this path is what MergePicklistTask later receives.
        String destinationPath = String.format( "%s.merge" , targetPicklist );
        File destination = new File( destinationPath );
        try {
            Utils.copyFile( source , destination );
        }
        catch( IOException e ) {
            String msg = String.format( "Error copying %s to %s" , source.getAbsolutePath() , destination.getAbsolutePath() );
            // A failed copy stops the task before this merge file is merged anywhere.
            throw new InstallException( InstallException.UNRECOVERABLE_PACKAGE_ISSUE , this , msg , msg , e );
        }
        return destinationPath;
    }

    private List<String> copyPickLists( String picklistMergeFile , Set<String> picklists )
    {
        // The order follows the HashSet's iteration order, which is unspecified.
        List<String> mergePicklistFiles = new ArrayList<String>();
        for( String picklist : picklists ) {
            String mergePicklistFile = copyPicklist( picklistMergeFile , picklist );
            mergePicklistFiles.add( mergePicklistFile );
        }
        return mergePicklistFiles;
    }

    @Override
    public String descriptionForLog() { return null; }

    public void determinePluginsToApply()
    {
        // This method looks for the appropriate plugins to apply, either against
        // the eligible products given in the task data, using their product homes from
        // the deployment registry, or against all of SASHome when no products are given

        Map<String, String> products = getEligibleProductCodes();
        // Empty when the task data has no products element or lists none.
        if( products.isEmpty() ) {
            // If no products are defined on the GlobalTask, scan all of SASHome
            String sashome = Controller.defaultController().getProperty( "SASHome" );
            File directory = new File( sashome );
            checkDirectoryForPlugins( directory );
        }
        else {
            logEligibleProducts( products );
            Set<String> visitedProductHomes = new HashSet<String>();
            Set<String> productHomesToUpdate = new HashSet<String>();
            List<DeploymentRegistryEntry> entries = getDeploymentRegistryEntries();
            for( DeploymentRegistryEntry entry : entries ) {
                String productCode = entry.getProductCode();
                String productVersion = entry.getProductVersion();
                // Top level product home
                String productHome = entry.getProductHome();
                checkProductForPlugins( productCode , productVersion , productHome , visitedProductHomes , productHomesToUpdate );
                // The registry entry's own home has already been checked above; this adds the
                // shared repository picklist directory under the same product's eligibility check.
                if( isVjrHomeDir( productHome ) ) {
                    // Product homes inside the versioned jar repository also get
                    // SASHome/SASVersionedJarRepository/picklist checked
                    String vjrHomeDir = getVjrPicklistDir();
                    checkProductForPlugins( productCode , productVersion , vjrHomeDir , visitedProductHomes , productHomesToUpdate );
                }
            }
        }
        // Runs in both branches, so additional directories are scanned whether or not products are
        // given.
        checkAdditionalDirectoriesForPlugins();
    }

    private void checkAdditionalDirectoriesForPlugins() {
        // An absent element means there are no extra directories.
        MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan directoriesToScan = getJAXB().getAdditionalDirectoriesToScan();
        if( directoriesToScan != null ) {
            log.info( "Scanning additional directories for eligible picklists." );
            List<MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan.Directory> directories = directoriesToScan.getDirectory();
            for( MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan.Directory directory : directories ) {
                String dir = resolveProperty( directory.getPath() ); // resolve property references in the path
                File path = new File(dir );
                String msg = String.format( "Checking additional directory %s." , path.getAbsolutePath() );
                log.info( msg );
                checkDirectoryForPlugins( path );
            }
        }
    }

    /**
     * A plain substring test on the path, so any home containing the repository name anywhere
     * matches, e.g. /opt/SASVersionedJarRepository/abc.
     */
    private boolean isVjrHomeDir( String productHome )
    {
        File dir = new File( productHome );
        if(dir.getPath().contains(VJR_DIR) ){
            return true;
        }
        return false;
    }

    private String getVjrPicklistDir()
    {
        String sashome = Controller.defaultController().getProperty( "SASHome" );
        // Joined with the platform separator, e.g. SASHome /opt/sas gives
        // /opt/sas/SASVersionedJarRepository/picklist.
        String dir = String.format( "%s%s%s%s%s" ,sashome, File.separator, VJR_DIR, File.separator, "picklist" );
        return dir;
    }

    @Override
    public void execute()
            throws InstallException
    {
        // The flag comes from preExecute's scan; throwing here happens before any picklist is
        // copied or merged.
        boolean abortTask = abortTask();
        if( abortTask ) {
            String msg = String.format( "ERROR one or more products were detected requiring a picklist update "
                + "that are not present on the list of valid products to update. "
                + "This task will abort and not alter any picklists in the sashome.");
            throw new InstallException( InstallException.UNRECOVERABLE_PACKAGE_ISSUE , this , msg , msg , null );
        }
        else if( !logOnly() ) {
            log.info( "Checking plugins again during execute mode" );
            // The rescan relies on the plugins loaded in preExecute and adds into the existing
            // pluginsToApply sets, so picklists found again are not duplicated.
            List<String> allPicklists = checkPlugins();
            logAffectedProducts( allPicklists );
            processPlugins();
        }
    }

    /**
     * For each picklist under the directory and each loaded plugin whose target name is an entry,
     * the picklist is recorded when the entry's version equals one of the target versions, unless
     * it already equals the update version. The inner loop runs once per target version, so
     * messages repeat. Example: targets [1.0, 1.1], entry 1.1, update 2.0: the 1.0 pass logs a
     * mismatch warning and the 1.1 pass records the picklist.
     */
    public boolean findPluginsToApplyForTargetDirectory( String directory , Map<String, Set<String>> pluginsToApply )
    {
        boolean atLeastOnePicklistToUpdateFound = false;
        IPicklistFilehandler picklistFilehandler = getPicklistFilehandler();
        List<String> picklists = picklistFilehandler.getAllPicklistsForDirectory( directory );

        for( String picklist : picklists ) {

            String msg = String.format( "Reading picklist file %s" , picklist );
            log.info( msg );

            // A picklist that cannot be read throws an unrecoverable InstallException and ends the
            // whole scan.
            Map<String, PicklistEntry> entryMap = getPicklistEntries( picklist );
            Map<String, VjrPlugin> picklistPlugins = getAllPluginsToCheck();
            Set<String> picklistMergeFiles = picklistPlugins.keySet();
            for( String picklistMergeFile : picklistMergeFiles ) {
                VjrPlugin vjrPlugin = picklistPlugins.get( picklistMergeFile );
                String targetName = vjrPlugin.getTargetName();
                // Matching is by exact target name as the entry key.
                PicklistEntry picklistEntry = entryMap.get( targetName );
                if( picklistEntry != null ) {
                    List<String> targetVersions = vjrPlugin.getTargetVersions();
                    for( String targetVersion : targetVersions ) {
                        String currentVersion = picklistEntry.getVersion();
                        String updateVersion = vjrPlugin.getUpdateVersion();
                        if( currentVersion.equals( updateVersion ) ) {
                            // Already at the update version, so no merge is needed
                            msg = String.format( "Plugin %s is already at the update version " +
                                                 "as defined in picklist file to merge %s. " +
                                                 "Ths picklist merge file will not be applied to %s." ,
                                                 targetName , picklistMergeFile , picklist );
                            log.info( msg );
                        }
                        else {
                            if( currentVersion.equals( targetVersion ) ) {
                                msg = String.format( "Target version %s for plugin %s found, " +
                                                     "picklist file %s will be updated with picklist merge file %s." ,
                                                     targetVersion , targetName , picklist , picklistMergeFile );
                                log.info( msg );
                                atLeastOnePicklistToUpdateFound = true;
                                // The set for a merge file is created on its first match.
                                Set<String> picklistsForPlugins = pluginsToApply.get( picklistMergeFile );
                                if( picklistsForPlugins == null ) {
                                    picklistsForPlugins = new HashSet<String>();
                                    pluginsToApply.put( picklistMergeFile , picklistsForPlugins );
                                }
                                picklistsForPlugins.add( picklist );
                            }
                            else {
                                msg = String.format(
                                        "Plugin %s present but current version, %s, of plugin does not match target version, %s, " +
                                        "in picklist file %s. Picklist merge file %s will not be applied." ,
                                        targetName , currentVersion , targetVersion , picklist , picklistMergeFile );
                                log.warn( msg );
                            }
                        }
                    }
                }
            }
        }
        return atLeastOnePicklistToUpdateFound;
    }

    private Map<String, VjrPlugin> getAllPluginsToCheck()
    {
        // Filled by loadAllPluginsToCheck or replaced through setAllPluginsToCheck.
        if( allPluginsToCheck == null ) {
            allPluginsToCheck = new HashMap<String, VjrPlugin>();
        }
        return allPluginsToCheck;
    }

    /**
     * Walks hosts, then product codes per host, then versions, adding one entry per product,
     * version and host. The registry is closed in finally whether or not reading succeeds. The
     * catch also wraps the InstallException thrown for a product without versions, so that message
     * arrives as the cause of the general registry error.
     */
    private List<DeploymentRegistryEntry> getDeploymentRegistryEntries() {
        if( deploymentRegistryEntries == null ) {
            deploymentRegistryEntries = new ArrayList<DeploymentRegistryEntry>(100);
            try {
                getRegistryAccess().open();
                String[] hosts = getRegistryAccess().getInstallHosts();
                for( String host : hosts ) {
                    String[] products = getRegistryAccess().getInstallCodes( host );
                    for( String product : products ) {
                        String[] versions = getRegistryAccess().getInstallVersions( product , host );
                        if( versions == null || versions.length == 0 ) {
                            String msg = String.format( "Unexpected error with deployment registry, no product version found for %s %s" ,  product, host );
                            throw new InstallException( InstallException.UNRECOVERABLE_PACKAGE_ISSUE , this , msg , msg , null );
                        }
                        else {
                            for( String version : versions ) {
                                String productHome = getRegistryAccess().getInstallLoc( product , version , host );
                                String productDisplayName = getRegistryAccess().getInstallDisplayName( product , version , host );
                                DeploymentRegistryEntry entry = new DeploymentRegistryEntry(
                                        product , version , host , productHome , productDisplayName );
                                deploymentRegistryEntries.add( entry );
                            }
                        }
                    }
                }
            }
            catch( Exception e ) {
                String msg = "Error reading the deployment registry.";
                throw new InstallException( InstallException.UNRECOVERABLE_PACKAGE_ISSUE , this , msg , msg , e );
            }
            finally {
                getRegistryAccess().close();
            }
        }
        return deploymentRegistryEntries;
    }

    /**
     * Returns every entry whose home is a string prefix of the path; nested homes all match, e.g.
     * both /sas and /sas/Foo for /sas/Foo/x. Entries without a home are logged and skipped on
     * every call.
     */
    private List<DeploymentRegistryEntry> getDeploymentRegistryEntriesForPicklistPath( String path )
    {
        List<DeploymentRegistryEntry> entries = getDeploymentRegistryEntries();
        List<DeploymentRegistryEntry> foundEntries = new ArrayList<DeploymentRegistryEntry>( 3 );
        for( DeploymentRegistryEntry entry : entries ) {
            String entryHome = entry.getProductHome();
            if( entryHome == null || "".equals( entryHome ) ) {
                String productCode = entry.getProductCode();
                String productHost = entry.getProductHost();
                String productVersion = entry.getProductVersion();
                String msg = String.format( "Product home not defined in the deployment registry for %s %s %s" , productCode , productHost , productVersion );
                log.info( msg );
            }
            else if( path.startsWith( entryHome ) ) {
                // Could be nested SASHomes, so save off, any that match
                foundEntries.add( entry );
            }
        }
        return foundEntries;
    }

    private Map<String, String> getEligibleProductCodes()
    {
        // Built once from the task data unless supplied through setProductCodes.
        if( productCodes == null ) {
            productCodes = new HashMap<String, String>();
            MergePicklistsForMultipleProducts.Products products = getJAXB().getProducts();
            if( products != null ) {
                List<MergePicklistsForMultipleProducts.Products.Product> productList = products.getProduct();
                for( MergePicklistsForMultipleProducts.Products.Product product : productList ) {
                    String code = product.getCode();
                    String version = product.getVersion();
                    productCodes.put( code , version );
                }
            }
        }
        return productCodes;
    }

    private MergePicklistsForMultipleProducts getJAXB()
    {
        // The task data must be a MergePicklistsForMultipleProducts, or the cast fails.
        return (MergePicklistsForMultipleProducts)getData();
    }

    private List<MergePicklistTask> getMergePicklistTasks()
    {
        if( mergePickListTasks == null ) {
            mergePickListTasks = new ArrayList<MergePicklistTask>();
        }
        return mergePickListTasks;
    }

    private Map<String, PicklistEntry> getPicklistEntries( String picklist )
    {
        try {
            IPicklistFilehandler picklistFilehandler = getPicklistFilehandler();
            return picklistFilehandler.getPicklistEntries( picklist );
        }
        catch( IOException e ) {
            String msg = String.format( "Error occurred reading picklist %s." , picklist );
            // Turns a read failure into an unrecoverable InstallException, so callers need no
            // checked exception handling.
            throw new InstallException( InstallException.UNRECOVERABLE_PACKAGE_ISSUE , this, msg, msg, e );
        }
    }

    private IPicklistFilehandler getPicklistFilehandler() {
        if( picklistFilehandler == null ) {
            picklistFilehandler = new PicklistFilehandler();
        }
        return picklistFilehandler;
    }

    /**
     * Defaults to PicklistFilehandler on first use unless another handler is injected through
     * setPicklistFilehandler.
     */
    private IPicklistFilehandler picklistFilehandler;

    private Set<String> getPicklistsToUpdate()
    {
        // Builds a new union of all recorded picklists on each call.
        Map<String, Set<String>> pluginsToApply = getPluginsToApply();
        Set<String> plugins = pluginsToApply.keySet();
        Set<String> picklistsToUpdate = new HashSet<String>();
        for( String plugin : plugins ) {
            Set<String> picklists = pluginsToApply.get( plugin );
            picklistsToUpdate.addAll( picklists );
        }
        return picklistsToUpdate;
    }

    private List<Plugin> getPlugins()
    {
        MergePicklistsForMultipleProducts.Plugins plugins = getJAXB().getPlugins();
        // The plugins element is dereferenced directly, so the task data must contain it.
        return plugins.getPlugin();
    }

    public Map<String, Set<String> > getPluginsToApply()
    {
        if( pluginsToApply == null ) {
            pluginsToApply = new HashMap<String, Set<String>>();
        }
        return pluginsToApply;
    }

    /**
     * Reads the merge picklist from the package directory and returns the version it holds for the
     * target; that version is what the merge brings. A merge file without an entry for the target
     * is an unrecoverable error.
     */
    private String getPluginUpdateVersion( String mergePicklistFilename , String plugin )
    {
        String packageDir = getController().getPackageDir();
        File source = new File( packageDir , mergePicklistFilename );
        String file = source.getAbsolutePath();
        Map<String, PicklistEntry> entryMap = getPicklistEntries( file );
        PicklistEntry entry = entryMap.get( plugin );
        if( entry == null ) {
            String msg = String.format( "An error occurred getting the version of the plugin %s in the merge picklist file %s" , plugin , mergePicklistFilename );
            throw new InstallException( InstallException.UNRECOVERABLE_PACKAGE_ISSUE , this, msg, msg, null );
        }
        return entry.getVersion();
    }

    private RegistryAccess getRegistryAccess() {
        // The same access object is used for open, the queries and close.
        return getController().getSASController().getAccess();
    }

    private boolean isProductEligible( String productCode , String productVersion )
    {
        Map<String, String> products = getEligibleProductCodes();
        String foundProductVersion = products.get( productCode );
        // Example: task data {ABC: 9.4}; ABC 9.4 is eligible, while ABC 9.3 or XYZ 9.4 are not,
        // since get returns another version or null.
        if( !productVersion.equals( foundProductVersion ) ) {
            return false;
        }
        return true;
    }

    private void loadAllPluginsToCheck()
    {
        // Loads all merge picklist plugins, keyed by merge file, so duplicates
        // are not picked up
        List<Plugin> plugins = getPlugins();
        for( Plugin plugin : plugins ) {
            // allPluginsToCheck is not cleared by reset, so repeated loads overwrite the same
            // keys.
            Map<String, VjrPlugin> allPlugins = getAllPluginsToCheck();
            addPlugin( plugin , allPlugins );
        }
    }

    /**
     * Maps each picklist's parent directory to the registry entries whose home contains it and
     * logs each product, by display name, code and version, once. A picklist with no matching home
     * is logged once. The sets are needed because the input can list one picklist under several
     * merge files.
     */
    private void logAffectedProducts( List<String> picklists ) {
        Set<String> loggedPicklist = new HashSet<String>();
        Set<String> loggedProduct = new HashSet<String>();
        for( String picklist : picklists ) {
            File file = new File( picklist );
            String picklistPath = file.getParent();
            List<DeploymentRegistryEntry> entries = getDeploymentRegistryEntriesForPicklistPath( picklistPath );
            int size = entries.size();
            if( size == 0 ) {
                if( !loggedPicklist.contains( picklist ) ) {
                    String msg = String.format( "Cannot determine product and version for picklist file %s" , picklist );
                    log.info( msg );
                    loggedPicklist.add( picklist );
                }
            }
            else {
                for( DeploymentRegistryEntry entry : entries ) {
                    String name = entry.getProductDisplayName();
                    String code = entry.getProductCode();
                    String version = entry.getProductVersion();
                    String productHome = entry.getProductHome();
                    String key = String.format( "%s.%s.%s" , name , code , version );
                    if( !loggedProduct.contains( key ) ) {
                        String msg = String.format( "Picklists will be updated for %s (%s) "
                                + "%s at the product home directory %s." ,
                                name, code , version , productHome );
                        log.info( msg );
                        loggedProduct.add( key );
                    }
                }
            }
        }
    }

    private void logEligibleProducts( Map<String, String> products )
    {
        log.info( "List of products verified to have their picklists updated:" );
        Set<String> productCodes = products.keySet();
        List<String> sortedProductCodes = new ArrayList<String>( productCodes );
        // Sorted by code so the log order does not depend on the HashMap.
        Collections.sort( sortedProductCodes );
        for( String productCode : sortedProductCodes ) {
            String productVersion = products.get( productCode );
            String msg = String.format( "%s %s" , productCode, productVersion );
            log.info( msg );
        }
    }

    private boolean logOnly()
    {
        String logOnly = getJAXB().getLogOnly();
        // Only "true", ignoring case, enables log-only; absent or any other value means false.
        if( "true".equalsIgnoreCase( logOnly ) ) {
            return true;
        }
        return false;
    }

    private void mergePicklists( List<String> mergePicklistFiles )
    {
        MergePicklistTask mergePicklistTask = new MergePicklistTask();
        // Recorded before execute, so rollback also reaches a task that throws partway through.
        getMergePicklistTasks().add(mergePicklistTask );
        mergePicklistTask.setController( getController() );
        mergePicklistTask.setFiles( mergePicklistFiles );
        mergePicklistTask.execute();
    }

    private void notifyPicklistsToUpdate()
    {
        Set<String> picklists = getPicklistsToUpdate();
        // Nothing is logged or notified when no picklist matched.
        if( picklists.size() == 0 ) {
            return;
        }
        log.info( "The following picklists will be modified." );
        List<String> sortedPicklists = new ArrayList<String>( picklists );
        Collections.sort( sortedPicklists );
        for( String picklist : sortedPicklists ) {
            EntryData mergeData = new EntryData( picklist );
            String action = "Changed";
            log.info( picklist );
            // Each picklist is reported to setup as Changed, in sorted path order.
            notifySetup( "Changed", mergeData, null);
        }
    }

    @Override
    public void postExecute() throws Exception {
    }

    @Override
    public void preExecute() throws Exception {
        // Clears state left by an earlier run; cached registry entries, product codes and loaded
        // plugins are kept.
        reset();
        // Must run before checkPlugins, since scanning matches picklist entries against the loaded
        // plugins.
        loadAllPluginsToCheck();
        log.info( "Checking plugins during preexecute mode" );
        List<String> allPicklists = checkPlugins();
        notifyPicklistsToUpdate();
        logAffectedProducts( allPicklists );
    }

    /**
     * The flattened list can hold a picklist more than once when several merge files target it.
     */
    private List<String> checkPlugins()
    {
        determinePluginsToApply();
        Map<String, Set<String>> filteredPlugins = getPluginsToApply();
        if( filteredPlugins.isEmpty() ) {
            log.info( "There are no plugins to apply, possibly a new deployment?" );
        }
        Set<String> plugins = filteredPlugins.keySet();
        List<String> allPicklists = new ArrayList<String>();
        for( String plugin : plugins ) {
            Set<String> picklists = filteredPlugins.get( plugin );
            allPicklists.addAll( picklists );
        }
        return allPicklists;
    }

    /**
     * Handles one merge file at a time; if one throws, earlier merges stay done until rollback
     * undoes the recorded tasks.
     */
    private void processPlugins() {
        Map<String, Set<String>> filteredPlugins = getPluginsToApply();
        Set<String> picklistMergeFiles = filteredPlugins.keySet();
        for( String picklistMergeFile : picklistMergeFiles ) {
            Set<String> picklists = filteredPlugins.get( picklistMergeFile );
            List<String> mergePicklistFiles = copyPickLists( picklistMergeFile , picklists );
            mergePicklists( mergePicklistFiles );
        }
    }

    public void reset() {
        getPicklistsToUpdate().clear();
        getPluginsToApply().clear();
        getMergePicklistTasks().clear();
        setAbortTask( false );
    }

    @Override
    public void retry() throws InstallException {
    }

    @Override
    public void rollback()
            throws InstallException
    {
        // Rolls back each recorded merge task in the order they ran.
        List<MergePicklistTask> tasks = getMergePicklistTasks();
        for( MergePicklistTask task : tasks ) {
            task.rollback();
        }
    }

    private void setAbortTask( boolean abortTask ) { this.abortTask = abortTask; }

    /**
     * These setters replace values that are otherwise built lazily, so a caller can supply them
     * before preExecute, e.g. registry entries that skip reading the registry.
     */
    public void setAllPluginsToCheck( Map<String, VjrPlugin> plugins ) { allPluginsToCheck = plugins; }

    public void setDeploymentRegistryEntries( List<DeploymentRegistryEntry> entries) {
        deploymentRegistryEntries = entries;
    }

    public void setPicklistFilehandler( IPicklistFilehandler filehandler ) {
        picklistFilehandler = filehandler;
    }

    public void setProductCodes( Map<String, String> productCodes )
    {
        this.productCodes = productCodes;
    }

}
