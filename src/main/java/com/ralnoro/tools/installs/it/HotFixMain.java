package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.hotfix.HotFix;
import com.ralnoro.tools.installs.it.hotfix.HotFixPackage;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.Kit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

/**
 * Starts the hot fix wizard:
 * {@code HotFixMain -sashome H [-installProperties P] PACKAGE.zip...}. Each package is a zip of
 * {@code products/<altsku>/...} payloads and {@code product_data/<altsku>/} install.xml,
 * deployment.xml and product.xml; the hot fixes of the packages that apply to this host are
 * unpacked into a temporary directory and installed into the SASHome by the wizard.
 */
public class HotFixMain
{
    private static HotFixMain instance;

    private File tempDir;

    public static HotFixMain getInstance()
    {
        return instance;
    }

    public static void main(String[] args) throws Exception
    {
        instance = new HotFixMain();
        String sasHome = null;
        List<File> packages = new ArrayList<File>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-sashome") && i + 1 < args.length) {
                sasHome = new File(args[++i]).getAbsolutePath();
            } else if (args[i].equalsIgnoreCase("-installProperties") && i + 1 < args.length) {
                Properties properties = new Properties();
                InputStream is = new FileInputStream(args[++i]);
                try {
                    properties.load(is);
                } finally {
                    is.close();
                }
                Controller.setInstallProperties(properties);
            } else {
                packages.add(new File(args[i]));
            }
        }
        if (sasHome == null || packages.isEmpty()) {
            System.err.println("Usage: HotFixMain -sashome <SASHome> [-installProperties <file>] <hotfix package.zip>...");
            System.exit(1);
        }
        System.setProperty("SASHome", sasHome);
        // A hot fix goes to the product home the install tool finds for an installed product.
        if (Controller.installProperties.getProperty("sdm.applyhotfix") == null) {
            Controller.installProperties.setProperty("sdm.applyhotfix", "FALSE");
        }

        // The unpacked hot fixes go when the program ends, also when the wizard is cancelled.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    instance.cleanup();
                } catch (IOException e) {
                    System.err.println("Unable to delete " + instance.tempDir + ": " + e);
                }
            }
        });
        Controller controller = new Controller(new DeploymentParameters());
        Map<HotFix, List<String>> hotfixArgs = instance.readPackages(packages, controller, sasHome);
        if (hotfixArgs.isEmpty()) {
            System.err.println("No hot fix in " + packages + " applies to this host.");
            System.exit(1);
        }
        new Kit(controller, hotfixArgs).showWizard();
    }

    /**
     * Unpacks the hot fixes of the packages that are to be installed here and gives the
     * controller's arguments for each of them.
     */
    Map<HotFix, List<String>> readPackages(List<File> packages, Controller controller, String sasHome) throws Exception
    {
        tempDir = Files.createTempDirectory("hotfix").toFile();
        Map<HotFix, List<String>> hotfixArgs = new LinkedHashMap<HotFix, List<String>>();
        for (File file : packages) {
            HotFixPackage hotfixPackage = new HotFixPackage(new ZipFile(file));
            hotfixPackage.setFS(controller.getFS());
            if (!hotfixPackage.isValid()) {
                System.err.println(file + " holds no complete hot fix.");
                continue;
            }
            hotfixPackage.extractTo(tempDir);
            for (HotFix hotfix : hotfixPackage.getHotFixes()) {
                if (hotfix.shouldInstall()) {
                    hotfixArgs.put(hotfix, Arrays.asList(
                        "-file", hotfix.getInstallXml().getAbsolutePath(),
                        "-productData", hotfix.getProductXml().getAbsolutePath(),
                        "-payloadDir", hotfix.getPayloadDir().getAbsolutePath(),
                        "-target", "preinstall,install,postinstall",
                        "-platform", TaskHelper.getOS_Suffix(),
                        "-sashome", sasHome));
                }
            }
        }
        return hotfixArgs;
    }

    /**
     * Deletes the unpacked hot fixes.
     */
    public void cleanup() throws IOException
    {
        if (tempDir != null && tempDir.exists()) {
            FileUtils.deleteDirectory(tempDir);
        }
    }

    /** The encoding of the order (install property {@code order.encoding}), for z/OS hot fixes. */
    public String getEncoding()
    {
        return Controller.installProperties.getProperty("order.encoding");
    }

    /** True on a 64-bit z/OS (install property {@code zos.bit.count} = 64). */
    public boolean isZ64()
    {
        return "64".equals(Controller.installProperties.getProperty("zos.bit.count"));
    }
}
