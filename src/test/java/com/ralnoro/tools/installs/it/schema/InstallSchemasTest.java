/*
 * Checks that each kind of XML file the install tool uses binds through JAXB to its classes:
 * deployment tasks, product identity, install projects, metadata zips, dataset tables and registry
 * uninstall data. read builds a context from the declared type's package, optionally installs a
 * replacement object factory, and unmarshals by declared type. write marshals an object with the
 * context of its own package. Several tests read, write and read again and assert on the result,
 * so a value lost in marshalling fails as surely as one lost in parsing. One test checks that a
 * truncated file throws.
 */
package com.ralnoro.tools.installs.it.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.installs.it.schema.install.ObjectFactoryEx;
import com.ralnoro.tools.installs.it.schema.install.gen.CreateUnixLink;
import com.ralnoro.tools.installs.it.schema.install.gen.Extract;
import com.ralnoro.tools.installs.it.schema.install.gen.InstallType;
import com.ralnoro.tools.installs.it.schema.install.gen.Project;
import com.ralnoro.tools.installs.it.schema.install.gen.Target;
import com.ralnoro.tools.installs.it.schema.metadata.gen.EntryType;
import com.ralnoro.tools.installs.it.schema.metadata.gen.Zip;
import com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DSTable;
import com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType;
import com.ralnoro.tools.installs.it.schema.product.ProdPkg;
import com.ralnoro.tools.installs.it.schema.uninstall.EditWindowsRegistry;
import com.ralnoro.tools.installs.it.schema.uninstall.Uninstallregistrydata;
import com.ralnoro.tools.installs.schema.ittasks.DestinationType;
import com.ralnoro.tools.installs.schema.ittasks.ItTasks;
import com.ralnoro.tools.installs.schema.ittasks.LocalesForHostType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/**
 * The install tool's XML files read and written as SchemaUtils does it: a context per package,
 * unmarshalling by declared type, the replacement object factories set through the runtime's
 * factory property, marshalling the root object.
 */
class InstallSchemasTest {

    /**
     * The context is made from the package name with the type's own class loader, so that loader
     * has to find the package's JAXB setup. A null factory leaves the default object creation.
     * Otherwise the factory, given alone or as an array of factories, is set under the GlassFish
     * runtime property, and a runtime that rejects the property makes setProperty throw.
     */
    private static <T> T read(String xml, Class<T> type, Object factory) throws JAXBException {
        Unmarshaller u = JAXBContext.newInstance(type.getPackage().getName(), type.getClassLoader()).createUnmarshaller();
        if (factory != null) {
            u.setProperty("org.glassfish.jaxb.core.ObjectFactory", factory);
        }
        // Unmarshalling by declared type binds the root element's content to type whatever the
        // element's name, and getValue unwraps the JAXBElement this form returns.
        return u.unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }

    /**
     * The context comes from the package of the root's runtime class, and marshal only accepts an
     * object that context knows as a root element, so each type written here has to be one.
     */
    private static String write(Object root) throws JAXBException {
        Marshaller m = JAXBContext.newInstance(root.getClass().getPackage().getName(), root.getClass().getClassLoader()).createMarshaller();
        StringWriter out = new StringWriter();
        m.marshal(root, out);
        return out.toString();
    }

