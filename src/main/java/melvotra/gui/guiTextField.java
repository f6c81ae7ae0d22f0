package melvotra.gui;

import melvotra.Intl;

/**
 * Text field component with Modifiable and Validateable functionality.
 * Also can easily define acceptable ranges for minimum and maximum string
 * length.  Intended for short, single-key identification, etc. strings.
 * 
 */

public class guiTextField extends guiField
{
  private static final long serialVersionUID = -3051932075333109567L;
  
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
   * guiTextField default constructor.
   */
  public guiTextField ()
  {
    super();
    init();
    // Brings the displayed text and d_value into agreement after init(), so a new field is not
    // modified.
    setValue("");
  }
  
  public guiTextField (String value)
  {
    super();
    init();
    // Range checking is still off here, so any value is accepted. Null becomes "".
    setValue(value);
  }
 
  /**
   * Initializes or re-initializes the object variables.
   */
  private void init ()
  {
    d_value      = "";
    d_minChars   = 0;
    d_maxChars   = Integer.MAX_VALUE;
    d_rangeCheck = false;
    d_modified   = false;
    
    setHorizontalAlignment(LEFT);
  }

  /**
   * Sets the text field contents to a String value.
   * 
   * @param value the String to set as field contents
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
    // Only programmatic sets update d_value, and typed text is compared against it by
    // isModified(). d_modified is left alone.
    d_value = value;
  }
  
  /**
   * Programmatic text also goes through the range check and becomes the last known value.
   */
  @Override
  public void setText(String value)
  {
    setValue(value);
  }

  /**
   * Returns the value of the text field.
   * 
   * @return the current contents
   */
  public String getValue ()
  {
    return d_value;
  }
  
  /**
   * Validates the field on demand and optionally updates the guiTextField 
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
    // A range failure is signalled by throwing and handled in the catch. With update false nothing
    // changes. An update that changes the value raises d_modified, which stays raised until
    // setModified(false).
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
    // Both bounds are inclusive. With min 1 and max 3, "" fails and "abc" passes.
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
   * Sets the minimum allowable string length for the text field contents.  Note
   * this method does not enable range checking automatically.
   * 
   * @param newVal the minimum string length allowed (inclusive)
   */
  public void setMinChars(int newVal)
  {
    // Not checked against d_maxChars. If min is greater than max, every value fails once range
    // checking is on.
    d_minChars = newVal;
  }
  
  /**
   * Sets the maximum allowable string length for the text field contents.  Note
   * this method does not enable range checking automatically.
   * 
   * @param newVal the maximum string length allowed (inclusive)
   */
  public void setMaxChars(int newVal)
  {
    d_maxChars = newVal;
  }
  
  /**
   * Sets the range checking state for the text field.
   * 
   * @param rangeCheckState whether range checking should be enabled or disabled
   */
  public void setRangeCheck(boolean rangeCheckState)
  {
    d_rangeCheck = rangeCheckState;
  }
}
