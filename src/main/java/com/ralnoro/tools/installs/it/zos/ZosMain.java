/*
 * Runs the mainframe install from the command line on z/OS only: main refuses other platforms,
 * sets up logging, then walks the arguments, checking each -hlq, -encoding or -language value and
 * storing it in MvsextractTask.UserParams under CUSTPRODQUAL, ORDERENCODING or LANGCODE. All three
 * keys must be present before a Controller is built and the job drivers are updated, so every
 * parameter check finishes before install work starts. A bad, unknown, valueless or missing
 * argument ends the run with an IllegalArgumentException that names the accepted values.
 */
package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is for running the mainframe installation as standalone program 
 */
public class ZosMain {
	
    /**
     * Two-character order encodings accepted by -encoding; isValidEncoding compares against them
     * case-insensitively and validEncodingsToString lists them in this order for the error
     * message.
     */
    private static final String[] VALID_ENCODINGS = {
	    "C0", "F0", "R0", "W0", "W2", "W3", "W5", "W6", "W7", "W8", "W9", "WA", "WB", "WU"
	};
    
    protected static SSNResource BUNDLE = new SSNResource(ZosMain.class);
    
    public static void main(String[] args) throws Exception
    {
    	// check that we're actually running on zOS, otherwise illegal state exception
    	if ( TaskHelper.getOS() != TaskHelper.OS_MVS ) {
    		throw new IllegalStateException("This cannot run on any platform other than z/OS.");
    	}
    	
        String arg = null;
        int i;
        
        // set up the logging before instantiating the controller
        MvsextractTask.setupLoggingForMain();
        
        int argCount = args.length;
        // Each option takes the next argument as its value, so i is advanced an extra step once a
        // value is stored; a next argument starting with '-' counts as a missing value, so '-hlq
        // -encoding W0' fails at -hlq.
        for ( i = 0; i < argCount; i++ )
        {
            arg = args[i];
            int j = i + 1;
            if ( arg.equalsIgnoreCase("-hlq") ) {
                if ( argCount > j && !args[j].startsWith("-") ) {
                    arg = args[j];
                    if ( isValidHighLevelQualifier(arg) ) {
                        // The qualifier is stored as typed; only the check works on the
                        // upper-cased form.
                        MvsextractTask.UserParams.put("CUSTPRODQUAL", arg);
                        i++;
                    } else {
                        throw new IllegalArgumentException("The high-level qualifier '" + arg + "' is invalid. " +
                                "Each qualifier level is 1 to 8 characters, the first of which must be alphabetic " +
                                "(A - Z) or national (# @ $). The remaining characters are either aphabetic, " +
                                "numeric (0 - 9), national, or a hyphen (-). Levels are separated by a " +
                                "single period (.). The total length of the qualifier cannot exceed 23 characters.");
                    }
                } else {
                    throw new IllegalArgumentException("The '-hlq' argument must be followed by a valid MVS high-level qualifier.");
                }
            } else if ( arg.equalsIgnoreCase("-encoding") ) {
                if ( argCount > j && !args[j].startsWith("-") ) {
                    // Encoding and language values are upper-cased before checking and storing, so
                    // 'w0' is stored as 'W0'.
                    arg = args[j].toUpperCase();
                    if ( isValidEncoding(arg) ) {
                        MvsextractTask.UserParams.put("ORDERENCODING", arg);
                        i++;
                    } else {
                        throw new IllegalArgumentException("The specified encoding '" + arg + 
                                "' is invalid. The encoding must be one of these values: " + validEncodingsToString());
                    }
                } else {
                    throw new IllegalArgumentException("The '-encoding' argument must be followed by a valid 2-character code.");
                }
            } else if ( arg.equalsIgnoreCase("-language") ) {
                if ( argCount > j && !args[j].startsWith("-") ) {
                    arg = args[j].toUpperCase();
                    if ( isValidLanguage(arg) ) {
                        MvsextractTask.UserParams.put("LANGCODE", arg);
                        i++;
                    } else {
                        throw new IllegalArgumentException("The specified language '" + arg +
                                "' is invalid. The language must be a valid 2-character ISO language code.");
                    }
                } else {
                    throw new IllegalArgumentException("The '-language' argument must be followed by a valid 2-character ISO language code.");
                }
            } else {
                throw new IllegalArgumentException("The specified argument '" + arg + "' is not recognized. " +
                        "Valid arguments are '-hlq', '-encoding', and '-language'. Each must be followed by a valid value.");
            }
        }
                
        // Checked after the loop so options may appear in any order; an empty argument list skips
        // the loop and fails here.
        if ( (null == MvsextractTask.UserParams.get("CUSTPRODQUAL") ||
        	 null == MvsextractTask.UserParams.get("ORDERENCODING") ||
        	 null == MvsextractTask.UserParams.get("LANGCODE")) ) {
            throw new IllegalArgumentException("Missing arguments - you must specify '-hlq', " +
                    "'-encoding', and '-language'. Each must be followed by a valid value.");
        }
        
        // Built only once all three parameters are stored; updateValidJobDrivers runs after it.
        new Controller();
        
        MvsextractTask.updateValidJobDrivers();
    }
    
