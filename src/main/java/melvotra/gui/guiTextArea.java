package melvotra.gui;

import java.awt.Component;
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
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import melvotra.Intl;

/**
 * JTextArea with Modifiable and Validateable functionality.  Can be
 * configured to perform validation on focus lost or not.
 * Also can easily define acceptable ranges for minimum and maximum string
 * length.  Supports cut, copy, paste, delete, and select all via right mouse
 * button menu.
 * 
 */

public class guiTextArea extends JTextArea implements Modifiable, Validateable
{
  private static final long serialVersionUID = 7424863980906433441L;
  
  /**
   * Used only as keys into d_rightClickMenuActions, so enabling can find each action again on
   * every popup.
   */
  private static final String CUT = "cut-to-clipboard";
  private static final String COPY = "copy-to-clipboard";
  private static final String PASTE = "paste-from-clipboard";
  private static final String DELETE_SELECTION = "delete-selection";
  private static final String SELECT_ALL = "select-all";
  
  /**
   * flag to control whether or not field should be highlighted 
   * on focusGained
   */
  boolean d_selectAll;
  
  /**
   * flag indicating whether or not data should be validated on focus loss
   */
  boolean d_validate = false;
  
  /**
   * map of actions for menu items
   */
  private Map<Object, Action> d_rightClickMenuActions;
  
  /**
   * popup menu for mouse-right-click
   */
  private JPopupMenu d_rightClickMenu;
  
  /**
   * the last value set
   */
  private String d_value;
  
  /**
   * minimum valid string length
   */
  private int d_minChars;
  
  /**
   * maximum valid string length
   */
  private int d_maxChars;
  
  /**
   * flag indicating whether or not the string length should be range 
   * checked when validated
   */
  private boolean d_rangeCheck;
  
  /**
   * flag indicating whether or not this field is "clean" (unchanged since the 
   * last validation)
   */
  private boolean d_modified;
  
  
  /**
   * guiTextArea constructor.
   * 
   * @param rows the number of rows for the text area
   * @param columns the number of columns for the text area
   */
  public guiTextArea (int rows, int columns)
  {
    super(rows, columns);
    
    d_selectAll = true;
    initListeners();
    // d_value starts as "", which matches the empty initial text, so isModified() is false until
    // the user types.
    initVars();
  }
  
  /**
   * Initializes or re-initializes the object variables.
   */
  private void initVars ()
  {
    d_value = "";
    d_minChars = 0;
    d_maxChars = Integer.MAX_VALUE;
    d_rangeCheck = false;
    d_modified = false;
  }
  
  /**
   * Sets the text area contents to a String value.
   * 
   * @param value the String to set in the text area
   */
  public void setValue (String value)
  {
    // make safe...
    value = (value == null ? "" : value);
    
    // if range checking is desired...
    if (d_rangeCheck)
    {
      // ... and the value doesn't pass, throw an exception
      if (!rangeCheck(value))
        throw new IllegalArgumentException("Value out of range "
          + "in guiTextField.setValue()");
    }

    // if everything is okay, set the text and update instance vars
    super.setText(value);
    // Only programmatic sets update d_value. Typed text reaches it through validateData(...,
    // true). setValue never touches d_modified.
    d_value = value;
  }
  
  /**
   * Routing setText through setValue means programmatic text is range-checked and recorded as the
   * last known value.
   */
  @Override
  public void setText(String value)
  {
    setValue(value);
  }

  /**
   * Returns the value of the text area.
   * 
   * @return the current contents
   */
  public String getValue ()
  {
    return d_value;
  }
  
  /**
   * Validates the field on demand and optionally updates the guiTextArea 
   * state.
   * 
   * @param update flag indicating whether to update d_value if the field is 
   *               valid
   * @param showMessage toggles pop-up warning that data is invalid
   * 
   * @return true if field is valid, false otherwise
   */
  @Override
  public boolean validateData (boolean showMessage, boolean update)
  {
    // A failed range check is signalled by throwing, and the catch below handles it. With update
    // false this only checks and changes no state. d_modified is raised only when an update
    // changes the value, and it is never cleared here.
    try
    {
      String newValue = getText();
      // if range checking is desired...
      if (d_rangeCheck)
      {
       // ... and the value doesn't pass, throw an exception
        if (!rangeCheck(newValue))
          throw new Exception();
      }
      
      // if update is desired, update the flags and the value
      if (update)
      {
        // if the data has change, update modified state
        if (!d_value.equals(newValue))
          d_modified = true;

        d_value = newValue;
      }
      
      // data is valid!
      return true;
    }
    catch (Exception e)
    {
      // notify user if desired, then return focus to the field
      if (showMessage)
      {
        String msg = Intl.intl("The entry ") + "\"" + getText() + "\"" +
        Intl.intl("is invalid.");
  
        if (d_rangeCheck)
          msg += ("\nPlease enter an expression containing " + d_minChars + 
                 " to " + d_maxChars + " characters.");
  
        showMessageBox(msg);
        // Focus returns to the field so the user can correct the entry.
        requestFocusHack();
      }
      
      // data is invalid
      return false;
    }
  }
  
