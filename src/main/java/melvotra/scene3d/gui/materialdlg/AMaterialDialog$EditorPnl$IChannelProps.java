/*
 * Contract for an editor section: load shows a material's values, save writes them, add lays out.
 */
package melvotra.scene3d.gui.materialdlg;

import melvotra.gui.GridBagHelper;
import melvotra.scene3d.geom.IAdvancedMaterial;

    public interface AMaterialDialog$EditorPnl$IChannelProps
    {
        public void load(IAdvancedMaterial mat);

        public void save(IAdvancedMaterial mat);

        public void add(GridBagHelper p);
    }
