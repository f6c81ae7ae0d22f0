/*
 * Manual check that shows a three-column table in a resizable modal dialog, with every edit button
 * enabled. Once the dialog closes, it reports whether the table model holds any null cell. With
 * stressTest false, the plain JTable branch does not run.
 */
package melvotra.gui.table;

import java.awt.GridBagLayout;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import melvotra.gui.guiDialog;

public class tableTrial {
  
	//controls 
	private guiDialog d_dlg;
  private guiTableEditor d_editor;
  private guiTable d_table;
  
  public void show() {
  	d_dlg = new guiDialog((guiDialog) null, "guiTableEditor test", guiDialog.CLOSE);
  	d_dlg.setResizable(true);
  	d_dlg.getDialogPane().setLayout(new GridBagLayout());
  	
  	final boolean stressTest = false;
  	
  	if (stressTest) {
	    JTable foo = new JTable(new Object[][] { {"6", "5"}, {4.0, 3.0}}, new String[] {"col1", "col2"});
	    d_dlg.getDialogPane().add(foo);
	    d_dlg.doModal();
  	} else {
	    // The columns are typed String, Double and Object in that order.
	    guiTable table = guiTableUtil.fixedColumnTable(
	    		new String[] {"A String", "A Double", "An Object"}, 
	    		new Class<?>[] {String.class, Double.class, Object.class}, 
	    		24 );
	    guiTableEditor editor = new guiTableEditor(table, guiTableEditor.ALL);
	    d_dlg.getDialogPane().add(editor);  
	    
	    //block until user clicks a button
	    d_dlg.doModal();
	    
	  	boolean result = true;
	  	table.validateData(false, result);
	  	// The check runs only after doModal returns, so it sees whatever the user left in the
	  	// table.
	  	if (guiTableUtil.containsNull(table.getModel()))
	  		JOptionPane.showMessageDialog(d_dlg, "Contains NULLs.", "Table Info", JOptionPane.INFORMATION_MESSAGE);
	  	else
	  		JOptionPane.showMessageDialog(d_dlg, "Does not contain NULLs.", "Table Info", JOptionPane.INFORMATION_MESSAGE);
  	}
  }
  
  public static void main(String[] args) {
  	new tableTrial().show();
  	// Ends the JVM once the dialog is done, because the AWT event thread would otherwise keep it
  	// running.
  	System.exit(0);
  }
	
}
