/*
 * Builds an abstract Swing dialog with two lists side by side: model objects on the left, library
 * objects on the right, arrow buttons between them, and library management buttons under the
 * library list. The constructor lays out the components, wires the inner listener classes, and
 * starts with all selection-dependent buttons disabled. Each listener only forwards a click or a
 * Delete key release to an abstract hook, so subclasses do the real work. A shared selection
 * listener calls updateActions to keep the buttons in step with both lists. checkSaveNewLib reads
 * d_libUnsaved, and ManagerRenderer lets subclasses restyle each cell after default rendering.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import melvotra.Intl;

/**
 * The base class for multi-list library management dialogs We use the template
 * pattern here to hang some actions in appropriate places.
 */
public abstract class ALibraryDlg<T> extends guiDialog {

	protected JList<T> d_modelObjs;
	protected JList<T> d_libObjs;
	protected JButton d_loadFromLibBtn;
	protected JButton d_saveToLibBtn;
	protected JButton d_chooseLibBtn;
	protected JButton d_saveLibBtn;
	protected JButton d_newLibBtn;
	protected JButton d_deleteModelObjBtn;
	protected JButton d_deleteLibObjBtn;
	protected guiLabel d_libLbl;
	protected guiPanel d_libPanel;
	protected JScrollPane d_libSP;
	/**
	 * Read by checkSaveNewLib; it is set true only by subclasses, since nothing in this class
	 * changes it.
	 */
	protected boolean d_libUnsaved = false;

	public ALibraryDlg(JFrame frame, String title) {

		super(frame, Intl.intl(title),
				16);

		// Both lists start empty, backed by the mutable DefaultListModel.
		this.d_modelObjs = new JList<>(new DefaultListModel<T>());
		this.d_libObjs = new JList<>(new DefaultListModel<T>());
		JScrollPane modelList = new JScrollPane(this.d_modelObjs);
		this.d_libSP = new JScrollPane(this.d_libObjs);
		// Keeping the vertical bar always visible means the list width does not jump when the item
		// count grows past the view.
		modelList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.d_libSP.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// use backing store scrolling
		modelList.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		this.d_libSP.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);

		// limit the contol to fit
		int releventBtnHeight = 200;
		// Both scroll panes share one preferred size, 170 by 200, so the two columns line up.
		Dimension listSize = new Dimension(170, releventBtnHeight);
		this.d_libSP.setPreferredSize(listSize);
		modelList.setPreferredSize(listSize);

		// The arrows point the way objects move: "<--" copies library objects into the model and
		// "-->" copies model objects into the library, matching the listeners attached below.
		this.d_loadFromLibBtn = new JButton("<--");
		this.d_saveToLibBtn = new JButton("-->");
		this.d_chooseLibBtn = new JButton(Intl.intl("Load Library..."));
		this.d_saveLibBtn = new JButton(Intl.intl("Save Current Library..."));
		this.d_newLibBtn = new JButton(Intl.intl("Create New Library"));
		this.d_deleteModelObjBtn = new JButton(Intl.intl("Delete Selected Objects..."));
		this.d_deleteLibObjBtn = new JButton(Intl.intl("Delete Selected Objects..."));

		// Only these five buttons get listeners here; the two delete buttons are wired further
		// down together with their key listeners.
		this.d_chooseLibBtn.addActionListener(new LoadLibraryAction());
		this.d_saveToLibBtn.addActionListener(new SaveToLibraryAction());
		this.d_loadFromLibBtn.addActionListener(new LoadFromLibraryAction());
		this.d_saveLibBtn.addActionListener(new SaveLibraryAction());
		this.d_newLibBtn.addActionListener(new CreateLibraryAction());

		guiLabel scrollLabel = new guiLabel(Intl.intl("Current Model"));
		this.d_libLbl = new guiLabel(Intl.intl("Library - \"untitled\""));

		// make preferred width of the label the same as the width of the list.
		Dimension labelSize = this.d_libLbl.getPreferredSize();
		// The label's width is forced to the list width so a long library name cannot widen the
		// library column.
		labelSize.width = listSize.width;
		this.d_libLbl.setPreferredSize(labelSize);

		// layer components
		// first the library side
		int row = 0;

		// Has to run after d_libLbl, d_libSP and the library buttons exist, because it places
		// them, and before d_libPanel is added to the middle panel below.
		this.addLibPanel();

