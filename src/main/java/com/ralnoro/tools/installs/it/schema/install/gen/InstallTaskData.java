/*
 * Gives the install-task data classes a field-by-field comparison and a string form, both built by
 * reflection over the runtime class, so subclasses need no code of their own. equalsContent reads
 * fields up the class chain, stopping before this base, while toString reads one class's declared
 * fields.
 */
package com.ralnoro.tools.installs.it.schema.install.gen;

import jakarta.xml.bind.annotation.XmlTransient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@XmlTransient
public class InstallTaskData {

	/**
	 * After requiring the exact same runtime class, this compares the fields declared on the runtime
	 * class and on its superclasses below InstallTaskData.
	 */
	public boolean equalsContent(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// Because the classes must match exactly, a subclass instance never equals a parent
		// instance, even when the shared fields are equal.
		if (getClass() != obj.getClass()) {
			return false;
		}

		Class<?> c = getClass();
		Field[] fields = contentFields(c);

		for (Field f : fields) {
			try {
				f.setAccessible(true);
				Object thisVal = f.get(this);
				Object thatVal = f.get(obj);

				if (thisVal == null && thatVal != null) {
					return false;
				}

				if (thatVal == null && thisVal != null) {
					return false;
				}

				// This is reached only with both values null or both non-null; two nulls count as
				// equal.
				if (thisVal != null || thatVal != null) {
					if (!thisVal.equals(thatVal)) {
						return false;
					}
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	private static Field[] contentFields(Class<?> c) {
		List<Field> all = new ArrayList<>();
		// The walk stops at InstallTaskData, so fields of this base and of Object are never
		// compared.
		for (Class<?> k = c; k != null && k != InstallTaskData.class; k = k.getSuperclass()) {
			all.addAll(Arrays.asList(k.getDeclaredFields()));
		}
		return all.toArray(new Field[0]);
	}

	@Override
	public String toString() {

		Class<?> c = getClass();

		Field[] fields = null;

		// Handle SubClasses fields
		if (!c.getName().contains("gen") //$NON-NLS-1$
				&& ((Class<?>) c.getGenericSuperclass()).getName().contains("gen")) { //$NON-NLS-1$
			// When the runtime class name lacks "gen" but its direct superclass name contains it,
			// the superclass's declared fields are listed instead.
			fields = ((Class<?>) c.getGenericSuperclass()).getDeclaredFields();
		} else {
			fields = c.getDeclaredFields();
		}

		StringBuffer retval = new StringBuffer("["); //$NON-NLS-1$

		for (Field f : fields) {
			try {
				retval.append(f.getName() + "->" + f.get(this) + ", "); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return retval.toString();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return retval.toString();
			}
		}

		String returnValue = retval.toString();

		// Removes the trailing ", ": one field a=1 gives "[a->1, " and then "[a->1]", while no
		// fields leave "[" and give "[]".
		if (returnValue.length() > 1) {
			returnValue = returnValue.substring(0, returnValue.length() - 2);
		}

		returnValue += "]"; //$NON-NLS-1$

		return returnValue;
	}
}
