package com.ralnoro.tools.armreader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Analyzes an ARM file written by SAS applications using the MDStudio OLAP manager.
 */
public class Analyzer {

	// Helper object to split strings at comma boundaries.
	private static final StringSplitter commaSplitter = StringSplitter.compile(',');

	// Hints for SAS applications' unique signatures when running OLAP cubes.
	private static final String OLAP_APPLICATION = "2"; //$NON-NLS-1$
	private static final String OLAP_SESSION_NAME = "OLAP_SESSION"; //$NON-NLS-1$
	private static final String DATA_QUERY_NAME = "DATA_QUERY"; //$NON-NLS-1$

	// We need to remember the class numbers for the above interesting applications.
	private String OLAP_SESSION_CLASS;
	private String DATA_QUERY_CLASS;

	// Our basic input is an ARM file and an active cube name.
	private String cubeName;
	private File inputFile;

	// Keep a little bit of count data.
	private long charsRead;
	private long numCompletedTransactions;

	// A place to keep completed transactions, keyed by their region levels.
	private Map completedTransactions = new Hashtable();

	// A place to temporarily keep transactions over which we have not yet applied stop times, keyed by
	// their transaction id. 
	private Map pendingTransactions = new Hashtable();

	// A place to keep all region levels, keyed by their relative index.
	private Map allRegions = new Hashtable();

	// A place to keep all hierarchy names, keyed by their relative index.
	private Hashtable allHierarchies = new Hashtable();

	// A place to stash all cube names.
	private Set allCubes = new HashSet();
	
	//The decoding we will use on the input file
	private String charsetName = System.getProperty("file.encoding"); //$NON-NLS-1$

	/**
	 * Aggregate temporal data for a transaction.
	 * 
	 * @param transaction Transaction object
	 */
	private void aggregate(Transaction transaction) {
		numCompletedTransactions++;

		// Transactions are first merged by their raw region level string; postProcess merges again
		// by the mapped levels.
		Transaction existing = (Transaction) completedTransactions.get(transaction.getRegionLevels());
		if (existing == null)
			completedTransactions.put(transaction.getRegionLevels(), transaction);
		else
			existing.aggregateWith(transaction);
	}

	/**
	 * Executed by a runnable.
	 * <P><IMG src="../externalDoc/images/enabled.gif"> <B>Public API</B></P>
	 * 
	 * @param monitor Progress monitor or null.
	 * @exception ArmReaderException ARM file is not in correct format.
	 * @exception IOException Input ARM file cannot be read.
	 */
	public void doit(IProgressMonitor monitor) throws IOException, ArmReaderException {

		if (cubeName == null)
			throw new RuntimeException(Messages.getString("Analyzer.NoCubeName")); //$NON-NLS-1$
		if (inputFile == null)
			throw new RuntimeException(Messages.getString("Analyzer.NoInputFile")); //$NON-NLS-1$

		// Open the ARM file using the configured character set.
		if (monitor != null)
			monitor.beginTask(inputFile.getName(), (int) (inputFile.length() / 1024 / 1024));

		// The reader is closed once reading ends, also when an exception leaves the loop.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile), charsetName));
		try {

		String line;
		long worked = 0;
		// Lines are handled strictly in file order: G records must come before C/P/S/U records, S
		// or C before the matching P, and the region U record before the P that refers to it.
		while ((line = reader.readLine()) != null) {

			// Count the characters read.
			charsRead += line.length() + 1;

			// Report progress to the progress monitor
			if (monitor != null) {
				// A cancel breaks out of the loop but still runs postProcess, so results cover
				// only the lines read so far.
				if (monitor.isCanceled())
					break;
				worked += line.length() + 1;
				// Progress goes in whole megabytes; the remainder below 1 MB is reset to zero with
				// each report, so the total reported can fall short of beginTask's estimate.
				if (worked > 1024 * 1024) {
					monitor.worked((int) (worked / 1024 / 1024));
					worked = 0;
				}
			}

			// Just parse OLAP applications.
			String[] tokens = commaSplitter.split(line);
			// Every line, OLAP or not, needs at least three fields; one short line aborts the
			// whole run.
			if (tokens.length < 3)
				throw new ArmReaderException(Messages.getString("Analyzer.InvalidARMFile")); //$NON-NLS-1$

			// See if this is an OLAP application - Use the 1st character after \uFEFF if there is one
			char type = tokens[0].charAt(0);
			// A leading byte-order mark is skipped only for the type check; tokens[0] keeps it. An
			// empty first field throws StringIndexOutOfBoundsException here.
			if (type == '\uFEFF' && tokens[0].length() > 1) {
				type = tokens[0].charAt(1);
			}
			if (OLAP_APPLICATION.equals(tokens[2]))
				parseOlapApplication(line, tokens, type);
		}
		} finally {
			reader.close();
		}

		// Grind through pending transactions.
		postProcess();

		if (monitor != null)
			monitor.done();
	}

