/*
 * Wraps the dragged objects as a Transferable advertising the one object-array flavor declared on
 * the tree.
 */
package melvotra.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

class TransferAdapter implements Transferable {
    private final Object d_obj;

    public TransferAdapter(Object o) {
        d_obj = o;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() { return AbstractDnDTree.FLAVORS; }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(AbstractDnDTree.FLAVOR_OBJ_ARR);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) {
        return d_obj;
    }
}
