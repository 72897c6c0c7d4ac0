/*
 * Rewrites a text file in UTF-8 in place. execute reads the resolved FileName line by line in the
 * platform's default charset and writes each line into a fresh tempN file in the same directory.
 * It then deletes the original and renames the temp file to the original name. Any failure is
 * logged, and the action returns without rethrowing.
 */
package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ConvertUTF8WizardAction extends WizardAction
{
    private String m_FileName = "";
    
    /**
     * Setter for property FileName. 
     * @param value java.lang.String
     */
    public void setFileName(java.lang.String value) {
        m_FileName = value;
    }
    
    /**
     * Getter for property FileName.
     * @return java.lang.String
     */
    public java.lang.String getFileName() {
        return m_FileName;
    }

    public void execute( WizardBeanEvent evt )
    {
    	try
        {
    		
            FileService fs = (FileService)getService( "fileService" );
            String sourceFile="";
            String fileName = resolveString(m_FileName);
            // If fileName does not exist, getTempFile returns an empty string and the
            // FileInputStream below throws before any file is written.
            String targetFile = getTempFile(fileName);
            FileInputStream f_in = new FileInputStream(fileName);
            FileOutputStream fs_out = null;
            boolean written = false;
            try
            {
            BufferedReader br = new BufferedReader(new InputStreamReader(f_in));
            fs_out = new FileOutputStream(targetFile);
            OutputStreamWriter fs_outr = new OutputStreamWriter(fs_out,"UTF8");
            BufferedWriter bw = new BufferedWriter(fs_outr);
            String thisLine = "";
            
             while((thisLine = br.readLine()) != null){
                  bw.write(thisLine,0,thisLine.length());
                  // Each line ends with the platform line separator, so original line endings are
                  // replaced and a last line without one gains one.
                  bw.newLine();
            }
            bw.flush();
            bw.close();
            written = true;
            }
            finally
            {
                // The nested finally blocks close the input, then the output, and delete the
                // partial temp file when the copy did not finish, even if a close throws.
                try
                {
                    f_in.close();
                }
                finally
                {
                    try
                    {
                        if (fs_out != null)
                            fs_out.close();
                    }
                    finally
                    {
                        if (!written)
                            new File(targetFile).delete();
                    }
                }
            }

            // Reached only after a complete copy, since an exception above skips the swap.
            fs.deleteFile(fileName);
            File convertedFile = new File (targetFile);
            convertedFile.renameTo(new File(fileName));
            

        }
        catch ( Exception e )
        {
            logEvent(this, "err", e.getMessage());
        }
    }
    
    public void build( WizardBuilderSupport builder )
    {
        builder.putRequiredService( "fileService" );
    }
            
    // Finds an unused "tempN" file name next to the given file; empty if the file doesn't exist
    private String getTempFile(String firstFile)
    {
        boolean fileFound = false;
        int tmpFileNum = 0;
        String secondFile = "";
       File tmp = new File(firstFile);
        if (tmp.exists())
        {
                // Tries temp1, temp2 and so on up to temp9999. For example, with temp1 present and
                // temp2 absent, the result is the file's directory plus "temp2".
                while ((!fileFound) & (tmpFileNum < 9999))
                {       
                     tmpFileNum++;
                     secondFile = tmp.getAbsoluteFile().getParent() + File.separator + "temp" + tmpFileNum;
                     if (!new File(secondFile).exists())
                          fileFound = true;
                }
                tmp = null;
          }
          return secondFile;
    }

}
