/*
 * Keeps an in-memory list of installed files with their checksums and product code, and writes it
 * as an XML validation file under the controller's log path. The constructor reloads any earlier
 * file into the shared map, then moves that file aside as a backup. Install progress events add,
 * remove or refresh entries while the install runs. The static marshalData writes the map out; it
 * is called when the install starts and is also registered as a lowest-priority post-processing
 * task.
 */
package com.ralnoro.tools.installs.it.plugins;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.iqt.ObjectFactory;
import com.ralnoro.tools.installs.iqt.ValidationListType;
import com.ralnoro.tools.installs.iqt.ValidationType;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class WriteValidationFile extends InstallationPlugin implements InstallationProgressListener {
	
	protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.plugins.WriteValidationFile");
	/**
	 * Static and set by each constructor, so the static marshalData and backup act on the file of
	 * the most recently built instance.
	 */
	private static File validationFile;
	/**
	 * Keyed by full destination path, holding the entry written for that file; shared by all
	 * instances and used as the lock for updates.
	 */
	private static Map <String, ValidationType> _validationData = null;
	private static  ObjectFactory of = new ObjectFactory();
	/**
	 * Product code stamped on every entry; re-read from the controller property on each
	 * install-start and progress-complete event.
	 */
	private String twelveByte;
	/**
	 * Written as the checksum of a case-colliding Windows entry when neither stored checksum
	 * matches the file on disk.
	 */
	private final String changedCheckSumString = "ffffffffffffffffffffffffffffffff";
	private static final String TWELVEBYTECODE = "12ByteCode";
	private static final String VALIDATION_FILE_NAME = "ValidationFileList.xml";
	private static final String VALIDATION_FILE_BACKUP_NAME = "ValidationFileList_backup.xml";
	private static final String VALIDATION_FILE_MSG = "Validation file: ";
	
	public WriteValidationFile(Controller controller){
		// Key combines the controller's alternate SKU with this class name, so one post-processing
		// entry exists per SKU.
		String key = Controller.defaultController().getAltSku().concat(this.getClass().getName());
		// The method name string given here and below matches the static marshalData of this
		// class.
		Controller.defaultController()
				.getPostProcessingTasks()
				.put(key, new ProcessingTaskInfo(
						this.getClass().getName(),
						"marshalData", ProcessingTaskInfo.Priority.LOWEST));
		Controller.defaultController().getPostProcessingQueue().add(new ProcessingTask(
				this.getClass(), 
				"marshalData", ProcessingTask.Priority.LOWEST ));
		
		// The path must be set before loading and before backup(), which both read it.
		validationFile = new File(controller.getLogPath(), VALIDATION_FILE_NAME);
		twelveByte = controller.getProperty(TWELVEBYTECODE);
		// Windows paths are compared without regard to case
		if ( TaskHelper.getOS() == TaskHelper.OS_WINDOWS ) {
			// A case-insensitive key order makes paths that differ only in case land on the same
			// entry.
			_validationData = new TreeMap<String, ValidationType>(String.CASE_INSENSITIVE_ORDER);
		}
		else {
			_validationData = new TreeMap<String, ValidationType>();
		}
		
		synchronized(_validationData) {
			ValidationListType fileData = null;
			// The map was just replaced above, so the earlier file is loaded whenever it exists.
			if ( _validationData.isEmpty() && validationFile.exists() ) { // don't overwrite the data...
				try {
		   		JAXBContext jc = JAXBContext.newInstance(ValidationListType.class);
		   		Unmarshaller u = jc.createUnmarshaller();
					JAXBElement<ValidationListType> installJax = u.unmarshal(new StreamSource(validationFile), ValidationListType.class);
		   		fileData = installJax.getValue();
		
				} catch (JAXBException e) {
					log.error("Unable to parse validation file "+validationFile+". Previous validation data will not be preserved. Consider restoring from backup file.",e);
		   		// A parse failure stops construction here, before backup() could move the
		   		// unreadable file aside.
		   		throw new RuntimeException(VALIDATION_FILE_MSG + validationFile, e);
				}
			
				// fileData is non-null here because a parse failure has already thrown.
				for (ValidationType data : fileData.getSasfile()) {
					data.setName(Utils.canonicalizePath(data.getName()));
					File fullName;
					// Stored names may be relative; for example a name "/lib/a.jar" that does not
					// exist as given resolves under the SASHome system property.
					if(new File(data.getName()).exists()) {
						fullName = new File(data.getName());
					} else {
						fullName = new File(System.getProperty("SASHome"),data.getName());	
					}
					// On Windows, entries differing only in case collide; keep the checksum matching the disk
					String fullNameFilePath = fullName.toString();
					if ( TaskHelper.getOS() == TaskHelper.OS_WINDOWS )
					{
							String newCheckSum = data.getChecksum();
							// put returns the entry that was already stored under the same
							// case-folded path, and the new entry replaces it.
							ValidationType dupPathFound = _validationData.put(fullNameFilePath, data);
							if ( dupPathFound != null ) {
								String oldCheckSum = dupPathFound.getChecksum();
								String diskCheckSum = Utils.getMd5sum(fullNameFilePath);
								
								// Example: if the new entry's checksum differs from the disk MD5
								// but the older one matches, the older checksum is copied onto the
								// kept entry.
								if ( newCheckSum.equals(diskCheckSum) ){
									 //new checkSum value is correct use it...
									 data.setChecksum(newCheckSum);
								}
								else if (oldCheckSum.equals(diskCheckSum)) {
									 data.setChecksum(oldCheckSum);
								}
								else {
									data.setChecksum(changedCheckSumString);
									log.info("The file "+fullNameFilePath+" is not the same as the "
										+"original install image. The checksum value for the file in ValidationFileList.xml is changed to "+changedCheckSumString+".");
							}
					}
				}   		
				// Stores the entry again under the same key, so on Windows this repeats the put
				// above with the resolved checksum.
				_validationData.put(fullName.toString(), data);
			} // end loop thru fileData
		}
		}
		// Runs after loading, since backup() moves the file away and a later load would not find
		// it.
		backup();
	}

/**
 * Returns 0 on success or when the map is empty, in which case no file is written; returns -4 if
 * any exception occurs while writing.
 */
public static int marshalData() throws InstallException {
  	
  	final ValidationListType vList = of.createValidationListType();
  	
  	if (_validationData.size() > 0) {
  		// TreeMap iteration gives the entries in key order, so the XML lists files sorted by path,
  		// ignoring case on Windows.
  		for (String file : _validationData.keySet()) {
  			vList.getSasfile().add(_validationData.get(file));
  		}
  		
  		OutputStream fos = null;
  	
  		try {
  		
  				log.info("Marshaling validation file: " + validationFile);
        	JAXBElement<ValidationListType> vl = of.createInstalledFiles(vList);
        	JAXBContext context = JAXBContext.newInstance(vList.getClass().getPackage().getName());
  				Marshaller m = context.createMarshaller();
  				
  				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
  					
  				// Opening the stream truncates the target, so a failure during marshal can leave a
  				// partial file; the earlier copy is in the backup file.
  				fos = new FileOutputStream(validationFile);
  				
  				m.marshal(vl, fos);
  				
  		} catch (final Exception jbe) {
  			log.error("Error marshaling the validation data to file.", jbe);
  			return -4
  					;
  		} finally {
  			// Closing in finally releases the stream on both the success path and the -4 return.
  			closeQuietly(fos, validationFile);
  		}
  	} else {
  		log.info("No files processed during installation. Validation xml file not created.");
  	}
  	return 0;
  }
  
  /**
   * Close failures are only logged, so they never change marshalData's return value.
   */
  private static void closeQuietly(final Closeable closeable, final File file) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException ioEx) {
			log.warn("An error has occurred while closing file '" + file + "'.", ioEx);
		}
	}
	
  private ValidationType createValidationType(EntryData data) {
  	
  	ValidationType vType = of.createValidationType();
  	
  	final String sasHome = System.getProperty("SASHome");
  	// Replaces every occurrence of SASHome followed by the separator with a lone separator; for
  	// example "/opt/home/lib/a.jar" with SASHome "/opt/home" gives "/lib/a.jar".
  	String relativeFile = data.getDestination().toString().replace(sasHome+System.getProperty("file.separator"), System.getProperty("file.separator"));
  	vType.setName(Utils.canonicalizePath(relativeFile));
		// The checksum is taken from the entry data as-is; callers invoke getMd5 on the same
		// object first.
		vType.setChecksum(data.getMd5());
		vType.setProdcode(twelveByte);
		
  	return vType;
  				
	}
  
  public static void backup() {
  	
  	File backupFilePath = new File(validationFile.getParent(), VALIDATION_FILE_BACKUP_NAME);
  	// Starts true so that no error is logged when there is no earlier file to move.
  	boolean backedUp = true;
  	
  	if (validationFile.exists()) {
  		log.info("Backing up previous validation file: " + validationFile.toString());
  		// Moves rather than copies, so after a successful move the validation file is gone until
  		// marshalData writes it again.
  		backedUp = Utils.moveFile(validationFile, backupFilePath);
  	}
  	
  	if (!backedUp) {
  		log.info("Error backing up the previous validation file.");
  	}
  }
  
  public File getValidationFilePath(){
  	return validationFile;
  }

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#bytesMoved(long)
	 */
	@Override
	public void bytesMoved(long numBytes) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#installStartedAction()
	 */
	@Override
	public void installStartedAction() {
		Controller controller = Controller.defaultController();
		// Refreshes the product code before writing, since the entries created later use it.
		twelveByte = controller.getProperty(TWELVEBYTECODE);

		// Writes whatever is in the map at install start, such as entries reloaded by the
		// constructor; the return code is not checked.
		marshalData();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#progressBeginningAction(java.lang.String, com.ralnoro.tools.installs.it.schema.metadata.EntryData)
	 */
	@Override
	public void progressBeginningAction(String action, EntryData metaData) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#progressBeginningAction(java.lang.String)
	 */
	@Override
	public void progressBeginningAction(String description) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#progressCompleteAction(java.lang.String, com.ralnoro.tools.installs.it.schema.metadata.EntryData)
	 */
	@Override
	public void progressCompleteAction(String action, EntryData metaData) {
		Controller controller = Controller.defaultController();
		twelveByte = controller.getProperty(TWELVEBYTECODE);

		
		// The full destination path is the map key, while the stored entry name is made relative
		// to SASHome.
		String file = metaData.getDestination().toString();
		
		synchronized(_validationData) {
		// Added links get no entry; "Removed" drops the key, and any other action than these three
		// leaves the map untouched.
		if (action.equals("Added") && !metaData.isLink()) {
				metaData.getMd5();
			_validationData.put(file, createValidationType(metaData));
		}
		else if(action.equals("Removed")) {
			_validationData.remove(file);
		}
		else if(action.equals("Changed")) {
			// For a changed directory, recompute the checksum of each already tracked file in it

			if ( metaData.getDestination().isDirectory() ) {
				log.info("Running validation on directory: " + metaData.getDestination());
				// listFiles is not recursive, so only direct children are checked, and only files
				// already in the map are refreshed; untracked files are not added.
				for(File f : metaData.getDestination().listFiles() ) {
					log.info("Validating file " + f);
					if ( _validationData.containsKey(f.toString() ) ) {
						// A fresh EntryData for the child supplies its destination and checksum to
						// createValidationType.
						EntryData batchMetadata = new EntryData(f);
						batchMetadata.getMd5();
						_validationData.put(f.toString(), createValidationType(batchMetadata));
					}
				}
			}
			else {
				metaData.getMd5();
				_validationData.put(file, createValidationType(metaData));
			}
		}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#progressCompleteAction(java.lang.String)
	 */
	@Override
	public void progressCompleteAction(String description) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#progressFailedAction(java.lang.String, com.ralnoro.tools.installs.it.schema.metadata.EntryData)
	 */
	@Override
	public void progressFailedAction(String action, EntryData metaData) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#taskStartedAction(com.ralnoro.tools.installs.it.tasks.InstallationTask)
	 */
	@Override
	public void taskStartedAction(InstallationTask task) {
		
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.listener.InstallationProgressListener#installCompletedAction()
	 */
	@Override
	public void installCompletedAction() {
		
		
	}
	
	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.plugins.InstallationPlugin#descriptionForLog()
	 */
	@Override
	public String descriptionForLog() {
		// Returns null instead of a description for the log.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.plugins.InstallationPlugin#execute()
	 */
	@Override
	public void execute() throws InstallException {
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.plugins.InstallationPlugin#postExecute()
	 */
	@Override
	public void postExecute() throws Exception {
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.plugins.InstallationPlugin#retry()
	 */
	@Override
	public void retry() throws InstallException {
		
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.plugins.InstallationPlugin#rollback()
	 */
	@Override
	public void rollback() throws InstallException {
		
	}
}
