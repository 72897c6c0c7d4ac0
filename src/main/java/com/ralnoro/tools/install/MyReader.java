/*
 * Reads a file line by line with the platform default charset. GetLine returns null at end of file
 * and also after a read error, which is printed rather than thrown, so callers stop reading as if
 * the file had ended.
 */
package com.ralnoro.tools.install;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyReader extends com.installshield.wizard.WizardAction
{
	BufferedReader buff;
	
	MyReader(String filename)
	    throws IOException
	{
		FileInputStream fis = new FileInputStream(filename);
		InputStreamReader in = new InputStreamReader(fis);
		buff = new BufferedReader(in);
	}
	
	String GetLine()
	{
		String result = null;
		
		try
		{
			result = buff.readLine();
		}
		catch (IOException e)
		{
			System.out.println("Error reading");
		}
		
		return result;
	}

	void Close()
			throws IOException
	{
		buff.close();
	}
}
