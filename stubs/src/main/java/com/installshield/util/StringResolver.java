package com.installshield.util;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDependentStringResolverMethod;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the wizard host (com.installshield): resolves $NAME(arg,...) in text, nested calls
 * first. Built in: $J(system property), $D(install|home|temp|lib|log|os_main|common),
 * $V(wizard variable), $P(property of the root product bean), $L(bundle,key,args...). Other names go
 * to the methods registered for the whole JVM; an unknown name is left as it is.
 */
public class StringResolver {
    private static final Map<String, ServicesDependentStringResolverMethod> METHODS = new ConcurrentHashMap<>();
    private static WizardServices services;

    public static void setServices(WizardServices wizardServices) {
        services = wizardServices;
    }

    public static void register(ServicesDependentStringResolverMethod method) {
        METHODS.put(method.getName(), method);
    }

    public String resolve(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int dollar = text.indexOf('$', i);
            if (dollar < 0) {
                out.append(text, i, text.length());
                break;
            }
            out.append(text, i, dollar);
            int open = dollar + 1;
            while (open < text.length() && Character.isLetterOrDigit(text.charAt(open))) {
                open++;
            }
            if (open == dollar + 1 || open >= text.length() || text.charAt(open) != '(') {
                out.append('$');
                i = dollar + 1;
                continue;
            }
            List<String> arguments = new ArrayList<>();
            int depth = 0;
            int start = open + 1;
            int close = -1;
            for (int k = open; k < text.length() && close < 0; k++) {
                char c = text.charAt(k);
                if (c == '(') {
                    depth++;
                } else if (c == ')' && --depth == 0) {
                    close = k;
                } else if (c == ',' && depth == 1) {
                    arguments.add(resolve(text.substring(start, k)));
                    start = k + 1;
                }
            }
            if (close < 0) {
                out.append(text.substring(dollar));
                break;
            }
            arguments.add(resolve(text.substring(start, close)));
            String value = call(text.substring(dollar + 1, open), arguments.toArray(new String[0]));
            out.append(value == null ? text.substring(dollar, close + 1) : value);
            i = close + 1;
        }
        return out.toString();
    }

    private static String call(String name, String[] args) {
        switch (name) {
            case "J":
                return System.getProperty(args[0], "");
            case "D":
                return directory(args[0]);
            case "V":
                Object value = services == null ? null : services.getValue(args[0]);
                return value == null ? "" : value.toString();
            case "P":
                return productProperty(args[0]);
            case "L":
                String[] messageArgs = new String[Math.max(0, args.length - 2)];
                System.arraycopy(args, Math.min(2, args.length), messageArgs, 0, messageArgs.length);
                return LocalizedStringResolver.resolve(args[0], args.length > 1 ? args[1] : "", messageArgs);
            default:
                ServicesDependentStringResolverMethod method = METHODS.get(name);
                return method == null ? null : method.invoke(args);
        }
    }

    private static String directory(String which) {
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        switch (which) {
            case "install":
                return windows ? "C:\\Program Files" : "/opt";
            case "home":
                return System.getProperty("user.home");
            case "temp":
                return System.getProperty("java.io.tmpdir");
            case "lib":
                return windows ? "C:\\Windows\\System32" : "/usr/lib";
            case "log":
                return windows ? "C:\\Windows\\Temp" : "/var/log";
            case "os_main":
                return windows ? "C:\\" : File.separator;
            case "common":
                return windows ? "C:\\Program Files\\Common Files" : "/usr/share";
            default:
                return "";
        }
    }

    private static String productProperty(String property) {
        try {
            Object product = services == null ? null : services.getService("productService");
            Object value = product == null ? null
                    : ((com.installshield.product.service.product.ProductService) product)
                            .getProductBeanProperty("/product.xml", null, property);
            return value == null ? "" : value.toString();
        } catch (ServiceException e) {
            return "";
        }
    }
}
