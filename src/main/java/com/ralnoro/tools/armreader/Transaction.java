package com.ralnoro.tools.armreader;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a transaction for MDStudio that encompasses all of the information which is desirable to collect about a single transaction.<br>
 * There are two stages in the life of Transaction object: Period before the transaction completes; and period after.<br>
 * Transaction.stop signals the end of the first period and the commencement of the second, known as the aggregated period.<br>
 * Any further finalizing activity which is to be done once all transactions have run should be placed after the aggregated period starts.<br>
 */
public class Transaction {

	// Helper object to split strings at dot boundaries.
	private static final StringSplitter dotSplitter = StringSplitter.compile('.');
	/**
	 * Must equal the length of pluginNames; getPluginsMap indexes both with the same value.
	 */
	private static final int NUM_PLUGINS = 4;

	// Plugin names by index: CSPDS (OLE DB) = 0, CSAS (ROLAP) = 1, CACHE = 2, MOLAP = 3
	private static final String[] pluginNames =
		{
			Messages.getString("Transaction.CSPDS"), //$NON-NLS-1$
			Messages.getString("Transaction.CSAS"), //$NON-NLS-1$
			Messages.getString("Transaction.CACHE"), //$NON-NLS-1$
			Messages.getString("Transaction.MOLAP") }; //$NON-NLS-1$

	// The time that this transaction took to complete when ran the first time.
	private double wallTime;
	private double cpuTime;
	private double sysTime;

	// How many times this transaction was ran (usually almost always 1). All of the above times are a summation of the times from
	// all transactions.
	private int occurrences;

	// The level of all query regions available for this request.
	private String regionLevels;

	// The level of the select aggregate area.
	private String aggrLevels;

	// Was there an aggregated area which was as detailed?
	private boolean preAggregated;

	// The number of rows returned as this transaction runs.
	private long numRows;

	// Usage counts of each plugin.
	private long[] plugins;

	// The region and aggregate levels mapped by their relative indices.
	private Map regionLevelsMap;
	private Map aggrLevelsMap;

	/**
	 * Create a transaction representing this start occurrence. At the start of the object and the aggregated period,
	 * the fields contain decoded SAS times set at transaction start. After completion, the fields independently store the time
	 * difference between the time at stop and the time at start.
	 *
	 * @param wall transaction wall time
	 * @param cpu transaction cpu time
	 * @param sys transaction system time
	 */
	protected Transaction(String wall, String cpu, String sys) {
		// Until stop is called these fields hold absolute start times, not durations.
		wallTime = decodeSASTime(wall);
		cpuTime = decodeSASTime(cpu);
		sysTime = decodeSASTime(sys);
		occurrences = 1;

		//Allocate the plugins data
		plugins = new long[NUM_PLUGINS];
	}

	/**
	 * Receive the stop (completion) time of a transaction and store all of its temporal metrics in a form that can be aggregated
	 * with another stop time should another one come in; also, turn this part of the object into a representation of the
	 * difference between the start time and the stop time.
	 *
	 * @param wall transaction wall time
	 * @param cpu transaction cpu time
	 * @param sys transaction system time
	 * @param rows for rows returned
	 * @param plugin plugin used
	 * @param regionLevels the levels as they were found
	 * @param aggrLevels the levels as they were found
	 * @param preAggregated whether some qualifier matched aggregate area
	 */
	protected void stop(
		String wall,
		String cpu,
		String sys,
		String rows,
		String plugin,
		String regionLevels,
		String aggrLevels,
		boolean preAggregated) {

		// Make these times differences from their original values.
		wallTime = decodeSASTime(wall) - wallTime;
		cpuTime = decodeSASTime(cpu) - cpuTime;
		sysTime = decodeSASTime(sys) - sysTime;
		// numRows is replaced, not added to, so stop must run only once for each Transaction.
		numRows = Long.parseLong(rows);

		// Keep track of what plugin was used
		// There's a lot going on on one line below.  parse the plugin number from the input string
		// and then just put a single 1 into the array with the number parsed as the index
		plugins[Integer.parseInt(plugin)] = 1;

		// Store the relevant cube levels and whether the region was pre-aggregated
		this.regionLevels = regionLevels;
		this.aggrLevels = aggrLevels;
		this.preAggregated = preAggregated;
	}

