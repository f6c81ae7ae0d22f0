/*
 * Builds a menu of two look-and-feel choices and, separately, applies UIManager key overrides for
 * a given look-and-feel class name. The constructor calls init, which wraps each class name in a
 * ThemeAction and passes the list to guiUtil.addMEMenuItems. A ThemeAction callback stores the
 * chosen class name as the "Theme.LaFPackageName" preference and, for a true selection, shows a
 * restart notice. The menu itself never calls updateUIKeys. That static method dispatches on a
 * class name to the light or dark update, and both apply the shared general overrides first.
 */
package melvotra.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import melvotra.Intl;

public class ThemeChooserMenu extends guiMenu {
	public ThemeChooserMenu(String resString) {
		super(resString);
		// init runs after the superclass constructor so that the items are added to a menu that
		// already exists.
		init();
	}

	private void init() {
		// Each entry pairs a full look-and-feel class name with a localized label. The class name
		// is the value saved as the preference and the same string that updateUIKeys switches on.
		List actions = new ArrayList<>();
		actions.add(new ThemeAction("com.sun.java.swing.plaf.windows.WindowsLookAndFeel", Intl.intl("Classic")));
		actions.add(new ThemeAction("com.formdev.flatlaf.FlatLightLaf", Intl.intl("Light")));
		guiUtil.addMEMenuItems(this, actions);
	}
	
	/*
	 * These are generalized changes for all themes for the UI Manager.  These should not include any 
	 * themes specific colors.
	 */
	private static void applyGeneralThemeChanges() {
//		 ToolBar.hoverButtonGroupBackground - disable the button group background for button groups that are in a toolbar
		UIManager.put("ToolBar.hoverButtonGroupBackground", false);
		
//		 Popups drop shadow paint
		UIManager.put("Popup.dropShadowPainted", false);
		
		UIManager.put("EditorPane.margin", false);
		
//		   The background color that is used to show the selected state of a menu item (checkbox or radio button usually).
		UIManager.put("MenuItem.checkBackground", new Color(0,0,0,0));
		
		UIManager.put("TabbedPane.showTabSeparators", true);
		UIManager.put("TabbedPane.tabSeparatorsFullHeight", true);
	}
	
