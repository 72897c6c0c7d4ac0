package com.ralnoro.tools.installs.it;

/**
 * Thrown while the prerequisite uninstalls of a hotfix are collected, when one of the packages
 * that would have to be removed does not allow its uninstall (AllowUninstall "false").
 */
public class UninstallsDisabledException extends Exception {
	private static final long serialVersionUID = 1L;

	public UninstallsDisabledException() {
		super();
	}
}