  /**
   * Checks the string length and returns whether value is within range.
   * 
   * @param value the String to check
   * 
   * @return true if value is within range, false otherwise
   */
  private boolean rangeCheck (String value)
  {
    // Both bounds are inclusive. With min 2 and max 5, "ab" and "abcde" pass and "a" fails. The
    // defaults of 0 and Integer.MAX_VALUE accept any string.
    return (value.length() >= d_minChars && value.length() <= d_maxChars);
  }
  
  /**
   * Is field "dirty" since the last validation?
   * 
   * @return true if data has been modified, false otherwise
   */
  @Override
  public boolean isModified()
  {
    // if we are already dirty then we're done
    if (d_modified)
      return true;
    
    // otherwise compare current contents with last known contents
    
    String value = getText();

    // if the contents are different, we must be dirty
    return !d_value.equals(value);
  }
  
  /**
   * Sets the modified flag of the field so that isModified can return the 
   * state.
   * 
   * @param modified the value to set the modified flag
   */
  @Override
  public void setModified(boolean modified)
  {
    d_modified = modified;
  }

  /**
   * Sets the minimum allowable string length for the text area contents.  Note
   * this method does not enable range checking automatically.
   * 
   * @param newVal the minimum string length allowed (inclusive)
   */
  public void setMinChars(int newVal)
  {
    // No check against d_maxChars. If min is greater than max, every value fails once range
    // checking is on.
    d_minChars = newVal;
  }
  
  /**
   * Sets the maximum allowable string length for the text area contents.  Note
   * this method does not enable range checking automatically.
   * 
   * @param newVal the maximum string length allowed (inclusive)
   */
  public void setMaxChars(int newVal)
  {
    d_maxChars = newVal;
  }
  
  /**
   * Sets the range checking state for the text area.
   * 
   * @param rangeCheckState whether range checking should be enabled or disabled
   */
  public void setRangeCheck(boolean rangeCheckState)
  {
    d_rangeCheck = rangeCheckState;
  }
  
/*==============================Event Handling==============================*/
  