	/**
	 * Collect the statistics of two transactions.<br>
	 * This method should be called only in the aggregate transaction area of the datatype.
	 *
	 * @param transaction aggregate this transaction with another
	 */
	protected void aggregateWith(Transaction transaction) {

		// Add all timed states.
		wallTime += transaction.getWallTime();
		cpuTime += transaction.getCpuTime();
		sysTime += transaction.getSysTime();
		numRows += transaction.getNumRows();

		// Count instances.
		occurrences += transaction.getOccurrences();

		// Warn when the pre-aggregated flags differ.
		if (preAggregated != transaction.isPreAggregated())
			System.err.println(Messages.getString("Transaction.NoMatch")); //$NON-NLS-1$
		
		// Add plugins to count full list of plugins used by all transactions
		for(int i=0; i<plugins.length; i++){
			// Both arrays have NUM_PLUGINS entries because every instance allocates them in the
			// constructor.
			plugins[i] += transaction.getPlugins()[i];
		}

		// Only set it to true if it is true in both; otherwise false
		this.preAggregated = this.preAggregated && transaction.isPreAggregated();
	}

	/**
	 * Decode an ARM time string of the form seconds.microseconds into seconds.
	 * 
	 * @param sasTime ARM time string
	 * @return the decoded time value
	 */
	public static double decodeSASTime(String sasTime) {
		String[] tokens = dotSplitter.split(sasTime);
		// The fraction is read as a count of microseconds: "12.5" gives 12.000005, not 12.5. A
		// string with no dot throws ArrayIndexOutOfBoundsException.
		return Integer.parseInt(tokens[0]) + Integer.parseInt(tokens[1]) / 1000000.0;
	}

	/**
	 * Accessor method. Returns the cpu time it took to run this transaction. This should be the summation of the cpu time of all
	 * the times this transaction ran.
	 *
	 * @return cpu time that this transaction took to run.
	 */
	public double getCpuTime() {
		return cpuTime;
	}

	/**
	 * Accessor method. Returns the system time it took to run this transaction. This should be the summation of the system time
	 * of all the times this transaction ran.
	 *
	 * @return system time that this transaction took to run.
	 */
	public double getSysTime() {
		return sysTime;
	}

	/**
	 * Accessor method. Returns the wallTime it took to run this transaction. This should be the summation of the wall time of all
	 * the times this transaction ran.
	 *
	 * @return wall time that this transaction took to run.
	 */
	public double getWallTime() {
		return wallTime;
	}

	/**
	 * Accessor method. Return the region levels string for the transaction.
	 *
	 * @return The regionLevels.
	 */
	public String getRegionLevels() {
		return regionLevels;
	}

	/**
	 * Accessor method. Returns the aggregate level of the transaction.
	 *
	 * @return The aggLevels.
	 */
	public String getAggrLevels() {
		return aggrLevels;
	}

	/**
	 * Accessor method.
	 *
	 * @return The occurrences of this transaction. This will be greater than 1 is this is an aggregate transaction.
	 */
	public int getOccurrences() {
		return occurrences;
	}

	/**
	 * Accessor method. Returns a flag of whether the MDStudio request looked solely in the aggregate area.<br>
	 * When transaction occurrences have been aggregated, this is true only if it was true in <b>all</b> instances.
	 *
	 * @return True or false if the data is pre-aggregated.
	 */
	public boolean isPreAggregated() {
		return preAggregated;
	}

	/**
	 * Get the data set row count metric.
	 *
	 * @return The number of rows.
	 */
	public long getNumRows() {
		return numRows;
	}

	/**
	 * Get the plugin usage counts.
	 *
	 * @return plugins.
	 */
	private long[] getPlugins() {
		return plugins;
	}

	/**
	 * Get the non zero plugin counts
	 *
	 * @return Map of non-zero plugin counts
	 */
	public Map getPluginsMap(){
		Map map = new HashMap(plugins.length);
		for(int i=0; i<plugins.length; i++){
			// Only report plugins that were used
			if(plugins[i] != 0)
				map.put(pluginNames[i], new Long(plugins[i]));
		}
		return map;
	}

	/**
	 * Mutator method. Store the map of all levels this transaction involves.
	 *
	 * @param levels The levels to store.
	 */
	protected void setRegionLevelsMap(Map levels) {
		regionLevelsMap = levels;
	}

	/**
	 * Mutator method. Store the map of all levels this transaction's aggregate area involves.
	 *
	 * @param levels The levels to store.
	 */
	protected void setAggrLevelsMap(Map levels) {
		aggrLevelsMap = levels;
	}

	/**
	 * Accessor method.
	 *
	 * @return Returns the levels.
	 */
	public Map getRegionLevelsMap() {
		return regionLevelsMap;
	}

	/**
	 * Accessor method. Returns the cache's aggregation levels.
	 *
	 * @return The levels.
	 */
	public Map getAggrLevelsMap() {
		return aggrLevelsMap;
	}
}
