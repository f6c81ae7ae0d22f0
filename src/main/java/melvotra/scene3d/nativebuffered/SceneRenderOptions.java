/*
 * Keeps scene rendering options in a native object and reaches every property through
 * Native.manager, keyed by the Integer key of an IPropertySet.Prop. get, set, remove and isDefined
 * each make one native call selected by a SceneRenderOptions$Methods constant. set and remove then
 * notify observers through the ObservableProxy, with the changed Prop as the argument. Each typed
 * accessor below routes through get or set. get chooses how to read the reply from the shape of
 * the property's default value.
 */
package melvotra.scene3d.nativebuffered;

import java.lang.reflect.Array;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.util.IObserver;
import melvotra.util.IPropertySet;
import melvotra.util.ObservableProxy;

public final class SceneRenderOptions extends ANativeObject implements ISceneRenderOptions {
  private static final long serialVersionUID = -6469801939099448107L;

  /**
   * Carries the modified(prop) notifications to registered observers; clone gives each copy a
   * fresh one bound to that copy.
   */
  private ObservableProxy d_observableHelper = new ObservableProxy(this);

  static {
    // the light model is transferred to native code as its ordinal
    NativeManager.registerWriter(ISceneRenderOptions$LightModel.class,
      (stream, model) -> stream.writeInt(model.ordinal()));
    // Reads the ordinal back by indexing values(), so reordering LightModel constants changes what
    // stored values mean. An out-of-range int throws ArrayIndexOutOfBoundsException.
    NativeManager.registerReader(ISceneRenderOptions$LightModel.class,
      stream -> ISceneRenderOptions$LightModel.values()[stream.readInt()]);
  }

  public SceneRenderOptions() {
  }

  // implement abstract methods required by ANativeObject
  private SceneRenderOptions(Integer hashcode, long addr) {
    super(hashcode, addr);
  }

