package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.it.schema.install.gen.CommandLineArgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract base class for tasks which invoke a command line and need its arguments resolved
 */
public abstract class CommandLineArgTask extends InstallationTask {
	private static Logger log = Logger.getLogger("com.ralnoro.tools.installs.it.tasks.CommandLineArgTask");
	
	/**
	 * extracts fully resolved arguments from <code>commandLine</code> varaible and handles splitting into seperate strings
	 * when the 'args' attribute is used
	 * 
	 * @param commandLine
	 */
	protected List<String> getResolvedArgs(CommandLineArgType commandLine) {
		List<String> args = new ArrayList<String>();
		List<String> argList;
		String argAttribute = commandLine.getArgs();
		
		//verify and parse the arg list
		if(argAttribute != null){
			log.warn("task uses 'args' attribute, which may break in the prescence of embedded spaces");
			argList = new ArrayList<String>();
			//split on space, but only when there is an even number of quotes ahead of the space
			String[] splits = argAttribute.split("\\s+(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))");
			for(String arg : splits){
				//remove opening and closing quotes
				arg = arg.replaceFirst("^\"", "");
				arg = arg.replaceFirst("\"$", "");
				argList.add(arg);
			}
		}else if(commandLine.getArgList() != null)
			argList = commandLine.getArgList().getArg();
		else{
			log.warn("task has no arguments");
			// Falls back to an empty list so callers always get a list and never null.
			argList = Collections.emptyList();
		}
		
		//iterate over the command line elements and resolve them as properties
		args.addAll(getResolvedArgs(argList));
		return args;
	}
	
	/**
	 * Given a list of arguments resolve properties within them
	 * @param argList
	 */
	protected List<String> getResolvedArgs(List<String> argList){
		// Keeps the input order and length; each element is resolved on its own.
		List<String> retval = new ArrayList<String>();
		for(String arg : argList)
			retval.add(resolveProperty(arg));
		
		return retval;
	}
}
