/*
 * Gives AlternateDestinationPanel an AWT face: a caption row, a text field and a browse button
 * stacked in a ColumnLayout. Each text change in the field is copied into the panel's destination
 * through textValueChanged. When the panel is entered, the panel's value is copied back, resolved,
 * into the field. Caption and button text come from the panel's properties and are refreshed when
 * the panel reports a property change. The browse button opens a DirectoryBrowser whose choice
 * replaces the field text. build bundles DirectoryBrowser and its inner classes into the
 * installer.
 */
package com.ralnoro.tools.install;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.ColumnConstraints;
import com.installshield.wizard.awt.ColumnLayout;
import com.installshield.wizard.awt.DefaultAWTWizardPanelImpl;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.Spacing;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.ui.DirectoryBrowser;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;

public class AlternateDestinationPanelAWTImpl extends DefaultAWTWizardPanelImpl implements ActionListener, TextListener {
    private Panel captionPane = null;
    private FlowLabel caption = null;
    private TextField destination = null;
    private Button browse = null;

    
    /**
     * Each component is created before its refresh method runs, since those methods dereference
     * caption, destination and browse.
     */
    public void initialize( WizardBeanEvent evt )
    {
        super.initialize( evt );

        getContentPane().add( Spacing.createVerticalSpacing( 6 ) );
        getContentPane().setLayout( new ColumnLayout() );

        // add caption pane
        captionPane = new Panel();
        getContentPane().add( captionPane, ColumnConstraints.createHorizontalFill() );
        captionPane.setLayout( new ColumnLayout() );

        caption = new FlowLabel();   
        refreshDestinationCaption();
        
        // add directory
        destination = new TextField();
        getContentPane().add( destination, ColumnConstraints.createHorizontalFill() );
        destination.addTextListener( this );
        refreshDestination();

        getContentPane().add( Spacing.createVerticalSpacing( 4 ) );
        
        // add browse
        browse = new Button();
        getContentPane().add( browse, ColumnConstraints.createRightAlign() );
        browse.addActionListener( this );
        refreshBrowseCaption();
    }
    
        
    /**
     * Picks up the value queryEnter seeded, or the one kept from an earlier visit.
     */
    public void entering( WizardBeanEvent evt ) {
        refreshDestination();
    }
    
    /**
     * Shows the resolved text, so $-expressions in the stored value appear expanded.
     */
    private void refreshDestination() {
        destination.setText( resolveString( getDP().getDestination() ) );
    }
    
    public void propertyChanged( String propertyName )
    {
        super.propertyChanged( propertyName );
        
        if ( propertyName.equals( "destinationCaption" ) )
        {
            refreshDestinationCaption();
        }
        else if ( propertyName.equals( "browseCaption" ) )
        {
            refreshBrowseCaption();
        }
    }

    /**
     * Rebuilds the caption pane from scratch. When the caption resolves to an empty string after
     * the mnemonic marker is stripped, the pane is left empty, so no blank label or spacing row
     * appears.
     */
    private void refreshDestinationCaption()
    {
        captionPane.removeAll();
       
        String capt =  MnemonicString.stripMn( resolveString( getDP().getDestinationCaption() ) );
        if (capt.length() > 0) {
        	caption.setText(capt);
        	captionPane.add( caption, ColumnConstraints.createHorizontalFill() );
        	captionPane.add( Spacing.createVerticalSpacing( 4 ) );
        	caption.validate();
        	caption.repaint();
        }
    }

    private void refreshBrowseCaption()
    {
        // java.awt.Button has no mnemonic, so the marker is stripped; two spaces pad each side of
        // the label.
        browse.setLabel( new StringBuffer().append( "  " ).append( MnemonicString.stripMn( resolveString( getDP().getBrowseCaption() ) ) ).append( "  " ).toString() );
    }

