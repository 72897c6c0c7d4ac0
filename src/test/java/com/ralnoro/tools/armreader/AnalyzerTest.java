/*
 * Checks the ARM log analyzer on small logs written to a temporary directory. Most cases go
 * through analyze, which sets the cube name and input file and calls doit; one runs the ArmReport
 * example program in a separate Java process and reads its printed report. Every valid log begins
 * with header(), because the class and hierarchy/region records must come before any start or stop
 * record. The assertions cover merged transactions, their times and counts, and the set of cube
 * names seen.
 */
package com.ralnoro.tools.armreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.tools.testutil.JavaRun;

class AnalyzerTest {

    /**
     * Padding the cube name to 32 characters keeps the fixed-width fields after it aligned in
     * header(). The lowercase "sales" passed to setCubeName still matches these uppercase records,
     * as the assertions show.
     */
    private static final String CUBE = String.format("%-32s", "SALES");

    @TempDir
    Path tmp;

    /** class records, a hierarchy (id 1 = Time) and a region R1 at Time level 2 */
    private static String header() {
        return "G,99.000000,2,1,OLAP_SESSION,session\n"
                + "G,99.000000,2,2,DATA_QUERY,query\n"
                + "U,99.500000,2,1,10,0.000000,0.000000,2," + CUBE + "1   " + String.format("%-32s", "Time") + "\n"
                + "U,99.600000,2,2,20,0.000000,0.000000,2," + CUBE + String.format("%-16s", "R1") + "1 1 2\n";
    }

    /**
     * Any exception from doit passes straight out of this helper, so malformedFilesThrow can
     * assert on it directly.
     */
    private Analyzer analyze(String log) throws Exception {
        Path file = tmp.resolve("test.arm");
        Files.writeString(file, log);
        Analyzer analyzer = new Analyzer();
        analyzer.setCubeName("sales");
        analyzer.setInputFile(file.toFile());
        analyzer.doit(null);
        return analyzer;
    }

    @Test
    void exampleReportsTransactionAndCubes() throws Exception {
        Path file = tmp.resolve("test.arm");
        // Wall, cpu and sys in the expected report are the differences between the P and S
        // records: 102.5 - 100.0 = 2.5, 2.0 - 1.0 = 1.0 and 0.75 - 0.5 = 0.25.
        Files.writeString(file, header() + "S,100.000000,2,2,20,1.000000,0.500000\n"
                + "P,102.500000,2,2,20,2.000000,0.750000,0,R1,R1,42,3,0,SALES\n");
        // the analyzer is a library: the example program beside the part drives it
        JavaRun.Result r = JavaRun.run(tmp.toFile(), Path.of("examples/ArmReport.java").toAbsolutePath().toString(),
                file.toString(), "sales");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Completed transactions: 1"), r.output);
        assertTrue(r.output.contains("occurrences=1 wall=2.500000 cpu=1.000000 sys=0.250000 rows=42 levels={Time=2}"
                + " aggregate={Time=2} plugins={MOLAP=1} preAggregated=true"), r.output);
        assertTrue(r.output.contains("Cubes: [SALES]"), r.output);
    }

    @Test
    void sameLevelsAggregateAndOtherCubesAreOnlyListed() throws Exception {
        // Transactions 20 and 21 share cube SALES and the same levels, so they merge into one
        // Transaction with 2 occurrences. Wall time is (101 - 100) + (203 - 200) = 4.0, and rows
        // are 10 + 5 = 15. Transaction 22 names cube OTHER, so it is only listed in getAllCubes.
        Analyzer analyzer = analyze(header()
                + "U,99.700000,2,2,20,0.000000,0.000000,2," + CUBE + String.format("%-16s", "R2") + "1 1 2\n"
                + "U,99.800000,2,1,11,0.000000,0.000000,2," + String.format("%-32s", "OTHER") + "1   Geo\n"
                + "S,100.000000,2,2,20,1.000000,0.500000\n"
                + "P,101.000000,2,2,20,2.000000,0.500000,0,R1,R1,10,3,0,SALES\n"
                // continued transaction: its times are in fields 7 and 8
                + "C,200.000000,2,2,21,0,0,1.000000,0.500000\n"
                + "P,203.000000,2,2,21,3.000000,0.500000,0,R2,R1,5,0,0,SALES\n"
                + "S,300.000000,2,2,22,1.000000,0.500000\n"
                + "P,301.000000,2,2,22,2.000000,0.500000,0,R1,R1,7,3,0,OTHER\n");
        // Only one entry is expected because transaction 22 belongs to a different cube than the
        // one selected.
        Transaction[] transactions = analyzer.getCompletedTransactions();
        assertEquals(1, transactions.length);
        Transaction t = transactions[0];
        assertEquals(2, t.getOccurrences());
        assertEquals(4.0, t.getWallTime(), 1e-9);
        assertEquals(15, t.getNumRows());
        assertFalse(t.isPreAggregated());
        assertEquals(Map.of("MOLAP", 1L, "CSPDS", 1L), t.getPluginsMap());
        assertEquals(Set.of("SALES", "OTHER"), analyzer.getAllCubes());
    }

    /**
     * Each malformed case must end in ArmReaderException rather than another exception or a
     * partial result.
     */
    @Test
    void malformedFilesThrow() {
        // a line of fewer than three fields
        assertThrows(ArmReaderException.class, () -> analyze(header() + "S,1\n"));
        // records before the class records
        assertThrows(ArmReaderException.class, () -> analyze("S,100.000000,2,2,20,1.000000,0.500000\n"));
        // a hierarchy buffer that is too short
        assertThrows(ArmReaderException.class,
                () -> analyze("G,1.0,2,1,OLAP_SESSION,s\nG,1.0,2,2,DATA_QUERY,q\nU,1.0,2,1,10,0,0,2,SALES\n"));
    }
}
