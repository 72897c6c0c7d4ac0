/*
 * Wraps a stream so that a leading UTF-8 byte order mark is consumed and reported: the constructor
 * reads up to four bytes, records UTF-8 when the first three are the mark, and pushes the
 * remaining bytes back for normal reading.
 */
package com.ralnoro.tools.installs.it;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class UnicodeInputStream extends PushbackInputStream
{
	private static final int BOM_SIZE = 4;

	private String encoding;

	public UnicodeInputStream(String name) throws FileNotFoundException, IOException
	{
		this(new FileInputStream(name));
	}

	public UnicodeInputStream(File file) throws FileNotFoundException, IOException
	{
		this(new FileInputStream(file));
	}

	public UnicodeInputStream(InputStream in, int size) throws IOException
	{
		this(in);
	}

	public UnicodeInputStream(InputStream in) throws IOException
	{
		super(in, BOM_SIZE);

		byte[] bom = new byte[BOM_SIZE];
		// n may be below four, or -1 on an empty stream, which makes unread negative so nothing is
		// pushed back.
		int n = read(bom, 0, bom.length);

		// Only the UTF-8 byte order mark is recognised; anything not part of it is pushed back
		int i = BOM_SIZE;
		while ((encoding == null) && (i > 0))
		{
			switch (i)
			{
				case 3:
						if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF))
							encoding = "UTF-8";
						break;
			}
			if (encoding == null)
				--i;
		}

		// i is 3 after a match and 0 otherwise; for EF BB BF 41, n is 4 and only 41 is pushed
		// back, so the next read returns it.
		int unread = n - i;

		if (unread > 0)
			unread(bom, (n - unread), unread);
  }

	/**
	 * null when no UTF-8 mark was found.
	 */
	public String getEncoding()
  {
  	return encoding;
  }
}
