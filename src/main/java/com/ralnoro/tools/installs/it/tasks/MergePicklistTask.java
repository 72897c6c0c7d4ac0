package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.disk.DiskInfoAPI;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.schema.install.gen.MergePicklist;
import com.ralnoro.tools.installs.it.schema.metadata.EntryData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Merges picklist files that have the suffix '.merge' into the existing picklist
 * of the same name without that suffix. Both files are formatted as follows:
 * 
 * line:  PickList-Version=1    <--- required header
 * blank line/s <--- optional
 * line:  name=<name>
 * line:  version=<version>
 * line:  optional=<value>   <-- optional
 * blank line/s <--- optional
 *       
 *
 */
public class MergePicklistTask extends InstallationTask {
		
	private List<String> providedFiles;
	
	// Set while a merged picklist is being written
	public static boolean bPickListInUse = false ;	
	
	/**
	 * This list is static, so a path backed up once is not backed up again by any later task
	 * instance in the same JVM.
	 */
	private static List<String> visitedFilesForRestore;

	private static final String TASK_NAME = "MergePicklist";

	/**
	 * Enumeration of various parts of a picklist file entry
	 */
	private enum PicklistPart {
		PICKLIST_VERSION,
		NAME,
		VERSION,
		OPTIONAL;
		
		// Properties associated with v1 of the picklist format
		public static final String PICKLIST_VERSION_PROPERTY = "PickList-Version";
		public static final String NAME_V1_PROPERTY          = "name";
		public static final String VERSION_V1_PROPERTY       = "version";
		public static final String OPTIONAL_V1_PROPERTY       = "optional";
		
		/**
		 * Parse the value of a property into its corresponding PicklistPart value
		 * 
		 * @param property {@link String} property value representing a picklist entry part
		 * @return the {@link PicklistPart} corresponding to property
		 */
		public static PicklistPart parse(String property) {
			PicklistPart part;
			
			if(property.equals(NAME_V1_PROPERTY)) {
				part = NAME;
			} else if(property.equals(VERSION_V1_PROPERTY)) {
				part = VERSION;
			} else if(property.equals(OPTIONAL_V1_PROPERTY)) {
				part = OPTIONAL;
			} else if (property.equals(PICKLIST_VERSION_PROPERTY)) {
				part = PICKLIST_VERSION;
			} else {
				throw new IllegalArgumentException("Unknown picklist part: " + property);
			}
			
			return part;			
		}
	}
	
	public class PicklistEntry {
		final private String name;
		private String version = null;
		private String optional = null;
		
		public PicklistEntry(String name) {
			super();
			this.name = name;
		}

		public void setVersion(String version) {
			this.version = version;			
		}
		
		public void setOptional(String optional) {
			this.optional = optional;
		}

		public String getVersion(){
			return this.version; 
		}
		
		public String getOptional() {
			return this.optional;
		}
				
		@Override
		public String toString(){
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// name
			pw.print(PicklistPart.NAME_V1_PROPERTY);
			pw.print("=");
			pw.println(name);
			// version
			pw.print(PicklistPart.VERSION_V1_PROPERTY);
			pw.print("=");
			if ( optional != null){
				// println ends the version line so optional= sits on its own line. The last line
				// has no break, because write adds one with println.
				pw.println(version); // add line break to be followed by new line in write
				// optional
				pw.print(PicklistPart.OPTIONAL_V1_PROPERTY);
				pw.print("=");
				// optional value
				pw.print(optional);
			} else {
				pw.print(version);
			}
			
			
			return sw.toString();
		}
	}
	
	public class Picklist {
		// Logger of its own for picklist handling
		private final Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.Picklist");
		
		// Version of the picklist format
		private Integer version = null;
		
		private final Map<String,PicklistEntry> entryMap = new LinkedHashMap<String, PicklistEntry>();
		
		public Picklist() {
			super();
		}

