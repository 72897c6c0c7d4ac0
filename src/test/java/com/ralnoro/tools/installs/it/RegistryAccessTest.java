/*
 * Unit tests of RegistryAccess against a temp home, each pointing it at a jar path under
 * deploymntreg, whose folder also holds the registry.properties file the tests read back. One test
 * writes through one instance, closes it, and reads through a second one, to show the data
 * outlives close and reopen. Another works on a single instance that is never opened, to check
 * maintenance order and the results of removals. The last shows that while one instance holds the
 * registry open, a no-wait open by another throws, and that opening works again after close.
 */
package com.ralnoro.tools.installs.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryAccessTest {

    /**
     * JUnit injects a new temp folder for each test method, so no test sees another's registry.
     */
    @TempDir
    Path sasHome;

    private File jar() {
        // The jar's parent folder is where registry.properties is read later.
        return new File(sasHome.toFile(), "deploymntreg/sas.tools.deploymntreg.jar");
    }

    /** What SASController writes after a base install, read back by a new RegistryAccess. */
    @Test
    void installWrittenAndReadBackAfterReopen() throws Exception {
        RegistryAccess write = new RegistryAccess(jar());
        write.open();
        write.setInstallStatus("prodcode0001", "9.4", "lax", "0");
        write.setInstallLoc("prodcode0001", "9.4", "lax", "/opt/sashome/Prod/9.4");
        write.setMaintDisplayName("prodcode0001", "9.4", "lax", "0", "9.4");
        write.setMaintLevel("prodcode0001", "9.4", "lax", "0");
        write.addInstallLanguage("prodcode0001", "9.4", "lax", "en");
        // Adding en a second time must still leave one language, as the read-back shows.
        write.addInstallLanguage("prodcode0001", "9.4", "lax", "en");
        write.close();

        RegistryAccess read = new RegistryAccess(jar());
        read.open();
        try {
            assertArrayEquals(new String[] {"lax"}, read.getInstallHosts());
            assertArrayEquals(new String[] {"prodcode0001"}, read.getInstallCodes("lax"));
            assertArrayEquals(new String[] {"9.4"}, read.getInstallVersions("prodcode0001", "lax"));
            assertEquals("/opt/sashome/Prod/9.4", read.getInstallLoc("prodcode0001", "9.4", "lax"));
            assertEquals("0", read.getMaintLevel("prodcode0001", "9.4", "lax"));
            // The overload without a host finds the same level.
            assertEquals("0", read.getMaintLevel("prodcode0001", "9.4"));
            assertEquals("9.4", read.getInstallDisplayName("prodcode0001", "9.4", "lax"));
            assertArrayEquals(new String[] {"en"}, read.getInstallLanguages("prodcode0001", "9.4", "lax"));
            // An unknown version gives null, not an exception.
            assertNull(read.getInstallLoc("prodcode0001", "9.3", "lax"));
        } finally {
            read.close();
        }
        Properties file = new Properties();
        try (InputStream in = new FileInputStream(new File(jar().getParentFile(), "registry.properties"))) {
            file.load(in);
        }
        // Keys join host, code, version and field with '|'.
        assertEquals("0", file.getProperty("lax|prodcode0001|9.4|status"));
    }

    /** Maintenance keeps the order applied; removal and hotfix entries follow the SASController rules. */
    @Test
    void maintenanceOrderAndRemoval() {
        RegistryAccess reg = new RegistryAccess(jar());
        // The call returns false for a product that has no install status yet.
        assertFalse(reg.setMaintDisplayName("prodcode0001", "9.4", "lax", "HF1", "Hotfix 1"), "not installed");
        reg.setInstallStatus("prodcode0001", "9.4", "lax", "0");
        reg.setMaintDisplayName("prodcode0001", "9.4", "lax", "0", "9.4");
        reg.setMaintDisplayName("prodcode0001", "9.4", "lax", "HF2", "Hotfix 2");
        reg.setMaintDisplayName("prodcode0001", "9.4", "lax", "HF1", "Hotfix 1");
        // Versions keep the order applied, not sorted order: HF2 was added before HF1.
        assertArrayEquals(new String[] {"0", "HF2", "HF1"}, reg.getMaintVersions("prodcode0001", "9.4", "lax"));
        assertEquals("HF1", reg.getMaintLastApplied("prodcode0001", "9.4", "lax"));

        assertTrue(reg.removeMaint("prodcode0001", "9.4", "lax", "HF1"));
        // A second removal of the same version returns false.
        assertFalse(reg.removeMaint("prodcode0001", "9.4", "lax", "HF1"));
        assertNull(reg.getMaintDisplayName("prodcode0001", "9.4", "lax", "HF1"));
        // After HF1 is removed, the last applied version falls back to the one added before it.
        assertEquals("HF2", reg.getMaintLastApplied("prodcode0001", "9.4", "lax"));

        // Removing the install clears its maintenance entries too, as the two checks below show.
        reg.removeInstall("prodcode0001", "9.4", "lax");
        assertEquals(0, reg.getInstallCodes("lax").length);
        assertEquals(0, reg.getMaintVersions("prodcode0001", "9.4").length);
    }

    @Test
    void heldRegistryRefusesOpenWithoutWait() {
        RegistryAccess holder = new RegistryAccess(jar());
        holder.open();
        try {
            RegistryAccess other = new RegistryAccess(jar());
            // open(false) does not wait: while holder has the registry open, it throws
            // IllegalStateException.
            assertThrows(IllegalStateException.class, () -> other.open(false));
        } finally {
            // close runs in finally so the registry is released even if the assertion fails.
            holder.close();
        }
        RegistryAccess after = new RegistryAccess(jar());
        // Once holder has closed, the same no-wait open succeeds.
        after.open(false);
        after.close();
    }
}
