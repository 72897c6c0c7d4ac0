package com.ralnoro.tools.installs.it.zos;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParserImpl;

/**
 * Parses the job list of the z/OS FTP JES interface (LIST with SITE FILETYPE=JES), which
 * FTPHelper loads by name. A job line reads
 * <pre>
 * JOBNAME  JOBID    OWNER    STATUS CLASS ...
 * IBMUSERA JOB00042 IBMUSER  OUTPUT A        RC=0000 3 spool files
 * </pre>
 * and becomes an FTPFile named by the job id, with the owner as user and the status (INPUT,
 * ACTIVE or OUTPUT) as group. The heading and any other line give null.
 */
public class JESFTPEntryParser extends FTPFileEntryParserImpl {

	public FTPFile parseFTPEntry(String entry) {
		String[] fields = entry.trim().split("\\s+");
		if (fields.length < 4 || !fields[1].matches("(JOB|STC|TSU|J|S|T)\\d+")) {
			return null;
		}
		FTPFile file = new FTPFile();
		file.setRawListing(entry);
		file.setType(FTPFile.FILE_TYPE);
		file.setName(fields[1]);
		file.setUser(fields[2]);
		file.setGroup(fields[3]);
		return file;
	}
}
