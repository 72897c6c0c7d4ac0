package com.ralnoro.tools.installs.it.plugins;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.ProcessingTask;
import com.ralnoro.tools.installs.it.ProcessingTaskInfo;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.listener.InstallationProgressListener;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;
import com.ralnoro.tools.installs.it.schema.validation.ObjectFactory;
import com.ralnoro.tools.installs.it.schema.validation.ValidationListType;
import com.ralnoro.tools.installs.it.schema.validation.ValidationType;
import com.ralnoro.tools.installs.it.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * Keeps a checksum for each installed file, keyed by full path, and writes the list to
 * ValidationFileList.xml in the log directory through marshalData.
 */
public class WriteValidationFile extends InstallationPlugin implements InstallationProgressListener  {
	protected static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.plugins.WriteValidationFile");
	private static File validationFilePath;
	/**
	 * This is static so the static marshalData post-processing task can reach it. Every
	 * construction assigns a new map.
	 */
	private static Map<String, ValidationType> _validationData = null;
	private static ObjectFactory of = new ObjectFactory();
	private String twelveByte;
	/**
	 * This marker is stored when the file on disk matches neither recorded checksum of a duplicate
	 * path.
	 */
	private final String changedCheckSumString = "ffffffffffffffffffffffffffffffff";

	@SuppressWarnings("unchecked")
	public WriteValidationFile(Controller controller) {
		String key = Controller.defaultController().getAltSku().concat(getClass().getName());
		// marshalData is registered both in the post-processing task map and in the queue, at the
		// lowest priority.
		Controller.defaultController().getPostProcessingTasks().put(key, new ProcessingTaskInfo(getClass().getName(), "marshalData", ProcessingTaskInfo.Priority.LOWEST));
		Controller.defaultController().getPostProcessingQueue().add(new ProcessingTask(getClass(), "marshalData", ProcessingTask.Priority.LOWEST));
		
		validationFilePath = new File(controller.getLogPath(),
				"ValidationFileList.xml");
		twelveByte = controller.getProperty("12ByteCode");
		// path keys are compared case insensitively on OS type 1
		if (TaskHelper.getOS() == 1) {
			// On this OS, keys that differ only in case collapse into one entry.
			_validationData = new TreeMap<String, ValidationType>(String.CASE_INSENSITIVE_ORDER);
		} else {
			_validationData = new TreeMap<String, ValidationType>();
		}

		synchronized (_validationData) {
			ValidationListType fileData = null;
			
			if (_validationData.isEmpty()) {
				// The previous list must be loaded before backup() moves the file away at the end
				// of the constructor.
				if (validationFilePath.exists()) {
					try {
						JAXBContext jc = JAXBContext.newInstance(ValidationListType.class);
						Unmarshaller u = jc.createUnmarshaller();
						JAXBElement<ValidationListType> installJax = (JAXBElement<ValidationListType>) u.unmarshal(new StreamSource(validationFilePath), ValidationListType.class);
						fileData = installJax.getValue();
					} catch (JAXBException e) {
						// After a read failure, tracking starts empty, and the unreadable file is
						// still moved to the backup name.
						log.error("Unable to read validation file path "+validationFilePath+". Previous validation "
								+ "data will not be preserved. Consider restoring from backup file.", e);
					}
					
					if (fileData != null) {
						for (ValidationType data : fileData.getSasfile()) {
							// take an relative path to a canonical path
							data.setName(Utils.canonicalizePath(data.getName()));
							// normalize the paths names to full paths
							File fullName;
							// A name that exists as given is used unchanged. Otherwise it resolves
							// under the SASHome property, which matches the relative names
							// createValidationType stores.
							if(new File(data.getName()).exists()) {
							    fullName = new File(data.getName());
							} else {
							    fullName = new File(System.getProperty("SASHome"), data.getName());
							}
							String fullNameFilePath=fullName.toString();
													
							if (TaskHelper.getOS() == 1) {
								// detect and resolve duplicates where paths are case insensitive
								// add new checksum and file names to validation map. If there is a
								// duplicate entry (case insensitive) treat this as the previous install.
								String newCheckSum = data.getChecksum();
								// put() returns null if there was not previous value
								// this checks case insensitive full canonical file paths names
								ValidationType dupPathFound = _validationData.put(fullNameFilePath, data);
								// if a value is returned then this file path was seen before
								if (dupPathFound != null) {
									// The newer entry's checksum wins if it matches the disk,
									// otherwise the older one's, otherwise the marker. For
									// example, with old A, new B and disk A, A is kept.
									String oldCheckSum = dupPathFound.getChecksum();
									String diskCheckSum = Utils.getMd5sum(fullNameFilePath);
									if (newCheckSum.equals(diskCheckSum)) {
										data.setChecksum(newCheckSum);
									} else {
										if (oldCheckSum.equals(diskCheckSum)) {
											data.setChecksum(oldCheckSum);
										} else {
											data.setChecksum(changedCheckSumString);
											log.info("The file " + fullNameFilePath + " is not the same as the original install image. The checksum value for the file in ValidationFileList.xml is changed to "
											 + changedCheckSumString + ".");	
										}
									}	
								}
							}
							_validationData.put(fullName.toString(), data);
						}
					}
				}
			}
		}
		// The existing file is moved rather than copied, so marshalData always writes a fresh
		// file.
		backup();
	}

