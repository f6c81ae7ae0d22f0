/*
 * An Action that also receives item events and carries a selected state, so toggle controls can
 * share it.
 */
package melvotra.gui;

import java.awt.event.ItemListener;

import javax.swing.Action;

public interface SelectableAction
    extends ItemListener, Action
{
    public boolean isSelected();
    public void setSelected( boolean p_selected );
}
