/*
 * Declares file operations addressed by path strings, from existence and directory checks and path
 * joining to streams and copying, with separator() exposing the implementation's path separator.
 */
package com.ralnoro.tools.installs.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractList;

public interface FileSystem {
	
	boolean isDirectory(String path);

	boolean mkdirs(String path);

	String getAbsolutePath(String path);

	String getCanonicalPath(String path) throws Exception;

	/**
	 * Returns the absolute path formed by appending each non-null node to path.
	 * 
	 * @param path
	 * @param node
	 * @return
	 */
	String append(String path, String... node);
	
	/**
	 * List form of the varargs append above; this interface states no rule for null elements in
	 * the list.
	 */
	String append(String path, AbstractList<String> nodes);

	String getParent(String path);
	
	InputStream getInputStream(String path);
	
	OutputStream getOutputStream(String path);

	String[] getChildren(String path);
	
	boolean isFile(String path);
	
	boolean exists(String path);
	
	String separator();
	
	/**
	 * Copying is offered for path strings, File objects and open streams; each overload reports
	 * failure as IOException.
	 */
	void copyFile(String sourceFile, String destFile) throws IOException;

	void copyFile(File sourceFile, File destFile) throws IOException;

	void copyStream(InputStream is, OutputStream os) throws IOException;
}
