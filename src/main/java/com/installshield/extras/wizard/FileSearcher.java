package com.installshield.extras.wizard;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.util.FileUtils;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.RunnableWizardBeanState;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This bean can be used to find the absolute location of a file by searching specified directories.
 * The bean uses the file service to locate files and therefore this bean requires the file service.
 * <p>
 * This bean performs the file searches asynchronously and reports its progress through the bean state.
 * <p>
 * When recursive searching is enabled, the bean also searches subdirectories for a file of the given name.
 * The full path of a found file is stored in <code>absoluteFile</code>, and no further search directories
 * are examined once a file has been found.
 */
public class FileSearcher extends AsynchronousWizardAction {
    private String[] searchDirectories = new String[0];
    private String file = new String();
    private String description = new String();
	private boolean recursiveSearch;
	private String absoluteFile = new String();
	private Map dirList;


	/**
	 * Searches each directory in order and stops at the first match. A match found by an earlier
	 * run is cleared before searching.
	 */
	public void execute( WizardBeanEvent evt ) {
        RunnableWizardBeanState  state = getState();

		// update the progress bar
        state.setStatusDescription( resolveString( description ) );
		state.setPercentComplete(0);

        // initialize the list showing which directories have been searched
        dirList = new HashMap();
        absoluteFile = "";

		// loop the search directories, searching until an absolute path has been discovered
		for( int i=0; i<searchDirectories.length; i++ ) {
			final String searchDirectoryStr = resolveString(searchDirectories[i]);

			// Progress stays at 0 during the loop and only jumps to 100 at the end.
			setAbsolutePath( searchDirectoryStr, resolveString(file), recursiveSearch );

			// quit searching for a file if it was found
			if ( !absoluteFile.equals("") )
				break;
		}

		// only report completion if the search was not cancelled
        if( !state.isCanceled() ) {
            state.setPercentComplete(100);
        }
	}


	/*
     * Recursively searches a directory structure for a file.
     */
    private void setAbsolutePath( String absoluteDirectory, String relativeFileName, boolean recurse ) {

		// obtain the absolute path as a string
		// it is possible that the absoluteDirectory argument is
		// a relative path so it must be canonicalized
		String absoluteDirectoryStr = null;
		final File absoluteDirectoryFile = new File( absoluteDirectory );
		// A directory that cannot be canonicalized is skipped without logging.
		try { absoluteDirectoryStr = absoluteDirectoryFile.getCanonicalPath(); }
		catch( java.io.IOException e ) { return; }

		// stop if this directory has already been searched
		if ( dirList.containsKey(absoluteDirectoryStr) ) { return; }

		// mark this directory as searched
        dirList.put(absoluteDirectoryStr, null);

		// now perform the search
        try {
            FileService fsObj = (FileService)getService( "fileService" );

            // check to see if the file is in this directory
			final String candidatePath = FileUtils.appendSeparator(absoluteDirectoryStr) + relativeFileName;
            logEvent( this, "dbg", "Checking File: " + candidatePath );

            if ( fsObj.fileExists( candidatePath ) ) {
				absoluteFile = candidatePath;
				logEvent( this, "dbg", "Found File: " + candidatePath );
				return;
			}

            // stop if recursive searching is not set
            if ( !recurse )
                return;

            // make sure this is a directory
            if ( !fsObj.isDirectory( absoluteDirectoryStr ) )
                return;

            // next search the sub directories in this directory
            final String searchDirectoryStr[] = fsObj.getDirectoryList( absoluteDirectoryStr, FileService.DIRECTORIES );

            // The loop stops as soon as a child finds the file; visited directories stay
            // marked.
            for( int i=0; i<searchDirectoryStr.length; i++ ){
                setAbsolutePath( FileUtils.appendSeparator(absoluteDirectoryStr) + searchDirectoryStr[i], relativeFileName, recurse );
                if ( !absoluteFile.equals("") )
                    return;
            }

        } catch( ServiceException e ) {
            // A service failure ends the search of this branch only, leaving absoluteFile
            // unchanged.
            logEvent( this, "err", "Could not instantiate FileService" );
        }
    }


    public void build( ProductBuilderSupport support ) {
        support.putRequiredService( "fileService" );
    }


    /**
     * The name of the file to locate.
	 *
	 * @bean.propertydescription
	 * <B><telerik:Property ref="file"/> </B><BR>
     * The name of the file to locate.
     */
    public String getFile() { return( file ); }
    public void setFile( String value ) { file=value; }


	/**
     * Obtains the absolute file location once this bean has executed.
	 *
	 * @bean.propertydescription
	 * <B><telerik:Property ref="absoluteFile"/> </B><BR>
     * Obtains the absolute file location once this bean has executed.
     */
    public String getAbsoluteFile() { return( absoluteFile ); }
    public void setAbsoluteFile( String value ) { absoluteFile=value; }


	/**
     * A list of directories to search when looking for files.
	 *
	 * @bean.propertydescription
	 * <B><telerik:Property ref="searchDirectories"/> </B><BR>
     * A list of directories to search when looking for files.
     */
	public String[] getSearchDirectories() { return( searchDirectories ); }
    public void setSearchDirectories( String[] arg ) { searchDirectories=arg; }


	/**
     * Determines whether or not to search directories recursively.
	 *
	 * @bean.propertydescription
	 * <B><telerik:Property ref="recursiveSearch"/> </B><BR>
     * Determines whether or not to search directories recursively.
     */
	public boolean getRecursiveSearch() { return( recursiveSearch ); }
    public void setRecursiveSearch( boolean value ) { recursiveSearch=value; }


	/**
	 * A description to display in the bean's progress bar.
	 *
	 * @bean.propertydescription
	 * <B><telerik:Property ref="description"/> </B><BR>
	 * A description to display in the bean's progress bar.
	 */
	public String getDescription() { return( description ); }
	public void setDescription( String value ) { description=value; }


}
