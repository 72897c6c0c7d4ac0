package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.tools.installs.it.tasks.MvsextractTask;
import com.ralnoro.tools.installs.it.view.SSNResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Verifies properties passed for data set allocation by running
 * the allocation and volume lookup commands.
 */
public class DataSetParamValidator {

    private static final String ALLOC = "/zos/alloc.rexx";

    private static final String FINDVOL = "/zos/findvol";

    private static final String BIT_COUNT = "zos.bit.count";

    private static final String BIT_COUNT_31 = "31";

    private static final String BIT_COUNT_64 = "64";

    private static final String CNTL_QUALIFIER = "cntl.qualifier";

    private static final String JOB_DISKUNIT = "job.diskunit";

    private static final String HIGH_LEVEL_QUALIFIER = "high.level.qualifier";

    private static final String SMS = "sms";

    private static final String SMS_PDSE = "sms.pdse";

    private static final String SMS_DC = ".dc";

    private static final String SMS_MC = ".mc";

    private static final String SMS_SC = ".sc";

    private static final String PREFIX_ZOS = "zos.";

    private static final String PREFIX_Z64 = "z64.";

    private static final String ALLOC_HLQ = "hlq";

    private static final String ALLOC_PDSE = "pdse";

    private static final String ALLOC_TEMP = "temp";

    private static final String ALLOC_TEST = "test";

    private static final String ALLOC_VALIDATE = "validate";

    private static final String FORMAT = "%s(%s)";

    private static final String DATACLAS = "dataclas";

    private static final String MGMTCLAS = "mgmtclas";

    private static final String STORCLAS = "storclas";

    private static final String CNTL = ".CNTL";

    private static final String PDSE = ".PDSE";

    private static final String TEST = ".TEST";

    private static final String TEMP = "&&";

    private static final String UNIT = "unit";

    private static final String VOL = "vol";

    private static final String OLD = "old";

    private static final String EMPTY = "";

    private static final String DISKUNIT = "DISKUNIT";

    private static final String HLQ = "High-Level Qualifier";

    private static final String SMS_PARAMETERS = "SMS";

    private static final String SMS_PDSE_PARAMETERS = "PDS/E SMS";

    private static final String TMPUNI = "TMPUNI";

    private static final String VOLDISK = "VOLDISK";

    private static final String MSG_KEY_DATA_SET_CHECK_ERROR = "DataSetParamValidator.DataSetCheckError";

    private static final String MSG_KEY_HIGH_LEVEL_QUALIFIER_USED = "DataSetParamValidator.HighLevelQualifierUsed";

    private static final String MSG_KEY_INVALID_SMS_VALUE = "DataSetParamValidator.InvalidSMSValue";

    private static final String MSG_KEY_INVALID_VALUE = "DataSetParamValidator.InvalidValue";

    private static final String MSG_KEY_SMS_VALUE_CHECK_ERROR = "DataSetParamValidator.SmsValueCheckError";

    private static final String MSG_KEY_VALUE_CHECK_ERROR = "DataSetParamValidator.ValueCheckError";

    private static final String MSG_KEY_VOLUME_NOT_FOUND = "DataSetParamValidator.VolumeNotFound";

    /** The properties that hold the data set properties */
    private Properties dsProperties;

    /** The Prefix used for multi-value properties: zos. or z64. */
    private String propPrefix;

    private String commandAlloc;

    private String commandFindvol;

    private Logger log;

    private SSNResource bundle = new SSNResource(DataSetParamValidator.class);

    private SSNResource enBundle = SSNResource.EnglishResource(DataSetParamValidator.class);

