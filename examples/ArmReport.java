import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import com.ralnoro.tools.armreader.Analyzer;
import com.ralnoro.tools.armreader.ArmReaderException;
import com.ralnoro.tools.armreader.Transaction;
import com.ralnoro.tools.armreader.TransactionComparator;

/**
 * Example use of the ARM log analyzer: reads an ARM log for one cube and prints its transactions
 * and the cubes the log names.
 * <pre>
 * java -cp "target/deployment-tools.jar:target/lib/*" examples/ArmReport.java LOG CUBE [SORT]
 * </pre>
 * SORT is one of occurrences, wall, wallavg, cpu, cpuavg, sys, sysavg, rows, rowsavg, regionlevels, aggrlevels.
 */
public class ArmReport {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ArmReport LOG CUBE [SORT]");
			System.exit(2);
		}
		Analyzer analyzer = new Analyzer();
		analyzer.setInputFile(new File(args[0]));
		analyzer.setCubeName(args[1]);
		try {
			analyzer.doit(null);
		} catch (ArmReaderException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}

		Transaction[] transactions = analyzer.getCompletedTransactions();
		if (args.length > 2) {
			Comparator sorter = TransactionComparator.lookup(args[2]);
			if (sorter == null) {
				System.err.println("unknown sort: " + args[2]);
				System.exit(2);
			}
			Arrays.sort(transactions, sorter);
		}
		System.out.println("Characters read: " + analyzer.getCharsRead());
		System.out.println("Completed transactions: " + analyzer.getNumCompletedTransactions());
		for (Transaction t : transactions) {
			System.out.printf("occurrences=%d wall=%.6f cpu=%.6f sys=%.6f rows=%d levels=%s aggregate=%s plugins=%s preAggregated=%b%n",
					t.getOccurrences(), t.getWallTime(), t.getCpuTime(), t.getSysTime(), t.getNumRows(),
					t.getRegionLevelsMap(), t.getAggrLevelsMap(), t.getPluginsMap(), t.isPreAggregated());
		}
		System.out.println("Cubes: " + analyzer.getAllCubes());
	}
}
