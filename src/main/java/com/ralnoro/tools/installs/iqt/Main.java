/*
 * Checks the files listed in an XML validation list under a home directory against their recorded
 * MD5 checksums, and writes the results as a timestamped HTML report. main checks the arguments,
 * unmarshal reads the list, and compare hashes each file with getMd5 and sorts the entries into
 * the static bucket vectors. exclusionList then moves matching entries out of the wrong-checksum
 * and not-found buckets into excludedFiles, and report renders every bucket in a fixed order. The
 * buckets and the silent flag are static state shared by these methods, so the methods must run in
 * that order and only once per process.
 */
package com.ralnoro.tools.installs.iqt;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.stream.StreamSource;

public class Main {

	/**
	 * Result buckets filled by compare and exclusionList and read by report; compare adds each
	 * list entry to at most one of them.
	 */
	private static Vector<ValidationType> checksumPass = new Vector<ValidationType>();
	private static Vector<ValidationType> checksumNotDetermined = new Vector<ValidationType>();
	private static Vector<ValidationType> checksumWrong = new Vector<ValidationType>();	
	private static Vector<ValidationType> fileNotFound = new Vector<ValidationType>();
	private static Vector<ValidationType> unknown = new Vector<ValidationType>();
	private static Vector<ValidationType> skipChecksum = new Vector<ValidationType>();
	private static Vector<ValidationType> missingValidationData = new Vector<ValidationType>();
	private static Vector<ValidationType> excludedFiles = new Vector<ValidationType>();
	/**
	 * Created only when silent is false, and every use of it in this class is guarded by a !silent
	 * check.
	 */
	private static ProgressMonitor pm;
	/**
	 * Set by the -silent option; that option also switches AWT to headless mode.
	 */
	private static boolean silent = false;

	public static void main(String[] args) throws Exception {

		String defaultLogPath = "InstallMisc/InstallLogs";
		String masterFileName = "ValidationFileList.xml";
		String reportFileName = "ValidationReport_";
		String metaDataFileName = "ValidationReport.xml";
		String sasHome = "";
		String redirectPath = "";
		File logDir;
		File outputDir;
		
		// Timestamp pattern for the report file name, so separate runs get separate reports unless
		// they start within the same second.
		String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		
	    boolean redirectOutput = false;
	    // Arguments are read only after validateArgs passes; it guarantees that -sashome and -out
	    // are followed by a value, which keeps args[i+1] in range below.
	    if (validateArgs(args)) {
	    	for (int i=0; i < args.length; i++) {
	    		if (args[i].equalsIgnoreCase("-sashome"))
	    			sasHome = args[i+1];
	    		// The headless property must be set before the first getDefaultToolkit call,
	    		// because the toolkit reads it when it starts.
	    		if (args[i].equalsIgnoreCase("-silent")) {
	    			silent = true;
	    			System.setProperty("java.awt.headless", "true");
	    			Toolkit.getDefaultToolkit();
	    		}
	    		if (args[i].equalsIgnoreCase("-out")) {
	    			redirectOutput = true;
	    			redirectPath = args[i+1];
	    		}
	    	}

	    	// The validation list is always read from the log directory under sasHome; -out
	    	// changes only where the report is written.
	    	logDir = new File(sasHome, defaultLogPath);
	    	if (redirectOutput) 
	    		outputDir = new File(redirectPath);
	    	else
	    		outputDir = logDir;
	
	    	File masterFilePath = new File(logDir, masterFileName);
	    	File reportFilePath = new File(outputDir, reportFileName + sdf.format(cal.getTime()) + ".html");

	    	if (!masterFilePath.exists()) {
	    		System.out.println("Cannot find metadata file required for validation: " + masterFilePath);
	    		System.exit(-1);
	    	}

	    	System.out.println("Validating files...");
	    	if (!silent) {
	    		pm = new ProgressMonitor();
	    	}

	    	// unmarshal prints the parse error and returns null, so a bad list ends the process
	    	// here with status -1.
	    	ValidationListType fileList = unmarshal(masterFilePath);
	    	if (fileList == null) {
	    		System.exit(-1);
	    	}
	    	// compare must run before exclusionList, which can only move entries that compare has
	    	// already put in checksumWrong or fileNotFound.
	    	compare(sasHome, fileList);

	    	exclusionList(sasHome);

	    	writeReport(report(sasHome), reportFilePath.toString());	    

	    	System.out.println("Validation complete. See " + reportFilePath + " for results.");

	    	if (!silent) {
	    		//  Add the file path to the message text
	    		pm.getStatusText().setText("");
	    		if (System.getProperty("os.name").startsWith("Windows")) {
	    			pm.getTextPane().setText( "<h4>Validation complete.  See <a href=\"file:\\\\" + reportFilePath + "\">" 
	    					+ reportFilePath + "</a> for details</h4>" );
	    		} else {
	    			pm.getTextPane().setText( "<h4>Validation complete.  See <a href=\"file://" + reportFilePath + "\">" 
	    					+ reportFilePath + "</a> for details</h4>" );
	    		}


	    		pm.getStatusPanel().add(pm.getTextPane());
	    		pm.validate();
	    		pm.pack();
	    	}
	    }
	}
	
