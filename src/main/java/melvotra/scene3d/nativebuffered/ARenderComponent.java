package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

/**
 * Base render component that can be attached to other components
 */
public abstract class ARenderComponent extends ANativeObject implements IRenderComponent {
    private static final long serialVersionUID = 2051539226226215219L;

    /**
     * Each constant's ordinal is the method id sent to the native side, so reordering or inserting
     * constants changes which native method a call runs.
     */
    static enum Methods {
        setVisible,
        isVisible;
    }

    @Override
    public Class resolveNativeClass() {
        return ARenderComponent.class;
    }

    /**
     * Creates a shallow copy
     * 
     * @param proxy shallow copy
     */
    protected ARenderComponent(final Integer proxy, final long base) {
        super(proxy, base);
    }

    /**
     * Instantiates a new render component.
     */
    public ARenderComponent() {
        super();
    }

    @Override
    public void setVisible(final boolean visible) {
        Native.manager.execMethod(ARenderComponent.class, this, Methods.setVisible.ordinal(), visible);
    }

    @Override
    public boolean isVisible() {
        // The native reply comes back as a boxed Boolean and is unboxed here.
        return Native.manager.execGet(ARenderComponent.class, this, Methods.isVisible.ordinal(), Boolean.class).
                booleanValue();
    }
}
