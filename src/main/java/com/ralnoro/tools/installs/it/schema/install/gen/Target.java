package com.ralnoro.tools.installs.it.schema.install.gen;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p/>
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p/>
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.ralnoro.com/installs/it/install}InstallTaskData">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}mvsextract"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}createWindowsShortcut"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}installMSIPackage"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}editDeploymentRegistry"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configurePCFileSrv"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}Canonicalize"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}assembleWinHelp"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}extract"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}runSASJob"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}editSASConfig"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}MergePicklist"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}ConcatenateCmacros"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}applyTKLasrLicense"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}setEnvironment"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}buildHelpIndex"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configureABMClient"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configureMSOfficeInt"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configureUnixAuthentication"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configureODBCDriver"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}embedJava"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}createLauncherShortcut"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configureExcelAccf"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}editRegistration"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}applyPatchname"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}extractVJRContent"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}runRegistrationAtEnd"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}editFileTypeAssociations"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}checkStreamsEnabled"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}modifyIni"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}extractArchive"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}applyRegistryFile"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}removeUninstallData"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}buildSASDesktop"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}createUnixLink"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}applySASLicense"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}runFileUtility"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}checkPairsGroupType"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}DeploymentRegistryQuery"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}batchRegistration"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}buildSASRegistry"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configurePerfMon"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}clearVjrCache"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}mergePicklistsForMultipleProducts"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}RegisterFonts"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}configureAutocadplgn"/>
 *         &lt;element ref="{http://www.ralnoro.com/installs/it/install}runApplication"/>
 *       &lt;/choice>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"tasks"})
@XmlRootElement(name = "target")
public class Target extends InstallTaskData {

    // Each child element name maps to exactly one task class, so unmarshalling picks the Java type
    // from the element name and marshalling picks the element name from the object's class. Adding
    // a new task type needs an entry here; an instance of an unlisted InstallType subclass has no
    // element name and cannot be written back out.
    @XmlElements({@XmlElement(name = "mvsextract", type = Mvsextract.class),
            @XmlElement(name = "createWindowsShortcut", type = CreateWindowsShortcut.class),
            @XmlElement(name = "installMSIPackage", type = InstallMSIPackage.class),
            @XmlElement(name = "editDeploymentRegistry", type = EditDeploymentRegistry.class),
            @XmlElement(name = "configurePCFileSrv", type = ConfigurePCFileSrv.class),
            @XmlElement(name = "Canonicalize", type = Canonicalize.class),
            @XmlElement(name = "assembleWinHelp", type = AssembleWindowsHelp.class),
            @XmlElement(name = "extract", type = Extract.class),
            @XmlElement(name = "runSASJob", type = RunSASJob.class),
            @XmlElement(name = "editSASConfig", type = EditSASConfig.class),
            @XmlElement(name = "MergePicklist", type = MergePicklist.class),
            @XmlElement(name = "ConcatenateCmacros", type = ConcatenateCmacros.class),
            @XmlElement(name = "applyTKLasrLicense", type = ApplyTKLasrLicense.class),
            @XmlElement(name = "setEnvironment", type = SetEnvironment.class),
            @XmlElement(name = "buildHelpIndex", type = BuildHelpIndex.class),
            @XmlElement(name = "configureABMClient", type = ConfigureABMClient.class),
            @XmlElement(name = "configureMSOfficeInt", type = ConfigureMSOfficeInt.class),
            @XmlElement(name = "configureUnixAuthentication", type = ConfigureUnixAuthentication.class),
            @XmlElement(name = "configureODBCDriver", type = ConfigureODBCDriver.class),
            @XmlElement(name = "embedJava", type = EmbedJava.class),
            @XmlElement(name = "createLauncherShortcut", type = CreateLauncherShortcut.class),
            @XmlElement(name = "configureExcelAccf", type = ConfigureExcelAccf.class),
            @XmlElement(name = "editRegistration", type = EditRegistration.class),
            @XmlElement(name = "applyPatchname", type = ApplyPatchname.class),
            @XmlElement(name = "extractVJRContent", type = ExtractVJRContent.class),
            @XmlElement(name = "runRegistrationAtEnd", type = RunRegistrationAtEnd.class),
            @XmlElement(name = "editFileTypeAssociations", type = EditFileTypeAssociations.class),
            @XmlElement(name = "checkStreamsEnabled", type = CheckStreamsEnabled.class),
            @XmlElement(name = "modifyIni", type = ModifyIni.class),
            @XmlElement(name = "extractArchive", type = ExtractArchive.class),
            @XmlElement(name = "applyRegistryFile", type = ApplyRegistryFile.class),
            @XmlElement(name = "removeUninstallData", type = RemoveUninstallData.class),
            @XmlElement(name = "buildSASDesktop", type = BuildSASDesktop.class),
            @XmlElement(name = "createUnixLink", type = CreateUnixLink.class),
            @XmlElement(name = "applySASLicense", type = ApplySASLicense.class),
            @XmlElement(name = "runFileUtility", type = RunFileUtility.class),
            @XmlElement(name = "checkPairsGroupType", type = CheckPairsGroupType.class),
            @XmlElement(name = "DeploymentRegistryQuery", type = DeploymentRegistryQuery.class),
            @XmlElement(name = "batchRegistration", type = BatchRegistration.class),
            @XmlElement(name = "buildSASRegistry", type = BuildSASRegistry.class),
            @XmlElement(name = "configurePerfMon", type = ConfigurePerfMon.class),
            @XmlElement(name = "clearVjrCache", type = ClearVjrCache.class),
            @XmlElement(name = "mergePicklistsForMultipleProducts", type = MergePicklistsForMultipleProducts.class),
            @XmlElement(name = "RegisterFonts", type = RegisterFonts.class),
            @XmlElement(name = "configureAutocadplgn", type = ConfigureAutocadplgn.class),
            @XmlElement(name = "runApplication", type = RunApplication.class)})
    protected List<InstallType> tasks;
    // The name attribute is required, and the collapsing adapter trims leading and trailing
    // whitespace and folds inner runs to one space on read, so "  a  b " arrives as "a b".
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;

