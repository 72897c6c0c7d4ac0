package com.ralnoro.tools.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.log.LogService;

/**
 * Writes one configured message to the log service, at the level chosen by errorType.
 */
public class CustomLogWizardAction extends WizardAction {

	/**
	 * 1 err, 2 err.internal, 3 wrn, 4 msg1, 5 msg2, 6 dbg; any other value logs nothing.
	 */
	private int errorType = 1;                 //default to error
	private String msgText;
	private String outputFile;                 //output file

	
	public void execute( WizardBeanEvent evt )
    {
       try { 		
    	   LogService ls = (LogService)getService( "logService" );
    	   // Redirects the log output before logging, so this message goes to the given file. Null
    	   // or empty leaves the output as it is.
    	   if (outputFile != null && !outputFile.equals(""))
    	   {
    		   ls.setLogOutput(resolveString(outputFile));    		   
    	   }
    	   
    	   switch(errorType)
    	   {
    	   case 1:
    		   logEvent(this, "err", resolveString(msgText));
    		   break;
    	   case 2:
    		   logEvent(this, "err.internal", resolveString(msgText));
    		   break;
    	   case 3:
    		   logEvent(this, "wrn", resolveString(msgText));
    		   break;
    	   case 4:
    		   logEvent(this, "msg1", resolveString(msgText));
    		   break;
    	   case 5:
    		   logEvent(this, "msg2", resolveString(msgText));
    		   break;
    	   case 6:
    		   logEvent(this, "dbg", resolveString(msgText));
    		   break;    		   
    	   }
    	   
       }
       catch(Exception e)
       {
    	   logEvent(this, "err", e);
       }
    }

	/**
	 * Gets the errorType.
	 * @return errorType int.
	 */
	public int getErrorType() {
		return errorType;
	}

	/**
	 * Sets the errorType.
	 * @param errorType int. 
	 */
	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	/**
	 * Gets the msgText.
	 * @return msgText String.
	 */
	public String getMsgText() {
		return msgText;
	}

	/**
	 * Sets the msgText.
	 * @param msgText String. 
	 */
	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	/**
	 * Gets the outputFile.
	 * @return outputFile String.
	 */
	public String getOutputFile() {
		return outputFile;
	}

	/**
	 * Sets the outputFile.
	 * @param outputFile String. 
	 */
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

    
    
}
