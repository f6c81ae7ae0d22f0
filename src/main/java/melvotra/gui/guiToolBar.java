package melvotra.gui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;

/**
 * A toolbar that supports holding generic java.awt.Components and orientation-
 * dependant JSwing components (JProgressBar, JSlider, etc.) which do not
 * automatically reset their orientation depending on actual size of the
 * toolbar.
 * 
 */

public class guiToolBar extends JToolBar
{
  private static final long serialVersionUID = -3930070697955396525L;
  
  /**
   * map of orientations to swing components
   */
  private static final Map<Class,guiOrient> s_swingOrientations;

  /**
   * static init for orientation-determining components and their 
   * horizontal/vertical orientation values
   */
  static
  {
    // Each entry gives the component's own constant for a horizontal toolbar, then for a vertical
    // one.
    s_swingOrientations = new HashMap<Class,guiOrient>();
    s_swingOrientations.put(JProgressBar.class, new guiOrient(
      JProgressBar.HORIZONTAL, JProgressBar.VERTICAL));
    // separators run across the toolbar
    s_swingOrientations.put(JSeparator.class, new guiOrient(
      JSeparator.VERTICAL, JSeparator.HORIZONTAL));
    s_swingOrientations.put(JSlider.class, new guiOrient(
      JSlider.HORIZONTAL, JSlider.VERTICAL));
  }

  /**
   * Creates a toolbar with default horizontal orientation.
   */
  public guiToolBar ()
  {
    super();
  }

  /**
   * Creates a toolbar nwith desired orientation.
   * 
   * @param orientation the desired toolbar orientation
   */
  public guiToolBar (int orientation)
  {
    super(orientation);
  }

  /**
   * Creates a named toolbar with default horizontal orientation.
   * 
   * @param name the name ot use for the toolbar
   */
  public guiToolBar (String name)
  {
    super(name);
  }

  /**
   * Creates a named toolbar with desired orientation
   * 
   * @param name the name to use for the toolbar
   * @param orientation the desired toolbar orientation
   */
  public guiToolBar (String name, int orientation)
  {
    super(name, orientation);
  }
  
  /**
   * Inserts whitespace of desired size in a toolbar between orientation-
   * dependant components.
   * 
   * @param dimension the trailing separator size
   */
  public void addSpace (int dimension)
  {
    // Any other orientation value adds nothing.
    switch(getOrientation())
    {
      case (JToolBar.HORIZONTAL):
        this.add(Box.createHorizontalStrut(dimension));
        break;
      case (JToolBar.VERTICAL):
        this.add(Box.createVerticalStrut(dimension));
        break;
    }
  }
  
  /**
   * Adds a component to the toolbar and fixes its orientation.
   */
  @Override
  public Component add(Component comp)
  {
    // Each add overload orients the component before handing it to the superclass.
    orientComponent(comp);
    return super.add(comp);
  }
  
  @Override
  public Component add(Component comp, int index)
  {
    orientComponent(comp);
    return super.add(comp, index);
  }
  
  @Override
  public void add(Component comp, Object constraints, int index)
  {
    orientComponent(comp);
    super.add(comp, constraints, index);
  }
  
  @Override
  public void add(Component comp, Object constraints)
  {
    orientComponent(comp);
    super.add(comp, constraints);
  }
  
  /**
   * Sets the toolbar orientation and forces all components to update.
   */
  @Override
  public void setOrientation(int orientation)
  {
    // old components cannot be assumed to be correct
    Component[] comps = getComponents();
    // This runs before super.setOrientation, while getOrientation() still reports the old value,
    // so the new orientation is passed in explicitly.
    for (Component comp : comps)
    {
      orientComponent(comp, orientation);
    }
    
    super.setOrientation(orientation);
  }
  
  /**
   * Sets up a component's orientation based on the current orientation of the
   * toolbar.
   * 
   * @param comp the component to orient
   */
  private void orientComponent (Component comp)
  {
    orientComponent(comp, getOrientation());
  }
  
  /**
   * Sets up a component's desired orientation.
   * 
   * @param comp the component to orient
   * @param orientation the desired component orientation
   */
  private void orientComponent (Component comp, int orientation)
  {
    // Nested toolbars take the toolbar's orientation directly. Subclasses, such as
    // JToolBar.Separator, are matched here and looked up by their base class. Other components are
    // left as they are.
    if (comp instanceof JToolBar)
    {
      JToolBar toolBarComp = (JToolBar) comp;
      toolBarComp.setOrientation(orientation);
    }
    else if (comp instanceof JProgressBar)
    {
      JProgressBar progressComp = (JProgressBar) comp;
      progressComp.setOrientation(getOrient(JProgressBar.class, orientation));
    }
    else if (comp instanceof JSeparator)
    {
      JSeparator sepComp = (JSeparator) comp;
      sepComp.setOrientation(getOrient(JSeparator.class, orientation));
    }
    else if (comp instanceof JSlider)
    {
      JSlider sliderComp = (JSlider) comp;
      sliderComp.setOrientation(getOrient(JSlider.class, orientation));
    }
  }
  
  /**
   * Converts between vertical/horizontal and actual toolbar orientation.
   * 
   * @param clazz the Class of component being addressed
   * 
   * @param orientation the orientation of the toolbar
   * 
   * @return the converted component orientation
   */
  private int getOrient (Class clazz, int orientation)
  {
    // get the component orientation arrangement from the static map
    guiOrient orient = s_swingOrientations.get(clazz);
    
    // convert from Toolbar to Component orientation
    if (orientation == JToolBar.HORIZONTAL)
      return orient.HORIZONTAL;
    else
      return orient.VERTICAL;
  }

  /**
   * Container for comparing toolbar orientation to component orientation.
   * 
   */
  static class guiOrient
  {
    /**
     * Component orientation constants, not toolbar ones.
     */
    final int HORIZONTAL;
    final int VERTICAL;

    public guiOrient (int hor, int ver)
    {
      HORIZONTAL = hor;
      VERTICAL = ver;
    }
  }
}
