package com.ibm.jzos;

import java.io.File;

/**
 * Stand-in for IBM's z/OS Java library (com.ibm.jzos): reads the directory of the PDS allocated to
 * a DD name (see ZFile) as 256-byte directory blocks. The stand-in PDS is a folder; as on z/OS a
 * block holds up to 21 member entries of 12 bytes, so the number of blocks follows the number of
 * members. The bytes of a block are left zero.
 */
public abstract class RecordReader {

	private static final int BLOCK = 256;
	private static final int ENTRIES_PER_BLOCK = 21;

	public static RecordReader newReaderForDD(String ddName) throws ZFileException {
		final String dd = ddName.toUpperCase();
		String dsn = ZFile.allocations.get(dd);
		if (dsn == null) {
			throw new ZFileException("DD " + dd + " is not allocated");
		}
		File pds = ZFile.datasetFile(dsn);
		String[] members = pds.list();
		if (members == null) {
			throw new ZFileException(dsn + " is not a partitioned data set");
		}
		// a directory always has one block, which also holds the end marker
		final int blocks = members.length / ENTRIES_PER_BLOCK + 1;
		return new RecordReader() {
			private int read = 0;

			public String getDDName() {
				return dd;
			}

			public int read(byte[] buffer) {
				if (read >= blocks) {
					return -1;
				}
				read++;
				int length = Math.min(buffer.length, BLOCK);
				java.util.Arrays.fill(buffer, 0, length, (byte) 0);
				return length;
			}

			public void close() {
			}
		};
	}

	public abstract String getDDName();

	/** Reads the next directory block into buffer; -1 at the end of the directory. */
	public abstract int read(byte[] buffer) throws ZFileException;

	public abstract void close() throws ZFileException;
}