	/**
	 * Uses the unmarshal overload that takes a declared type, so JAXB binds the document root to
	 * ValidationListType whatever the root element is named. When not silent, the entry count
	 * becomes the maximum of pm's bar.
	 */
	public static ValidationListType unmarshal(File valFile) throws JAXBException {

		// On a parse failure the error is printed and null is returned.
		ValidationListType fileData = null;

		try {
			JAXBContext jc = JAXBContext.newInstance(ValidationListType.class);
			Unmarshaller u = jc.createUnmarshaller();
			JAXBElement<ValidationListType> installJax = u.unmarshal(new StreamSource(valFile), ValidationListType.class);

			fileData = installJax.getValue();

		} catch (JAXBException e) {
			System.out.println("Unable to unmarshal the master validation file, " + valFile);
			e.printStackTrace();
		}
		if (!silent && fileData != null) {
			// This count includes the entries that compare skips by name, so it can exceed the
			// number of files actually processed.
			pm.getBar().setMaximum(fileData.sasfile.size());
		}
		return fileData;
	}

	/**
	 * Each entry's name is first tried as a path on its own; if nothing exists there, it is
	 * resolved under sashome. For example, a relative name lib/a.so that does not exist in the
	 * working directory becomes sashome/lib/a.so. errorCount counts entries placed in
	 * fileNotFound, checksumNotDetermined, checksumWrong or unknown.
	 */
	public static void compare(final String  sashome, final ValidationListType vlt) {

		List<ValidationType> fList = vlt.getSasfile();
		String pre = null;
		String post = null;
		int fileCount = 0;
		int errorCount = 0;
		for (ValidationType v : fList) {
			// Entries whose name contains this marker are dropped entirely: they go into no bucket
			// and are not counted in fileCount.
			if ( v.getName().contains("9.4_PREVIOUS") ) continue;
			File fullPath = new File(v.getName());
			File file = null;
			if (fullPath.exists()) {
				file = fullPath;
			} else {
				file = new File(sashome, v.getName());
			}
			String checkFile = file.toString();
			if (silent) {
				System.out.println(checkFile);
			}
			fileCount++;
			if (!silent) {
				pm.getStatusText().setText("Validating file " + fileCount + " of " + fList.size());
				pm.progress(fileCount);
			}

			// A missing file never gets a postChecksum, so the report prints null for it.
			if (file.exists()) {		

				pre = v.getChecksum();
				// getMd5 returns null on any read failure, and that null is stored as the post
				// checksum.
				post = Main.getMd5(checkFile);
				v.setPostChecksum(post);
				// The tests run in this order, so an entry with no recorded checksum is sorted by
				// the first test it meets.
				if (exclude(v.getName())) {
					Main.skipChecksum.add(v);
				}else if (pre == null) {
					Main.missingValidationData.add(v);
				}else if ( post == null) {
					Main.checksumNotDetermined.add(v);
					errorCount++;
				}else if (pre.equalsIgnoreCase(post)) {
					Main.checksumPass.add(v);
				}else if (!pre.equalsIgnoreCase(post)) {
					Main.checksumWrong.add(v);
					errorCount++;
				}else {
					Main.unknown.add(v);
					errorCount++;
				}
			}else {
				Main.fileNotFound.add(v);
				errorCount++;
			}
			if (!silent) {
				pm.getBottomLabel().setText(errorCount + " files with validation errors.");
			}

			// Sorts by prodcode only. Collections.sort is stable, so entries with the same
			// prodcode keep their list order.
			ValidationTypeComparator vc = new ValidationTypeComparator();
			Collections.sort(Main.checksumPass, vc);
			Collections.sort(Main.skipChecksum, vc);
			Collections.sort(Main.checksumNotDetermined, vc);
			Collections.sort(Main.checksumWrong, vc);
			Collections.sort(Main.unknown, vc);
			Collections.sort(Main.fileNotFound, vc);

		}

	}