    /**
     * Returns a DataSetParamValidator that is able to do data set allocation validation calls. 
     *
     * @param dsProperties - the properties that have dataset props such as sas.props
     * @param runLocation - the location containing the /zos/alloc.rexx and /zos/findvol executables
     * @param sdwLog - the sdw log
     * @param quiet - true if error messages should be in English
     */
    public DataSetParamValidator(final Properties dsProperties, final String runLocation,
                final Logger sdwLog, final boolean quiet) {
        this.commandAlloc = runLocation.concat(ALLOC);
        this.commandFindvol = runLocation.concat(FINDVOL);
        this.dsProperties = dsProperties;
        this.log = sdwLog;
        // In quiet mode both bundles are the same English resource, so screen messages and log
        // messages match.
        if (quiet) {
            this.bundle = this.enBundle;
        }
        // Only an exact "64" selects the z64. prefix. Any other value, or a missing zos.bit.count,
        // falls back to zos. This runs after dsProperties is assigned because getDsProperty reads
        // it.
        String bitCount = getDsProperty(null, BIT_COUNT, BIT_COUNT_31);
        boolean z64 = BIT_COUNT_64.equals(bitCount);
        this.propPrefix = z64 ? PREFIX_Z64 : PREFIX_ZOS;
    }
    
    
    
