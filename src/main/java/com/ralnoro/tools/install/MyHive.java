package com.ralnoro.tools.install;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.WizardAction;

public class MyHive extends WizardAction {

	public void build(ProductBuilderSupport builder)
	{
		builder.putRequiredService("win32RegistryService");
	}
	
	// POST: returns -1 if the string does not use one of the known hive names. Otherwise:
	// returns a hive number, and the string 'tokens' has been modified 
	//		so that tokens[0] is the part between the first and second separator
	//		and tokens[1] is the rest after the second separator. Forward slashes
	//		are converted to backslashes first. 
	//
	static int StripHeadTail(String name, String[] tokens)
	{
		// Both separators are accepted, so "HKEY_USERS/a/b" and "HKEY_USERS\a\b" split the same
		// way.
		name = name.replace('/', '\\');
		
		// separate the hive name from everything else
		int firstSlash = name.indexOf('\\');
		if ( firstSlash < 0 )
		{
			name = name + '\\';
			firstSlash = name.length() - 1;
		}
		// Example: "HKEY_USERS\a\b\c" gives tokens "a" and "b\c"; a key of one level,
		// "HKEY_USERS\a", gives "a" and "".
		int secondSlash = name.indexOf('\\', firstSlash+1);
		if ( secondSlash < 0 )
		{
			name = name + '\\';
			secondSlash = name.length() - 1;
		}
		tokens[0] = name.substring(firstSlash+1, secondSlash);
		tokens[1] = name.substring(secondSlash+1);
			
		return DetermineHive(name.substring(0, firstSlash));
	}
	
	// The 'strHive' argument should be one of the HKEY_XXX strings (eg "HKEY_LOCAL_MACHINE")
	//
	// POST: will return -1 if the string does not use one of the known hive names. Otherwise:
	//			a hive number from 1 to 5 is returned
	//
	static int DetermineHive(String strHive)
	{
		// Comparison is case-sensitive and only full names match; abbreviations such as HKLM give
		// -1.
		if ( strHive.equals("HKEY_CLASSES_ROOT") )
			return 1;
  
		if ( strHive.equals("HKEY_CURRENT_CONFIG") )
			return 2;
  
		if ( strHive.equals("HKEY_CURRENT_USER") )
			return 3;
  
		if ( strHive.equals("HKEY_LOCAL_MACHINE") )
			return 4;
  
		if ( strHive.equals("HKEY_USERS") )
			return 5;

		return -1;
	}

}
