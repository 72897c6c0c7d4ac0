package com.ralnoro.tools.maint.mit;

import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.jar.JarFile;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provides collection of useful utility functions that do not fall within
 * classes.
 */
public class Utils {
    protected static Logger log = Logger.getLogger(Utils.class);

    /**
     * Concatenates two strings representing two paths.
     *
     * @param path1
     *            a path
     * @param path2
     *            a path
     *
     * @return concatenated path
     */
    public static String joinPath(String path1, String path2) {
        final String sPath;

        String sTemp1 = path1;
        String sTemp2 = path2;

        // Every trailing separator on path1 and every leading separator on path2 is stripped, so
        // exactly one separator joins them. For example, "a//" and "/b" become "a/b" on Unix.
        while (sTemp1.endsWith(File.separator)) {
            sTemp1 = sTemp1.substring(0, sTemp1.length() - 1);
        }

        while (sTemp2.startsWith(File.separator)) {
            sTemp2 = sTemp2.substring(1, sTemp2.length());
        }

        sPath = sTemp1 + File.separator + sTemp2;

        return sPath;
    }

    /**
     * Given a path to a file, removes the file form the file system.
     *
     * @param destination
     *            path to the file to be removed form the file system
     *
     * @return truth status indicating if the file was successfully removed
     */
    public static boolean removeFile(File destination) {
        boolean isSuccess = true;
        int retries = 1;

        // A null or missing file counts as already removed and returns true.
        if ((destination != null) && (destination.exists())) {
            isSuccess = destination.delete();
            // One first attempt is followed by up to three retries, with garbage collection and a
            // three-second wait before each. The total wait is at most nine seconds.
            while (!isSuccess && (retries < 4)) {
                System.gc();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // fall through
                }
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd G hh:mm:ss");
                final Date now = new Date();
                final String dateString = formatter.format(now);
                log.debug(dateString + "removing " + destination
                        + " failed, so retrying after garbage collection and waiting three seconds.  "
                        + retries + " retries");
                isSuccess = destination.delete();
                retries++;
            }
        }
        return isSuccess;
    }

    /**
     * Moves a file from one path to another.
     *
     * @param source
     *            path to the file to be moved
     * @param destination
     *            path to where the file should be moved to
     */
    public static boolean moveFile(File source, File destination) {
        String dateString;
        SimpleDateFormat formatter;
        Date now;

        // The destination is cleared first so that renameTo does not fail because the target
        // already exists. If the destination cannot be removed, the source stays where it is.
        boolean isSuccess = removeFile(destination);
        int retries = 1;

        if (!isSuccess) {
            return isSuccess;
        }
        retries = 1;

        isSuccess = source.renameTo(destination);

        while (!isSuccess && (retries < 4)) {
            System.gc();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // fall through
            }
            formatter = new SimpleDateFormat("yyyy.MM.dd G hh:mm:ss");
            now = new Date();
            dateString = formatter.format(now);
            log.debug(dateString + "moving " + source + " to " + destination
                    + " failed, so retrying after garbage collection and waiting three seconds.  " + retries
                    + " retries");
            isSuccess = source.renameTo(destination);
            retries += 1;
        }
        return isSuccess;
    }

    /**
     * Returns a specific attribute value from the first node selected by a specific path in an xml document
     * passed as an argument. Here's an example node: <code>&lt;scripts shared="true" location="scripts" /></code>
     * using the example above the following is possible:
     * <code> Utils.attributeValueForXPath(document, "location", "//scripts"); </code>
     * The returned value would be "scripts"
     *
     * @param document
     *            the XML document
     * @param attributeName
     *            the attribute value that this method will find
     * @param xpathExpression
     *            the path to the attribute that will be used to find it
     *
     * @return the value of the attribute or an empty string
     *
     * @throws XPathExpressionException
     *             if the expression cannot be evaluated
     */
    public static String attributeValueForXPath(Document document, String attributeName, String xpathExpression)
            throws XPathExpressionException {
        final XPath xpath;
        final Object result;
        final NodeList nodes;

        xpath = XPathFactory.newInstance().newXPath();
        result = xpath.evaluate(xpathExpression, document, XPathConstants.NODESET);
        nodes = (NodeList) result;
        // Only the first selected node is used. An empty node set gives null from item(0) and
        // throws a NullPointerException, and a missing attribute returns "".
        return ((Element) nodes.item(0)).getAttribute(attributeName);
    }

    /**
     * Does a string replace on an incoming string based on search and replace parameters passed in.
     *
     * @param search
     *            The string that will be used to look for instances that need to be replaced
     * @param find
     *            the string or character pattern that is to be replaced
     * @param replace
     *            the string that is replacing the find value
     *
     * @return the string that has had find replaced with replace
     */
    public static String stringReplaceAll(String search, String find, String replace) {
        if (replace == null)
            throw new NullPointerException();
        // An empty find string would match at every index, so it leaves the input unchanged. The
        // recursion deepens once per match, so very many matches can exhaust the stack.
        if (find.length() > 0) {
            int searchIndex = search.indexOf(find);
            if (searchIndex >= 0) {
                // Replacement text is never searched again, because the recursion continues only
                // on the rest after each match. For example, replacing "a" with "aa" in "aa" gives
                // "aaaa".
                search = search.substring(0, searchIndex) + replace
                        + stringReplaceAll(search.substring(searchIndex + find.length()), find, replace);
            }
        }
        return search;
    }

    /**
     * Returns an md5sum of a file contents
     *
     * @param file
     *            file to calculate the md5sum on
     *
     * @return md5sum of the contents of the file
     */
    public static String getMd5sum(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e1) {
            }
        }
        // When the file cannot be opened, fis is null. The stream overload then fails while
        // reading, and that failure surfaces as the checksum InstallException.
        return getMd5sum(fis);
    }

    /**
     * Returns an md5sum of a file contents
     *
     * @param fileName
     *            name of the file to calculate the md5sum on
     *
     * @return md5sum of the contents of the file
     */
    public static String getMd5sum(String fileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
        } catch (Exception e) {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e1) {
            }
        }
        return getMd5sum(fis);
    }

    /**
     * Returns an md5sum of an inputstream
     *
     * @param is
     *            inputstream to calculate the md5sum from
     *
     * @return md5sum of the contents of the inputstream
     */
    public static String getMd5sum(InputStream is) {
        MessageDigest digester = null;

        try {
            digester = MessageDigest.getInstance("MD5");
            DigestInputStream dis = new DigestInputStream(is, digester);

            byte[] bytes = new byte[8192];
            // read the whole stream through the digester
            int count = dis.read(bytes);
            // dis.read never returns more than the buffer size, so the loop actually ends only at
            // end of stream.
            while (count != -1 && count <= 8192) {
                count = dis.read(bytes);
            }
            dis.close();
            is.close();
        } catch (Exception e) {
            // Any failure, including a null stream, is wrapped in an InstallException with code 3.
            throw new InstallException(InstallException.UNRECOVERABLE_TOOL_ISSUE, null, new SSNResource(Utils.class).messageString("Utils.ChecksumError"),
                    "Error calculating checksum", e);
        }
        return md5sumToString(digester);
    }

    /**
     * Takes in a MessageDigest and returns the contents as a string
     *
     * @param digester
     *            MessageDigester to toString
     *
     * @return the messagedigest contents as a string
     */
    public static String md5sumToString(MessageDigest digester) {
        byte[] chk = digester.digest();
        // convert a byte array of md5 into a string
        String hexvalue = "";
        for (int i = 0; i < chk.length; i++) {
            int bytevalue;
            // Negative bytes are shifted into the range 0 to 255, and single hex digits are
            // padded. For example, -1 becomes "ff" and 10 becomes "0a", so each byte takes exactly
            // two characters.
            if (chk[i] >= 0) {
                bytevalue = chk[i];
            } else {
                bytevalue = 256 + chk[i];
            }
            String hexvaluestring = Integer.toHexString(bytevalue);
            if (hexvaluestring.length() == 1) {
                hexvaluestring = "0" + hexvaluestring;
            }
            hexvalue = hexvalue + hexvaluestring;
        }
        return hexvalue;
    }

    /**
     * Concatenates three strings representing three paths.
     *
     * @param path1
     *            a path
     * @param path2
     *            a path
     * @param path3
     *            a path
     *
     * @return concatenated path
     */
    public static String joinPath(String path1, String path2, String path3) {
        return joinPath(joinPath(path1, path2), path3);
    }

    public static String pathToURL(String path) {
        String prefix = "";
        String osName = System.getProperty("os.name");

        if (osName.startsWith("Windows")) {
            // A Windows UNC path such as \\host\share gets four slashes, a drive path gets three,
            // and a path on any other OS gets two, because it already starts with "/".
            if (path.startsWith("\\\\")) {
                prefix = "file:////";
            } else {
                prefix = "file:///";
            }
        } else {
            prefix = "file://";
        }

        return prefix + path;
    }

    public static String getUserDomain() {
        String domain = "";
        if (isWindows()) {
            try {
                // NTSystem is loaded by reflection so the class compiles and loads without it. Any
                // failure logs an error and returns "".
                Class<?> c = Class.forName("com.sun.security.auth.module.NTSystem");
                Method m = c.getMethod("getDomain", new Class[0]);
                domain = (String) m.invoke(c.newInstance(), new Object[0]);
            } catch (Exception e) {
                log.error("Error retrieving domain name: " + e.getMessage());
            }
        }
        return domain;
    }

    /**
     * Given a path, checks to see if the user has write permission to the path.
     *
     * @param path
     *            path to check permissions for
     *
     * @return truth status indicating if the user has permission to write to the file system
     */
    public static boolean canWriteToPath(File path) {
        boolean valid = false;
        File newPath = null;
        // newPath records the highest missing ancestor so that the directories mkdirs creates for
        // the probe can be removed again afterwards.
        if (!path.exists()) {
            newPath = path;
            File parent = path.getParentFile();
            while (parent != null && !parent.exists()) {
                newPath = parent;
                parent = parent.getParentFile();
            }
        }

        if (path.isDirectory() || path.mkdirs()) {
            try {
                int count = 0;
                String newName = "temp" + Integer.toString(count);
                File newFile = new File(path, newName + ".tmp");

                // The probe name moves to the first temp<n>.tmp that does not exist yet, trying at
                // most 999 candidates. That name is then only the prefix passed to createTempFile.
                for (int i = 0; i < 999 && newFile.exists(); newFile = new File(path, newName + ".tmp"), i++) {
                    count += 1;
                    newName = "temp" + Integer.toString(count);
                }
                File tempFile = File.createTempFile(newName, null, path);
                tempFile.delete();
                valid = true;
            } catch (IOException e) {
            }
        }
        // Created folders are deleted even after success. If the path existed beforehand, newPath
        // stays null and nothing is removed.
        if (newPath != null) {
            deleteFolder(newPath);
        }
        return valid;
    }

    public static boolean canWriteToPath(String path) {
        File newPath = new File(path);
        return canWriteToPath(newPath);
    }

    public static boolean deleteFolder(File folder) {
        return deleteFolder(folder, false);
    }

    public static boolean deleteFolder(File folder, boolean deleteOnExit) {
        File[] files;
        boolean bValid = true;

        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // only the folder itself is deleted.
        files = folder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                try {
                    if (files[i].isDirectory()) {
                        deleteFolder(files[i], deleteOnExit);
                    } else {
                        log.debug("deleting " + files[i].getAbsolutePath());
                        if (deleteOnExit) {
                            files[i].deleteOnExit();
                        } else {
                            if (!files[i].delete()) {
                                log.debug("Error deleting file (" + files[i] + ")");
                            }
                        }
                    }
                } catch (Exception e) {
                    bValid = false;
                    log.debug("Error deleting file (" + files[i] + ")");
                }
            }
        }

        if (deleteOnExit) {
            log.debug("deleting " + folder + " on exit");
            // deleteOnExit registrations run in reverse order, so the folder registered after its
            // children is deleted after them.
            folder.deleteOnExit();
        } else {
            // The result reflects only whether the folder itself was deleted. Earlier file
            // failures are overwritten here.
            bValid = folder.delete();
            if (!bValid) {
                log.debug("Error deleting folder (" + folder + ")");

            }
        }
        return bValid;
    }

    public static boolean isWindows() {
        String osName = System.getProperty("os.name");
        return osName.startsWith("Windows");
    }

    public static String localeTwoLangCode(Locale locale) {
        String language = locale.getLanguage();
        String region = locale.getCountry();
        String twoLangCode = null;

        // Chinese uses a separate code per region: CN gives "zh", TW gives "zt", and other regions
        // fall back to "en".
        if (language.equalsIgnoreCase("zh")) {
            if (region.equalsIgnoreCase("CN")) {
                twoLangCode = "zh";
            } else if (region.equalsIgnoreCase("TW")) {
                twoLangCode = "zt";
            } else {
                twoLangCode = "en";
            }
        } else {
            twoLangCode = language.toLowerCase(Locale.ENGLISH);
        }

        return twoLangCode;
    }

    public static String vmsToUnixPath(String inpath) {
        String retpath = null;
        String dirspec;
        int idx, rbracket;
        String sepstr = "\\.";

        if (inpath == null) {
            return null;
        }
        // A path with neither ':' nor '[' is treated as already in Unix form and returned
        // unchanged.
        if ((inpath.indexOf(":") == -1) && (inpath.indexOf("[") == -1)) {
            return inpath;
        }

        // if filespec has device specification
        idx = inpath.indexOf(':');

        // filespec only includes device specification
        if (idx == (inpath.length() - 1)) {
            // A device alone is mapped to a root directory. For example, "DKA0:" becomes "/DKA0".
            retpath = "/" + inpath.substring(0, inpath.length() - 1);
            return retpath;
        }
        // filespec only includes directory specification
        if (idx == -1) {
            idx = inpath.indexOf('[');
            if (idx == -1) {
                return inpath;
            }
        } else {
            retpath = "/" + inpath.substring(0, idx);
            // skip to directory specification
            ++idx;
        }

        rbracket = inpath.indexOf(']');
        // A '[' or device without a closing ']' gives null.
        if (rbracket == -1) {
            return null;
        }

        dirspec = inpath.substring(idx + 1, rbracket);
        if (dirspec.contains("^")) {
            // A '^' escapes a dot inside a directory name. "^." is folded to "^" before dots
            // become slashes and is then restored as '.'. For example, "DKA0:[a.b^.c]f" becomes
            // "/DKA0/a/b.c/f".
            dirspec = dirspec.replace("^.", "^");
        }

        if (retpath == null) {
            retpath = dirspec.replaceAll(sepstr, "/");
        } else {
            retpath = retpath + "/" + dirspec.replaceAll(sepstr, "/");
        }
        if (retpath.contains("^")) {
            retpath = retpath.replace('^', '.');
        }

        if (rbracket < inpath.length() - 1) {
            retpath = retpath + "/" + inpath.substring(rbracket + 1, inpath.length());
        }

        return retpath;
    }

    public static String UnixToVMSPath(String unixPath) {
        int diskend;
        int pathend;
        String disk;
        String path = "";
        String filename;
        String vmsPath = "";
        if (unixPath.startsWith("/")) {
            diskend = unixPath.indexOf('/', 1);
            // The first path component is taken as the disk, so a path with only one '/' makes
            // indexOf return -1 and substring throw.
            disk = unixPath.substring(1, diskend) + ":[";
            pathend = unixPath.lastIndexOf('/');
            if (diskend == pathend) {
                // A file directly under the disk maps to the VMS root directory "000000]". For
                // example, "/d/f" becomes "d:[000000]f".
                path = "000000]";
            } else {
                path = unixPath.substring(diskend + 1, pathend) + "]";
                // look for '.' and precede with '^'
                path = stringReplaceAll(path, ".", "^.");
                path = path.replace('/', '.');
            }
            filename = unixPath.substring(pathend + 1, unixPath.length());
            vmsPath = disk + path;

            // Three dots shrink to one and remaining double dots shrink to one. This collapses the
            // separators left by empty components such as "//".
            vmsPath = vmsPath.replaceAll("\\.\\.\\.", ".");
            vmsPath = vmsPath.replaceAll("\\.\\.", ".");
            vmsPath = vmsPath + filename;
        } else {
            // Make sure we return something in case the Unix callers
            // do not end in "/"
            vmsPath = unixPath;
        }

        return (vmsPath);
    }

    public static String UnixToVMSPathDir(String unixPath) {
        int diskend;
        int pathend;
        String disk;
        String path = "";
        String fullPath = null;

        if (unixPath.startsWith("/")) {
            diskend = unixPath.indexOf('/', 1);
            if (diskend == -1) {
                diskend = unixPath.length();
            }
            disk = unixPath.substring(1, diskend) + ":";
            pathend = unixPath.length();
            // pathend is the full length here, so this branch holds only when no second '/'
            // exists. In that case diskend was set to the full length above.
            if (diskend == pathend) {
                path = "000000]";
            } else {
                path = unixPath.substring(diskend + 1, pathend) + "]";
                // look for '.' and precede with '^'
                path = stringReplaceAll(path, ".", "^.");

                path = path.replace('/', '.');
            }
            fullPath = disk + "[" + path;
        } else {
            fullPath = unixPath;
        }
        return (fullPath);
    }

    public static String GetJarVersion(String file) {
        File setupFile = null;
        JarFile jf = null;
        String version = null;

        setupFile = new File(file);
        if (setupFile.isFile()) {
            try {
                jf = new JarFile(setupFile);
                // A jar with no manifest or no Implementation-Version throws, which is logged, and
                // the method returns null. The JarFile is closed afterwards.
                version = jf.getManifest().getMainAttributes().getValue("Implementation-Version").trim();
            } catch (Exception exp) {
                log.debug("Error checking manifest for jar: " + setupFile.toString());
            } finally {
                if (jf != null) {
                    try {
                        jf.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return version;
    }
}
