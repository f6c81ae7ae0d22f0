package melvotra.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import melvotra.Intl;

/**
 * Application-wide text field to be used in place of JTextField. Adds a right-click edit menu, select-all on focus
 * and optional validation when focus is lost.
 */
public abstract class guiField extends JTextField implements Modifiable, Validateable
{
	private static final long	serialVersionUID	= -7408629154706139124L;
	private final static String		CUT					= "cut-to-clipboard";
	private final static String		COPY				= "copy-to-clipboard";
	private final static String		PASTE				= "paste-from-clipboard";
	private final static String		DELETE_SELECTION	= "delete-selection";
	private final static String		SELECT_ALL			= "select-all";
	boolean							d_selectAll;
	boolean							d_validate			= false;

	private Map<Object, Action>		d_rightClickMenuActions;
	private JPopupMenu				d_rightClickMenu;

	/**
	 * Sets a default width and left alignment and installs the focus and mouse handling.
	 */
	public guiField()
	{
		super();
		d_selectAll = true;
		Dimension size = getPreferredSize();
		// Width is fixed at 90 pixels. The height stays the default computed for the font.
		setPreferredSize(new Dimension(90, size.height));
		setHorizontalAlignment(JTextField.LEFT);
		addFocusListener(new FocusAdapter() {
			/* (non-Javadoc)
			 * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
			 */
			@Override
			public void focusGained(FocusEvent pE)
			{
				// Deferred so that a mouse press arriving with this focus change can clear
				// d_selectAll before the check runs. A click then places the caret instead of
				// selecting all the text.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run()
					{
						if (d_selectAll)
						{
							selectAll();
						}
					}
				});
			}

			/* (non-Javadoc)
			 * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
			 */
			@Override
			public void focusLost(FocusEvent pE)
			{
				// Temporary focus losses, such as another window taking focus briefly, neither
				// re-arm select-all nor trigger validation.
				if (!pE.isTemporary())
				{
					// Re-armed so the next focus gain, for example by tabbing in, selects all
					// again.
					d_selectAll = true;
					if (d_validate)
					{
						validateData();
					}
				}
			}
		});

		addMouseListener(new MouseAdapter() {
			/* (non-Javadoc)
			 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
			 */
			@Override
			public void mousePressed(MouseEvent pE)
			{
				// A click means the user is positioning the caret, so select-all stays off until
				// focus is lost permanently.
				d_selectAll = false;
				// The popup trigger fires on press on some platforms and on release on others, so
				// both events are checked.
				maybeShowPopup(pE);
			}

			/* (non-Javadoc)
			 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseReleased(MouseEvent pE)
			{
				maybeShowPopup(pE);
			}

			private void maybeShowPopup(MouseEvent pE)
			{
				Component c = pE.getComponent();
				// Disabled fields never show the menu.
				if (c.isEnabled() && pE.isPopupTrigger())
				{
					final JPopupMenu m = getRightClickMenu();
					m.setLocation(pE.getPoint());
					m.show(c, pE.getX(), pE.getY());
				}
			}
		});
	}

	/**
	 * Creates the menu as needed
	 * 
	 * @return the right click menu
	 * @see javax.swing.text.DefaultEditorKit for a list of defaults
	 */
	final JPopupMenu getRightClickMenu()
	{
		// The menu and its actions are built once. Their enabled states below are recomputed every
		// time the menu is shown.
		if (d_rightClickMenu == null)
		{
			{
				d_rightClickMenu = new JPopupMenu();
				d_rightClickMenuActions = new HashMap<Object, Action>();

				//Construct actions as we do their menu items
				Action action = new DefaultEditorKit.CutAction();
				action.putValue(Action.NAME, Intl.intl("Cut"));
				Action copyAction = new DefaultEditorKit.CopyAction();
				copyAction.putValue(Action.NAME, Intl.intl("Copy"));
				Action pasteAction = new DefaultEditorKit.PasteAction();
				pasteAction.putValue(Action.NAME, Intl.intl("Paste"));
				Action deleteAction = new AbstractAction(Intl.intl("Delete"))
				{
					private static final long	serialVersionUID	= 7361904398991143122L;

					@Override
					public void actionPerformed(ActionEvent pE)
					{
						replaceSelection("");
					}
				};
				Action selectAllAction = new AbstractAction(Intl.intl("Select All"))
				{
					private static final long	serialVersionUID	= 4420351387672631680L;

					@Override
					public void actionPerformed(ActionEvent pE)
					{
						selectAll();
					}
				};

				d_rightClickMenuActions.put(CUT, action);
				d_rightClickMenuActions.put(COPY, copyAction);
				d_rightClickMenuActions.put(PASTE, pasteAction);
				d_rightClickMenuActions.put(DELETE_SELECTION, deleteAction);
				d_rightClickMenuActions.put(SELECT_ALL, selectAllAction);

				d_rightClickMenu.add(action);
				d_rightClickMenu.add(copyAction);
				d_rightClickMenu.add(pasteAction);
				d_rightClickMenu.add(deleteAction);
				d_rightClickMenu.addSeparator();
				d_rightClickMenu.add(selectAllAction);
			}
		}

		// Null when nothing is selected, which the enabling rules below rely on.
		String selectedText = getSelectedText();
		boolean editable = isEnabled() && isEditable();

		d_rightClickMenuActions.get(CUT).setEnabled(selectedText != null && editable);
		d_rightClickMenuActions.get(COPY).setEnabled(selectedText != null);
		d_rightClickMenuActions.get(PASTE).setEnabled(editable);
		d_rightClickMenuActions.get(DELETE_SELECTION).setEnabled(selectedText != null && editable);
		// Select All is offered only when there is text and it is not already wholly selected. For
		// example, with text "abc" and selection "abc" it is disabled; with selection "ab" it is
		// enabled.
		d_rightClickMenuActions.get(SELECT_ALL).setEnabled(
			!getText().isEmpty() && (selectedText == null || selectedText.length() < getText().length()));

		return d_rightClickMenu;
	}

	public void setAutoValidate(boolean pFlag)
	{
		d_validate = pFlag;
	}

	/**
	 * Displays a warning MessageBox, usually for invalid entries.
	 * 
	 * @param pMessage text of message box
	 */
	protected void showMessageBox(String pMessage)
	{
		showMessageBox(pMessage, false);
	}

	/**
	 * Displays a warning MessageBox, usually for invalid entries.
	 * 
	 * @param pMessage text of message box
	 * @param pDisableFocusListeners if true, this field's focus listeners are removed while the message box is shown
	 */
	protected void showMessageBox(String pMessage, boolean pDisableFocusListeners)
	{
		// Removing the listeners keeps the focus moving to the dialog and back from firing
		// focusLost again, which could re-validate and show another box. They are re-added in the
		// same order.
		FocusListener[] focusObjects = null;
		if (pDisableFocusListeners)
		{
			focusObjects = getFocusListeners();
			for (FocusListener focusListener : focusObjects)
			{
				removeFocusListener(focusListener);
			}
		}

		JOptionPane.showMessageDialog((Window) SwingUtilities.getAncestorOfClass(Window.class, this), pMessage, Intl
			.intl("Invalid Entry"), JOptionPane.WARNING_MESSAGE);

		if (pDisableFocusListeners)
		{
			for (FocusListener focusListener : focusObjects)
			{
				addFocusListener(focusListener);
			}
		}
	}

	/**
	 * Focus is requested after the pending events have been processed.
	 */
	protected void requestFocusHack()
	{
		//Request focus later on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				requestFocus();
			}
		});
	}

	/**
	 * Validates the entry with both flags set.
	 * 
	 * @return the result of {@link #validateData(boolean, boolean)}
	 * @deprecated see {@link #validateData(boolean, boolean)}
	 */
	@Deprecated
	public boolean validateData()
	{
		// With auto-validate on, this is what runs on each permanent focus loss.
		return validateData(true, true);
	}
}
