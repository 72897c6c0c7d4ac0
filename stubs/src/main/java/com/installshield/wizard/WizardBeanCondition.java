package com.installshield.wizard;

/**
 * Stand-in for the wizard host (com.installshield): a condition on a bean. evaluate() gives the
 * condition, or its negation when evaluate is 2.
 */
public abstract class WizardBeanCondition {
    private int evaluate = 1;
    private WizardBean wizardBean;

    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }

    public WizardBean getWizardBean() {
        return wizardBean;
    }

    public void setWizardBean(WizardBean wizardBean) {
        this.wizardBean = wizardBean;
    }

    public boolean evaluate() {
        boolean result = evaluateTrueCondition();
        return evaluate == 2 ? !result : result;
    }

    protected abstract boolean evaluateTrueCondition();

    public abstract String describe();

    public abstract String defaultName();

    public void logEvent(Object source, String type, Object message) {
        wizardBean.logEvent(source, type, message);
    }

    public void build(WizardBuilderSupport support) {
    }
}
