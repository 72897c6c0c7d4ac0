package com.ralnoro.tools.installs.it.vjr;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides utility methods for parsing SAS plugin
 * Version strings.  
 * 
 */
public class SASVersion implements Comparable<SASVersion> {

	/**
	 * The unmodified string passed to the constructor, returned by toString.
	 */
	protected String m_versionedName = null;
	
	protected String m_version = null;
	protected String m_pluginName = null;
	protected int major = 0;
	protected int minor = 0;
	protected int micro = 0;
	protected String sequence = "";
	protected int hotfix = 0;
	protected int date = 0;
	protected int time = 0;
	/**
	 * Stays empty unless the first or second pattern matched.
	 */
	private String track = "";		// holds the track specifier appended to some version strings
	/**
	 * False only when one of the last two patterns matched.
	 */
	private boolean m_isStandardVersion = true;
		
	public SASVersion(final String versionedName) throws InvalidSASVersionException {
		m_versionedName = versionedName;

		// A null or empty name throws NullPointerException, not InvalidSASVersionException.
		if (m_versionedName == null || m_versionedName.length() == 0) {
		    throw new NullPointerException("Cannot construct SASVersion with a null or empty version string!");
		}

		parseVersionString(m_versionedName);
	}
	
	public String getVersion() {
		return m_version;
	}

	public String getPluginName() {
		return m_pluginName;
	}

	public int getMajorVersion() {
		return major;
	}

	public int getMinorVersion() {
		return minor;
	}

	public int getMicroVersion() {
		return micro;
	}

	public String getSequence() {
		return sequence;
	}
	
	/**
	 * Throws NumberFormatException when the sequence is empty or has letters, for example "a".
	 */
	public int getSequenceAsNum() {
		return Integer.parseInt(sequence);
	}
	
	public int getHotFixNum() {
		return hotfix;
	}
	
	public String getTrackSpecifier() {
		return track;
	}

	public int getDate() {
		return date;
	}

	public int getTime() {
		return time;
	}
	
	public boolean isStandardVersion() {
		return m_isStandardVersion;
	}
	
