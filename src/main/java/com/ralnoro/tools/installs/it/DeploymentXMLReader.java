/*
 * Reads a deployment XML document into an ItTasks tree through SchemaUtils and answers queries on
 * it. The locale methods walk the per-host locale lists and handle MVS entries specially by their
 * two-byte code. The hotfix methods read the install's hotfix element, its version range and its
 * restart flag, and getLocalizationLanguages reads the localizations block. Absent optional
 * elements yield null, false or an empty list, either through explicit null checks or by catching
 * NullPointerException.
 */
package com.ralnoro.tools.installs.it;

import com.ralnoro.tools.installs.it.schema.SchemaUtils;
import com.ralnoro.tools.installs.schema.ittasks.ItTasks;
import com.ralnoro.tools.installs.schema.ittasks.LocaleType;
import com.ralnoro.tools.installs.schema.ittasks.LocalesForHostType;
import com.ralnoro.tools.installs.schema.ittasks.LocalesType;
import com.ralnoro.tools.installs.schema.ittasks.LocalizationType;
import com.ralnoro.tools.installs.schema.ittasks.LocalizationsType;
import com.ralnoro.tools.installs.schema.ittasks.Max;
import com.ralnoro.tools.installs.schema.ittasks.Version;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.JAXBException;

public class DeploymentXMLReader {

	private ItTasks tasks;

	public DeploymentXMLReader(File deploymentFile) throws JAXBException {
		tasks = SchemaUtils.unmarshal(deploymentFile, ItTasks.class);
	}
	
	public DeploymentXMLReader(InputStream inputStream) throws JAXBException {
		tasks = SchemaUtils.unmarshal(inputStream, ItTasks.class);

	}

	/**
	 * True whenever getFalseSkus returns a non-null value.
	 */
	public boolean isSysReq() {
		if (this.tasks.getFalseSkus() != null)
			return true;
		else
			return false;
	}

	/**
	 * For mvs, a two-character two_byte code is required, otherwise the result is null. The first
	 * entry whose host matches, ignoring case, is returned, and for mvs its two-byte code must
	 * match as well; other hosts ignore two_byte.
	 */
	public LocalesForHostType getLocalesForHost(String host, String two_byte) {
		if ((host.equalsIgnoreCase("mvs") && two_byte == null)
				|| (host.equalsIgnoreCase("mvs") && two_byte.length() != 2))
			return null;

		List<LocalesForHostType> locales = this.tasks.getLocales()
				.getLocalesForHost();
		for (LocalesForHostType l : locales) {
			if (l.getHost().equalsIgnoreCase(host)) {
				if (host.equalsIgnoreCase("mvs")) {
					if (l.getTwoByte().equalsIgnoreCase(two_byte))
						return l;
				} else {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first locale flagged as default in any mvs entry whose two-byte code matches.
	 * The result is null for a code that is not two characters long or when nothing matches.
	 */
	public LocaleType getDefaultLocaleForMVSEncoding(String two_byte) {
		if (two_byte == null || two_byte.length() != 2)
			return null;

		List<LocalesForHostType> locales = this.tasks.getLocales()
				.getLocalesForHost();
		for (LocalesForHostType lfh : locales) {
			if (lfh.getHost().equalsIgnoreCase("mvs")
					&& lfh.getTwoByte().equalsIgnoreCase(two_byte)) {
				for (LocaleType l : lfh.getLocale()) {
					if (l.isDefault()) {
						return l;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Looks up a locale by name, ignoring case, among the mvs entries for the given code. The name
	 * must be exactly five characters and the code two, otherwise the result is null.
	 */
	public LocaleType getLocaleForMVSEncodingAndName(String two_byte,
			String localeName) {
		if (two_byte == null || two_byte.length() != 2)
			return null;

		if (localeName == null || localeName.length() != 5)
			return null;

		List<LocalesForHostType> locales = this.tasks.getLocales()
				.getLocalesForHost();
		for (LocalesForHostType lfh : locales) {
			if (lfh.getHost().equalsIgnoreCase("mvs")
					&& lfh.getTwoByte().equalsIgnoreCase(two_byte)) {
				for (LocaleType l : lfh.getLocale()) {
					if (l.getName().equalsIgnoreCase(localeName)) {
						return l;
					}
				}
			}
		}

		return null;
	}

	/**
	 * A null anywhere on the install chain is caught and treated as false.
	 */
	public boolean isTargetByBaseHost() {
		try {
			return tasks.getInstall().isTargetByBaseHost();
		} catch (NullPointerException e) {
			return false;
		}
	}

	public String getHotFixName() {
		try{
			return tasks.getInstall().getHotfix().getName();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * A missing or empty hotfix name means there is no hotfix.
	 */
	public boolean isHotFix(){
		String hotFixName = getHotFixName();
		if (hotFixName == null || hotFixName.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isToolingRestartRequiredBeforeApplying() {
		try {
			return tasks.getInstall().getHotfix().isToolingRestartRequiredBeforeApplying();
		} catch (NullPointerException e) {
			return false;
		}
	}

	public String getDescription(){
		return tasks.getDescription();
	}
	
	/**
	 * Null unless both a hotfix version and its min element exist.
	 */
	public String getHotFixMinMaintVersion() {
		String minVersion = null;
		if (getHotFixVersion() != null && getHotFixVersion().getMin() != null) {
			minVersion = getHotFixVersion().getMin().getValue();
		}
		return minVersion;
	}
	
	public String getHotFixMaxMaintVersion() {
		String maxVersion = null;
		if (getHotFixMaxVersion() != null) {
			maxVersion = getHotFixMaxVersion().getValue();
		}
		return maxVersion;
	}
	
	/**
	 * Defaults to true when there is no max element; otherwise it follows the max element's
	 * exclusive flag.
	 */
	public boolean isHotFixMaintVersionExclusive() {
		boolean exclusive = true;
		if (getHotFixMaxVersion() != null) {
			exclusive = getHotFixMaxVersion().isExclusive();
		}
		return exclusive;
	}
	
	/**
	 * Null-checked walk from install to hotfix to version, shared by the min and max accessors.
	 */
	private Version getHotFixVersion() {
		Version hotFixVersion = null;
		if (tasks.getInstall() != null && tasks.getInstall().getHotfix() != null) {
			hotFixVersion = tasks.getInstall().getHotfix().getVersion();
		}
		return hotFixVersion;
	}
	
	private Max getHotFixMaxVersion() {
		Max maxVersion = null;
		if (getHotFixVersion() != null) {
			maxVersion = getHotFixVersion().getMax();
		}
		return maxVersion;
	}

	/**
	 * Returns the languages of the first localization that refers to the given locale.
	 */
	public List<String> getLocalizationLanguages(final String locale) {
		// A new list is built on each call, and it stays empty when the locales, the localizations
		// or a matching locale reference are absent.
		final List<String> langs = new ArrayList<String>();
		final LocalesType locales = tasks.getLocales();
		if (locales != null) {
			final LocalizationsType localizations = locales.getLocalizations();
			if (localizations != null) {
				for (LocalizationType localization : localizations.getLocalization()) {
					if (localization.getLocaleRef().equals(locale)) {
						langs.addAll(localization.getLanguage());
						break;
					}
				}
			}
		}
		return langs;
	}
}
