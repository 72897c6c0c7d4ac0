/*
 * Copies a font file into the Windows system font directory and registers it, recording the
 * destination as backup entry data so that rollback can restore the previous file. The task runs
 * in phases. preExecute requires a font path. execute checks that the source exists, resolves the
 * destination under the Windows directory read from the registry, tells setup listeners whether
 * the font is added or changed, backs up the destination and copies. postExecute registers the
 * font and, if a face name is set, writes it to the fonts registry key. The source, destination,
 * existence flag and entry data are set in execute and read by installFont, retry, postExecute and
 * rollback, so those depend on execute having run first.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.installs.it.WindowsRegistry;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.saswin.SASWinAPI;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.SASController;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Installs a font file and registers it with Windows.
 */
public class WinFontInstallTask extends InstallationTask {
	/**
	 * Registry key whose PathName value gives the Windows directory that holds the Fonts
	 * subdirectory.
	 */
	private static final String WINDOWS_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";

	/**
	 * Registry key in which each font's face name is mapped to its file name.
	 */
	private final static String FONT_KEY = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts";

	private final static String TASK_NAME = "winFontInstall";

	private String fontPath;

	/**
	 * Backup and restore record for the destination file; it stays null when execute skips a
	 * missing source, and rollback uses that to detect that nothing was installed.
	 */
	private EntryData fontEntryData;

	private File sourceFont;

	private File destinationFont;

	/**
	 * Captured before the copy, so later steps know whether an old font must be unregistered first
	 * and whether the setup event is Added or Changed.
	 */
	private boolean destinationFontExists;

	/**
	 * Registry value name for the font; it is optional, but without it postExecute writes no
	 * fonts-key entry.
	 */
	private String fontFace;

	public WinFontInstallTask() {
		super();
	}

	/**
	 * Fails when no font path has been set.
	 * 
	 * @throws Exception
	 */
	@Override
	public void preExecute() throws Exception {
		// Checked before super.preExecute, so a missing path fails the task before the
		// superclass's pre-execution steps run.
		if (getFontPath() == null)
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this,
					getBundle().messageString("WinFontInstall.FontPathRequired", TASK_NAME),
					getEnBundle().messageString("WinFontInstall.FontPathRequired", TASK_NAME), null);