    /**
     * Checks if the cntl.qualifier data set already exists and
     * can be allocated.
     * Returns true if it could be allocated, if it does not exist
     * or if the hotfix context is active.
     * Sets messages to the StringBuffer.
     * @param msgs - the list of error messages to display on the screen
     * @return true if the cntl data set is available
     */
    public boolean cntlDsAvailable(final StringBuffer msgs) {
        if(MvsextractTask.isHotfix()) {
            // We are in the hotfix scenario test without checking
            return true;
        }
        // The HLQ is read under the active prefix (zos. or z64.), while cntl.qualifier is read
        // without a prefix. For example, HLQ "SAS" and qualifier "V94" give "SAS.V94.CNTL".
        String hlq = getDsProperty(getPropPrefix(), HIGH_LEVEL_QUALIFIER, "");
        String inst = getDsProperty(null, CNTL_QUALIFIER, "");
        String cntlDsn = hlq.concat(".");
        cntlDsn = cntlDsn.concat(inst);
        cntlDsn = cntlDsn.concat(CNTL);
        // A data set that does not exist is not a failure
        if(!MvsextractTask.datasetExists(cntlDsn)) {
            return true;
        }
        String command = getCommandAlloc();
        String[] commandArray  = new String[] { command, ALLOC_TEST, cntlDsn, OLD};
        int rc = runProcess(commandArray, getBundle().messageString(MSG_KEY_DATA_SET_CHECK_ERROR, cntlDsn),
                getEnBundle().messageString(MSG_KEY_DATA_SET_CHECK_ERROR, cntlDsn), msgs);
        if(0 != rc) {
            return false;
        }
        return true;
    }

    
    /**
     * Tests the value passed for high-level qualifier by allocating a
     * data set with a unique name under it.
     *
     * @param hlq - the high-level qualifier to test
     * @param msgs - the list of error messages to display on the screen
     * @return true if the high-level qualifier passes the test
     */
    public boolean checkHighLevelQualifier(final String hlq, final StringBuffer msgs) {
        // The HLQ is upper-cased before the unique name is built. The result looks like
        // "MYHLQ.T1234567.TEST".
        String dsn = uniqueQualifer(hlq.toUpperCase());
        dsn = dsn.concat(TEST);
        String command = getCommandAlloc();
        String logMsg = getEnBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, HLQ, hlq);
        String failMsg = getBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, HLQ, hlq);
        String[] commandArray  = new String[] { command, ALLOC_HLQ, dsn};
        // The logged message is the English text and the screen message is localized. A return
        // code of -1 means runProcess hit an exception and has already added its own message.
        int rc = runProcess(commandArray, failMsg, logMsg, msgs);
        if(0 != rc) {
            // The "invalid value" text is added only when the command itself ran and returned
            // nonzero. This avoids a second message after an exception.
            if(-1 != rc) {
                String msg = getBundle().messageString(MSG_KEY_INVALID_VALUE, HLQ, hlq);
                msgs.append(msg);
            }
            return false;
        }
        return true;
    }


    /**
     * Checks if the given high-level qualifier is the same as the
     * z64 high-level qualifier of an existing cntl data set.
     *
     * @param hlq - the high-level qualifier to check
     * @param msgs - the list of error messages to display on the screen
     * @return false if the z64 cntl data set exists and uses the given HLQ, true otherwise
     */
    public boolean checkHighLevelQualifierUsed(final String hlq, final StringBuffer msgs) {
        // This always reads the z64. HLQ, whatever the active prefix is. The comparison only
        // matters when the cntl data set exists under that HLQ.
        String z64Hlq = getDsProperty(PREFIX_Z64, HIGH_LEVEL_QUALIFIER, "");
        String inst = getDsProperty(null, CNTL_QUALIFIER, "");
        String cntlDsn = z64Hlq.concat(".");
        cntlDsn = cntlDsn.concat(inst);
        cntlDsn = cntlDsn.concat(CNTL);
        // Warn only when the cntl data set already exists
        // under the z64 high-level qualifier
        if(MvsextractTask.datasetExists(cntlDsn)) {
            // getDsProperty upper-cases z64Hlq, so hlq is upper-cased here too. Without that, a
            // lowercase input would never match.
            String zosHlq = hlq.toUpperCase();
            if(zosHlq.equals(z64Hlq)) {
                String failMsg = bundle.messageString(MSG_KEY_HIGH_LEVEL_QUALIFIER_USED, cntlDsn, zosHlq);
                String logMsg = enBundle.messageString(MSG_KEY_HIGH_LEVEL_QUALIFIER_USED, cntlDsn, zosHlq);
                log.warning(logMsg);
                msgs.append(failMsg);
                return false;
            }
        }
        return true;
    }


    /**
     * Checks the DISKUNIT value set for job.diskunit value
     * by allocating a dummy data set with the given unit.
     *
     * @param diskUnit - the job.diskunit value to test
     * @param msgs - the command output from executing a command
     * @return true if the job.diskunit value passed the test or is empty
     */
    public boolean checkDiskUnit(final String diskUnit, final StringBuffer msgs) {
        if(null == diskUnit) {
            return true;
        }
        // A blank or whitespace-only unit is treated as not set and passes without running a
        // command.
        if(diskUnit.trim().length() <= 0) {
            return true;
        }
        String value = diskUnit.trim().toUpperCase();
        String hlq = getDsProperty(getPropPrefix(), HIGH_LEVEL_QUALIFIER, "");
        String dsn = uniqueQualifer(hlq);
        dsn = dsn.concat(TEST);
        String command = getCommandAlloc();
        String failMsg = getBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, DISKUNIT, value);
        String logMsg = getEnBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, DISKUNIT, value);
        String unit = String.format(FORMAT, UNIT, value);
        // The positions are fixed: action, dsn, storclas, mgmtclas, dataclas, vol, unit. Empty
        // strings keep the unit in the last slot.
        String[] commandArray  = new String[] { command, ALLOC_VALIDATE, dsn, EMPTY, EMPTY, EMPTY, EMPTY, unit};
        int rc = runProcess(commandArray, failMsg, logMsg, msgs);
        if(0 != rc) {
            if(-1 != rc) {
                String msg = getBundle().messageString(MSG_KEY_INVALID_VALUE, DISKUNIT, value);
                msgs.append(msg);
            }
            return false;
        }
        return true;
    }


    /**
     * Performs validation of SMS properties by allocating a dummy data set.
     * If the tested properties did not allocate, the messages are set in the
     * command output argument.
     *
     * @param msgs - the command output from executing a command
     * @return true if the SMS properties passed the test
     */
    public boolean checkSMS(final StringBuffer msgs) {
        String hlq = getDsProperty(getPropPrefix(), HIGH_LEVEL_QUALIFIER, "");
        String dsn = uniqueQualifer(hlq);
        dsn = dsn.concat(TEST);
        return validateSms(dsn, ALLOC_VALIDATE, SMS, msgs);
    }


    /**
     * Performs PDS/E validation of SMS properties by allocating a dummy data set.
     * If the tested properties did not allocate, the messages are set in the
     * command output argument.
     *
     * @param msgs - the command output from executing a command
     * @return true if the PDS/E SMS properties passed the test
     */
    public boolean checkSMSPDSE(final StringBuffer msgs) {
        String hlq = getDsProperty(getPropPrefix(), HIGH_LEVEL_QUALIFIER, "");
        String dsn = uniqueQualifer(hlq);
        dsn = dsn.concat(PDSE);
        return validateSms(dsn, ALLOC_PDSE, SMS_PDSE, msgs);
    }


    /**
     * Validates SMS properties for SMS and PDS/E SMS prefixes by allocating a dummy data set.
     *
     * @param dsn The dataset name
     * @param arg The allocation style
     * @param propQual - the qualifier of the property
     * @param msgs - the command output from executing a command
     * @return true if the SMS properties passed the test
     */
    private boolean validateSms(final String dsn, final String arg, final String propQual,
                final StringBuffer msgs) {
        // The message insert depends on the allocation style, not on propQual. Both callers pair
        // pdse with sms.pdse.
        String insert = arg.equals(ALLOC_PDSE) ? SMS_PDSE_PARAMETERS : SMS_PARAMETERS;
        String failMsg = getBundle().messageString(MSG_KEY_SMS_VALUE_CHECK_ERROR, insert);
        String logMsg = getEnBundle().messageString(MSG_KEY_SMS_VALUE_CHECK_ERROR, insert);
        String command = getCommandAlloc();
        String vol = EMPTY;
        String unit = EMPTY;
        // The keys are built as prefix + qualifier + suffix, for example "z64.sms.pdse.sc". Each
        // class is passed only when its property is non-empty.
        String sc = getDsProperty(propPrefix, propQual.concat(SMS_SC), "");
        String mc = getDsProperty(propPrefix, propQual.concat(SMS_MC), "");
        String dc = getDsProperty(propPrefix, propQual.concat(SMS_DC), "");
        String storclas = sc.isEmpty() ? EMPTY : String.format(FORMAT, STORCLAS, sc);
        String mgmtclas = mc.isEmpty() ? EMPTY : String.format(FORMAT, MGMTCLAS, mc);
        String dataclas = dc.isEmpty() ? EMPTY : String.format(FORMAT, DATACLAS, dc);
        final String[] commandArray  = new String[] { command, arg, dsn, storclas, mgmtclas, dataclas, vol, unit};
        int rc = runProcess(commandArray, failMsg, logMsg, msgs);
        if(0 != rc) {
            if(-1 != rc) {
                String msg = getBundle().messageString(MSG_KEY_INVALID_SMS_VALUE, insert);
                msgs.append(msg);
            }
            return false;
        }
        return true;
    }


    /**
     * Checks the temporary unit value by allocating a temporary
     * data set with the given unit.
     *
     * @param tempUnit - the temporary unit to test
     * @param msgs - the command output from executing a command
     * @return true if the tmpuni value passed the test
     */
    public boolean checkTempUnit(final String tempUnit, final StringBuffer msgs) {
        // A null HLQ gives a temporary name like "&&T1234567", so no HLQ is involved.
        String dsn = uniqueQualifer(null);
        String command = getCommandAlloc();
        String failMsg = getBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, TMPUNI, tempUnit);
        String logMsg = getEnBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, TMPUNI, tempUnit);
        // tempUnit must not be null, because toUpperCase would throw a NullPointerException.
        String unit = String.format(FORMAT, UNIT, tempUnit.toUpperCase());
        String[] commandArray  = new String[] {command, ALLOC_TEMP, dsn, unit};
        int rc = runProcess(commandArray, failMsg, logMsg, msgs);
        if(0 != rc) {
            if(-1 != rc) {
                String msg = getBundle().messageString(MSG_KEY_INVALID_VALUE, TMPUNI, tempUnit);
                msgs.append(msg);
            }
            return false;
        }
        return true;
    }


    /**
     * Checks the specified VOLSER exists (via /zos/findvol). If true,
     * performs allocation of "HLQ.TNNNNNNN.TEST" with the vol(VOLSER)
     * and unit(diskunit) attributes.
     *
     * @param volDisk - the volDisk properties value for input file
     * @param msgs - the list of error messages to display on the screen
     * @return true if the VOLSER allocated for valid diskunit or is empty
     */
    public boolean checkVolDisk(final String volDisk, final StringBuffer msgs) {
        if(null == volDisk) {
            return true;
        }
        if(volDisk.trim().length() <= 0) {
            return true;
        }
        String volser = volDisk.trim().toUpperCase();
        String command = getCommandFindvol();
        String failMsg = getBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, VOLDISK, volser);
        String logMsg = getEnBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, VOLDISK, volser);
        String[] commandArray  = new String[] { command, volser};
        // The findvol step must succeed before any allocation is tried. On a nonzero code, both
        // the "volume not found" and "invalid value" texts are added.
        int rc = runProcess(commandArray, failMsg, logMsg, msgs);
        if(0 != rc) {
            if(-1 != rc) {
                failMsg = getBundle().messageString(MSG_KEY_VOLUME_NOT_FOUND, volser);
                msgs.append(failMsg);
                logMsg = getEnBundle().messageString(MSG_KEY_VOLUME_NOT_FOUND, volser);
                log.info(logMsg);
                failMsg = getBundle().messageString(MSG_KEY_INVALID_VALUE, VOLDISK, volser);
                msgs.append(failMsg);
            }
            return false;
        }
        String hlq = getDsProperty(getPropPrefix(), HIGH_LEVEL_QUALIFIER, "");
        // job.diskunit is read under the active prefix. If it is missing, the unit is passed as
        // "unit()".
        String diskUnit = getDsProperty(getPropPrefix(), JOB_DISKUNIT, "");
        String dsn = uniqueQualifer(hlq);
        dsn = dsn.concat(TEST);
        command = getCommandAlloc();
        failMsg = getBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, VOLDISK, volser);
        logMsg = getEnBundle().messageString(MSG_KEY_VALUE_CHECK_ERROR, VOLDISK, volser);
        String unit = String.format(FORMAT, UNIT, diskUnit);
        String vol = String.format(FORMAT, VOL, volser);
        String[] commandArray2  = new String[] { command, ALLOC_VALIDATE, dsn, EMPTY, EMPTY, EMPTY, vol, unit};
        rc = runProcess(commandArray2, failMsg, logMsg, msgs);
        if(0 != rc) {
            if(-1 != rc) {
                String msg = getBundle().messageString(MSG_KEY_INVALID_VALUE, VOLDISK, volser);
                msgs.append(msg);
            }
            return false;
        }
        return true;
    }


    /**
     * Gets a property from the properties provided with an optional prefix,
     * e.g. job.diskunit or z64.job.diskunit. The value is upper-cased.
     *
     * @param propPrefix - the property prefix value or null
     * @param propSuffix - the property suffix value to find
     * @param defaultValue - a default value or empty string
     * @return the property or default value
     */
    private String getDsProperty(final String propPrefix, final String propSuffix, final String defaultValue) {
        String propKey;
        // A null or empty prefix means the suffix alone is the key.
        if(null == propPrefix || propPrefix.isEmpty()) {
            propKey = propSuffix;
        } else {
            propKey = propPrefix.concat(propSuffix);
        }
        String value = getDsProperties().getProperty(propKey, defaultValue);
        // Values and defaults are both upper-cased, so the caller's default is returned in upper
        // case as well.
        value = value.toUpperCase();
        return value;
    }


    /**
     * Returns a unique qualifer for the high-level qualifier (optional) provided.
     * The format is "HLQ.TNNNNNNN" or "&&TNNNNNNN" for temporary data set.
     * Useful for data set tests.
     *
     * @param hlq - the high level qualifier or null
     * @return a string with qualifier
     */
    private String uniqueQualifer(final String hlq) {
        // The last 7 decimal digits of System.nanoTime() are used. For example, 98765432101234
        // gives "T2101234". Names are not guaranteed unique; two calls within the same 10^7 ns
        // window modulo could collide. This assumes nanoTime has at least 7 digits.
        long nano = System.nanoTime();
        String nanoString = String.format("%d", nano);
        // If nanoTime had fewer than 7 digits, start would be negative and substring would throw.
        int start = nanoString.length() - 7;
        String qualifier;
        if(null != hlq) {
            qualifier = String.format("%s.T%s", hlq, nanoString.substring(start));
        } else {
            qualifier = String.format("%sT%s", TEMP, nanoString.substring(start));
        }
        return qualifier;
    }


    /**
     * This runs the command, copies its stdout into outMsgs, and returns the exit code. It returns
     * -1 when an IOException or InterruptedException occurs, after adding msg and the exception
     * text.
     */
    private int runProcess(final String[] cmdArray, final String msg, final String logMsg, final StringBuffer outMsgs) {
        String exMsg = null;
        Process p = null;
        int rc = -1;
        try {
            log.info("Executing command: " + arrayAsString(cmdArray));
            ProcessBuilder pb = new ProcessBuilder(cmdArray);
            // A second argument of "error" throws before anything is started, so the IOException
            // path runs without launching a process.
            if(cmdArray[1].equals("error")) {
            	throw new IOException("I/O error");
            }
            p = pb.start();
            BufferedReader output = new BufferedReader(new InputStreamReader(p.getInputStream()));
            try {
                String line;
                // stdout is read fully before waitFor, so the child is not blocked on a full pipe.
                // stderr is not merged here.
                while ((line = output.readLine()) != null)
                {
                    // Lines prefixed "alloc.rexx:" are logged but not shown on the screen.
                    if(!line.startsWith("alloc.rexx:")) {
                        outMsgs.append(line);
                        outMsgs.append("\n");
                    }
                    log.info(line);
                }
            }
            finally {
                output.close();
            }
            rc = p.waitFor();
        } catch (IOException ioEx) {
            log.log(Level.WARNING, logMsg, ioEx);
            outMsgs.append(msg);
            exMsg = ioEx.getMessage();
            if(null != exMsg) {
                // Splits the message into lines at each colon
                outMsgs.append(exMsg.replace(":", "\n"));
            }
            return rc;
        } catch (InterruptedException iEx) {
            log.log(Level.WARNING, logMsg, iEx);
            outMsgs.append(msg);
            exMsg = iEx.getMessage();
            if(null != exMsg) {
                // Splits the message into lines at each colon
                outMsgs.append(exMsg.replace(":", "\n"));
            }
            return rc;
        } finally {
            // The process is destroyed on every path, including after a normal exit.
            if(null != p) {
                p.destroy();
            }
        }
        return rc;
    }


    /**
     * Each element is followed by a space, including the last one. The result is used only for
     * logging.
     */
    private String arrayAsString(final String[] array) {
        StringBuffer result = new StringBuffer();
        for(String s : array) {
            result.append(s + " ");
        }
        return result.toString();
    }


    private String getCommandAlloc() {
        return commandAlloc;
    }


    private String getCommandFindvol() {
        return commandFindvol;
    }


    private Properties getDsProperties() {
        return dsProperties;
    }


    private String getPropPrefix() {
        return propPrefix;
    }


    private SSNResource getBundle() {
        return bundle;
    }


    private SSNResource getEnBundle() {
        return enBundle;
    }
}
