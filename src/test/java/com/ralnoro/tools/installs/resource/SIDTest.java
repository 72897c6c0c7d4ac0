/*
 * Checks that SID pulls the setinit step out of a text stream. The step runs from the proc setinit
 * line through the line ending in run, and each line is written with the platform line separator.
 * A stream with no step, or with a step that is never closed, makes getSetinit throw IOException.
 */
package com.ralnoro.tools.installs.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SIDTest {

    /**
     * Encodes the text as ISO-8859-1, so each character in the test strings becomes one byte of
     * the stream.
     */
    private static SID sid(String text) throws IOException {
        return new SID(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void setinitStepIsExtracted() throws IOException {
        StringWriter out = new StringWriter();
        // The lines before proc setinit and the trailer after run must be left out of the extract.
        sid("SITE=70012345\nOSNAME=LINUX\nproc setinit release='9.4';\n  site info='X';\n  save; run;\ntrailer\n")
                .getSetinit().extract(out);
        String nl = System.lineSeparator();
        assertEquals("proc setinit release='9.4';" + nl + "  site info='X';" + nl + "  save; run;" + nl, out.toString());
    }

    @Test
    void missingOrOpenSetinitIsAnIOException() throws IOException {
        assertThrows(IOException.class, () -> sid("SITE=1\n").getSetinit());
        assertThrows(IOException.class, () -> sid("PROC SETINIT;\nSITEINFO NAME='X';\n").getSetinit());
    }
}
