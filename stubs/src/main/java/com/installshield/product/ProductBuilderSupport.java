package com.installshield.product;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBuilderSupport;

/**
 * Stand-in for the wizard host (com.installshield): the build support given to product beans.
 */
public class ProductBuilderSupport extends WizardBuilderSupport {

    public ProductBuilderSupport(Wizard wizard) {
        super(wizard);
    }
}