	/**
	 * Complete parsing the file and do any other necessary batch processing.
	 * 
	 * @exception ArmReaderException parsing error
	 */
	private void postProcess() throws ArmReaderException {

		// Mention transactions parsed, but with no completed statistics.
		if (pendingTransactions.size() != 0)
			error(MessageFormat.format(Messages.getString("Analyzer.ARMFileProblem"), new Integer(pendingTransactions.size()))); //$NON-NLS-1$

		// If there were completed transactions, we must have seen a hierarchy record.
		if (completedTransactions.size() > 0 & allHierarchies.isEmpty())
			throw new ArmReaderException(Messages.getString("Analyzer.MissingRequiredRecords")); //$NON-NLS-1$

		// Map region levels to hierarchy names from their respective hierarchy ordinals.
		Hashtable allLevels = new Hashtable();
		// Merging into an earlier entry and removing the later one keeps only one transaction per
		// distinct level map in completedTransactions.
		for (Iterator iter = completedTransactions.values().iterator(); iter.hasNext();) {
			Transaction transaction = (Transaction) iter.next();
			transaction.setRegionLevelsMap(mapLevels(transaction.getRegionLevels()));
			transaction.setAggrLevelsMap(mapLevels(transaction.getAggrLevels()));

			// Need to do another aggregation step now that we can be assured of unique levels. 
			Transaction existing = (Transaction) allLevels.get(transaction.getRegionLevelsMap());
			if (existing == null)
				allLevels.put(transaction.getRegionLevelsMap(), transaction);
			else {
				existing.aggregateWith(transaction);
				iter.remove();
			}
		}
	}

	/**
	 * Parse a data line in context of an OLAP application.
	 * 
	 * @param line line of data
	 * @param tokens analyzed line of data
	 * @param type start, stop, or update
	 * @exception ArmReaderException ARM record is malformed.
	 */
	private void parseOlapApplication(String line, String tokens[], char type) throws ArmReaderException {

		// The type is the first character of field 0: G names classes, S starts, C continues, U
		// updates and P stops a transaction.
		switch (type) {

		case 'C':
		case 'P':
		case 'S':
		case 'U':
			// No chance unless the global classes are set.
			if (OLAP_SESSION_CLASS == null || DATA_QUERY_CLASS == null)
				throw new ArmReaderException(Messages.getString("Analyzer.MissingClasses")); //$NON-NLS-1$

			// Tentatively determine the transaction's class.
			if (tokens.length < 5)
				break;

			// Field 4 is the transaction id used to pair start and stop records.
			String transactionId = tokens[4];

			// Records of data query transactions.
			if (DATA_QUERY_CLASS.equals(tokens[3]))
				parseDataQuery(line, tokens, type, transactionId);

			// For the OLAP application, we need to detect the establishment of the current data sources.
			else if (OLAP_SESSION_CLASS.equals(tokens[3]))
				parseOlapSession(line, tokens, type, transactionId);

			break;

		// Find the name of the application classes.
		case 'G':
			// Field 3 holds the class number and field 4 its name; a later G record with the same
			// name replaces the stored class.
			if (tokens.length < 6)
				break;

			if (OLAP_SESSION_NAME.equals(tokens[4]))
				OLAP_SESSION_CLASS = tokens[3];

			else if (DATA_QUERY_NAME.equals(tokens[4]))
				DATA_QUERY_CLASS = tokens[3];

			break;

		default:
			break;
		}
	}

