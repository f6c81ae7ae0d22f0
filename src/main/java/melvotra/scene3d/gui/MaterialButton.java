/*
 * A button that previews one material, or shows a multiple-values label, and opens an editor when
 * clicked. A click passes the current material to the EditMaterial callback; a different result is
 * stored, marked modified and reported to observers through the ObservableProxy. Setting a
 * material from code clears the modified flag instead. The material is held only through a
 * WeakReference, so the preview can go empty.
 */
package melvotra.scene3d.gui;

import static melvotra.Intl.intl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JButton;

import melvotra.gui.Modifiable;
import melvotra.gui.guiUtil;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.util.CancelledException;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;

public class MaterialButton <T extends IAdvancedMaterial> extends JButton implements ActionListener, Modifiable, IObservable {
	private static final long serialVersionUID = -2479171288856229693L;
	
	public static interface EditMaterial <T extends IAdvancedMaterial> {
		T edit(MaterialButton<T> source, T material) throws CancelledException;
	}

	private final EditMaterial<T>		d_editMaterial;
	private boolean						d_modified;
	private final ObservableProxy		d_helper;
	private WeakReference<T>			d_material;
	private boolean						d_multiple;
	
	public MaterialButton(EditMaterial<T> editMaterial) {
		// The button is sized with the multiple-values text and narrower side margins, that
		// preferred size is frozen, and only then is the text cleared, so switching between label
		// and preview keeps the size.
		super(intl("<multiple>"));
		d_editMaterial = editMaterial;
		
		Insets margin = getMargin();
		setMargin(new Insets(margin.top, 3, margin.bottom, 3));
		setPreferredSize(getPreferredSize());
		setText("");
		guiUtil.initButton(MaterialButton.this, (IAdvancedMaterial)null);
		
		d_helper = new ObservableProxy(this);
		d_modified = false;
		d_material = new WeakReference<>(null);
		d_multiple = false;

		addActionListener(this);
	}

	@Override
	public void addObserver(IObserver observer, boolean withoutGroup) {
		d_helper.addObserver(observer, withoutGroup);
	}

	@Override
	public void deleteObserver(IObserver observer) {
		d_helper.deleteObserver(observer);
	}

	@Override
	public boolean isModified() {
		return d_modified;
	}

	@Override
	public void setModified(boolean modified) {
		// Only a change to true notifies observers; clearing the flag is silent.
		if (d_modified == modified)
			return;
		d_modified = modified;
		if (d_modified)
			d_helper.setChanged(true);
	}

	public T getMaterial() {
		return d_material.get(); }
	
	public void setMaterial(T m) {
		set(m,false);
	}
	
	public boolean isMultiple() {
		return d_multiple;
	}

	public void setMultiple() {
		set(null,true);
	}
	
	private void set(T m, boolean isMultiple) {
		if (!isDifferent(m,isMultiple))
			return;
		
		// set new info
		d_material = new WeakReference<>(m);
		d_multiple = isMultiple;
		
		updateInfo();
		setModified(false);
		repaint();
	}
	
	/**
	 * Compares by reference. Example: in multiple mode, setMaterial(null) still counts as
	 * different because d_multiple is true.
	 */
	private boolean isDifferent(T m, boolean isMultiple) {
		if (isMultiple)
			return !d_multiple;

		return d_multiple || getMaterial() != m;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		T curM = d_material.get();
		try {
			IAdvancedMaterial result = d_editMaterial.edit(this, curM);
			
			@SuppressWarnings("unchecked") T newM = (T)result;
			if (isDifferent(newM, false)) {
				setMaterial(newM);
				// Must follow setMaterial, which resets the flag to false; this order makes the
				// flag rise and fire setChanged.
				setModified(true);
			}
		}
		catch (CancelledException ex) { }
	}
	
	protected void updateInfo() {
		if (isMultiple()) {
			setText(intl("<multiple>"));
			setToolTipText(null);
		}
		else {
			setText("");
			guiUtil.initButton(MaterialButton.this, d_material.get());
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (d_multiple)
			return;

		g = g == null ? null : g.create();
		if (g != null) {
			try {
				Dimension size = getSize();
				Insets insets = getInsets();
				// The clip is inset on every side by the smaller of the left and bottom insets;
				// e.g. insets 4 and 3 on a 40x20 button give a 34x14 clip at (3,3).
				int ins = Math.min(insets.left, insets.bottom);
								
				g.setClip(ins, ins, size.width-ins*2, size.height-ins*2);
				guiUtil.paintComponent(MaterialButton.this, g, getMaterial());
			}
			finally {
				g.dispose();
			}
		}
	}
}
