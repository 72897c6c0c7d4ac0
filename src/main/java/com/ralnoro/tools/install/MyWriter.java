/*
 * Creates the target's parent directories, then opens the file for writing, replacing any existing
 * content, with the default charset. outln always ends lines with "\r\n". Close flushes before
 * closing, so buffered text reaches the file.
 */
package com.ralnoro.tools.install;

import com.installshield.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MyWriter extends com.installshield.wizard.WizardAction
{
	BufferedWriter buff;
	
	MyWriter(String filename)
	    throws IOException
	{
		String dir = FileUtils.getParent(filename);
		File theDir = new File(dir);
		FileUtils.createDirs(theDir);
		
		FileOutputStream fos = new FileOutputStream(filename);
		OutputStreamWriter out = new OutputStreamWriter(fos);
		buff = new BufferedWriter(out);
	}

	void out(String s)
	    throws IOException
	{
		buff.write(s);
	}
	
	void outln()
		throws IOException
	{
		outln("");
	}

	void outln(String s)
		throws IOException
	{
		buff.write(s+"\r\n");
	}

	void Close()
	    throws IOException
	{
		buff.flush();
		buff.close();
	}

}
