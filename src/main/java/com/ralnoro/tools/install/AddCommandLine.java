/*
 * Runs at installer build time to register three startup command-line beans (wizard locale,
 * product locale and home) and three string resolver methods, and to declare the services they
 * use. Each bean or resolver class is put into the build before it is used. A missing bean class
 * is only logged and the bean is still added. A resolver that cannot be added logs the error and
 * cancels the build.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.IOException;

public class AddCommandLine extends com.installshield.wizard.WizardAction {

    private static final String COMMAND_BEAN_CLASS = "LocaleCommandOption";

    public AddCommandLine() {
    }

    public void build(WizardBuilderSupport builder) {
        
        builder.logEvent(this, "msg1", "Trying to build in class: " + COMMAND_BEAN_CLASS);
        
        try {
            // The class name is this class's package plus a simple name, so each helper class must
            // live in this same package; a failure here is logged and the build goes on.
            builder.putClass(getClass().getPackage().getName() + "." + COMMAND_BEAN_CLASS);
        } catch (Exception e) {
            builder.logEvent(this, "err", "Could not find class: " + COMMAND_BEAN_CLASS);
        }
        
        LocaleCommandOption commandOption = new LocaleCommandOption();

        Wizard mainWizard = getWizard();
        // Adding the bean as a startup bean lets the wizard process its command-line option when
        // it starts.
        mainWizard.addStartupBean(commandOption);
        builder.putRequiredService("systemUtilService");
        
        builder.logEvent(this, "msg1", "Trying to build in class: ProductLocaleCommandOption");

        try {
            builder.putClass(getClass().getPackage().getName() + "." + "ProductLocaleCommandOption");
        } catch (Exception e) {
        	 builder.logEvent(this, "err", "Could not find class: ProductLocaleCommandOption");
        }
        
        ProductLocaleCommandOption productcommandOption = new ProductLocaleCommandOption();

        Wizard productmainWizard = getWizard();
        productmainWizard.addStartupBean(productcommandOption);
        builder.putRequiredService("systemUtilService");
        
        // The resolver class has to be in the build before its method definition is registered; an
        // IOException from either step cancels the build.
        try {
            builder.putClass(
                    getClass().getPackage().getName() + "." + "SASStringResolver");

                StringResolverMethodDef method =
                                new StringResolverMethodDef(
                                        getClass().getPackage().getName()+ "." + "SASStringResolver",
                                        3);

                builder.putStringResolverMethod(method);

            } catch (IOException e) {
                builder.logEvent(this, "err", e.toString());
                builder.logEvent(
                        this, "err",
                        "Could not add "
                                + getClass().getPackage().getName()
                                + "."
                                + "SASStringResolver");
                // Cancelling does not return from this method, so the remaining resolvers and
                // beans are still attempted and their errors also logged.
                builder.setBuildCanceled(true);
            }
            
		try {
			builder.putClass(getClass().getPackage().getName()
							     + "."
							     + "SubStrResolver");

			StringResolverMethodDef method = new StringResolverMethodDef(
					getClass().getPackage().getName()
							+ "."
							+ "SubStrResolver",
					3);

			builder.putStringResolverMethod(method);

		} catch (IOException e) {
			builder.logEvent(this, "err", e.toString());
			builder.logEvent(
					this, "err",
					"Could not add "
							    + getClass().getPackage().getName()
							    + "."
							    + "SubStrResolver");

			builder.setBuildCanceled(true);
		}		
		
		try {
			builder.putClass(getClass().getPackage().getName()
							     + "."
							     + "LongToShortResolver");

			StringResolverMethodDef method = new StringResolverMethodDef(
					getClass().getPackage().getName()
							+ "."
							+ "LongToShortResolver",
					3);

			builder.putStringResolverMethod(method);

		} catch (IOException e) {
			builder.logEvent(this, "err", e.toString());
			builder.logEvent(
					this, "err",
					"Could not add "
							  + getClass().getPackage().getName()
							  + "."
							  + "LongToShortResolver");
			builder.setBuildCanceled(true);
		}		
		
	    // Needed by the short-path resolver, which looks up this service by name when it runs.
	    builder.putRequiredService("win32Service");
        
        builder.logEvent(this, "msg1", "Trying to build in class: sashome");

        try {
            builder.putClass(getClass().getPackage().getName() + "." + "SASHome");
        } catch (Exception e) {
             builder.logEvent(this, "err", "Could not find class: sashome");

        }

        // Same pattern as the two locale beans: a missing class is only logged, and the bean is
        // still created and added.
        SASHome sysHome = new SASHome();

        Wizard sysHomeWizard = getWizard();
        sysHomeWizard.addStartupBean(sysHome);
        builder.putRequiredService("systemUtilService");
     }
}
