/*
 * Collects an install directory for the product bean named by targetBeanID and writes it back into
 * the product tree. queryEnter seeds destination once from the bean's absoluteInstallLocation. The
 * AWT and console implementations then edit it through the package-private accessors. queryExit
 * keeps the wizard on the panel until validateDestination accepts the value, and exited stores it
 * as installLocation. execute creates the resolved install location when the wizard value under
 * CREATE_DIR is "yes", and getOptionsTemplateEntries turns the same bean and location into an
 * options-file line.
 */
package com.ralnoro.tools.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.StringUtils;
import com.installshield.wizard.OptionsTemplateEntry;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * 
 * Alternative version of DestinationPanel so you can use this panel on any product that doesn't 
 * have its own DestinationPanel.
 * 
 *  example:
<panel name="AlternateDestinationPanel" targetBeanID="GibmonJar-2">
	<properties>
		<property name="caption" value="Install target directory"/>
		<property name="description" value="Select where SAS is to be installed"/>
		<property name="destinationCaption" value="Target Directory:"/>
		<property name="browseCaption" value="Browse..."/>
	</properties>
</panel>
 *  
 */
public class AlternateDestinationPanel extends WizardPanel {
    /**
     * Key of a wizard value read in execute. Only the exact string YES_RESPONSE triggers directory
     * creation, and a missing value creates nothing.
     */
    private static final String CREATE_DIR = "createDirectoryResponse";
    private static final String YES_RESPONSE = "yes";
    private static final String NO_RESPONSE = "no";

    /**
     * Product tree document used by updateProductTree and execute; getProductInstallLocation
     * writes the same text inline.
     */
    private final String productURL = "/product.xml";
    private String destinationCaption = "";
    private String browseCaption = "";
    /**
     * Shared with the UI implementations through getDestination and setDestination, and passed
     * through resolveString before it is stored in the product tree.
     */
    private String destination = "";
    private String targetBeanID = "";
    /**
     * Becomes true after the first successful seeding in queryEnter, so revisiting the panel keeps
     * the user's edits instead of reloading the bean value.
     */
    private boolean destinationSet = false;
    
    
    /**
     * The defaults are $L resource expressions; the UI implementations pass them through
     * resolveString when displaying them.
     */
    public AlternateDestinationPanel()
    {
        setDescription( "$L(com.installshield.product.i18n.ProductResources,DestinationPanel.description,$P(displayName))" );
        setDestinationCaption( "$L(com.installshield.wizardx.i18n.WizardXResources,DirectoryInputComponent.DirectoryName)");
        setBrowseCaption( "$L(com.installshield.wizard.i18n.WizardResources,browseWithMn)");
    }
    
    /**
     * Fires propertyChanged so an AWT implementation that is already built rebuilds its caption
     * row.
     */
    public void setDestinationCaption( String destinationCaption )
    {
        this.destinationCaption = destinationCaption;
        propertyChanged( "destinationCaption" );
    }
    
    public String getDestinationCaption()
    {
        return( destinationCaption );
    }
    
    /**
     * The plain browse key is swapped for browseWithMn, the same value the constructor sets. A
     * null argument throws NullPointerException from equals.
     */
    public void setBrowseCaption( String browseCaption )
    {
        if ( browseCaption.equals( "$L(com.installshield.wizard.i18n.WizardResources,browse)" ) )
        {
            browseCaption = "$L(com.installshield.wizard.i18n.WizardResources,browseWithMn)";
        }
        
        this.browseCaption = browseCaption;
        propertyChanged( "browseCaption" );
    }
    
    public String getBrowseCaption()
    {
        return( browseCaption );
    }
    
    /**
     * Package-private: written by the AWT text listener and the console prompt, and read back by
     * validation and updateProductTree.
     */
    void setDestination( String destination )
    {
        this.destination = destination;
    }
    
    String getDestination()
    {
        return( destination );
    }

    
    public void setTargetBeanID( String targetBeanID ) {
        this.targetBeanID = targetBeanID;
    }
    
    public String getTargetBeanID(){
        return targetBeanID;
    }
    