    @Test
    void deploymentXmlReadsAndWritesBack() throws Exception {
        String xml = "<ItTasks><Description>fix</Description><Install>"
                + "<Hotfix><Name>A1B2C3</Name><Version><Max exclusive=\"false\">9.4.7</Max><Min>9.4.1</Min></Version></Hotfix>"
                + "<Destination platform=\"lax\" targethost=\"lax\">/opt/x</Destination>"
                + "<Destination platform=\"wx6\" targethost=\"wx6\">C:\\x</Destination><TargetByBaseHost>true</TargetByBaseHost></Install>"
                + "<Locales><localizations><localization localeRef=\"en_US\"><language>en</language></localization></localizations>"
                + "<localesForHost host=\"mvs\" twoByte=\"w0\"><locale name=\"en_US\" default=\"true\" file=\"f\"/></localesForHost></Locales></ItTasks>";
        // Parsing, writing and parsing the result again lets the loop below assert the same values
        // on both objects.
        ItTasks tasks = read(xml, ItTasks.class, null);
        ItTasks again = read(write(tasks), ItTasks.class, null);
        for (ItTasks t : List.of(tasks, again)) {
            assertEquals("fix", t.getDescription());
            // No FalseSkus element appears in the input, so the getter gives null on both copies.
            assertNull(t.getFalseSkus());
            assertEquals("A1B2C3", t.getInstall().getHotfix().getName());
            assertEquals("9.4.1", t.getInstall().getHotfix().getVersion().getMin().getValue());
            assertEquals("9.4.7", t.getInstall().getHotfix().getVersion().getMax().getValue());
            // The exclusive attribute on Max reads back as false after the round trip; Min carries
            // none.
            assertFalse(t.getInstall().getHotfix().getVersion().getMax().isExclusive());
            assertTrue(t.getInstall().isTargetByBaseHost());
            // Destinations keep document order, so index 1 is the wx6 one.
            DestinationType wx6 = t.getInstall().getDestination().get(1);
            assertEquals("wx6", wx6.getPlatform());
            // The Java literal holds a single backslash, which has to come through the XML text
            // unchanged.
            assertEquals("C:\\x", wx6.getValue());
            LocalesForHostType mvs = t.getLocales().getLocalesForHost().get(0);
            assertEquals("w0", mvs.getTwoByte());
            assertTrue(mvs.getLocale().get(0).isDefault());
            // language is a list, and the first entry of the single localization is taken.
            assertEquals("en", t.getLocales().getLocalizations().getLocalization().get(0).getLanguage().get(0));
        }
    }

    @Test
    void productXmlGivesIdentity() throws Exception {
        // The product file is only read, never written, and MaintLevel is kept as the text 7.
        ProdPkg p = read("<ProdPkg><AltSku>demo__X__lax__en__sp0__1</AltSku><SoftwareCode>123456789012</SoftwareCode>"
                + "<ProdDefn><Plat>lax</Plat></ProdDefn><Lang>en</Lang><ProdName><V>Base</V></ProdName><ProdVer><V>9.4</V></ProdVer>"
                + "<CustVer><V>9.4M7</V></CustVer><MaintLevel>7</MaintLevel><SasRelease>9.4</SasRelease><Platform>lax</Platform></ProdPkg>",
                ProdPkg.class, null);
        assertEquals("demo__X__lax__en__sp0__1", p.getAltSku());
        assertEquals("123456789012", p.getSoftwareCode());
        assertEquals("lax", p.getProdDefn().getPlat());
        assertEquals("Base", p.getProdName().getV());
        assertEquals("9.4", p.getProdVer().getV());
        assertEquals("9.4M7", p.getCustVer().getV());
        assertEquals("7", p.getMaintLevel());
    }

    @Test
    void installXmlGivesTasksInOrderThroughTheExtendedFactory() throws Exception {
        // The extended install factory is passed in an array, one of the two forms read accepts.
        Project project = read("<project mode=\"install\"><target name=\"install\">"
                + "<extract filename=\"m.xml\" home=\"${ProductHome}\" source=\"core\" sequence=\"1\"><hostList><name>lax lx6</name></hostList></extract>"
                + "<runFileUtility action=\"copy\" sequence=\"2\"><copy><from>a</from><to>b</to></copy></runFileUtility>"
                + "<createUnixLink linkname=\"l\" target=\"t\" sequence=\"3\"><entryData name=\"x\"/></createUnixLink>"
                + "</target></project>", Project.class, new Object[] {new ObjectFactoryEx()});
        Target target = project.getTarget().get(0);
        assertEquals("install", target.getName());
        // The three different task elements come back in one list typed by their common
        // InstallType, in document order.
        List<InstallType> tasks = target.getTasks();
        assertEquals(3, tasks.size());
        assertEquals("m.xml", ((Extract) tasks.get(0)).getFilename());
        // The host list name stays one string with its space; it is not split into hosts.
        assertEquals("lax lx6", tasks.get(0).getHostList().getName());
        // The task data of this package stands in for the generated classes.
        com.ralnoro.tools.installs.it.schema.install.RunFileUtility copy =
                assertInstanceOf(com.ralnoro.tools.installs.it.schema.install.RunFileUtility.class, tasks.get(1));
        // The nested copy element is also built as the extended class, so the factory applies
        // below the task level as well.
        assertInstanceOf(com.ralnoro.tools.installs.it.schema.install.Copy.class, copy.getCopy());
        assertEquals("b", copy.getCopy().getTo());
        assertEquals("l", assertInstanceOf(CreateUnixLink.class, tasks.get(2)).getLinkname());
        // createUnixLink has entryData but no hostList, so the shared host list getter gives null.
        assertNull(tasks.get(2).getHostList());
    }