	/**
	 * Parse a data line under context that describes a session of type OLAP_SESSION.
	 * 
	 * @param line record to parse
	 * @param tokens fields
	 * @param type type of record
	 * @param transactionId ARM transaction id
	 * @exception ArmReaderException ARM record is malformed.
	 */
	private void parseOlapSession(String line, String tokens[], char type, String transactionId) throws ArmReaderException {
		try {
			switch (type) {

			// Update of a data source.
			case 'U':
				if (tokens.length < 9) // Skip over the transaction name.
					break;

				if (!OLAP_APPLICATION.equals(tokens[7])) {
					error(line, Messages.getString("Analyzer.InvalidBufferType") + tokens[7]); //$NON-NLS-1$
					break;
				}

				// Reconstruct the data source key.
				String info = tokens[8]; // Advance past the buffer type (just checked that)
				// The splitter stops after 16 fields and leaves the rest in the last one; the
				// commas are put back so the fixed-width buffer is rebuilt whole.
				for (int i = 9; i < tokens.length; i++)
					info += ',' + tokens[i];

				// Cube name (from start to 32 long) is always on this record. If it matches the one
				// we are looking for....
				String updatedCubeName = info.substring(0, 32).trim();

				// Save all cube names found in the file
				allCubes.add(updatedCubeName);

				if (cubeName.equalsIgnoreCase(updatedCubeName)) {

					// Keep track of this transaction's hierarchy names.
					String hierarchyId = info.substring(32, 36).trim();
					// The buffer layout is a 32-character cube name, a 4-character hierarchy id at
					// 32 to 36, and a 32-character hierarchy name at 36 to 68. A shorter buffer
					// throws and is reported as an invalid file.
					allHierarchies.put(hierarchyId, info.substring(36, 68).trim());
				}
				break;

			// Other record types carry nothing of interest for a session.
			case 'C':
			case 'P':
			case 'S':
				break;
			}
		} catch (Exception e) {
			// Any runtime failure in the record, such as a short substring, becomes a generic
			// invalid-file error without the cause.
			throw new ArmReaderException(Messages.getString("Analyzer.InvalidARMFile")); //$NON-NLS-1$
		}
	}

	/**
	 * Parse a data line under context OLAP_APPLICATION and a transaction of type DATA_QUERY.
	 * 
	 * @param line record to parse
	 * @param tokens fields
	 * @param type record type
	 * @param transactionId ARM transaction id
	 * @exception ArmReaderException ARM record is malformed.
	 */
	private void parseDataQuery(String line, String tokens[], char type, String transactionId) throws ArmReaderException {
		try {
			switch (type) {

			// Stash the start time locally for completion after the stop time is available.
			case 'S':
				if (tokens.length < 7) // Skip over the transaction name.
					break;

				// Fields 5 and 6 hold CPU and system time here; field 1 holds wall time.
				pendingTransactions.put(transactionId, new Transaction(tokens[1], tokens[5], tokens[6]));
				break;

			// Stop time. Expect a cube of our cube name.
			case 'P':
				if (tokens.length < 14) // Skip over the transaction name.
					break;

				// A stop with no earlier start is reported and skipped instead of failing the run.
				Transaction transaction = (Transaction) pendingTransactions.get(transactionId);
				if (transaction == null) {
					error(line, Messages.getString("Analyzer.UnknownTransaction") + transactionId); //$NON-NLS-1$
					break;
				}

				// Get cube name, which always starts at position 13.
				String tempCubeName = tokens[13].trim();
				// The cube name may contain commas, so all fields from 13 onward are joined back
				// together.
				for (int i = 14; i < tokens.length; i++)
					tempCubeName += ',' + tokens[i];
				tempCubeName = tempCubeName.trim();

				if (cubeName.equalsIgnoreCase(tempCubeName)) {

					// Lets look ups those levels!
					String regionId = tokens[8];
					String aggrId = tokens[9];

					// When the region and aggregate ids match, the query was answered straight
					// from the aggregate area.
					boolean exact = aggrId.equals(regionId);

					String regionLevels = (String) allRegions.get(regionId);
					String aggrLevels = (String) allRegions.get(aggrId);

					if (regionLevels == null) {
						error(line, Messages.getString("Analyzer.UnknownRegion") + regionId); //$NON-NLS-1$

					} else if (aggrLevels == null) {
						error(line, Messages.getString("Analyzer.UnknownAggregate") + aggrId); //$NON-NLS-1$

					} else {
						transaction.stop(tokens[1], tokens[5], tokens[6], tokens[10], tokens[11], regionLevels, aggrLevels,
								exact);
						aggregate(transaction);
					}

					// Discard the region unless it is the aggregate area itself.
					if (!exact)
						allRegions.remove(regionId);
				}
				// The pending entry is dropped even when the cube differs or a region lookup
				// failed, so no later stop can complete it.
				pendingTransactions.remove(transactionId);
				break;

			// Capture region and aggregate area data.
			case 'U':
				if (tokens.length < 9) // Skip over the transaction name.
					break;

				if (!OLAP_APPLICATION.equals(tokens[7])) {
					error(line, Messages.getString("Analyzer.InvalidBufferType") + tokens[7]); //$NON-NLS-1$
					break;
				}

				// Reconstruct the region area key.
				String info = tokens[8]; // Advance past the buffer type (just checked that)
				for (int i = 9; i < tokens.length; i++)
					info += ',' + tokens[i];

				// Cube name (from start to 32 long) is always on this record. If it matches the one
				// we are looking for....
				tempCubeName = info.substring(0, 32).trim();
				if (cubeName.equalsIgnoreCase(tempCubeName))
					allRegions.put(info.substring(32, 48).trim(), info.substring(48));
				break;

			// Stash the start times from a continued transaction.
			case 'C':
				if (tokens.length < 9)
					break;

				// A continued transaction has its times two fields later than a start record, at
				// fields 7 and 8.
				pendingTransactions.put(transactionId, new Transaction(tokens[1], tokens[7], tokens[8]));
				break;
			}
		} catch (Exception e) {
			throw new ArmReaderException(Messages.getString("Analyzer.InvalidARMFile")); //$NON-NLS-1$
		}
	}

