/*
 * Runs the text-mode version of the destination panel: it prints a title and instructions, prompts
 * for the directory with the current destination as the default, and stores the answer back on the
 * panel.
 */
package com.ralnoro.tools.install;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;

public class AlternateDestinationPanelConsoleImpl extends DefaultConsoleWizardPanelImpl
 {
    protected void consoleInteraction(TTYDisplay display)
     {
         AlternateDestinationPanel panel = (AlternateDestinationPanel)getPanel();

         String dest = panel.getDestination();
         
         
         // A blank or whitespace-only destination is offered as "/".
         if ( dest.trim().length()==0)
             dest="/";
        	 
        
         String productName = resolveString("$P(displayName)");

         display.printLine( LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "DestinationPanel.ote1Title", new String[]{productName} ) );
         display.printLine();
         display.printLine( LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "DestinationPanel.consolePrompt") + "." );
         display.printLine();
         
         dest = display.prompt( MnemonicString.stripMn( resolveString( ((AlternateDestinationPanel)getPanel()).getDestinationCaption() )), dest );
         
         panel.setDestination(dest);
     }
}
