/*
 * Runs PasswordEncoder as a separate program and checks its command line. With one argument it
 * prints an encoding that differs from the input and that SasPasswordString.decode turns back into
 * the input. With zero or two arguments it exits with code 1.
 */
package com.ralnoro.tools.maint.mit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.ralnoro.tools.testutil.JavaRun;
import com.ralnoro.util.SasPasswordString;

import java.io.File;

import org.junit.jupiter.api.Test;

class PasswordEncoderTest {

    @Test
    void encodesItsArgumentSoThatDecodeGivesItBack() throws Exception {
        JavaRun.Result r = JavaRun.run(new File("."), PasswordEncoder.class.getName(), "s3cret pw");
        assertEquals(0, r.exitCode, r.output);
        // trim drops any surrounding whitespace, such as the line break after the printed
        // encoding.
        String encoded = r.output.trim();
        assertNotEquals("s3cret pw", encoded);
        assertEquals("s3cret pw", SasPasswordString.decode(encoded));
    }

    @Test
    void wrongArgumentCountExitsWithOne() throws Exception {
        assertEquals(1, JavaRun.run(new File("."), PasswordEncoder.class.getName()).exitCode);
        assertEquals(1, JavaRun.run(new File("."), PasswordEncoder.class.getName(), "a", "b").exitCode);
    }
}