		row = 0;
		// center
		guiPanel left = new guiPanel(new GridBagLayout());
		// The left column stacks label, list and delete button in rows 0 to 2; only the list gets
		// vertical weight, so it absorbs any extra height.
		GridBagUtil.add(left, scrollLabel, 0, row++, 1,
				1, 0, 12, 6, 12,
				GridBagConstraints.HORIZONTAL, (float) 1.0, 0.0f,
				GridBagConstraints.WEST);// resizes horizontal, keeps
		// vertical same
		GridBagUtil.add(left, modelList, 0, row++, 1,
				1, 0, 12, 6, 12,
				GridBagConstraints.BOTH, (float) 1.0, (float) 1.0,
				GridBagConstraints.WEST);// resizes nicely
		GridBagUtil.add(left, this.d_deleteModelObjBtn, 0, row++, 1,
				1, 0, 12, 6, 12,
				GridBagConstraints.HORIZONTAL, (float) 1.0, 0.0f,
				GridBagConstraints.WEST);// resizes horizontal, keeps
		// vertical same
		JPanel buttonPane = new JPanel(new GridLayout(2, 1, 0, 6));

		buttonPane.add(this.d_loadFromLibBtn);
		buttonPane.add(this.d_saveToLibBtn);

		guiPanel middle = new guiPanel(new GridBagLayout());
		row = 0;
		// All three columns sit in grid row 1 and span 4 rows; the model and library columns
		// stretch vertically while the arrow pane keeps its size.
		GridBagUtil.add(middle, left, 0, row + 1, 1, 4, 0, 0, 6, 0,
				GridBagConstraints.VERTICAL, 0, 1.0f, GridBagConstraints.WEST);

		GridBagUtil.add(middle, buttonPane, 1, row + 1, 1, 4, 0, 0, 6, 0,
				GridBagConstraints.NONE, 0.0f, 0.0f, GridBagConstraints.WEST);// hold
		// size

		GridBagUtil.add(middle, this.d_libPanel, 2, row + 1, 1, 4, 0, 0,
				6, 0, GridBagConstraints.VERTICAL, 0.0f, 1.0f, GridBagConstraints.WEST);// resizes
		// vertically

		// then add them both together
		guiPanel dp = this.getDialogPane();
		dp.setLayout(new GridBagLayout());
		row = 2;
		GridBagUtil.add(dp, middle, 0, row, 10, 1, 0, 0, 6, 6,
				GridBagConstraints.BOTH, (float) 1.0, (float) 1.0,
				GridBagConstraints.WEST);// resizes nicely

		// add necessary listeners
		ListSelectionListener selectionListener = new ListSelectionListener() {
			// A single listener serves both lists, so a selection change in either one
			// re-evaluates all four dependent buttons.
			@Override
			public void valueChanged(ListSelectionEvent event) {

				updateActions();
			}
		};

		this.d_modelObjs.addListSelectionListener(selectionListener);
		this.d_libObjs.addListSelectionListener(selectionListener);

		// Each delete object is both a key listener and an action listener, so the button and the
		// Delete key reach the same hook.
		DeleteModelObjectsAction modelDeleteListener = new DeleteModelObjectsAction();
		DeleteLibraryObjectsAction libDeleteListener = new DeleteLibraryObjectsAction();

		this.d_modelObjs.addKeyListener(modelDeleteListener);
		this.d_libObjs.addKeyListener(libDeleteListener);
		this.d_deleteLibObjBtn.addActionListener(libDeleteListener);
		this.d_deleteModelObjBtn.addActionListener(modelDeleteListener);

		ManagerRenderer renderer = new ManagerRenderer();

		this.d_modelObjs.setCellRenderer(renderer);
		this.d_libObjs.setCellRenderer(renderer);

