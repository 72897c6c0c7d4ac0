/*
 * Registers Windows file-type associations for a product's configured extensions through
 * ExtensionRegistrar and keeps extensionRegistry.xml in the install misc directory, listing which
 * products claim each extension. execute points the registry wrapper at an uninstall log,
 * registers every extension, writes uninstall data, then merges the extensions into the XML; in
 * undo mode it uninstalls the logged keys and removes the product from the XML instead. rollback
 * reverts registry keys through the wrapper, and on other systems the task does not run.
 */
package com.ralnoro.tools.installs.it.tasks;

import com.ralnoro.tools.installs.extension.ExtensionRegistrar;
import com.ralnoro.tools.installs.it.AltskuProperties;
import com.ralnoro.tools.installs.it.Controller;
import com.ralnoro.tools.installs.it.HiveKeyRegistry;
import com.ralnoro.tools.installs.it.InstallException;
import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.it.schema.extension.ExtensionsType;
import com.ralnoro.tools.installs.it.schema.extension.InstalledExtensionType;
import com.ralnoro.tools.installs.it.schema.extension.ObjectFactory;
import com.ralnoro.tools.installs.it.schema.extension.ProductType;
import com.ralnoro.tools.installs.it.schema.install.gen.EditFileTypeAssociations;
import com.ralnoro.tools.installs.it.schema.install.gen.Extension;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jakarta.xml.bind.JAXBException;

public class EditFileTypeAssociationsTask extends InstallationTask
{
	/**
	 * One lock shared by all instances, so read-modify-write cycles on the XML file from tasks in
	 * the same JVM run one at a time.
	 */
	private static final Object registrySync = new Object();
   	
	/**
	 * Only set on Windows and null elsewhere; rollback checks WINDOWS_OS before using it.
	 */
	private HiveKeyRegistry _winReg = null;
	
	public static final boolean WINDOWS_OS = TaskHelper.getOS() == TaskHelper.OS_WINDOWS;
    
	public EditFileTypeAssociationsTask()
	{
		if (WINDOWS_OS)
        {
            _winReg = new WindowsRegistry();
        }
	}
	
	public String descriptionForLog()
	{
		return null;
	}

	@Override
	public void preExecute() throws Exception
	{
	}

	/**
	 * A base package is neither a hotfix nor a maintenance install; only such packages remove
	 * extensions from the XML on undo.
	 */
	private boolean isBasePackage()
	{
		return(!getController().isHotfix() && !getController().isMaintenance());
	}

	private File getExtensionRegistryXml()
	{
		return(new File(getInstallMisc(), "extensionRegistry.xml"));
	}
	
	@Override
	public void execute() throws InstallException
	{
		Controller controller = getController();
		
		// registry changes are logged under the task name so they can be uninstalled later
	    _winReg.setUninstallLog(controller.metadataBackupDirectory(), "EditFileTypeAssociations");
    	        
		// Undo leaves through this branch; XML failures here are logged as warnings and do not
		// fail the task.
		if( isUndo() )
		{
            _winReg.uninstallRegistryKeys();
            try
            {
            	this.updateExtensionRegistry();
            }
            catch (IOException e)
            {
            	log.warn("Failed removing Extension Registry "  + e.getMessage());
            }
            catch (JAXBException e)
            {
            	log.warn("Failed removing Extension Registry "  + e.getMessage());
            }
            return;	
		}

		
		String product        = controller.getProperty("ProductName");
		AltskuProperties props = new AltskuProperties(controller, controller.getAltSku());
		
		ExtensionRegistrar registrar = new ExtensionRegistrar(_winReg, props);

		boolean result = true; 
		List<Extension> extensions = ((EditFileTypeAssociations)getData()).getExtension();
		// Any failed extension makes the overall result a failure, even if later ones succeed.
		for (Extension extension : extensions)
		{
			log.info(product + ": register file extension: " + extension.getExtname());
			// The &= operator evaluates register for every extension, so a failure does not stop
			// later registrations.
			result &= registrar.register(extension, ExtensionRegistrar.RegisterAction.BASIC);
		}
		if(result)
		{
			log.info("file extensions registered successfully"); 
		}else
		{
			log.warn("one or more errors occurred while registering file extension");
		}

		// Written after all registrations so the uninstall log covers every key the registrar set.
		_winReg.writeUninstallData();
        
        try
        {
        	this.updateExtensionRegistry();
        }
        catch (IOException e)
        {
        	log.warn("Failed update of Extension Registry "  + e.getMessage());
        }
        catch (JAXBException e)
        {
        	log.warn("Failed update of Extension Registry "  + e.getMessage());
        }

	}
	

