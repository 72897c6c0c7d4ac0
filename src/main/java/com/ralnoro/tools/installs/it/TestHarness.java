/*
 * Drives an end-to-end install test from the command line: main reads the options, checks the
 * depot, alt-skus and SASHome, and copies the deployment registry jar into SASHome when it is
 * missing. Each alt-sku is then primed once on the shared static Controller as a check, and its
 * pre-execute step is queued on a thread pool. Main waits for every queued step, installs each
 * alt-sku in order and then runs post processing. lastPrimed records which install.xml the
 * Controller currently holds, and failure ends the process with exit code 1.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

/**
 * Command-line harness that installs the given alt-skus from a depot into a SASHome,
 * running the pre-execute step for each, then the installation, then post processing.
 * Exits with 0 on success and 1 on any failure.
 */
public class TestHarness
{
	/**
	 * Single Controller shared by every static method; each primeInstallTool call sets it up
	 * again, so its state belongs to whichever alt-sku was primed last.
	 */
	protected static Controller _controller = new Controller(new DeploymentParameters());
	/**
	 * Filled by preExecute in submission order; main walks it after all submissions to wait on
	 * each step.
	 */
	protected static Vector<PreExecuteRunnable> preExecuteRunnables = new Vector<PreExecuteRunnable>();
	protected static ExecutorService threadPool = null;
	/**
	 * install.xml passed to the last primeInstallTool call that returned; execute compares against
	 * it to skip priming again.
	 */
	protected static File lastPrimed = null;

	public static java.util.concurrent.ExecutorService getPreExecuteThreadPool()
	{
		// Created lazily on the first call with no locking, and the same pool is returned
		// afterwards.
		if(threadPool==null)
			threadPool = com.ralnoro.tools.installs.it.PreExecuteThreadPool.newPreExecuteThreadPool();
		return threadPool;
	}

	public static Controller getController()
	{
		return _controller;
	}

