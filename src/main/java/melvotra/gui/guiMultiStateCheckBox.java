package melvotra.gui;

import java.awt.event.ItemEvent;
import java.util.function.IntSupplier;

// checkbox which can also store state semichecked

public class guiMultiStateCheckBox extends guiCheckBox
{
	private static final long serialVersionUID = 1;

	public static final int MODE_TWOSTATE = 0;
	public static final int MODE_THREESTATE = 1;

	public static final int STATE_UNCHECKED = 0;
	public static final int STATE_CHECKED = 1;
	public static final int STATE_SEMICHECKED = 2;

	// event id used when the state is set through the api rather than by a click
	public static final int ITEM_STATE_SET = 2000;

	private int d_mode = MODE_TWOSTATE;
	private int d_state = STATE_UNCHECKED;
	private boolean d_allowItemChangedFiring = true;
	private boolean d_checkAfterSemi = false; // toggle modes

	public guiMultiStateCheckBox(Command a)
	{
		super(a);
		setIcon(new MultiStateIcon(this));
		setupListeners();
	}

	public guiMultiStateCheckBox()
	{
		setIcon(new MultiStateIcon(this));
		setupListeners();
	}

	public guiMultiStateCheckBox(String s)
	{
		super(s);
		setIcon(new MultiStateIcon(this));
		setupListeners();
	}

	public guiMultiStateCheckBox(String s, boolean selected)
	{
		super(s, selected);
		setIcon(new MultiStateIcon(this));
		setSelected(selected);
		setupListeners();
	}

	public guiMultiStateCheckBox(String s, int state)
	{
		super(s);
		setIcon(new MultiStateIcon(this));
		setState(state);
		setupListeners();
	}

	public guiMultiStateCheckBox(String s, int state, int mode)
	{
		super(s);
		setIcon(new MultiStateIcon(this));
		setMode(mode);
		setState(state);
		setupListeners();
	}

	private void setupListeners()
	{
		// if state is set directly, we gen a state_set notification, else a state changed notification
		// our stateChanged works based on user clicks, not current state
	}

	/**
	 * Turns off our event handling while the model is synced; otherwise the model's own item event
	 * would look like a click and advance the state again.
	 */
	private void updateSuperSelectedState(boolean selected) {
		d_allowItemChangedFiring = false;
		super.setSelected(selected);
		d_allowItemChangedFiring = true;
	}

	public void setCheckAfterSemi(boolean b) { // toggle mode for 3 state
		d_checkAfterSemi = b;
	}

	public boolean isCheckAfterSemi() {
		return d_checkAfterSemi;
	}

	// our hook to state adjustment
	@Override
	public void setSelected(boolean b)
	{
		updateSuperSelectedState(b);
		setState(b ? STATE_CHECKED : STATE_UNCHECKED);
		fireItemStateChanged(new ItemEvent(getModel(), ITEM_STATE_SET, getModel(), b ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	@Override
	public boolean isSelected()
	{
		return d_state == STATE_CHECKED; // todo reorg our state
	}

	public int getState() {return d_state;}
	/**
	 * Stores s without range checks. Choosing SEMICHECKED also switches to three-state mode, so a
	 * two-state box never holds a third state.
	 */
	public void setState(int s)
	{
		d_state = s;
		if (d_state == STATE_SEMICHECKED) {
			d_mode = MODE_THREESTATE;
		}
		updateSuperSelectedState(d_state == STATE_CHECKED);
		repaint();
	}

	public void setMode(int m)
	{
		d_mode = m;
		// Leaving three-state mode while semichecked moves the box to checked.
		if (d_mode == MODE_TWOSTATE && d_state == STATE_SEMICHECKED) { // only allow two states max
			setState(STATE_CHECKED);
		}
	}
	public int getMode() {return d_mode;}

	/**
	 * Default cycle is U-C-S-U. With checkAfterSemi it is U-S-C-U. Two-state mode flips unchecked
	 * to checked and any other state to unchecked.
	 */
	protected void incrState() {
		// U-C-S-U-C-S...
		if (d_mode == MODE_THREESTATE) {
			setState(((IntSupplier)() -> {
				if (d_checkAfterSemi) {
					switch (d_state) {
						case STATE_UNCHECKED: return STATE_SEMICHECKED;
						case STATE_CHECKED: return STATE_UNCHECKED;
						case STATE_SEMICHECKED: return STATE_CHECKED;
					}
				} else {
					switch (d_state) {
						case STATE_UNCHECKED: return STATE_CHECKED;
						case STATE_CHECKED: return STATE_SEMICHECKED;
						case STATE_SEMICHECKED: return STATE_UNCHECKED;
					}
				}
				// Reached only for a state outside the three constants.
				assert (false);
				return STATE_CHECKED;
			}).getAsInt());
		} else {
			setState(d_state == STATE_UNCHECKED ? STATE_CHECKED : STATE_UNCHECKED);
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent event) {
		// Any event other than ITEM_STATE_SET is taken as a click. The state advances before
		// listeners run, so getState() already gives the new value.
		if (!d_allowItemChangedFiring) return; // either caused by or part of a setState api call
		if (event.getID() == ITEM_STATE_SET) {
			// reraise as a regular item state change
			event = new ItemEvent(event.getItemSelectable(), ItemEvent.ITEM_STATE_CHANGED, event.getItem(), event.getStateChange());
		} else { // gen. by click
			incrState();
		}
		super.fireItemStateChanged(event);
	}

	@Override
	public void updateUI() {
		// updateUI can run during the superclass constructor, before our icon is installed, so the
		// type check is needed.
		super.updateUI();

		if (getIcon() instanceof MultiStateIcon)
			((MultiStateIcon) getIcon()).updateUI();
	}
}
