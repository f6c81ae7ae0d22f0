/*
 * Slider and integer field kept in step, with the value exposed as a float equal to the slider
 * position divided by 100. Moving the slider fires VALUE_CHANGED when that float changes, and
 * SLIDER_FINISHED once dragging stops.
 */
package melvotra.gui;

import java.beans.PropertyChangeListener;

import javax.swing.JSlider;
import javax.swing.SwingConstants;

import melvotra.util.IntVR;

public class guiSliderVal extends guiPanel {
  /** Serialization version */
  private static final long serialVersionUID = 7936591818281923669L;

  private static final String VALUE_CHANGED = "VALUE_CHANGED";
  /** Property change event fired on the movement of the slider has finished */
  public static final String SLIDER_FINISHED = "SLIDER_FINISHED";
  private final JSlider d_opacitySlider;
  private final ValueField<Integer> d_opacityField;

  private float d_value;

  public guiSliderVal() {
    this(0, 100);
  }

  public guiSliderVal(int min, int max) {
    // Slider and field both start at max, so the default range starts at 1.0.
    d_opacitySlider = new JSlider(JSlider.HORIZONTAL, min, max, max);

    d_opacityField = ValueFields.intFld(max, IntVR.between(min, max, true, true));
    d_opacityField.setColumns(3);
    d_opacityField.setHorizontalAlignment(SwingConstants.RIGHT);
    d_opacityField.addValueChangeListener((evt) -> {
      d_opacitySlider.setValue(d_opacityField.getValue());
    });

    d_opacitySlider.addChangeListener((evt) -> {
      int val = d_opacitySlider.getValue();
      d_opacityField.setValue(val);

      // Always divides by 100 whatever min and max are: position 40 gives 0.4, and position 250 in
      // a 0..300 range gives 2.5.
      float normVal = val / 100f;
      if (normVal != d_value) {
        float old = d_value;
        d_value = normVal;
        firePropertyChange(VALUE_CHANGED, old, d_value);
      }

      // if adjusting has stopped, fire a finish event
      if (!isAdjusting()) {
        // -1f as the old value keeps the event from being dropped as unchanged, unless the value
        // itself is -1.
        firePropertyChange(SLIDER_FINISHED, -1f, d_value);
      }
    });

    GridBagHelper gb = new GridBagHelper(this);
    gb.addRow(d_opacitySlider, 1.0, d_opacityField, "%");
    gb.finalizeRows();

    // Creating the slider fires no change event, so the starting value is read here directly.
    d_value = d_opacitySlider.getValue() / 100f;
  }

  /** Is slider currently being adjusted */
  public boolean isAdjusting() {
    return d_opacitySlider.getModel().getValueIsAdjusting();
  }

  public void setValue(float value) {
    d_value = value;

    // Only VALUE_CHANGED listeners are detached, so a programmatic set can still fire
    // SLIDER_FINISHED.
    IListenerStripper stripper = guiUtil.stripListeners(this::addValueChangeListener, this::getValueChangeListeners,
        this::removeValueChangeListener);

    // The cast truncates. If the position moves, the slider listener replaces d_value, so 0.555
    // becomes 0.55; if the position stays the same, 0.555 is kept.
    d_opacitySlider.setValue((int)(d_value * 100f));

    stripper.restore();

    setModified(false);
  }

  public float getValue() {
    return d_value;
  }

  public void addValueChangeListener(PropertyChangeListener listener) {
    addPropertyChangeListener(VALUE_CHANGED, listener);
  }

  public void removeValueChangeListener(PropertyChangeListener listener) {
    removePropertyChangeListener(VALUE_CHANGED, listener);
  }

  public PropertyChangeListener[] getValueChangeListeners() {
    return getPropertyChangeListeners(VALUE_CHANGED);
  }
}
