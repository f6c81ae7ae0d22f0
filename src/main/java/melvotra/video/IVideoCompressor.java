/*
 * Exposes a compressor's settings through typed property keys. get reads any property, set writes
 * a writable one, isSupported tells which writable settings this compressor accepts, and
 * getDefault gives their default values. Each show method has a matching has method for the same
 * parent component.
 */
package melvotra.video;

import java.awt.Component;

import melvotra.units.UnitDouble;
import melvotra.util.RProp;
import melvotra.util.RWProp;

/**
 * A video compressor (codec) of the renderer, with its settings. Property keys are the ids the
 * renderer knows the settings by.
 */
public interface IVideoCompressor {
	/** Name shown to the user. */
	RProp<String> DESCRIPTION = new RProp<>(0, String.class);
	/** Quality from 0 to 1; negative while the compressor's own default is used. */
	RWProp<UnitDouble> QUALITY = new RWProp<>(1, UnitDouble.class);
	/** Frames between key frames; negative while not forced. */
	RWProp<Integer> KEYFRAME_INTERVAL = new RWProp<>(2, Integer.class);
	/** Data rate; negative while not limited. */
	RWProp<UnitDouble> DATARATE = new RWProp<>(3, UnitDouble.class);

	<T> T get(RProp<T> prop);
	<T> void set(RWProp<T> prop, T value);
	<T> T getDefault(RWProp<T> prop);
	<T> boolean isSupported(RWProp<T> prop);

	boolean hasPropsDlg(Component parent);
	void showPropsDlg(Component parent);
	boolean hasAboutDlg(Component parent);
	void showAboutDlg(Component parent);
}