	/**
	 * <ul>
	 * <li>-depotroot <orderroot or DVD root> : Required.  If not specified, the harness will exit(1)</li>
	 * <li>-altskus <alt-sku locations> (colon separated, under <depotroot>/product_data): Required.  If not specified
	 *	 or the directory doesn't exist, the harness will exit(1)</li>
	 * </ul>
	 */
	public static void main(String[] args) throws Exception
	{
		String depotRoot = null;
		String altskuData = null;
		List<String> altskus = new Vector<String>();
		// Each recognised option consumes the following argument, which the i++ in its branch
		// skips over; unrecognised arguments are ignored, and an option given last makes args[i+1]
		// throw ArrayIndexOutOfBoundsException.
		for(int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if(arg.equalsIgnoreCase("-depotroot"))
			{
				depotRoot = args[i+1];
				i++;
			}
			else if(arg.equalsIgnoreCase("-altskus"))
			{
				altskuData = args[i+1];
				i++;
				// For example "a:b" gives the two alt-skus a and b, both later looked up under
				// <depotroot>/product_data.
				altskus = Arrays.asList(altskuData.split(":"));
			}
			else if(arg.equalsIgnoreCase("-debugpause"))
			{
				int secs = new Integer(args[i+1]);
				try
				{
					// Sleeps in one-second steps, so a value of 5 delays the rest of the argument
					// parsing by about five seconds.
					for(int j=0; j < secs; ++j)
						Thread.sleep(new Long(1000));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				i++;
			}
			else if(arg.equalsIgnoreCase("-sashome"))
			{
				// Kept as a system property because the checks below and primeInstallTool both
				// read it from there.
				System.setProperty("SASHome", args[i+1]);
				i++;
			}
			else if(arg.equalsIgnoreCase("-installProperties"))
			{
				Properties installProperties = new Properties();
				String propertiesPath = new File(args[i+1]).getAbsolutePath();
				InputStream is = null;
				try
				{
					is = new FileInputStream(propertiesPath);
					installProperties.load(is);
				}
				finally
				{
					if (is != null)
						is.close();
				}
				// Default the selected languages to English
				installProperties.setProperty("selected.languages", "en");
				Controller.setInstallProperties(installProperties);
			}
		}
		File depot = null;
		if(depotRoot != null)
			depot=new File(depotRoot);
		// The null test comes first so depot.isDirectory() is never called on a null depot;
		// failure exits, so nothing below runs without a directory.
		if(depotRoot == null || !depot.isDirectory())
			failure(null, "The depot location specified by the -depotroot parameter ("+depotRoot+") either wasn't " +
					"specified or did not exist.  Exiting...");
		// Empty only when -altskus was never given, since split always yields at least one
		// element; whether each alt-sku exists is checked in the loop below.
		if(altskus.size() == 0)
			failure(null, "The colon separated test alt-sku locations specified by the -altskus parameter did not exist.  Exiting...");
		if(System.getProperty("SASHome") == null)
			failure(null, "No -sashome <SASHome> parameter was specified.  Exiting...");
		File sasHome = new File(System.getProperty("SASHome"));
		// See if deployment registry tooling exists in SASHome and add it if not
			File dReg = new File(sasHome, "deploymntreg");
		if(!dReg.exists())
			if(!dReg.mkdirs())
				failure(null, "Unable to create directory in specified " +
						"sashome to install the deployment registry tooling:  " + dReg.getAbsolutePath());
		dReg = new File(dReg, "sas.tools.deploymntreg.jar");
		if(!dReg.exists())
		{
			// Let's put it in place.
			FilenameFilter deploywizFilter = new FilenameFilter()
			{
				@Override
				public boolean accept(File dir, String name)
				{
					if(name.startsWith("deploywiz"))
						return true;
					return false;
				}
			};
			File deploymntreg = new File(depot, "products");
			// Takes the first entry of <depot>/products whose name starts with deploywiz; if there
			// is none the index throws and main ends with that exception rather than through
			// failure.
			deploymntreg = deploymntreg.listFiles(deploywizFilter)[0];
			deploymntreg = new File(deploymntreg, "deploywiz");
			deploymntreg = new File(deploymntreg, "deploymntreg");
			deploymntreg = new File(deploymntreg, "sas.tools.deploymntreg.jar");
			try
			{
				getController().getFS().copyFile(deploymntreg, dReg);
			}
			catch (IOException e1)
			{
				failure(e1, "Failure setting up SASHome for testing");
			}
		}
		
		// Check and collect everything I can
		LinkedHashMap<File, File> productFileMap = new LinkedHashMap<File, File>();
		LinkedHashMap<File, String> altSkuFileMap = new LinkedHashMap<File, String>();
		for(String altsku : altskus)
		{
			File skuData = new File(depotRoot, "product_data");
			skuData = new File(skuData, altsku);
			if(!skuData.isDirectory())
				failure(null, "One of the alt-skus specified by the -altskus parameter ("+altskuData+") did not exist in the specified " +
						"depot ("+depotRoot+").  Exiting...");
			File installXML = new File(skuData, "install.xml");
			// Falls back to <depot>/products/<altsku>/install.xml without checking that this file
			// exists.
			if (!installXML.isFile())
			{
				installXML = new File(depotRoot, "products");
				installXML = new File(installXML, altsku);
				installXML = new File(installXML, "install.xml");
			}
			File productXML = new File(skuData, "product.xml");
			try
			{
				// Priming every alt-sku here is a validation pass: any failure exits before a
				// pre-execute step starts.
				primeInstallTool(installXML, productXML, depot);
				productFileMap.put(installXML, productXML);
				altSkuFileMap.put(installXML, altsku);
			}
			catch(Throwable e)
			{
				failure(e, "Failed to initialize InstallTool correctly for " + installXML.getAbsolutePath() + " and " + productXML.getAbsolutePath());
			}
		}
		// preExecute
		for(File installXML : productFileMap.keySet())
			preExecute(installXML, productFileMap.get(installXML), altSkuFileMap.get(installXML));
		// Finish any remaining waits
		for(PreExecuteRunnable preExecute : getPreExecuteRunnables())
		{
			// see if there is any unfinished pre-execute
			preExecute.waitForCompletion();
			if(preExecute.getPreExecuteReturnCode() != 0)
			{
				String twelveByte = preExecute.getInstallProperty("12ByteCode");
				failure(null, "preExecute failed for " + twelveByte);
			}
		}
		// install
		for(File installXML : productFileMap.keySet())
		{
			try
			{
				// execute primes the Controller again whenever it holds a different install.xml,
				// so the alt-skus install one after another on the same Controller.
				int rc = execute(installXML, productFileMap.get(installXML), depot);
				if(rc != 0)
					failure(null, "Non-zero return code ("+rc+") when installing " + installXML.getAbsolutePath());
			}
			catch(Throwable t)
			{
				failure(t, "execute failed when installing " + installXML.getAbsolutePath());
			}
		}
		int rc = 0;
		try
		{
			rc = postProcess();
			if(rc != 0)
				failure(null, "post processing failed with return code" + rc);
		}
		catch (Throwable t)
		{
			failure(t, "post processing failed with exception");
		}
		System.out.println("Success!");
		System.exit(0);
	}
	
	public static int execute(File installXMLFile, File productXMLFile, File depot) throws Exception
	{
		// the controller holds the pre-executed tasks of the alt-sku primed last; another one is set up
		// again, and its new tasks take their pre-execute step before they run
		if(!installXMLFile.equals(lastPrimed))
		{
			primeInstallTool(installXMLFile, productXMLFile, depot);
			int preRc = getController().runPreExecute();
			if(preRc != 0)
				return preRc;
		}
		// Reached with the Controller either just primed and pre-executed or already holding this
		// alt-sku; a non-zero code goes back to main to report.
		Integer retVal = getController().runInstallation();
		return retVal.intValue();
	}
	
	public static void preExecute(File installXML, File productData,String altsku )
	{
		PreExecuteRunnable preExecute = new PreExecuteRunnable(installXML, productData, altsku);
		// Recorded before submission so main's waiting loop sees every step, even one that has not
		// started yet.
		preExecuteRunnables.add(preExecute);
		getPreExecuteThreadPool().execute(preExecute);
	}
	
	public static int postProcess()
	{
	  Integer retVal = getController().postProcess();
		return retVal.intValue();
	}

	public static Vector<PreExecuteRunnable> getPreExecuteRunnables()
	{
		return preExecuteRunnables;
	}

	public static void primeInstallTool(File installXMLFile, File productXMLFile, File depot) throws Exception
	{
		// Pick the first SID file found
		File sid = new File(depot, "order_data/SPS/SID");
		// listFiles order is not defined, so with several SID files any one may be used; a missing
		// or empty directory makes this line throw.
		sid = sid.listFiles()[0];
		// A depot keeps the payload zips in products/<altsku>; a hand-made one may keep them beside product.xml
		File payloadDir = new File(new File(depot, "products"), productXMLFile.getParentFile().getName());
		if(!payloadDir.isDirectory())
			payloadDir = productXMLFile.getParentFile();
		// -vjrhome is derived from SASHome, so /opt/sas gives
		// /opt/sas/SAS93/SASVersionedJarRepository/9.3.
		Vector<String> args = new Vector<String>(Arrays.asList(new String [] {
					"-skipversioncheck",
					"-skiplanguagecheck",
					"-file", installXMLFile.getAbsolutePath(),
					"-productData", productXMLFile.getAbsolutePath(),
					"-payloadDir", payloadDir.getPath(),
					"-platform", TaskHelper.getOS_Suffix(),
					"-sashome", System.getProperty("SASHome"),
					"-vjrhome",	System.getProperty("SASHome") + "/SAS93/SASVersionedJarRepository/9.3",
					"-sid", sid.getAbsolutePath(),
					"-target", "preinstall,install,postinstall",
					"-silent"
		}));
		getController().setupInstallationForArgs(args.toArray(new String[args.size()]));
		// Set only after setup returns, so a throwing setup leaves the previous value in place.
		lastPrimed = installXMLFile;
	}
	
	/**
	 * Never returns because it exits with 1; callers rely on that and carry on as if the checked
	 * condition held.
	 */
	public static void failure(Throwable t, String message)
	{
		System.out.println("Failure!");
		if(message!=null)
			System.out.println(message);
		if(t!=null)
			System.out.println(Controller.stackTraceForError(t));
		System.exit(1);
	}

}