    /**
     * Rejects anything over 23 characters and stray or doubled periods, then matches each
     * period-separated level of up to 8 characters against the pattern. For example, 'SYS1.PROD'
     * gives levels 'SYS1' and 'PROD', both valid, while 'ABCDEFGH.ABCDEFGH.ABCDEFGH' is 26
     * characters and fails the length check.
     */
    private static boolean isValidHighLevelQualifier(String hlq) {
        boolean validHLQ = true;
        if ( hlq.length() > 23 ) {
            validHLQ = false;
        } else {
            String currentHLQ = hlq.toUpperCase();
            // These tests are needed because StringTokenizer skips empty tokens, so 'A..B' or '.A'
            // would otherwise pass as valid levels.
            if ( currentHLQ.startsWith(".") ||
                 currentHLQ.endsWith(".") ||
                 currentHLQ.contains("..") ) {
                validHLQ = false;
            } else {
                // Upper-casing first lets lower-case input pass this upper-case-only pattern.
                String patternString = "[A-Z\\$\\#\\@][A-Z0-9\\-\\$\\#\\@]*";
                Pattern p = Pattern.compile(patternString);
                String part = null;
                StringTokenizer tokens = new StringTokenizer(currentHLQ, ".");
                while ( tokens.hasMoreTokens() && validHLQ ) {
                    part = tokens.nextToken();
                    if ( part.length() > 8 ) {
                        validHLQ = false;
                    } else {
                        Matcher m = p.matcher(part);
                        if ( !m.matches() ) {
                            validHLQ = false;
                            break;
                        }
                    }
                }
            }
        }
        return validHLQ;
    }
    
    /**
     * A value not exactly two characters long is rejected without scanning; otherwise the result
     * is true on the first case-insensitive match.
     */
    private static boolean isValidEncoding(String enc) {
        boolean foundMatch = false;
        if ( enc.length() != 2 ) {
            foundMatch = false;
        } else {
            for ( String e: VALID_ENCODINGS ) {
                if ( e.equalsIgnoreCase(enc) ) {
                    foundMatch = true;
                    break;
                }
            }
        }
        return foundMatch;
    }
    
    private static String validEncodingsToString() {
        StringBuffer sb = new StringBuffer();
        for ( String e: VALID_ENCODINGS ) {
            sb.append(e);
            sb.append(",");
        }
        // Drops the comma after the last code, giving 'C0,F0,...,WU'; this relies on
        // VALID_ENCODINGS being non-empty.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
    
    /**
     * Accepts any two-letter code from Locale.getISOLanguages, ignoring case, so 'EN' matches
     * 'en'; the list is fetched on every call.
     */
    private static boolean isValidLanguage(String lang) {
        boolean foundMatch = false;
        String[] validLangs = Locale.getISOLanguages();
        if ( lang.length() != 2 ) {
            foundMatch = false;
        } else {
            for ( String l: validLangs ) {
                if ( l.equalsIgnoreCase(lang) ) {
                    foundMatch = true;
                    break;
                }
            }
        }
        return foundMatch;
    }

}
