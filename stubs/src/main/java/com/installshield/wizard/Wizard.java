package com.installshield.wizard;

import com.installshield.wizard.service.WizardLog;
import com.installshield.wizard.service.WizardServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wizard host (com.installshield): the wizard with its services, user interface
 * (null when silent), log, startup beans and locale choice.
 */
public class Wizard {
    private final WizardServices services;
    private final WizardLog wizardLog = new WizardLog();
    private final List<CommandLineBean> startupBeans = new ArrayList<>();
    private WizardUI ui;
    private final String title = "Wizard";
    private String availableLocales = "en";
    private String defaultLocale;
    private int localeSelectOption;

    public Wizard() {
        services = new WizardServices(this);
    }

    public WizardServices getServices() {
        return services;
    }

    public String getTitle() {
        return title;
    }

    public WizardUI getUI() {
        return ui;
    }

    public void setUI(WizardUI ui) {
        this.ui = ui;
    }

    public WizardLog getWizardLog() {
        return wizardLog;
    }

    public void addStartupBean(CommandLineBean bean) {
        startupBeans.add(bean);
    }

    public List<CommandLineBean> getStartupBeans() {
        return startupBeans;
    }

    /** Comma-separated locales the wizard offers, such as "en,fr,de_DE". */
    public String getAvailableLocales() {
        return availableLocales;
    }

    public void setAvailableLocales(String availableLocales) {
        this.availableLocales = availableLocales;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    /** 3: the user chooses the locale; 4: the default locale is used without asking. */
    public int getLocaleSelectOption() {
        return localeSelectOption;
    }

    public void setLocaleSelectOption(int localeSelectOption) {
        this.localeSelectOption = localeSelectOption;
    }
}
