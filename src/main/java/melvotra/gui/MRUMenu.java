/*
 * Lists the entries of an MRUFileList as menu items and rebuilds the menu after each change to
 * that list. Selecting an item is handed to the listener on the event queue, and its reply decides
 * whether the file is recorded as used or removed.
 */
package melvotra.gui;

import java.awt.EventQueue;

import javax.swing.JMenuItem;

import melvotra.io.MRUFileList;

/**
 * Menu of most-recently used items.
 */
public class MRUMenu extends guiMenu {

	private static final long serialVersionUID = 2898353637612476413L;
	final MRUListener d_listener;
	private final MRUFileList d_mru;
	
	public MRUMenu(String name, MRUFileList mru, MRUListener listener) {
		super(name);
		
		d_mru = mru;
		d_listener = listener;
		update();
	}
	
	public void setNumMenuItems(int i) {
		d_mru.setMaxEntries(i);
		update();
	}
	
	public int getNumMenuItems() {
		return d_mru.getMaxEntries();
	}
		
	public void usedFile(String file) {
		d_mru.usedFile(file);
		update();
	}
	
	public void removeFile(String file) {
		d_mru.removeFile(file);
		update();
	}
	
	/**
	 * Rebuilds every item from the list so item indexes match list positions, and disables the
	 * menu when the list is empty.
	 */
	private void update() {
		removeAll();
		
		String []dispFiles = d_mru.getFileList();
		
		for(int i=0; i<dispFiles.length; i++) {
			JMenuItem mi = new JMenuItem(dispFiles[i]);
			mi.addActionListener(new ItemListener(dispFiles[i], i));
			add(mi);
		}
		
		this.setEnabled(dispFiles.length > 0);
	}
	
	class ItemListener implements java.awt.event.ActionListener, Runnable {
		private final String d_name;
		protected int d_index;
		
		public ItemListener(String file, int index) {
			d_name = file;
			d_index = index;
		}

		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			// Runs the listener after this event's dispatch returns, not while the menu is still
			// handling it.
			EventQueue.invokeLater(this);
		}

		@Override
		public void run() {
			
			if(d_listener != null) {
				// True records the file as used; false removes it.
				if(d_listener.itemSelected(d_index, d_name))
					usedFile(d_name);
				else
					removeFile(d_name);
			}
		}
	}
}