	public static boolean exclude(String fileTypes) {

		boolean exclude = false;

		// .ini files
		if (fileTypes.endsWith(".ini"))
			exclude = true; 
		// .sas7bitm files
		if (fileTypes.endsWith(".sas7bitm"))
			exclude = true;

		return false;

	}	

	/**
	 * Each property key is a product code, and its value is a ';'-separated list of names. For
	 * example, abc=x/a.cfg;x/b.ini yields two names for product abc. Each name is looked up in the
	 * result buckets under that product code.
	 */
	public static void exclusionList(String sasHome) {

		Properties properties = new Properties();
		FileInputStream fis = null;

		try {
			// The path is relative, so the properties file is resolved against the working
			// directory, not against sasHome.
			fis = new FileInputStream(new File("ExclusionList.properties"));
			properties.load(fis);

			//  Loop through the list of products; each value is a ';'-separated list of files
			for (String prodCode : properties.stringPropertyNames()) {

				String[] names = properties.getProperty(prodCode).split(";");

				//  Loop through the files for each product in the exclusion list
				for (String name : names) {

					if (System.getProperty("os.name").startsWith("Windows")) {
						// Converts the separators on Windows so that the name compares equal to a
						// name written with backslashes.
						name = name.replace('/', '\\');
					}
					// A match becomes a new entry with only prodcode and name set, which is why
					// report prints no checksums for excluded files.
					if (exclusionFileExists(name, prodCode)) {
						ValidationType exclusion = new ValidationType();
						exclusion.setProdcode(prodCode);
						exclusion.setName(name);
						excludedFiles.add(exclusion);
					}
				}
			}
		} catch (IOException ioe) {
			System.out.println("Error opening file: ExclusionList.txt\n" + ioe); 
			if (!silent) {
				pm.getStatusText().setText("Error opening ExclusionList.txt. See log for details.");
			}

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					System.out.println("Error closing file: ExclusionList.txt\n" + ioe);
					if (!silent) {
						pm.getStatusText().setText("Error closing ExclusionList.txt. See log for details.");
					}
				}
			}
		}
	}

	//  This method will look for exclusion files and remove them from the checksumWrong 
	//  and fileNotFound buckets.
	public static boolean exclusionFileExists(String name, String prodCode) {

		// Looks in checksumWrong first, then in fileNotFound. Matching is exact and case-sensitive
		// on both the listed name and prodcode. Only the first match is removed, and the method
		// returns right after remove(), so iteration never continues over the changed Vector;
		// continuing would throw ConcurrentModificationException. Duplicate entries need one
		// exclusion name each.
		for (ValidationType vt : checksumWrong) {
			if (vt.getName().equals(name) && vt.getProdcode().equals(prodCode)) {
				checksumWrong.remove(vt);
				return true;
			}
		}

		for (ValidationType vt : fileNotFound) {
			if (vt.getName().equals(name) && vt.getProdcode().equals(prodCode)) {
				fileNotFound.remove(vt);
				return true;
			}
		}

		return false;

	}


	/**
	 * Builds the whole report as one string. Sections appear in the order the buckets are added
	 * below, excluded files first and passes last, and an empty bucket produces no section. Within
	 * a section, entries are numbered from 1 and every even-numbered entry gets the shaded div
	 * class.
	 */
	public static String report(String sashome) {

		// The 9 is only an initial capacity; eight buckets are added.
		Vector<Vector<ValidationType>> buckets = new Vector<Vector<ValidationType>>(9);

		buckets.add(excludedFiles);
		buckets.add(missingValidationData);
		buckets.add(checksumWrong);
		buckets.add(checksumNotDetermined);
		buckets.add(fileNotFound);
		buckets.add(unknown);
		buckets.add(skipChecksum);

		buckets.add(checksumPass);


		StringBuffer htmlBuffer = new StringBuffer();

		String startHTML = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" + 
				"<html>\n" + 
				"<head>\n" + 
				"<title>SAS Install Qualification Summary</title>\n" + 
				"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" >\n" + 
				"<style type=\"text/css\">\n" + 
				"body { font-family: Arial, Helvetica, sans-serif; font-size: 9pt;}\n" + 
				"div.alt { background-color:#eeeeee;}\n" + 
				" div{padding: 1em;width:100%;}\n" + 
				"</style>\n" + 
				"</head>\n" + 
				"<body>\n" ;

		String docHeading = "SAS Install Qualification Results";
		String sasHomePath = "SASHOME Path:  " + sashome; 
		String firstParagraph = "When the SAS Installation Qualification Tool is run, the resulting "
				+ "validation is based on the state of the system at the time the initial installation "
				+ "completed. The tool&#39;s validation detects most manual modifications that "
				+ "the user makes to the SAS software components after the initial installation. "
				+ "So, for example, when the user installs software after an initial installation "
				+ "&mdash;such as adding additional products to the install or applying "
				+ "maintenance&mdash; the tool should not flag the additional files as having "
				+ "changed."; 
		String secondParagraph = "However, modifications that the user makes to the configuration "
				+ "files (such as sasv9.cfg or INI files) will be flagged by the tool as having "
				+ "different checksum values as compared to the files that were originally "
				+ "installed on the system. In addition, renewing your SAS license will cause the "
				+ "tool to flag files that have changed, such as the core.sas7bcat file. Since "
				+ "these kinds of changes are expected, if any are found during the validation, "
				+ "they will be listed in the &#147;Excluded Files&#147; section.";
		String altOn = "<div class=\"alt\"><pre>\n";
		String altOff = "<div><pre>\n";

		String containerColor = "";
		String sectionDesc = "";
		int count=0;

		htmlBuffer.append(startHTML).append("<h1>").append(docHeading)
		.append("</h1>\n<h3>").append(sasHomePath).append("</h3>\n");
		htmlBuffer.append("<h4>").append(firstParagraph).append("</h4>\n");
		htmlBuffer.append("<h4>").append(secondParagraph).append("</h4><br>\n");

		for (Vector<ValidationType> vtVector : buckets) {

			//get header description
			String sectionHeader;

			// Buckets are matched by identity, not equals, because Vector.equals compares
			// contents, and any two empty buckets would then match the first test.
			if (vtVector == checksumWrong) {
				sectionHeader = "Checksum Data Does Not Match:";
				containerColor = "red";
				sectionDesc = "";
			} else if ( vtVector == missingValidationData) {
				sectionHeader = "Incomplete Validation Metadata:";
				containerColor = "red";
				sectionDesc = "";
			} else if (vtVector == skipChecksum) {
				sectionHeader = "Checksum Validation Voluntarily Skipped For Files:";
				containerColor = "purple";
				sectionDesc = "";
			} else if (vtVector == checksumNotDetermined) {
				sectionHeader = "Could Not Determine Checksum:";
				containerColor = "red";
				sectionDesc = "";
			} else if (vtVector == checksumPass) {
				sectionHeader = "Checksum Validation Passed:";
				containerColor = "green";
				sectionDesc = "";
			} else if (vtVector == fileNotFound) {
				sectionHeader = "Files Not Found";
				containerColor = "yellow";
				sectionDesc = "This list contains files that were originally in the SAS Software Depot but "
						+ "are no longer present at the time of this validation. No action is required unless "
						+ "a user expects to see a file that is no longer present. Because the file is not "
						+ "present, no validation can take place.";
			} else if (vtVector == excludedFiles) {
				// yellow
				sectionHeader = "Excluded Files";
				containerColor = "yellow";
				sectionDesc = "Excluded files are those for " + 
						"which the tool expected to find a difference. No action is required on the part " + 
						"of the user for these files.";
			} else {
				// Only the unknown bucket reaches this branch, since every other bucket is matched
				// above.
				sectionHeader = "Unknown Errors:";
				containerColor = "red";
				sectionDesc = "";
			}
			if (!vtVector.isEmpty()) {
				htmlBuffer.append("<fieldset style=\"border:1px solid ")
				.append(containerColor).append(";font-size:150%;\">\n")
				.append("<legend><b>")
				.append(sectionHeader).append("</b></legend>\n");

				if (!sectionDesc.isEmpty()) {
					htmlBuffer.append("<div>").append(sectionDesc).append("</div>\n");
				}

				// For three entries, count runs 1, 2, 3, which gives altOff, altOn, altOff.
				for ( ValidationType vt : vtVector) {
					count++;
					String div = "";
					if (count%2==0) 
						div=altOn;
					else
						div=altOff;
					htmlBuffer.append(div).append("\n[" + count + "]\n").append("SOFTWARE CODE:            ").append(vt.getProdcode());				
					htmlBuffer.append("\nFILE:                     <b>").append(vt.getName());
					// Excluded entries carry no checksums, so they close the block right after the
					// file name.
					if (vtVector != excludedFiles) {
						htmlBuffer.append("</b>\nPRE-INSTALL CHECKSUM:     ").append(vt.getChecksum());
						htmlBuffer.append("\nPOST-INSTALL CHECKSUM:    ").append(vt.getPostChecksum()).append("\n</pre></div>\n");
					}else {
						htmlBuffer.append("</b>\n</pre></div>\n");
					}
				}
				htmlBuffer.append("</fieldset><br>\n");

			}
			
			// Reset so that each section numbers its entries from 1 again.
			count = 0;
		}	
		

		htmlBuffer.append("</body>\n</html>\n");

		return htmlBuffer.toString();
	}

	public static void marshalXMLReport(){

	}

	/**
	 * Reads the file through a DigestInputStream, which feeds every byte read into the MD5 digest;
	 * the buffer contents are thrown away. Any exception, such as a missing file, prints a message
	 * and returns null. The finally block closes the streams again, and closing a stream twice
	 * does nothing.
	 */
	public static String getMd5(String filename){

		MessageDigest digester = null;
		FileInputStream fis = null;
		DigestInputStream dis = null;

		//returns MD5 checksum for a specified file
		try {
			// Open the file to be checksum'ed.
			fis = new FileInputStream(filename);

			// Read the file and generate the checksum.
			digester = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(fis, digester);

			byte[] bytes = new byte[8192];
			int count = dis.read(bytes);          
			// read never returns more than the buffer length, so the loop ends only at end of
			// stream.
			while( count != -1  && count <=8192 ) {
				count = dis.read(bytes); 
			}

			fis.close();
			dis.close();

		}catch (Exception e) {
			System.out.println("Error processing md5sum for file: " + filename);
			System.out.println(e);
			return null;
		}finally {
			try {
				if (dis != null) dis.close();
				if (fis != null) fis.close();
			} catch (IOException ioe) {
			}
		}

		return md5sumToString(digester);
	}

	/**
	 * Turns each of the 16 digest bytes into two lower-case hex digits, for 32 characters in all.
	 * A byte of -16 becomes 240, written as f0; a byte of 5 gives 5, padded to 05. digest() resets
	 * the digester, so call this only once per hash.
	 */
	public static String md5sumToString(MessageDigest digester){

		byte[] chk = digester.digest();

		String hexvalue = "";

		for(int i=0; i<chk.length; i++)
		{
			int bytevalue;

			if(chk[i] >= 0) bytevalue = ((int)chk[i]);
			else bytevalue = 256+((int)chk[i]);

			String hexvaluestring = Integer.toHexString(bytevalue);

			if(hexvaluestring.length() == 1)
			{
				hexvaluestring = "0" + hexvaluestring;
			}

			hexvalue += hexvaluestring;
		}

		return hexvalue;
	}

	/**
	 * Returns false after printing the error if the file cannot be written. try-with-resources
	 * closes the writer again after the explicit close, which is harmless.
	 */
	public static boolean writeReport(String content, String toFile) {

		// write the report file to disk
		try (FileWriter fout = new FileWriter(toFile)) {
			fout.write(content);
			fout.close();
		} catch (IOException e) {
			System.out.println("Error writing file:  " + toFile + "\n" + e);
			if (!silent) {
				pm.getStatusText().setText("Error writing report file.  See log for details.");
			}
			return false;
		} 
		return true;
	}
	
	/**
	 * Prints every problem it finds before returning. Any token starting with '-' must be
	 * -sashome, -silent or -out, in any case. -sashome and -out must be followed by an existing
	 * directory, and -sashome must appear. A token that does not start with '-' is not checked
	 * here.
	 */
	public static boolean validateArgs(String[] opts) {

		boolean validOptions = true;
		boolean sashomePassed = false;
		
		for (int i=0; i < opts.length; i++) {
			if (opts[i].startsWith("-") && !(opts[i].equalsIgnoreCase("-sashome") || opts[i].equalsIgnoreCase("-silent") || opts[i].equalsIgnoreCase("-out"))) {
				validOptions = false;
				System.out.println("Invalid option: " + opts[i] + ". Acceptable options: \"-sashome\", \"-silent\", \"-out\".");
			}
			else if (opts[i].equalsIgnoreCase("-sashome")) {
				sashomePassed = true;
				// Rejecting -sashome as the last token keeps main's args[i+1] read in range.
				if (i == opts.length-1 ) {
					validOptions = false;
					System.out.println("No path passed with -sashome. Option must be followed by a path.");
				}
				else {
					File path = new File(opts[i+1]);
					if ( !path.isDirectory() ) {
						validOptions = false;
						System.out.println("SASHOME path \"" + opts[i+1] + "\" is not valid.");
					}
					else {
						if (!path.canWrite()) {
						}
					}
				}
			}
			else if (opts[i].equalsIgnoreCase("-out")) {
				if ( i == opts.length-1 ) {
					validOptions = false;
					System.out.println("-out must be followed by a path. Please run again using -out with a valid path.");
				}
				else {
					File path = new File(opts[i+1]);
					if ( !path.isDirectory() ) {
						validOptions = false;
						System.out.println("The path \"" + opts[i+1] + "\" is not valid.  Please run again using -out with a valid path.");
					}
					else if (!path.canWrite()) {
					}
				}
			}
		}
		if (!sashomePassed) {
			validOptions = false;
			System.out.println("Missing -sashome option.  Please run again with required -sashome option and path.");
		}
		return validOptions;
	}
}
