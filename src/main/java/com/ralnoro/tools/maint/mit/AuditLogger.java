/*
 * Keeps two audit records of file work for one install or uninstall run and writes each to a text
 * log in the folder of the controller's log. As a setup listener, it sorts the planned Added,
 * Changed, Removed, Backed up and Checked entries into lists. As a progress listener, it sorts the
 * completed Added, Changed, Removed and Backed up entries into separate lists.
 * writePreExecutionLog writes the planned lists plus any checked files that are planned for
 * nothing. writePostExecutionLog writes the completed lists. Both go through writeAuditLog, which
 * turns any failure into an InstallException.
 */
package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.maint.mit.listener.InstallationProgressListener;
import com.ralnoro.tools.maint.mit.listener.InstallationSetupListener;
import com.ralnoro.tools.maint.mit.tasks.EntryData;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Collects the planned file actions during setup and the completed ones during installation, and
 * writes each set to its own audit log.
 */
public class AuditLogger implements InstallationProgressListener,
	InstallationSetupListener
{
	/**
	 * Planned entries reported by setupAction, one Vector per action name; together with
	 * _checkedFiles they feed the pre-execution log.
	 */
	protected Vector<EntryData> _adds;
	protected Vector<EntryData> _removes;
	protected Vector<EntryData> _changes;
	protected Vector<EntryData> _backups;
	/**
	 * Entries set up as Checked; they never appear in a log directly, only through
	 * getSkippedFiles.
	 */
	protected Vector<EntryData> _checkedFiles;

	/**
	 * Completed entries reported by progressCompleteAction; these alone make up the post-execution
	 * log.
	 */
	protected Vector<EntryData> _actualAdds;
	protected Vector<EntryData> _actualRemoves;
	protected Vector<EntryData> _actualChanges;
	protected Vector<EntryData> _actualBackups;
	
	protected MITController _controller;
	/**
	 * Built from getClass(), so a subclass gets the bundle for its own runtime class; it supplies
	 * the failure message text looked up by key.
	 */
	protected SSNResource _bundle = new SSNResource(getClass());

	/**
	 * The prefixes appear both in the log file names and in the message keys and log text of write
	 * failures.
	 */
	public static final String prePrefix = "pre";
	public static final String postPrefix = "post";
	/**
	 * Both files are fixed in the constructor and cannot change after it.
	 */
	public final File preExecutionLog;
	public final File postExecutionLog;
	
	protected static Logger log = Logger.getLogger(AuditLogger.class.getName());

	public AuditLogger(MITController controller)
	{
		// The controller must be set first, because the file names below read it through
		// getController().
		setController(controller);
		setAdds(new Vector<EntryData>());
		setActualAdds(new Vector<EntryData>());
		setChanges(new Vector<EntryData>());
		setActualChanges(new Vector<EntryData>());
		setRemoves(new Vector<EntryData>());
		setActualRemoves(new Vector<EntryData>());
		setBackups(new Vector<EntryData>());
		setActualBackups(new Vector<EntryData>());
		setCheckedFiles(new Vector<EntryData>());
		// Names follow <package>_<ProductLanguage>_<Install|Uninstall>_<pre|post>exec.log in the
		// folder of the controller's log, so uninstall runs do not overwrite install logs.
		if ( MITController.uninstall_mode )
		{
			// Example: package identifier P, ProductLanguage en, uninstall mode gives
			// P_en_Uninstall_preexec.log. If the log path has no parent, getParentFile() is null
			// and new File(null, name) treats the name as relative to the working directory.
			preExecutionLog =
			    new File(new File(controller.getLogPath()).getParentFile(),
			    		getController().getPackageIdentifier()+"_"+
			    		getController().getProperty("ProductLanguage")+"_"+
			            "Uninstall_"+prePrefix+"exec.log");
			postExecutionLog =
			    new File(new File(controller.getLogPath()).getParentFile(),
			    		getController().getPackageIdentifier()+"_"+
			    		getController().getProperty("ProductLanguage")+"_"+
			            "Uninstall_"+postPrefix+"exec.log");			
		}
		else
		{
			preExecutionLog =
			    new File(new File(controller.getLogPath()).getParentFile(),
			    		getController().getPackageIdentifier()+"_"+
			    		getController().getProperty("ProductLanguage")+"_"+
			            "Install_"+prePrefix+"exec.log");
			postExecutionLog =
			    new File(new File(controller.getLogPath()).getParentFile(),
			    		getController().getPackageIdentifier()+"_"+
			    		getController().getProperty("ProductLanguage")+"_"+
			            "Install_"+postPrefix+"exec.log");
		}		
	}

	/**
	 * Builds an HTML anchor whose target and text are both the absolute log path.
	 */
	public String preExecutionLogLink()
	{
		return  "<a href=\"file://"
		        + preExecutionLog.getAbsolutePath()
		        + "\">"
		        + preExecutionLog.getAbsolutePath()
		        + "</a>";
	}

	public String postExecutionLogLink()
	{
		return  "<a href=\"file://"
		        + postExecutionLog.getAbsolutePath()
		        + "\">"
		        + postExecutionLog.getAbsolutePath()
		        + "</a>";
	}

	/**
	 * Absolute, not canonical, so relative parts such as .. in the controller's log path stay
	 * unresolved.
	 */
	public String preExecutionLogPath()
	{
		return preExecutionLog.getAbsolutePath();
	}

	public String postExecutionLogPath()
	{
		return postExecutionLog.getAbsolutePath();
	}

	/**
	 * The pre log reports the planned actions and adds a Skipped Files section; the post log
	 * reports only what completed.
	 */
	public void writePreExecutionLog()
	{
		// Skipped files are computed here at write time, so every setupAction call must come
		// before this one.
		writeAuditLog(prePrefix, 
		              preExecutionLog,
		              getAdds(),
		              getBackups(),
		              getChanges(),
		              getRemoves(),
		              getSkippedFiles());
	}

	public void writePostExecutionLog()
	{
		// Passing null for skips leaves the Skipped Files section out entirely, whereas an empty
		// list would print the heading with the no-files line.
		writeAuditLog(postPrefix,
		              postExecutionLog,
		              getActualAdds(),
		              getActualBackups(),		              
		              getActualChanges(),
		              getActualRemoves(),
		              null);
	}



	/**
	 * Overwrites the output file. Sections are written in the order Skipped (when skips is
	 * non-null), Added, Backup, Changed, Removed; an empty section gets a no-files line. Any
	 * failure becomes an InstallException carrying the prefix-specific message key.
	 */
	public void writeAuditLog( String logPrefix, 
	                           File output,
	                           Vector<EntryData> adds,
	                           Vector<EntryData> backups,
	                           Vector<EntryData> changes,
	                           Vector<EntryData> removes,
	                           Vector<EntryData> skips )
	{
		BufferedWriter out = null;
		try
		{
			// Creates missing parent directories first; a failed mkdirs aborts before anything is
			// written.
			if (  !output.getParentFile().isDirectory() )
			{
				if ( !output.getParentFile().mkdirs() )
				{
					throw new Exception("Failure to create directory:  "+output.getParent());
				}
			}
			// The false argument truncates the file, so each call replaces any earlier log of the
			// same run type.
			out =  new BufferedWriter (
			        new FileWriter(output, false));

			out.write("Installation Date ");
			GregorianCalendar now = new GregorianCalendar();
			// The no-arg SimpleDateFormat uses the default locale's short date and time pattern,
			// so the header's date format varies with the machine locale.
			SimpleDateFormat format = new SimpleDateFormat();
			out.write(format.format(now.getTime()));
			String username = System.getProperty("user.name");
			if(username != null) out.write(" / User ID "+ username);

			// When no host address can be found, fixed loopback values are written so the header
			// keeps the same fields.
			InetAddress i = getLocalHost();
			if (i != null)
			{
				out.write(" / IP Address "+ i.getHostAddress());
				out.write(" / Host "+ i.getHostName());
			}
			else
			{
				out.write(" / IP Address " + "127.0.0.1");
				out.write(" / Host "+ "localhost");
			}
			
			out.newLine();
			out.newLine();

			// write the skipped files
			if( skips != null )
			{
				out.write("Skipped Files");
				out.newLine();
		
				if ( skips.size() > 0 )
				{
					for (EntryData entryData : skips)
					{
						// getCanonicalPath can throw IOException; that stops the write and ends in
						// the catch below, and the finally close then flushes whatever was already
						// buffered.
						out.write( entryData.getDestination().getCanonicalPath() );
						out.newLine();
					}
				}
				else
				{
					// writeNoFiles throws InstallException on failure, which the catch below wraps
					// again as the cause of a new one.
					writeNoFiles( out, logPrefix );
				}
	
				out.newLine();
			}

			// write the added files
			out.write("Added Files");
			out.newLine();

			if ( adds.size() > 0 )
			{
				for (EntryData entryData : adds)
				{
					out.write( entryData.getDestination().getCanonicalPath() );
					out.newLine();
				}
			}
			else
			{
				writeNoFiles( out, logPrefix );
			}

			out.newLine();


			// write the backup files
			out.write("Backup Files");
			out.newLine();

			if ( backups.size() > 0 )
			{
				for (EntryData entryData : backups)
				{
					out.write( entryData.getDestination().getCanonicalPath() );
					out.newLine();
				}
			}
			else
			{
				writeNoFiles( out, logPrefix );
			}

			out.newLine();

			// write the changed files
			out.write("Changed Files");
			out.newLine();

			if ( changes.size() > 0 )
			{
				for (EntryData entryData : changes)
				{
					out.write( entryData.getDestination().getCanonicalPath() );
					out.newLine();
				}
			}
			else
			{
				writeNoFiles( out, logPrefix );
			}

			out.newLine();


			// write the removed files
			out.write("Removed Files");
			out.newLine();

			if ( removes.size() > 0 )
			{
				for (EntryData entryData : removes)
				{
					out.write( entryData.getDestination().getCanonicalPath() );
					out.newLine();
				}
			}
			else
			{
				writeNoFiles( out, logPrefix );
			}
			// Closing here lets a flush failure reach the catch as InstallException; the finally
			// close is then a no-op on an already closed writer and matters only when an exception
			// skipped this line.
			out.close();
		}
		catch ( Exception e )
		{
			// Example: prefix post reads the key AuditLogger.postExecutionWriteFailure and carries
			// the log text Error writing post-execution file audit log; the source task is null.
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				                       null,
				                       getBundle().messageString(
				                           "AuditLogger."+logPrefix+"ExecutionWriteFailure"),
				                       "Error writing "+logPrefix+"-execution file audit log", e);
		}
		finally
		{
			if ( out != null )
			{
				try
				{
					out.close();
				}
				catch ( Exception e )
				{
					// Close errors are only logged, so they never replace an exception already
					// thrown from the try block.
					log.info("Failed to close audit log: " + e);
				}
			}
		}

	}

	/**
	 * Falls back to the first non-loopback interface address when the host name cannot be
	 * resolved, and returns null if interfaces cannot be listed.
	 */
	private InetAddress getLocalHost() {
		try {
			return InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			// Log this error and move on.
			log.info("System can't resolve its own hostname: " + e);
		}
		
		try {
			log.info("Choosing first non-loopback address instead");
			// This can also return null when every address is loopback; writeAuditLog then writes
			// the fixed loopback values.
			return getFirstNonLoopbackAddress();
		} catch (SocketException se) {
			log.info("Can't enumerate network interfaces to find a non-loopback address", se);
			return null;
		}
	}

	private InetAddress getFirstNonLoopbackAddress() throws SocketException {
		// getNetworkInterfaces may return null, so the loop checks before iterating.
		for (Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces(); nets != null && nets.hasMoreElements();) {
			NetworkInterface i = nets.nextElement();
			// Returns the first address, IPv4 or IPv6, that is not loopback, in the order the two
			// enumerations give them.
			for ( Enumeration<InetAddress> addresses = i.getInetAddresses(); addresses.hasMoreElements();) {
				InetAddress addr = addresses.nextElement();
				if (!addr.isLoopbackAddress())
					return addr;
			}
		}
		log.info("No non-loopback network interfaces present on the system");
		return null;
	}
	
	private void writeNoFiles( BufferedWriter out, String logPrefix )
	{
		try
		{
			// Same line for every empty section in both logs.
			out.write("There were no files to be processed." );
			out.newLine();
		}
		catch ( Exception e )
		{
			// Uses the same message key and text as writeAuditLog, so a failure here is reported
			// like any other write failure.
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE,
				                       null,
				                       getBundle().messageString(
				                           "AuditLogger."+logPrefix+"ExecutionWriteFailure"),
				                       "Error writing "+logPrefix+"-execution file audit log", e);
		}
	}

	/**
	 * A checked file counts as skipped when its absolute path is in none of the planned add,
	 * change and remove lists; backups do not exclude a file.
	 */
	private Vector<EntryData> getSkippedFiles()
	{
		// Example: checked /a and /b with a planned add of /a and a planned backup of /b gives
		// skipped [/b], since backups are not consulted.
		Vector<EntryData> skippedFiles = new Vector<EntryData>();
		List<String> addedFiles = new ArrayList<String>();
		for (EntryData addedFile : getAdds())
		{
			addedFiles.add(addedFile.getDestination().getAbsolutePath());
		}
		List<String> changedFiles = new ArrayList<String>();
		for (EntryData changedFile : getChanges())
		{
			changedFiles.add(changedFile.getDestination().getAbsolutePath());
		}
		List<String> removedFiles = new ArrayList<String>();
		for (EntryData removedFile : getRemoves())
		{
			removedFiles.add(removedFile.getDestination().getAbsolutePath());
		}
		
		for (EntryData checkedFile : getCheckedFiles())
		{
			String destination = checkedFile.getDestination().getAbsolutePath();
			// Matching uses absolute paths while the log prints canonical ones, so two spellings
			// of one file through a link or .. do not match; each contains is a linear scan, and a
			// file checked twice is listed twice.
			if ( !addedFiles.contains(destination) &&
			     !changedFiles.contains(destination) &&
			     !removedFiles.contains(destination) )
			{
				skippedFiles.add(checkedFile);
			}
		}
		return skippedFiles;
	}

	/**
	 * Byte counts and begin notices are not audited; only progressCompleteAction records anything.
	 */
	@Override
	public void bytesMoved(long numBytes)
	{
	}

	@Override
	public void progressBeginningAction(String action, EntryData metaData)
	{
	}

	@Override
	public void progressBeginningAction(String action)
	{
	}

	/**
	 * Records only the completed action names Added, Changed, Removed and Backed up; other names
	 * are ignored.
	 */
	@Override
	public void progressCompleteAction(String action, EntryData metaData)
	{
		// Names compare case-sensitively and action must not be null; Checked is not handled here,
		// so nothing completed can produce a skipped entry.
		if ( action.equals("Added") )
		{
			getActualAdds().add(metaData);
		}
		else if ( action.equals("Changed") )
		{
			getActualChanges().add(metaData);
		}
		else if ( action.equals("Removed") )
		{
			getActualRemoves().add(metaData);
		}
		else if ( action.equals("Backed up") )
		{
			getActualBackups().add(metaData);
		}
	}

	@Override
	public void progressCompleteAction(String action)
	{
	}

	/**
	 * Failed actions go to no list, so they are missing from the post log.
	 */
	@Override
	public void progressFailedAction(String action, EntryData metaData)
	{
	}


	/**
	 * Records the planned actions; Checked entries are kept only to derive the skipped files.
	 */
	@Override
	public void setupAction(String action, EntryData metaData)
	{
		// Each call must happen before writePreExecutionLog to be reported; action must not be
		// null, and entries with other names are dropped.
		if ( action.equals("Added") )
		{
			getAdds().add(metaData);
		}
		else if ( action.equals("Changed") )
		{
			getChanges().add(metaData);
		}
		else if ( action.equals("Removed") )
		{
			getRemoves().add(metaData);
		}
		else if ( action.equals("Backed up") )
		{
			getBackups().add(metaData);
		}
		else if ( action.equals("Checked") )
		{
			getCheckedFiles().add(metaData);
		}
	}

	@Override
	public void setupAction(String action)
	{
	}

	/**
	 * The getters return the stored Vector itself, so adding to the result changes what is logged,
	 * while the setters replace a list outright.
	 */
	protected Vector<EntryData> getAdds()
	{
		return _adds;
	}

	protected void setAdds(Vector<EntryData> adds)
	{
		_adds = adds;
	}

	protected Vector<EntryData> getRemoves()
	{
		return _removes;
	}

	protected void setRemoves(Vector<EntryData> removes)
	{
		_removes = removes;
	}

	protected Vector<EntryData> getChanges()
	{
		return _changes;
	}

	protected void setChanges(Vector<EntryData> changes)
	{
		_changes = changes;
	}



	public Vector<EntryData> getActualAdds()
	{
		return _actualAdds;
	}



	public void setActualAdds(Vector<EntryData> actualAdds)
	{
		_actualAdds = actualAdds;
	}



	public Vector<EntryData> getActualRemoves()
	{
		return _actualRemoves;
	}



	public void setActualRemoves(Vector<EntryData> actualRemoves)
	{
		_actualRemoves = actualRemoves;
	}



	public Vector<EntryData> getActualChanges()
	{
		return _actualChanges;
	}



	public void setActualChanges(Vector<EntryData> actualChanges)
	{
		_actualChanges = actualChanges;
	}



	/**
	 * Read by the constructor for the log location, package identifier and ProductLanguage.
	 */
	public MITController getController()
	{
		return _controller;
	}



	public void setController(MITController controller)
	{
		_controller = controller;
	}



	/**
	 * writeAuditLog and writeNoFiles look up their failure messages here, so replacing the bundle
	 * changes that text.
	 */
	public SSNResource getBundle()
	{
		return _bundle;
	}



	public void setBundle(SSNResource bundle)
	{
		_bundle = bundle;
	}

	public Vector<EntryData> getBackups()
	{
		return _backups;
	}

	public void setBackups(Vector<EntryData> backups)
	{
		_backups = backups;
	}

	public Vector<EntryData> getActualBackups()
	{
		return _actualBackups;
	}

	public void setActualBackups(Vector<EntryData> actualBackups)
	{
		_actualBackups = actualBackups;
	}

	/**
	 * Replacing this list after setup drops the recorded Checked entries from the skipped
	 * computation.
	 */
	public void setCheckedFiles(Vector<EntryData> checkedFiles)
	{
		_checkedFiles = checkedFiles;
	}

	public Vector<EntryData> getCheckedFiles()
	{
		return _checkedFiles;
	}

	/**
	 * Start notices carry no file data to audit.
	 */
	@Override
	public void installStartedAction()
	{
	}

	@Override
	public void taskStartedAction(InstallationTask task)
	{
	}

}
