/*
 * Sorts the arguments into bean names, settings, file names and option groups, then gives one
 * Wizard its file, exit code, product, registry, Windows registry and Windows services, loads the
 * files and applies -P and -V before any bean exists. A word without a dash joins the parameters
 * of the last unknown -OPTION until the next flag, so bean names have to come before such an
 * option; a flag with no value after it prints the usage text and returns 2. Every bean is built,
 * and the resolver methods and startup beans are installed, before the first bean runs; a startup
 * bean whose option was not given is skipped, and options no startup bean takes are reported as
 * unknown. When runPanel gives false, the run stops with exit code 1 and nothing is printed or
 * saved. Otherwise the report (properties, asynchronous state, locale choice, resolved texts,
 * product tree) follows once all beans have run, and the product file is written last.
 */
package com.installshield.wizard;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.service.product.ProductServiceImpl;
import com.installshield.product.service.registry.RegistryServiceImpl;
import com.installshield.util.StringResolver;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;
import com.installshield.wizard.platform.win32.Win32RegistryServiceImpl;
import com.installshield.wizard.platform.win32.Win32ServiceImpl;
import com.installshield.wizard.service.ServicesDependentStringResolverMethod;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.exitcode.ExitCodeServiceImpl;
import com.installshield.wizard.service.file.FileServiceImpl;
import com.installshield.wizard.swing.SwingWizardUI;
import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Does the wizard host's part for one run of wizard beans (this project's runner over the host
 * stand-in):
 *
 * <pre>
 * WizardRunner BEAN... [-W property=value]... [-V variable=value]... [-P bean.property=value]...
 *     [-product FILE] [-vpd FILE] [-registry FILE] [-locales en,fr] [-ui awt|swing|console|silent]
 *     [-resolve TEXT]... [-OPTION [PARAMETER]...]...
 * </pre>
 *
 * A bean is a class name; a short name is looked up in the default package,
 * com.ralnoro.tools.install and com.installshield.extras.wizard. Every bean is built (a canceled
 * build ends the run with exit code 1); the string resolver methods and startup beans that the
 * builds register are installed and the startup beans run for their -OPTIONs. Then each bean runs in
 * order as its kind asks: an action executes, a panel is shown (queryEnter, its console or AWT view,
 * queryExit, exited, execute), a condition is evaluated and a validator validates. -W sets a property
 * of the last bean ("field.value" sets a property of a property; arrays are comma-separated), whose
 * readable properties are printed at the end. -V sets wizard variables; -P and -product give the
 * product tree (written back to the -product file), -vpd the installed software objects, -registry
 * the Windows registry file (default win32registry.txt). The exit code is the exit code service's.
 */
public final class WizardRunner {
    private static final String[] PACKAGES = {"", "com.ralnoro.tools.install.", "com.installshield.extras.wizard."};

    private WizardRunner() {
    }

    public static void main(String[] args) throws Exception {
        System.exit(run(args));
    }