    /**
     * Gets the value of the tasks property.
     * <p/>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tasks property.
     * </p>
     * <p/>
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getTasks().add(newItem);
     * </pre>
     * <p/>
     * <p>
     * Objects of the following type(s) are allowed in the list {@link CreateWindowsShortcut } {@link InstallMSIPackage } {@link EditDeploymentRegistry } {@link ConfigurePCFileSrv } {@link Mvsextract } {@link Canonicalize } {@link AssembleWindowsHelp } {@link Extract } {@link RunSASJob }
     * {@link EditSASConfig } {@link MergePicklist } {@link ConcatenateCmacros } {@link ApplyTKLasrLicense } {@link SetEnvironment } {@link BuildHelpIndex } {@link ConfigureABMClient } {@link ConfigureMSOfficeInt } {@link ConfigureUnixAuthentication } {@link ConfigureODBCDriver }
     * {@link EmbedJava } {@link CreateLauncherShortcut } {@link EditRegistration } {@link ConfigureExcelAccf } {@link ApplyPatchname } {@link ExtractVJRContent } {@link RunRegistrationAtEnd } {@link EditFileTypeAssociations } {@link CheckStreamsEnabled } {@link ModifyIni } {@link
     * ExtractArchive } {@link ApplyRegistryFile } {@link RemoveUninstallData } {@link BuildSASDesktop } {@link CreateUnixLink } {@link ApplySASLicense } {@link RunFileUtility } {@link CheckPairsGroupType } {@link DeploymentRegistryQuery } {@link BatchRegistration } {@link
     * BuildSASRegistry } {@link ConfigurePerfMon } {@link InstallType } {@link ClearVjrCache } {@link MergePicklistsForMultipleProducts } {@link RegisterFonts } {@link ConfigureAutocadplgn } {@link RunApplication }
     */
    public List<InstallType> getTasks() {
        // The list is created lazily, so a target read from XML with no task children still
        // returns an empty list rather than null; callers may add to it directly.
        if (tasks == null) {
            tasks = new ArrayList<InstallType>();
        }
        // This is the live list, not a copy, so adding to or removing from the returned list
        // changes what gets marshalled.
        return this.tasks;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        // Null when the object was built in code and setName was never called, even though the
        // schema requires the attribute.
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     */
    public void setName(String value) {
        // No check is made here; a value that is not a valid NCName is only caught if the output
        // is validated against the schema.
        this.name = value;
    }

}
