package com.ralnoro.tools.installs.it.view;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * The SSNResource class loads and retrieves resources from a property bundle
 * file. This class caches the loaded property bundles so it does not reload
 * the bundle file each time it is needed. It provides methods to fetch
 * resources from a loaded bundle, including a mechanism for formatting
 * messages with string replacement items.
 * 
 */
public class SSNResource {

	/**
	 * For debugging purposes.
	 */
	protected Logger log = Logger.getLogger("com.ralnoro.mit.view.SSNResource");

	/**
	 * This attribute contains the property bundles (and images) that are
	 * loaded by all resource instances.
	 */
	protected static Hashtable m_bundleCache;
	/**
	 * Holds bundles loaded with the US locale, kept apart from m_bundleCache so a localized bundle
	 * never answers an English lookup.
	 */
	protected static Hashtable<String, ResourceBundle> enBundleCache;

	/**
	 * This flag is used to determine if the resource file that this instance
	 * has been asked to load exists or not.
	 */
	protected boolean m_bResourceFileMissing = false;

	/**
	 * This attribute contains the resource file that is currently being used
	 * for lookups.
	 */
	protected String m_strResourceFileName;

	/**
	 * This attribute contains the property bundle that this instance should use
	 * to resolve language sensitive strings.
	 */
	protected ResourceBundle m_bundle;

	protected ClassLoader m_classLoader;

	/**
	 * The constructor which takes as its only argument the resource file name
	 * to use for fetching resources.
	 * 
	 * @param strResourceFileName
	 *            the name of the resource bundle to load
	 */
	public SSNResource(String strResourceFileName) {
		m_bundle = _getBundle(strResourceFileName);
	}

	public SSNResource() {

	}

	public SSNResource(String strResourceFileName, ClassLoader classLoader) {
		m_classLoader = classLoader;
		m_bundle = _getBundle(strResourceFileName, classLoader);
	}

	/**
	 * This method disregards the current locale and returns a resource object
	 * for the PropertyBundle of the package of the given class.
	 */
	public static SSNResource EnglishResource(Class source) {
		String strClassName = source.getName();
		String strPackageName = strClassName.substring(0, strClassName
				.lastIndexOf('.'));
		return EnglishResource(strPackageName + '.' + "PropertyBundle");
	}

	public static SSNResource EnglishResource(String strResourceFileName) {
		SSNResource retval = new SSNResource();
		retval.m_bundle = retval._getEnglishBundle(strResourceFileName);
		return retval;
	}

	public static SSNResource EnglishResource(String strResourceFileName,
			ClassLoader classLoader) {
		SSNResource retval = new SSNResource();
		retval.m_bundle = retval._getEnglishBundle(strResourceFileName,
				classLoader);
		return retval;
	}

	/**
	 * This method allows the passing of a class directly to this resource
	 * bundle class. It turns the class name into a package name and loads the
	 * PropertyBundle of that package.
	 * 
	 * @param source the class of the calling object
	 */
	public SSNResource(Class source) {
		String strClassName = source.getName();
		String strPackageName = strClassName.substring(0, strClassName
				.lastIndexOf('.'));

		// Example: for class a.b.C this loads the bundle "a.b.PropertyBundle". A class in the
		// default package has no '.', so lastIndexOf returns -1 and substring throws.
		m_bundle = _getBundle(strPackageName + '.' + "PropertyBundle");
	}

	protected ResourceBundle getCachedBundle(String key) {
		if (m_bundleCache == null) {
			m_bundleCache = new Hashtable();

		}
		return (ResourceBundle) m_bundleCache.get(key);
	}

	protected ResourceBundle getCachedEnBundle(String key) {
		if (enBundleCache == null) {
			enBundleCache = new Hashtable<String, ResourceBundle>();
		}
		return enBundleCache.get(key);
	}

	/**
	 * Only safe after getCachedBundle has been called, since the cache is created lazily there.
	 * _getBundle always calls that first.
	 */
	protected void cacheBundle(String key, ResourceBundle bundle) {
		m_bundleCache.put(key, bundle);
	}

	protected void cacheEnBundle(String key, ResourceBundle bundle) {
		enBundleCache.put(key, bundle);
	}

	/**
	 * This method attempts to load the bundle identified in strBundlePath and
	 * returns it. The bundle is cached internally to avoid subsequent reloads
	 * of the bundle file.
	 * 
	 * @param strBundlePath
	 *            The full path of the bundle to load
	 * @return the loaded property resource bundle
	 */
	protected ResourceBundle _getBundle(String strBundlePath) {
		return _getBundle(strBundlePath, null);
	}

