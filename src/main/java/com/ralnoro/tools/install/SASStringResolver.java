package com.ralnoro.tools.install;

import com.installshield.util.StringResolver;
import com.installshield.util.StringResolverException;
import com.installshield.wizard.service.ServicesDependentStringResolverMethod;
import com.installshield.wizard.service.WizardServices;

/**
 *
 * The SAS String Resolver returns the following information:<br>
 * <ul>
 * <li>SAS Installation path -  $SAS(install) -> os dependent "SAS" directory</li>
 * <li>SAS Home path -  $SAS(home) -> $D(home), or $J(user.home) on OSF1</li>
 * <li>SAS Temp path -  $SAS(temp) -> $D(temp), or /tmp on OSF1</li>
 * <li>SAS VM Libraries -  $SAS(lib) -> $D(lib), or /usr/lib on OSF1</li>
 * <li>SAS VM log -  $SAS(log) -> $D(log), or /var/adm/sw on OSF1</li>
 * <li>Main System root - $SAS(os_main) -> $D(os_main), or / on OSF1</li>
 * <li>SAS Common dir - $SAS(common) -> $D(common), or $J(user.home) on OSF1</li>
 * </ul>
 */

public class SASStringResolver extends ServicesDependentStringResolverMethod
{

    private WizardServices s = null;

    /**
     * Initialize with wizard services.
     */
    public void initialize(WizardServices svc){
		s = svc;
    }

    /**
     *  All objects that implement this interface must be defined in this format.
     *  In this case, the "name" is "SAS".
	 */
    public String getName() {
		return "SAS";
    }

    /**
     *
     * This method resolves the requested SAS location.
     *
     */
    public String invokeWithValidation(String[] args)
		throws StringResolverException
    {
		// Exactly one argument is accepted; a null array fails here with a NullPointerException
		// before any lookup.
		if (args.length != 1)
		    throw new IllegalArgumentException("$SAS expects one argument.");
		int os;
		String base = "";
		String strRet = "";
		String tmpStr = System.getProperty("os.name");
		// Only an exact OSF1 name (any case) takes the fixed Unix paths; every other system,
		// Windows included, uses the $D(...) variables.
		if (tmpStr.equalsIgnoreCase("OSF1") == true){
		   os = 0;
		 }
		 else{   
		  os=1;
		}
        
        // On Windows the install root is left as $D(install) for the final resolve; elsewhere it
        // is always /usr/local.
        if (tmpStr.startsWith("Windows")){
            base = "$D(install)";
        }
        else {
            base = "/usr/local";
        }
	    
		// Still holds the raw argument here; every valid key replaces it below, and an unknown key
		// throws before it is used.
		String s = args[0];
		int argNum=-1;

		// Keys are matched case sensitively, and an unmatched key leaves argNum at -1, which
		// reaches the default case.
		if(args[0].equals("install"))
		    argNum=0;
		if(args[0].equals("home"))
		    argNum=1;
		if(args[0].equals("temp"))
		    argNum=2;
		if(args[0].equals("log"))
		    argNum=3;
		if(args[0].equals("lib"))
		    argNum=4;
		if(args[0].equals("os_main"))
		    argNum=5;
		if(args[0].equals("common"))
		    argNum=6;

		if (os == 1){
        	// The shared SASHome.sasHome is set only while it is empty, so a value set earlier is
        	// kept. On Windows this gives "$D(install)\SAS".
        	if (SASHome.sasHome.equals("")){
            	 SASHome.sasHome = base + System.getProperty("file.separator") + "SAS";
        	}
		    switch(argNum) {
			case 0: s = SASHome.sasHome; break;
			case 1: s = "$D(home)" ; break;
			case 2: s = "$D(temp)" ; break;
			case 3: s = "$D(log)" ; break;
			case 4: s = "$D(lib)" ; break;
			case 5: s = "$D(os_main)" ; break;
			case 6: s = "$D(common)" ; break;
			default:throw new IllegalArgumentException("Value specified is not valid.");
		    }
		}
	   
		if (os == 0){
        	if (SASHome.sasHome.equals("")){
            	 // The OSF1 default is fixed, for example "/usr/local/SAS" when the separator is
            	 // "/".
            	 SASHome.sasHome = "/usr/local" + System.getProperty("file.separator") + "SAS";
        	}
		    switch(argNum) {
			case 0: s = SASHome.sasHome; break;
			case 1: s = "$J(user.home)"; break;
			case 2: s = "/tmp"; break;
			case 3: s = "/var/adm/sw"; break;
			case 4: s = "/usr/lib"; break;
			case 5: s = "/" ; break;
			case 6: s = "$J(user.home)"; break;
			default:throw new IllegalArgumentException("Value specified is not valid.");
		    }
		}

		// The chosen text may still contain $D(...) or $J(...) variables, so it goes through a
		// full resolve before it is returned.
		return new StringResolver().resolve(s);
    }

    /**
     *  Returns an empty string if resolution fails.
     */
    public String invoke(String [] args) {
		// Resolution errors become an empty string. The IllegalArgumentException for a bad key or
		// argument count is not caught and still reaches the caller.
		try{
		    return invokeWithValidation(args);
		 } catch (StringResolverException se){
		     return "";
		}
    }
}
