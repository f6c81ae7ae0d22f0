/*
 * Mouse listener for a JTree that starts renaming a node on a later click; the subclass decides
 * through canRename, using the button and path of the previous press. When renaming is allowed, it
 * waits one desktop multi-click interval with a one-shot timer. If a double click arrives in that
 * time, isDoubleClick is set and the timer records the press instead of renaming. Subclasses
 * supply canRename and getRenameAction.
 */
package melvotra.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

public abstract class SecondClickRenameListener
    extends MouseAdapter
{
    /**
     * -1 means no previous press is recorded.
     */
    protected int mouseButtonNumber = -1;
    protected TreePath secondClickPath = null;
   
    protected JTree d_tree;
    protected boolean isDoubleClick = false;

    public SecondClickRenameListener( JTree p_tree )
    {
        d_tree = p_tree;
    }

    @Override
    public void mousePressed( MouseEvent event )
    {
        // determine if the click was in a tree node and which was selected before
        TreePath path = d_tree.getPathForLocation( event.getX(), event.getY() );
        // A click on empty space clears the selection and forgets the previous press, so the next
        // click cannot count as a second click.
        if ( path == null )
        {
            d_tree.clearSelection();
            mouseButtonNumber = -1;
            return;
        }
        
        // remember a double-click so the pending rename is skipped
        if ( event.getClickCount() == 2 )
        {
            // Read and reset by the pending timer, which then skips the rename.
            isDoubleClick = true;
        }
        
        if ( canRename( event, mouseButtonNumber, path, secondClickPath ) )
        {
            // Interval in milliseconds within which two clicks count as a double click.
            Integer clickSetting = (Integer)Toolkit.getDefaultToolkit().getDesktopProperty( "awt.multiClickInterval" );
            Timer timer = new Timer( clickSetting, new ActionListener()
            {
                public void actionPerformed( ActionEvent ae )
                {
                    if ( isDoubleClick )
                    {
                        // if double click, don't rename
                        isDoubleClick = false;
                        // A cancelled rename still records this press as the previous one.
                        mouseButtonNumber = event.getButton();
                        secondClickPath = d_tree.getPathForLocation( event.getX(), event.getY() );
                    }
                    else
                    {
                        // not double click, so rename
                        Action renameAction = getRenameAction( path );
                        if ( renameAction != null )
                        {
                            renameAction.actionPerformed( new ActionEvent( event.getSource(), event.getID(), event.paramString() ) );
                        }
                    }
                }
            });
            // Fires once.
            timer.setRepeats( false );
            timer.start();
        }
        else
        {
            // This press becomes the reference that canRename compares the next press against.
            mouseButtonNumber = event.getButton();
            secondClickPath = d_tree.getPathForLocation( event.getX(), event.getY() );
        }
    }

    // Whether this click should start renaming the clicked node
    protected abstract boolean canRename( MouseEvent event, int mouseButton, TreePath path, TreePath oldPath );

    // Get the action to use for renaming the given path
    protected abstract Action getRenameAction( TreePath p_path );
}
