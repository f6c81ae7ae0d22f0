package melvotra.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Split button that has an action on the left portion and drop down menu on the right.
 * Supports Mnemonics and text in the same was as a standard JButton.
 */
public class SplitButton extends JButton {
	private static final long serialVersionUID = -343871140148725027L;

	// Drop down menu
	private JPopupMenu dropDownMenu;
	// Arrow Orientation
	private int d_orient;
	// Apply a highlight to the drop down button when mouse over.
	boolean d_mouseInside = false;
	
	// Since we need to know where the mouse button was clicked in order to handle 
	// the drop down button click events, we need to track this event to see if we need to handle
	// the action performed event ourselves.  The fireActionPerformed method does not give us the 
	// mouse event.
	private Point d_mouseEvtLoc = null;
	
	public SplitButton() {
		this(" ");
	}
	
	public SplitButton(String text) {
		this(text, BasicArrowButton.SOUTH);
	}
	
	public SplitButton(String text, int orient) {
		super(text);
		d_orient = orient;
		setHorizontalAlignment(LEFT);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) { 
				d_mouseInside = true;
				repaint();
			}
			@Override
			public void mouseExited(MouseEvent e) {
				d_mouseInside = false;
				repaint();
			}
		});
	}
	
	public void setArrowOrient(int orient) {	
		d_orient = orient;
	}

	public int getArrowOrient() {	
		return d_orient;
	}

	public void setMenu(JPopupMenu menu) {
		dropDownMenu = menu;
	}
	
	public JPopupMenu getMenu() {
		return dropDownMenu;
	}
	
	@Override
	protected void processMouseEvent(MouseEvent e) {
		// Remember where the mouse is only while the event is being dispatched.
		// fireActionPerformed runs inside super.processMouseEvent and has no other way to tell
		// which half was clicked.
		d_mouseEvtLoc = e.getPoint();
		super.processMouseEvent(e);
		// Reset so that keyboard or programmatic clicks, which carry no point, always run the
		// normal action.
		d_mouseEvtLoc = null;
	}

	@Override
    protected void fireActionPerformed(ActionEvent ae) {
		// A null location gives false here, so only mouse clicks on the right part open the menu.
		if (isOverDropdownBtn(d_mouseEvtLoc)) { // We are over the dropdown button
			if(dropDownMenu == null) return;
		    if (!dropDownMenu.isVisible()) {			
		        int x = 0;
		        // Anchor the menu at the button's preferred height, just below the button.
		        int y = getPreferredSize().height; 	// Place anchor point below button
		        dropDownMenu.show(this, x, y);
		    } else { 
		        dropDownMenu.setVisible(false); 
		    }	  
		} else {
			super.fireActionPerformed(ae);
		}
	}
	
	private boolean isOverDropdownBtn(Point pt) {
		if(d_mouseEvtLoc == null) return false;
		// The split lies 3 pixels before the end of the action area, the same overlap used in
		// painting and sizing. With an action width of 80, x > 77 counts as the drop-down.
		return pt.x > getActionPreferredSize().width - 3;
	}
	
	@Override
	public void addActionListener(ActionListener l) {
		super.addActionListener(l);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Paint on a copy so the translations below do not leak into the caller's Graphics.
		Graphics g2 = g.create();		
	 	super.paintComponent(g2);
	 	
	 	g2.translate(getActionPreferredSize().width - 3, 0);
	 	CustomSep sep = new CustomSep(); 	
		// The arrow starts at actionWidth - 3 + separatorWidth - 3, which matches the width sum in
		// getPreferredSize.
		g2.translate(sep.getPreferredSize().width - 3, 0);
	 	CustomArrow arrow = new CustomArrow(d_orient);	
	 	arrow.setEnabled(isEnabled());
        arrow.setSize(new Dimension(arrow.getPreferredSize().width, getSize().height)); 
	 	arrow.paintComponent(g2);

	 	// The separator is drawn only while the mouse is over the button. Move back to the
	 	// separator's x first.
	 	if(d_mouseInside) {
	 		g2.translate(-(sep.getPreferredSize().width - 3), 0);
	 		sep.setSize(new Dimension(sep.getPreferredSize().width, 
	 			getSize().height-getInsets().top - getInsets().bottom + 1));
	 		sep.setEnabled(isEnabled());
	 		// The separator spans the height inside the insets plus one pixel and starts one pixel
	 		// above the top inset.
	 		int yTrans = getInsets().top-1;
	 		g2.translate(0, yTrans);
	 		sep.paintComponent(g2);
	 		g2.translate(0, -yTrans);
	 	}
	 	g2.dispose();
	}
	

	protected Dimension getActionPreferredSize() {
		// This calls JButton's own size for the text and icon, which avoids recursing into the
		// overridden getPreferredSize.
		return super.getPreferredSize();
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension dBtn = getActionPreferredSize();
		Dimension dSep = new JSeparator(SwingConstants.VERTICAL).getPreferredSize();
		Dimension dArrow = new BasicArrowButton(d_orient).getPreferredSize();

		// The three parts overlap by 3 pixels twice. For example, 80 + 2 + 16 - 6 = 92.
		int width = dBtn.width + dSep.width + dArrow.width - 6;
		int height = dBtn.height;
		
		return new Dimension(width, height);
	}

	@Override
	public Dimension getMinimumSize() {
		// Unless set explicitly, the minimum and maximum equal the preferred size, so layouts
		// neither shrink nor stretch the button.
		return isMinimumSizeSet() ? super.getMinimumSize() : getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return isMaximumSizeSet() ? super.getMaximumSize() : getPreferredSize();
	}

	static class CustomArrow extends BasicArrowButton {
		private static final long serialVersionUID = -2691768693950764050L;

		public CustomArrow(int direction) {
			super(direction);
		}

		@Override
		public void paintComponent(Graphics g) {
			int w = getSize().width+2;
	        int h = getSize().height;
	        // The triangle is a third of the smaller side less 4, but never under 2. For example,
	        // h = 24 and w = 18 give min(6, 4) = 4.
	        int tw = Math.min( ( h - 4 ) / 3, ( w - 4 ) / 3 );
	        tw = Math.max( tw, 2 );
	        paintTriangle( g, (w - tw) / 2, (h - tw) / 2, tw, direction, isEnabled() );
		}
	}

	static class CustomSep extends JSeparator {
		private static final long serialVersionUID = -2948521089058729615L;

		public CustomSep() {
			super(SwingConstants.VERTICAL);
		}
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
		}
	}
}