	/**
	 * Report error condition to the console.
	 * 
	 * @param errorMessage the specific error
	 */
	private void error(String errorMessage) {
		System.err.println(errorMessage);
	}

	/**
	 * Report error condition to the console.
	 * 
	 * @param line The ARM file line that was not understood
	 * @param errorMessage the specific error
	 */
	private void error(String line, String errorMessage) {
		System.err.println(MessageFormat.format(Messages.getString("Analyzer.ParsingError"), line, errorMessage)); //$NON-NLS-1$
	}

	/**
	 * Map hierarchy ordinals located in region/aggregate hints to names.
	 * 
	 * @param levels the region levels
	 * @return region levels with hierarchies as keys
	 */
	private Map mapLevels(String levels) {

		// Create a map of hierarchy names to levels.
		Map levelMap = new Hashtable();
		// Level strings have the form "count id level id level ...": "2 3 1 5 2" maps hierarchy 3
		// to level 1 and hierarchy 5 to level 2.
		String[] levTokens = levels.trim().split("\\s++"); //$NON-NLS-1$
		int numHierarchies = Integer.parseInt(levTokens[0].trim());
		for (int i = 1; i <= numHierarchies; i++) {
			String hierarchyId = levTokens[i * 2 - 1];
			// An id missing from allHierarchies yields a null key, and Hashtable.put then throws
			// NullPointerException.
			String hierarchyName = (String) allHierarchies.get(hierarchyId);
			Integer hierarchyLevel = Integer.valueOf(levTokens[i * 2].trim());
			levelMap.put(hierarchyName, hierarchyLevel);
		}
		return levelMap;
	}

	/**
	 * Get the completed, aggregated transactions after running.
	 * 
	 * @return The completed transactions.
	 */
	public Transaction[] getCompletedTransactions() {
		// Before doit has run, the array is empty.
		return (Transaction[]) completedTransactions.values().toArray(
				new Transaction[completedTransactions.values().size()]);
	}

	/**
	 * Accessor method. Returns the number of characters in the input file that were read and analyzed.
	 * 
	 * @return Returns the number of characters in the input file.
	 */
	public long getCharsRead() {
		return charsRead;
	}

	/**
	 * Accessor method. This is the number of transactions that had statistics recorded
	 * about them, i.e., a start time and a stop time.
	 * 
	 * @return Returns the number of completed transactions.
	 */
	public long getNumCompletedTransactions() {
		return numCompletedTransactions;
	}

	/**
	 * Accessor method.
	 * 
	 * @return Returns the allCubes.
	 */
	public Set getAllCubes() {
		// The set itself is returned, so a caller can change it.
		return allCubes;
	}

	/**
	 * Mutator method. Sets the cubeName.
	 * 
	 * @param cubeName The cubeName to set.
	 */
	public void setCubeName(String cubeName) {
		this.cubeName = cubeName;
	}

	/**
	 *  Mutator method. Sets the input file. This should be a file object that represents an existing file path.
	 * 
	 * @param inputFile The inputFile to set.
	 */
	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

	/**
	 * Mutator method. Sets the name of the character set to use to decode the file being read.
	 * For example, "UTF-8". Assuming your Java virtual machine supports this encoding.
	 * 
	 * @param charsetName the name of the character encoding
	 */
	public void setCharsetName(String charsetName) {
		// An unknown name makes doit throw UnsupportedEncodingException when the file is opened.
		this.charsetName = charsetName;
	}

}
