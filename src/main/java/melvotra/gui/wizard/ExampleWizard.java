/*
 * Runs a small demo wizard with three cards. main applies the system look and feel, builds a
 * WizardDlg around a Choice card and shows it modally. It never calls init, so every card receives
 * a null data bean and ignores it. Choice offers two grouped radio buttons, and its getNext turns
 * the selected one into a new Fight or Flee card. Fight and Flee each show one message and end the
 * sequence.
 */
package melvotra.gui.wizard;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.UIManager;

import melvotra.gui.GridBagUtil;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiRadioButton;

public class ExampleWizard {

	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		WizardDlg<Object> wd = new WizardDlg<>(null, "Choose Your Adventure!", "You face a troll.", new Choice());
		// Blocks until Finish or a confirmed Cancel hides the dialog. The returned status is
		// discarded.
		wd.doModal();
	}

	/** Example choice. */
	public static class Choice extends AWizardCard<Object> {

		/** Serialization ID */
		private static final long serialVersionUID = 3296886986308005746L;

		private final guiRadioButton d_fight;
		private final guiRadioButton d_flee;

		/** Constructs a new choice. */
		public Choice() {
			super("It's a really really big troll, too.");
			setLayout(new GridBagLayout());

			guiPanel radio = new guiPanel();
			GridBagUtil.add(this, radio, 0, 0, 1, 1, 
					12, 12, 12, 12, 
					0, 0.0, 0.0, 17);
			GridBagUtil.addGlue(this);
			d_fight = new guiRadioButton("Attack the troll bare-handed!");
			d_flee = new guiRadioButton("Run away. Run fast and far (with screaming).");
			// Grouping makes the two choices mutually exclusive, so getNext sees at most one of
			// them selected.
			ButtonGroup bg = new ButtonGroup();
			bg.add(d_fight);
			bg.add(d_flee);

			radio.setLayout(new GridBagLayout());
			GridBagUtil.add(radio, new guiLabel("What will you do?"), 0, 0, 2, 1, 
					12, 12, 0, 0, 
					0, 0.0, 0.0, 17);
			GridBagUtil.add(radio, d_fight, 0, 1, 1, 1, 
					12, 30, 0, 0, 
					0, 0.0, 0.0, 17);
			GridBagUtil.add(radio, d_flee, 0, 2, 1, 1, 
					0, 30, 0, 0, 
					0, 0.0, 0.0, 17);
			GridBagUtil.addGlue(radio);
		}

		@Override
		public Dimension getMaxCardSize() {
			// Builds throwaway Fight and Flee cards only to measure them, so the dialog packed
			// around this card can also hold either follow-up card. For example, if this card's
			// own size is 300x120, Fight is 250x80 and Flee is 380x80, the result is 380x120.
			return getMaxDimension(new Fight().getPreferredSize(), new Flee().getPreferredSize());
		}
		@Override
		public boolean isActionEnabled(Object dataBean, int action) {
			switch(action) {
			case ACTION_CANCEL: return true;
			case ACTION_FINISH: return false;
			// Neither button starts selected, so Next is reported unavailable until the user picks
			// one. Any unknown action code falls to the default false.
			case ACTION_NEXT: return d_fight.isSelected() || d_flee.isSelected();
			default: return false;
			}
		}

		@Override
		public void initFrom(Object data) {
		}

		@Override
		public void saveTo(Object data) {
		}

		@Override
		public void cancel() {
		}

		@Override
		public AWizardCard<Object> getNext() {
			// Each call builds a new card, so nothing typed into an earlier Fight or Flee instance
			// carries over. With no selection, null is returned.
			if (d_fight.isSelected()) return new Fight();
			if (d_flee.isSelected()) return new Flee();
			return null;
		}

	}

	/** Example fight. */
	public static class Fight extends AWizardCard<Object> {

		/** Serialization ID */
		private static final long serialVersionUID = -4032304161614697839L;

		/** Constructs a new fight. */
		public Fight() {
			super("You have chosen to fight the troll.");
			setLayout(new GridBagLayout());

			guiPanel message = new guiPanel();
			GridBagUtil.add(this, message, 0, 0, 1, 1, 
					12, 12, 12, 12, 
					0, 0.0, 0.0, 17);
			GridBagUtil.addGlue(this);

			message.setLayout(new GridBagLayout());
			GridBagUtil.add(message, new guiLabel("You die suddenly. With squashing."), 0, 0, 2, 1, 
					12, 12, 0, 0, 
					0, 0.0, 0.0, 17);
			GridBagUtil.addGlue(message);
		}

		@Override
		public boolean isActionEnabled(Object dataBean, int action) {
			switch(action) {
			case ACTION_CANCEL: return true;
			// This card has no successor, so Finish is offered. Next falls to the default false.
			case ACTION_FINISH: return true;
			default: return false;
			}
		}

		@Override
		public void initFrom(Object data) {
		}

		@Override
		public void saveTo(Object data) {
		}

		@Override
		public void cancel() {
		}

		@Override
		protected Dimension getMaxCardSize() {
			// getNext returns null here, so this yields the panel's own layout size rather than
			// calling this card's getPreferredSize again. That avoids endless recursion.
			return getMaxSizeThisOrNext();
		}

		@Override
		public AWizardCard<Object> getNext() {
			// A null next card marks this as a final card.
			return null;
		}

	}

	/** Example flee. */
	public static class Flee extends AWizardCard<Object> {

		/** Serialization ID */
		private static final long serialVersionUID = 449096105726273041L;

		/** Constructs a new flee. */
		public Flee() {
			super("You have chosen run from the troll.");
			setLayout(new GridBagLayout());

			guiPanel message = new guiPanel();
			GridBagUtil.add(this, message, 0, 0, 1, 1, 
					12, 12, 12, 12, 
					0, 0.0, 0.0, 17);
			GridBagUtil.addGlue(this);

			message.setLayout(new GridBagLayout());
			GridBagUtil.add(message, new guiLabel("You are overtaken by the troll. "
					+ "There's more screaming. You die."), 0, 0, 2, 1, 
					12, 12, 0, 0, 
					0, 0.0, 0.0, 17);
			GridBagUtil.addGlue(message);
		}

		@Override
		public boolean isActionEnabled(Object dataBean, int action) {
			switch(action) {
			case ACTION_CANCEL: return true;
			// Like Fight, this is a terminal card, so Finish and Cancel are on and Next is off.
			case ACTION_FINISH: return true;
			default: return false;
			}
		}

		@Override
		public void initFrom(Object data) {
		}

		@Override
		public void saveTo(Object data) {
		}

		@Override
		protected Dimension getMaxCardSize() {
			return getMaxSizeThisOrNext();
		}

		@Override
		public void cancel() {
		}

		@Override
		public AWizardCard<Object> getNext() {
			// No successor, so getMaxSizeThisOrNext uses only this card's own size.
			return null;
		}
	}
}
