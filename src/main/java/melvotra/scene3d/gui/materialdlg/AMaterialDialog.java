package melvotra.scene3d.gui.materialdlg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import melvotra.Intl;
import melvotra.gui.DlgListener;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.Events;
import melvotra.util.IEventObserver;
import melvotra.util.IEventRecord;

/**
 * This class implements the dialog used to create and edit materials. It can be
 * subclassed to offer a specialized and dedicated UI.
 *
 * @param <TMaterial>
 *            The material class that this dialog is dedicated to.
 * @param <TMatDB>
 *            The material database.
 */
public abstract class AMaterialDialog<TMaterial extends IAdvancedMaterial, TMatDB extends IMaterialDB> extends guiDialog
		implements DlgListener, IEventObserver {
	private static final long serialVersionUID = 1L;

	private final Events d_events;
	private final Class<TMaterial> d_materialClass;

	/** The list of materials currently available to the user to select. */
	protected List<TMaterial> d_materials;

	/** The currently selected material, or null if none. */
	protected TMaterial d_choice;

	/** The texture DB that this dialog is using. */
	protected final TMatDB d_texDB;

	/** The editor panel. */
	final AMaterialDialog$EditorPnl d_editor;

	/**
	 * This stores the materials as an "icon list".
	 */
	private final AMaterialDialog$IconsPanel d_iconsPanel;

	/** Buttons for interacting with materials used for this dialog. */
	private final JButton d_removeBtn, d_removeUnusedBtn;

	public static final String MATERIAL_DLG_VIEW = "MaterialDlg.View", LIST_OPTION = "list option",
			ICONS_OPTION = "icons option";

	/**
	 * Called by the "remove unused" button to remove any unused materials.
	 * 
	 * @param e
	 *            The event that triggered this action.
	 */
	protected abstract void actionRemoveUnused(ActionEvent e);

	/**
	 * Called when the user presses the "New..." button on the "gallery" dialog.
	 * 
	 * @param e
	 *            The event that triggered this action.
	 */
	protected abstract void actionNew(ActionEvent e);

	/**
	 * Called when the user presses the "Import" button to import materials into
	 * the gallery.
	 * 
	 * @param e
	 *            The event that triggered this action.
	 */
	protected abstract void actionImport(ActionEvent e);

	/**
	 * Called when the user presses the "Remove" button to remove the currently
	 * selected material from the gallery.
	 * 
	 * @param e
	 *            The event that triggered this action.
	 */
	protected abstract void actionRemove(ActionEvent e);

	/**
	 * Applies the given values to a material.
	 * 
	 * @param material
	 *            The material to update.
	 * @param width
	 *            The first length value.
	 * @param height
	 *            The second length value.
	 * @param attrs
	 *            The material attributes to apply.
	 * @param parent
	 *            The component to use as parent for any messages.
	 */
	protected abstract void commitMaterial(TMaterial material, UnitDouble width, UnitDouble height, IMatAttrs attrs,
			Component parent);

	/**
	 * Return the length unit present in units to use in this dialog.
	 * 
	 * @return The length unit to be present in the combo box as a valid value.
	 */
	protected abstract IUnitSrc getLengthUnit();

	/**
	 * Return the percentage unit present in units to use in this dialog.
	 * 
	 * @return The percentage unit to be present in the combo box as a valid
	 *         value.
	 */
	protected abstract IUnitSrc getPercentageUnit();

	/**
	 * Return the unitless unit present in units to use in this dialog.
	 * 
	 * @return The unitless unit to be present in the combo box as a valid value.
	 */
	protected abstract IUnitSrc getUnitlessUnit();

	/**
	 * This provides a texture-based MatAttrs object, which is what new materials
	 * are initialized with.
	 * 
	 * @return A new MatAttrs object with a diffuse texture mapping set.
	 */
	@SuppressWarnings("deprecation")
	protected static MatAttrs newAttrs(final Texture tex) {
		// New materials map the texture to the diffuse channel and redirect ambient to diffuse.
		// The options value is the default with one extra bit set.
		return new MatAttrs(IMatAttrs.DIFFUSE_TEXTURE, tex, IMatAttrs.AMBIENT_REDIRECT, MatChannel.DIFFUSE,
				IMatAttrs.OPTIONS, IMatAttrs.OPTIONS.defVal.intValue() | IMatAttrs.OPT_USE_DX_NORMALS);
	}

	/**
	 * Creates a new material dialog box.
	 * 
	 * @param container
	 *            The parent frame.
	 * @param title
	 *            the title of the window.
	 * @param events
	 *            The event object to watch for changes to materials.
	 * @param mtlClass
	 *            The material class used by this instance of the dialog.
	 * @param TMatDB
	 *            The texture DB.
	 * @param selection
	 *            The initial selection to display.
	 * @param showNone
	 *            True to include "None" as an option in the UI.
	 */
	public AMaterialDialog(final JFrame container, final String title, final Events events,
			final Class<TMaterial> mtlClass, final TMatDB TMatDB, final TMaterial selection, final boolean showNone) {
		super(container, title, OK | APPLY | CANCEL);

		// This dialog might need to monitor events
		d_events = events;

		// This dialog is resizable to allow users to see more materials
		super.setResizable(true);

		// Store the material class
		d_materialClass = mtlClass;

		// As an added precaution, no material is set just yet
		d_choice = null;

		// Store important state
		d_texDB = TMatDB;

		// Create the editor panel
		d_editor = new AMaterialDialog$EditorPnl(this);

		// Create buttons
		d_removeBtn = new JButton(new AMaterialDialog$RemoveAction(this));
		d_removeUnusedBtn = new JButton(new AMaterialDialog$RemoveUnusedAction(this));
		final JButton importBtn = new JButton(new AMaterialDialog$ImportAction(this));
		final JButton newBtn = new JButton(new AMaterialDialog$NewAction(this));

		// Displays materials on the form
		d_iconsPanel = new AMaterialDialog$IconsPanel(d_editor);
		// This preferred size is the starting size of the material list side of the split pane.
		d_iconsPanel.setPreferredSize(new Dimension(200, 400));

		// Create controls panel
		final guiPanel cp = new guiPanel();
		final GridBagHelper vh = new GridBagHelper(cp);
		// Only the icons panel gets weights here. The buttons below are added as filled rows.
		vh.addRow(d_iconsPanel, new int[] { 0, 1 }, new double[] { 1.0, 1.0 });
		vh.addFilledRow(newBtn);
		vh.addFilledRow(importBtn);
		vh.addFilledRow(d_removeBtn);
		vh.addFilledRow(d_removeUnusedBtn);

		// Create the split pane
		final JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cp, d_editor);

		// Position controls
		final Container dlg = super.getDialogPane();
		dlg.setLayout(new GridBagLayout());
		GridBagUtil.add(dlg, sp, 0, 0, 3, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1, 1);
		addDlgListener(this);

		// Use ESC to hide window
		final CloseListener cl = new CloseListener(this);
		// ESC and the window close box both go through CloseListener, so unsaved edits get the
		// same handling either way. Any existing ESC binding is unregistered first so this one
		// replaces it.
		final KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().unregisterKeyboardAction(ks);
		getRootPane().registerKeyboardAction(cl, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The window must not hide on its own before the prompt runs. The base cancel listener is
		// removed so closing the window does not also run the cancel handling.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		removeWindowListener(d_cancelListener);
		addWindowListener(cl);

		// Now monitor events
		events.addObserver(this);

		// Add a listener to the list
		d_iconsPanel.addItemListener(new ChoiceListener(this));

		// Create initial list
		updateMaterialsList(showNone);
		// The list must be built before the initial selection is applied.
		setChoice(selection);
	}

	/**
	 * Override to remove this dialog from the observers of the Events object when
	 * it is hidden.
	 * 
	 * @param visible
	 *            True to show the dialog, false to hide it.
	 */
	@Override
	public void setVisible(boolean visible) {
		// Showing requires that this dialog still be registered as an observer.
		assert !visible || d_events.isObserver(this) : String.format("%s must not be opened more than once.",
				getClass().getSimpleName());
		super.setVisible(visible);

		// Remove this observer if hiding
		if (!visible)
			d_events.removeObserver(this);
	}

	/**
	 * Checks if it is OK to save the editor and if the user agreed, does so.
	 * 
	 * @return True if saving the attribute seems to have worked.
	 */
	protected final boolean preSave() {
		// This returns false on Cancel, on a failed save, or when the prompt is closed. No
		// discards the edits by reloading the editor from d_choice.
		if (d_editor.isModified()) {
			// Ask the user if s/he wants to save the material
			switch (showConfirm()) {
			case JOptionPane.CANCEL_OPTION:
				return false;
			case JOptionPane.NO_OPTION:
				// Reinitialize editor
				d_editor.init(d_choice);
				break;
			case JOptionPane.YES_OPTION:
				// Save changes
				return handleYes();
			default:
				return false;
			}
		}

		// Nobody cancelled
		return true;
	}

	/**
	 * This shows a confirmation dialog asking the user about the OK to continue.
	 * 
	 * @return The appropriate option provided by JOptionPane.XXX constants.
	 */
	public int showConfirm() {
		final IAdvancedMaterial mtl = d_choice;
		// This reads d_choice's name, so call it only while a material is selected.
		return JOptionPane.showConfirmDialog(this, String.format(Intl.intl("Save changes to: %s?"), mtl.getName()));
	}

	/**
	 * Saves the editor's values to the current material when the user answers yes
	 * to a prompt.
	 * 
	 * @return Whether to process the event any further.
	 */
	protected boolean handleYes() {
		// On invalid data the editor is reloaded from d_choice, which discards the user's edits,
		// and the caller must stop.
		if (!d_editor.validateData(true, true)) {
			// Invalid data, restore the editor
			setChoice(d_choice);
			return false;
		}

		// Otherwise, apply new values to existing object
		d_editor.commit(d_choice, false);
		return true;
	}

	@Override
	public void okPressed() {
		// OK commits exactly as Apply does.
		applyPressed();
	}

	@Override
	public void applyPressed() {
		// If something changed, commit it to d_choice
		if (d_editor.isModified()) {
			// Unlike handleYes, this commits without calling validateData.
			d_editor.commit(d_choice, false);

			// Update icon display
			d_iconsPanel.repaint();
		}
	}

	@Override
	public void cancelPressed() {
		// Don't care
	}

	@Override
	public void helpPressed() {
	}

	@Override
	public void resetPressed() {
		// Don't care
	}

	@Override
	public void closePressed() {
		// Cancel or a closed prompt discards the edits and keeps the dialog open. No discards the
		// edits and hides the dialog. Yes hides the dialog only if the save succeeded.
		if (d_editor.isModified()) {
			switch (showConfirm()) {
			case JOptionPane.CANCEL_OPTION:
			default:
				// Get the user out of trouble
				setChoice(d_choice);
				break;
			case JOptionPane.NO_OPTION:
				// Get the user out of trouble and close
				setChoice(d_choice);
				setVisible(false);
				break;
			case JOptionPane.YES_OPTION:
				// Save
				if (handleYes()) {
					// Update list of materials
					setChoice(d_choice);
					setVisible(false);
				} else
					// Restore the current material if saving failed
					setChoice(d_choice);
				break;
			}
		} else
			// Close off
			setVisible(false);
	}

	/**
	 * Gets the current selected entry for this material list.
	 * 
	 * @return The selected entry, or null if none.
	 */
	public TMaterial getSelectedEntry() {
		return d_choice;
	}

	/**
	 * Various internal states depend on the actual selection, so ensure that it is
	 * done right.
	 * 
	 * @param material
	 *            The new material to make a choice out of.
	 */
	protected void setChoice(TMaterial material) {
		// Store value
		d_choice = material;
		// d_choice is stored before the panel selection changes. That way the resulting item event
		// matches d_choice, and ChoiceListener ignores it.
		d_removeBtn.setEnabled(d_choice != null);
		d_iconsPanel.setSelectedItem(material);
		d_editor.init(material);

		// Nothing left to do if no material selected
		if (material == null)
			return;

		// Update image buttons with the most common texture folder
		final IMatAttrs attrs = d_choice.getAttributes();
		// Count how many channel textures live in each folder. The most used folder becomes the
		// default start folder for the image buttons. For example, diffuse and bump textures in
		// folder A and specular in folder B make A the default, with a count of 2.
		final Map<File, Integer> frequency = new HashMap<>();
		for (MatChannel chan : MatChannel.values()) {
			final Texture texObj = attrs.getTexture(chan);
			if (texObj == null)
				continue;
			String imgPath = texObj.image.getFilename();
			if (imgPath == null)
				continue;
			// Textures without a file name or a parent folder are not counted.
			File dir = new File(imgPath).getParentFile();
			if (dir == null)
				continue;
			try {
				// Canonical paths let two spellings of the same folder count together. If this
				// fails, the path as given is counted instead.
				dir = dir.getCanonicalFile();
			} catch (IOException ex) {
			}

			// File objects contain a string so hash codes, equals() are well
			// implemented
			frequency.merge(dir, 1, Integer::sum);
		}

		// No point in adding a most frequent if nothing is there
		if (frequency.isEmpty())
			return;

		// Get the folder with most references
		File mostFreqDir = frequency.entrySet().stream()
				.max((e1, e2) -> Integer.compare(e1.getValue(), e2.getValue()))
				.map(entry -> entry.getKey()).get();
		getImageBtnListener().setDefaultFile(mostFreqDir);
	}

	/**
	 * The minimum size is pinned to the preferred size as it stands at call time, so layouts
	 * cannot shrink the component below it.
	 */
	static <T extends JComponent> T cinit(final T comp) {
		comp.setMinimumSize(comp.getPreferredSize());
		return comp;
	}

	protected abstract IImageBtnListener getImageBtnListener();

	/**
	 * A utility function to display exception as error.
	 * 
	 * @param ex
	 *            The exception that occurred.
	 * @param msg
	 *            The message to show.
	 */
	protected void showException(Exception ex, String msg) {
		guiUtil.showError(this, Intl.intl("Error"), msg, ex);
	}

	/**
	 * Retrieves a list of materials and set it as choices.
	 * 
	 * @param showNone
	 *            Whether to include "None" as a choice or not.
	 */
	protected void updateMaterialsList(boolean showNone) {
		// Get all materials
		d_materials = new ArrayList<>(d_texDB.flatten(d_materialClass));

		// Optionally offer "None" as a choice
		if (showNone)
			d_materials.add(null);

		// And then sort
		sortMaterials();
		// The panel gets its own copy, so later edits to d_materials do not change it.
		d_iconsPanel.update(new ArrayList<>(d_materials));
	}

	private void sortMaterials() {
		Collections.sort(d_materials, new MaterialComparator(this));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void update(final Events events) {
		// Only events for this dialog's material class are handled.
		final IEventRecord record = events.getEvents(d_materialClass);

		// Track whether the list changed and whether it needs sorting
		boolean changeListed = false, addSorted = false;
		IAdvancedMaterial eventChoice = d_choice;

		// Select the first added material if nothing is selected
		for (IAdvancedMaterial mat : (Set<IAdvancedMaterial>) record.getAddedObjs()) {
			// The first added material is selected only when nothing was selected.
			if (eventChoice == null)
				eventChoice = mat;
			d_materials.add((TMaterial) mat);

			// Need to reorder and repaint
			changeListed = addSorted = true;
		}

		// Clean up any selection that was removed
		for (IAdvancedMaterial mat : (Set<IAdvancedMaterial>) record.getRemovedObjs()) {
			// If the current material was removed, the selection becomes null.
			if (mat.equals(d_choice))
				eventChoice = null;
			d_materials.remove(mat);

			// Need to repaint
			changeListed = true;
		}

		// Will need to repaint if either additions or deletions changed the list of
		// materials
		if (addSorted)
			sortMaterials();
		if (changeListed) {
			// A change in membership rebuilds the whole panel. Otherwise only the changed objects
			// are refreshed, so the selection and position are kept.
			d_iconsPanel.update(new ArrayList<IAdvancedMaterial>(d_materials));
			repaint();
		} else {
			// Apply changes to GUI but keep the selection and position the same
			Set changedObjs = record.getChangedObjs();
			if (!changedObjs.isEmpty())
				d_iconsPanel.refresh(changedObjs);
		}

		// Update "current" choice
		if (eventChoice != d_choice || !d_editor.isModified()
				|| record.getChangedObjs().contains(d_choice))
			setChoice((TMaterial) eventChoice);
		else
			d_iconsPanel.setSelectedItem(d_choice);
	}
}
