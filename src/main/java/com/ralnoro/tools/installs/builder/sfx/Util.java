package com.ralnoro.tools.installs.builder.sfx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * class that implements the following:  utility methods for installs
 */
public class Util
{

	private static final long	serialVersionUID	= 0L;

	/** property strings for compare_by property 	 */
	protected static Vector<String>   _properties       = new Vector<String>();

	/** mvs data set file suffixes 	 */
	protected static Vector<String>   _mvsTypes         = new Vector<String>();

	/** property strings for default property values 	 */
	protected static Vector<String>   _defaultPropertyValues = new Vector<String>();

	/** map of umask values to digit notation 	 */
	protected static ArrayList<String> _umaskMap         = new ArrayList<String>();

	/** default description for install 	 */
	private static String             _description;

	/** name of install.xml file 	 */
	private static String             _schemaFilename    = null;

	/** property identifier 	 */
    public static String              INCLUDE            = "include";

    /** property identifier 	 */
    public static String              NAME               = "name";

    /** property identifier 	 */
    public static String              TYPE               = "type";

    /** property identifier 	 */
    public static String              COMPARE_BY         = "compareby";

    /** property identifier 	 */
    public static String              EQUATE             = "equate";

    /** property identifier 	 */
    public static String              PERMISSIONS        = "permissions";

    /** property identifier 	 */
    public static String              OWNER              = "owner";

    /** property identifier 	 */
    public static String              GROUP              = "group";

    /** property identifier 	 */
    public static String              BACKUP             = "backup";

    /** property identifier 	 */
    public static String              REGISTER           = "register";

    /** property identifier 	 */
    public static String              SHARED             = "shared";

    /** property identifier 	 */
    public static String              REGISTRY_KEY       = "registrykey";

    /** property identifier 	 */
    public static String              REGISTRY_VALUE     = "registryval";

    /** property identifier 	 */
    public static String              REBOOT             = "reboot";

    /** property identifier 	 */
    public static String              UNINSTALL          = "uninstall";

    /** default compare value 	 */
    public static String              DATE               = "DATE";

    /** default equate value 	 */
    public static String              DEFAULT_EQUATE     = "greaterthan";

    /** default value 	 */
    public static String              DEFAULT            = "default";

    /** default value 	 */
    public static String              EMPTY              = "";

    /** default value 	 */
    public static String              FALSE              = "false";

    /** default value 	 */
    public static String              TRUE               = "true";

	/** collection of compare-by values 	 */
	public static String[]            compareValues      = { "NONE", "DATE", "VERSION", "CHECKSUM" };

	/** collection of file type values 	 */
	public static String[]            typeValues         = { "file", "directory" };

	/** collection of equate-to values 	 */
	public static String[]            equateValues       = { "equals", "lessthan", "lessthanequals", "greaterthan",
            											   "greaterthanequals" };

