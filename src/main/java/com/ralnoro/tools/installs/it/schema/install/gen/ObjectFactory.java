package com.ralnoro.tools.installs.it.schema.install.gen;

import java.math.BigInteger;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ralnoro.tools.installs.it.schema.install.gen package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _To_QNAME = new QName("", "to");
    private final static QName _Hive_QNAME = new QName("", "hive");
    private final static QName _Curverkey_QNAME = new QName("", "curverkey");
    private final static QName _Shellnew_QNAME = new QName("", "shellnew");
    private final static QName _Location_QNAME = new QName("", "location");
    private final static QName _Data_QNAME = new QName("", "data");
    private final static QName _From_QNAME = new QName("", "from");
    private final static QName _TargetName_QNAME = new QName("", "targetName");
    private final static QName _Type_QNAME = new QName("", "type");
    private final static QName _Mimetype_QNAME = new QName("", "mimetype");
    private final static QName _Noactionmessage_QNAME = new QName("", "noactionmessage");
    private final static QName _Description_QNAME = new QName("", "description");
    private final static QName _Extname_QNAME = new QName("", "extname");
    private final static QName _File_QNAME = new QName("", "file");
    private final static QName _Name_QNAME = new QName("", "name");
    private final static QName _StartDirectoryName_QNAME = new QName("", "startDirectoryName");
    private final static QName _Command_QNAME = new QName("", "command");
    private final static QName _Path_QNAME = new QName("", "path");
    private final static QName _Value_QNAME = new QName("", "value");
    private final static QName _Key_QNAME = new QName("", "key");
    private final static QName _Menu_QNAME = new QName("", "menu");
    private final static QName _Persistenthandler_QNAME = new QName("", "persistenthandler");
    private final static QName _Destination_QNAME = new QName("", "destination");
    private final static QName _Rootkey_QNAME = new QName("", "rootkey");
    private final static QName _Arguments_QNAME = new QName("", "arguments");
    private final static QName _Pattern_QNAME = new QName("", "pattern");
    /**
     * Elements such as iconnumber, shellnew, persistenthandler, quickview and noaction are bound
     * to BigInteger rather than String in their factory methods below, so their content is read as
     * an arbitrary-size integer.
     */
    private final static QName _Iconnumber_QNAME = new QName("", "iconnumber");
    private final static QName _Quickview_QNAME = new QName("", "quickview");
    private final static QName _Noaction_QNAME = new QName("", "noaction");
    private final static QName _Prefix_QNAME = new QName("", "prefix");
    private final static QName _FolderName_QNAME = new QName("", "folderName");
    private final static QName _DisplayName_QNAME = new QName("", "displayName");
    private final static QName _Clsid_QNAME = new QName("", "clsid");
    private final static QName _Iconfile_QNAME = new QName("", "iconfile");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ralnoro.tools.installs.it.schema.install.gen
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.Plugins.Plugin.Target }
     * 
     */
    public MergePicklistsForMultipleProducts.Plugins.Plugin.Target createMergePicklistsForMultipleProductsPluginsPluginTarget() {
        // Nested types such as this Target are distinct from the top-level Target created by
        // createTarget, so the schema context decides which class a target element maps to.
        return new MergePicklistsForMultipleProducts.Plugins.Plugin.Target();
    }

    /**
     * Create an instance of {@link UpdateChecksums }
     * 
     */
    public UpdateChecksums createUpdateChecksums() {
        return new UpdateChecksums();
    }

    /**
     * Create an instance of {@link Canonicalize }
     * 
     */
    public Canonicalize createCanonicalize() {
        return new Canonicalize();
    }

    /**
     * Create an instance of {@link PathsList }
     * 
     */
    public PathsList createPathsList() {
        return new PathsList();
    }

    /**
     * Create an instance of {@link ConfigureABMClient }
     * 
     */
    public ConfigureABMClient createConfigureABMClient() {
        return new ConfigureABMClient();
    }

    /**
     * Create an instance of {@link CheckStreamsEnabled }
     * 
     */
    public CheckStreamsEnabled createCheckStreamsEnabled() {
        return new CheckStreamsEnabled();
    }

    /**
     * Create an instance of {@link ExtractArchive }
     * 
     */
    public ExtractArchive createExtractArchive() {
        return new ExtractArchive();
    }

    /**
     * Create an instance of {@link RegisterFonts }
     * 
     */
    public RegisterFonts createRegisterFonts() {
        return new RegisterFonts();
    }

    /**
     * Create an instance of {@link BatchRegistration }
     * 
     */
    public BatchRegistration createBatchRegistration() {
        return new BatchRegistration();
    }

    /**
     * Create an instance of {@link RunFileUtility }
     * 
     */
    public RunFileUtility createRunFileUtility() {
        return new RunFileUtility();
    }

    /**
     * Create an instance of {@link ConfigurePCFileSrv }
     * 
     */
    public ConfigurePCFileSrv createConfigurePCFileSrv() {
        return new ConfigurePCFileSrv();
    }

    /**
     * Create an instance of {@link Target }
     * 
     */
    public Target createTarget() {
        // This is the top-level Target class, separate from the nested
        // MergePicklistsForMultipleProducts.Plugins.Plugin.Target made by another factory method.
        return new Target();
    }

    /**
     * Create an instance of {@link Extension }
     * 
     */
    public Extension createExtension() {
        return new Extension();
    }

    /**
     * Create an instance of {@link InstallType }
     * 
     */
    public InstallType createInstallType() {
        // InstallType is the base type that RunFileUtility extends, so it can be created here as
        // well as its subclasses.
        return new InstallType();
    }

    /**
     * Create an instance of {@link EditDeploymentRegistry }
     * 
     */
    public EditDeploymentRegistry createEditDeploymentRegistry() {
        return new EditDeploymentRegistry();
    }

    /**
     * Create an instance of {@link FileList }
     * 
     */
    public FileList createFileList() {
        return new FileList();
    }

    /**
     * Create an instance of {@link Font }
     * 
     */
    public Font createFont() {
        return new Font();
    }

    /**
     * Create an instance of {@link FontsList }
     * 
     */
    public FontsList createFontsList() {
        return new FontsList();
    }

    /**
     * Create an instance of {@link ConfigureMSOfficeInt }
     * 
     */
    public ConfigureMSOfficeInt createConfigureMSOfficeInt() {
        return new ConfigureMSOfficeInt();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan.Directory }
     * 
     */
    public MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan.Directory createMergePicklistsForMultipleProductsAdditionalDirectoriesToScanDirectory() {
        return new MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan.Directory();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan }
     * 
     */
    public MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan createMergePicklistsForMultipleProductsAdditionalDirectoriesToScan() {
        return new MergePicklistsForMultipleProducts.AdditionalDirectoriesToScan();
    }

    /**
     * Create an instance of {@link Action }
     * 
     */
    public Action createAction() {
        return new Action();
    }

    /**
     * Create an instance of {@link InstallMSIPackage }
     * 
     */
    public InstallMSIPackage createInstallMSIPackage() {
        return new InstallMSIPackage();
    }

    /**
     * Create an instance of {@link CommandLineArgType }
     * 
     */
    public CommandLineArgType createCommandLineArgType() {
        // CommandLineArgType is the base type that RunSASJob extends.
        return new CommandLineArgType();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts }
     * 
     */
    public MergePicklistsForMultipleProducts createMergePicklistsForMultipleProducts() {
        return new MergePicklistsForMultipleProducts();
    }

    /**
     * Create an instance of {@link ArgList }
     * 
     */
    public ArgList createArgList() {
        return new ArgList();
    }

    /**
     * Create an instance of {@link CheckPairsGroupType }
     * 
     */
    public CheckPairsGroupType createCheckPairsGroupType() {
        return new CheckPairsGroupType();
    }

    /**
     * Create an instance of {@link RunRegistrationAtEnd }
     * 
     */
    public RunRegistrationAtEnd createRunRegistrationAtEnd() {
        return new RunRegistrationAtEnd();
    }

    /**
     * Create an instance of {@link ApplyRegistryFile }
     * 
     */
    public ApplyRegistryFile createApplyRegistryFile() {
        return new ApplyRegistryFile();
    }

    /**
     * Create an instance of {@link EditRegistration }
     * 
     */
    public EditRegistration createEditRegistration() {
        return new EditRegistration();
    }

    /**
     * Create an instance of {@link DeploymentRegistryQuery.Product }
     * 
     */
    public DeploymentRegistryQuery.Product createDeploymentRegistryQueryProduct() {
        return new DeploymentRegistryQuery.Product();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.Plugins }
     * 
     */
    public MergePicklistsForMultipleProducts.Plugins createMergePicklistsForMultipleProductsPlugins() {
        return new MergePicklistsForMultipleProducts.Plugins();
    }

    /**
     * Create an instance of {@link ApplyPatchname }
     * 
     */
    public ApplyPatchname createApplyPatchname() {
        return new ApplyPatchname();
    }

    /**
     * Create an instance of {@link OptionValue }
     * 
     */
    public OptionValue createOptionValue() {
        return new OptionValue();
    }

    /**
     * Create an instance of {@link BuildSASRegistry }
     * 
     */
    public BuildSASRegistry createBuildSASRegistry() {
        return new BuildSASRegistry();
    }

    /**
     * Create an instance of {@link CreateLauncherShortcut }
     * 
     */
    public CreateLauncherShortcut createCreateLauncherShortcut() {
        return new CreateLauncherShortcut();
    }

    /**
     * Create an instance of {@link Dde }
     * 
     */
    public Dde createDde() {
        return new Dde();
    }

    /**
     * Create an instance of {@link RunApplication }
     * 
     */
    public RunApplication createRunApplication() {
        return new RunApplication();
    }

    /**
     * Create an instance of {@link PropertyMatchConstraint }
     * 
     */
    public PropertyMatchConstraint createPropertyMatchConstraint() {
        return new PropertyMatchConstraint();
    }

    /**
     * Create an instance of {@link SubstitutionValue }
     * 
     */
    public SubstitutionValue createSubstitutionValue() {
        return new SubstitutionValue();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.Plugins.Plugin.Target.Versions }
     * 
     */
    public MergePicklistsForMultipleProducts.Plugins.Plugin.Target.Versions createMergePicklistsForMultipleProductsPluginsPluginTargetVersions() {
        return new MergePicklistsForMultipleProducts.Plugins.Plugin.Target.Versions();
    }

    /**
     * Create an instance of {@link RemoveUninstallData }
     * 
     */
    public RemoveUninstallData createRemoveUninstallData() {
        return new RemoveUninstallData();
    }

    /**
     * Create an instance of {@link Copy }
     * 
     */
    public Copy createCopy() {
        return new Copy();
    }

    /**
     * Create an instance of {@link Move }
     * 
     */
    public Move createMove() {
        return new Move();
    }

    /**
     * Create an instance of {@link ConfigurePerfMon }
     * 
     */
    public ConfigurePerfMon createConfigurePerfMon() {
        return new ConfigurePerfMon();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.Plugins.Plugin }
     * 
     */
    public MergePicklistsForMultipleProducts.Plugins.Plugin createMergePicklistsForMultipleProductsPluginsPlugin() {
        return new MergePicklistsForMultipleProducts.Plugins.Plugin();
    }

    /**
     * Create an instance of {@link DeleteFolderWithFileNotifications }
     * 
     */
    public DeleteFolderWithFileNotifications createDeleteFolderWithFileNotifications() {
        return new DeleteFolderWithFileNotifications();
    }

    /**
     * Create an instance of {@link ConcatenateCmacros }
     * 
     */
    public ConcatenateCmacros createConcatenateCmacros() {
        return new ConcatenateCmacros();
    }

    /**
     * Create an instance of {@link DeploymentRegistryQuery }
     * 
     */
    public DeploymentRegistryQuery createDeploymentRegistryQuery() {
        return new DeploymentRegistryQuery();
    }

    /**
     * Create an instance of {@link ConfigureExcelAccf }
     * 
     */
    public ConfigureExcelAccf createConfigureExcelAccf() {
        return new ConfigureExcelAccf();
    }

    /**
     * Create an instance of {@link ConfigureAutocadplgn }
     * 
     */
    public ConfigureAutocadplgn createConfigureAutocadplgn() {
        return new ConfigureAutocadplgn();
    }

    /**
     * Create an instance of {@link Mvsextract }
     * 
     */
    public Mvsextract createMvsextract() {
        return new Mvsextract();
    }

    /**
     * Create an instance of {@link Removal }
     * 
     */
    public Removal createRemoval() {
        return new Removal();
    }

    /**
     * Create an instance of {@link ConstrainBy }
     * 
     */
    public ConstrainBy createConstrainBy() {
        return new ConstrainBy();
    }

    /**
     * Create an instance of {@link CreateWindowsShortcut }
     * 
     */
    public CreateWindowsShortcut createCreateWindowsShortcut() {
        return new CreateWindowsShortcut();
    }

    /**
     * Create an instance of {@link ConfigureUnixAuthentication }
     * 
     */
    public ConfigureUnixAuthentication createConfigureUnixAuthentication() {
        return new ConfigureUnixAuthentication();
    }

    /**
     * Create an instance of {@link BuildSASDesktop }
     * 
     */
    public BuildSASDesktop createBuildSASDesktop() {
        return new BuildSASDesktop();
    }

    /**
     * Create an instance of {@link CreateUnixLink }
     * 
     */
    public CreateUnixLink createCreateUnixLink() {
        return new CreateUnixLink();
    }

    /**
     * Create an instance of {@link HostList }
     * 
     */
    public HostList createHostList() {
        return new HostList();
    }

    /**
     * Create an instance of {@link ApplyTKLasrLicense }
     * 
     */
    public ApplyTKLasrLicense createApplyTKLasrLicense() {
        return new ApplyTKLasrLicense();
    }

    /**
     * Create an instance of {@link MergePicklist }
     * 
     */
    public MergePicklist createMergePicklist() {
        return new MergePicklist();
    }

    /**
     * Create an instance of {@link Extract }
     * 
     */
    public Extract createExtract() {
        return new Extract();
    }

    /**
     * Create an instance of {@link ExtractVJRContent }
     * 
     */
    public ExtractVJRContent createExtractVJRContent() {
        return new ExtractVJRContent();
    }

    /**
     * Create an instance of {@link ArrayValue }
     * 
     */
    public ArrayValue createArrayValue() {
        return new ArrayValue();
    }

    /**
     * Create an instance of {@link ClearVjrCache }
     * 
     */
    public ClearVjrCache createClearVjrCache() {
        return new ClearVjrCache();
    }

    /**
     * Create an instance of {@link ArrayOption }
     * 
     */
    public ArrayOption createArrayOption() {
        return new ArrayOption();
    }

    /**
     * Create an instance of {@link Substitution }
     * 
     */
    public Substitution createSubstitution() {
        return new Substitution();
    }

    /**
     * Create an instance of {@link BuildHelpIndex }
     * 
     */
    public BuildHelpIndex createBuildHelpIndex() {
        return new BuildHelpIndex();
    }

    /**
     * Create an instance of {@link DeleteFolder }
     * 
     */
    public DeleteFolder createDeleteFolder() {
        return new DeleteFolder();
    }

    /**
     * Create an instance of {@link Project }
     * 
     */
    public Project createProject() {
        return new Project();
    }

    /**
     * Create an instance of {@link ConfigureODBCDriver }
     * 
     */
    public ConfigureODBCDriver createConfigureODBCDriver() {
        return new ConfigureODBCDriver();
    }

    /**
     * Create an instance of {@link EditSASConfig }
     * 
     */
    public EditSASConfig createEditSASConfig() {
        return new EditSASConfig();
    }

    /**
     * Create an instance of {@link ApplySASLicense }
     * 
     */
    public ApplySASLicense createApplySASLicense() {
        return new ApplySASLicense();
    }

    /**
     * Create an instance of {@link AssembleWindowsHelp }
     * 
     */
    public AssembleWindowsHelp createAssembleWindowsHelp() {
        return new AssembleWindowsHelp();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.Products.Product }
     * 
     */
    public MergePicklistsForMultipleProducts.Products.Product createMergePicklistsForMultipleProductsProductsProduct() {
        return new MergePicklistsForMultipleProducts.Products.Product();
    }

    /**
     * Create an instance of {@link RunSASJob }
     * 
     */
    public RunSASJob createRunSASJob() {
        return new RunSASJob();
    }

    /**
     * Create an instance of {@link FileExistConstraint }
     * 
     */
    public FileExistConstraint createFileExistConstraint() {
        return new FileExistConstraint();
    }

    /**
     * Create an instance of {@link EditFileTypeAssociations }
     * 
     */
    public EditFileTypeAssociations createEditFileTypeAssociations() {
        return new EditFileTypeAssociations();
    }

    /**
     * Create an instance of {@link ModifyIni }
     * 
     */
    public ModifyIni createModifyIni() {
        return new ModifyIni();
    }

    /**
     * Create an instance of {@link Delete }
     * 
     */
    public Delete createDelete() {
        return new Delete();
    }

    /**
     * Create an instance of {@link SetEnvironment }
     * 
     */
    public SetEnvironment createSetEnvironment() {
        return new SetEnvironment();
    }

    /**
     * Create an instance of {@link EmbedJava }
     * 
     */
    public EmbedJava createEmbedJava() {
        return new EmbedJava();
    }

    /**
     * Create an instance of {@link MergePicklistsForMultipleProducts.Products }
     * 
     */
    public MergePicklistsForMultipleProducts.Products createMergePicklistsForMultipleProductsProducts() {
        return new MergePicklistsForMultipleProducts.Products();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "to")
    public JAXBElement<String> createTo(String value) {
        // The declared type is passed explicitly because JAXBElement cannot recover it from a null
        // value. The scope is null, so this declaration applies globally rather than inside one
        // enclosing type.
        return new JAXBElement<String>(_To_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "hive")
    public JAXBElement<String> createHive(String value) {
        return new JAXBElement<String>(_Hive_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "curverkey")
    public JAXBElement<String> createCurverkey(String value) {
        return new JAXBElement<String>(_Curverkey_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "shellnew")
    public JAXBElement<BigInteger> createShellnew(BigInteger value) {
        // The value is held as a BigInteger, so no range limit applies on the Java side. A null
        // value gives an element with no content instead of throwing.
        return new JAXBElement<BigInteger>(_Shellnew_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "location")
    public JAXBElement<String> createLocation(String value) {
        return new JAXBElement<String>(_Location_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "data")
    public JAXBElement<String> createData(String value) {
        return new JAXBElement<String>(_Data_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "from")
    public JAXBElement<String> createFrom(String value) {
        return new JAXBElement<String>(_From_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "targetName")
    public JAXBElement<String> createTargetName(String value) {
        return new JAXBElement<String>(_TargetName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "type")
    public JAXBElement<String> createType(String value) {
        return new JAXBElement<String>(_Type_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "mimetype")
    public JAXBElement<String> createMimetype(String value) {
        return new JAXBElement<String>(_Mimetype_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "noactionmessage")
    public JAXBElement<String> createNoactionmessage(String value) {
        return new JAXBElement<String>(_Noactionmessage_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "description")
    public JAXBElement<String> createDescription(String value) {
        return new JAXBElement<String>(_Description_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "extname")
    public JAXBElement<String> createExtname(String value) {
        return new JAXBElement<String>(_Extname_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "file")
    public JAXBElement<String> createFile(String value) {
        return new JAXBElement<String>(_File_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "name")
    public JAXBElement<String> createName(String value) {
        // A name element built here carries only the QName and the string. Any collapsing of
        // whitespace is done by adapters on fields, not by this factory.
        return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "startDirectoryName")
    public JAXBElement<String> createStartDirectoryName(String value) {
        return new JAXBElement<String>(_StartDirectoryName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "command")
    public JAXBElement<String> createCommand(String value) {
        return new JAXBElement<String>(_Command_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "path")
    public JAXBElement<String> createPath(String value) {
        return new JAXBElement<String>(_Path_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "value")
    public JAXBElement<String> createValue(String value) {
        return new JAXBElement<String>(_Value_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "key")
    public JAXBElement<String> createKey(String value) {
        return new JAXBElement<String>(_Key_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "menu")
    public JAXBElement<String> createMenu(String value) {
        return new JAXBElement<String>(_Menu_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "persistenthandler")
    public JAXBElement<BigInteger> createPersistenthandler(BigInteger value) {
        // Like shellnew, this element is typed as BigInteger, so building it with a String value
        // will not compile.
        return new JAXBElement<BigInteger>(_Persistenthandler_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "destination")
    public JAXBElement<String> createDestination(String value) {
        return new JAXBElement<String>(_Destination_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "rootkey")
    public JAXBElement<String> createRootkey(String value) {
        return new JAXBElement<String>(_Rootkey_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "arguments")
    public JAXBElement<String> createArguments(String value) {
        return new JAXBElement<String>(_Arguments_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "pattern")
    public JAXBElement<String> createPattern(String value) {
        return new JAXBElement<String>(_Pattern_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "iconnumber")
    public JAXBElement<BigInteger> createIconnumber(BigInteger value) {
        return new JAXBElement<BigInteger>(_Iconnumber_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "quickview")
    public JAXBElement<BigInteger> createQuickview(BigInteger value) {
        return new JAXBElement<BigInteger>(_Quickview_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link BigInteger }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "noaction")
    public JAXBElement<BigInteger> createNoaction(BigInteger value) {
        return new JAXBElement<BigInteger>(_Noaction_QNAME, BigInteger.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "prefix")
    public JAXBElement<String> createPrefix(String value) {
        return new JAXBElement<String>(_Prefix_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "folderName")
    public JAXBElement<String> createFolderName(String value) {
        return new JAXBElement<String>(_FolderName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "displayName")
    public JAXBElement<String> createDisplayName(String value) {
        return new JAXBElement<String>(_DisplayName_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "clsid")
    public JAXBElement<String> createClsid(String value) {
        return new JAXBElement<String>(_Clsid_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     * @param value
     *     Java instance representing xml element's value.
     * @return
     *     the new instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "iconfile")
    public JAXBElement<String> createIconfile(String value) {
        return new JAXBElement<String>(_Iconfile_QNAME, String.class, null, value);
    }

}
