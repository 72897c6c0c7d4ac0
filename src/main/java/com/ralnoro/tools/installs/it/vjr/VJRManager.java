package com.ralnoro.tools.installs.it.vjr;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.install.gen.Extract;
import com.ralnoro.tools.installs.it.schema.install.gen.ExtractVJRContent;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.install.gen.Project;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.schema.metadata.gen.ContentsType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.Zip;
import com.ralnoro.tools.installs.it.tasks.Globals;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.SSNResource;
import com.ralnoro.tools.installs.it.vjr.FileListData.DirList;
import com.ralnoro.tools.installs.it.vjr.FileListData.DirList.SkuFile;
import com.ralnoro.tools.installs.it.vjr.VJREvent.EventType;
import com.ralnoro.tools.installs.it.vjr.VJREventHandler.Action;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jakarta.xml.bind.JAXBException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/**
 * Singleton manager for versioned plugins (VJR): it tracks the plugin zips in a depot's vjr
 * directory, the plugins already built in a SASHome, and the queues for extraction and depot
 * creation. main() creates its own instance, bypassing getInstance().
 */
public class VJRManager implements VJRConstants {

	/** A resource bundle for i18n */
	public static SSNResource s_bundle = new SSNResource(VJRManager.class);

	/** A logger */
	public static Logger log = Logger.getLogger(VJRManager.class.getName()); 

	/** A synchronization lock for the singleton instance.*/
	private static Object singletonLock = new Object();

	/** The singleton instance of this class. */
	private static VJRManager singleton = null;
	
	/** Return the VJRManager instance based on the singleton pattern. */
	public static VJRManager getInstance() {
		// The lock makes creation happen once. The field is read outside the lock at the return,
		// but it is only ever assigned inside it, so callers see the single instance.
		synchronized (singletonLock) {
			if (singleton == null) {
				singleton = new VJRManager();
			}
		}
		return singleton;
	}
	
	/** The dir path of the SASHome being examined. */
	protected String m_sasHome = null;
	
	/** The dir path of the depot being examined. */
	protected String m_depotHome = null;
	
	/** The vjr path in an existing SASHome. */
	protected String m_vjrHome = null;
	
	/** The plugin path in an existing SASHome. */
	protected String m_vjrPluginsHome = null;

	/**
	 * The path of the depot's vjr zip directory. If the depot has not been compressed yet
	 * then this path will not exist.
	 */
	protected String m_vjrDepotSrc = null;

	/** A running total tracker for compression disk savings. */
	protected long m_totalCompression = 0L;
	
	/**
	 * A mapping in a depot of each versioned plugin to its respective zip file.
	 */
	protected Map<SASVersion, VJRPluginZip> m_depotPluginZips = new ConcurrentHashMap<SASVersion, VJRPluginZip>();

	/** A mapping of all versioned plugins already built in the SASHome. */
	protected Map<SASVersion, VJRPlugin> m_vjrhomePlugins = new ConcurrentHashMap<SASVersion, VJRPlugin>();

	/**
	 * A mapping of all versioned plugins queued for extraction but not yet built in the SASHome.
	 */
	protected Map<SASVersion, VJRExtractTask> m_queuedVJRExtractTasksMap = 
			new ConcurrentHashMap<SASVersion, VJRExtractTask>();

	/**
	 * A mapping of all versioned plugins that need to be copied 
	 * into the depot/vjr directory.
	 */
	protected Map<SASVersion, VJRPluginZip> m_queuedVJRPluginZipForDepotCreation = 
			new ConcurrentHashMap<SASVersion, VJRPluginZip>();

	/** An event handler notified of VJR events. */
	protected VJREventHandler m_eventHandler = null;

	/**
	 * The set of vjrlist files for all products in the depot. There is at most one per 
	 * alternate SKU. This is used when performing validation and pruning tasks.
	 */
	protected Set<File> m_vjrlistFiles = new HashSet<File>();
	
	/**
	 * The set of versioned plugins in the depot that are not referenced by any
	 * vjrlist file. These are the plugins removed during pruning.
	 */
	protected Set<SASVersion> m_orphanedDepotPluginZips = new HashSet<SASVersion>();
	

	/** Return the depot home for this VJRManager instance. */
	public String getDepotHome() {
		return m_depotHome;
	}

	/** Return the SASHome for this VJRManager instance. */
	public String getSASHome() {
		return m_sasHome;
	}

	/** Return the vjr home for this VJRManager instance. */
	public String getVjrHome() {
		return m_vjrHome;
	}

	/** Return the vjr plugins home for this VJRManager instance. */
	public String getVjrPluginsHome() {
		return m_vjrPluginsHome;
	}

	/** Return the vjr depot src for this VJRManager instance. */
	public String getVjrDepotSrc() {
		return m_vjrDepotSrc;
	}

	/**
	 * Clears the internal contents of VJRExtract tasks pending to be queued up 
	 * for extraction.
	 */
	public void clearVJRExtractTasksQueue() {
		m_queuedVJRExtractTasksMap.clear();
	}

	/**
	 * Loads the SASHome for this instance by passing in the path to 
	 * an existing installation. 
	 *  
	 * @param sasHome
	 * @throws VJRException 
	 */
	public void loadSasHome(String sasHome) throws VJRException {
		// Comparison ignores case, so a path that differs only in letter case from the loaded one
		// is not reloaded. A null path leaves the current state unchanged.
		if ((sasHome != null) && !sasHome.equalsIgnoreCase(m_sasHome)) {
			log.debug("Loading SASHome: " + sasHome);
			m_sasHome = sasHome;
			m_vjrHome = Utils.joinPath(m_sasHome, "SASVersionedJarRepository"); 
			m_vjrPluginsHome = Utils.joinPath(m_vjrHome, "eclipse/plugins");

			File pluginsHomeDir = new File(m_vjrPluginsHome);
			// Both maps are cleared before the rescan. Queued extraction tasks that referred to
			// the previous SASHome would otherwise point at the wrong vjr home.
			m_vjrhomePlugins.clear();
			m_queuedVJRExtractTasksMap.clear();
			if (pluginsHomeDir.isDirectory()) {

				log.debug("Loading VJRHome: " + pluginsHomeDir);
				// listFiles is only reached after the isDirectory check, which keeps the array
				// from being null.
				File[] pluginFiles = pluginsHomeDir.listFiles();
				for (int i=0; i < pluginFiles.length; ++i) {
					File pluginFile = pluginFiles[i];
					try {
						VJRPlugin vjrPlugin = new VJRPlugin(pluginFile);
						SASVersion sasVersion = vjrPlugin.getSASVersion();

						// Plugin directories with a non-standard version are not
						// tracked as versioned plugins, so skip them.
						// If the plugin is a zip then it is always tracked.
						if (vjrPlugin.isDirectory() && 
								!sasVersion.isStandardVersion()) {

							log.debug("Skipping non-standard versioned plugin directory: " + pluginFile);
							continue;
						}
						log.debug("Found versioned plugin directory: " + pluginFile);
						// A later plugin with the same SASVersion replaces an earlier one in the
						// map, so each version has one entry.
						m_vjrhomePlugins.put(sasVersion, vjrPlugin);
					}
					catch (InvalidPluginException ipe) {
						log.debug("Skipping invalid versioned plugin: " + pluginFile);
					}
				}
			}
		}
	}

