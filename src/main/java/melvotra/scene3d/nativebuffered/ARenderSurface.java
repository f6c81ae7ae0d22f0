/*
 * Java-side proxy for a native render surface: nearly every call is forwarded through
 * Native.manager, tagged with a Methods constant, and values are read back from the manager's
 * reply stream in a fixed order. Render requests (render, pauseRender, resumeRender) go through a
 * private ARenderCounter, which calls back into the subclass's forceRender and builds its full
 * viewport from the surface's current native size. The no-argument constructor installs an empty
 * RenderPanel as root, so getRootPanel has something to return from the start.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.util.function.Supplier;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.FPSTimer;
import melvotra.util.IPropertySet;

/**
 * Abstract base class providing default implementations for some of the required methods of
 * {@link IRenderSurface}
 */
public abstract class ARenderSurface extends ANativeObject implements IRenderSurface {
    private static final long serialVersionUID = -2846980483762349420L;

    /**
     * Each constant identifies one call forwarded to the native counterpart of ARenderSurface.
     */
    static enum Methods {
        updateLayout,
        setRootPanel,
        getRootPanel,
        setSize,
        getSize,
        setProp,
        getOpenGLInfo,
        getAdapter,
        testRenderPrefs,
        setMaterialShadersEnabled,
        getMaterialShadersEnabled
    }

    /**
     * Returned by every surface from getUiScaleTransform; AffineTransform is mutable, so callers
     * must not modify it.
     */
    private static final AffineTransform IDENTITY = new AffineTransform();

    private final FPSTimer d_fpsTimer = new FPSTimer();

    private final Thread d_animatingThread = null;

    /**
     * Bridges the counter to this surface: forced renders go to the abstract forceRender, and the
     * full viewport always matches the current size.
     */
    private final ARenderCounter d_renderCounter = new ARenderCounter() {
        @Override
        protected void forceRender(Viewport vp) {
            ARenderSurface.this.forceRender(vp);
        }

        @Override
        protected Viewport getFullVP() {
            // getWidth and getHeight each query the native size separately, so building this
            // viewport costs two round trips.
            return new Viewport(0, 0, getWidth(), getHeight());
        }
    };

    @Override
    public Class resolveNativeClass() {
        return ARenderSurface.class;
    }

    /**
     * Create a copy of this surface
     * 
     * @param proxy shallow copy
     */
    protected ARenderSurface(final Integer proxy, final long handle) {
        super(proxy, handle);
    }

    /**
     * Create an ARenderSurface with an empty root panel.
     */
    public ARenderSurface() {
        super();
        // A surface built with this constructor never starts without a root panel.
        setRootPanel(new RenderPanel());
    }

    private void exec(final Methods method, final Object... methodArgs) {
        Native.manager.execMethod(ARenderSurface.class, this, method, methodArgs);
    }

    @Override
    public void setRootPanel(final RenderPanel panel) {
        exec(Methods.setRootPanel, panel);
    }

    @Override
    public RenderPanel getRootPanel() {
        return Native.manager.execGet(ARenderSurface.class, this, Methods.getRootPanel, RenderPanel.class);
    }

    @Override
    public void updateLayout() {
        exec(Methods.updateLayout);
    }

    @Override
    public void setSize(final int width, final int height) {
        exec(Methods.setSize, width, height);
    }

    @Override
    public int getWidth() {
        // Each call is a full native getSize round trip; cache the Dimension from getSize when
        // both sides are needed.
        return getSize().width;
    }

    @Override
    public int getHeight() {
        return getSize().height;
    }

    public Dimension getSize() {
        return Native.manager.exec(ARenderSurface.class, this, Methods.getSize, nb3dUtil::readDimension,
                new Object[0]);
    }

    @Override
    public AffineTransform getUiScaleTransform() {
        return IDENTITY;
    }

    public FPSTimer getFPSTimer() {
        return d_fpsTimer;
    }

    @Override
    public void pauseRender() {
        d_renderCounter.pauseRender();
    }

    protected abstract void forceRender(Viewport vp);

    @Override
    public void render() {
        d_renderCounter.render();
    }

    @Override
    public void render(Viewport vp) {
        d_renderCounter.render(vp);
    }

    @Override
    public void resumeRender() {
        d_renderCounter.resumeRender();
    }

    @Override
    public void resumeRender(boolean once) {
        d_renderCounter.resumeRender(once);
    }

    @Override
    public <T> void setProp(IPropertySet.Prop<T> prop, T value) {
        // Properties keyed by anything other than an Integer are silently dropped, since only
        // integer keys are sent to the native side.
        if (!(prop.key instanceof Integer)) {
            return;
        }

        Object nval = value;
        // Identity comparison: this one property carries a YesNoAuto enum, which is sent as its
        // ordinal, so a constant with ordinal 2 is sent as the integer 2.
        if (prop == PROP_COMPRESS_SIZE4) {
            nval = ((YesNoAuto) value).ordinal();
        }
        exec(Methods.setProp, prop.key, nval);
    }

    @Override
    public OpenGLInfo getOpenGLInfo() {
        // The lock is held from sending the request through reading the whole reply, so the fields
        // below are read before any other call can use the manager.
        Native.manager.lockWriteBuffer();
        try {
            Native.manager.execMethod(ARenderSurface.class, this, Methods.getOpenGLInfo);
            Native.manager.flush();
            // Reads must follow the native write order exactly: vendor, renderer, two version
            // blocks, then the extension flags.
            String vendor = Native.manager.readString();
            String renderer = Native.manager.readString();

            // One version block is a string, three ints forming the Version, then a variant
            // string; it is read once for the version and once for the shader info.
            final Supplier<VersionInfo> readVersionInfo = () -> {
                String s = Native.manager.readString();
                int v1 = Native.manager.readInt();
                int v2 = Native.manager.readInt();
                int v3 = Native.manager.readInt();
                String variant = Native.manager.readString();
                return new VersionInfo(s, new Version(v1, v2, v3), variant);
            };

            VersionInfo versionInfo = readVersionInfo.get();
            VersionInfo shaderInfo = readVersionInfo.get();
            int extFlags = Native.manager.readInt();
            return new OpenGLInfo(vendor, renderer, versionInfo, shaderInfo, extFlags);
        } finally {
            Native.manager.unlockWriteBuffer();
        }
    }

    @Override
    public Adapter getAdapter() {
        int ord = Native.manager.execGet(ARenderSurface.class, this, Methods.getAdapter, Integer.class).intValue();
        // The native side returns an ordinal; a value outside Adapter.values() throws
        // ArrayIndexOutOfBoundsException.
        return Adapter.values()[ord];
    }

    @Override
    public SurfPrefs testRenderPrefs() {
        return Native.manager.exec(ARenderSurface.class, this, Methods.testRenderPrefs, (mgr) -> {
            SurfPrefs rv = new SurfPrefs();
            // Field order must match the reply: two booleans, then a float, then an int.
            rv.vertexBuffers = mgr.readBoolean();
            rv.shaders = mgr.readBoolean();
            rv.anisotropicFiltering = mgr.readFloat();
            rv.multisamples = mgr.readInt();
            return rv;
        });
    }

    @Override
    public void setMaterialShadersEnabled(boolean insideFace, boolean overFace) {
        Native.manager.execMethod(ARenderSurface.class, this, Methods.setMaterialShadersEnabled,
                insideFace, overFace);
    }

    @Override
    public boolean getMaterialShadersEnabled() {
        return Native.manager.execGet(ARenderSurface.class, this, Methods.getMaterialShadersEnabled, Boolean.class).
                booleanValue();
    }

}