	static
	{

		// Order matters, as getDefaultPropertyValues is matched against this list by position.
		_properties.add(Util.COMPARE_BY);
		_properties.add(Util.EQUATE);
		_properties.add(Util.PERMISSIONS);
		_properties.add(Util.OWNER);
		_properties.add(Util.GROUP);
		_properties.add(Util.BACKUP);
		_properties.add(Util.REGISTER);
		_properties.add(Util.SHARED);
		_properties.add(Util.REGISTRY_KEY);
		_properties.add(Util.REGISTRY_VALUE);
		_properties.add(Util.REBOOT);
		_properties.add(Util.UNINSTALL);

		// Holds one default per entry of _properties, in the same order, so index i here is the
		// default for property i. Adding or reordering a property without doing the same here
		// shifts every later default.
		_defaultPropertyValues.add(Util.DATE);
		_defaultPropertyValues.add(Util.DEFAULT_EQUATE);
		_defaultPropertyValues.add(Util.EMPTY);
		_defaultPropertyValues.add(Util.DEFAULT);
		_defaultPropertyValues.add(Util.DEFAULT);
		_defaultPropertyValues.add(Util.TRUE);
		_defaultPropertyValues.add(Util.FALSE);
		_defaultPropertyValues.add(Util.FALSE);
		_defaultPropertyValues.add(Util.EMPTY);
		_defaultPropertyValues.add(Util.EMPTY);
		_defaultPropertyValues.add(Util.FALSE);
		_defaultPropertyValues.add(Util.TRUE);

		// The list index is the octal digit for the permission triple, and getUmask depends on
		// this, so the order must stay 0..7.
		_umaskMap.add(0, "---");
		_umaskMap.add(1, "--x");
		_umaskMap.add(2, "-w-");
		_umaskMap.add(3, "-wx");
		_umaskMap.add(4, "r--");
		_umaskMap.add(5, "r-x");
		_umaskMap.add(6, "rw-");
		_umaskMap.add(7, "rwx");

		// Entries are lowercase and include the dot, because getMVSType compares the lowercased
		// result of getSuffix, which keeps the dot.
		_mvsTypes.add(".sdl");
		_mvsTypes.add(".xrg");
		_mvsTypes.add(".seq");
		_mvsTypes.add(".xmt");
		_mvsTypes.add(".pax");

	}

	/**
	 * The get MVS file type method
	 * @param type - string representing file for comparison
	 * @return - boolean value for determined type
	 */
	public static boolean getMVSType(final String type)
	{

		final String suffix = Util.getSuffix(type);

		return (Util._mvsTypes.contains(suffix.toLowerCase()));

	}

	/**
	 * method for accessing default compare-by properties
	 * @return Vector object containing a collection of default properties
	 */
	public static Vector<String> getProperties()
	{

		return (Util._properties);

	}

	/**
	 * method for accessing default compare-by values
	 * @return Vector object containing a collection of default values
	 */
	public static Vector<String> getDefaultPropertyValues()
	{

		return (Util._defaultPropertyValues);

	}

	/**
	 * The set install description method
	 * @param description - description of this install
	 */
	public static void setDescription(final String description)
	{

		Util._description = description;

	}

	/**
	 * The get install description method
	 * @return - string representing install description
	 */
	public static String getDescription()
	{

		return (Util._description);

	}

	/**
	 * The get install descriptor method
	 * @return - string representing installation process descriptor
	 */
	public static String getInstallSchemaFilename()
	{

		return (Util._schemaFilename);

	}

	/**
	 * The set install descriptor method
	 * @param filename - filename for the descriptor file
	 */
	public static void setInstallSchemaFilename(final String filename)
	{

		Util._schemaFilename = filename;

	}

	/**
	 * The get filename prefix method
	 * @param name - string representing filename to parse
	 * @return - string detailing contents of filename
	 */
	public static String getPrefix(final String name)
	{

		String prefix = "";

		if (null != name)
		{

			final int index = name.lastIndexOf('.');
			if (index >= 0)
			{

				// Strips only the last suffix, so "a.tar.gz" gives "a.tar"; a name with no dot
				// gives "" rather than the name.
				prefix = name.substring(0, index);

			}

		}

		return (prefix);

	}

	/**
	 * The get filename name method
	 * @param pathToFile - string representing filename to parse
	 * @return - string detailing contents of filename
	 */
	public static String getName(final String pathToFile)
	{

		String name = "";

        if (null != pathToFile)
        {

            int index = pathToFile.lastIndexOf(File.separator);
            if (index >= 0)
            {

                // The post-increment has no effect, so the result starts with the separator, e.g.
                // "/tmp/a.txt" gives "/a.txt"; a path with no separator gives "", not the bare
                // name.
                name = pathToFile.substring(index++, pathToFile.length());

            }

        }

        return (name);

    }

