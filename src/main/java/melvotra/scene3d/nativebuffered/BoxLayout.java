package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class BoxLayout extends ANativeObject implements ILayoutManager {
    private static final long serialVersionUID = -1746336366129071279L;

    /**
     * Constants are passed as method ids, so their order must match the native method table.
     */
    static enum Methods {
        add,
        addSpacer,
        remove,
        clear,
        setOrient
    }

    @Override
    public Class resolveNativeClass() {
        return BoxLayout.class;
    }

    /**
     * Flags are bit masks combined with OR; FLAG_EXPAND is both directions, 1 | 2 = 3.
     */
    public static final int FLAG_EXPAND_HORIZONTAL = 1;
    public static final int FLAG_EXPAND_VERTICAL = 2;
    public static final int FLAG_EXPAND = 3;
    public static final int FLAG_ALIGN_LEFT = 4;
    public static final int FLAG_ALIGN_RIGHT = 8;
    public static final int FLAG_ALIGN_TOP = 16;
    public static final int FLAG_ALIGN_BOTTOM = 32;

    public static enum Orient {
        /** Arranges children along a Y axis */
        VERTICAL,
        /** Arranges children along a X axis */
        HORIZONTAL;
    }

    /**
     * With no orientation given, children are laid out horizontally.
     */
    public BoxLayout() {
        this(Orient.HORIZONTAL);
    }

    public BoxLayout(final Orient orient) {
        super();
        setOrient(orient);
    }

    /**
     * Creates a BoxLayout shallow copy
     * 
     * @param proxy the shallow copy
     */
    protected BoxLayout(final Integer proxy, final long base) {
        super(proxy, base);
    }

    /**
     * Add a component with 0 constraint
     * 
     * @param component component to add
     */
    public void add(final IRenderComponent component) {
        // Constraint 0 and flags 0 are the defaults.
        add(component, 0);
    }

    /**
     * Add a component with given constraint
     * 
     * @param component component to add
     * @param constraint proportional size
     */
    public void add(final IRenderComponent component, final int constraint) {
        add(component, constraint, 0);
    }

    /**
     * Add a component with given constraint
     * 
     * @param component component to add
     * @param constraint proportional component size
     * @param flags boolean layout constraints
     */
    public void add(final IRenderComponent component, final int constraint, final int flags) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.add, component, constraint, flags);
    }

    /**
     * Add a spacer with the given constraint
     * 
     * @param constraint proportion of free width the spacer can consume
     */
    public void addSpacer(final int constraint) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.addSpacer, constraint);
    }

    public void remove(final IRenderComponent component) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.remove, component);
    }

    public void clear() {
        Native.manager.execMethod(BoxLayout.class, this, Methods.clear);
    }

    /**
     * Private, so the orientation is fixed at construction.
     */
    private void setOrient(final Orient orient) {
        // The orientation is sent as its ordinal (VERTICAL 0, HORIZONTAL 1), so reordering Orient
        // changes the native layout.
        Native.manager.execMethod(BoxLayout.class, this, Methods.setOrient, orient.ordinal());
    }
}
