/*
 * Plain mutable holder for a picklist merge file, target name, target versions and update version,
 * each written by its setter and read back by its getter with no checks.
 */
package com.ralnoro.tools.installs.it.tasks;

import java.util.List;

public class VjrPlugin
{
	private String picklistMergeFile;
	private String targetName;
	/**
	 * Backs getTargetVersions and setTargetVersions; it is null until set.
	 */
	private List<String> targetVersion;
	private String updateVersion;

	public String getPicklistMergeFile()
	{
		return picklistMergeFile;
	}

	public void setPicklistMergeFile(String picklistMergeFile)
	{
		this.picklistMergeFile = picklistMergeFile;
	}

	public String getTargetName()
	{
		return targetName;
	}

	public void setTargetName(String targetName)
	{
		this.targetName = targetName;
	}

	public List<String> getTargetVersions()
	{
		return targetVersion;
	}

	/**
	 * Keeps the caller's list reference, not a copy, so later edits to that list show through
	 * getTargetVersions.
	 */
	public void setTargetVersions(List<String> targetVersion)
	{
		this.targetVersion = targetVersion;
	}

	public String getUpdateVersion()
	{
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion)
	{
		this.updateVersion = updateVersion;
	}

}