    /**
     * Climbs the parent chain to the first Frame to own the browser dialog; if none is found, null
     * is passed as the owner. Any failure while browsing is logged and the field keeps its text.
     */
    public void actionPerformed( ActionEvent evt )
    {
        Component comp = getParent();
        while ( (comp != null) && !(comp instanceof Frame) )
        {
            comp = comp.getParent();
        }

        try
        {
            DirectoryBrowser browser = new DirectoryBrowser( (Frame)comp, 
                                                             LocalizedStringResolver.resolve( "com.installshield.wizardx.i18n.WizardXResources", "DirectoryInputComponent.selectDirectory" ), 
                                                             null,
                                                             ((FileService)getPanel().getServices().getService( "fileService" )),
                                                             LocalizedStringResolver.resolve( "com.installshield.wizardx.i18n.WizardXResources", "DirectoryBrowser.Folder" ) );

            browser.setSelectionType( 1 );
            browser.setInitialDirectory( destination.getText() );
            browser.run();

            // Only a non-null selection replaces the field text.
            if ( browser.dirName() != null )
            {
                destination.setText( browser.dirName() );
            }
        }
        catch ( Exception e )
        {
            getPanel().logEvent( this, "err", e );
        }
    }
    
    private AlternateDestinationPanel getDP()
    {
        return( (AlternateDestinationPanel)getPanel() );
    }

    /**
     * Keeps the panel's destination in step with the field, so queryExit validates exactly what is
     * shown.
     */
    public void textValueChanged( TextEvent evt )
    {
        getDP().setDestination( destination.getText() );
    }

    /**
     * Caches of Class objects filled lazily by build, so each name is looked up at most once.
     */
    static Class dirBrowserClass;
    static Class iconBase11Class;
    static Class iconListBox11Class;
    static Class dirTextDisplayClass;
    static Class fileStructureClass;
    static Class comparatorClass;

    /**
     * Registers DirectoryBrowser and its nested classes with the builder so they are packaged with
     * the installer. Looking them up as Class objects makes a missing class fail through
     * classForName; the $1 entry is passed by name only. An IOException from putClass is logged.
     */
    public void build( WizardBuilderSupport panelSupport )
    {
        try
        {
            panelSupport.putClass( ((dirBrowserClass != null) ? dirBrowserClass : (dirBrowserClass = classForName( "com.installshield.wizardx.ui.DirectoryBrowser" ))).getName() );
            panelSupport.putClass( "com.installshield.wizardx.ui.DirectoryBrowser$1" );
            panelSupport.putClass( ((iconBase11Class != null) ? iconBase11Class : (iconBase11Class = classForName( "com.installshield.wizardx.ui.DirectoryBrowser$IconBase11" ))).getName() );
            panelSupport.putClass( ((iconListBox11Class != null) ? iconListBox11Class : (iconListBox11Class = classForName( "com.installshield.wizardx.ui.DirectoryBrowser$IconListBox11" ))).getName() );
            panelSupport.putClass( ((dirTextDisplayClass != null) ? dirTextDisplayClass : (dirTextDisplayClass = classForName( "com.installshield.wizardx.ui.DirectoryBrowser$DirTextDisplay" ))).getName() );
            panelSupport.putClass( ((fileStructureClass != null) ? fileStructureClass : (fileStructureClass = classForName( "com.installshield.wizardx.ui.DirectoryBrowser$FileStructure" ))).getName() );
            panelSupport.putClass( ((comparatorClass != null) ? comparatorClass : (comparatorClass = classForName( "com.installshield.wizardx.ui.DirectoryBrowser$Comparator" ))).getName() );
        }
        catch (IOException e) {
        	panelSupport.logEvent( this, "err", e );
        }
    }

    /**
     * Converts ClassNotFoundException into the unchecked NoClassDefFoundError, so the IOException
     * handler in build does not catch it.
     */
    static Class classForName( String cls )
    {
        try
        {
            return( Class.forName( cls ) );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

}
