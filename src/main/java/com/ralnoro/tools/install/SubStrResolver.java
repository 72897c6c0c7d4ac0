package com.ralnoro.tools.install;

import com.installshield.util.StringResolver;
import com.installshield.util.StringResolverException;
import com.installshield.wizard.service.ServicesDependentStringResolverMethod;
import com.installshield.wizard.service.WizardServices;

/**
 *  
 * This is a StringResolverMethod.
 * It implements the method "SUB" which resolves its first argument and
 * replaces every occurrence of the second argument with the third.
 */

public class SubStrResolver extends ServicesDependentStringResolverMethod
{

    private WizardServices s = null;

    /**
     * Initialize with wizard services.
     */
    public void initialize(WizardServices svc){
	s = svc;
    }

    /**
     *  All objects that implement this interface must be defined as follows.
     *  In this case, the "name" is "SUB".
     * @return getName
     */
    public String getName(){
         return "SUB";
    }

    /**
     * Replaces every occurrence of args[1] in the resolved args[0] with args[2].
     */
    public String invokeWithValidation(String[] args)
	throws StringResolverException
    {
	// A wrong argument count throws IllegalArgumentException, which invoke does not catch.
	if (args.length != 3)
	    throw new IllegalArgumentException("$SUB expects three arguments.");
	// Only the source is resolved. The search and replace arguments are used literally.
	String source = (new StringResolver()).resolve(args[0]);
	String search = args[1];
	String replace = args[2];
	StringBuffer sb = new StringBuffer();
	int indexOf = 0;
	int searchLen = search.length();
	// An empty search string would match at every position and never end the loop, so it leaves
	// the source unchanged. For example, source "a.b.c", search ".", replace "/" gives "a/b/c".
	while(indexOf>=0 && searchLen>0){
	    indexOf = source.indexOf(search);
	    if(indexOf>=0){
		sb.append(source.substring(0, indexOf));
		sb.append(replace);
		// Scanning resumes after the replaced text, so a replacement that contains the search
		// string is never matched again.
		source = source.substring(indexOf+searchLen);
	    }
	}
	sb.append(source);
	return sb.toString();
    }

    public String invoke(String [] args) {
	try{
	    return invokeWithValidation(args);
	} catch (StringResolverException se){
	    // Unlike $SAS, a failed resolve returns the exception message instead of an empty string.
	    return se.getMessage();
	}
    }
}
