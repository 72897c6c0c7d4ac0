package com.ralnoro.tools.install;

import com.installshield.util.StringResolver;
import com.installshield.util.StringResolverException;
import com.installshield.wizard.platform.win32.Win32Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDependentStringResolverMethod;
import com.installshield.wizard.service.WizardServices;

/**
 * Use for Custom String Resolver.
 */
public class LongToShortResolver extends ServicesDependentStringResolverMethod {
    /**
     * Set by initialize before any invoke call; invokeWithValidation assumes it is not null.
     */
    private WizardServices services = null;

    /**
     *  Implementation of ServicesDependentStringResolverMethod.  Stores
     * the WizardServices reference locally.  The WizardServices can then be
     *  queried to provide access to the services, in particular the
     *  win32 service.
     *
     * @param    services            a  WizardServices
     */
    public void initialize(WizardServices services) {
      this.services = services;
    }

    /**
     * Resolver name.
     */
    public String getName() {
        return "SHORT";
    }

    /**
     *  This method is called by the invoke() method of the parent class (
     * StringResolverMethod). If this StringResolverMethod gets other than
     *  one argument, an IllegalArgumentException is thrown.
     */
    public String invokeWithValidation(String[] arguments)
        throws StringResolverException {
        String result = "";

        // Thrown unchecked, so invoke does not catch it and it reaches the caller.
        if (arguments.length != 1) {
            throw new IllegalArgumentException(
                    "$SHORT expects one argument.");
        }

        // Resolve the argument specified.
        StringResolver resolver = new StringResolver();
        // The argument is resolved first, so a value such as $P(absoluteInstallLocation) becomes a
        // real path before shortening.
        String resolvedArgument = resolver.resolve(arguments[0]);

        try {
            Win32Service win32Service = (Win32Service) services.getService("win32Service");

            // Returns the short 8.3 form of the path, for example a folder named Program Files
            // shown as PROGRA~1.
            result = win32Service.getShortPath(resolvedArgument);

        } catch (ServiceException se) {
            throw new StringResolverException("ERROR: " + se.getMessage());
        }

        return result;
    }

    /**
     *  Implement the methods invocation. This  method delegates to
     * invokeWithValidation() to do the actual work, using the return value
     * if successful. The exception is caught only for proper error
     * handling. This invoke method may be overridden for more specific
     * behavior
     *
     * @param   arguments   String array of arguments required by the
     * methods
     * @return  String from invokeWithValidation or the exceptions message
     *
     * @see  invokeWithValidation()
     * @see  StringResolverException()
     */
    public String invoke(String[] arguments) {
        try {
            return invokeWithValidation(arguments);
        } catch (StringResolverException sre) {
            // A service failure becomes the resolved text itself, starting "ERROR: ", not an
            // exception.
            return sre.getMessage();
        }
    }

}