    /**
     * Reads the bean's absoluteInstallLocation from the product tree. On ServiceException the
     * error is logged and the current destination is returned, so a service failure leaves callers
     * with the value they already had.
     */
    private String getProductInstallLocation(){
        try{
            ProductService productService = (ProductService) getService( "productService" );
            String productInstallLocation = (String) productService.getProductBeanProperty("/product.xml", targetBeanID, "absoluteInstallLocation") ;
            return productInstallLocation;
        } catch (ServiceException e) {
            logEvent(this, "err", e);
        }  
        return getDestination();
    }
    
    /**
     * Returns true, so entry is never refused. A failure while seeding leaves destinationSet
     * false, and the next entry retries.
     */
    public boolean queryEnter(WizardBeanEvent evt) {
        if (!destinationSet) {
            try {
                setDestination(getProductInstallLocation());
                destinationSet = true;
            } catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
        return true;
    }
    
    /**
     * Returning false keeps the wizard on this panel; validateDestination has already shown the
     * user the reason.
     */
    public boolean queryExit( WizardBeanEvent evt )
    {
        return( validateDestination() );
    }
    
    public void exited( WizardBeanEvent evt ) {
         // now set result in the product tree.  do this here (not in queryExit()) so that
         // any changes that are made in exited() (e.g. in the case of extending this 
         // panel and making modifications to the destination) are reflected.
         updateProductTree();
    }    
    
    /**
     * Checks run in order: blank text, then the file service's name check, then a writability
     * probe. The first failure shows a localized message and returns false. A ServiceException
     * from any service call is shown with its own message under the same title.
     */
    private boolean validateDestination()
    {
        if( StringUtils.isWhitespace( destination ) ) {
            showLocalizedErrorMsg( "com.installshield.product.i18n.ProductResources", 
                                   "DestinationPanel.destinationDirectory", 
                                   "DestinationPanel.specifyDirectory" );
            return( false );
        }
        
        try {
            FileService fs = (FileService) getService( "fileService" );
            fs.validateFileName( destination );
            
            if ( !isDirectoryWritable( fs, destination ) ) {
                showLocalizedErrorMsg( "com.installshield.product.i18n.ProductResources", 
                                   "DestinationPanel.destinationDirectory", 
                                   "notWritable", new String[]{destination} );
                return( false );
            }            
         } catch ( ServiceException e ) {
             showErrorMsg( LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", 
                                                            "DestinationPanel.destinationDirectory" ),
                           e.getMessage() );
             return( false );            
        }

        return( true );
    }
    
    /**
     * Any failure while displaying is turned into an Error, so it propagates out of queryExit
     * instead of yielding false.
     */
    private void showErrorMsg( String title, String msg )
    {
        try {
            getWizard().getServices().displayUserMessage( title, msg, 4 ); 
        } catch ( Exception e ) {
            throw new Error();
        }
    }
    
    private void showLocalizedErrorMsg( String bundle, String title, String msg ) {
        try {   
            title = LocalizedStringResolver.resolve( bundle, title );
            msg = LocalizedStringResolver.resolve( bundle, msg );
            getWizard().getServices().displayUserMessage( title, msg, 4 ); 
        } catch ( Exception e ) {
            throw new Error();
        }
    }
    
    
    private void showLocalizedErrorMsg( String bundle, String title, String msg, String[] msgArgs )
    {
        try {   
            title = LocalizedStringResolver.resolve( bundle, title );
            // The resource message's placeholders are filled from msgArgs; validateDestination
            // passes the destination path.
            msg = LocalizedStringResolver.resolve( bundle, msg, msgArgs );
            getWizard().getServices().displayUserMessage( title, msg, 4 ); 
        } catch ( Exception e ) {
            throw new Error();
        }
    }
    
    /**
     * Stores the resolved destination as installLocation. A ServiceException is only logged, so
     * the wizard continues with the bean unchanged.
     */
    private void updateProductTree() {
    	try {
        	ProductService ps = (ProductService) getService( "productService" );
            ps.setProductBeanProperty( productURL, targetBeanID, "installLocation", resolveString(destination) );  
        }  catch (ServiceException e) {
            logEvent(this, "err", e);
        }
    }
    
