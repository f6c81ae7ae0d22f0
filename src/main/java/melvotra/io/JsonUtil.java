/*
 * Reads typed values out of json-simple JSONObject and JSONArray trees and builds JSONArrays back
 * from Java values. A Prop pairs a key and default (held by IPropertySet.Prop) with a converter,
 * and get returns the default when the key is absent, otherwise the converted raw value. The
 * numeric getters cast the stored value to Number and then narrow it. The vector getters read the
 * first three or four array entries as doubles. All toJson overloads end in the
 * collection-plus-mapper version.
 */
package melvotra.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import melvotra.util.IPropertySet;

public class JsonUtil
{

	public static class Prop<T> extends IPropertySet.Prop<T>
	{
		/**
		 * Applied by get only when the key is present, to turn the raw JSON value into T.
		 */
		public final Function<Object, T> fromJson;

		/**
		 * The converter is picked from typ by getDefaultFromJson.
		 */
		public Prop(Object key, Class<T> typ, T defVal)
		{
			this(key, defVal, getDefaultFromJson(typ));
		}


		public Prop(Object key, T defVal, Function<Object, T> fromJson)
		{
			super(key, defVal);
			this.fromJson = fromJson;
		}


		private static <T> Function<Object, T> getDefaultFromJson(Class<T> typ)
		{
			// Number types are narrowed from whatever Number the parser produced, so a Long 7 read
			// for an Integer prop becomes Integer 7 through intValue. A Number subclass not listed
			// here falls through to the plain cast at the end.
			if (Number.class.isAssignableFrom(typ)) {
				if (Double.class.isAssignableFrom(typ)) return (i) -> (T) toNum(i, Number::doubleValue);
				if (Float.class.isAssignableFrom(typ)) return (i) -> (T) toNum(i, Number::floatValue);
				if (Integer.class.isAssignableFrom(typ)) return (i) -> (T) toNum(i, Number::intValue);
				if (Long.class.isAssignableFrom(typ)) return (i) -> (T) toNum(i, Number::longValue);
				if (Byte.class.isAssignableFrom(typ)) return (i) -> (T) toNum(i, Number::byteValue);
				if (Short.class.isAssignableFrom(typ)) return (i) -> (T) toNum(i, Number::shortValue);
			}
			else {
				// Point3d and Vector3d values must be stored as JSONArrays; any other class is
				// handed to Class.cast, which throws ClassCastException when the stored value is
				// of another type.
				if (Point3d.class.isAssignableFrom(typ)) return (p) -> {return (T) JsonUtil.getPoint3d((JSONArray) p);};
				if (Vector3d.class.isAssignableFrom(typ)) return (v) -> {return (T) JsonUtil.getVector3d((JSONArray) v);};
			}
			// else fall back to T and try to work with the data.
			return (i) -> {return typ.cast(i);};
		}

		/**
		 * Throws ClassCastException if the stored value is not a Number.
		 */
		private static <T extends Number> T toNum(Object i, Function<Number, T> numFunct)
		{
			return numFunct.apply((Number) i);
		}
	}

	public static <T> boolean isDefined(JSONObject curChild, Prop<T> childDef)
	{
		return curChild.containsKey(childDef.key);
	}

	public static <T> T get(JSONObject curChild, Prop<T> childDef)
	{
		// This tests the key, not the value, so a key stored with a JSON null still goes to the
		// converter rather than giving the default.
		if (!curChild.containsKey(childDef.key)) {
			return childDef.defVal;
		}

		Object jdata = curChild.get(childDef.key);
		return childDef.fromJson.apply(jdata);
	}

	public static Number asNum(Object j) { return (Number) j; }

	public static Number getNum(Object j) { return (Number) j; }

	public static Number getNum(JSONObject curChild, String str, Number defVal)
	{
		Object jdata = curChild.get(str);
		// Falls back to defVal both when the key is missing and when the value is not numeric, so
		// a stored string "3" yields defVal.
		return (jdata instanceof Number) ? (Number) jdata : defVal;
	}
	public static Number getNum(JSONObject curChild, String str) {
		// Without a default a missing key gives null here, so the narrowing getters below throw
		// NullPointerException for it.
		return getNum(curChild.get(str));
	}
	public static byte getByte(JSONObject curChild, String str) {
		// Narrowing keeps only the low bits, so a stored 300 comes back as 44.
		return getNum(curChild, str).byteValue();
	}
	public static int getInt(JSONObject curChild, String str) {
		return getNum(curChild, str).intValue();
	}
	public static long getLong(JSONObject curChild, String str) {
		return getNum(curChild, str).longValue();
	}
	public static double getDouble(JSONObject curChild, String str) {
		return getNum(curChild, str).doubleValue();
	}
	public static double getFloat(JSONObject curChild, String str) {
		return getNum(curChild, str).floatValue();
	}