	/**
	 * The get filename suffix method
	 * @param pathToFile - string representing filename to parse
	 * @return - string detailing contents of filename
	 */
	public static String getSuffix(final String pathToFile)
	{

		String suffix = "";

		if (null != pathToFile)
		{

			int index = pathToFile.lastIndexOf('.');
			if (index >= 0)
			{

				// The post-increment has no effect on the substring, so the returned suffix
				// includes the dot, e.g. "a.tar.gz" gives ".gz"; a name with no dot gives "".
				suffix = pathToFile.substring(index++, pathToFile.length());

			}

		}

		return (suffix);

	}

	/**
	 * The determine whether path is link method
	 * @param file - file to test for link flag
	 * @return - boolean indicating whether file is link
	 */
	public static boolean isLink(final File file)
	{

		try
		{

			if (!file.exists())
			{

				return (false);

			}

			final String canPath = file.getCanonicalPath();
			final String absPath = file.getAbsolutePath();

			// A path whose canonical form differs from its absolute form counts as a link, so
			// relative segments like ".." in the path also make this true.
			return (!absPath.equals(canPath));

		}
		catch (final IOException ex)
		{

			System.out.println("isLink() Failed :" + ex);

		}

		// Reached only when resolving the canonical path fails; such a file is then treated as a
		// link.
		return (true);

	}

	/**
	 * The load zip file method
	 * @param f - zip file in question
	 * @return - Vector object containing a listing of the zip files contents
	 */
	@SuppressWarnings("unchecked")
	public static Vector<String> loadZip(final File f)
	{

		final Vector<String> data = new Vector<String>();

		try
		{

			final ZipFile zip = new ZipFile(f);

			final Enumeration files = zip.entries();
			while (files.hasMoreElements())
			{

				final ZipEntry entry = (ZipEntry) files.nextElement();

				if (entry.isDirectory())
				{

					System.out.println("directory :" + entry.getName());

				}

				data.add(entry.getName());

			}

		}
		catch (final Exception e)
		{

			System.out.println("loadZip Failed..." + e);

		}

		return (data);

	}

	/**
	 * The load local directory with no sub-directories method
	 * @param root - directory to read
	 * @return - List object containing a collection of file names within the local directory
	 */
	public static List<String> loadLocalList(final File root)
	{

		final List<String>		   allChildDirectories = new ArrayList<String>();

		try
		{

			// The root's own path is always the first element, even when listing fails.
			allChildDirectories.add(root.getAbsolutePath());

			final File[]               allChildren = root.listFiles();

			for (int i = 0; i < allChildren.length; i++)
			{

				if (allChildren[i].isFile())
				{

					allChildDirectories.add(allChildren[i].getAbsolutePath());

				}

			}

		}
		catch (final Exception e)
		{

			System.out.println("loadLocalList() Failed :" + root.getAbsolutePath());
			e.printStackTrace();

		}

		return (allChildDirectories);

	}

	/**
	 * The is directory available method
	 * @param path - path to verify for file contents
	 * @return boolean reflecting whether directory exists and has entries
	 */
	public static boolean hasFiles(final String path)
	{

		final File directory = new File(path);

		// A missing path returns false; for an existing plain file list() returns null, so the
		// length check throws.
		if ((directory.exists()) && (directory.list().length > 0))
		{

			return (true);

		}

		return (false);

	}

	/**
	 * The get subdirectory list method
	 * @param root - directory of interest
	 * @return - List object containing a collection of subdirectories
	 */
	@SuppressWarnings("unchecked")
	public static List<String> loadDirectoryList(final File root)
	{

		final List<String> allChildDirectories = new ArrayList<String>();

		try
		{

			allChildDirectories.add(root.getAbsolutePath());
			final File[] allChildren = root.listFiles();

			// listFiles returns null for a plain file or an unreadable directory, and the root
			// path alone is then returned.
			if (null == allChildren)
			{

				System.out.println("loadDirectoryList: - there are no children for the specified root of " +
				                    root.getAbsolutePath());

				return (allChildDirectories);

			}

			for (int i = 0; i < allChildren.length; i++)
			{

				if (allChildren[i].isDirectory())
				{

					allChildDirectories.addAll(Util.loadDirectoryList(allChildren[i]));

				}
				else
				{

					allChildDirectories.add(allChildren[i].getAbsolutePath());

				}

			}

		}
		catch (final Exception e)
		{

			System.out.println("loadDirectoryList() Failed :" + root.getAbsolutePath());
			e.printStackTrace();

		}

		return (allChildDirectories);

	}