	/**
	 * Indicates if the given version is contained by this version.  This can be useful to
	 * check if a plugin's version includes a particular version at a particular depth.
	 * 
	 * @param version dot-separated major, minor, micro and sequence parts, as many as are to be checked
	 * @return true if every given part matches this version (or the version is null), otherwise false
	 */
	public boolean containsVersion(String version) {
		// A null version counts as contained; an empty string or one of only dots also returns
		// true, since no parts are checked.
		boolean ret = true;
		if (version != null) {
			try {
				StringTokenizer st = new StringTokenizer(version, ".");
				int i;
				String s;
				if (st.hasMoreTokens()) {
					i = Integer.parseInt(st.nextToken());
					if (i != getMajorVersion()) {
						ret = false;
					} else if (st.hasMoreTokens()) {
						i = Integer.parseInt(st.nextToken());
						if (i != getMinorVersion()) {
							ret = false;
						} else if (st.hasMoreTokens()) {
							i = Integer.parseInt(st.nextToken());
							if (i != getMicroVersion()) {
								ret = false;
							} else if (st.hasMoreTokens()) {
								s = st.nextToken();
								// Sequence is compared as text, ignoring case, so "001" does not
								// match "1".
								if (!s.equalsIgnoreCase(getSequence())) {
									ret = false;
								}
							}
						}
					}
				}
			} catch (NumberFormatException nfe) {
				// version is not a valid format so it cannot be contained
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Hashes only the plugin name, which stays consistent with equals because equal versions share
	 * a name.
	 */
	@Override
	public int hashCode() {
		return m_pluginName.hashCode();
	}

	/**
	 * All values must be equal for this to return true
	 * 
	 * @param obj
	 * @return true if both objects represent exactly the same version, otherwise false
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		
		if (obj instanceof SASVersion) {
			SASVersion anotherVersion = (SASVersion) obj;
			if (this.compareTo(anotherVersion) == 0) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Compares this version with the specified version for order.
	 * Returns a negative number, zero, or a positive number as this object
	 * is less than, equal to, or greater than the specified object which is 
	 * determined by the following criteria in order:
	 *   1. plugin name
	 *   2. major version
	 *   3. minor version
	 *   4. micro version
	 *   5. date
	 *   6. time
	 *   7. hotfix
	 *   8. sequence
	 *   9. track specifier
	 * 
	 * @param anotherVersion
	 * @return a negative number, zero, or a positive number as this object
	 *  		   is less than, equal to, or greater than the specified object 
	 */
	@Override
	public int compareTo(SASVersion anotherVersion) {
		// compare names first.
		int ret = m_pluginName.compareTo(anotherVersion.getPluginName());

		if (ret == 0) {
			int a[] = { getMajorVersion(), getMinorVersion(), getMicroVersion(), getDate(), getTime(), getHotFixNum() };
			// The order of these arrays sets the comparison order: date and time outrank hotfix.
			int b[] = { 
					anotherVersion.getMajorVersion(), anotherVersion.getMinorVersion(),
					anotherVersion.getMicroVersion(), anotherVersion.getDate(), anotherVersion.getTime(), anotherVersion.getHotFixNum()
			};

			for (int i = 0; i < a.length; i++) {
				if (a[i] < b[i]) {
					ret = -1;
					break;
				} else if (a[i] > b[i]) {
					ret = 1;
					break;
				}
			}

			if (ret == 0) {
				// Sequence is compared as a string, so "9" sorts after "10".
				ret = sequence.compareTo(anotherVersion.getSequence());
				
				// the track specifier breaks any remaining tie
				if (ret == 0) {
					ret = track.compareTo(anotherVersion.getTrackSpecifier());
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Sets the fields of this instance from the given versioned name, trying the
	 * known version formats in order.  Formats that match only the last two
	 * patterns are marked as non-standard versions.
	 *
	 * @param version the versioned plugin name
	 * @throws InvalidSASVersionException if no format matches, or wrapping any exception thrown while parsing
	 */
	private void parseVersionString(String version) throws InvalidSASVersionException {
		boolean foundSASVersion = false;

		try {
			// The patterns are tried from most to least specific; changing their order would let a
			// looser pattern claim strings meant for a stricter one.
			if (!foundSASVersion) {
				// (name)_(major).(minor).(micro).(3 digit sequence)(3 digit hotfix)_(track)_(8 digit date)_(time)
				Pattern genExp = Pattern.compile("^(.*)_((\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d{3})(\\d{3})_([-_a-zA-Z0-9]+)_(\\d{8})_(\\d+))$");
				Matcher m = genExp.matcher(version);
				if (m.find()) {
					foundSASVersion = true;
					m_pluginName = m.group(1);
					m_version = m.group(2);
					major = new Integer(m.group(3)).intValue();
					minor = new Integer(m.group(4)).intValue();
					micro = new Integer(m.group(5)).intValue();
					sequence = m.group(6);
					hotfix = new Integer(m.group(7)).intValue();
					track = m.group(8);
					date = new Integer(m.group(9)).intValue();
					time = new Integer(m.group(10)).intValue();
				}
			}
			
			if (!foundSASVersion) {
				// (name)_(major)(2 digit minor)(3 digit micro).(digits).(digits).(8 digit date)(time)_(track)
				Pattern genExp = Pattern.compile("^(.*)_((\\d+)(\\d{2})(\\d{3})\\.\\d+\\.\\d+\\.(\\d{8})(\\d+)_([-_a-zA-Z0-9]+))$");
				Matcher m = genExp.matcher(version);
				if (m.find()) {
					foundSASVersion = true;
					m_pluginName = m.group(1);
					m_version = m.group(2);
					major = new Integer(m.group(3)).intValue();
					minor = new Integer(m.group(4)).intValue();
					micro = new Integer(m.group(5)).intValue();
					date = new Integer(m.group(6)).intValue();
					time = new Integer(m.group(7)).intValue();
					track = m.group(8);
				}
			}

			if (!foundSASVersion) {
				// (name)_(major).(minor).(micro).(sequence)_SAS_(8 digit date)(time)
				Pattern genExp = Pattern.compile("^(.*)_((\\d+)\\.(\\d+)\\.(\\d+)\\.([a-zA-Z0-9]+)_SAS_(\\d{8})(\\d+))$");
				Matcher m = genExp.matcher(version);
				if (m.find()) {
					foundSASVersion = true;
					m_pluginName = m.group(1);
					m_version = m.group(2);
					major = new Integer(m.group(3)).intValue();
					minor = new Integer(m.group(4)).intValue();
					micro = new Integer(m.group(5)).intValue();
					sequence = m.group(6);
					date = new Integer(m.group(7)).intValue();
					time = new Integer(m.group(8)).intValue();
				}
			}

			if (!foundSASVersion) {
				// (name)_(major).(minor).(micro).(v/I, optional)(8 digit date)(dash, optional)(time, optional)(letter, optional)
				Pattern genExp = Pattern.compile("^(.*)_((\\d+)\\.(\\d+)\\.(\\d+)\\.[vI]?(\\d{8})-?(\\d*)([a-zA-Z]?))$");
				Matcher m = genExp.matcher(version);
				if (m.find()) {
					foundSASVersion = true;
					m_pluginName = m.group(1);
					m_version = m.group(2);
					major = new Integer(m.group(3)).intValue();
					minor = new Integer(m.group(4)).intValue();
					micro = new Integer(m.group(5)).intValue();
					date = new Integer(m.group(6)).intValue();

					String optionalGroup = m.group(7);
					if (optionalGroup != null && optionalGroup.length() > 0) {
						// A time longer than an int can hold throws NumberFormatException, which
						// becomes InvalidSASVersionException.
						time = new Integer(optionalGroup).intValue();
					}

					optionalGroup = m.group(8);
					if (optionalGroup != null && optionalGroup.length() > 0) {
						sequence = optionalGroup;
					}
				}
			}

			if (!foundSASVersion) {
				// (name)_(major).(minor).(micro).(v/I, optional)(sequence)
				Pattern genExp = Pattern.compile("^(.*)_((\\d+)\\.(\\d+)\\.(\\d+)\\.[vI]?([a-zA-Z0-9]+))$");
				Matcher m = genExp.matcher(version);
				if (m.find()) {
					foundSASVersion = true;
					m_isStandardVersion = false; // doesn't match standard version pattern
					m_pluginName = m.group(1);
					m_version = m.group(2);
					major = new Integer(m.group(3)).intValue();
					minor = new Integer(m.group(4)).intValue();
					micro = new Integer(m.group(5)).intValue();

					String optionalGroup = m.group(6);
					if (optionalGroup != null && optionalGroup.length() > 0) {
						sequence = optionalGroup;
					}
				}
			}

			if (!foundSASVersion) {
				// (name)_(major).(minor).(micro)
				Pattern genExp = Pattern.compile("^(.*)_((\\d+)\\.(\\d+)\\.(\\d+))$");
				Matcher m = genExp.matcher(version);
				if (m.find()) {
					foundSASVersion = true;
					m_isStandardVersion = false; // doesn't match standard version pattern
					m_pluginName = m.group(1);
					m_version = m.group(2);
					major = new Integer(m.group(3)).intValue();
					minor = new Integer(m.group(4)).intValue();
					micro = new Integer(m.group(5)).intValue();
				}
			}
		} catch (Exception e) {
			// wrap any parsing failure with the version string as the message
			throw new InvalidSASVersionException(version, e);
		}
		
		if (!foundSASVersion) {
			throw new InvalidSASVersionException(version);
		}
	}
	
	/**
	 * @return the full name given when this object was constructed
	 */
	@Override
	public String toString() {
		return m_versionedName;
	}
}