  @Override
  public SceneRenderOptions getNativeProps() {
    // This object is itself the native property holder, so it returns itself.
    return this;
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Class resolveNativeClass() {
    return SceneRenderOptions.class;
  }

  public void addObserver(IObserver observer, boolean unique) {
    d_observableHelper.addObserver(observer, unique);
  }

  public void deleteObserver(IObserver observer) {
    d_observableHelper.deleteObserver(observer);
  }

  public void deleteObservers() {
    d_observableHelper.deleteObservers();
  }

  @Override
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public SceneRenderOptions clone() {
    SceneRenderOptions clone = (SceneRenderOptions)super.clone();
    // A proxy bound to the clone makes changes on the copy notify observers added to the copy, not
    // those of this object.
    clone.d_observableHelper = new ObservableProxy(clone);

    // copy every property value
    for (IPropertySet.Prop prop : ALL_PROPS) {
      // Each value is read from this object's native side and written to the clone's with set,
      // which also marks that property modified on the clone.
      clone.set(prop, this.get(prop));
    }

    return clone;
  }

  private void markDirty(IPropertySet.Prop<?> prop) {
    // The changed Prop is the notification argument, which SceneRenderOptionsCopier.update checks
    // with instanceof IPropertySet.Prop.
    d_observableHelper.modified(prop);
  }

  private static Integer key(IPropertySet.Prop<?> prop) {
    // Property keys must be Integers; any other key type throws ClassCastException here, before
    // any native call is made.
    return (Integer)prop.key;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(IPropertySet.Prop<T> prop) {
    // The default value decides the reply's shape, so every Prop read here needs a non-null
    // default; a null one throws NullPointerException.
    if (prop.defVal.getClass().isArray()) {
      // special handling for extracting arrays
      final int n = Array.getLength(prop.defVal);
      return (T)Native.manager.exec(SceneRenderOptions.class, this, SceneRenderOptions$Methods.getProp,
        nm -> { return nm.<T>readArray((Class)prop.defVal.getClass(), n); },
        key(prop)
      );
    } else {
      // Scalars are read as the default value's runtime class; for example, a Boolean default
      // makes the reply be read as a Boolean.
      return (T)Native.manager.execGet(SceneRenderOptions.class, this, SceneRenderOptions$Methods.getProp,
        prop.defVal.getClass(),
        key(prop)
      );
    }
  }

  @Override
  public <T> void set(IPropertySet.Prop<T> prop, T value) {
    // Null is rejected only when assertions are enabled; otherwise it is passed on to the native
    // call.
    assert value != null;
    Native.manager.execMethod(SceneRenderOptions.class, this, SceneRenderOptions$Methods.setProp,
      key(prop), value
    );
    // Observers are notified after the native write, so a get made inside their update already
    // sees the new value.
    markDirty(prop);
  }

  @Override
  public <T> void remove(IPropertySet.Prop<T> prop) {
    Native.manager.execMethod(SceneRenderOptions.class, this, SceneRenderOptions$Methods.removeProp,
      key(prop)
    );
    // A removal is reported like a change, with the same Prop as the argument.
    markDirty(prop);
  }

  @Override
  public <T> boolean isDefined(IPropertySet.Prop<T> prop) {
    // The native reply is a single boolean read from the stream.
    return Native.manager.exec(SceneRenderOptions.class, this, SceneRenderOptions$Methods.isDefined,
      ABufferedNativeStream::readBoolean,
      key(prop)
    );
  }

  public void merge(SceneRenderOptions other) {
    // Delegates to the stream-taking merge with the full ALL_PROPS list.
    merge(other, ALL_PROPS.stream());
  }

  public void    setDepthTestEnabled(boolean b) { set(DEPTHTEST_ENABLED, b); }
  /**
   * Like the other boolean getters here, this unboxes the Boolean that get returns.
   */
  public boolean isDepthTestEnabled() { return get(DEPTHTEST_ENABLED); }

  /**
   * Stores both values under SOLID_POLYGON_OFFSET as one two-element float array, with offset
   * first.
   */
  @Deprecated
  public void setPolygonOffset(float offset, float linePointBias) {
    set(SOLID_POLYGON_OFFSET, new float[] { offset, linePointBias });
  }

  @Deprecated
  public float[] getPolygonOffset() {
    // Comes back through get's array branch, so its length follows the property's default array,
    // not the array last set.
    return get(SOLID_POLYGON_OFFSET);
  }

  public ISceneRenderOptions$LightModel getLightModel() {
    // Decoded by the reader registered in the static block.
    return get(LIGHTMODEL);
  }

  public void setLightModel(ISceneRenderOptions$LightModel model) {
    set(LIGHTMODEL, model);
  }

  public void setDrawOutlines(boolean enabled) {
    set(DRAW_OUTLINES, enabled);
  }

  public boolean drawOutlines() {
    return get(DRAW_OUTLINES);
  }

  public void setShowTextures(boolean enabled) {
    set(DRAW_TEXTURES, enabled);
  }

  public boolean showTextures() {
    return get(DRAW_TEXTURES);
  }

  public void setShowMaterials(boolean enabled) {
    set(DRAW_MATERIALS, enabled);
  }

  public boolean showMaterials() {
    return get(DRAW_MATERIALS);
  }

  public void setDrawWireframe(boolean enabled) {
    set(DRAW_WIREFRAME, enabled);
  }

  public boolean drawWireframe() {
    return get(DRAW_WIREFRAME);
  }

  public boolean drawSelectedFaceOutlines() {
    return get(DRAW_SELECTED_FACES_OUTLINE);
  }

  public void setDrawSelectedFaceOutlines(boolean enabled) {
    set(DRAW_SELECTED_FACES_OUTLINE, enabled);
  }

  public boolean getAutoClip() {
    return get(AUTO_CLIP);
  }

  public void setAutoClip(boolean enabled) {
    set(AUTO_CLIP, enabled);
  }
}
