package melvotra.scene3d.tools;

import java.awt.event.ActionEvent;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

import melvotra.Intl;
import melvotra.gui.guiAction;
import melvotra.gui.tool.Tool;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.tools.constraint.IConstraintGen;
import melvotra.scene3d.tools.popupmenu.IPopupMenuBuilder;
import melvotra.util.IPropertySet;

/**
 * Tool with keyed popup menu builders, a constraint generator, toggle listeners, a mouse history
 * and a property set.
 */
public interface IAdvancedTool extends Tool {
	IToolController getToolController();

    <ValT> void setProp(IPropertySet.Prop<ValT> prop, ValT value);

    <ValT> ValT getProp(IPropertySet.Prop<ValT> prop);

	View getView();

    /** Adds or replaces a menu builder */
    void setMenuBuilder(String menuKey, IPopupMenuBuilder builder);

    /** Removes a menu builder */
    default void removeMenuBuilder(String menuKey) {
        setMenuBuilder(menuKey, null);
    }

    /** Returns the map of popup menu builders indexed by menuKey */
    Map<String,IPopupMenuBuilder> getMenuBuilders();

    /** Sorts the menu according to the comparator on keys */
    void setMenuSorter(Comparator<String> comparator);

    /** Sets the menu order based on the order of menu keys in list.
        Non-specified keys follow in natural order.
        All keys in the list will be in order. */
    default void setMenuOrder(List<String> menuKeys) {
        Map<String,Integer> orderMap = new HashMap<>();
        int order = 0;
        for (String key : menuKeys) {
            orderMap.put(key, order++);
        }
        // Listed keys come first in list position, and unlisted keys follow in String order.
        // Example: list [T, C] and keys X, C, T, A sort as T, C, A, X. A key listed twice takes
        // its last position.
        this.setMenuSorter((k1, k2) -> {
            Integer v1 = orderMap.get(k1);
            Integer v2 = orderMap.get(k2);
            if (v1 == null || v2 == null) {
                if (v1 != null) {
                    return -1;
                } else if (v2 != null) {
                    return 1;
                } else {
                    return k1.compareTo(k2);
                }
            }
            return Integer.compare(v1, v2);
        });
    }

    /* basis point for angled snapping: the last committed point */
    default Point3d getAngledSnapBasis() {
        return this.getMouseHistory().getLastCommitted();
    }

    /** Sets the constraint generator for the tool */
    void setConstraintGen(IConstraintGen constraintGen);

    IConstraintGen getConstraintGen();

	void addToggleListener(IToggleListener listener);
	
	void removeToggleListener(IToggleListener listener);
	
	IToggleListener [] getToggleListeners();
	
	MouseHistory getMouseHistory();
	
    default guiAction getCancelAction() {
        // A new action is created on every call, and invoking it cancels this tool.
        return new guiAction(Intl.intl("&Cancel")) {
            private static final long serialVersionUID = -8734444625166746831L;
            @Override
            public void actionPerformed(ActionEvent e) {
                IAdvancedTool.this.cancel();
            }
        };
    }
}
