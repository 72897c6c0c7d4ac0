package com.ralnoro.tools.installs.it.schema.install.gen;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * 
 *                 Provides additional context for an InstallTaskData command, some of which involve multiple destinations or work on a host system. 
 *             
 * 
 * <p>Java class for InstallType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InstallType">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}InstallTaskData">
 *       &lt;sequence>
 *         &lt;element name="ConstrainBy" type="{http://www.ralnoro.com/installs/it/install}ConstrainBy"/>
 *         &lt;element name="hostList" type="{http://www.ralnoro.com/installs/it/install}HostList" minOccurs="0"/>
 *         &lt;element name="destination" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstallType", propOrder = {
    "constrainBy",
    "hostList",
    "destination"
})
@XmlSeeAlso({
    // Every subclass is listed so that one JAXBContext can unmarshal any of these command types by
    // xsi:type. A new subclass that is left off this list is unknown to such a context.
    BuildSASDesktop.class,
    CreateLauncherShortcut.class,
    BuildSASRegistry.class,
    ConfigureUnixAuthentication.class,
    CreateWindowsShortcut.class,
    ApplySASLicense.class,
    ApplyTKLasrLicense.class,
    AssembleWindowsHelp.class,
    EditFileTypeAssociations.class,
    Canonicalize.class,
    CreateUnixLink.class,
    ClearVjrCache.class,
    RunFileUtility.class,
    CheckStreamsEnabled.class,
    BatchRegistration.class,
    ApplyRegistryFile.class,
    ApplyPatchname.class,
    ModifyIni.class,
    EditSASConfig.class,
    BuildHelpIndex.class,
    ConfigurePCFileSrv.class,
    ConfigureAutocadplgn.class,
    CheckPairsGroupType.class,
    Extract.class,
    ExtractVJRContent.class,
    ExtractArchive.class,
    EditDeploymentRegistry.class,
    EditRegistration.class,
    ConfigureODBCDriver.class,
    Mvsextract.class,
    SetEnvironment.class,
    RegisterFonts.class,
    ConcatenateCmacros.class,
    ConfigurePerfMon.class,
    ConfigureMSOfficeInt.class,
    RunRegistrationAtEnd.class,
    ConfigureABMClient.class,
    ConfigureExcelAccf.class,
    MergePicklist.class,
    RemoveUninstallData.class,
    DeploymentRegistryQuery.class,
    MergePicklistsForMultipleProducts.class,
    CommandLineArgType.class
})
public class InstallType
    extends InstallTaskData
{

    // The element name is capitalised in XML, so it is mapped explicitly. It is required but not
    // enforced here.
    @XmlElement(name = "ConstrainBy", required = true)
    protected ConstrainBy constrainBy;
    // This is optional and stays null when the element is absent.
    protected HostList hostList;
    // The schema demands at least one destination, yet the list may still be empty in memory.
    @XmlElement(required = true)
    protected List<String> destination;

    /**
     * Gets the value of the constrainBy property.
     * 
     * @return
     *     possible object is
     *     {@link ConstrainBy }
     *     
     */
    public ConstrainBy getConstrainBy() {
        return constrainBy;
    }

    /**
     * Sets the value of the constrainBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConstrainBy }
     *     
     */
    public void setConstrainBy(ConstrainBy value) {
        this.constrainBy = value;
    }

    /**
     * Gets the value of the hostList property.
     * 
     * @return
     *     possible object is
     *     {@link HostList }
     *     
     */
    public HostList getHostList() {
        return hostList;
    }

    /**
     * Sets the value of the hostList property.
     * 
     * @param value
     *     allowed object is
     *     {@link HostList }
     *     
     */
    public void setHostList(HostList value) {
        this.hostList = value;
    }

    /**
     * Gets the value of the destination property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the destination property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDestination().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getDestination() {
        // Lazy creation means a missing destination gives an empty list, never null.
        if (destination == null) {
            destination = new ArrayList<String>();
        }
        return this.destination;
    }

}
