/*
 * Sets or removes a machine-wide Windows environment variable under the Session Manager
 * Environment key in HKEY_LOCAL_MACHINE, taking the name, value and optional delimiter from the
 * task's SetEnvironment data. execute and rollback each create a WindowsRegistry in the static
 * winreg field before calling executeWindows, and the private registry helpers depend on that
 * field. With a delimiter the variable is handled as a list, so an entry is appended if absent or
 * removed on undo; without one the whole variable is written, or deleted only if unchanged. Every
 * Windows run ends by calling SASWinAPI.registerEnvironmentChange.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.Utils;
import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.it.schema.install.gen.SetEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetEnvironmentTask extends InstallationTask
{
    /**
     * Static and shared by all instances; getEnvironmentName and getEnvironmentValue use it, so it
     * must be assigned by execute or rollback before they run.
     */
    private static WindowsRegistry winreg;
    private static final int HIVE         = WindowsRegistry.HKEY_LOCAL_MACHINE;
    private static final String KEY       = "System\\CurrentControlSet\\Control\\Session Manager\\Environment";
  
    /**
     * Undo goes through rollback; on a non-Windows platform this only logs, whereas rollback
     * throws.
     */
    public void execute() throws InstallException 
    {
        if ( this.isUndo() )
        {
          rollback();
        }
        else if ( TaskHelper.isWindows() )
        {
            winreg = new WindowsRegistry();
            executeWindows ( this.getName(), this.getValue() );
        }
        else 
        {
            int platform = TaskHelper.getOS();            
            log.info(getBundle().messageString("InstallationTask.UnsupportedPlatform", platform));
        }
    }
    
    /**
     * With delimiter ";" and current value "C:\a;C:\b", adding "C:\b" leaves the value as it is,
     * while removing "C:\b" writes "C:\a".
     */
    protected void executeWindows (String name, String value)
    {        
        String delim    = this.getDelimiter();
        // Reuses the existing spelling of a variable that matches case-insensitively, so no second
        // value differing only in case is created.
        name            = this.getEnvironmentName(name);
        // A missing value reads as "", so the split and equals calls below never see null.
        String curVal   = this.getEnvironmentValue(name);
        int curType     = winreg.getValueType(HIVE, KEY, name);
        
        // REG_NONE is the type reported for a value that is not present
        if (curType == WindowsRegistry.REG_NONE)
            log.info("Environment variable " + name + " does not exist");
        else
            log.info("Environment variable " + name + " exists with value '" + curVal + "'");
        
        if ( ! this.isUndo() )
        {
            log.info("Adding value " + value);
            if ( delim != null )
            {
                String newVal = addValue(curVal, value);
                log.info("Replacing current value with '" + newVal + "'");
                // This passes the type read earlier, or REG_SZ when the variable did not exist.
                winreg.setValue(HIVE, KEY, name, newVal, curType == WindowsRegistry.REG_NONE ? WindowsRegistry.REG_SZ : curType);
            }
            else
            {
                log.info("Setting new variable to '" + value + "'");
                winreg.setValue(HIVE, KEY, name, value, WindowsRegistry.REG_SZ);
            }
        }
        else
        {
            log.info("Removing value " + value);
            if ( delim != null )
            {
                String newVal = this.removeValue(curVal, value);
                log.info("Replacing current value with '" + newVal + "'");
                winreg.setValue(HIVE, KEY, name, newVal, curType);
            }
            else
            {
                // The variable is deleted only when its whole current value still equals the
                // configured value.
                if ( curVal.equals(value) )
                {
                    log.info("Deleting variable " + name);
                    winreg.deleteValue(HIVE, KEY, name);
                }
                else
                {
                    log.warn("Variable has changed since installation, skipping deletion");
                }
            }
        }
        
        // The result is only logged, so a false return does not fail the task.
        boolean registered = SASWinAPI.registerEnvironmentChange();
        log.info("registerEnvironmentChange for environment variable " + name + " with value " + value + ": " + registered );        
    }
    
    /**
     * Re-runs executeWindows with the same name and value; on other platforms it throws
     * InstallException with code 3, carrying both the localized and the English message.
     */
    public void rollback() throws InstallException 
    {
        if ( TaskHelper.isWindows() )
        {
          winreg = new WindowsRegistry();
          this.executeWindows ( this.getName(), this.getValue() );
        }
        else
        {
            int platform = TaskHelper.getOS();
            throw new InstallException ( 3, this, getBundle().messageString("InstallationTask.UnsupportedPlatform", platform), getEnBundle().messageString("InstallationTask.UnsupportedPlatform", platform), null );
        }
    }

    public void postExecute() throws Exception {
    }

    public void retry() throws InstallException {
    }
  
    public String descriptionForLog() 
    { 
        Map<String, String> params = new HashMap<String, String>();
        params.put( "name", this.getName() );
        params.put( "value", this.getValue() );
        // The delimiter may be null here, which HashMap accepts.
        params.put( "delimiter", this.getDelimiter() );
        
        return TaskHelper.getDescriptionForLog( "SetEnvironmentTask",
                                                     params );
    }

    /**
     * The loop has no break, so the last case-insensitive match wins; with no match the given name
     * is returned unchanged.
     */
    private String getEnvironmentName (String name) 
    {
        String[] names = winreg.getChildrenForKey(HIVE, KEY);
        
        for ( String aName : names )
        {
            if (aName.equalsIgnoreCase(name) )
            {
                name = aName;
            }
        }
        return name;
    }

    /**
     * Every part equal to value is dropped, so duplicates all go: "a;b;a" minus "a" gives "b".
     */
    private String removeValue (String curVal, String value) 
    {
        String delim = this.getDelimiter();
        List<String> valueParts = new ArrayList<String>();
        for (String part : curVal.split(delim))
        {
            if ( !part.equals(value) )
            {
                valueParts.add(part);
            }
            else
            {
                log.info("Found " + value + ", removing");
            }
        }
        return TaskHelper.join(valueParts, delim);
    }

    /**
     * Existing parts keep their order and duplicates; adding "c" to "a;b" gives "a;b;c", while
     * adding "b" returns "a;b".
     */
    private String addValue (String curVal, String value) 
    {
        String delim = this.getDelimiter();
        List<String> valueParts = new ArrayList<String>();
        boolean found = false;
        // An empty current value contributes no parts, so the join holds only the new value.
        for (String part : curVal.isEmpty() ? new String[0] : curVal.split(delim))
        {
            if ( part.equals(value) )
            {
                found = true;
                log.info("Found " + value + ", so won't add it");
            }
            valueParts.add(part);
        }
        if ( !found )
        {
            valueParts.add(value);
            log.info("Didn't find " + value + ", adding");
        }
        return TaskHelper.join(valueParts, delim);
    }
    
    private String getEnvironmentValue(String name)
    {
        String value = winreg.getValue(HIVE, KEY, name);
        return value != null ? value : "";
    }
    
    private String getName() 
    {
        return((SetEnvironment) getData()).getName();
    }
    
    private String getValue() 
    {
        // The property reference is resolved first, then the path slashes are normalized.
        return Utils.fixPathSlashes(this.resolveProperty(((SetEnvironment) getData()).getValue()));
    }

    /**
     * A null delimiter selects whole-value mode in executeWindows.
     */
    private String getDelimiter() 
    {
        return ((SetEnvironment) getData()).getDelimiter();
    }
    
}
