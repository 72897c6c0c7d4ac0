/*
 * Builds a small depot with ItDepot, compresses it with VJRManager, then runs the install of SKU1
 * and checks where the payload lands. compressedDepot is the shared setup. It writes one sku whose
 * install.xml extracts X_vjr from the vjr source and packs a versioned plug-in jar with a plain
 * file. It then moves the zip into products/SKU1 and lets compressDepot split the plug-in out into
 * the depot's vjr folder. One test expects the jar under the versioned repository and the plain
 * file under the product home; the other deletes the plug-in zip and expects a failed install.
 */
package com.ralnoro.tools.installs.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.tools.installs.it.vjr.VJRManager;
import com.ralnoro.tools.testutil.JavaRun;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** TestHarness on a depot that VJRManager compressed: the versioned plug-in is built in SASHome from the depot's vjr folder. */
class VJRInstallTest {

    /**
     * The path is relative to the SASHome, and the plug-in folder name carries its version.
     */
    static final String PLUGIN = "SASVersionedJarRepository/eclipse/plugins/com.x.foo_9.4.0.20200101/a.jar";

    static ItDepot compressedDepot(Path root) throws Exception {
        ItDepot d = new ItDepot(root.toFile(), "sas.startup.location=" + root.resolve("depot"));
        File data = d.sku("SKU1", "foo000000001", "Foo/9.4", "install",
                "<extract filename=\"X_vjr.xml\" home=\"${ProductHome}\" source=\"vjr\" sequence=\"1\"/>");
        ItDepot.payload(data, "X_vjr", Map.of("eclipse/plugins/com.x.foo_9.4.0.20200101/a.jar", "jar", "other/b.txt", "b"));
        File products = new File(d.depot, "products/SKU1");
        products.mkdirs();
        // The payload zip is written into the data folder, but the depot keeps payloads under
        // products/SKU1, so it is moved there before compression.
        Files.move(new File(data, "X_vjr.zip").toPath(), new File(products, "X_vjr.zip").toPath());
        ItDepot.write(new File(data, "filelist.xml"),
                "<filelist><skupkg><file name=\"X_vjr.zip\"/></skupkg><skudat><file name=\"X_vjr.xml\"/></skudat></filelist>");
        VJRManager m = new VJRManager();
        m.loadDepot(d.depot.getPath());
        m.compressDepot();
        return d;
    }

    @Test
    void installBuildsTheVersionedPluginInSASHome(@TempDir Path root) throws Exception {
        ItDepot d = compressedDepot(root);
        JavaRun.Result r = d.run("SKU1");
        assertEquals(0, r.exitCode, r.output);
        assertEquals("jar", Files.readString(new File(d.sasHome, PLUGIN).toPath()));
        // Content that is not a versioned plug-in stays under the sku's product home, Foo/9.4.
        assertEquals("b", Files.readString(new File(d.sasHome, "Foo/9.4/other/b.txt").toPath()));
    }

    @Test
    void aPluginMissingFromTheDepotFailsTheInstall(@TempDir Path root) throws Exception {
        ItDepot d = compressedDepot(root);
        assertTrue(new File(d.depot, "vjr/com.x.foo_9.4.0.20200101.zip").delete());
        JavaRun.Result r = d.run("SKU1");
        assertEquals(1, r.exitCode, r.output);
        assertTrue(r.output.startsWith("Failure!"), r.output);
        assertFalse(new File(d.sasHome, PLUGIN).exists());
    }
}