	/**
	 * The shared overrides go in first, so a key set by both methods would end with the light
	 * value. The palette uses black text and a light blue (145, 201, 247) selection background for
	 * tables, menus, trees, text fields, lists and combo boxes. The menu bar instead uses gray
	 * (200, 200, 200), and the table grid and header separators use gray (177, 177, 177).
	 */
	private static void updateLightTheme() {
		applyGeneralThemeChanges();
		
		 // CELL COLORS
		 // table.showHorizontalLines
		UIManager.put( "Table.showHorizontalLines", true);
		 // table.showVerticalLines
		UIManager.put( "Table.showVerticalLines", true);
		 // table.gridColor
		UIManager.put( "Table.gridColor", new Color(177, 177, 177));
		 // table.foreground
		UIManager.put( "Table.foreground", new Color(0, 0, 0));
		 // table.selectionForeground
		UIManager.put( "Table.selectionForeground", new Color(0, 0, 0));
		 // table.selectionBackground
		UIManager.put( "Table.selectionBackground", new Color(145, 201, 247));
		
		 
		 // tableHeader.separatorColor
		UIManager.put( "TableHeader.separatorColor", new Color(177, 177, 177));
		 // tableHeader.bottomSeparatorColor
		UIManager.put( "TableHeader.bottomSeparatorColor", new Color(177, 177, 177));
		 
		
		// MENU COLORS
		 // menuBar.foreground
		UIManager.put( "MenuBar.foreground", new Color(0, 0, 0));
		 // menuBar.selectionForeground
		UIManager.put( "MenuBar.selectionForeground", new Color(0, 0, 0));
		 // menuBar.selectionBackground
		UIManager.put( "MenuBar.selectionBackground", new Color(200, 200, 200));
		 // menuBar.underlineSelectionColor
		UIManager.put( "MenuBar.underlineSelectionColor", new Color(255, 255, 255));
		 
		// Menu.foreground
		UIManager.put( "Menu.foreground", new Color(0, 0, 0));
		 // Menu.selectionForeground
		UIManager.put( "Menu.selectionForeground", new Color(0, 0, 0));
		 // Menu.selectionBackground
		UIManager.put( "Menu.selectionBackground", new Color(145, 201, 247));
		
		// MenuItem.foreground
		UIManager.put( "MenuItem.foreground", new Color(0, 0, 0));
		 // MenuItem.selectionForeground
		UIManager.put( "MenuItem.selectionForeground", new Color(0, 0, 0));
		 // MenuItem.selectionBackground
		UIManager.put( "MenuItem.selectionBackground", new Color(145, 201, 247));
		
		//CheckboxMenuItem.foreground
		UIManager.put( "CheckBoxMenuItem.foreground", new Color(0, 0, 0));
		 // CheckboxMenuItem.selectionForeground
		UIManager.put( "CheckBoxMenuItem.selectionForeground", new Color(0, 0, 0));
		 // CheckboxMenuItem.selectionBackground
		UIManager.put( "CheckBoxMenuItem.selectionBackground", new Color(145, 201, 247));
		
		//RadioButtonMenuItem.foreground
		UIManager.put( "RadioButtonMenuItem.foreground", new Color(0, 0, 0));
		 // RadioButtonMenuItem.selectionForeground
		UIManager.put( "RadioButtonMenuItem.selectionForeground", new Color(0, 0, 0));
		 // RadioButtonMenuItem.selectionBackground
		UIManager.put( "RadioButtonMenuItem.selectionBackground", new Color(145, 201, 247));
		
		 // TREE COLORS
		 // tree.textForeground
		UIManager.put( "Tree.textForeground", new Color(0, 0, 0));
		 // tree.selectionForeground
		UIManager.put( "Tree.selectionForeground", new Color(0, 0, 0));
		 // tree.selectionBackground
		UIManager.put( "Tree.selectionBackground", new Color(145, 201, 247));
		
		 // TEXT COLORS
		 // TextField.foreground
		UIManager.put( "Textfield.foreground", new Color(0, 0, 0));
		 // TextField.selectionForeground
		UIManager.put( "TextField.selectionForeground", new Color(0, 0, 0));
		 // TextField.selectionBackground
		UIManager.put( "TextField.selectionBackground", new Color(145, 201, 247));
		
		 // FormattedTextField.foreground
		UIManager.put( "FormattedTextfield.foreground", new Color(0, 0, 0));
		 // FormattedTextField.selectionForeground
		UIManager.put( "FormattedTextField.selectionForeground", new Color(0, 0, 0));
		 // FormattedTextField.selectionBackground
		UIManager.put( "FormattedTextField.selectionBackground", new Color(145, 201, 247));
		
		 // TextArea.foreground
		UIManager.put( "TextArea.foreground", new Color(0, 0, 0));
		 // TextArea.selectionForeground
		UIManager.put( "TextArea.selectionForeground", new Color(0, 0, 0));
		 // TextArea.selectionBackground
		UIManager.put( "TextArea.selectionBackground", new Color(145, 201, 247));
		
		 // LIST COLORS
		 // List.foreground
		UIManager.put( "List.foreground", new Color(0, 0, 0));
		 // List.selectionForeground
		UIManager.put( "List.selectionForeground", new Color(0, 0, 0));
		 // List.selectionBackground
		UIManager.put( "List.selectionBackground", new Color(145, 201, 247));
		
		// COMBOBOX COLORS
		// combobox.foreground
		UIManager.put( "ComboBox.foreground", new Color(0, 0, 0));
		// combobox.selectionForeground
		UIManager.put( "ComboBox.selectionForeground", new Color(0, 0, 0));
		// combobox.selectionBackground
		UIManager.put( "ComboBox.selectionBackground",  new Color(145, 201, 247));
		 
	}
	
	/**
	 * Only the shared overrides are set, so every other key keeps whatever value the dark
	 * look-and-feel supplies.
	 */
	private static void updateDarkTheme() {
		applyGeneralThemeChanges();
	}
	
	/**
	 * The match is on the exact full class name. Any other name, including the Windows class
	 * offered by this menu, leaves UIManager unchanged, and a null name makes the string switch
	 * throw NullPointerException.
	 */
	public static void updateUIKeys(String ThemeId) {
		switch(ThemeId) {
		case "com.formdev.flatlaf.FlatLightLaf":
			updateLightTheme();
			break;
		case "com.formdev.flatlaf.FlatDarkLaf":
			updateDarkTheme();
			break;
		}
	}

	static class ThemeAction extends BooleanAction {
		private static final long serialVersionUID = 1L;

		public ThemeAction(String ThemeId, String ThemeName) {
			// The initial selected state is true only when the installed look-and-feel's class
			// name equals ThemeId. That boolean is passed to BooleanAction along with the
			// callback.
			super(ThemeName, ThemeId.equals(UIManager.getLookAndFeel().getClass().getName()), null, selected -> {
				try {
					Application app = Application.getApp();
					
					if(app != null) {
						// The preference is written every time the callback runs, whether selected
						// is true or false. When there is no Application instance, nothing is
						// stored.
						app.setPreference("Theme.LaFPackageName", ThemeId);
					}
					
					// The notice is shown only for a true selection. The look-and-feel is not
					// switched here; the stored class name is what takes effect later.
					if(selected) {
						JOptionPane.showMessageDialog(app.getMainFrame(), Intl.intl("Theme changes will be applied when the application is restarted"));
					}
				} catch (Exception e) { e.printStackTrace(); }
			});
		}
	}
}
