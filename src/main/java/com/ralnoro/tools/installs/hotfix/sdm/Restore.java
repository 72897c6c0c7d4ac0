/*
 * Records file actions as entries and saves them to or loads them from an XML file through JAXB.
 * Entries accumulate in a FileList created on first use. saveRestoreData wraps that list in a new
 * SdmHotFixRestore root and writes it. loadRestoreData replaces the list with the one it reads, so
 * entries added before loading are discarded. The marshaller and unmarshaller are static, built on
 * first use and shared by every instance.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

import com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen.FileEntry;
import com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen.FileList;
import com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen.SdmHotFixRestore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

public class Restore {

    /**
     * Only an action equal to restore keeps a target and checksum, so delete or any other value
     * records just the source.
     */
    public static final String restore = "restore";
    public static final String delete = "delete";

    private SdmHotFixRestore sdmHotFixRestore = null;
    private FileList fileList = null;

    private static Marshaller restoreMarshaller = null;
    private static Unmarshaller restoreUnmarshaller = null;
    
    /**
     * Builds the JAXB context from the generated restore package with this class's loader on the
     * first call only; later calls return the same marshaller.
     */
    private static Marshaller getRestoreMarshaller() throws JAXBException {
        if (restoreMarshaller == null) {
            JAXBContext jc = JAXBContext.newInstance("com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen", Restore.class.getClassLoader());
            restoreMarshaller = jc.createMarshaller();
        }
        return restoreMarshaller;
    }

    /**
     * Uses the same build-once pattern as the marshaller, with its own context.
     */
    private static Unmarshaller getRestoreUnmarshaller() throws JAXBException {
        if (restoreUnmarshaller == null) {
            JAXBContext jc = JAXBContext.newInstance("com.ralnoro.tools.installs.hotfix.sdm.restore.schema.gen", Restore.class.getClassLoader());
            restoreUnmarshaller = jc.createUnmarshaller();
        }
        return restoreUnmarshaller;
    }

    public void addRestoreEntry(String action, String source, String target, String checksum) {
        FileEntry fileEntry = new FileEntry();
        fileEntry.setAction(action);
        fileEntry.setSource(source);
        // A null action throws NullPointerException here, before anything is added.
        if (action.equals(restore)) {
            fileEntry.setTarget(target);
            fileEntry.setChecksum(checksum);
        }
        // Entries are appended in call order with no check for duplicates.
        getFileList().getFileEntry().add(fileEntry);
    }
    
    public List<FileEntry> getRestoreEntries() {
        return getFileList().getFileEntry();
    }
    
    /**
     * Overwrites restoreFile with the current entries. Any failure while opening or marshalling
     * becomes a RestoreException. In that case the stream is closed before the exception is thrown.
     */
    public void saveRestoreData(File restoreFile) throws RestoreException {
        // Each save builds a fresh root around the current list, so the file holds the entries
        // present at this call.
        sdmHotFixRestore = new SdmHotFixRestore();
        sdmHotFixRestore.setFileList(getFileList());
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(restoreFile);
            getRestoreMarshaller().marshal(sdmHotFixRestore, outputStream);
        } catch (Exception e) {
            closeQuietly(outputStream);
            throw new RestoreException("Error unmarshalling ", e);
        }
        // This close runs only after a successful marshal, and a close failure is reported
        // separately with the file's full path.
        try {
            outputStream.close();
        } catch (IOException e) {
            throw new RestoreException("Error closing the file " + restoreFile.getAbsolutePath(), e);
        }
    }
    
    public void loadRestoreData(File restoreFile) throws RestoreException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(restoreFile);
            // parse without DTDs or external entities
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // Unmarshalling against the declared type returns the root as a JAXBElement whatever
            // its element name is.
            JAXBElement<SdmHotFixRestore> restoreJAXB = getRestoreUnmarshaller().unmarshal(xmlInputFactory.createXMLStreamReader(inputStream), SdmHotFixRestore.class);
            sdmHotFixRestore = restoreJAXB.getValue();
            // If the document has no file list, this sets null, and getFileList then starts a new
            // empty list on its next use.
            fileList = sdmHotFixRestore.getFileList();
        } catch (Exception e) {
            closeQuietly(inputStream);
            throw new RestoreException("Error unmarshalling ", e);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            throw new RestoreException("Error closing the file " + restoreFile.getAbsolutePath(), e);
        }
    }

    private FileList getFileList() {
        if (fileList == null)
            fileList = new FileList();
        return fileList;
    }

    /**
     * Close errors are ignored so that the failure that led here is the one reported.
     */
    private static void closeQuietly(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
