/*
 * Checks that serialized models from older class layouts are read as current classes through
 * TeciIO. A model is built from legacy classes, serialized, and its class names are rewritten in
 * the bytes to the names older streams carried. It is then read back through an ObjectInputStream
 * whose resolveClass and resolveObject defer to a TeciIO made for an old version with a unit
 * replacement map. The results must be current classes with their data kept, and a stream read at
 * the current version must come back as written. A second test checks LegacyDictionary's renames,
 * which depend on the stream's version and can chain.
 */
package melvotra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.junit.jupiter.api.Test;

import melvotra.io.LegacyDictionary;
import melvotra.io.streamsrc.ByteArrayStreamSrc;
import melvotra.legacy.v12.util.Filters$CompoundFilter;
import melvotra.legacy.v12.util.Filters$Logic;
import melvotra.legacy.v8.io.StreamSources;
import melvotra.units.UnitDouble;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.PtrHasher;
import melvotra.util.TypeFilter;
import melvotra.util.theLinkedHashSet;

class TeciIOTest {

	/**
	 * Sets fields by reflection from alternating name and value arguments and returns the object,
	 * so it can be used inline. Only fields declared by the object's own class are found, not
	 * inherited ones, and an odd number of arguments throws on the missing value.
	 */
	static <T> T withFields(T obj, Object... nameValues) throws Exception {
		for (int i = 0; i < nameValues.length; i += 2) {
			Field f = obj.getClass().getDeclaredField((String) nameValues[i]);
			f.setAccessible(true);
			f.set(obj, nameValues[i + 1]);
		}
		return obj;
	}