    static int run(String[] args) throws Exception {
        List<String> beanNames = new ArrayList<>();
        List<String> beanProperties = new ArrayList<>();
        List<String> variables = new ArrayList<>();
        List<String> productProperties = new ArrayList<>();
        List<String> resolves = new ArrayList<>();
        Map<String, List<String>> options = new LinkedHashMap<>();
        List<String> option = null;
        String productFile = null;
        String vpdFile = null;
        String registryFile = "win32registry.txt";
        String locales = null;
        String uiName = null;
        try {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if (!arg.startsWith("-")) {
                    (option == null ? beanNames : option).add(arg);
                    continue;
                }
                option = null;
                switch (arg) {
                    case "-W": beanProperties.add(args[++i]); break;
                    case "-V": variables.add(args[++i]); break;
                    case "-P": productProperties.add(args[++i]); break;
                    case "-product": productFile = args[++i]; break;
                    case "-vpd": vpdFile = args[++i]; break;
                    case "-registry": registryFile = args[++i]; break;
                    case "-locales": locales = args[++i]; break;
                    case "-ui": uiName = args[++i]; break;
                    case "-resolve": resolves.add(args[++i]); break;
                    default:
                        option = new ArrayList<>();
                        options.put(arg.substring(1), option);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("usage: WizardRunner BEAN... [-W property=value]... [-V variable=value]..."
                    + " [-P bean.property=value]... [-product FILE] [-vpd FILE] [-registry FILE]"
                    + " [-locales LIST] [-ui awt|swing|console|silent] [-resolve TEXT]... [-OPTION ARGS]...");
            return 2;
        }

        Wizard wizard = new Wizard();
        WizardServices services = wizard.getServices();
        StringResolver.setServices(services);
        ExitCodeServiceImpl exitCode = new ExitCodeServiceImpl();
        ProductServiceImpl product = new ProductServiceImpl();
        RegistryServiceImpl vpd = new RegistryServiceImpl();
        services.putService("fileService", new FileServiceImpl());
        services.putService("exitCodeService", exitCode);
        services.putService("productService", product);
        services.putService("registryService", vpd);
        services.putService("win32RegistryService", new Win32RegistryServiceImpl(new File(registryFile)));
        services.putService("win32Service", new Win32ServiceImpl());
        if (productFile != null && new File(productFile).exists()) {
            product.load(new File(productFile));
        }
        for (String p : productProperties) {
            product.set(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        if (vpdFile != null) {
            vpd.load(new File(vpdFile));
        }
        for (String v : variables) {
            services.setValue(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
        }
        if (locales != null) {
            wizard.setAvailableLocales(locales);
        }

        List<Object> beans = new ArrayList<>();
        for (String name : beanNames) {
            Object bean = newInstance(name);
            if (bean instanceof WizardBean) {
                ((WizardBean) bean).setWizard(wizard);
            }
            beans.add(bean);
        }
        Object main = beans.isEmpty() ? null : beans.get(beans.size() - 1);
        for (String p : beanProperties) {
            setProperty(main, p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        if (uiName == null) {
            uiName = main instanceof WizardPanel || main instanceof UserInputFieldValidator ? "console" : "silent";
        }
        wizard.setUI(uiName.equals("awt") ? new AWTWizardUI(wizard) : uiName.equals("swing") ? new SwingWizardUI(wizard)
                : uiName.equals("console") ? new ConsoleWizardUI(wizard) : null);

        ProductBuilderSupport support = new ProductBuilderSupport(wizard);
        Map<Object, Object> views = new LinkedHashMap<>();
        for (Object bean : beans) {
            if (bean instanceof WizardBean) {
                ((WizardBean) bean).build(support);
            } else if (bean instanceof WizardBeanCondition) {
                ((WizardBeanCondition) bean).build(support);
            } else if (bean instanceof UserInputFieldValidator) {
                ((UserInputFieldValidator) bean).setUserInterface(wizard.getUI());
                ((UserInputFieldValidator) bean).build(support);
            }
            if (bean instanceof WizardPanel && (uiName.equals("awt") || uiName.equals("console"))) {
                Object view = newInstance(bean.getClass().getName() + (uiName.equals("awt") ? "AWTImpl" : "ConsoleImpl"));
                if (view instanceof DefaultAWTWizardPanelImpl) {
                    ((DefaultAWTWizardPanelImpl) view).setPanel((WizardPanel) bean);
                    ((DefaultAWTWizardPanelImpl) view).build(support);
                } else {
                    ((DefaultConsoleWizardPanelImpl) view).setPanel((WizardPanel) bean);
                    ((DefaultConsoleWizardPanelImpl) view).build(support);
                }
                ((WizardPanel) bean).setView(view);
                views.put(bean, view);
            }
        }
        if (support.isBuildCanceled()) {
            System.out.println("build canceled");
            return 1;
        }
        for (StringResolverMethodDef def : support.getStringResolverMethods()) {
            ServicesDependentStringResolverMethod method = (ServicesDependentStringResolverMethod) Class
                    .forName(def.getClassName()).getDeclaredConstructor().newInstance();
            method.initialize(services);
            StringResolver.register(method);
        }
        for (CommandLineBean startup : wizard.getStartupBeans()) {
            List<String> parameters = options.remove(startup.getOption().getName());
            if (parameters != null) {
                startup.execute(wizard, parameters.toArray(new String[0]));
            }
        }
        for (String unknown : options.keySet()) {
            System.out.println("unknown option -" + unknown);
        }

        for (Object bean : beans) {
            if (bean instanceof WizardPanel) {
                if (!runPanel((WizardPanel) bean, views.get(bean))) {
                    return 1;
                }
            } else if (bean instanceof WizardAction) {
                ((WizardAction) bean).execute(new WizardBeanEvent(bean));
            } else if (bean instanceof WizardBeanCondition) {
                WizardAction host = new WizardAction();
                host.setWizard(wizard);
                ((WizardBeanCondition) bean).setWizardBean(host);
                System.out.println("result=" + ((WizardBeanCondition) bean).evaluate());
            } else if (bean instanceof UserInputFieldValidator) {
                System.out.println("result=" + ((UserInputFieldValidator) bean).validate());
            }
        }

        if (main != null) {
            printProperties(main);
        }
        if (main instanceof AsynchronousWizardAction) {
            RunnableWizardBeanState state = ((AsynchronousWizardAction) main).getState();
            System.out.println("statusDescription=" + state.getStatusDescription());
            System.out.println("percentComplete=" + state.getPercentComplete());
        }
        if (wizard.getDefaultLocale() != null || wizard.getLocaleSelectOption() != 0) {
            System.out.println("wizard.defaultLocale=" + wizard.getDefaultLocale());
            System.out.println("wizard.localeSelectOption=" + wizard.getLocaleSelectOption());
        }
        for (String text : resolves) {
            System.out.println(text + " -> " + new StringResolver().resolve(text));
        }
        List<String> tree = product.dump();
        for (String line : tree) {
            System.out.println("product " + line);
        }
        if (productFile != null) {
            product.save(new File(productFile));
        }
        return exitCode.getExitCode();
    }

    private static boolean runPanel(WizardPanel panel, Object view) throws InterruptedException {
        WizardBeanEvent event = new WizardBeanEvent(panel);
        if (!panel.queryEnter(event)) {
            return true;
        }
        if (view instanceof DefaultConsoleWizardPanelImpl) {
            TTYDisplay display = new TTYDisplay();
            boolean retry = false;
            while (true) {
                ((DefaultConsoleWizardPanelImpl) view).interact(display);
                // after a refused answer, only a line of input is a new answer
                if (retry && display.isAtEnd()) {
                    return false;
                }
                if (panel.queryExit(event)) {
                    break;
                }
                if (display.isAtEnd()) {
                    return false;
                }
                retry = true;
            }
        } else if (view instanceof DefaultAWTWizardPanelImpl) {
            if (!showAWT(panel, (DefaultAWTWizardPanelImpl) view, event)) {
                return false;
            }
        } else if (!panel.queryExit(event)) {
            return false;
        }
        panel.exited(event);
        panel.execute(event);
        for (OptionsTemplateEntry entry : panel.getOptionsTemplateEntries(2)) {
            System.out.println("option ### " + entry.getTitle());
            System.out.println("option # " + entry.getDocumentation());
            System.out.println("option " + entry.getValue());
        }
        return true;
    }

    /** Shows the panel's AWT view in a window with a Next button; closing the window cancels. */
    private static boolean showAWT(WizardPanel panel, DefaultAWTWizardPanelImpl view, WizardBeanEvent event)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] accepted = {false};
        Frame frame = new Frame(panel.getWizard().getTitle());
        frame.setLayout(new BorderLayout(12, 12));
        view.initialize(event);
        view.entering(event);
        Button next = new Button("Next >");
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(next);
        frame.add(view, BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        next.addActionListener(e -> {
            if (panel.queryExit(event)) {
                accepted[0] = true;
                frame.dispose();
                done.countDown();
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
                done.countDown();
            }
        });
        frame.setSize(560, 280);
        frame.setVisible(true);
        done.await();
        return accepted[0];
    }

    private static Object newInstance(String name) throws Exception {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static PropertyDescriptor descriptor(Object bean, String name) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            if (pd.getName().equals(name)) {
                return pd;
            }
        }
        throw new IllegalArgumentException("no property " + name + " in " + bean.getClass().getName());
    }

    private static void setProperty(Object bean, String path, String value) throws Exception {
        int dot = path.indexOf('.');
        if (dot > 0) {
            setProperty(descriptor(bean, path.substring(0, dot)).getReadMethod().invoke(bean), path.substring(dot + 1), value);
            return;
        }
        PropertyDescriptor pd = descriptor(bean, path);
        if (pd.getWriteMethod() == null) {
            throw new IllegalArgumentException("property " + path + " cannot be set");
        }
        Class<?> type = pd.getPropertyType();
        Object converted = value;
        if (type == int.class || type == Integer.class) {
            converted = Integer.valueOf(value.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            converted = Boolean.valueOf(value.trim());
        } else if (type == String[].class) {
            converted = value.isEmpty() ? new String[0] : value.split(",");
        }
        pd.getWriteMethod().invoke(bean, converted);
    }

    private static void printProperties(Object bean) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            Class<?> type = pd.getPropertyType();
            if (pd.getReadMethod() == null || pd.getName().equals("class")
                    || !(type == String.class || type == String[].class || (type != null && type.isPrimitive()))) {
                continue;
            }
            Object value = pd.getReadMethod().invoke(bean);
            System.out.println(pd.getName() + "=" + (value instanceof String[] ? String.join(",", (String[]) value) : value));
        }
    }
}