		super.preExecute();
	}

	private String getSystemFontDirectory() {
		// For a PathName of C:\Windows the result is C:\Windows/Fonts; java.io.File on Windows
		// accepts the mixed separators.
		return getSystemDirectory() + "/Fonts";
	}

	private String getSystemDirectory() {
		return WinRegAPI.getWindowsRegistryValue(WindowsRegistry.HKEY_LOCAL_MACHINE, WINDOWS_KEY, "PathName");
	}

	/**
	 * Only perform install tasks if font can be found to install
	 */
	@Override
	public void execute() throws InstallException {
		// A missing source is only a warning, not a failure: fontEntryData stays null, and
		// postExecute repeats this check so that it also skips registration.
		if (!getController().getFS().exists(getFontPath())) {
			log.warn("Font file is missing therefore font will not be installed to " + "the system: " + getFontPath());
			return;
		}

		sourceFont = new File(getFontPath());
		// The destination keeps the source file name, so a source of /tmp/x.ttf lands at <system
		// dir>/Fonts/x.ttf.
		destinationFont = new File(getSystemFontDirectory(), sourceFont.getName());
		destinationFontExists = destinationFont.exists();

		fontEntryData = new EntryData(destinationFont);
		// isnew is true only when no font file existed at the destination before the copy.
		fontEntryData.setValue("isnew", destinationFontExists ? "false" : "true");

		if (!destinationFontExists) {
			// Without a face name the font is still registered, but the log notes that it may not
			// survive a reboot, because postExecute writes no fonts-key entry.
			if (getFontFace() == null) {
				log
						.debug(getEnBundle().messageString("WinFontInstall.FontFaceRequired",
								TASK_NAME));
				log.debug("The font will work for this session, but may not work "
								+ "after reboot");
			}
			notifySetup("Added", fontEntryData, null);
		} else
			notifySetup("Changed", fontEntryData, null);

		// The backup is notified and performed before installFont overwrites the destination, so
		// rollback can put the prior file back.
		fontEntryData.notifyBackupForTask(this);
		fontEntryData.performBackupForTask(this);

		installFont();
	}

	/**
	 * Copies the font into the system font directory. If the existing font is
	 * locked, a temporary copy is scheduled to replace it on reboot.
	 * 
	 * @throws InstallException
	 */
	private void installFont() throws InstallException {
		boolean lockedFont = false;

		// An existing font is unregistered before it is overwritten; this throws if the native
		// library is not loaded.
		if (destinationFontExists) {
			unregisterFont();
		}

		// Any IOException from this copy is treated as the destination being locked, which
		// switches to the deferred-replace path below.
		try {
			log.debug("Attempting to copy " + sourceFont + " to " + destinationFont);
			getController().getFS().copyFile(sourceFont, destinationFont);
		} 
		catch (IOException e) {
			lockedFont = true;
			log.debug(destinationFont + " is locked");
			log.debug(e.getMessage());
		}
		finally {
			log.debug("The font file was successfully copied");
		}

		/*
		 * The destination is locked: copy to a temporary file and have Windows
		 * replace the font on reboot.
		 */
		if (lockedFont) {
			String DATE_FORMAT_NOW = "yyyy-MM-dd-HH.mm.ss";
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			// The temporary name appends a timestamp and .tmp to the font name, for example
			// x.ttf-<yyyy-MM-dd-HH.mm.ss>.tmp, so attempts made in different seconds get distinct
			// files.
			File destFont = new File(destinationFont.getParentFile(),
					destinationFont.getName() + "-" + sdf.format(cal.getTime()) + ".tmp");

			try {
				log.debug("Attempting to copy " + sourceFont + " to temporary " + "font file " + destFont);
				getController().getFS().copyFile(sourceFont, destFont);
			} catch (IOException e) {
				log.debug(e.getMessage());
				// If even the temporary copy cannot be written, no install path remains, so the
				// task fails as unrecoverable.
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, 
						getBundle().messageString("WinFontInstall.CanNotCopyFile", sourceFont, destFont),
						getEnBundle().messageString("WinFontInstall.CanNotCopyFile", sourceFont, destFont), e);
			}

			// The native library is needed for the delayed move below.
			if (!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, SASWinAPI.libNames)) {
				String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
				throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
						getBundle().messageString("MITController.MissingJNILib", missingLib),
						"Unable to load library: " + " " + missingLib, null);
			}

			// On success the move from the .tmp file is deferred until reboot.
			if (SASWinAPI.MoveFileEx(destFont.getAbsolutePath(), 
					destinationFont.getAbsolutePath(),
					SASWinAPI.MOVEFILE_DELAY_UNTIL_REBOOT | SASWinAPI.MOVEFILE_REPLACE_EXISTING)) {
				log.debug("The font file " + destinationFont.getAbsolutePath()
						+ " is locked and the new font will be replaced when " + "the system is rebooted");
			} else {
				// A rejected delayed move is only logged; the task still completes, and the font
				// has to be installed by hand from the source path.
				log.debug("The font file " + destinationFont.getAbsolutePath()
						+ " is locked and the new font will have to be " + "installed manually. The font "
						+ "to install is located at " + sourceFont.getAbsolutePath());
			}
		}
	}

	/**
	 * Registers the installed font and, if a font face is set, records it in the
	 * Windows fonts registry key.
	 * 
	 * @throws Exception
	 */
	@Override
	public void postExecute() throws Exception {
		// Same existence check as in execute, so an install that was skipped also skips
		// registration.
		if (!getController().getFS().exists(getFontPath())) {
			return;
		}
		//need to register the font manually
		registerFont();

		if (getFontFace() != null) {
			// The stored value is the bare file name, not a full path.
			WinRegAPI.SetRegValue(WindowsRegistry.HKEY_LOCAL_MACHINE, FONT_KEY, getFontFace(),
					destinationFont.getName(), WindowsRegistry.REG_SZ);
		}
	}

	/**
	 * Just calls installFont.
	 */
	@Override
	public void retry() throws InstallException {
		// Repeats only the copy, using the source, destination and existence flag captured by the
		// last execute; it does not redo the backup or the setup notifications.
		installFont();
	}

	@Override
	public void rollback() throws InstallException {
		if (fontEntryData == null) {
			// execute skipped the install, so there is nothing to restore.
			return;
		}
		// Order matters: the new font is unregistered before the backed-up file is restored over
		// it, and the restored file is then registered again.
		unregisterFont();
		fontEntryData.notifyRestoreForTask(this);
		fontEntryData.performRestoreForTask(this);
		registerFont();
	}

	private void registerFont() {
		// Both registerFont and unregisterFont throw InstallException when the native library is
		// absent, because the registration call goes through it.
		if (!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, SASWinAPI.libNames)) {
			String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
					getBundle().messageString("MITController.MissingJNILib", missingLib),
					"Unable to load library: " + " " + missingLib, null);
		}
		// The boolean result is only logged; a false return does not fail the task.
		boolean rc = SASWinAPI.registerFont(destinationFont.getAbsolutePath());
		log.debug("registerFont returned " + rc);
	}

	private void unregisterFont() {
		if (!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, SASWinAPI.libNames)) {
			String missingLib = JNIUtils.getJniLib(SASWinAPI.libNames);
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, null,
					getBundle().messageString("MITController.MissingJNILib", missingLib),
					"Unable to load library: " + " " + missingLib, null);
		}
		boolean rc = SASWinAPI.unregisterFont(destinationFont.getAbsolutePath());
		log.debug("unregisterFont returned " + rc);
	}

	@Override
	public String descriptionForLog() {
		// A null font face goes into the map as a null value, which HashMap accepts.
		Map<String, String> params = new HashMap<String, String>();
		params.put("fontPath", getFontPath());
		params.put("fontFace", getFontFace());
		return TaskHelper.getDescriptionForLog(TASK_NAME, params);
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public void setFontFace(String fontFace) {
		this.fontFace = fontFace;
	}

	/**
	 * @return font path
	 */
	public String getFontPath() {
		return fontPath;
	}

	/**
	 * @return font face
	 */
	public String getFontFace() {
		return fontFace;
	}

	public static String getTaskName() {
		return TASK_NAME;
	}
}
