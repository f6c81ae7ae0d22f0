/*
 * Runs when the hover timer fires and toggles the node the drag cursor last rested on.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HoverTimerListener implements ActionListener {
    final AbstractDnDTree outer;

    HoverTimerListener(AbstractDnDTree nOuter) { outer = nOuter; }

    @Override
    public void actionPerformed(ActionEvent e) {
        // d_lastPath is read at firing time, so the node hovered most recently is toggled.
        if (outer.isExpanded(outer.d_lastPath)) {
            outer.collapsePath(outer.d_lastPath);
        }
        else {
            outer.expandPath(outer.d_lastPath);
        }
    }
}