    @Test
    void metadataZipKeepsItsNamespaceAndEntries() throws Exception {
        // Only the root carries the namespace prefix; contents and entry have neither a prefix nor
        // a default namespace, so they sit in no namespace in this input.
        String ns = "http://www.ralnoro.com/installs/it/metadata";
        Zip zip = read("<m:zip xmlns:m=\"" + ns + "\" name=\"core\" description=\"d\"><contents>"
                + "<entry name=\"bin/a.txt\" md5=\"0cc175b9c0f1b6a831c399e269772661\" mode=\"644\" type=\"file\"/>"
                + "<entry name=\"bin\" type=\"dir\"/></contents></m:zip>", Zip.class, null);
        String xml = write(zip);
        // The quoted namespace has to appear in the written text, whatever prefix the marshaller
        // chooses.
        assertTrue(xml.contains("\"" + ns + "\""), xml);
        Zip again = read(xml, Zip.class, null);
        List<EntryType> entries = again.getContents().getEntry();
        assertEquals(2, entries.size());
        assertEquals("bin/a.txt", entries.get(0).getName());
        // The mode text 644 comes back as the decimal number 644.
        assertEquals(644, entries.get(0).getMode());
        // The type value dir is kept as written.
        assertEquals("dir", entries.get(1).getType());
    }

    @Test
    void datasetTableGivesRowsOfTheExtendedType() throws Exception {
        // The dataset factory is passed alone, not in an array.
        DSTable table = read("<d:DSTable xmlns:d=\"http://www.ralnoro.com/installs/it/mvsdsdata\">"
                + "<dataset><MVS2BDSCODE>CC</MVS2BDSCODE><LOQUAL>CNTL</LOQUAL><DATASETTYPE>PDS</DATASETTYPE>"
                + "<SPACEPARMS>(TRK,(5,5,10))</SPACEPARMS><NOSAL>X</NOSAL></dataset>"
                + "<dataset><MVS2BDSCODE>TE</MVS2BDSCODE><DATASETTYPE>PDSE</DATASETTYPE></dataset></d:DSTable>",
                DSTable.class, new com.ralnoro.tools.installs.it.schema.mvsdsdata.ObjectFactoryEx());
        List<DatasetType> rows = table.getDataset();
        assertEquals(2, rows.size());
        // The list is typed by the generated DatasetType, yet each row has to be the extended
        // subclass the factory creates.
        assertInstanceOf(com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType.class, rows.get(0));
        assertEquals("CC", rows.get(0).getMVS2BDSCODE());
        assertEquals("(TRK,(5,5,10))", rows.get(0).getSPACEPARMS());
        assertEquals("X", rows.get(0).getNOSAL());
        // The second row lacks most fields, and only its dataset type is checked.
        assertEquals("PDSE", rows.get(1).getDATASETTYPE());
    }

    @Test
    void registryUninstallLogReadsBack() throws Exception {
        // The data is built in code instead of parsed, so the write side runs first: marshal, then
        // unmarshal.
        Uninstallregistrydata data = new Uninstallregistrydata();
        EditWindowsRegistry edit = new EditWindowsRegistry();
        edit.setAction("create");
        edit.setHive("HKEY_LOCAL_MACHINE");
        edit.setKey("SOFTWARE\\X");
        data.getEditWindowsRegistry().add(edit);
        EditWindowsRegistry back = read(write(data), Uninstallregistrydata.class, null).getEditWindowsRegistry().get(0);
        assertEquals("SOFTWARE\\X", back.getKey());
        assertEquals("create", back.getAction());
        // The name is never set, so it reads back as null and not as an empty string.
        assertNull(back.getName());
    }

    @Test
    void malformedFileGivesJaxbException() {
        // The unclosed elements end the input early, so parsing fails; assertThrows also accepts
        // subclasses such as UnmarshalException.
        assertThrows(JAXBException.class, () -> read("<ItTasks><Install>", ItTasks.class, null));
    }
}
