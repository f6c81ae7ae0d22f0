/*
 * Builds a menu with one radio item per color scheme of a ColorMgr, sorted by name and with the
 * current scheme checked. Choosing an item makes that scheme current in the manager. The items are
 * rebuilt each time the menu is selected, so added or removed schemes show up.
 */
package melvotra.gui.colorscheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import melvotra.gui.guiMenu;

public class ColorMgrMenu extends guiMenu
{
    private static final long serialVersionUID = -2270288888588598561L;
    final ColorMgr d_mgr;

    public ColorMgrMenu(String key, ColorMgr mgr)
    {
        super(key);
        d_mgr = mgr;

        update();
    }

    protected void fireMenuSelected()
    {
        // The items are rebuilt before the superclass notifies its listeners.
        update();
        super.fireMenuSelected();
    }

    private void update()
    {
        removeAll();

        String[] names = d_mgr.getAvailableSchemes();
        // The manager must already have a current scheme here, because its name is read without a
        // check.
        String selName = d_mgr.getCurrentColorScheme().getName();
        Arrays.sort(names);

        ButtonGroup g = new ButtonGroup();
        for (int i = 0; i < names.length; ++i)
        {
            JRadioButtonMenuItem btn = new JRadioButtonMenuItem(names[i]);
            btn.addActionListener(new ItemListener(names[i]));
            g.add(btn);
            add(btn);

            if (names[i].equals(selName))
            {
                btn.setSelected(true);
            }
        }
    }

    class ItemListener implements ActionListener
    {
        private final String d_name;

        public ItemListener(String name)
        {
            d_name = name;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            d_mgr.setCurrentColorScheme(d_name);
        }
    }
}