	/**
	 * The get subdirectory list filtered by root directory method
	 * @param root - directory of interest
	 * @return - List object containing a collection of subdirectories
	 */
	public static List<String> loadDirectoryListIgnoreRoot(final File root)
	{

		final List<String> allChildDirectories = new ArrayList<String>();

		try
		{

			final File[] allChildren = root.listFiles();

			for (int i = 0; i < allChildren.length; i++)
			{

				if (allChildren[i].isDirectory())
				{

					allChildDirectories.addAll(Util.loadDirectoryList(allChildren[i]));

				}
				else
				{

					allChildDirectories.add(allChildren[i].getAbsolutePath());

				}

			}

		}
		catch (final Exception e)
		{

			System.out.println("loadDirectoryListIgnoreRoot() Failed :" + root.getAbsolutePath());
			e.printStackTrace();

		}

		return (allChildDirectories);

	}

	/**
	 * The get subdirectory list method filtered by path
	 * @param root - directory of interest
	 * @return - List object containing a collection of subdirectories filtered by path
	 * @throws IOException
	 */
	public static List<String> loadFilteredDirectoryList( final File root,
														  final String filter1,
														  final String filter2,
														  final String filter3) throws IOException
	{

		final List<String> allChildDirectories = new ArrayList<String>();

		String combinedFilter = filter1;

		if (!filter2.equals(""))
		{

			combinedFilter += "__" + filter2;

		}

		try
		{

			// The root is rejected only when its absolute path lacks filter2 and its canonical
			// path also lacks filter1 + "__" + filter2; meeting either test admits it. filter3 is
			// unused, and filter2 must not be null.
			if ((!root.getAbsolutePath().contains(filter2)) && !root.getCanonicalPath().contains(combinedFilter))
			{

				System.out.println("Util.loadFilteredDirectoryList() -absolute path does not contain " + filter2);

			}
			else
			{

				allChildDirectories.add(root.getCanonicalPath());
				final File[] allChildren = root.listFiles();

				if (null == allChildren)
				{

					return (allChildDirectories);

				}

				for (int i = 0; i < allChildren.length; i++)
				{

					if (allChildren[i].isDirectory())
					{

						allChildDirectories.addAll(Util.loadFilteredDirectoryList(allChildren[i], filter1, filter2, filter3));

					}
					else
					{

						allChildDirectories.add(allChildren[i].getCanonicalPath());

					}

				}

			}

		}
		catch (final Exception e)
		{

			System.out.println("loadFilteredDirectoryList() Failed :" + root.getCanonicalPath());
			e.printStackTrace();

		}

		return (allChildDirectories);

	}

	/**
	 * The load directory method
	 * @param root - directory to read
	 * @return - Vector object containing the paths of all files below root, relative to root
	 */
	public static Vector<String> loadDirectory(final File root)
	{

		final Vector<String> data = new Vector<String>();

		try
		{

			final List<File> l = getAllChildDirectories(root);

			final String rootName = root.getName();
			final int rootLen = root.getName().length();

			Iterator<File> it = l.iterator();
			while (it.hasNext())
			{

				final File f = it.next();
				String cp = f.getCanonicalPath();
				// Cuts at the first occurrence of the root's name in the canonical path, so the
				// relative path is wrong if that name also appears in an earlier directory.
				// Example: root "b" and "/x/b/c" give "c".
				cp = cp.substring(cp.indexOf(rootName) + rootLen, cp.length());
				if (cp.startsWith(File.separator))
				{

					cp = cp.substring(1, cp.length());

				}
				data.add(cp);

			}

		}
		catch (final Exception e)
		{

			System.out.println("loadDirectory() - Failed - " + e.getMessage());
			e.printStackTrace();

		}

		return (data);

	}

