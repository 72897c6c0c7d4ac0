package com.ralnoro.tools.maint.mit.plugins;

import com.ralnoro.tools.maint.mit.InstallException;
import com.ralnoro.tools.maint.mit.MITController;
import com.ralnoro.tools.maint.mit.tasks.InstallationTask;

import java.util.HashMap;

/**
 * The &lt;loadPlugin classname="..."/&gt; task. It does no work of its own: the controller takes
 * the plugin class it names, creates it and registers it as a listener for every listener
 * interface it implements. The default plugins are loaded the same way.
 */
public class PluginLoader extends InstallationTask {
	protected String _classname;

	public PluginLoader() {
	}

	public PluginLoader(String classname) {
		setClassname(classname);
	}

	public Class<?> loadPluginClass() {
		try {
			return Class.forName(getClassname());
		}
		catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("PluginLoader.LoadFailure", getClassname()),
					"The plugin " + getClassname() + " could not be loaded", e);
		}
	}

	public InstallationPlugin createTask(MITController controller) {
		try {
			return controller.createPlugin(getClassname(), new HashMap<String, String>());
		}
		catch (Exception e) {
			throw new InstallException(InstallException.UNRECOVERABLE_PACKAGE_ISSUE, this, getBundle().messageString("PluginLoader.LoadFailure", getClassname()),
					"The plugin " + getClassname() + " could not be loaded", e);
		}
	}

	@Override
	public String descriptionForLog() {
		return "Plugin loader for " + getClassname();
	}

	@Override
	public void execute() throws InstallException {
	}

	@Override
	public void retry() throws InstallException {
	}

	@Override
	public void rollback() throws InstallException {
	}

	@Override
	public void postExecute() throws Exception {
	}

	public String getClassname() {
		return _classname;
	}

	public void setClassname(String classname) {
		_classname = classname;
	}
}
