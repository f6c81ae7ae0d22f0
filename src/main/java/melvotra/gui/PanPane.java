package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * JScrollPane with left/right buttons instead of a scrollbar
 *
 */
public class PanPane extends JPanel
{
   private static final long serialVersionUID = -5687933956542524267L;

   // Default scrolling increment (ms), determines the scrolling spped
   public static final int SCROLL_DT = 1;

   // Enumeration definitions
   public enum ScrollDir { LEFT, RIGHT, TOP, BOTTOM };

   // Component members
   private final JScrollPane d_scrollPane;
   private final ArrowButton d_west;
   private final ArrowButton d_east;

   // State members
   int d_scrollDt = SCROLL_DT;

   // Listeners
   private final ComponentAdapter d_compListener;


   // Helper class for visually disabled arrow button
   static class ArrowButton extends BasicArrowButton
   {
      private static final long serialVersionUID = 8128510214052870933L;

      private boolean d_drawEnabled = true;

      public ArrowButton(int direction)
      {
         super(direction);
      }

      public void setDrawEnabled(boolean enabled)
      {
         d_drawEnabled = enabled;
         repaint();
      }

      /**
       * When disabled, it paints plain background instead of being hidden, so the button keeps its
       * space and the viewport does not shift.
       */
      @Override
    public void paint(Graphics g)
      {
         if (!d_drawEnabled)
         {
            int width  = getSize().width;
            int height = getSize().height;
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);
         }
         else
            super.paint(g);
      }
   }

   // Helper Action that forwards to an action from a component's action map
   static class ActionMapAction extends AbstractAction
   {
      private static final long serialVersionUID = -2102928213359032291L;

      private final Action originalAction;
      private final JComponent component;
      private final String actionCommand = "";

      /**
       * Fails fast with IllegalArgumentException when the component's action map has no action
       * under key.
       */
      public ActionMapAction(String name, JComponent component, String key)
      {
         super(name);
         this.originalAction = component.getActionMap().get(key);
         if (this.originalAction == null)
            throw new IllegalArgumentException("no Action for action key: " + key);
         this.component = component;
      }

      @Override
    public void actionPerformed(ActionEvent e)
      {
         // The event is re-sourced to the target component
         // so the forwarded action acts on it, not on the button.
         ActionEvent event = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, actionCommand, e.getWhen(), e.getModifiers());
         originalAction.actionPerformed(event);
      }
   }


   public PanPane()
   {
      this(null);
   }


   public PanPane(Component child)
   {
      // Setup layout
      setLayout( new BorderLayout() );
      setBorder( null );

      // Setup scroll pane (without scrollbar)
      d_scrollPane = new JScrollPane( child,
                                      javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                      javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
                                    );
      d_scrollPane.setBorder( null );


      // Add navigation buttons
      JScrollBar jBar = d_scrollPane.getHorizontalScrollBar();
      jBar.setUnitIncrement( 10 );

      // West button
      d_west = createArrowButton(jBar, SwingConstants.WEST, "negativeUnitIncrement");
      add(d_west, BorderLayout.WEST);

      // East button
      d_east = createArrowButton(jBar, SwingConstants.EAST, "positiveUnitIncrement");
      add(d_east, BorderLayout.EAST);


      // Add scrollpane
      add( d_scrollPane );

      // Add component listener to adjust nav button visibility when child is resized
      d_compListener = new ComponentAdapter()
      {
         @Override
         public void componentResized(ComponentEvent e)
         {
            updateBtnVis();
         }
      };
      // Listening on both the scroll pane and the child updates the buttons whether the pane or
      // its content changes size.
      d_scrollPane.addComponentListener( d_compListener );

      // Add change listener to adjust nav button visibility when scrolled
      d_scrollPane.getViewport().addChangeListener( event -> {
            // have to invokeLater() so that scrollbar state has time to be updated.
            SwingUtilities.invokeLater( () -> updateBtnVis() );
         }
      );

      // Add component listener to resized child
      if (child != null)
         child.addComponentListener( d_compListener );

      // Initialize button state
      updateBtnVis();


      // Add mouse wheel listener for scroll-wheel support
      d_scrollPane.addMouseWheelListener( event -> {
         // Scroll using scroll bar
         if (event.getWheelRotation() < 0)
         {
            jBar.setValue( jBar.getValue() - jBar.getUnitIncrement() );
         }
         else if (0 < event.getWheelRotation())
         {
            jBar.setValue( jBar.getValue() + jBar.getUnitIncrement() );
         }
      }
   );

   }


   public JScrollPane getScrollPane()
   {
      return d_scrollPane;
   }

   // Creates a navigation button that repeats the scroll bar action while pressed
   private ArrowButton createArrowButton(final JScrollBar jBar, final int direction, final String actionName)
   {
      ArrowButton btn = new ArrowButton(direction);
      btn.setBorder( BorderFactory.createEtchedBorder(BevelBorder.LOWERED) );

      final ActionMapAction action = new ActionMapAction("", jBar, actionName);
      btn.setAction(action);

      // A held left button repeats the scroll every d_scrollDt ms. The button's own action also
      // fires once on click. The delay is read on each press, so setScrollDt affects the next
      // press.
      btn.addMouseListener( new MouseAdapter()
      {
         private Timer timer;


         @Override
         public void mousePressed( MouseEvent event )
         {
            if (event.getButton() == MouseEvent.BUTTON1)
            {
               timer = new Timer( d_scrollDt, tevent -> action.actionPerformed(
                                     new ActionEvent(jBar,
                                                     ActionEvent.ACTION_PERFORMED,
                                                     actionName,
                                                     event.getWhen(),
                                                     event.getModifiersEx()
                                                    )
                                  )
                                );
               timer.start();
            }
         }

         @Override
         public void mouseReleased( MouseEvent event )
         {
            if (event.getButton() == MouseEvent.BUTTON1 && timer != null)
            {
               timer.stop();
               timer = null;
            }
         }
      });

      return btn;
   }


   /**
    * Automatically scroll the viewable portion of this viewport to the specified side.
    * @param dir The side to scroll viewport to.
    */
   public void scroll(ScrollDir dir)
   {
      final JScrollBar bar;
      final int value;
      switch( dir )
      {
         case TOP:    bar = getScrollPane().getVerticalScrollBar(); value = 0;
            break;
         case LEFT:   bar = getScrollPane().getHorizontalScrollBar(); value = 0;
            break;
         case BOTTOM: bar = getScrollPane().getVerticalScrollBar(); value = bar.getMaximum()-bar.getVisibleAmount();
            break;
         // Any other direction falls through to RIGHT.
         default:
         case RIGHT:  bar = getScrollPane().getHorizontalScrollBar(); value = bar.getMaximum()-bar.getVisibleAmount();
            break;
      }

      SwingUtilities.invokeLater( () -> bar.setValue(value) );
   }

   public void setScrollDt( int value )
   {
      d_scrollDt = value;
   }


   public int getScrollDt()
   {
      return d_scrollDt;
   }


   /**
    * The listener is taken off the old child before the view changes; otherwise the old child
    * would keep triggering button updates.
    */
   public void setViewportView( Component child )
   {
      // Remove listnener from old child
      if (getViewportView() != null)
         getViewportView().removeComponentListener( d_compListener );

      // Add component listener to new child
      d_scrollPane.setViewportView( child );
      if (child != null)
         child.addComponentListener( d_compListener );

      updateBtnVis();
   }

   public Component getViewportView()
   {
      return d_scrollPane.getViewport().getView();
   }

   /**
    * West is drawn enabled when not at the start, east when not at the end. Both are disabled when
    * there is no view or it fits within the pane's width.
    */
   protected void updateBtnVis()
   {
      Component view = d_scrollPane.getViewport().getView();

      // Force hide nav buttons for non-existent or fully visible states
      boolean isScrollableChild = false;
      if (view != null)
         isScrollableChild = (view.getPreferredSize().width > d_scrollPane.getSize().width );

      JScrollBar jBar = d_scrollPane.getHorizontalScrollBar();
      int jBarVal = jBar.getValue();

      boolean isWestEnabled = isScrollableChild && ( jBarVal > 0 );
      boolean isEastEnabled = isScrollableChild && ( jBarVal < (jBar.getMaximum() - jBar.getVisibleAmount()) );

      // Set button visibility
      d_west.setDrawEnabled( isWestEnabled );
      d_east.setDrawEnabled( isEastEnabled );
   }
}