	/**
	 * The empty directory method
	 * @param root - directory to empty
	 */
	public static void emptyDirectory(final File root)
	{

		final Vector<String> files = Util.loadDirectory(root);

		//
		// array now contains list of files, only the file names
		//
		for (int index = 0; index < files.size(); index++)
		{

			// loadDirectory returns only files, so directories are left in place and this deletes
			// files only.
			final File f = new File(root.getAbsolutePath() + File.separator + files.get(index));

			if (f.exists())
			{

				f.delete();

			}

		}

	}

	/**
	 * The get subdirectory list method
	 * @param root - directory to read
	 * @return - List object containing a collection of subdirectories in specified directory
	 * @throws IOException
	 */
	public static List<File> getAllChildDirectories(final File root) throws IOException
	{

		final List<File> allChildDirectories = new ArrayList<File>();

		try
		{

			final File[] allChildren = root.listFiles();

			for (int i = 0; i < allChildren.length; i++)
			{

				if (allChildren[i].isDirectory())
				{

					allChildDirectories.addAll(Util.getAllChildDirectories(allChildren[i]));

				}
				else
				{

					allChildDirectories.add(allChildren[i]);

				}

			}

		}
		catch (final Exception e)
		{

			System.out.println("getAllChildDirectories() Failed :" + root.getCanonicalPath());
			e.printStackTrace();

		}

		return (allChildDirectories);

	}

	/**
	 * The copy file method
	 * @param in - file to read
	 * @param out - destination repository
	 * @throws IOException
	 */
	public static void copyFile(final File in, final File out) throws IOException
	{

		// Done before the stream opens, so it only affects an existing destination; the second
		// call after the transfer sets the final timestamp.
		out.setLastModified(in.lastModified());

		final FileChannel inChannel = new FileInputStream(in).getChannel();
		final FileChannel outChannel = new FileOutputStream(out).getChannel();

		try
		{

			// A single transferTo call may move fewer bytes than requested, since the return value
			// is not checked.
			inChannel.transferTo(0, inChannel.size(), outChannel);
			out.setLastModified(in.lastModified());

		}
		catch (final IOException e)
		{

			System.out.println("Failed" + e.getMessage());
			throw e;

		}
		finally
		{

			if (inChannel != null)
			{

				inChannel.close();

			}
			if (outChannel != null)
			{

				outChannel.close();

			}

		}

	}

	/**
	 * The delete system requirementr files method
	 * @param repositoryDirectory - directory under which files to be deleted exist
	 */
	public static void deleteSysReqFiles(final File repositoryDirectory)
	{

		final File[] files = repositoryDirectory.listFiles();

		for (File f : files)
		{

			if (f.isDirectory())
			{

				deleteDirectory(f);

			}
			else
			{

				//
				// dont delete any of the install.xml or zpm files
				// anything out there is a system requirements file
				//
				if ((f.getName().equalsIgnoreCase("install.xml")) || (f.getName().endsWith(".zpm")))
				{

					continue;

				}

				f.delete();

			}

		}

	}

	/**
	 * method that deletes a directory.
	 * @param path - directory to delete
	 * @return boolean value indicating whether or not the directory deletion was successful
	 */
	public static boolean deleteDirectory(final File path)
	{

		if (path.exists())
		{

			final File[] files = path.listFiles();

			for (int i = 0; i < files.length; i++)
			{

				if (files[i].isDirectory())
				{

					deleteDirectory(files[i]);

				}
				else
				{

					files[i].delete();

				}

			}

		}

		// Returns false when the path does not exist, or when a child could not be deleted and
		// left the directory non-empty.
		return (path.delete());

	}