	/**
	 * Entries are written in key order. This returns -4 on failure and 0 otherwise. With nothing
	 * tracked no file is written, and after backup() none remains.
	 */
	public static int marshalData() throws InstallException {
		ValidationListType vList = of.createValidationListType();
		if (_validationData.size() > 0) {			
			for (String file : _validationData.keySet()) {
				vList.getSasfile().add(_validationData.get(file));
			}
			try {
				log.info("Marshaling validation file: " + validationFilePath);
				JAXBElement<ValidationListType> vl = of
						.createInstalledFiles(vList);
				jakarta.xml.bind.JAXBContext context = jakarta.xml.bind.JAXBContext
						.newInstance(vList.getClass().getPackage().getName());
				jakarta.xml.bind.Marshaller m = context.createMarshaller();
				m.setProperty(jakarta.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT,
						java.lang.Boolean.TRUE);
				// try-with-resources closes the stream even if marshal throws.
				try (FileOutputStream out = new FileOutputStream(validationFilePath)) {
					m.marshal(vl, out);
				}
			} catch (Exception jbe) {
				log.error("Error marshaling the validation data to file.", jbe);
				return -4;
			}

		} else {
			log.info("No files processed during installation. Validation xml file not created.");
		}
		return 0;
	}

	private ValidationType createValidationType(EntryData data) {
		ValidationType vType = of.createValidationType();		
		String sasHome = System.getProperty("SASHome");
		// The path is stored relative to SASHome with a leading separator. With SASHome /opt/sas,
		// /opt/sas/a/b.txt becomes /a/b.txt. Paths outside SASHome are stored unchanged.
		String relativeFile = data.getDestination().toString().replace(sasHome + System.getProperty("file.separator"),
				System.getProperty("file.separator"));
		vType.setName(Utils.canonicalizePath(relativeFile));
		vType.setChecksum(data.getMd5());
		vType.setProdcode(twelveByte);
		return vType;
	}

	public static void backup() {
		File backupFilePath = new File(validationFilePath.getParent(),
				"ValidationFileList_backup.xml");

		boolean backedUp = true;
		if (validationFilePath.exists()) {
			log.info("Backing up previous validation file: "
					+ validationFilePath.toString());
			// The move runs only if a file exists. A failed move is logged but not raised.
			backedUp = Utils.moveFile(validationFilePath, backupFilePath);
		}

		if (!backedUp) {
			log
					.info("Error backing up the previous validation file.");
		}
	}

	public File getValidationFilePath() {
		return validationFilePath;
	}

	@Override
	public void bytesMoved(long numBytes) {	}

	@Override
	public void installStartedAction() {
		Controller controller = Controller.defaultController();
		// The product code is re-read here, and loaded entries are written out as soon as
		// installation starts.
		twelveByte = controller.getProperty("12ByteCode");

		marshalData();
	}

	@Override
	public void progressBeginningAction(String action, EntryData metaData) {	}

	@Override
	public void progressBeginningAction(String description) {	}

	@Override
	public void progressCompleteAction(String action, EntryData metaData) {
		Controller controller = Controller.defaultController();
		// The property is re-read on each callback so new entries carry the current product code.
		twelveByte = controller.getProperty("12ByteCode");
		String file = metaData.getDestination().toString();
		synchronized (_validationData) {
			// Links are never tracked, so adding a link leaves the map unchanged.
			if (action.equals("Added") && !metaData.isLink()) {
				metaData.getMd5();
				_validationData.put(file, createValidationType(metaData));
			} else if (action.equals("Removed")) {
				_validationData.remove(file);
			} else if (action.equals("Changed")) {
				// Only files already tracked are refreshed. New files in the directory are not
				// added, and subdirectories are not visited.
				if( metaData.getDestination().isDirectory()){ // a changed directory: revalidate the tracked files it contains
					log.info("Running validation on directory: " + metaData.getDestination());
					for(File f: metaData.getDestination().listFiles()){
						log.info("Validating file " + f);
						// Keys come from File.toString, so lookups must use that same form.
						if( _validationData.containsKey(f.toString())){
							EntryData batchMetadata = new EntryData(f);
							batchMetadata.getMd5();
							_validationData.put(f.toString(), createValidationType(batchMetadata));
						}
					}
				} else{
					metaData.getMd5();
					_validationData.put(file, createValidationType(metaData));
				}
			}
		}
	}

	@Override
	public void progressCompleteAction(String description) { }

	@Override
	public void progressFailedAction(String action, EntryData metaData) { 	}

	@Override
	public void taskStartedAction(InstallationTask task) {	}

	@Override
	public void installCompletedAction() { }
	
	public String descriptionForLog() {
		return null;
	}

	public void execute() throws InstallException {  }

	public void postExecute() throws Exception { }

	public void retry() throws InstallException { }

	public void rollback() throws InstallException { }
}