		// Both lists start with no selection, so these match what updateActions would compute;
		// after this they are enabled only through the selection listener.
		this.d_saveToLibBtn.setEnabled(false);
		this.d_loadFromLibBtn.setEnabled(false);
		this.d_deleteModelObjBtn.setEnabled(false);
		this.d_deleteLibObjBtn.setEnabled(false);
	}

	protected void addLibPanel() {
		int row = 0;
		this.d_libPanel = new guiPanel(new GridBagLayout());
		GridBagUtil.add(this.d_libPanel, this.d_libLbl, 0, row++, 1, 1, 0, 12,
				6, 12, GridBagConstraints.HORIZONTAL, (float) 1.0, 0.0f,
				GridBagConstraints.WEST);// resizes horizontal, keeps vertical
		// same
		GridBagUtil.add(this.d_libPanel, this.d_libSP, 0, row++, 1, 1, 0, 12,
				6, 12, GridBagConstraints.BOTH, (float) 1.0, (float) 1.0,
				GridBagConstraints.WEST);// resizes nicely
		GridBagUtil.add(this.d_libPanel, this.d_newLibBtn, 0, row++, 1, 1, 0,
				12, 6, 12, GridBagConstraints.HORIZONTAL, (float) 1.0, 0.0f,
				GridBagConstraints.WEST);// resizes horizontal, keeps vertical
		// same
		GridBagUtil.add(this.d_libPanel, this.d_chooseLibBtn, 0, row++, 1, 1,
				0, 12, 6, 12, GridBagConstraints.HORIZONTAL, (float) 1.0, 0.0f,
				GridBagConstraints.WEST);// resizes horizontal, keeps vertical
		// same
		GridBagUtil.add(this.d_libPanel, this.d_saveLibBtn, 0, row++, 1, 1, 0,
				12, 6, 12, GridBagConstraints.HORIZONTAL, (float) 1.0, 0.0f,
				GridBagConstraints.WEST);// resizes horizontal, keeps vertical
		// same
		GridBagUtil.add(this.d_libPanel, this.d_deleteLibObjBtn, 0, row++, 1,
				1, 0, 12, 6, 12, GridBagConstraints.HORIZONTAL, (float) 1.0,
				0.0f, GridBagConstraints.WEST);// resizes horizontal, keeps
		// vertical same
	}

	/**
	 * Transfer and delete for one list depend only on that list's selection: for example,
	 * selecting a library item enables "<--" and the library delete button, and leaves the
	 * model-side buttons as they were.
	 */
	protected void updateActions() {
		boolean selModelObjs = !this.d_modelObjs.isSelectionEmpty();
		boolean selLibObjs = !this.d_libObjs.isSelectionEmpty();

		this.d_deleteLibObjBtn.setEnabled(selLibObjs);
		this.d_loadFromLibBtn.setEnabled(selLibObjs);
		this.d_deleteModelObjBtn.setEnabled(selModelObjs);
		this.d_saveToLibBtn.setEnabled(selModelObjs);
	}

	@Override
	public void setVisible(boolean vis) {
		super.setVisible(vis);
	}

	/**
	 * Prompt for and load a library MODEL. The UI is loaded via loadLibraryUI().
	 * return true if a library model was loaded
	 */
	protected abstract boolean loadLibraryModel();

	/**
	 * Resets UI based on the library model
	 */
	protected abstract void loadLibraryUI();

	/**
	 * Returns whether the caller may go on. With nothing unsaved, or when the user answers No, it
	 * returns true; Yes returns whatever saveLibrary reports, so a failed save stops the caller;
	 * Cancel or closing the prompt returns false.
	 */
	protected boolean checkSaveNewLib() {
		if (this.d_libUnsaved) {
			int n = JOptionPane
					.showConfirmDialog(
							this,
							Intl.intl("The current library has not been saved.  Would you like to do so now?"), //$NON-NLS-1$
							Intl.intl("Save New Library") + "?", //$NON-NLS-1$ //$NON-NLS-2$
							JOptionPane.YES_NO_CANCEL_OPTION);

			if (n == JOptionPane.YES_OPTION)
				return this.saveLibrary();
			else if (n == JOptionPane.CANCEL_OPTION
					|| n == JOptionPane.CLOSED_OPTION)
				return false;
		}
		return true;
	}

	protected abstract void saveToLibrary();

	protected abstract void loadFromLibrary();

	protected abstract boolean saveLibrary();

	protected abstract void createLibrary();

	/**
	 * Called by ManagerRenderer after default rendering, with the renderer itself, so subclasses
	 * can change the text, icon or colours of the component that is returned.
	 */
	protected abstract void decorateCells(ManagerRenderer renderer,
			JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus);

	protected abstract void deleteModObjs();

	protected abstract void deleteLibObjs();

	public class CreateLibraryAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			createLibrary();
		}
	}

	/**
	 * Clicking the library delete button and releasing Delete in the library list both end in
	 * deleteLibObjs.
	 */
	public class DeleteLibraryObjectsAction extends KeyAdapter implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			
			deleteLibObjs();
		}

		@Override
		public void keyReleased(KeyEvent e) {
			
			// Only Delete triggers deletion; any other key goes to KeyAdapter's empty default.
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				deleteLibObjs();
			}
			else {
				super.keyReleased(e);
			}
		}
	}

	public class DeleteModelObjectsAction extends KeyAdapter implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			deleteModObjs();		
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Same routing as the library version, but it deletes from the model list.
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				deleteModObjs();
			}
			else {
				super.keyReleased(e);
			}
		}
	}

	public class LoadFromLibraryAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			loadFromLibrary();
		}
	}

	public class LoadLibraryAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The UI is refreshed only when a library model was actually loaded, so cancelling the
			// prompt leaves the library list as it was.
			if (loadLibraryModel())
				loadLibraryUI();
		}
	}

	public class ManagerRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -7049889130747457100L;

		@Override
		public Component getListCellRendererComponent(JList<?> list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			
			// The superclass sets the text, colours and border for the selection and focus state
			// on this same label, which decorateCells then adjusts.
			super
					.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);
			
			decorateCells(this, list, value, index, isSelected, cellHasFocus);
			
			return this;
		}
	}

	public class SaveLibraryAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The result of saveLibrary is ignored here, unlike in checkSaveNewLib, where it
			// decides whether to continue.
			saveLibrary();
		}
	}

	public class SaveToLibraryAction implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			saveToLibrary();
		}
	}
}