	/**
	 * This method attempts to load the bundle identified in strBundlePath and
	 * returns it. The bundle is cached internally to avoid subsequent reloads
	 * of the bundle file. In addition this method calls the
	 * ResourceBundle.getBundle method with the US locale, and hence forcing
	 * English bundle to be loaded.
	 * 
	 * @param strBundlePath
	 *            The full path of the bundle to load
	 * @return the loaded property resource bundle
	 */
	protected ResourceBundle _getEnglishBundle(String strBundlePath) {
		return _getEnglishBundle(strBundlePath, null);
	}

	/**
	 * This method attempts to load the bundle identified in strBundlePath and
	 * returns it. The bundle is cached internally to avoid subsequent reloads
	 * of the bundle file.
	 * 
	 * @param strBundlePath
	 *            The full path of the bundle to load
	 * @param classLoader
	 *            class loader to also get resources from
	 * @return the loaded property resource bundle
	 */
	protected ResourceBundle _getBundle(String strBundlePath,
			ClassLoader classLoader) {

		ResourceBundle returnValue;
		String cacheKey = strBundlePath;
		// The cache key includes the class loader, so the same bundle name loaded through
		// different loaders is cached separately. A DocClassLoader is keyed by its path, any other
		// loader by its hashCode.
		if (classLoader != null)
			if (classLoader instanceof DocClassLoader) {
				cacheKey += ((DocClassLoader) classLoader).getPath();
			} else
				cacheKey += classLoader.hashCode();
		returnValue = getCachedBundle(cacheKey);
		if (returnValue != null)
			return returnValue;

		Locale locale = null;

		// The "language" system property overrides the locale. Without it US is used, not the JVM
		// default locale.
		if (System.getProperty("language") != null) {
			locale = new Locale(System.getProperty("language"));
		}

		if (locale == null)
			locale = Locale.US;

		try {
			if (classLoader != null) {
				returnValue = ResourceBundle.getBundle(strBundlePath, locale,
						classLoader);
			} else {
				returnValue = ResourceBundle.getBundle(strBundlePath, locale);
			}
		} catch (Throwable e) {
			try {
				if (classLoader != null) {
					returnValue = PropertyResourceBundle.getBundle(
							strBundlePath, locale, classLoader);
				} else {
					returnValue = PropertyResourceBundle.getBundle(
							strBundlePath, locale);
				}
			}// Unable to load specified locale or default bundle from
			// PropertiesResourceBundle
			catch (Throwable e2) {
				// A bundle that fails to load is not cached, so each new instance tries to load it
				// again.
				m_bResourceFileMissing = true;
				return null;
			}
		}

		if (classLoader == null) {
			cacheBundle(strBundlePath, returnValue);
		} else {
			if (classLoader instanceof DocClassLoader) {
				cacheBundle(strBundlePath
						+ ((DocClassLoader) classLoader).getPath(),
						returnValue);
			} else {
				cacheBundle(strBundlePath + classLoader.hashCode(), returnValue);
			}
		}

		m_strResourceFileName = strBundlePath;
		return returnValue;
	}

	/**
	 * This method attempts to load the bundle identified in strBundlePath and
	 * returns it. The bundle is cached internally to avoid subsequent reloads
	 * of the bundle file. In addition this method calls the
	 * ResourceBundle.getBundle method with the US locale, and hence forcing
	 * English bundle to be loaded.
	 * 
	 * @param strBundlePath
	 *            The full path of the bundle to load
	 * @param classLoader
	 *            class loader to also get resources from
	 * @return the loaded property resource bundle
	 */
	protected ResourceBundle _getEnglishBundle(String strBundlePath,
			ClassLoader classLoader) {

		ResourceBundle returnValue;
		returnValue = getCachedEnBundle(strBundlePath);
		if (returnValue != null)
			return returnValue;

		Locale locale = Locale.US;
		try {
			if (classLoader != null) {
				returnValue = ResourceBundle.getBundle(strBundlePath, locale,
						classLoader);
			} else {
				returnValue = ResourceBundle.getBundle(strBundlePath, locale);
			}
		} catch (Throwable e) {
			try {
				if (classLoader != null) {
					returnValue = PropertyResourceBundle.getBundle(
							strBundlePath, locale, classLoader);
				} else {
					returnValue = PropertyResourceBundle.getBundle(
							strBundlePath, locale);
				}
			}// Unable to load specified locale or default bundle from
			// PropertiesResourceBundle
			catch (Throwable e2) {
				m_bResourceFileMissing = true;
				return null;
			}
		}

		if (classLoader == null) {
			cacheEnBundle(strBundlePath, returnValue);
		} else {
			// Stored under name plus loader hash, but the lookup above uses only the name, so
			// bundles loaded with a class loader are never found in this cache.
			cacheEnBundle(strBundlePath + classLoader.hashCode(), returnValue);
		}

		m_strResourceFileName = strBundlePath;
		return returnValue;
	}