		/**
		 * Reads a picklist from an input stream.  The stream is not closed!!
		 * 
		 * @param inputStream {@link InputStream} input stream to read from.
		 * @throws IOException 
		 */
		public void read(InputStream inputStream) throws IOException{
			
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line = null;
			PicklistPart lastPart = null;
			PicklistEntry entry = null;
			String name = null;
			while((line = br.readLine()) != null) {
				line = line.trim();
				
				if(line.equals("")) {
					continue;
				}
			
				// The limit of 2 splits only at the first '=', so values may contain '='. A line
				// with no '=' is rejected below.
				String[] parts = line.split("=",2);
				
				if(parts.length == 2) {
					String property = parts[0].trim();
					String value    = parts[1].trim();
					
					PicklistPart part = PicklistPart.parse(property);
					
					// The header must come before any entry. Until it is read, every other
					// property throws.
					if(version != null) {
						if(part == PicklistPart.NAME) {
							// Two name= lines in a row are rejected, but an entry may end without
							// version=. Its version then stays null.
							if(lastPart == PicklistPart.NAME) {
								throw new IllegalStateException("name= not valid here: " + lastPart);
							}
							
							// Each entry is stored only when the next name= starts, or after the
							// loop. A repeated name replaces the earlier entry.
							if(entry != null) {
								entryMap.put(name, entry);
							}
							
							entry = new PicklistEntry(value);
							name = value;
						} else if  (part == PicklistPart.VERSION) {
							// version= must follow name= directly, so entry is never null here.
							if(lastPart != PicklistPart.NAME) {
								throw new IllegalStateException("version= not valid here: " + lastPart);
							}
							
							entry.setVersion(value);
						} else if  (part == PicklistPart.OPTIONAL) {
							if(lastPart != PicklistPart.VERSION) {
								throw new IllegalStateException("optional= not valid here: " + lastPart);
							}
							entry.setOptional(value);
						} else {
							log.error ("Found part "+part);
							throw new IllegalStateException("Unexpected picklist entry part on "  + line);
						}							
					} else {
						if(part != PicklistPart.PICKLIST_VERSION) {
							log.error("Expected part "+ PicklistPart.PICKLIST_VERSION + ", found " + part);
							throw new IllegalStateException("Expecting picklist version in " + line);
						}
						
						if(value.equals("1")) {
							version = 1;
						} else {
							throw new IllegalArgumentException("Unsupported picklist version " + value);
						}					
					}
					
					lastPart = part;
				} else {
					throw new IllegalStateException("Invalid picklist line " + line);
				}				
			}
			
			if(entry != null) {
				entryMap.put(name, entry);
			}
		}
		
		public void write(OutputStream outputStream) throws UnsupportedEncodingException {
			
			if(version == null) {
				throw new IllegalStateException("Picklist version can't be null");
			}
			
			// Entries are written as US-ASCII. A character outside that charset cannot be written
			// as itself.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream,"US-ASCII"));
			pw.print(PicklistPart.PICKLIST_VERSION_PROPERTY);
			pw.print("=");
			pw.println(this.version);
			
			// Each entry is preceded by a blank line, so write output reads back through read.
			for(String name : entryMap.keySet()) {
				pw.println("");
				pw.println(entryMap.get(name));
			}
			
			// Ensure that there is no pending text not sent to the outputStream 
			pw.flush();
		}
		
