package melvotra.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class TeciPropsTest {
	enum Mode { FAST, SAFE }

	static final TypedProp<Integer> WIDTH = TypedProps.newProp("Application.size.width", -1);
	static final TypedProp<Boolean> SPLASH = TypedProps.newProp("ShowSplash", true);
	static final TypedProp<Double> ANISO = TypedProps.newProp("AnisotropicFiltering", 4.0);
	static final TypedProp<Mode> MODE = TypedProps.newProp("mode", Mode.FAST);
	static final TypedProp<Integer> OFFSET = TypedProps.newProp("Application.offset.x", Integer.class);

	@Test
	void typedPreferencesSurviveStoreAndLoad() throws Exception {
		TeciProps props = new TeciProps();
		props.set(WIDTH, 800);
		props.set(SPLASH, false);
		props.set(ANISO, 8.0);
		props.set(MODE, Mode.SAFE);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		props.store(file, null);

		TeciProps defaults = new TeciProps(null);
		defaults.setProperty("Application.offset.x", "12");
		TeciProps loaded = new TeciProps(defaults);
		loaded.load(new ByteArrayInputStream(file.toByteArray()));

		assertEquals(800, loaded.getInt(WIDTH));
		assertFalse(loaded.getBoolean(SPLASH));
		assertEquals(8.0, loaded.getDouble(ANISO));
		assertEquals(Mode.SAFE, loaded.get(MODE));
		assertEquals(12, loaded.get(OFFSET), "falls through to the defaults");
		assertTrue(loaded.partialEquals(props));

		loaded.setProperty(WIDTH.key.toString(), "wide");
		assertEquals(-1, loaded.getInt(WIDTH), "unparseable text reads as the default");
		loaded.remove(ANISO);
		assertEquals(4.0, loaded.getDouble(ANISO));
		assertFalse(loaded.partialEquals(props));
	}
}
