package melvotra.gui;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.io.File;

/**
 * Panel holding a text field, with an optional command button to its right. Its modified state is
 * the text field's state.
 */
public class guiTFWithButton extends guiPanel
{
  private static final long serialVersionUID = 4487263566734439158L;

/**
   * the text field
   */
  private final guiTextField d_tf;
  private CmdButton d_btn;

  public guiTFWithButton ()
  {
    this(new guiTextField());  
  }
  
  public guiTFWithButton (String text)
  {
    this(new guiTextField(text));  
  }

  public guiTFWithButton (guiTextField tf)
  {
    d_tf = tf;
    setLayout(new GridBagLayout());
    GridBagUtil.add(this, d_tf, 0, 0, 1, 1, 1, 0, 0, 0, 2,
      1d, 1d, 17);
  }
  
  public guiTextField getTextField ( )
  {
    return d_tf;
  }
  
  @Override
  public boolean isModified()
  {
    return d_tf.isModified();
  }
  
  @Override
  public void setModified(boolean modified)
  {
    d_tf.setModified(modified);
  }
  
  /**
   * Sizes both parts from the field's current preferred height. A height of 20 gives a 22x22 field
   * and a 24x24 button, so the button sits slightly larger than the field it sits beside.
   */
  public void setButtonCommand (Command cmd)
  {
    d_btn = new CmdButton(cmd);
    int szDflt = (int) d_tf.getPreferredSize().getHeight();
    d_tf.setPreferredSize(new Dimension(szDflt + 2, szDflt + 2));
    d_btn.setPreferredSize(new Dimension(szDflt + 4, szDflt + 4));
    GridBagUtil.add(this, d_btn, 1, 0, 1, 1, 1, 6, 0, 0, 0, 0d, 1d,
      13);
  }

  public static class BrowseFileCmd extends AbstractCommand
  {
    /**
     * field to update after selecting directory in dialog
     */
    protected guiTextField d_target;
    
    /**
     * Creates dir select command.
     * 
     * @param target the text field to update after selecting directory in dialog
     */
    public BrowseFileCmd (guiTextField target)
    {
      super("", "/melvotra/gui/graphics/Open16.gif");
      d_target = target;
    }
    
    @Override
    public String helpText()
    {
      return "Browse for file";
    }
    
    @Override
    public void execute()
    {
      // A blank field passes null instead of an empty path as the starting location.
      guiJFXDirectoryChooser fchooser = new guiJFXDirectoryChooser(
        !d_target.getText().isEmpty() ? d_target.getText() : null, null);
      File selectedFile = fchooser.showDirDialog();
      // A cancelled dialog returns null, which leaves the field's text unchanged.
      if (selectedFile == null)
        return;
      d_target.setText(selectedFile.getAbsolutePath());
    }
  }

  /**
   * Copies the text selected in guiTextField.
   * 
   */
  public static class CopyCmd extends AbstractCommand
  {
    /** guiTextField to operate on. */
    private final guiTextField d_target;
    
    /**
     * Copy command object ctor.
     * 
     * @param text guiTextField to operate on.
     */
    public CopyCmd (guiTextField text)
    {
      // Unlike BrowseFileCmd, the icon path here has no leading slash.
      super("", "graphics/Copy16.gif");
      d_target = text;
    }
    
    public String helpText()
    {
      return "Copy to clipboard";
    }
    
    /**
     * Executes the copy command.
     */
    public void execute()
    {
      d_target.copy();
    }
  }

  /**
   * Pastes previously copied text to the location in the guiTextField.
   * 
   */
  public static class PasteCmd extends AbstractCommand
  {
    /** guiTextField to operate on. */
    private final guiTextField d_target;

    /**
     * Paste command object ctor.
     * 
     * @param text guiTextField to operate on.
     */
    public PasteCmd (guiTextField text)
    {
      super("", "graphics/Paste16.gif");
      d_target = text;
    }
    
    public String helpText()
    {
      return "Paste from clipboard";
    }
    
    /**
     * Executes the paste command.
     */
    public void execute()
    {
      d_target.paste();
    }
  }
}