	/**
	 * method to recurse through a directory tree and return a list that represents
	 * all of the files below it
	 * @param repositoryDirectory - root directory to walk
	 * @return an ArrayList which contains all of the files below the repository directory
	 */
	public static ArrayList<String> getAllFiles(final File repositoryDirectory)
	{

		final ArrayList<String> totalList = new ArrayList<String>();

		final String[] fileList = repositoryDirectory.list();

		for (String s : fileList)
		{

			if (new File(repositoryDirectory.getAbsolutePath() + File.separator + s).isDirectory())
			{

				totalList.addAll(getAllFiles(new File(repositoryDirectory.getAbsolutePath() + File.separator + s)));

			}
			else
			{

				totalList.add(repositoryDirectory.getAbsolutePath() + File.separator + s);
			}

		}

		return (totalList);

	}

	/**
	 * method that does a recursive copy of a given
	 * directory to another directory
	 * @param srcPath - source directory to copy
	 * @param dstPath - destination directory
	 * @throws IOException
	 */
	public static void copyDirectory(final File srcPath, final File dstPath) throws IOException
	{

		if (srcPath.isDirectory())
		{

			if (!dstPath.exists())
			{

				// Only one level is created, so the parent of dstPath must already exist.
				dstPath.mkdir();

			}

			String files[] = srcPath.list();

			for (int i = 0; i < files.length; i++)
			{

				copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));

			}

		}
		else if (!srcPath.exists())
		{

			System.out.println("copyDirectory() - source path to " + srcPath + " does not exist.");

		}
		else
		{
			copyFile(srcPath, dstPath);

		}

	}

	/**
	 * method that does a recursive copy of a given
	 * directory to another directory
	 * @param srcPath - source directory to copy
	 * @param dstPath - destination directory
	 * @throws IOException
	 */
	public static void copyFromDirectory(final File srcPath, final File dstPath) throws IOException
	{

		if (srcPath.isDirectory())
		{

			if (!dstPath.exists())
			{

				dstPath.mkdir();

			}

			String files[] = srcPath.list();

			for (int i = 0; i < files.length; i++)
			{

				// Each child is copied with copyDirectory, so this differs from copyDirectory only
				// in the message printed for a missing source.
				copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));

			}

		}
		else if (!srcPath.exists())
		{

			System.out.println("copyDirectory() - File or directory does not exist.");

		}
		else
		{

			copyFile(srcPath, dstPath);

		}

	}

	/**
	 * method that generates an md5 scan for a particular file
	 * @param filename - name of file to scan
	 * @return String representation of the result of the md5 scan
	 */
	public static String getMd5(final String filename)
	{

		MessageDigest digester = null;

		FileInputStream fis = null;
		DigestInputStream dis = null;

		try
		{

			fis = new FileInputStream(filename);

			digester = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(fis, digester);

			final byte[] bytes = new byte[8192];

			int byteCount = dis.read(bytes);

			// The loop reads only to push every byte through the digest; the buffer contents are
			// discarded.
			while (byteCount != -1 && byteCount <= 8192)
			{

				byteCount = dis.read(bytes);

			}

			fis.close();
			dis.close();

		}
		catch (final Exception e)
		{

			try
			{

				// If the FileInputStream could not be opened, fis and dis are null, and the
				// resulting exception is caught by the inner handler.
				fis.close();
				dis.close();

			}
			catch (final Exception e2)
			{

				System.out.println("getMd5() - Could not close files for md5 scanner in exception handler");

			}

			// Null on any failure, including a missing file, so callers must check before
			// comparing checksums.
			return (null);

		}

		return (md5sumToString(digester));

	}

	/**
	 * method to take a message digest and print it to a readable string
	 * @param digester - MessageDigest to convert to String
	 */
	public static String md5sumToString(final MessageDigest digester)
	{

		// digest() also resets the digester, so a second call on the same instance returns the
		// digest of no input.
		final byte[] chk = digester.digest();

		int bytevalue;

		String hexvalue = "";

		for (int i = 0; i < chk.length; i++)
		{

			if (chk[i] >= 0)
			{

				bytevalue = chk[i];

			}
			else
			{

				// Brings the signed byte into 0..255, e.g. -1 becomes 255, so toHexString gives
				// "ff" and not a sign-extended value.
				bytevalue = 256 + chk[i];

			}

			String hexvaluestring = Integer.toHexString(bytevalue);

			if (hexvaluestring.length() == 1)
			{

				// Pads to two digits so every byte adds exactly two characters, e.g. 10 becomes
				// "0a", giving a 32-character MD5 string.
				hexvaluestring = "0" + hexvaluestring;

			}

			hexvalue = hexvalue + hexvaluestring;

		}

		return (hexvalue);

	}

	/**
	 * method to replace single quotes with double quotes
	 * @param data - string in which to replace single quotes
	 * @return string with single quotes replaced
	 */
	public static String convertToXML(String data)
	{

		if (data != null)
		{

			// Every apostrophe becomes a double quote, including ones inside text; null is
			// returned unchanged.
			data = data.replaceAll("'", "\"");

		}

		return (data);

	}

	/**
	 * method to get the mode of a given file
	 * @param command - command whose output contains ls -l style permission lines
	 * @return an int which denotes an octal mode, 700 would denote
	 * a mode of 700
	 */
	public static int getModeOf(final String command)
	{

		// Fallback result when the command fails or prints no line starting with "d" or "-". If
		// several lines match, the mode of the last one is returned.
		int mode = 755;

		try
		{

			final Process p = Runtime.getRuntime().exec(command);

			final BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;

			while ((line = input.readLine()) != null)
			{

				// Only ls -l style lines for directories or plain files are parsed, so header
				// lines like "total 8" are skipped.
				if (line.startsWith("d") || line.startsWith("-"))
				{

					mode = getMode(line);

				}

			}
			input.close();
		}
		catch (final Exception e)
		{

			e.printStackTrace();

		}

		return (mode);

	}

	/**
	 * method that does a conversion from ls -al style style permissions to octal style
	 * @param permissionString - ls -al style permissions
	 * @return an int representing octal permissions
	 */
	public static int getMode(final String permissionString)
	{

		String mode = "755";

		if (permissionString != null)
		{

			// Each three-character group maps to one digit, and the three digits are read as a
			// decimal number, so "-rwxr-x---" gives 7, 5 and 0, returned as the int 750 (decimal),
			// not as octal 0750. The caller must read it as digit notation.
			return (Integer.parseInt(String.valueOf(getUmask(permissionString.substring(1, 4)))
					+ String.valueOf(getUmask(permissionString.substring(4, 7))) +
					String.valueOf(getUmask(permissionString.substring(7, 10)))));

		}

		return (Integer.parseInt(mode));

	}

	/**
	 * method used by getMode to do conversion from ls style to octal style
	 * @param value - ls style umask
	 * @return Decimal octal representation
	 */
	private static int getUmask(final String value)
	{

		// Returns the position of the group in _umaskMap, which equals its octal digit because
		// entries 0..7 were added in bit order. Any group not in the map, such as "rws" or "r-T",
		// yields -1, and the result then holds "-1" in its digits.
		return (_umaskMap.indexOf(value));

	}

	/**
	 * method to join a path
	 * @param path1 - first part of the path, e.g. /tmp
	 * @param path2 - second part of the path, e.g. /baz/final.java
	 * @return a string with /tmp/baz/final.java assuming the system File.separator is /
	 */
	public static String joinPath(final String path1, final String path2)
	{

		String sPath = "";
		String sTemp1 = path1;
		String sTemp2 = path2;

		//
		// trim trailing path (if any)
		//
		while (sTemp1.endsWith(File.separator))
		{
			// Strips every trailing separator, so "/" as path1 becomes "" and the result still
			// starts with a single separator.
			sTemp1 = sTemp1.substring(0, sTemp1.length() - 1);

		}

		//
		// trim leading path (if any)
		//
		while (sTemp2.startsWith(File.separator))
		{
			sTemp2 = sTemp2.substring(1, sTemp2.length());

		}

		//
		// create new shorter path
		//
		sPath = sTemp1 + File.separator + sTemp2;

		return (sPath);

	}

}
