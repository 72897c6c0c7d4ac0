/*
 * Loads the log4j settings from a classpath resource and configures logging, then passes the same
 * properties to a Controller, initialises it with the arguments and runs it. A missing resource
 * exits with -1, a read error exits with 1, and a failed init exits with 1.
 */
package com.ralnoro.tools.installs.builder.sfx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class Main {


	
    public Main(String[] args){
    	String logProps= "com/ralnoro/tools/installs/builder/sfx/log4j-standalone.properties";
    	
		Properties properties = new Properties();
		Controller controller;
		
		try {
			InputStream is = this.getClass().getClassLoader().getResourceAsStream(logProps);

			if (is == null){
				System.out.println("Error loading the log4j properties file " + logProps);
				System.exit(-1);
			} else {
				// load a properties file
				try {
					properties.load(is);
				} finally {
					is.close();
				}
			}

			// initialize logging
			PropertyConfigurator.configure(properties);

		} catch (IOException e) {
			System.out.println("Cannot find log4j properties file " + logProps);
			System.exit(1);

		}		

		
		controller = new Controller(properties);
		
		if (controller.init(args) != -1){
			// Calls run on the current thread instead of start, so the build runs synchronously
			// and run's System.exit ends the process.
			new Thread(controller).run();
		}else {
			System.out.println("Controller could not run... exiting...");
			System.exit(1);
		}
    }
    
	public static void main(String[] args){
		
		new Main(args);
        
	}
}