	public void updateExtensionRegistry() throws IOException, JAXBException
	{
		synchronized(registrySync) {
			// The file is loaded inside the lock, so another task cannot save between this read
			// and the save below.
			RegistryUpdate registry = new RegistryUpdate(getExtensionRegistryXml());
			
			List<Extension> extensions = ((EditFileTypeAssociations)getData()).getExtension();
			
			// Products are keyed by the 12ByteCode property, not the ProductName used in the log.
			String product = getController().getProperty("12ByteCode");
			
			for (Extension extension : extensions) {
				if (!isUndo()) {
					registry.updateProductExtension(product, extension);
				} else {
					// only the base package removes its extensions from the registry
					if (isBasePackage()) {
						registry.removeProductExtension(product, extension);
					}
				}
			}
			
			// Saved even when nothing changed, e.g. on undo of a hotfix, rewriting the file from
			// the loaded model.
			registry.save();
		}
	}
	
	@Override
	public void postExecute() throws Exception
	{
	}

	@Override
	public void retry() throws InstallException
	{
		this.execute();
	}

	/**
	 * Rollback the changes that were made to the Windows registry by this task.
	 */
	@Override
	public void rollback() throws InstallException
	{
		// Don't do rollback of a windows registry for non-windows operating systems
		if (! WINDOWS_OS)
		{	
			log.info("Skipping rollback for EditFileTypeAssociations task running on non-Windows OS");
			return;
		}
		
        _winReg.rollbackRegistryKeys();
		
	}
	
	/**
	 * File type associations only apply on Windows.
	 */
	@Override
	public boolean executeOnCurrentHost()
	{
		// Don't run  EditFileTypeAssociations if non-Windows OS
		if (! WINDOWS_OS)
		{	
			log.info("EditFileTypeAssociations task doesn't apply to non-Windows OS");
			return false;
		}
			
		return super.executeOnCurrentHost();
	}
	   
	/**
	 * In-memory copy of the extension XML; it starts empty when the file is missing, and changes
	 * reach disk only through save.
	 */
	public class RegistryUpdate {
		private final File extensionRegistryFile;
		private final ObjectFactory factory = new ObjectFactory();
		private ExtensionsType extensionReg;

		public RegistryUpdate(File extensionRegistryFile) throws JAXBException {
			this.extensionRegistryFile = extensionRegistryFile;

			if (extensionRegistryFile.exists()) {
				extensionReg = SchemaUtils.unmarshal(extensionRegistryFile, ExtensionsType.class);
			} else {
				extensionReg = factory.createExtensionsType();
			}
		}

		/**
		 * findExtension adds an entry for an unknown extension, which then has no products and is
		 * removed again, so the model ends unchanged. Every product with a matching name is
		 * removed, and the extension itself is dropped by identity once no product remains.
		 */
		public void removeProductExtension(String product, Extension extension) {
			String extname = extension.getExtname();
			InstalledExtensionType installedExt = findExtension(extname);

			for (Iterator<ProductType> productIterator = installedExt.getProduct()
					.iterator(); productIterator.hasNext();) {
				ProductType p = productIterator.next();

				if (p.getName().equals(product)) {
					productIterator.remove();
				}
			}

			// we removed the product remove the extension if needed
			if (installedExt.getProduct().size() == 0) {
				for (Iterator<InstalledExtensionType> extensionIterator = extensionReg.getInstalledExtension().iterator(); extensionIterator.hasNext();) {
					if (installedExt == extensionIterator.next()) {
						extensionIterator.remove();
					}
				}
			}
		}

		/**
		 * Replaces the stored extension for the first product with this name, or appends a new
		 * product element when none exists yet.
		 */
		public void updateProductExtension(String product, Extension extension) {
			String extname = extension.getExtname();

			InstalledExtensionType installedExt = findExtension(extname);

			boolean found = false;

			for (ProductType p : installedExt.getProduct()) {
				if (p.getName().equals(product)) {
					p.setExtension(extension);
					found = true;
					break;
				}
			}

			if (!found) {
				ProductType p = factory.createProductType();

				p.setName(product);
				p.setExtension(extension);
				installedExt.getProduct().add(p);
			}
		}

		public void save() throws IOException, JAXBException {
			// The writer is closed even if marshalling throws.
			try (FileWriter fw = new FileWriter(extensionRegistryFile)) {
				SchemaUtils.marshalExtensionsXml(extensionReg, fw);
			}
		}

		/**
		 * With duplicate names the last match wins; when none matches, a new entry is created and
		 * added to the model at once, so callers always get a non-null entry.
		 */
		private InstalledExtensionType findExtension(String extname) {
			InstalledExtensionType installedExt = null;

			for (InstalledExtensionType ext : extensionReg.getInstalledExtension()) {
				if (ext.getExtname().equals(extname)) {
					installedExt = ext;
				}
			}

			if (installedExt == null) {
				installedExt = factory.createInstalledExtensionType();
				installedExt.setExtname(extname);

				extensionReg.getInstalledExtension().add(installedExt);
			}

			return(installedExt);
		}
	}
}
