/*
 * Configures a native text renderer. Every setter and getter goes through one of three private
 * exec helpers. Each helper forwards a TextRenderer$Methods constant and its arguments to
 * Native.manager, then discards the reply, reads it as a given class, or decodes it with a
 * callback. The public constructor sends a full set of defaults, including a font file found by
 * getDefaultFont; the protected one sends none. getDefaultFont prefers the application's resource
 * file, then a bundled class resource, and otherwise falls back to a relative path string.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;

import javax.vecmath.Matrix4d;

import melvotra.gui.Application;
import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;

public class TextRenderer
  extends Object3D
  implements IRenderable
{
  private static final long serialVersionUID = 6324584809034377998L;

  /**
   * Values accepted by setMode and setRenderType, sent as raw ints.
   */
  public static final int MODE_2D         = 0;
  public static final int MODE_3D         = 1;
  public static final int RENDERTYPE_PIXMAP = 0;
  public static final int RENDERTYPE_TEXTURE = 1;
  public static final int RENDERTYPE_BITMAP = 2;

  private static final String DEFAULT_FACE_NAME = "Code2003Miao.ttf";

  static {
    // ensure nb3dUtil's types are registered before this class is used
    nb3dUtil.registerTypes();
  }

  public static String getDefaultFont() {
    File resolvedFont =
      new File(Application.getApp().getResourceFile(DEFAULT_FACE_NAME));
    // An existing application resource wins and is returned as an absolute path.
    if (resolvedFont.exists()) {
      return resolvedFont.getAbsolutePath();
    } else {
      // Resolved relative to this class's package, because the name does not start with a slash.
      URL url = TextRenderer.class.getResource("lib/" + DEFAULT_FACE_NAME);
      if (url == null) {
        // With no bundled resource, the bare relative path is returned as is.
        return "lib/" + DEFAULT_FACE_NAME;
      }

      // A file URL is converted through its URI so that its encoding is undone exactly. Any other
      // location, such as a jar entry, is copied to a temporary file.
      File fontFile = null;
      try {
        if ("file".equals(url.getProtocol())) {
          fontFile = new File(url.toURI());
        } else {
          // The face name is the suffix, so the copy keeps its .ttf ending. Each call that reaches
          // this branch creates another copy.
          fontFile = File.createTempFile("font", DEFAULT_FACE_NAME);
          // The copy is removed when the JVM exits normally.
          fontFile.deleteOnExit();
          try (InputStream in = url.openStream()) {
            Files.copy(in, fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      } catch (IOException | URISyntaxException | IllegalArgumentException e) {
        // Any failure falls back to the same relative path as a missing resource.
        return "lib/" + DEFAULT_FACE_NAME;
      }
      return fontFile.getPath();
    }
  }

  public TextRenderer() {
    // Each default is pushed to native code in this order; the face comes from getDefaultFont,
    // which may copy a file.
    setFace(getDefaultFont());
    setFontColor(Color.BLACK);
    setFontSize(12f);
    // Four zero padding values.
    setPadding(new int[] {0,0,0,0});
    setLeaderEnabled(false);
    setMode(MODE_2D);
    setRenderType(RENDERTYPE_TEXTURE);
  }

  protected TextRenderer(Integer hashcode, long addr) {
    // Skips the defaults that the public constructor sends.
    super(hashcode, addr);
  }

  private void exec(TextRenderer$Methods meth, Object... args) {
    // Used for calls whose reply is not read.
    Native.manager.execMethod(TextRenderer.class, this, meth, args);
  }

  private <T> T exec(TextRenderer$Methods meth, Class<T> c, Object... args) {
    // Reads the reply as an instance of c.
    return Native.manager.execGet(TextRenderer.class, this, meth, c, args);
  }

  private <T> T exec(TextRenderer$Methods meth, Function<NativeManager, T> callback, Object... args) {
    // Lets the caller decode the reply from the manager, for example with readInt or readBoolean.
    return Native.manager.exec(TextRenderer.class, this, meth, callback, args);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Class resolveNativeClass() {
    return TextRenderer.class;
  }

  public void setGraphicsContext(IRenderSurface surface) { exec(TextRenderer$Methods.setRenderSurface, surface); }
  /**
   * Takes MODE_2D or MODE_3D, sent as the raw int.
   */
  public void setMode(int mode) { exec(TextRenderer$Methods.setMode, mode); }
  public int getMode(int mode) { return exec(TextRenderer$Methods.getMode, ABufferedNativeStream::readInt); }
  /**
   * Takes one of the RENDERTYPE_ values, sent as the raw int.
   */
  public void setRenderType(int renderType) { exec(TextRenderer$Methods.setRenderType, renderType); }
  public int getRenderType() { return exec(TextRenderer$Methods.getRenderType, ABufferedNativeStream::readInt); }
  public void setTransform(Matrix4d transform) {
    if (transform == null) {
      // Null sends only the false flag; otherwise the matrix follows a true flag, as in
      // StringRenderer.setColor.
      exec(TextRenderer$Methods.setTransform, false);
    } else {
      exec(TextRenderer$Methods.setTransform, true, transform);
    }
  }

  public void setLeaderEnabled(boolean enabled) { exec(TextRenderer$Methods.setLeaderEnabled, enabled); }
  public boolean isLeaderEnabled() { return exec(TextRenderer$Methods.isLeaderEnabled, ABufferedNativeStream::readBoolean); }
  public void setFace(String face) { exec(TextRenderer$Methods.setFace, face); }
  public void setFontColor(Color color) { exec(TextRenderer$Methods.setFontColor, color); }
  public void setFontSize(float size) { exec(TextRenderer$Methods.setFontSize, size); }
  public void setCamera(Camera camera) { exec(TextRenderer$Methods.setCamera, camera); }
  public void setPadding(int[] padding) { exec(TextRenderer$Methods.setPadding, padding); }
}
