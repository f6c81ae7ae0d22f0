/*
 * A compact JButton that paints an IImage and tracks a modified flag, notifying observers through
 * an ObservableProxy when the flag turns on.
 */
package melvotra.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;

import melvotra.image.IImage;
import melvotra.util.IObservable;
import melvotra.util.IObserver;
import melvotra.util.ObservableProxy;

public class ImageBtn extends JButton implements Modifiable, IObservable
{
	private static final long serialVersionUID = -4801613553228235508L;

	private final ObservableProxy d_helper;
	private boolean d_modified;
	private IImage d_img;

	public ImageBtn()
	{
		// The placeholder text gives the button a text-height preferred size, which is fixed
		// before the text is cleared, so the button keeps that size even when empty.
		super("<empty>");
		
		// Really small buttons
		final Insets m = getMargin();
		setMargin(new Insets(m.top, 3, m.bottom, 3));
		setPreferredSize(getPreferredSize());
		setText("");
		
		d_helper = new ObservableProxy(this);
		d_modified = false;
		d_img = null;
		
		updateInfo();
	}

	@Override
	public void addObserver(IObserver obs, boolean fireImmed)
	{
		d_helper.addObserver(obs, fireImmed);
	}
	
	@Override
	public void deleteObserver(IObserver obs)
	{
		d_helper.deleteObserver(obs);
	}
	
	@Override
	public boolean isModified()
	{
		return d_modified;
	}
	
	@Override
	public void setModified(boolean modified)
	{
		// Only a change to true notifies observers; clearing the flag is silent.
		if (d_modified == modified) return;
		
		d_modified = modified;
		// Only fire if modified == true
		if (d_modified) d_helper.setChanged(true);
	}

	public IImage getImage()
	{
		return d_img;
	}

	/**
	 * Assigns icon to button and clears the modified flag
	 * 
	 * @param img New image
	 */
	public void setImage(final IImage img)
	{
		// Passing the same reference returns early and leaves the modified flag as it is.
		if (img == d_img) return;
		
		d_img = img;
		updateInfo();

		setModified(false);
		
		repaint();
	}
	
	protected void updateInfo()
	{
		// Icon
		guiUtil.initButton(this, d_img);
	}
	
	@Override
	protected void paintComponent(Graphics g_)
	{
		super.paintComponent(g_);

		if (g_ != null)
		{
			// Paint the image clipped to the inside of the button insets
			Graphics g = g_.create();
			try
			{
				Dimension dim = getSize();
				Insets ins = getInsets();
				// The smaller of the left and bottom insets is used on every side; for example,
				// insets 3 and 5 clip to (3, 3, width-6, height-6). The copy is disposed
				// afterwards, so the clip never reaches the caller's Graphics.
				final int offset = Math.min(ins.left, ins.bottom);
				g.setClip(offset, offset, dim.width - offset * 2, dim.height - offset * 2);
				guiUtil.paintComponent(this, g, d_img);
			}
			finally
			{
				g.dispose();
			}
		}
	}
}
