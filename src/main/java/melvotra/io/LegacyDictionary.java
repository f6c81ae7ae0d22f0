/*
 * Maps class names found in older serialized data to current classes, using renames registered per
 * version. resolveClass applies only the renames whose version is above the data's version, in
 * ascending version order, so successive renames chain. Array names of the form "[L...;" are
 * unwrapped, the element name is mapped, and the array name is rebuilt and loaded.
 */
package melvotra.io;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class LegacyDictionary
{
	private static final String s_arrayBegin = "[L";
	private static final String s_arrayEnd = ";";

	private final int d_version;
	/**
	 * Sorted ascending by version, so tailMap values come oldest first and renames apply in order.
	 */
	private final NavigableMap<Integer, Map<String, Class>> d_classLookup = new TreeMap<>();


	public LegacyDictionary(int objVersion)
	{
		d_version = objVersion;
	}


	public void addLegClass(int version, String oldName, Class newClass)
	{
		// A later call with the same version and oldName replaces the earlier mapping.
		Map<String, Class> classLookup = d_classLookup.get(version);
		if (classLookup == null) {
			classLookup = new HashMap<>();
			d_classLookup.put(version, classLookup);
		}
		classLookup.put(oldName, newClass);
	}

	public Class resolveClass(String legClassName)
	{
		// Exclusive bound: with d_version 3 and mappings at 3, 4 and 5, only 4 and 5 are used.
		Collection<Map<String, Class>> backdated = d_classLookup.tailMap(d_version, false).values();
		if (backdated.isEmpty()) return null;

		// get array counters
		int numArrDims = 0;
		String innerClassName = legClassName;
		// Each matching prefix and suffix pair counts one dimension, so "[L[Lfoo.Bar;;" gives two
		// dimensions and "foo.Bar".
		while (innerClassName.startsWith(s_arrayBegin) && innerClassName.endsWith(s_arrayEnd)) {
			++numArrDims;
			innerClassName = innerClassName.substring(
				s_arrayBegin.length(),
				innerClassName.length() - s_arrayEnd.length());
		}

		// get current name of class.
		Class resClass = null;
		for (Map<String, Class> lookup : backdated) {
			Class res = lookup.get(innerClassName);
			if (res != null) {
				// The next version is matched against the new name, so A to B at version 4 and B
				// to C at version 5 resolve A to C.
				innerClassName = res.getName();
				resClass = res;
			}
		}

		// could not resolve primary type. Don't try array dimensions
		if (resClass == null) {
			// No version mapped the name, so null is returned even for array names.
			return null;
		}

		// try to append back array dimension if applicable
		if (numArrDims > 0) {
			// The name is rebuilt in the same nested form and loaded through Class.forName, giving
			// null if no class by that name loads.
			StringBuffer arrayTypeName = new StringBuffer(
				innerClassName.length() + numArrDims * (s_arrayBegin.length() + s_arrayEnd.length()));
			for (int i = 0; i < numArrDims; ++i) arrayTypeName.append(s_arrayBegin);
			arrayTypeName.append(innerClassName);
			for (int i = 0; i < numArrDims; ++i) arrayTypeName.append(s_arrayEnd);
			try {
				return Class.forName(arrayTypeName.toString());
			}
			catch (ClassNotFoundException e) {
				return null;
			}
		}

		// A plain name returns the mapped class directly without loading it by name.
		return resClass;
	}


}