  /**
   * Assigns focus and mouse listeners to the text area to handle pop-up menu, 
   * data validation and highlighting, and other interaction with the field.
   */
  private void initListeners()
  {
    this.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusGained(FocusEvent event)
      {
        // select later, once pending events have been processed
        SwingUtilities.invokeLater(() ->
        {
          if (d_selectAll)
            selectAll();
        });
      }

      @Override
      public void focusLost(FocusEvent event)
      {
        // A temporary focus loss, such as the window being deactivated, neither re-arms select-all
        // nor validates.
        if (!event.isTemporary())
        {
          // select all again the next time focus is gained
          d_selectAll = true;

          // if we are in auto-validate mode, validate the data on focus loss
          if (d_validate)
            validateData(true, true);
        }
      }
    });
    
    this.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        // Clicking to place the caret cancels a pending select-all.
        d_selectAll = false;
        // Popup triggers come on press on some platforms and on release on others, so both events
        // are checked.
        maybeShowPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e)
      {
        Component component = e.getComponent();
        // A disabled field shows no menu.
        if (component.isEnabled())
        {
          if (e.isPopupTrigger())
          {
            JPopupMenu menu = getRightClickMenu();
            menu.setLocation(e.getPoint());
            menu.show(component, e.getX(), e.getY());
          }
        }
      }
    });
  }
  
  /**
   * Produces the popup menu on right-mouse-click in the TextArea.
   */
  final JPopupMenu getRightClickMenu() 
  {
    // The menu and its actions are built once. Their enabled state is recomputed on every call.
    if (d_rightClickMenu == null)
    {
      // create and assign menu stuff
      d_rightClickMenu = new JPopupMenu();
      d_rightClickMenuActions = new HashMap<Object, Action>();
      
      Action cutAction = new DefaultEditorKit.CutAction();
      cutAction.putValue(Action.NAME, Intl.intl("Cut"));
  
      Action copyAction = new DefaultEditorKit.CopyAction();
      copyAction.putValue(Action.NAME, Intl.intl("Copy"));
  
      Action pasteAction = new DefaultEditorKit.PasteAction();
      pasteAction.putValue(Action.NAME, Intl.intl("Paste"));
  
      Action deleteAction = new AbstractAction(Intl.intl("Delete"))
      {
        private static final long serialVersionUID = -4566325145788641247L;

        @Override
        public void actionPerformed(ActionEvent e)
        {
          replaceSelection("");
        }
      };
  
      Action selectAllAction = new AbstractAction(Intl.intl("Select All"))
      {
        private static final long serialVersionUID = -968277647213482481L;

        @Override
        public void actionPerformed(ActionEvent e)
        {
          selectAll();
        }
      };
      d_rightClickMenuActions.put(CUT, cutAction);
      d_rightClickMenuActions.put(COPY, copyAction);
      d_rightClickMenuActions.put(PASTE, pasteAction);
      d_rightClickMenuActions.put(DELETE_SELECTION, deleteAction);
      d_rightClickMenuActions.put(SELECT_ALL, selectAllAction);
  
      d_rightClickMenu.add(cutAction);
      d_rightClickMenu.add(copyAction);
      d_rightClickMenu.add(pasteAction);
      d_rightClickMenu.add(deleteAction);
      d_rightClickMenu.addSeparator();
      d_rightClickMenu.add(selectAllAction);
    }
    
    // enable them as necessary
    String selectedText = getSelectedText();
    boolean isEditable = (isEnabled() && isEditable());
    
    // getSelectedText returns null when nothing is selected.
    boolean isSelected = (selectedText != null);

    d_rightClickMenuActions.get(CUT).setEnabled(isSelected && isEditable);
    d_rightClickMenuActions.get(COPY).setEnabled(isSelected);
    d_rightClickMenuActions.get(PASTE).setEnabled(isEditable);
    d_rightClickMenuActions.get(DELETE_SELECTION).setEnabled(
      isSelected && isEditable);
    
    // Select All is offered only when there is text and not all of it is already selected.
    d_rightClickMenuActions.get(SELECT_ALL).setEnabled(
      !getText().isEmpty() && (selectedText == null ||
      selectedText.length() < getText().length()));

    return d_rightClickMenu;
  }

  /**
   * Sets the AutoValidate flag which determines whether the text is validated 
   * as soon as focus is lost.
   * 
   * @param validate whether or not to validate on focus loss 
   */
  public void setAutoValidate(boolean validate)
  {
    d_validate = validate;
  }

  /**
   * Displays a messagebox containing a warning message.
   * 
   * @param message String containing the warning message to display to the user
   */
  protected void showMessageBox(String message)
  {
    showMessageBox(message, false);
  }

  /**
   * Displays a dialog containing the desired message.
   * 
   * @param message the String to display
   * @param suppressFocus whether focus listeners should be detached during
   *                      dialog display
   */
  protected void showMessageBox(String message, boolean suppressFocus) 
  {
    FocusListener[] listeners = null;
    // The listeners are detached while the modal dialog is up, so the focus change it causes
    // cannot start another validation. They are then re-added in their original order.
    if (suppressFocus)
    {
      listeners = getFocusListeners();
      for (FocusListener l : listeners)
      {
        removeFocusListener(l);
      }
    }
    
    // The parent is the enclosing window, or null when the field is not in one.
    JOptionPane.showMessageDialog(
        (Window) SwingUtilities.getAncestorOfClass(Window.class, this), 
        message, Intl.intl("Invalid Entry"), JOptionPane.WARNING_MESSAGE);

    if (suppressFocus)
    {
      for (FocusListener l : listeners)
      {
        addFocusListener(l);
      }
    }
  }
  
  /**
   * Requests the input focus for this text area once pending events have 
   * been processed.
   * 
   */
  protected void requestFocusHack() 
  {
    // Deferred so the request runs after pending events, such as the closing dialog's focus
    // changes, are processed.
    SwingUtilities.invokeLater(()->requestFocus());
  }
}