    /**
     * Resolves the bean's absoluteInstallLocation and creates it only when it is non-blank, does
     * not exist and the CREATE_DIR value is "yes". Service errors are only logged.
     */
    public void execute( WizardBeanEvent evt )
    {
    	try
        {
    		String newdest = "";
            ProductService ps = (ProductService) getService( "productService" );
            String resolvedStr = (String) ps.getProductBeanProperty( productURL,
                                                                   targetBeanID, 
                                                                   "absoluteInstallLocation" );
                
            
            FileService fs = (FileService)getService( "fileService" ) ;
            
            String propValue ="";
            if (resolvedStr != null) 
                    propValue = resolveString(resolvedStr);

            boolean isPathExists = false ;
            
            // The trim check rejects whitespace-only paths; for example, "   " never reaches
            // fileExists.
            if (propValue.trim().length() > 0 && !propValue.equals("")) {
                isPathExists = fs.fileExists( propValue );
                if (!isPathExists && getWizard().getServices().getValue(CREATE_DIR) != null) {
                    
                    if (((String)getWizard().getServices().getValue(CREATE_DIR)).equals(YES_RESPONSE)) {
                        fs.createDirectory(propValue);
                    }
                }
            }
            
        }
        catch ( ServiceException e ) {
            logEvent(this, "err", e);
        }
    }
    
    
    /**
     * Declares the two services used at runtime and bundles the resource strings and the Swing
     * implementation's $1 class. An IOException while bundling is logged and the build continues.
     */
    public void build( WizardBuilderSupport support )
    {
        super.build( support );
        
        // get service required for this panel.
        support.putRequiredService( "productService" );
        support.putRequiredService( "fileService" );
        
        try {
            support.putResourceBundles( "com.installshield.product.i18n.ProductResources" );
            support.putClass( "com.ralnoro.tools.install.AlternateDestinationPanelSwingImpl$1" ); // for swing impl
        } catch ( IOException ioe ) {
            support.logEvent( this, "err", ioe );
        }
    }
    
        
    /**
     * Proves writability by creating the missing part of the path and removing it again. Example:
     * for /opt/a/b with only /opt present, the walk pushes /opt/a/b, then /opt/a. Creation pops
     * /opt/a, then /opt/a/b. Deletion runs backwards, /opt/a/b then /opt/a, so each child goes
     * before its parent. An existing read-only directory or any failure is logged as a warning and
     * yields false.
     */
    private boolean isDirectoryWritable( FileService fs, String pathname )
    {
        try {
            if ( fs.fileExists( pathname ) && !fs.isDirectoryWritable( pathname ) )
                throw new IOException( "Directory exists and its read-only" );
 
            Stack cList = new Stack();
            String dir = pathname;
            // The walk stops at the first existing ancestor, or when getParent returns null.
            while ( (dir != null) && !fs.fileExists( dir ) ) {
                cList.push( dir );
                dir = fs.getParent( dir );
            }

            Vector newlyCreated = new Vector();
            while ( !cList.isEmpty() ) {
                String newdir = (String)cList.pop();
                fs.createDirectory( newdir );
                newlyCreated.addElement( newdir );
            }

            //remove created directories
            for ( int i = newlyCreated.size() - 1; i >= 0; i-- ) {
                fs.deleteDirectory( (String)newlyCreated.elementAt( i ) );
            }
            
            return( true );
        } catch ( Exception e ) {
            logEvent( this, "wrn", e.getMessage() );
        }
        
        return( false );
    }
    
       
    /**
     * With type == 1 the options-file placeholder value is written; otherwise the current location
     * is written, quoted. Example: -P GibmonJar-2.installLocation="/opt/app".
     */
    public OptionsTemplateEntry[] getOptionsTemplateEntries(int type) {

        // The product's display name fills the title template.
        String productName = resolveString("$P(displayName)");
        
        String docTitle = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "DestinationPanel.ote1Title", new String[]{productName});
        String docText  = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "DestinationPanel.ote1Doc");
        String tplText = "-P " + targetBeanID + ".installLocation=";
        
        if (type == 1)
             tplText += getOptionsFileTemplateValueStr();
        else 
             tplText += "\"" + getProductInstallLocation() +"\"";

        return new OptionsTemplateEntry[]{ new OptionsTemplateEntry(docTitle, docText, tplText) };
    }
        
}