		/**
		 * Merge another picklist into this picklist, taking newer versions
		 * of picklist entries
		 * 
		 * @param merge {@link Picklist} picklist used to modify this one
		 */
		public void mergeWith(Picklist merge) {			
		
			// The format version always comes from the merge picklist, so a missing existing file
			// still gets a header on write.
			this.version = merge.version;
			for (String jarName : merge.entryMap.keySet()) {
				PicklistEntry mergeEntry = merge.entryMap.get(jarName);
				String mergeVer = mergeEntry.getVersion();
				if(entryMap.keySet().contains(jarName)) {
					PicklistEntry entry = entryMap.get(jarName);
					String existingVer = entry.getVersion();
					// Compare the entries as file version strings
					if(DiskInfoAPI.compareFileVersionStrings(existingVer, mergeVer) > 0) {
						log.info("Updating picklist entry for " + jarName + " to " + mergeVer);
					    entry.setVersion(mergeVer);
					    // The optional flag is taken over from the merge entry as well
					    entry.setOptional(mergeEntry.getOptional());
					} else {
						log.info("Keeping existing picklist entry for " + jarName + " at " + existingVer);
					}
				} else {
					log.info("Adding new picklist entry for " + jarName + " at " + mergeVer);
					// The merge entry object is shared, not copied, and new names are added after
					// the existing ones in LinkedHashMap order.
					entryMap.put(jarName, mergeEntry);
				}
			}
		}
	
	}
	
	/*
	 * Picklist files written by this task, restored on rollback
	 */
	private final Set<EntryData> originalPicklists = new HashSet<EntryData>();

	public void execute() throws InstallException {
		
		// Make sure the native library used for version comparison is loaded
		if(!JNIUtils.libraryLoaded(JNIUtils.JNI_LIB_BASE, DiskInfoAPI.libNames)) {
			String missingLib = JNIUtils.getJniLib(DiskInfoAPI.libNames);
							
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE,this,
  					getBundle().messageString("InstallationTask.MissingJNILib",missingLib),
  					getEnBundle().messageString("InstallationTask.MissingJNILib",missingLib),
  					null);
		}
		
