package com.installshield.wizard.service;

import com.installshield.util.StringResolver;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.log.LogServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wizard host (com.installshield): the services of a wizard by name, its
 * variables, string resolution, messages to the user and the log.
 */
public class WizardServices {
    private final Wizard wizard;
    private final Map<String, Object> services = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final LogServiceImpl log = new LogServiceImpl();

    public WizardServices(Wizard wizard) {
        this.wizard = wizard;
        services.put("logService", log);
    }

    public void putService(String name, Object service) {
        services.put(name, service);
    }

    public Object getService(String name) throws ServiceException {
        Object service = services.get(name);
        if (service == null) {
            throw new ServiceException("service not available: " + name);
        }
        return service;
    }

    /** Wizard variables, read as $V(name). */
    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public String resolveString(String text) {
        return new StringResolver().resolve(text);
    }

    public int displayUserMessage(String title, String message, int type) {
        if (wizard.getUI() != null) {
            return wizard.getUI().displayUserMessage(title, message, type);
        }
        System.out.println((type == 4 ? "ERROR " : "") + title + ": " + message);
        return 0;
    }

    public void logEvent(Object source, String type, Object message) {
        log.log(source, type, message);
    }
}