	/** Replaces the class name {@code from} by {@code to} in a serialized stream, as an older version named it. */
	static byte[] rename(byte[] stream, String from, String to) {
		// A match is a two-byte big-endian length equal to from's byte length, followed by from's
		// bytes: the form in which serialization writes a class descriptor's name. For example, a
		// 20-byte name must be preceded by the bytes 0 and 20.
		byte[] f = from.getBytes(StandardCharsets.UTF_8), t = to.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < stream.length; i++) {
			if (i + 2 + f.length <= stream.length && ((stream[i] & 0xff) << 8 | stream[i + 1] & 0xff) == f.length
					&& java.util.Arrays.equals(stream, i + 2, i + 2 + f.length, f, 0, f.length)) {
				// The new length is written big-endian in two bytes; out.write keeps only the low
				// 8 bits of each argument.
				out.write(t.length >> 8);
				out.write(t.length);
				out.writeBytes(t);
				// Skips the rest of the length prefix and the name; the loop's own i++ supplies
				// the last step, so i advances 2 + f.length in all.
				i += 1 + f.length;
			} else
				out.write(stream[i]);
		}
		return out.toByteArray();
	}

	/** A stream that resolves classes and objects through {@code io}, as a model file is read. */
	static ObjectInputStream open(TeciIO io, byte[] stream) throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(stream)) {
			{
				// Without this call, ObjectInputStream never calls the resolveObject override
				// below.
				enableResolveObject(true);
			}

			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> resolved = io.resolveClass(desc);
				// A null from io falls back to the default lookup by the descriptor's name.
				return resolved != null ? resolved : super.resolveClass(desc);
			}

			@Override
			protected Object resolveObject(Object obj) {
				return io.resolveObject(obj);
			}
		};
	}

	@Test
	void oldStreamsReadAsCurrentClassesAndUnits() throws Exception {
		// Two distinct String objects with equal text; the read set is expected to hold both, so
		// it must compare entries by identity.
		theLinkedHashSet<String> names = new theLinkedHashSet<>(new PtrHasher<>());
		names.add(new String("wall"));
		names.add(new String("wall"));
		List<Object> model = new ArrayList<>();
		model.add(names);
		// A source over the bytes 1 to 4 with offset 1 and length 2; it is read back below as {2,
		// 3}.
		model.add(withFields(new StreamSources.ByteArraySrc(), "data", new byte[] { 1, 2, 3, 4 }, "offset", 1, "length", 2));
		// Combined under ACCEPT_ALL with a String type filter and a lambda that needs more than
		// two characters. The lambda is cast to an intersection type with Serializable so that it
		// can be written. The assertions below expect both parts to hold: "door" passes, "do" is
		// too short and 12345 is not a String.
		model.add(withFields(new Filters$CompoundFilter<>(), "logic", Filters$Logic.ACCEPT_ALL,
				"f1", new TypeFilter<>(String.class), "f2", (Predicate<Object> & java.io.Serializable) o -> o.toString().length() > 2));
		// Three feet, which the old-version TeciIO below must turn into inches while keeping the
		// number 3.
		model.add(new UnitDouble(3, NonSI.FOOT));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(model);
		}
		byte[] old = rename(bytes.toByteArray(), "melvotra.legacy.v8.io.StreamSources$ByteArraySrc", "melvotra.io.StreamSources$ByteArraySrc");
		old = rename(old, "melvotra.legacy.v12.util.Filters$CompoundFilter", "melvotra.util.Filters$CompoundFilter");
		old = rename(old, "melvotra.legacy.v12.util.Filters$Logic", "melvotra.util.Filters$Logic");

		// An old-version reader whose map replaces FOOT by INCH; the current-version reader below
		// gets no map.
		TeciIO io = new TeciIO(TeciIO.VERSION_001, Map.of(NonSI.FOOT, NonSI.INCH));
		List<?> read;
		try (ObjectInputStream in = open(io, old)) {
			read = (List<?>) in.readObject();
		}

		Set<?> readNames = (Set<?>) read.get(0);
		assertTrue(readNames instanceof LinkedIdentityHashSet, "an old pointer-hashed set becomes an identity set");
		assertEquals(2, readNames.size());

		ByteArrayStreamSrc src = (ByteArrayStreamSrc) read.get(1);
		// The read source must yield only the two bytes from offset 1.
		assertArrayEquals(new byte[] { 2, 3 }, src.open(0).readAllBytes());

		@SuppressWarnings("unchecked")
		Predicate<Object> filter = (Predicate<Object>) read.get(2);
		assertTrue(filter.test("door"));
		assertFalse(filter.test("do"));
		assertFalse(filter.test(12345));

		UnitDouble length = (UnitDouble) read.get(3);
		assertEquals(NonSI.INCH, length.getUnit(), "units are replaced, the value is kept");
		assertEquals(3, length.getValue(NonSI.INCH));

		// This is the stream without renames, read at the current version. The assertion expects 3
		// ft to equal 0.9144 m (3 × 0.3048), so UnitDouble equality is expected to compare across
		// units.
		try (ObjectInputStream in = open(new TeciIO(TeciIO.CURR_VERSION), bytes.toByteArray())) {
			assertEquals(new UnitDouble(0.9144, SI.METER), ((List<?>) in.readObject()).get(3), "current streams read as written");
		}
	}

	@Test
	void classRenamesApplyOnlyToOlderStreamsAndChain() {
		// A dictionary for streams of version 3: the rename added at version 2 predates such
		// streams and is ignored, while those added at 4 and 6 apply.
		LegacyDictionary dict = new LegacyDictionary(3);
		dict.addLegClass(2, "old.Name", String.class);
		dict.addLegClass(4, "a.Mid", Integer.class);
		dict.addLegClass(6, "java.lang.Integer", Long.class);
		assertNull(dict.resolveClass("old.Name"), "renamed before the stream was written");
		// a.Mid becomes Integer at version 4, and Integer becomes Long at version 6, so the chain
		// ends at Long.
		assertEquals(Long.class, dict.resolveClass("a.Mid"), "later renames apply to earlier results");
		// An array descriptor is resolved through its element class name, keeping the array form.
		assertEquals(Long[].class, dict.resolveClass("[La.Mid;"));
		assertNull(dict.resolveClass("some.Unknown"));
		// For a version-6 stream the rename added at 6 is not applied, so only renames later than
		// the stream's version count.
		assertNull(new LegacyDictionary(6).resolveClass("java.lang.Integer"));
	}
}