	/**
	 * Returns whether or not the passed in depot directory has been already optimized
	 * by searching for any products with vjrlist files. If there is at least one, then
	 * returns true. Otherwise, returns false.
	 * @param depotDir the depot directory.
	 * @return true if depot has been optimized to this VJR algorithm. Else, return false. 
	 * @throws VJRException
	 */
	private boolean hasDepotBeenOptimized(File depotDir) throws VJRException {
		// Any product_data subdirectory that holds a file named vjrlist marks the depot as
		// optimized. The first match returns at once.
		boolean result = false;

		try {
			File productDataDir = new File(depotDir, "product_data");
			// If product_data is missing, listFiles returns null and the loop throws. The catch
			// below turns that into a VJRException, so a depot without product_data fails here
			// instead of returning false.
			for (File product: productDataDir.listFiles(new FileFilter(){
				public boolean accept(File fileName) {
					return fileName.isDirectory();
				}
			})) {
				for (File vjrlistFiles: product.listFiles(new FileFilter(){
					public boolean accept(File fileName) {
						return "vjrlist".equals(fileName.getName());
					}
				})) {
					result = true;
					return result;
				}
			}
		} catch (Exception e) {
			log.error("Error while looking for vjrlist files: " + e.getMessage());
			throw new VJRException("Error while looking for vjrlist files: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Loads the depot directory to optimize by passing in the path.
	 * 
	 * @param depotHome the depot directory.
	 * @throws VJRException
	 */
	public void loadDepot(String depotHome) throws VJRException {
		try {
			// As in loadSasHome, a case-insensitive match with the current depot skips the reload.
			// A null depotHome does nothing and does not throw.
			if ((depotHome != null) && !depotHome.equalsIgnoreCase(m_depotHome)) {
				log.debug("Loading depot: " + depotHome);
				File depotDirFile = new File(depotHome);
				if (depotDirFile.isDirectory()) {
					m_depotHome = depotHome;
					m_vjrDepotSrc = Utils.joinPath(m_depotHome, "vjr");
					File vjrDepotSrcDir = new File(m_vjrDepotSrc);

					// Only the depot map and the extraction queue are reset here. m_vjrlistFiles
					// and m_orphanedDepotPluginZips keep their contents from an earlier depot.
					m_depotPluginZips.clear();
					m_queuedVJRExtractTasksMap.clear();
					if (vjrDepotSrcDir.isDirectory()) {
						File[] pluginFiles = vjrDepotSrcDir.listFiles();
						for (int i=0; i < pluginFiles.length; ++i) {
							File pluginFile = pluginFiles[i];

							try {
								String fileName = pluginFile.getName();

								// Only files ending in ".zip" are treated as plugin zips. Other
								// files in the vjr directory are ignored silently.
								if ( fileName.endsWith(".zip")) {

									VJRPluginZip vjrPlugin = new VJRPluginZip(pluginFile);
									m_depotPluginZips.put(vjrPlugin.getSASVersion(), vjrPlugin);
									log.debug("Found versioned plugin zip file: " + pluginFile);
								}
							}
							catch (InvalidPluginException ipe) {
								log.debug("Skipping invalid versioned plugin: " + pluginFile);
							}
						}					
					} else {
						// A missing vjr directory is normal for a depot that was never compressed.
						// It is fatal only when some product already carries a vjrlist file that
						// depends on it.
						if (hasDepotBeenOptimized(depotDirFile)) {
							log.fatal("VJR directory missing or corrupted: " + m_vjrDepotSrc);
							throw new VJRException("VJR directory is missing or corrupted: " + m_vjrDepotSrc);
						}
					}
				}
				else {
					// m_depotHome is left unchanged when the path is not a directory, so the
					// previous depot remains loaded.
					throw new VJRException("The depot directory '" 
							+ depotHome + "'does not exist!");
				}
			}
		}
		catch (VJRException e) {
			log.fatal("Caught exception during loadDepot()", e);
			throw e;
		}
	}

	/** 
	 *  Return whether the depot has been compressed. A depot's VJR directory 
	 *  (i.e. $DEPOT/vjr) must exist and contain versioned VJR plugins for the
	 *  depot to be considered compressed.
	 *  This assumes that the depot has already been loaded.
	 * @return true if the depot has been compressed. Otherwise, false;
	 */
	public boolean isDepotCompressed() {
		// A depot counts as compressed only once at least one valid plugin zip was found. An empty
		// vjr directory reports false.
		boolean ret = false;
		if (m_depotHome == null)
			log.warn("No depot has been loaded to check if depot has been compressed!");
		else
			ret = (m_depotPluginZips.size() > 0);

		return ret;
	}

	/**
	 * This method is used as a callback by the extraction process used during installation
	 * to help regenerate the plugins in the SASHome. When a plugin has been extracted, this 
	 * must be called in order to remove its task from the extraction queue.
	 * @param extractTask the looked up task based on the plugin.
	 * @throws VJRException 
	 */
	public void notifyCompletedExtractTask(VJRExtractTask extractTask) throws VJRException {
		// A null task is ignored. The completed plugin is removed from the queue but not added to
		// m_vjrhomePlugins, so the log message's "adding" refers only to the extraction.
		if (extractTask != null) { 
			SASVersion sasVersion = extractTask.getSASVersion();			
			m_queuedVJRExtractTasksMap.remove(sasVersion);
			log.debug("VJRExctract task completed and adding new versioned plugin: " 
					+ sasVersion.getPluginName() + "_" + sasVersion.getVersion());
		}
	}

	/**
	 * Creates the set of tasks required to extract the array of the specified VJRList 
	 * in the depot directory. If this is called for a depot and a sasHome that are 
	 * different from the current ones used by this instance, then it will reload based 
	 * on the new values.
	 * <p>
	 * Note that it will only be added to the set if is does not already exist in the SASHome.
	 * If no tasks are added to the queue, then there is nothing to extract meaning that
	 * all applicable plugins are already built.   
	 * @param depotHome the depot directory.
	 * @param sasHome the SASHome directory.
	 * @param vjrlist the VJRList object containing the list of required VJR plugins.
	 * @return the list of extraction tasks queued for each non-existing plugin in SASHome.
	 * @throws VJRException
	 */
	public List<VJRExtractTask> queueExtractTasksForVjrList(String depotHome, String sasHome, VJRList vjrlist) throws VJRException {
		List<VJRExtractTask> ret = new ArrayList<VJRExtractTask>();
		
		// The queue map is used as the lock, so concurrent callers cannot queue the same version
		// twice. A reload triggered inside the block also clears this same map.
		synchronized (m_queuedVJRExtractTasksMap) {
			// A null depotHome with nothing loaded reaches loadDepot, which ignores null. The
			// depot map then stays empty and the first plugin lookup throws
			// PluginNotFoundException.
			if ((m_depotHome == null) || !m_depotHome.equalsIgnoreCase(depotHome))
				loadDepot(depotHome);
	
			if ((m_sasHome == null) || !m_sasHome.equalsIgnoreCase(sasHome))
				loadSasHome(sasHome);
	
			VJRExtractTask extractTask = null;
	
			Set<SASVersion> pluginSet = vjrlist.getPluginSet();
			for (SASVersion sasVersion: pluginSet) {
				VJRPluginZip pluginZip = m_depotPluginZips.get(sasVersion);
				// Every plugin in the list must already exist as a depot zip. The first missing
				// one aborts the whole call, but tasks queued before it stay in the queue.
				if (pluginZip == null)
					throw new PluginNotFoundException("Cannot find dependent plugin: " + sasVersion);
	
				// Check if the extract already exists in the queue or the plugin already 
				// exists in the SASHome. If it does exist, then do nothing. Otherwise,
				// add the extraction to the queue by lookup against the depot.
				if (!m_queuedVJRExtractTasksMap.containsKey(sasVersion)
						&& !m_vjrhomePlugins.containsKey(sasVersion)) {
	
					// Tasks are queued only for versions that are neither built in the SASHome nor
					// already queued. An empty returned list therefore means nothing needs
					// extracting.
					extractTask = new VJRExtractTask(m_vjrHome, pluginZip);
					extractTask.setController(Controller.defaultController());
					m_queuedVJRExtractTasksMap.put(sasVersion, extractTask);
					
					ret.add(extractTask);
					
					log.debug("Queued VJRExtractTask for: " + sasVersion);
				}
			}
		}
		return ret;
	}

	/**
	 * Adds the given VJR Plugin Zips defined in the vjrListFile to the queue for 
	 * depot creation. It will cause those given plugins to be copied over into the
	 * $DEPOT/vjr directory for use during products installation.
	 * This method may be called multiple times to append to the same queue.  
	 * @param vjrListFile the given vjrlist file. 
	 * @throws VJRException 
	 */
	public void queueVJRPluginZipsForDepotCreation(File vjrListFile) throws VJRException {
		// A null path or a path that is not a regular file is ignored without error.
		if (vjrListFile != null && vjrListFile.isFile()) {
			try {
				VJRList vjrList = VJRList.read(vjrListFile);
				for (SASVersion sasVersion:	vjrList.getPluginSet()) {
					VJRPluginZip pluginZip = m_depotPluginZips.get(sasVersion);
					if (pluginZip == null)
						throw new PluginNotFoundException(
								"The file '" + vjrListFile + "' has a dependent plugin " 
										+ "that does not exist: " + sasVersion);
					// Keying by SASVersion removes duplicates across repeated calls. A plugin
					// shared by several vjrlist files is queued once.
					m_queuedVJRPluginZipForDepotCreation.put(pluginZip.getSASVersion(), pluginZip);
				}
			} catch (IOException ioe) {
				throw new VJRException("Unable to read file: " + vjrListFile, ioe);
			}
		}
	}

	/** Return the queue of VJR Plugin Zips that need to be copied into the new depot */
	public Collection<VJRPluginZip> getQueuedVJRPluginZipsForDepotCreation() {
		// This returns a live view of the concurrent map, so later queue or clear calls change
		// what the caller sees.
		return m_queuedVJRPluginZipForDepotCreation.values();
	}

	/** Clear the queue of VJR Plugin Zips that need to be copied into the new depot */
	public void clearQueueVJRPluginZipsForDepotCreation() {
		m_queuedVJRPluginZipForDepotCreation.clear();
	}

	/**
	 * Copies the given Source VJR Plugin Zip pluginZip to the
	 * $DEPOT/vjr plugin directory.
	 * It will create the target directory if it does not already exist.
	 * @param sourcePluginZip the given Source VJR Plugin Zip
	 * @throws VJRException 
	 */
	public void copySourceVJRPluginZip(VJRPluginZip sourcePluginZip) throws VJRException {
		if (sourcePluginZip != null) {

			// Create the directory if it does not exist
			if (m_vjrDepotSrc == null)
				m_vjrDepotSrc = Utils.joinPath(m_depotHome, "vjr");
			File vjrDepotSrcDir = new File(m_vjrDepotSrc);
			if (!vjrDepotSrcDir.exists()) {
				vjrDepotSrcDir.mkdirs();
				log.debug("Created directory: " + vjrDepotSrcDir);
			}

			// Create the target zip file and copy the source zip file over.
			VJRPluginZip targetPluginZip = new VJRPluginZip(m_vjrDepotSrc, 
					sourcePluginZip.getSASVersion());
			File targetFile = targetPluginZip.getFile();
			File sourceFile = sourcePluginZip.getFile();

			// Only copy over if it does not already exist.
			if (m_depotPluginZips.containsKey(targetPluginZip.getSASVersion())) {
				log.debug("The versioned plugin already exists: " + targetFile);
			}
			else {
				try {
					// The copy buffer is 256 KiB (262144 bytes).
					byte[] buffer = new byte[262144];
					Utils.copyFile(sourceFile, targetFile, buffer);
				} catch (IOException ioe) {
					// The partial target is deleted so that a later load does not pick up a
					// truncated zip as a valid plugin.
					targetFile.delete();	// ensure partial copy gets removed
					throw new VJRException("Cannot copy file from '" +
							sourceFile + "' to '" + targetFile + "'");
				}

				try {
					// Set the permissions so that the owner can write the file
					// and all can read and execute it.
					@SuppressWarnings("restriction")
					TaskHelper.FileMode file = new TaskHelper.FileMode(targetFile);
					// The value is octal 0755: rwx for the owner, r-x for group and others.
					int perm = 0755;
					file.setPerm(perm);
					file.commit();
				} catch (IOException e) {
					log.error("Error Setting Permissions: " + targetFile, e);
					throw new VJRException("Error Setting Permissions: "+targetFile);
				}

				// Add the newly copied zip file to our mapping.
				m_depotPluginZips.put(targetPluginZip.getSASVersion(), targetPluginZip);
			}
		}
	}

	/**
	 * Search for the VJR XML file in the alternate SKU's product data directory.
	 * The install.xml file in that same product directory will tell what the name
	 * of the vjr XML file is and where it is located. In case there isn't one found,
	 * then null will be returned.
	 *  
	 * @param altSkuProdDataDir the alternate sku product data directory containing the install.xml.
	 * @return the first eligible vjr xml file. If there isn't one found, then return null;
	 */
	protected File findVjrXmlFile(File altSkuProdDataDir) {
		File ret = null;

		File installFile = new File(altSkuProdDataDir, "install.xml"); 

		// Search for the first Extract task with a source of vjr in the install target. Once found,
		// then immediately return the referenced vjr XML file. If it does not exist then return
		// null.
		installTargetSearch:
			try {
				log.debug("unmarshalling install.xml at " + installFile);
				Project project = SchemaUtils.unmarshal(installFile, Project.class);
				if (project != null) {

					List<Target> targets = project.getTarget();
					for (Target target: targets) {
						if (target.getName().equalsIgnoreCase("install")) {

							List<InstallType> tasks = target.getTasks();
							for (InstallType installType: tasks) {
								if (installType instanceof Extract) {
									Extract  extract = (Extract) installType;
									String src = extract.getSource();
									if (src != null && src.equalsIgnoreCase("vjr")) {

										String vjrFileName = extract.getFilename();
										if (vjrFileName != null) {
											// Filenames resolve relative to the alternate SKU's
											// product data directory.
											File vjrFile = new File(altSkuProdDataDir.getAbsolutePath(), vjrFileName);
											if (vjrFile.exists() && vjrFile.isFile())
												ret = vjrFile;
											else
												log.debug("The VJR XML file described by the install.xml does not exist: " + vjrFile);
										}
										break installTargetSearch;
									}
								}
							}
							// Only the first target named "install" is examined, even if it has no
							// vjr Extract task.
							break;
						}
					}
				}
			} catch (JAXBException e) {
				// An unmarshalling failure is printed and the method returns null, the same result
				// as "no vjr file".
				e.printStackTrace();
			}		

		if (ret == null)
			log.debug("No VJR file found in: " + altSkuProdDataDir);
		else
			log.debug("Found VJR XML file: " + ret);

		return ret;
	}

	/** 
	 * Finds VJR XML entries in the alternate sku products directory in an existing depot
	 * and returns the total number of applicable entries that need to considered for 
	 * compression.
	 * @return the number of events to consider for compression.  
	 */
	public int estimateDepotCompressionEvents() {
		if (m_depotHome == null) {
			log.error("No depot has been loaded for compression!");
			return 0;
		}

		File productsDir = new File(Utils.joinPath(m_depotHome, "products"));
		if (productsDir.exists() && productsDir.isDirectory())
			return productsDir.listFiles().length;		
		else
			return 0;
	}

	/** 
	 * Return the total amount of usable space for a specified depot path. This is 
	 * generally used to estimate if there is enough free space to uncompress VJR
	 * content in a depot.
	 * @return the total disk space in bytes for the specified depot path.
	 */
	public long getUsableSpaceForDepot() {
		if (m_depotHome == null) {
			log.error("No depot has been loaded for compression free disk space requirement estimatation!");
			return 0;
		}

		File depotHomeDirFile = new File(m_depotHome);
		if (depotHomeDirFile.isDirectory())
			return depotHomeDirFile.getUsableSpace();
		else
			return 0;
	}

	/** 
	 * Estimate for a given file list, the total disk space requirement to compress
	 * its alternate SKU. It is only a close estimate and is the sum of the following:
	 * <ol>
	 * <li>The install.xml, filelist.xml and *_vjr.xml files in the product data directory list.</li>
	 * <li>All the *_vjr.zip files in the packages directory list.</li>
	 * <li>Plus an additional 100K to account for other things such as vjr overhead.</li>
	 * </ol>
	 * @param fileList the product's fileList.
	 * @return the diskspace required to house the content referenced in the fileList.
	 */
	public long estimatedDiskRequirementForCompressingAltSku(FileListData fileList) {		
		long currSize;
		long ret = 0L;

		if (fileList != null) {
			log.debug("Estimating space requirements for compression: " + fileList.getFile());

			try {
				DirList dirList = fileList.getSkuDatDirList();
				if (dirList != null) {
					// Count all these files as additional space requirements:
					//    1) install.xml
					//    2) filelist.xml
					//    3) *_vjr.xml 
					for (String filename: dirList.getSkuFileNames()) {
						// Sizes come from the "size" attribute recorded in filelist.xml, not from
						// the files on disk. Matching "install.xml" and "filelist.xml" ignores
						// case, but the "_vjr.xml" suffix match is case sensitive.
						if (filename.equalsIgnoreCase("install.xml") || 
								filename.equalsIgnoreCase("filelist.xml") || 
								filename.endsWith("_vjr.xml") ) {
							// A missing entry or size attribute throws, which falls into the 1 GB
							// fallback below.
							currSize = Long.parseLong(dirList.getSkuFile(filename).getAttribute("size"));
							ret += currSize;
						}
					}				
				}

				dirList = fileList.getSkuPkgDirList();
				if (dirList != null) {

					// Count the size of all *_vjr.zip files.
					for (String filename: dirList.getSkuFileNames()) {
						if (filename.endsWith("_vjr.zip")) {
							currSize = Long.parseLong(dirList.getSkuFile(filename).getAttribute("size"));
							ret += currSize;
						}
					}				
				}

				// The margin is 100*1024 = 102400 bytes. For example, 2 KB of XML plus a 50 MB zip
				// gives an estimate of about 50.1 MB.
				ret += 100*1024;	// add on 100K for other stuff
			}
			// Catch exceptions so that the user is warned and the
			// compression can continue with a fallback estimate.
			catch (Throwable t) {
				// If we can't get an estimate for whatever reason, then just
				// take a conservative amount of free disk required of 1 GB.
				log.warn("Could not load the following file to estimate disk requirements: " 
						+ fileList.getFile(), t);
				// The value is 1024*1024*1024 = 1073741824 bytes. It still fits in an int, so no
				// long literal is needed.
				ret = 1024*1024*1024;	// 1GB;
			}
		}

		return ret;
	}

	/**
	 * Compress each of the alternate SKUs in an existing depot.
	 * @throws VJRException
	 */
	public void compressDepot() throws VJRException {
		EventType eventType = EventType.COMPRESSION;

		try {
			if (m_depotHome != null) {
				if (Utils.canWriteToPath(m_depotHome) == false)
					throw new VJRException("User does not have write permission to the depot directory '" 
							+ m_depotHome + "'!");

				// Create the vjr directory in the depot
				m_vjrDepotSrc = Utils.joinPath(m_depotHome, "vjr");
				File vjrDepotSrcDir = new File(m_vjrDepotSrc);
				if (!vjrDepotSrcDir.exists()) {
					// mkdir creates only the last directory, which is enough here because the
					// depot root was checked just above.
					vjrDepotSrcDir.mkdir();
					log.debug("Created directory: " + vjrDepotSrcDir);
				}

				// Compress each alternate sku product in the depot.
				log.info("Compressing depot: " + m_depotHome);
				long start = System.currentTimeMillis();
				// The savings total is reset per depot run. compressVjrXmlFile adds to it and
				// subtracts from it.
				m_totalCompression = 0;
				File productsDir = new File(Utils.joinPath(m_depotHome, "products"));
				if (productsDir.exists() && productsDir.isDirectory()) {

					File[] altSkuDirs = productsDir.listFiles();
					for (int i = 0; i < altSkuDirs.length; ++i) {
						File altSkuProdDir = altSkuDirs[i];
						// An alternate SKU that failed and was answered with CONTINUE still
						// triggers a SUCCESS notification here.
						compressAltSku(altSkuProdDir);
						if ((m_eventHandler != null)) {
							Action action = m_eventHandler.notify(
									new VJREvent(eventType,
											VJREvent.Status.SUCCESS,
											s_bundle.messageString("VJRManager.CompressionCompleted.txt",
													altSkuProdDir)));
							if (action == Action.ABORT) {
								log.debug("Aborting depot compression from event handler response");
								// An abort skips the TERMINATE event and the final log line.
								return;
							}
						}
					}
				}
				if (m_eventHandler != null) {
					m_eventHandler.notify(
							new VJREvent(eventType,
									VJREvent.Status.TERMINATE,
									s_bundle.messageString("VJRManager.EventTermination.txt")));
				}				
				log.info("Completed compression in "
						+ (System.currentTimeMillis() - start)/1000 + "s and saved "
						+ (int) (m_totalCompression/(1024*1024)) + "MB");
			}
		}
		catch (VJRException e) {
			log.fatal("Caught exception during compressDepot()", e);
			throw e;
		}
	}

	/**
	 * This method is used to extract the applicable (i.e. versioned) SASVersion from an
	 * eclipse plugin given the metadata xml entry. <br>
	 * <br>
	 * Only entries under eclipse/plugins/ are considered, and only the immediate child
	 * of that directory is used as the plugin path. Loose jars have their .jar extension
	 * removed before the version is determined. A plugin that is not a loose jar must
	 * have a standard version to be returned.
	 * @param entry the input XML Entry element.
	 * @return the SASVersion or null if the relative path name is non-versioned or it is not applicable.
	 */
	public SASVersion findSASVersionFromVjrXmlEntry(EntryType entry) {
		SASVersion sasVersion = null;

		if (entry != null) {
			String relativePathName = entry.getName();

			if (relativePathName != null &&
					relativePathName.startsWith("eclipse/plugins/")) {

				// Only the part after "eclipse/plugins/" is kept, for example
				// "eclipse/plugins/a_1.0/lib/x.jar" becomes "a_1.0/lib/x.jar" and then "a_1.0"
				// below.
				relativePathName = relativePathName.substring("eclipse/plugins/".length()).trim();

				// If it is a path into the eclipse plugin, then only consider the immediate child
				// directory as the plugin path.
				int iSlash = relativePathName.indexOf("/");
				if (iSlash != -1) {
					relativePathName = relativePathName.substring(0, iSlash).trim();
				}

				// The "groovy_2.1.3" plugin is always skipped.
				if (relativePathName.equalsIgnoreCase("groovy_2.1.3")) {
					log.debug("Skipping eclipse plugin: " + relativePathName);
					return null;
				}
				// Check to see if this is a loose jar and not an eclipse plugin. 
				// If so, chop off the .jar off the end before determining its version.
				boolean isLooseJar = false;
				// For example "foo_1.2.3.jar" becomes "foo_1.2.3". The exact ".jar" suffix is case
				// sensitive.
				if (relativePathName.endsWith(".jar")) {
					relativePathName = relativePathName.substring(0, 
							relativePathName.length() - 4);
					log.debug("Loose jar (eclipse plugin): " + entry.getName() + 
							" relativePathName: " + relativePathName);
					isLooseJar = true;
				}

				// Create the SASVersion from the plugin path.
				try {
					// The entry "eclipse/plugins/" itself leaves an empty name and yields null.
					if (relativePathName.length() > 0) {
						sasVersion = new SASVersion(relativePathName);

						// A plugin that is not a loose jar and does not have a
						// standard version is treated as non-versioned.
						if (!isLooseJar && !sasVersion.isStandardVersion()) {
							sasVersion = null;
							log.debug("Found versioned plugin that "
									+ "is non-standard and is not a loose 3rd party jar: " + 
									entry.getName());	
						}
					}
				}
				catch (InvalidSASVersionException isve) {
					log.debug("Keeping non-versioned or exempt versioned file: " + 
							entry.getName());
				}
			}
		}
		return sasVersion;
	}

	/**
	 * Return a File containing the path to the vjr zip file matching the
	 * given vjr XML file that describes it. The zip file may or may not exist.
	 * @param vjrXmlFile the vjr xml file.
	 * @return a File containing the path to the vjr ZIP file.
	 * @throws FileNotFoundException
	 */
	public File findZipFileFromXmlFile(File vjrXmlFile) throws FileNotFoundException {
		// For example, products-independent "foo_vjr.xml" in product_data/ABC maps to
		// products/ABC/foo_vjr.zip in the depot. Only the parent directory name is taken from the
		// XML path.
		String fileName = vjrXmlFile.getName();
		if (fileName.endsWith(".xml"))
			fileName = fileName.substring(0, fileName.length()-4 );
		fileName = fileName + ".zip";
		String altsku = vjrXmlFile.getParentFile().getName();
		File file = new File(Utils.joinPath(m_depotHome, "products", altsku), fileName);
		return file;
	}

	/**
	 * Given a vjr XML file, return the ZipFile object to the vjr zip file that
	 * describes it. If the vjr zip file does not exist, this method will 
	 * throw a FileNotFoundException.
	 * @param vjrXmlFile the vjr xml file.
	 * @return a ZipFile object.
	 * @throws ZipException
	 * @throws IOException
	 */
	public ZipFile openZipFileFromXmlFile(File vjrXmlFile) 
	throws ZipException, IOException {
		File file = findZipFileFromXmlFile(vjrXmlFile);
		if (file.exists() && file.isFile())
			return new ZipFile(file);
		else
			throw new FileNotFoundException("Could not find VJR zip file: " + file);
	}

	/**
	 * This methods takes a vjr ZIP or JAR and compresses it by keeping only 
	 * the zip entries in the given keepEntries list. It also deletes 
	 * the original zip file if the keepEntries list has no file entries meaning no 
	 * zip entries are kept.
	 * <p>
	 * @param zipFile the vjr zip or jar file.
	 * @param keepEntries a list of entries to only keep.
	 * @return whether the original zip or jar file was compressed.
	 * @throws IOException
	 */
	public boolean compressVjrZipFile(File zipFile, List<EntryType> keepEntries) 
			throws IOException {

		log.debug("Compressing the VJR Zip file: " + zipFile);
		boolean success = false;

		// We only care about keep entries of type file.
		List<EntryType> keepFileEntries = new ArrayList<EntryType>();
		// Only entries whose type is "file" are copied. Directory entries are not needed to
		// rebuild the zip.
		for (EntryType entry: keepEntries)
			if (entry.getType().equalsIgnoreCase("file"))
				keepFileEntries.add(entry);

		// Delete the original file if there are no entries to keep.
		if (keepFileEntries.size() == 0) {
			// Deleting the zip is what tells compressVjrXmlFile to drop the XML file and the
			// install task as well.
			zipFile.delete();
			success = true;
			log.debug("Not keeping any zip entries thus deleted this file: "+ zipFile);
		}

		// Otherwise, write all its kept contents to a temp file and rename it to the original name.
		else {

			// Create temp file.
			File tmpFile = new File(zipFile.getAbsolutePath() + "_new");
			// A constructor never returns null, so this check is always true.
			if (tmpFile != null) {
				log.debug("Created temp file to output kept entries: " + tmpFile);

				ZipFile zipInput = null;
				ZipOutputStream zipOutput = null;
				try {
					zipInput = new ZipFile(zipFile);
					zipOutput = new ZipOutputStream(new FileOutputStream(tmpFile));
					byte[] buffer = new byte[1024];

					for (EntryType entry: keepFileEntries) {
						// Entries are looked up by exact name. A kept entry that is not in the zip
						// makes getInputStream fail, which leaves success false and deletes the
						// temp file.
						ZipEntry zipEntry = zipInput.getEntry(entry.getName());
						InputStream is = null;
						try {
							is = zipInput.getInputStream(zipEntry);

							ZipEntry outEntry = new ZipEntry(zipEntry);
							outEntry.setCompressedSize(-1);
							zipOutput.putNextEntry(outEntry);
							int length;
							while ((length = is.read(buffer)) > 0)
								zipOutput.write(buffer, 0, length);

						} finally {
							// closeEntry runs even after a failed read, so the next putNextEntry
							// starts cleanly.
							if (zipOutput != null) { zipOutput.closeEntry(); }
							if (is != null) is.close();
						}

						log.debug("Wrote the following entry to the temporary zip file: " + entry.getName());
					} 

					success = true;
				} finally {
					if (zipInput != null) { zipInput.close(); }
					if (zipOutput != null) { zipOutput.close(); }

					// Rename to delete the old one so it is just replaced entirely
					// by the new one.
					if (success) {
						File backupFile = new File(zipFile.getAbsolutePath() + "_orig");
						try {
							if (!zipFile.renameTo(backupFile))
								throw new IOException("Cannot rename '" + zipFile + "' to '" + backupFile + "'");
							log.debug("Renamed zip file " + zipFile + "' to backup '" + backupFile + "'");
							
							if (!tmpFile.renameTo(zipFile))
								throw new IOException("Cannot rename '" + tmpFile + "' to '" + zipFile + "'");
							log.debug("Renamed temp zip file " + tmpFile + "' to '" + zipFile + "'");
							
							backupFile.delete();
							log.debug("Deleted backup '" + backupFile + "'");
						}
						catch (Throwable t) {
							// Try to rename the backup file to the zip file.
							if (!zipFile.isFile() && backupFile.isFile()) {
								backupFile.renameTo(zipFile);
							}
							// And just remove temp file
							tmpFile.delete();
							throw new IOException("Unable to replace zip file: " + zipFile, t);
						}
					}
					// Otherwise, an error occurred so cleanup the temp file
					else {
						tmpFile.delete();
						log.debug("Error occurred thus deleted the temp zip file: " + tmpFile);
					}
				}
			}
		}

		return success;
	}

	/**
	 * Takes all the zip entries in an XML <b>mutable</b> List and finds the set of relative file and directory 
	 * paths in a vjr zip that belong to eclipse plugins and are meant to be versioned.
	 * A new VJRPluginZip is created and added to the input map if it does not already exist.
	 * After that, it removes all the plugin zip entries found from the
	 * List of zip entries. This will make resulting List contain the remaining 
	 * zip entries that are not part of plugins that are meant to be
	 * versioned.
	 *  
	 * @param zip the zip metadata object whose contents may be read but not modified.
	 * @param allEntries the List of all the entries in the zip metadata which is modified.
	 * @param tmpPluginZipMap a temporary map of newly created VJRPluginZip objects.
	 * @return whether any plugin entries were removed from the source zip
	 */
	public boolean findAndRemovePluginEntries(Zip zip, 
			List<EntryType> allEntries, HashMap<SASVersion, VJRPluginZip> tmpPluginZipMap) 
					throws JAXBException, IOException {

		boolean removedEntry = false;

		// Removal goes through the iterator because the list is modified while it is being walked.
		Iterator<EntryType> itEntries = allEntries.iterator();
		SASVersion sasVersion;
		EntryType eclipseDirEntry = null;
		EntryType pluginsDirEntry = null;
		while (itEntries.hasNext()) {
			EntryType entry = itEntries.next();
			String entryName = entry.getName();

			// Keep hold of the eclipse and plugins directory entries in order to
			// add them to any newly created plugins.
			if (entryName.equalsIgnoreCase("eclipse")) {
				eclipseDirEntry = entry;
			}
			else if (entryName.equalsIgnoreCase("eclipse/plugins")) {
				pluginsDirEntry = entry;
			}

			// If matches a plugin needing to be versioned, then subsume it in its own 
			// zip file and remove it from our list of entries.
			else if (entryName.startsWith("eclipse/plugins")) {

				sasVersion = findSASVersionFromVjrXmlEntry(entry); 
				if (sasVersion != null) {

					itEntries.remove();
					removedEntry = true;

					// Check to see if a valid plugin already exists in our mapping
					// of plugins in the depot. An invalid one is deleted.
					VJRPluginZip existingPlugin = m_depotPluginZips.get(sasVersion);
					// An invalid plugin zip is dropped from both the map and the disk so that it
					// is rebuilt from this source zip.
					if (existingPlugin != null && !existingPlugin.isValid()) {
						m_depotPluginZips.remove(sasVersion);
						existingPlugin.delete();
						existingPlugin = null;
					}

					if (existingPlugin != null) {
						// An existing valid plugin is recorded only so it gets listed in the
						// vjrlist. Its own entries are not changed.
						tmpPluginZipMap.put(existingPlugin.getSASVersion(), existingPlugin);
						log.debug("A matching plugin already exists thus no need to "
								+ "create a VJRPluginZip for: " + sasVersion);
					}
					// If this versioned plugin has not already been created,
					// then create to populate with entries. 
					else {
						// Check if it already exists in our temp mapping
						VJRPluginZip vjrPlugin = tmpPluginZipMap.get(sasVersion);

						Zip zipMetadata = null;
						if (vjrPlugin == null) {
							// The new plugin is created only in memory at this point. Its zip is
							// written later by compressVjrXmlFile when it does not yet exist.
							vjrPlugin = new VJRPluginZip(m_vjrDepotSrc, sasVersion);

							// Assign descriptive values of this new vjr_*.zip file the same as that 
							// of the original vjr_*.zip file.
							zipMetadata = vjrPlugin.getZipMetadata();
							zipMetadata.setDescription(zip.getDescription());
							zipMetadata.setName(zip.getName());

							// Copy in these zip entry structure items (if they exist) into this new plugin 
							// so it creates identical vjr modules that only differ in different versions
							// of the files in eclipse/plugins.
							if (eclipseDirEntry != null)
								vjrPlugin.addZipMetadataEntry(eclipseDirEntry);
							if (pluginsDirEntry != null)
								vjrPlugin.addZipMetadataEntry(pluginsDirEntry);

							// Add it to a temporary map of plugins we have modified
							// so that we know which ones we need to regenerate in the
							// depot and also which ones to add to our vjrlist file.
							tmpPluginZipMap.put(vjrPlugin.getSASVersion(), vjrPlugin);

							log.debug("Created a new VJRPluginZip '" + 
									sasVersion + "' to populate with entry metadata");
						}

						// Add this entry to the vjr plugin.
						vjrPlugin.addZipMetadataEntry(entry);
					}
				}
			}
		}

		return removedEntry;
	}

	/**
	 * This method compresses the VJR xml file and it's associated vjr zip file. It deletes them
	 * if after compression, there are no vjr entries left within the xml file.
	 * @param vjrXmlFile the vjr xml file.
	 */
	public boolean compressVjrXmlFile(File vjrXmlFile) 
			throws JAXBException, IOException, InvalidSASVersionException {

		boolean done = false;
		if (vjrXmlFile != null) {

			log.debug("Determining whether we can compress content from: " + vjrXmlFile);
			Zip zip = SchemaUtils.unmarshal(vjrXmlFile, Zip.class);
			ContentsType contents = zip.getContents();
			if (contents != null) {

				// Iterate through the zip entries and remove any plugin zip entries.
				// In the case that an applicable plugin does not already exist,
				// then create a versioned plugin and assign its zip entries.
				List<EntryType> allEntries = contents.getEntry();
				HashMap<SASVersion, VJRPluginZip> tmpPluginZipMap = new HashMap<SASVersion, VJRPluginZip>();
				// allEntries is the live list inside the unmarshalled zip, so removals here also
				// change what gets marshalled back to the XML file.
				boolean removedEntry = findAndRemovePluginEntries(zip, allEntries, tmpPluginZipMap);

				// Populate the .zip for the newly created plugins and update the xml 
				// file to reflect the new changes made. This is only done
				// when changes are made.
				if (removedEntry) {
					log.debug("Found and removed at least one VJR plugin found in: " + vjrXmlFile);
					File zipFile = findZipFileFromXmlFile(vjrXmlFile);
					ZipFile zipSource = null;

					// Add to an existing vjrlist file and also extract created plugin from the 
					// vjr_*.zip
					Collection<VJRPluginZip> removedPlugins = tmpPluginZipMap.values();
					if (removedPlugins.size() > 0) {

						// Load and update an existing vjrlist file. If it
						// does not exist, a new one will be created.
						VJRList vjrList = null;
						File vjrListFile = new File(vjrXmlFile.getParentFile(), "vjrlist");
						try {
							// A missing vjrlist file is created fresh. Any other read error
							// propagates and aborts this XML file.
							vjrList = VJRList.read(vjrListFile);
							log.debug("Read from an existing vjrlist file: " + vjrListFile);
						}
						catch (FileNotFoundException fnfe) {
							vjrList = new VJRList();
							log.debug("Creating a new VJRList object");
						}


						// If the plugin zip does not yet exist, then create it from the source zip.
						try {
							for (VJRPluginZip pluginZip: tmpPluginZipMap.values()) {
								if (!pluginZip.exists()) {
									// The source zip is opened lazily, only when at least one
									// plugin really needs building, and closed in finally.
									if (zipSource == null)
										zipSource = new ZipFile(zipFile);
									pluginZip.createPluginFromSourceZipFile(zipSource);

									// Reduce the total compression disk space saved if we created this vjr_*.zip. 
									m_totalCompression -= pluginZip.getFile().length();

									// Add it to our mapping of existing depot plugins so if needed for compression 
									// later on during this depot compression, it will definitely now exist.
									m_depotPluginZips.put(pluginZip.getSASVersion(), pluginZip);
								}

								// Record the plugin dependency in the vjrlist.
								vjrList.addPluginVersion(pluginZip.getSASVersion());
								log.debug("Added plugin dependency '" + 
										pluginZip.getSASVersion() + "' to vjrlist.");
							}
						}
						finally {
							if (zipSource != null) {
								zipSource.close();
							}						
						}

						// Rewrite the vjrlist file 
						if (vjrList.size() > 0) {
							vjrList.write(vjrListFile);
							log.debug("Wrote updates to vjrlist: " + vjrListFile);
						}
					}

					// Sizes are taken before the rewrite so the savings reflect both the zip and
					// the XML file.
					long fileSizesBefore = zipFile.length() + vjrXmlFile.length();

					// Rewrite the VJR Zip file keeping only the remaining entries.
					compressVjrZipFile(zipFile, allEntries);

					long fileSizesAfter = 0L;
					
					// If the zip file after compressing it does not exist, then
					// delete the vjr xml file itself. 
					if (!zipFile.exists()) {
						vjrXmlFile.delete();
						log.debug("The VJR zip does not exist anymore thus delete: " + vjrXmlFile);
						
					}
					// Otherwise, we have removed entries from the vjr zip so if there are
					// still entries then rewrite the xml back out. 
					else {
						SchemaUtils.marshal(zip, Zip.class, vjrXmlFile, SchemaUtils.WriteOption.NOT_IN_PLACE);
						log.debug("Removed entries from the VJR XML metadata file because of compression: " + vjrXmlFile);

						fileSizesAfter = zipFile.length() + vjrXmlFile.length();
					}
					
					m_totalCompression += (fileSizesBefore - fileSizesAfter); 

					done = true;
				} // end if removedEntry
			}
		}

		return done;
	}

	/** 
	 * This method removes the FileListData entries in filelist.xml in the Product_Data 
	 * and Packages directory related to a given vjr XML file that 
	 * no longer exists on the file system. 
	 * 
	 * @param vjrXmlFile the vjr XML file that no longer exists on the file system.
	 * @param fileList the FileListData used to notify the filelist.xml file.
	 */
	public void removeVjrXmlFileFromFileList(File vjrXmlFile, 
			FileListData fileList) throws FileNotFoundException {

		// The file list entries are removed by name, so a missing entry is silently skipped.
		DirList skuDataDirList = fileList.getSkuDatDirList();
		if (skuDataDirList != null) {
			skuDataDirList.removeSkuFileByName(vjrXmlFile.getName());
		}

		File vjrZipFile = findZipFileFromXmlFile(vjrXmlFile);
		DirList skuPkgDirList = fileList.getSkuPkgDirList();
		if (skuPkgDirList != null) {
			skuPkgDirList.removeSkuFileByName(vjrZipFile.getName());
		}
	}

	/**
	 * This method updates the FileListData entries in filelist.xml in the Product_Data 
	 * and Packages directory.
	 * 
	 * @param vjrXmlFile the vjr XML file
	 * @param fileList the FileListData used to notify the filelist.xml file.
	 * @throws FileNotFoundException if the vjr XML file entry is missing from filelist.xml.
	 */
	public void updateVjrXmlFileInFileList(File vjrXmlFile, 
			FileListData fileList) throws FileNotFoundException {

		DirList skuDataDirList = fileList.getSkuDatDirList();
		if (skuDataDirList != null) {

			// Obtain the vjr_*.xml SkuFile and update its attributes.
			SkuFile skuFile = skuDataDirList.getSkuFile(vjrXmlFile.getName());
			// Unlike removal, a missing entry here is an error, because the compressed file sizes
			// and checksums must be recorded.
			if (skuFile != null) {
				skuFile.setAttribute("time", Long.toString(vjrXmlFile.lastModified()));
				skuFile.setAttribute("size", Long.toString(vjrXmlFile.length()));
				skuFile.setAttribute("checksum", Utils.getMd5sum(vjrXmlFile));
			}
			else {
				throw new FileNotFoundException("Could not find entry for '" + vjrXmlFile.getName() + 
						"' in " + fileList.getFile());
			}
		}

		File vjrZipFile = findZipFileFromXmlFile(vjrXmlFile);
		DirList skuPkgDirList = fileList.getSkuPkgDirList();
		if (skuPkgDirList != null) {

			// Obtain the vjr_*.zip SkuFile and update its attributes.
			SkuFile skuFile = skuPkgDirList.getSkuFile(vjrZipFile.getName());
			if (skuFile != null) {
				skuFile.setAttribute("time", Long.toString(vjrZipFile.lastModified()));
				skuFile.setAttribute("size", Long.toString(vjrZipFile.length()));
				skuFile.setAttribute("checksum", Utils.getMd5sum(vjrZipFile));
			}
			else {
				throw new FileNotFoundException("Could not find entry for '" + vjrZipFile.getName() + 
						"' in " + fileList.getFile());
			}
		}		
	}

	/** 
	 * This method updates the FileListData entries in filelist.xml in the Product_Data 
	 * directory for compression.
	 * 
	 * @param vjrListFile the newly created vjrlist file.
	 * @param fileList the FileListData used to notify the filelist.xml file.
	 */
	public void updateVjrListInFileList(File vjrListFile, FileListData fileList) {
		if (vjrListFile.isFile()) {
			DirList dirList = fileList.getSkuDatDirList();
			if (dirList != null) {

				// If it did not exist then create a new one.
				SkuFile skuFile = dirList.getExistingOrCreateSkuFile("vjrlist");

				// Update the file metadata attributes.
				skuFile.setAttribute("time", Long.toString(vjrListFile.lastModified()));
				skuFile.setAttribute("size", Long.toString(vjrListFile.length()));
				skuFile.setAttribute("checksum", Utils.getMd5sum(vjrListFile));
			}
		}
	}

	/**
	 * Utility to display disk sizes in whole MB, at least 1 MB for any positive size.
	 * @param diskSize in bytes. 
	 * @return String representation of disk size in MB.
	 */
	public String convertSizeToStringMB(long diskSize) {
		String ret = "0";
		if (diskSize > 0L)
			ret = Long.toString(Math.max(1, diskSize/(1024 * 1024)));
		return ret;
	}	

	/**
	 * Compress an individual alternate SKU product directory. Each vjr XML file referenced
	 * by an Extract task with a source of vjr in the install target is compressed, and the
	 * install.xml and filelist.xml are updated to reflect any changes made. If a vjrlist
	 * file exists, an ExtractVJRContent task is added to the install target when missing.
	 * @param altSkuProdDir the alternate SKU products directory. <b>Must not</b> be null.
	 * @return the result of compressing the last vjr XML file found.
	 * @throws VJRException 
	 */
	public boolean compressAltSku(File altSkuProdDir) throws VJRException {
		EventType eventType = EventType.COMPRESSION;
		boolean done = false;
		boolean filesModified = false;

		String altsku = altSkuProdDir.getName();
		// The product_data subdirectory has the same name as the products subdirectory.
		File altSkuProdDataDir = new File(m_depotHome, Utils.joinPath("product_data", altsku));

		File installFile = new File(altSkuProdDataDir, "install.xml");
		File fileListFile = new File(altSkuProdDataDir, "filelist.xml");
		File vjrListFile = new File(altSkuProdDataDir, "vjrlist");
		Project project = null;
		FileListData fileList = null;

		boolean retry = true;
		// The loop repeats the whole alternate SKU when the event handler answers RETRY. A missing
		// install.xml skips it without any event.
		while (retry) {
			retry = false;

			if (installFile.exists()) {
				log.info("Compressing altsku: " + altsku);
				long compressSizeBefore = m_totalCompression;
				try {					

					// Read in this file information 
					project = SchemaUtils.unmarshal(installFile, Project.class);
					fileList = new FileListData(fileListFile);

					// Verify that there is enough disk space for the compression.
					long extraSpaceNeeded = estimatedDiskRequirementForCompressingAltSku(fileList) - getUsableSpaceForDepot(); 
					if (extraSpaceNeeded > 0L) {
						retry = handleErrorEvent(
								eventType,
								s_bundle.messageString(
										"VJRManager.InsufficientDiskSpaceForCompression.txt", 
										convertSizeToStringMB(extraSpaceNeeded), 
										altSkuProdDataDir)
								);
						// continue re-enters the loop only when handleErrorEvent returned true.
						// CONTINUE leaves retry false and skips this SKU, and ABORT throws.
						continue;										 
					}

					List<Target> targets = project.getTarget();
					for (Target target: targets) {
						if (target.getName().equalsIgnoreCase("install")) {

							log.debug("Found an install target for: " + installFile);

							List<InstallType> tasks = target.getTasks();
							Iterator<InstallType> itTasks = tasks.iterator();

							boolean extractVJRContentTaskFound = false;

							while (itTasks.hasNext()) {

								InstallType installType = itTasks.next();
								if (installType instanceof Extract) {
									Extract  extract = (Extract) installType;
									String src = extract.getSource();

									// Only consider <Extract> tasks with a source of "vjr"
									if (src != null && src.equalsIgnoreCase("vjr")) {
										String vjrFileName = extract.getFilename();
										if (vjrFileName != null) {

											File vjrXmlFile = new File(altSkuProdDataDir.getAbsolutePath(), vjrFileName);
											if (vjrXmlFile.exists() && vjrXmlFile.isFile()) {
												// done is overwritten for each vjr XML file, so the
												// return value reflects only the last one.
												done = compressVjrXmlFile(vjrXmlFile);
												if (!vjrXmlFile.exists()) {
													// A task whose XML file was deleted is removed
													// through the iterator, together with both file list
													// entries.
													itTasks.remove();
													removeVjrXmlFileFromFileList(vjrXmlFile, fileList);
												}
												else {
													updateVjrXmlFileInFileList(vjrXmlFile, fileList);
												}
											}
											else {
												log.debug("The VJR XML file described by the install.xml does not exist: " + vjrXmlFile);
												itTasks.remove();
												removeVjrXmlFileFromFileList(vjrXmlFile, fileList);
											}											
											filesModified = true;
										} // end if (vjrFileName != null)
									}
								}
								else if (installType instanceof ExtractVJRContent) {
									extractVJRContentTaskFound = true;
								}
							} // end for InstallType...

							// If a vjrlist file exists, update our file list and add an
							// <ExtractVJRContent> task if there is none yet.
							if (vjrListFile.isFile()) {
								if (!extractVJRContentTaskFound) {
									ExtractVJRContent extractVJRContentTask = new ExtractVJRContent();
									// The ExtractVJRContent task is appended at the end of the
									// install target's tasks.
									tasks.add(extractVJRContentTask);
								}

								updateVjrListInFileList(vjrListFile, fileList);
								filesModified = true;
							}

							break;	// only the first install target is processed
						}
					} // end for Target...

					// Write updated install.xml and filelist.xml if they were
					// modified from the original
					if (filesModified) {
						// install.xml and filelist.xml are written together. A failure between the
						// two writes goes to the error handler and can leave them out of step.
						SchemaUtils.marshal(project, Project.class, installFile, SchemaUtils.WriteOption.NOT_IN_PLACE);
						log.debug("Updated entries in the install.xml because of compression: " + installFile);

						fileList.write();
						log.debug("Updated the filelist.xml: " + fileListFile);
						log.info("  ...compressed by "  + 
								(int) ((m_totalCompression - compressSizeBefore)/(1024*1024)) + "MB");
					}
				}
				catch (Throwable t) {
					retry = handleErrorEvent(t, eventType);
				}
			} // end if (installFile.exists())
		} // end while (retry)

		return done;
	}

	/**
	 * Creates an error event with no throwable. If there is no event handler or the action
	 * tells to abort, then a VJRException is thrown with the passed in message.
	 * @param eventType the event type.
	 * @param msg the message
	 * @return true if action tells to retry. Else, return false.
	 * @throws VJRException if there is no event handler or the action tells to abort.
	 */
	protected boolean handleErrorEvent(EventType eventType, String msg) throws VJRException {
		return handleErrorEvent(null, eventType, msg);
	}

	/**
	 * Creates an error event with no customized message. If there is no event handler or the action
	 * tells to abort, then a VJRException is thrown.
	 * @param t the containing throwable.
	 * @param eventType the event type.
	 * @return true if action tells to retry. Else, return false.
	 * @throws VJRException if there is no event handler or the action tells to abort.
	 */
	protected boolean handleErrorEvent(Throwable t, EventType eventType) throws VJRException {
		return handleErrorEvent(t, eventType, s_bundle.getString("VJRManager.UnexpectedError.txt")); 
	}

	/**
	 * Creates an error event and handles the appropriate response action 
	 * @param t the containing throwable.
	 * @param eventType the event type.
	 * @param msg the message
	 * @return true if action tells to retry. Else, return false.
	 * @throws VJRException if there is no event handler or the action tells to abort.
	 */
	protected boolean handleErrorEvent(Throwable t, EventType eventType, String msg) throws VJRException {
		if (t != null) log.error("Caught an exception", t);

		boolean retry = false;
		boolean doThrowError = true;
		if (m_eventHandler != null) {
			VJREvent event = new VJREvent(eventType,
					VJREvent.Status.ERROR,
					msg,
					t);

			Action action = m_eventHandler.notify(event);
			// An action not listed here keeps doThrowError true and throws.
			switch (action) {
			case RETRY:
				doThrowError = false;
				retry = true;
				break;
			case CONTINUE:
				doThrowError = false;
				retry = false;
				break;
			case ABORT:
				doThrowError = true;
				break;					
			} 
		}

		// If there is still an exception that has not been found to be
		// okay to ignore, then throw it.
		if (doThrowError) {
			if (t == null) {
				throw new VJRException(msg);
			}
			else if (t instanceof VJRException) {
				throw (VJRException) t;
			}
			else {
				throw new VJRException(t);
			}
		}

		return retry;
	}

	/**
	 * This method is used to load all applicable vjrlist files in the 
	 * depot directory and loads them into our tracking model.
	 */
	private int loadApplicableVJRListForDepot() {
		if (m_depotHome == null) {
			log.error("No depot has been loaded!");
			return 0;
		}

		// The vjrlist set is rebuilt on every call so that it reflects the current depot.
		m_vjrlistFiles.clear();
		if (m_vjrlistFiles.size() == 0) {

			File productsDir = new File(Utils.joinPath(m_depotHome, "products"));
			File productDataDir = new File(m_depotHome, "product_data");
			if (productsDir.exists() && productsDir.isDirectory()) {

				// Search all altsku to obtain the set of vjrlist files for all
				// products in the depot. There is at most one per alternate SKU.
				File vjrlistFile;
				String altsku;
				File[] altSkuDirs = productsDir.listFiles();
				for (int i=0; i < altSkuDirs.length; ++i) {
					altsku = altSkuDirs[i].getName();

					vjrlistFile = new File(productDataDir, Utils.joinPath(altsku, "vjrlist"));
					if (vjrlistFile.isFile())
						m_vjrlistFiles.add(vjrlistFile);
				}
			}
		}
		return m_vjrlistFiles.size();
	}

	/**
	 * This method serves as a uniform interface into this class for requesting
	 * the approximate set of events to be considered for a given VJR event. 
	 * This method only applies to the following VJR Events:
	 * <ul>
	 * <li>VALIDATION</li>
	 * <li>PRUNING</li>
	 * <li>COMPRESSION</li>
	 * </ul> 
	 * @param vjrEventType the vjr event.
	 * @return the number of events to consider for the specified vjr event. 
	 */
	public int estimateDepotEvents(VJREvent.EventType vjrEventType) {
		int ret = 0;
		if (m_depotHome != null) {
			switch (vjrEventType) {

			case VALIDATION:
				// Validation counts each vjrlist file plus each depot plugin zip, the same items
				// that validateDepot walks through.
				ret = loadApplicableVJRListForDepot() + m_depotPluginZips.size();
				break;

			case PRUNING:
				ret = findPluginZipsToPruneInDepot();
				break;

			case COMPRESSION:
				File productsDir = new File(Utils.joinPath(m_depotHome, "products"));
				if (productsDir.exists() && productsDir.isDirectory())		
					ret = productsDir.listFiles().length;		
				break;
			}
		}
		return ret;
	}

	/** 
	 * Finds VJR Plugins Zip files (i.e vjr_*.zip) in the depot's vjr plugins directory 
	 * that are no longer needed by any alternate SKUs.
	 * In order to do that, we do a search in all vjr list files in all alternate SKUs 
	 * and find all dependent plugins that are still needed. The plugins found in the depot 
	 * but not found in any of these vjr list files are collected as orphaned plugins.
	 * If an error occurs, no plugins are collected.
	 * 
	 * @return the number of orphaned plugins found.
	 */
	private int findPluginZipsToPruneInDepot() {
		if (m_depotHome == null) {
			log.error("No depot has been loaded for pruning!");
			return 0;
		}

		// Load our set of vjr list file for every alternate SKU in the depot
		loadApplicableVJRListForDepot();

		try {
			// Initialize the set of orphaned depot plugins to have every
			// plugin in it, then remove those referenced by the vjrlist files.
			m_orphanedDepotPluginZips.addAll(m_depotPluginZips.keySet());

			for (File vjrlistFile: m_vjrlistFiles) {
				// Once every plugin is known to be referenced, there is no need to read the
				// remaining lists.
				if (m_orphanedDepotPluginZips.size() == 0)
					break;

				log.debug("Finding versioned plugins to keep based on vjrlist: " + vjrlistFile);

				VJRList vjrlist = VJRList.read(vjrlistFile);

				for (SASVersion pluginVersion: vjrlist.getPluginSet()) {
					// If it exists in our mapping, then remove it from our list of orphaned
					// depot plugins since it is still referenced by an alternate SKU.
					if (m_depotPluginZips.containsKey(pluginVersion)) {
						m_orphanedDepotPluginZips.remove(pluginVersion);
					}
					// If it does not exist, then the depot is invalid.
					else {
						String msg = "The depot is missing a versioned plugin for " + pluginVersion;
						log.error(msg);
						throw new InvalidPluginException(msg);
					}
				}
			} 
		}
		catch(Throwable t) {
			log.error("An error occurred determining the set of versioned plugins to prune!", t);
			// Any failure empties the set, so nothing gets pruned.
			m_orphanedDepotPluginZips.clear();	// The safe thing to do is to delete nothing.
		}

		return m_orphanedDepotPluginZips.size();
	}

	/** 
	 * Prunes the versioned plugins in the depot that are not referenced by the vjrlist 
	 * file of any alternate SKU. The set of plugins to prune is determined first
	 * by findPluginZipsToPruneInDepot().
	 * 
	 * @return the size of all plugin zips removed in bytes. 
	 * @throws VJRException 
	 */
	public long pruneDepot() throws VJRException {
		long ret = 0L;
		EventType eventType = EventType.PRUNING;

		if (m_depotHome == null)
			throw new VJRException("No depot has been loaded for pruning!");

		// Initialize the tracking mechanism of items to be pruned.
		estimateDepotEvents(EventType.PRUNING);

		// Iterate through each plugin and remove each one that has no reference
		// to a product's vjrlist file.
		for (SASVersion sasVersion: m_orphanedDepotPluginZips) {

			log.info("Pruning non-required versioned plugin: " + sasVersion);

			boolean retry = true;
			while (retry) {
				retry = false;

				try {
					VJRPluginZip pluginZip = m_depotPluginZips.get(sasVersion); 
					// The depot map keeps its entry after deletion, so a later validation still
					// sees the deleted plugin.
					if (pluginZip != null) {						
						long size = pluginZip.getSize();
						pluginZip.delete();
						ret += size;			
					}
				}
				catch (Throwable t) {
					retry = handleErrorEvent(t, eventType);
				}
			}

			// Notify with the plugin name that we finished pruning so the controlling
			// client can take additional actions.
			if (m_eventHandler != null) {
				Action action = m_eventHandler.notify(
						new VJREvent(eventType,
								VJREvent.Status.SUCCESS,
								s_bundle.messageString("VJRManager.PruningCompleted.txt", sasVersion)));
				if (action == Action.ABORT)
					return ret;
			}		
		}

		return ret;
	}

	/** 
	 * Performs validation of a depot by scanning through every file known to be
	 * a part of a given depot and checking that its contents are complete and correct.
	 * It does it by doing the following:
	 * <ol>
	 * <li>Validates each versioned plugin zip file in the depot.</li> 
	 * <li>Validates the following product metadata for every product with a vjrlist file:
	 * <ul>
	 * <li>Every versioned plugin in the vjrlist file exists in the depot.</li>
	 * <li>The product's install.xml file has an ExtractVJRContent task in it.</li>
	 * <li>The product's filelist.xml has an entry for the vjrlist file.</li> 
	 * </ul>
	 * <li>Reports the set of versioned plugins that are orphaned from the rest of the products in the depot.</li>
	 * </ol>
	 * @throws VJRException
	 */
	public void validateDepot() throws VJRException {
		EventType eventType = EventType.VALIDATION;

		long start = System.currentTimeMillis();

		if (m_depotHome == null)
			throw new VJRException("No depot has been loaded for validation!");

		// Load the set of vjrlist files for the event count.
		estimateDepotEvents(eventType);

		// Verify each of the depot's plugins.
		for (VJRPluginZip plugin: m_depotPluginZips.values()) {
			log.info("Checking package: " + plugin.getFile());

			boolean retry = true;
			while (retry) {
				retry = false;
				try {
					plugin.validate();
				}
				catch (Throwable t) {
					retry = handleErrorEvent(t, eventType);
				}
			}

			// Notify with the plugin name that we finished validating so the controlling
			// client can take additional actions.
			if (m_eventHandler != null) {
				Action action = m_eventHandler.notify(
						new VJREvent(eventType,
								VJREvent.Status.SUCCESS,
								s_bundle.messageString("VJRManager.ValidationCompleted.txt", plugin.getFile())));
				// An abort during the plugin phase throws, but an abort in the vjrlist phase below
				// returns quietly.
				if (action == Action.ABORT)
					throw new VJRException("Scan Aborted.");
			}
		}

		// Verify that for every plugin referenced in the vjrlist file has a 
		// matching plugin in our existing set of VJR Plugins in this depot. In addition,
		// validate that the install file and file list file of every alternate SKU
		// are set up for VJR installation. 
		m_orphanedDepotPluginZips.addAll(m_depotPluginZips.keySet());
		for (File vjrlistFile: m_vjrlistFiles) {

			boolean retry = true;
			while (retry) {
				retry = false;

				try {
					boolean foundVJRListEntry;

					// Read in and validate the vjrlist file with respect to its plugin dependencies.
					VJRList vjrlist = VJRList.read(vjrlistFile);

					log.info("Checking product data: " + vjrlistFile);
					for (SASVersion pluginVersion: vjrlist.getPluginSet()) {
						if (!m_depotPluginZips.containsKey(pluginVersion)) {
							String msg = "The depot is missing a versioned plugin for " + pluginVersion;
							log.error(msg);
							throw new InvalidPluginException(msg);
						}
						else {
							log.debug("Verified that the dependency for " + pluginVersion + " exists.");
							m_orphanedDepotPluginZips.remove(pluginVersion);
						}
					}

					// Read in the install.xml file and check that at least one <ExtractVJRContent> task exists.
					File installFile = new File(vjrlistFile.getParentFile(), "install.xml");
					log.info("Checking product data: " + installFile);

					boolean foundExtractVJRContentTask = false;

					log.debug("unmarshalling install.xml at " + installFile);
					Project project = SchemaUtils.unmarshal(installFile, Project.class);
					List<Target> targets = project.getTarget();
					for (Target target: targets) {
						if (target.getName().equalsIgnoreCase("install")) {

							List<InstallType> tasks = target.getTasks();
							for (InstallType installType: tasks) {
								if (installType instanceof ExtractVJRContent)
									foundExtractVJRContentTask = true;
							}
						}
					} // end for Target...

					// Throw an exception if there is no <ExtractVJRContent> install rule.
					if (!foundExtractVJRContentTask) {
						throw new VJRException("The " + installFile + " is missing an <ExtractVJRContent> install rule. Please re-run the depot compression to repair this file.");
					}
					else {
						log.debug("Verified that " + installFile + " is valid."); 
					}

					// Read in the file list file and check that a vjrlist file entry exists. 
					foundVJRListEntry = false;		
					File fileListFile = new File(vjrlistFile.getParentFile(), "filelist.xml");
					log.info("Checking product data: " + fileListFile);
					FileListData fileList = new FileListData(fileListFile);
					DirList dirList = fileList.getSkuDatDirList();
					// A missing product data directory list is reported as a missing vjrlist
					// entry.
					if ( (dirList != null) && (dirList.getSkuFile("vjrlist") != null) ) {
						foundVJRListEntry = true;
					}
					if (!foundVJRListEntry) {
						throw new VJRException("The " + fileListFile + " is missing a file entry for " + "vjrlist" + 
								". Please re-run the depot compression to repair this file.");
					}						
					else {
						log.debug("Verified that " + fileListFile + " is valid."); 
					}

					// Log which actual versioned plugins are orphaned in the depot.
					if (Globals.g_debug) {
						for (SASVersion pluginVersion: m_orphanedDepotPluginZips) {
							log.debug("The versioned plugin " + pluginVersion + " is no longer referenced by a product in the depot.");
						}
					}
				}
				catch (Throwable t) {
					retry = handleErrorEvent(t, eventType);					
				}
			}

			// Notify with the vjrlist file name that we finished validating so the controlling
			// client can take additional actions.
			if (m_eventHandler != null) {
				Action action = m_eventHandler.notify(
						new VJREvent(eventType,
								VJREvent.Status.SUCCESS,
								s_bundle.messageString("VJRManager.ValidationCompleted.txt", vjrlistFile)));
				if (action == Action.ABORT)
					return;
			}
		}

		// The cleared set makes the next estimate rescan the depot. This step is skipped when the
		// handler aborts.
		m_vjrlistFiles.clear();
		if (m_eventHandler != null) {
			m_eventHandler.notify(
					new VJREvent(eventType,
							VJREvent.Status.TERMINATE,
							s_bundle.messageString("VJRManager.EventTermination.txt")));
		}	
		log.info("Completed validation in "
				+ (System.currentTimeMillis() - start)/1000 + "s");
	}

	/**
	 * Sets the event handler for this instance.
	 * @param eventHandler the event handler or null for no event processing.
	 */
	public void setEventHandler(VJREventHandler eventHandler) {
		this.m_eventHandler = eventHandler;
	}

	/**
	 * The appender is shared by all instances and is attached to the root logger only once.
	 */
	protected static WriterAppender appender = null;

	/**
	 * Set the log level for the console appender 
	 * @param level the new logging level.
	 */
	public static void setVJRLogLevel(Level level) {
		setVJRLogLevel(level, null);
	}

	/**
	 * Set the log level for the VJR appender, which logs to the given file 
	 * or else to the console.
	 * @param level the new logging level.
	 * @param filePath the log file path or null for the console.
	 */
	public static void setVJRLogLevel(Level level, String filePath) {
		// The first call decides whether logging goes to a file or the console. Later calls only
		// change the threshold, and their filePath is ignored.
		if (appender == null) {
			final String PATTERN = 
					"%d [%p|%C{1}] %m%n";
			Layout layout = new PatternLayout(PATTERN);

			if (filePath != null) {
				try {
					appender = new FileAppender(layout, filePath);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			// If the log file cannot be opened, output falls back to the console.
			if (appender == null)
				appender = new ConsoleAppender(layout);

			appender.setThreshold(level);
			appender.activateOptions();
			org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		}
		else {
			appender.setThreshold(level);
			appender.activateOptions();
		}
	}

	public static void main(String[] argv) {

		boolean doCompress = false;
		String depotDir = null;

		String errorMessage = (argv.length == 0) ? 
				"No arguments specified!" : null;
		for (int i=0; i < argv.length; ++i) {
			if (argv[i].equalsIgnoreCase("-compressVJR")){
				doCompress = true;
			}
			else if (argv[i].equalsIgnoreCase("-depotdir")) {

				// A trailing "-depotdir" without a value records an error, but parsing continues.
				if (argv.length > i+1)
					depotDir = argv[++i];
				else
					errorMessage = "Missing the <depotdir> path for option -depotdir <depotdir>!";
			}
			else {
				errorMessage = "Invalid option specified: " + argv[i];
				break;
			}
		}

		// The usage text is printed, but execution still goes on. A null depot makes loadDepot do
		// nothing, and compressDepot skips a null depot.
		if (errorMessage != null) {
			System.out.println(errorMessage);
			System.out.println("java com.ralnoro.tools.installs.it.vjr.VJRManager [OPTIONS]");
			System.out.println("OPTIONS:");
			System.out.println(" -compressvjr  #Compresses the VJR in a depot. Must specify -depotdir.");
			System.out.println(" -depotdir <depotdir>  #Specify the depot root directory");
		}

		setVJRLogLevel(Level.ALL, null);
		
		VJRManager vjrManager = new VJRManager();
		try {
			vjrManager.loadDepot(depotDir);
			if (doCompress) {
				vjrManager.compressDepot();
			}
		} catch (VJRException vjre) {
			vjre.printStackTrace();
		}
	}

}