	public static Point3d getPoint3d(JSONObject curChild, String key)
	{
		return getPoint3d(curChild, key, true);
	}
	public static Point3d getPoint3d(JSONObject curChild, String key, boolean nullsafe)
	{
		JSONArray jposA = (JSONArray) curChild.get(key);
		// With nullsafe true a missing key returns null through the array overload; with false it
		// throws at once.
		if (jposA == null && !nullsafe) throw new NullPointerException();

		return getPoint3d(jposA);
	}
	public static Point3d getPoint3d(JSONArray array)
	{
		if (array == null) return null;
		// Only indices 0 to 2 are read; extra entries are ignored and fewer than three throw
		// IndexOutOfBoundsException.
		return new Point3d(((Number) array.get(0)).doubleValue(),
			((Number) array.get(1)).doubleValue(),
			((Number) array.get(2)).doubleValue());
	}


	public static Vector3d getVector3d(JSONObject curChild, String key)
	{
		return getVector3d(curChild, key, true);
	}
	public static Vector3d getVector3d(JSONObject curChild, String key, boolean nullsafe)
	{
		JSONArray vec3dA = (JSONArray) curChild.get(key);
		if (vec3dA == null) {
			if (nullsafe) return null;
			else throw new NullPointerException();
		}
		return getVector3d(vec3dA);
	}

	public static Vector3d getVector3d(JSONArray array) {
		// Expects a non-null array; the keyed overload above does the null handling.
		return new Vector3d(((Number) array.get(0)).doubleValue(),
			((Number) array.get(1)).doubleValue(),
			((Number) array.get(2)).doubleValue());
	}

	public static Vector4d getVector4d(JSONObject curChild, String key)
	{
		return getVector4d(curChild, key, true);
	}

	public static Vector4d getVector4d(JSONObject curChild, String key, boolean nullsafe)
	{
		JSONArray vec4dA = (JSONArray) curChild.get(key);
		if (vec4dA == null) {
			if (nullsafe) return null;
			else throw new NullPointerException();
		}
		return getVector4d(vec4dA);
	}

	public static Vector4d getVector4d(JSONArray array) {
		// Entries are taken in x, y, z, w order from indices 0 to 3.
		return new Vector4d(((Number) array.get(0)).doubleValue(),
			((Number) array.get(1)).doubleValue(),
			((Number) array.get(2)).doubleValue(),
			((Number) array.get(3)).doubleValue());
	}

	public static <T> List<T> getList(JSONArray subnodes,
	                                  Function<Object, T> fromJson)
	{
		// Result keeps the array's order and is presized to its length.
		List<T> children = new ArrayList<>(subnodes.size());
		for (int i = 0; i < subnodes.size(); ++i) {
			T otherType = fromJson.apply(subnodes.get(i));
			children.add(otherType);
		}
		return children;
	}


	public static <T extends Enum<T>> T getEnum(JSONObject curChild, String key, Class<T> enumClass)
	{
		Object buoyType = curChild.get(key);
		if (buoyType == null) return null;
		// The stored value's text must equal a constant name exactly; an unknown name makes
		// Enum.valueOf throw IllegalArgumentException.
		return Enum.valueOf(enumClass, buoyType.toString());
	}

	public static JSONArray toJson(Tuple3d tup) {
		if (tup == null) return null;
		// Components are boxed as Doubles, so (1, 2, 3) is written as [1.0,2.0,3.0].
		return toJson(new Double[] { tup.x, tup.y, tup.z });
	}

	public static <T> JSONArray toJson(T... arr)
	{
		return toJson(Arrays.asList(arr));
	}

	public static <T> JSONArray toJson(Collection<? extends T> col)
	{
		// Identity mapper: each element is stored as it is.
		return toJson(col, o -> o);
	}

	public static <T> JSONArray toJson(Collection<? extends T> col, Function<T, Object> toJson)
	{
		JSONArray array = new JSONArray();
		for (T t : col) {
			// The mapper runs once per element, in the collection's iteration order.
			array.add(toJson.apply(t));
		}
		return array;
	}
}
