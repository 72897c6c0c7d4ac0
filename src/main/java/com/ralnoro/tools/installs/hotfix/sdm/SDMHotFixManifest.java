/*
 * Reads a hot fix manifest XML file once, at construction, and answers queries about it: version,
 * description, SAS version, content, SKU pairs and key files. The constructor opens the file, and
 * loadHotFixContainer unmarshals it with DTDs and external entities disabled and then closes the
 * stream. Every load failure surfaces as the unchecked SDMHotFixManifestException. The
 * unmarshaller is static, created on first use and shared by all instances, and each accessor
 * reads from the parsed tree kept in sdmHotFixManifest.
 */
package com.ralnoro.tools.installs.hotfix.sdm;

import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.Content;
import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.KeyFile;
import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.SdmHotFix;
import com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen.SkuPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class SDMHotFixManifest {
    private SdmHotFix sdmHotFixManifest;
    private static Unmarshaller manifestUnmarshaller = null;

    /**
     * Creates the context from the generated manifest package with this class's loader, but only
     * when no unmarshaller exists yet.
     */
    private static Unmarshaller getManifestUnmarshaller() throws JAXBException {
        if (manifestUnmarshaller == null) {
            JAXBContext jc = JAXBContext.newInstance("com.ralnoro.tools.installs.hotfix.sdm.manifest.schema.gen", SDMHotFixManifest.class.getClassLoader());
            manifestUnmarshaller = jc.createUnmarshaller();
        }
        return manifestUnmarshaller;
    }

    /**
     * A missing file and any loading failure, including one from closing the stream, are rewrapped
     * with the file's absolute path.
     */
    SDMHotFixManifest(File manifestFile) throws SDMHotFixManifestException {
        try {
            InputStream inputStream = new FileInputStream(manifestFile);
            loadHotFixContainer(inputStream);
        } catch (SDMHotFixManifestException e) {
            throw new SDMHotFixManifestException("Error occurred while loading the manifest file: " + manifestFile.getAbsolutePath(), e);
        } catch (FileNotFoundException e) {
            throw new SDMHotFixManifestException("Manifest file does not exist: " + manifestFile.getAbsolutePath(), e);
        }
    }

    /**
     * The stream is closed after the unmarshal, whether or not it succeeds.
     */
    private void loadHotFixContainer(InputStream inputStream) throws SDMHotFixManifestException {
        // unmarshal the manifest document into a tree of Java content objects,
        // parsing without DTDs or external entities
        try {
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // The declared-type overload returns a JAXBElement for the root whatever its element
            // name is, and getValue gives the SdmHotFix tree.
            JAXBElement<SdmHotFix> containerManifestJAXB = getManifestUnmarshaller().unmarshal(xmlInputFactory.createXMLStreamReader(inputStream), SdmHotFix.class);
            sdmHotFixManifest = containerManifestJAXB.getValue();
        } catch (JAXBException | XMLStreamException e) {
            try {
                inputStream.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw new SDMHotFixManifestException("Error unmarshalling ", e);
        }
        // Closing on the success path is a separate step so that a close failure gets its own
        // message.
        try {
            inputStream.close();
        } catch (IOException e) {
            throw new SDMHotFixManifestException("Unable to close the hot fix manifest file.", e);
        }
    }

    /**
     * Get the SAS version
     * 
     * @return
     */
    public String getSASVersion() {
        return sdmHotFixManifest.getSASVersion();
    }

    /**
     * Get the sku pairs
     * 
     * @return
     */
    public List<SkuPair> getSkuPairs() {
        return sdmHotFixManifest.getTargetVersion().getTargetSkus().getSkuPair();
    }

    /**
     * Builds a new list holding each pair's deploywiz SKU in manifest order; SDMStatus checks them
     * in this order and takes the first one found in the launcher args.
     */
    public List<String> getTargetSkusForDeploywiz() {
        List<String> targetSkus = new ArrayList<String>();
        List<SkuPair> allSkus = sdmHotFixManifest.getTargetVersion().getTargetSkus().getSkuPair();
        for (SkuPair sku : allSkus) {
            targetSkus.add(sku.getDeploywizSku());
        }
        return targetSkus;
    }

    /**
     * Get key file info
     * 
     * @return
     */
    public List<KeyFile> getKeyFiles() {
        List<KeyFile> keyFiles = sdmHotFixManifest.getTargetVersion().getKeyFiles().getKeyFile();
        return keyFiles;
    }

    /**
     * Get content
     * 
     * @return
     */
    public Content getContent() {
        return sdmHotFixManifest.getContent();
    }

    /**
     * Get manifest version
     */
    public String getVersion() {
        return sdmHotFixManifest.getVersion();
    }

    /**
     * Get manifest description
     */
    public String getDescription() {
        return sdmHotFixManifest.getDescription();
    }
}
