/*
 * Handles the "productlocale" option by setting the docLocale system property. The first argument
 * is normalised through Locale, and with no argument a fixed value is set. Either way the property
 * is set whenever the option is processed.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.CommandLineBean;
import com.installshield.wizard.CommandLineOption;
import com.installshield.wizard.Wizard;

import java.util.Locale;
import java.util.StringTokenizer;

public class ProductLocaleCommandOption extends CommandLineBean {

    public ProductLocaleCommandOption() {
    }

    public CommandLineOption getOption() {
        return new CommandLineOption("productlocale");
    }


    public boolean execute(Wizard wizard, String[] parameters) {
        
        // if there are no arguments we still need to set docLocale
    	
        if (parameters.length > 0) {
            // The Locale constructor lowercases the language and uppercases the country, so
            // "FR_ca" becomes "fr_CA" in the property.
            Locale tempLocale = parseLocaleString(parameters[0]);
    			System.setProperty("docLocale", tempLocale.toString());
        } else {
        	 System.setProperty("docLocale", "eml");
		
        }
      	       	
        return true;
    }

    /**
     * Uses at most two underscore-separated tokens; an empty or all-underscore argument makes
     * nextToken throw NoSuchElementException.
     */
    private Locale parseLocaleString(String localeString) {
        StringTokenizer st = new StringTokenizer(localeString, "_");
        String language = st.nextToken();

        Locale locale = null;

        if (st.hasMoreTokens()) {
            String country = st.nextToken();
            locale = new Locale(language, country);
        } else {
            locale = new Locale(language);
        }
        return locale;
    }



	 public boolean getEarlyExecution() {
	  	return true;
    }

}
