/*
 * Runs a SAS batch job that rebuilds a language's registry file and swaps the result into place.
 * preExecute announces the registry file. execute writes the job into the work area, runs it with
 * the command from getCommand, backs up the current registry, and moves the new file over it.
 * _done, _backup and _added record what happened, and rollback uses them to copy the backup back
 * or delete a registry that was new.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The &lt;buildsasregistry [langCode="en"]/&gt; task: rebuilds the SAS registry of a language
 * (regstry.sas7bitm) from the registry files (*.sasxreg) of the product's registry folder
 * (ProductHome/install/registry on Unix, ProductHome/core/sasinst/registry on Windows), so that
 * the ones the maintenance replaced take effect. A SAS job that imports them in name order is
 * written there and run with SAS; return codes 0 and 1 count as success. The registry that is
 * replaced is kept under the backup root, and rollback puts it back.
 */
public class RebuildSASregistry extends InstallationTask {
	public static final String REGISTRY_FILE = "regstry.sas7bitm";

	protected String _langCode;
	/**
	 * Set only when a registry existed and the BackupRoot property is set; otherwise it stays null
	 * and rollback has no older registry to restore.
	 */
	protected File _backup;
	protected boolean _done = false;
	/**
	 * True when no registry existed before the move, so rollback deletes the new one.
	 */
	protected boolean _added = false;

	@Override
	public String descriptionForLog() {
		return "RebuildSASregistry:\n\tlangCode:  " + getLangCode();
	}

	@Override
	public void preExecute() throws Exception {
		super.preExecute();
		notifySetup(getRegistryFile().exists() ? CHANGED_FILE : ADDED_FILE, new EntryData(getRegistryFile()), null);
	}

	@Override
	public void execute() throws InstallException {
		File registry = getRegistryFile();
		File work = getWorkArea();
		EntryData entry = new EntryData(registry);
		String action = registry.exists() ? CHANGED_FILE : ADDED_FILE;
		try {
			notifyProgressStart(action, entry);
			work.mkdirs();
			File job = new File(work, "sasregbld_" + getLangCode() + ".sas");
			StringBuffer statements = new StringBuffer("LIBNAME reglib \"" + work + "\" ACCESS=TEMP;\nPROC REGISTRY SETSASUSER='reglib.regstry'; RUN;\n\n");
			// The files are sorted by path, so a.sasxreg is imported before b.sasxreg. If the work
			// area cannot be listed, the failure surfaces as the generic error with code -1.
			File[] registryFiles = work.listFiles((dir, name) -> name.endsWith(".sasxreg"));
			Arrays.sort(registryFiles);
			for (File registryFile : registryFiles) {
				statements.append("proc registry import=\"" + registryFile + "\"; run;\n");
			}
			Files.write(job.toPath(), statements.toString().getBytes());
			ProcessBuilder pb = new ProcessBuilder(getCommand(job, work)).redirectErrorStream(true);
			log.debug("exec-ing process with the following params:  " + pb.command());
			Process process = pb.start();
			// SAS gets no input. Its stdout and stderr are merged and read to the end before
			// waitFor, so the process cannot stall on a full output pipe.
			process.getOutputStream().close();
			log.debug(new String(process.getInputStream().readAllBytes()));
			int rc = process.waitFor();
			// Anything above 1 fails with the code in the message, before the current registry is
			// touched.
			if (rc > 1) {
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("RebuildSASregistry.Failure", getLangCode(), rc),
						"The SAS registry job " + job + " returned " + rc, null);
			}
			// The backup is taken only after the job succeeded, so a failed job leaves neither a
			// backup nor a changed registry.
			if (registry.exists() && getController().getProperty("BackupRoot") != null) {
				_backup = new File(getController().getBackupDestination(registry.getAbsolutePath(), true));
				Files.copy(registry.toPath(), _backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Must be computed before the move, because the move makes the file exist.
			_added = !registry.exists();
			registry.getParentFile().mkdirs();
			// Expects the job to have left REGISTRY_FILE in the work area, which is where the
			// job's LIBNAME reglib points.
			Files.move(new File(work, REGISTRY_FILE).toPath(), registry.toPath(), StandardCopyOption.REPLACE_EXISTING);
			_done = true;
			notifyProgressComplete(action, entry, registry.length());
		} catch (InstallException e) {
			throw e;
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("RebuildSASregistry.Failure", getLangCode(), -1),
					"Failure rebuilding the SAS registry " + registry, e);
		}
	}

	/**
	 * With language fr, Unix starts the bin/sas_fr launcher under ProductHome with the job after
	 * the Unix options. Windows starts sas.exe with the job first and nls/fr's sasv9.cfg. Both
	 * then add a log in the work area, -setinit and -noautoexec.
	 */
	protected List<String> getCommand(File job, File work) {
		String sasRoot = getController().getProperty("ProductHome");
		List<String> command = new ArrayList<String>();
		if (TaskHelper.isWindows()) {
			command.addAll(Arrays.asList(Utils.joinPath(sasRoot, "sas.exe"), job.getPath(), "-config",
					Utils.joinPath(sasRoot, "nls", Utils.joinPath(getLangCode(), "sasv9.cfg")), "-sasuser", work.getPath()));
		} else {
			command.addAll(Arrays.asList(Utils.joinPath(sasRoot, "bin", "sas_" + getLangCode()), "-nodms", "-noterminal",
					"-sasuser", work.getPath(), "-work", work.getPath(), job.getPath()));
		}
		command.addAll(Arrays.asList("-log", new File(work, "rebuildSASReg.log").getPath(), "-setinit", "-noautoexec"));
		return command;
	}

	protected File getWorkArea() {
		String sasRoot = getController().getProperty("ProductHome");
		return TaskHelper.isWindows() ? new File(Utils.joinPath(sasRoot, "core", Utils.joinPath("sasinst", "registry")))
				: new File(Utils.joinPath(sasRoot, "install", "registry"));
	}

	/**
	 * core/sashelp (English) or nls/&lt;lang&gt;/sashelp on Windows, nls/&lt;lang&gt;/sascfg on Unix.
	 */
	protected File getRegistryFile() {
		String sasRoot = getController().getProperty("ProductHome");
		// English on Windows is the only case under core/sashelp; every other language uses its
		// nls folder.
		if (TaskHelper.isWindows()) {
			return "en".equals(getLangCode()) ? new File(Utils.joinPath(sasRoot, "core", Utils.joinPath("sashelp", REGISTRY_FILE)))
					: new File(Utils.joinPath(Utils.joinPath(sasRoot, "nls", getLangCode()), "sashelp", REGISTRY_FILE));
		}
		return new File(Utils.joinPath(Utils.joinPath(sasRoot, "nls", getLangCode()), "sascfg", REGISTRY_FILE));
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
		if (!_done) {
			return;
		}
		try {
			// With a backup, the old registry is copied back, and a registry that was new is
			// deleted. One that existed without a backup root stays as rebuilt.
			if (_backup != null) {
				Files.copy(_backup.toPath(), getRegistryFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else if (_added) {
				Files.deleteIfExists(getRegistryFile().toPath());
			}
			_done = false;
			notifyRollbackProgressComplete(getRegistryFile().getPath());
		} catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("RebuildSASregistry.Failure", getLangCode(), -1),
					"Failure restoring the SAS registry " + getRegistryFile(), e);
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getLangCode() {
		// Without a langCode attribute, the ProductLanguage property is used, and it is read again
		// on each call.
		return _langCode != null ? _langCode : getController().getProperty("ProductLanguage");
	}

	public void setLangCode(String langCode) {
		_langCode = langCode;
	}
}
