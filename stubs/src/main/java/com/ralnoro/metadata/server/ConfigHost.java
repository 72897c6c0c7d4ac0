package com.ralnoro.metadata.server;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.tools.webappconfig.tasks.ModeledPropertyInterface;
import com.ralnoro.tools.webappconfig.tasks.ObjectPropertiesUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the configuration host's part: connects to the metadata server, finds the
 * configurable object by id, loads its modeled-properties class (the one named on the command
 * line, else products.&lt;12byte&gt;ModeledProperties by the "12byte" key of its private
 * configuration properties, else TemplateWebappModeledProperties), and prints the properties
 * that getModeledProperties returns.
 * <p>
 * Usage: ConfigHost host port user password fqid [class]
 */
public final class ConfigHost {

	private static final String PRODUCTS = "com.ralnoro.tools.webappconfig.products.";

	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: ConfigHost host port user password fqid [class]");
			System.exit(2);
		}
		MdFactory factory = ObjectPropertiesUtil.makeConnection(null, args[0], args[1], args[2], args[3]);
		MdObjectStore store = null == factory ? null : ObjectPropertiesUtil.createObjectStore(null, factory);
		Root root = ObjectPropertiesUtil.getRoot(null, factory, args[4], store, "A0000001." + args[4].substring(0, 8));
		if (null == root) {
			System.exit(1);
		}
		String className = args.length > 5 ? args[5] : productClass(root);
		Properties properties = ((ModeledPropertyInterface) Class.forName(className).getDeclaredConstructor().newInstance())
				.getModeledProperties(root);
		System.out.println("# " + className);
		for (java.util.Map.Entry<Object, Object> p : new TreeMap<Object, Object>(properties).entrySet()) {
			System.out.println(p.getKey() + "=" + p.getValue());
		}
		ObjectPropertiesUtil.closeConnection(null, factory);
	}

	private static String productClass(Root root) {
		HashMap<Object, Object> privateProperties = new HashMap<Object, Object>();
		TextStore store = ObjectPropertiesUtil.getTextStore(null, root, false);
		if (null != store) {
			ObjectPropertiesUtil.appendProperties(null, privateProperties, store);
		}
		String code = (String) privateProperties.get("12byte");
		try {
			return Class.forName(PRODUCTS + code + "ModeledProperties").getName();
		} catch (ClassNotFoundException e) {
			return PRODUCTS + "TemplateWebappModeledProperties";
		}
	}
}
