package melvotra.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 
 * Listener class that any field using a Document object must use, to keep track of whether or not the field is modified.
 * It is package-visible.
 */
class ModifyListener implements DocumentListener {
	final guiValueField<?> owner;
	
	ModifyListener(guiValueField<?> owner) {
		this.owner = owner;
	}
	
	@Override
	public void changedUpdate(DocumentEvent event) {
		owner.d_modified = true;
	}
	
	@Override
	public void insertUpdate(DocumentEvent event) {
		owner.d_modified = true;
	}
	
	@Override
	public void removeUpdate(DocumentEvent event) {
		owner.d_modified = true;
	}
}