		for(String mergeName : getFiles()) {
			mergeName = resolveProperty(mergeName);

			File mergeFile = new File(mergeName);
			
			// The timestamp is taken before any work. lastModified returns 0 for a missing file,
			// but that case is skipped below.
			long mergeTimestamp = mergeFile.lastModified();
			
			if(mergeFile.exists() && mergeName.endsWith(".merge")) {				
				// Get rid of .merge extension to get the name of the original picklist file				
				String existingName = resolveProperty(mergeName.replaceAll("\\.merge$",""));
				File existingFile = new File(existingName);				
				
				// A basejars run with no existing picklist copies the .full file instead of
				// merging. A failed copy is only logged.
				if(getController().getProperty("12ByteCode").equalsIgnoreCase("basejars") && !existingFile.exists()){
					String fullPicklistName = existingName + ".full";
					File fullPicklistFile = new File (fullPicklistName);
					log.info("Maintenance for " + getController().getProperty("12ByteCode") + "contains a new picklist.");
					if (fullPicklistFile.exists()){
						log.info("Copying new picklist: source: " + fullPicklistFile.getAbsolutePath() + "destination: " + existingFile.getAbsolutePath());
						try{
							getController().getFS().copyFile(fullPicklistFile, existingFile);
						}
						catch (Exception e) {
							log.warn("Unable to copy new picklist to: "+ existingFile.getAbsolutePath());
							log.warn(Utils.getFormattedLogMsg(e));
						}
					}
					else{
						log.warn("Full picklist does not exist: " + fullPicklistFile.getAbsolutePath());
					}
				}
				else{
					InputStream existingStream = null;
					InputStream mergeStream    = null;
					try {					
						Picklist merge = new Picklist();
						mergeStream = getController().getFS().getInputStream(mergeName);
						merge.read(mergeStream);
						
						Picklist existing = new Picklist();
						if(existingFile.exists()) {
							existingStream = getController().getFS().getInputStream(existingName);
							existing.read(existingStream);
						}
						
						existing.mergeWith(merge);
						// The flag is public and static, so it is shared by all instances. The
						// finally block always clears it.
						bPickListInUse = true;
						write(existing,existingFile);							
					} catch(Exception e) {
						log.error("Picklist file error, skipping merge for " + mergeFile, e);
					} finally {
						closeQuietly(mergeStream);
						closeQuietly(existingStream);		
						bPickListInUse = false;
					}
				}
				// Give the picklist the timestamp of the merge file
				log.info("setting " + existingFile + " timestamp to " + mergeTimestamp);
				// This runs even when nothing was written, and only if existingFile exists.
				existingFile.setLastModified(mergeTimestamp);
				
				// remove merge file
				EntryData mergeData = new EntryData(mergeFile);
				
				String action = "Removed";
				notifySetup(action, mergeData, "Removing merge file");
				if(mergeFile.delete()) {					
					notifyProgressComplete(action, mergeData);
				} else {
					notifyProgressFailure(action, mergeData);					
				}
				
			} else {
				log.error("Merge picklist " + mergeFile + " doesn't exist or has bad name");
			}
		}		
	}
	
	/**
	 * Closes an input stream without supplying an exception
	 * 
	 * @param stream InputStream to close
	 * @return true if it was closed
	 */
	private boolean closeQuietly(InputStream stream) {
		boolean closed = false;
		
		try {
			if(stream != null) {
				stream.close();
			}
			closed = true;
		} catch (IOException e) {			
			log.error("Error closing stream", e);
		}

		return closed;
	}

	public void postExecute() throws Exception {
		
		
	}

	public void retry() throws InstallException {
		
	}

	public void rollback() throws InstallException {
		
		// Rollback restores each picklist this instance wrote, through the EntryData backup.
		for(EntryData original : originalPicklists) {
			original.performRestoreForTask(this);
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.tools.installs.it.tasks.InstallationTask#descriptionForLog()
	 */
	public String descriptionForLog() {
		Map<String, String> params = new LinkedHashMap<String, String>();

		params.put("fileList", getFiles().toString());
		
		return TaskHelper.getDescriptionForLog(TASK_NAME, params);
	}
	
	private List<String> getVisitedFilesForRestore(){
		if(visitedFilesForRestore == null) {
			visitedFilesForRestore = new ArrayList<String>();
		}
		return visitedFilesForRestore;
	}
	
	/**
	 * Returns false only for a path already backed up, so the first backup of a file is kept.
	 */
	private boolean backupFile(String path) {
		if ( getVisitedFilesForRestore().contains(path)){
			return false;
		}
		
		return true;
	}

	private void write(Picklist picklist, File file) throws IOException {
		EntryData data = new EntryData(file);
		
		String action = "Added";
		
		try {
			String path = file.getAbsolutePath();
			
			// A failed backup still falls through to finally, so the file is written without a
			// backup.
			boolean backupFile = backupFile(path);
			
			if (backupFile && file.exists()) {
				action = "Changed";
				
				data.setCompareby("NONE");
				data.setBackup(true);
				data.initializeBackupData();
				data.performBackupForTask(MergePicklistTask.this);
				/*
				 * Don't want to continue to backup the original file when we write
				 * modifications more than once during one execution of this task
				 */
				getVisitedFilesForRestore().add(path);
			}
		} catch(InstallException e) {
			log.warn("Backup of " + file + " failed, trying to write anyway");
			// Known condition - execution might still be possible
		} finally {
			notifySetup(action, data, "Merging pick list");
			
			OutputStream out = getController().getFS().getOutputStream(file.getPath());
			try {
				picklist.write(out);
			} finally {
				out.close();
			}		
			
			notifyProgressComplete(action, data);		
			
			// The entry is recorded for rollback even when no backup was made, as for a newly
			// added file.
			originalPicklists.add(data);
		}
	}
	
	private List<String> getFiles() {
		// Files set through setFiles take priority. A null or empty list falls back to the task
		// data.
		if(providedFiles != null && !providedFiles.isEmpty()){
			return providedFiles;
		}
		return ((MergePicklist) getData()).getFileList().getFile();
	}
	
	public void setFiles ( List<String> files ) {
		if(providedFiles == null) {
			providedFiles = new ArrayList<String>();
		}
		// The list created above is replaced right away by the argument, which may be null.
		providedFiles = files;
	}
	
}
