/*
 * Sets one Windows registry value through the native WinRegAPI and remembers the value it
 * replaced. execute picks the new value, or backupValue on uninstall, reads the current value into
 * _previous, and then writes. read and write each load the native library first. rollback writes
 * _previous back only after a write succeeded, since write throws on failure before _done is set.
 */
package com.ralnoro.tools.maint.mit.tasks;

import com.ralnoro.tools.deployjni.JNIUtils;
import com.ralnoro.tools.deployjni.winregistry.WinRegAPI;
import com.ralnoro.tools.installs.it.tasks.TaskHelper;
import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.SASController;

/**
 * The &lt;winRegistry hive="8" key="..." name="..." value="..." [type="109"]/&gt; task (Windows
 * only; elsewhere it does nothing): writes a string value into the Windows registry (hive and type
 * codes as WinRegAPI names them: 8 HKEY_LOCAL_MACHINE, 4 HKEY_CURRENT_USER; 109 REG_SZ, 104
 * REG_EXPAND_SZ). On uninstall it writes the value that was there before the install, when the
 * install recorded one in backupValue. Rollback writes back the value it replaced.
 */
public class RegistryEditor extends InstallationTask {
	protected String _hive = "8";
	protected String _key;
	protected String _name;
	protected String _value;
	protected String _type = "109";
	protected String _backupValue;
	protected String _previous;
	protected boolean _done = false;

	@Override
	public String descriptionForLog() {
		return "RegistryEditor:\n\thive:  " + getHive() + "\n\tkey:  " + getKey() + "\n\tname:  " + getName() + "\n\tvalue:  " + getValue();
	}

	@Override
	public void execute() throws InstallException {
		// Off Windows nothing is recorded, so rollback also does nothing.
		if (TaskHelper.getOS() != TaskHelper.OS_WINDOWS) {
			log.debug("Skipping registry edit of " + getKey() + " off Windows");
			return;
		}
		String value = isUndo() ? getBackupValue() : getValue();
		// With no value to write, such as an uninstall whose install stored no backupValue, the
		// registry is left untouched and _done stays false.
		if (value == null) {
			return;
		}
		notifyProgressStart(getKey() + "\\" + getName());
		_previous = read();
		write(value);
		_done = true;
		notifyProgressComplete(getKey() + "\\" + getName());
	}

	protected String read() {
		loadLibrary();
		// Hive and type are parsed on each call, so a non-numeric attribute fails with
		// NumberFormatException rather than an InstallException.
		return WinRegAPI.getWindowsRegistryValue(Integer.parseInt(getHive()), getKey(), getName());
	}

	protected void write(String value) {
		loadLibrary();
		// A false return from SetRegValue becomes an unrecoverable failure naming the key and the
		// value name.
		if (!WinRegAPI.SetRegValue(Integer.parseInt(getHive()), getKey(), getName(), value, Integer.parseInt(getType()))) {
			throw new InstallException(InstallException.UNRECOVERABLE_SYSTEM_ISSUE, this, getBundle().messageString("RegistryEditor.Failure", getKey(), getName()),
					"Failure writing " + getKey() + "\\" + getName(), null);
		}
	}

	protected void loadLibrary() {
		if (!JNIUtils.libraryLoaded(SASController.JNI_LIB_BASE, WinRegAPI.libNames)) {
			String missingLib = JNIUtils.getJniLib(WinRegAPI.libNames);
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("InstallationTask.MissingJNILib", missingLib),
					"Unable to load library:  " + missingLib, null);
		}
	}

	@Override
	public void retry() throws InstallException {
		execute();
	}

	@Override
	public void rollback() throws InstallException {
		// When the earlier read returned null, rollback leaves the written value in place rather
		// than removing it.
		if (_done && _previous != null) {
			write(_previous);
			_done = false;
		}
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getHive() {
		return _hive;
	}

	public void setHive(String hive) {
		_hive = hive;
	}

	public String getKey() {
		return _key;
	}

	public void setKey(String key) {
		_key = key;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getBackupValue() {
		return _backupValue;
	}

	public void setBackupValue(String backupValue) {
		_backupValue = backupValue;
	}
}
