package com.ralnoro.tools.installs.it.zos;

import com.ralnoro.tools.installs.it.schema.mvsdsdata.DatasetType;

import java.lang.reflect.Method;
import java.util.HashSet;

/**
 * Utility methods related to the zOS dataset schema.
 */
public class DatasetHelper {

	/**
	 * This is filled once when the class loads. It holds every public method name on DatasetType
	 * that starts with "get", including inherited ones such as getClass.
	 */
	private static HashSet<String> _methods = new HashSet<String>();
	
	static {
		Class<?> datasetClass = DatasetType.class;
		Method[] methods = datasetClass.getMethods();
		for (Method m: methods) {
			if (m.getName().startsWith("get")) {
				_methods.add(m.getName());
			}
		}
	}
	
	/**
	 * Get value contained in an DatasetType object.
	 * @param ds The DatasetType object.
	 * @param elementName the name of the element to obtain, with the 
	 * "get" omitted, e.g. for a getFoo method, provide "Foo".
	 * @return The value, if found. If not found, return the empty string.
	 * If the value is found, it will be trimmed of insignificant whitespace
	 * before being returned.
	 */
	public static String getValue(DatasetType ds, String elementName) {
		String methodName = "get" + elementName;
		String ret = "";
		// Names not in the set return "" without reflection being attempted.
		if (_methods.contains(methodName)) {
			Class<?> datasetClass = DatasetType.class;
			try {
				Method method = datasetClass.getMethod(methodName, (Class<?>[])null);
				// A non-String return value or a failed invocation is swallowed, so the result
				// stays "". A null return value is passed through as null.
				ret = (String)method.invoke(ds, (Object[])null);
				if (null != ret) {
					ret = ret.trim();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
}