	/**
	 * This method purges any bundle from the static bundle cache so that
	 * the next time a request is made for any resource from that bundle, it
	 * will load the bundle file from the disk rather than retrieving it from
	 * the cache.
	 */
	public void clearBundleCache() {
		// Throws NullPointerException if no bundle lookup has happened yet, because the cache is
		// created lazily.
		m_bundleCache.clear();
	}

	/**
	 * This method purges any English bundle from the static en bundle
	 * cache so that the next time a request is made for any resource from that
	 * bundle, it will load the bundle file from the disk rather than retrieving
	 * it from the cache.
	 */
	public void clearEnBundleCache() {
		enBundleCache.clear();
	}

	/**
	 * This method returns the string resource specified by key from the
	 * currently loaded bundle.
	 * 
	 * @return the string value of the resource
	 * @param key
	 *            the key of the resource
	 */
	public String getString(String key) {
		// A missing key or bundle yields "" rather than null or an exception.
		String retValue = "";
		if (m_bundle != null) {
			try {
				retValue = m_bundle.getString(key);
			} catch (Throwable t) {
			}
		}
		return retValue;
	}

	/**
	 * This method returns the trimmed string resource, or null if it is not
	 * available.
	 */
	public String getRawString(String key) {
		String retValue = null;
		if ((m_bundle != null) && !m_bResourceFileMissing) {
			try {
				retValue = m_bundle.getString(key);
				retValue = retValue.trim();
			} catch (Throwable t) {
			}
		}
		return retValue;
	}

	/**
	 * This method returns the integer resource specified by key after
	 * converting the result to an integer.
	 * 
	 * @param key
	 *            the key identifying the resource
	 * @return an integer value from the currently loaded bundle
	 */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int notFoundReturnValue) {
		try {
			String strValue = m_bundle.getString(key);
			// A value that is not an integer, a missing key, or a null bundle all return the
			// default.
			return (new Integer(strValue)).intValue();
		} catch (Throwable t) {
			return notFoundReturnValue;
		}
	}

	public ImageIcon getImageIcon(String sResourceName) {
		if (sResourceName == null) {
			return null;
		}
		ImageIcon image = null;
		String sImagePath = getString("ImageLocation.notrans") + //$NON-NLS-1$
				getString(sResourceName);

		// m_bundleCache holds images as well, keyed by the full image path, next to the bundles.
		if (m_bundleCache == null) {
			m_bundleCache = new Hashtable();
		} else {
			image = (ImageIcon) m_bundleCache.get(sImagePath);
			if (image != null) {
				return image;
			}
		}

		ClassLoader loader = (m_classLoader != null) ? m_classLoader
				: SSNResource.class.getClassLoader();
		try {
			URL url = loader.getResource(sImagePath);
			image = new ImageIcon(url);
			
		} catch (Exception e) {
			String sDefaultPath = getString("ImageLocation.notrans") + //$NON-NLS-1$
					getString("Common.Default.Image"); //$NON-NLS-1$
			try {
				// The fallback uses m_classLoader when one was given, otherwise the loader of
				// this class.
				URL urlDefault = loader.getResource(sDefaultPath);
				image = new ImageIcon(urlDefault);
			} catch (Exception e2) {
			}
		}

		if (image != null) {
			m_bundleCache.put(sImagePath, image);
		}
		return image;
	}
	
	public String messageString(String key) {
		String pattern = getString(key);
		return pattern;
	}
	
	public String messageString(String key, Object... parms) {
		String pattern = getString(key);
		// Placeholders are filled by MessageFormat: "{0} of {1}" with 2 and 5 gives "2 of 5".
		// Single quotes in a pattern are treated as escapes.
		return MessageFormat.format(pattern, parms);
	}
}
