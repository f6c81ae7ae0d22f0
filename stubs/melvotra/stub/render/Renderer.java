/*
 * Stand-in for the native renderer library (libnb3d), which is not available. stubs/native/render.c
 * forwards the JNI functions of NativeManager, RenderComponent, RenderBuffer and NativeImage to
 * the static methods here. It decodes the command buffer that melvotra.io.nativexfer writes
 * (create, delete, update, exec, static exec, connect), keeps the peers it is told to create with
 * the values they are sent, and answers every blocking query from that state: sizes, layouts,
 * camera conversions (StandInCamera), bounds, adapter and OpenGL info, image types, video
 * compressors. It draws nothing: buffers and files it renders hold the clear color.
 */
package melvotra.stub.render;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.nativebuffered.IRenderSurface.Adapter;

/**
 * Splits each dispatch into commands and keeps every peer's state in static maps. The last int of
 * the write buffer holds the number of complete commands, and the ints counting down from it hold
 * each command's end offset; any bytes after the last end are kept in s_pending and put in front
 * of the next dispatch's bytes. A command's first byte picks create, delete, update, exec, static
 * exec or connect. An exec turns its class key and method ordinal into a method name, found by
 * reflection on the Java class, and answers it from a fixed case, the camera table or the generic
 * set/get rule. The synchronized entry points all share these maps, so registerClassKey must run
 * before any command that names that class key.
 */
public final class Renderer
{
	/** A reference to a peer, by key. */
	static final class Ref
	{
		final int key;
		Ref(int key) { this.key = key; }
	}

	/** A native object and what it was told. */
	static final class Peer
	{
		final String cls;
		final int classKey;
		final long ptr;
		final Map<String, Object> vals = new HashMap<>();
		final List<Object> children = new ArrayList<>();
		StandInCamera cam;
		double[] bounds = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		byte[] data;
		ByteBuffer pixels;

		Peer(String cls, int classKey, long ptr) {
			this.cls = cls;
			this.classKey = classKey;
			this.ptr = ptr;
			if (cls.endsWith(".OrthoCamera") || cls.endsWith(".PerspectiveCamera"))
				cam = new StandInCamera(cls.endsWith(".OrthoCamera"));
		}

		Object get(String name, Object def) {
			final Object v = vals.get(name);
			return v != null ? v : def;
		}
	}

	private static final Map<Integer, String> s_classes = new HashMap<>();
	private static final Map<String, Integer> s_classKeys = new HashMap<>();
	private static final Map<Integer, Peer> s_peers = new HashMap<>();
	/** Native objects made here, by pointer: the renderer keeps them, and each key connected to one names it. */
	private static final Map<Long, Peer> s_owned = new HashMap<>();
	private static final Map<String, Object> s_imageRegistry = new HashMap<>();
	private static final Map<String, String[]> s_methodNames = new HashMap<>();
	private static byte[] s_pending = new byte[0];
	private static long s_nextPtr = 1;

	private Renderer() {}

	// ---------------------------------------------------------------- JNI entry points

	public static synchronized void registerClassKey(String cls, int key) {
		s_classes.put(key, cls);
		s_classKeys.put(cls, key);
	}

	public static synchronized void dispatch(ByteBuffer write, ByteBuffer read, int numCommands,
			byte lastStatus, int firstLen, int lastLen) {
		final ByteBuffer w = write.duplicate().order(write.order());
		final int cap = w.capacity();
		final int numEnds = w.getInt(cap - 4);
		final int[] ends = new int[numEnds];
		for (int i = 0; i < numEnds; ++i) ends[i] = w.getInt(cap - 8 - 4 * i) + s_pending.length;
		final int written = write.position();
		final byte[] all = Arrays.copyOf(s_pending, s_pending.length + written);
		w.position(0);
		w.get(all, s_pending.length, written);
		final ByteBuffer in = ByteBuffer.wrap(all).order(write.order());
		final ByteStream out = new ByteStream(read);
		int start = 0;
		for (int end : ends) {
			in.limit(end).position(start);
			command(in, out);
			start = end;
		}
		s_pending = Arrays.copyOfRange(all, start, all.length);
	}

	public static synchronized void lock(int key) {
	}

	public static synchronized void unlock(int key) {
	}

	public static synchronized boolean initResources(int key, int sharingKey, int compType, int multisamples,
			int nSurfs, int[] colorBits, int accumPlanes, int[] accumBits, int depthBits, int stencilBits, boolean debug) {
		final Peer p = s_peers.get(key);
		if (p == null) return false;
		p.vals.put("multisamples", multisamples);
		p.vals.put("resources", true);
		return true;
	}

	public static synchronized void freeResources(int key) {
		final Peer p = s_peers.get(key);
		if (p != null) p.vals.remove("resources");
	}

	/** The surface's pixels, BGRA rows from the bottom, filled with the clear color. */
	public static synchronized ByteBuffer getBuffer(int key) {
		final Peer p = s_peers.get(key);
		final Dimension d = size(p);
		if (p.pixels == null || p.pixels.capacity() != d.width * d.height * 4) {
			p.pixels = ByteBuffer.allocateDirect(d.width * d.height * 4).order(ByteOrder.nativeOrder());
			final int argb = clearColor(p).getRGB();
			for (int i = 0; i < d.width * d.height; ++i) p.pixels.putInt(i * 4, argb);
		}
		return p.pixels;
	}

	public static synchronized void setBuffer(int key, ByteBuffer buffer, int pitch) {
		final Peer p = s_peers.get(key);
		p.pixels = buffer;
		p.vals.put("pitch", pitch);
	}

	public static synchronized void associateFilename(int key, String filename, boolean decrypt) {
		final Peer p = s_peers.get(key);
		if (p != null) {
			p.vals.put("source", filename);
			p.vals.put("pixelSize", imageSize(new File(filename)));
		}
	}

	public static synchronized void associateBuffer(int key, ByteBuffer data, boolean decrypt, boolean direct) {
		final Peer p = s_peers.get(key);
		if (p != null) {
			p.vals.put("source", data.remaining());
			final byte[] bytes = new byte[data.remaining()];
			data.duplicate().get(bytes);
			p.vals.put("pixelSize", imageSize(new ByteArrayInputStream(bytes)));
		}
	}

	// ---------------------------------------------------------------- commands

	private static void command(ByteBuffer in, ByteStream out) {
		final ByteStream args = new ByteStream(in);
		switch (in.get()) {
			case 0: { // create
				final int classKey = in.getInt(), key = in.getInt();
				s_peers.put(key, new Peer(s_classes.get(classKey), classKey, 0));
				break;
			}
			case 1: { // delete: the Java side lets go; a peer that another one holds (a root panel, a layout) stays
				final int key = in.getInt();
				if (!isHeld(key)) s_peers.remove(key);
				break;
			}
			case 2: { // update: the object's data
				final Peer p = s_peers.get(in.getInt());
				if (p != null) {
					p.data = new byte[in.remaining()];
					in.get(p.data);
				}
				break;
			}
			case 3: { // exec
				final int classKey = in.getInt(), key = in.getInt(), method = in.getInt();
				exec(s_peers.get(key), key, s_classes.get(classKey), false, method, readArgs(args), out);
				break;
			}
			case 4: { // static exec
				final int classKey = in.getInt(), method = in.getInt();
				exec(null, 0, s_classes.get(classKey), true, method, readArgs(args), out);
				break;
			}
			case 5: { // connect a key to a native object
				final int classKey = in.getInt(), key = in.getInt();
				final Peer p = s_owned.get(in.getLong());
				s_peers.put(key, p != null ? p : new Peer(s_classes.get(classKey), classKey, 0));
				break;
			}
			default:
				throw new IllegalStateException("unknown command");
		}
	}

	/** True when another peer holds the key, as a value it was given or as a child */
	private static boolean isHeld(int key) {
		for (Peer p : s_peers.values()) {
			for (Object o : p.vals.values()) if (o instanceof Ref && ((Ref) o).key == key) return true;
			for (Object o : p.children) if (o instanceof Ref && ((Ref) o).key == key) return true;
		}
		return false;
	}

	private static List<Object> readArgs(ByteStream in) {
		final List<Object> args = new ArrayList<>();
		while (in.buf.hasRemaining()) args.add(in.readTagged());
		return args;
	}

	/** Method names by ordinal: the class's method enum, or its method_ constants. */
	private static String methodName(String cls, boolean isStatic, int ordinal) {
		final String[] names = s_methodNames.computeIfAbsent(cls + (isStatic ? "/s" : ""), k -> {
			for (String suffix : isStatic ? new String[]{"$SMethods", "$Methods", "Methods"} : new String[]{"$Methods", "Methods"}) {
				try {
					final Object[] c = Class.forName(binaryName(cls) + suffix).getEnumConstants();
					if (c == null) continue;
					final String[] n = new String[c.length];
					for (int i = 0; i < c.length; ++i) n[i] = ((Enum<?>) c[i]).name();
					return n;
				} catch (ClassNotFoundException ex) {
					// next form
				}
			}
			final Map<Integer, String> byValue = new HashMap<>();
			try {
				for (Field f : Class.forName(binaryName(cls)).getDeclaredFields())
					if (f.getName().startsWith("method_") && f.getType() == int.class) {
						f.setAccessible(true);
						byValue.put(f.getInt(null), f.getName().substring(7));
					}
			} catch (ReflectiveOperationException ex) {
				// no table
			}
			final String[] n = new String[byValue.isEmpty() ? 0 : new TreeSet<>(byValue.keySet()).last() + 1];
			byValue.forEach((i, s) -> n[i] = s);
			return n;
		});
		return ordinal < names.length ? names[ordinal] : "#" + ordinal;
	}

	private static String binaryName(String canonical) {
		try {
			Class.forName(canonical);
			return canonical;
		} catch (ClassNotFoundException ex) {
			final int i = canonical.lastIndexOf('.');
			return canonical.substring(0, i) + "$" + canonical.substring(i + 1);
		}
	}

	private static String simple(String cls) {
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	// ---------------------------------------------------------------- methods

	private static void exec(Peer p, int key, String cls, boolean isStatic, int ordinal, List<Object> a, ByteStream out) {
		final String table = simple(cls);
		final String m = methodName(cls, isStatic, ordinal);
		switch (table + "." + m) {
			// render surfaces
			case "ARenderSurface.setSize":
				p.vals.put("Size", new Dimension(i(a, 0), i(a, 1)));
				return;
			case "ARenderSurface.getSize":
				out.writeObject(size(p));
				return;
			case "ARenderSurface.updateLayout":
			case "ConcreteRenderSurface.render":
			case "VirtualRenderSurface.render":
			case "RenderFile.render":
				layout(p, size(p));
				p.vals.put("frames", (Integer) p.get("frames", 0) + 1);
				return;
			case "ARenderSurface.setProp":
				p.vals.put("prop" + a.get(0), a.get(1));
				return;
			case "ARenderSurface.getOpenGLInfo":
				out.writeString(vendor());
				out.writeString("Renderer stand-in");
				out.writeString("4.6.0 Stand-in 1.0.100");
				out.writeInts(4, 6, 0);
				out.writeString("Stand-in 1.0.100");
				out.writeString("4.60");
				out.writeInts(4, 60, 0);
				out.writeString("");
				out.writeInt(0);
				return;
			case "ARenderSurface.getAdapter": {
				final String v = vendor().toUpperCase();
				out.writeInt((v.contains("INTEL") ? Adapter.INTEL : v.contains("AMD") || v.contains("ATI") ? Adapter.AMD
						: v.contains("NVIDIA") ? Adapter.NVIDIA : Adapter.OTHER).ordinal());
				return;
			}
			case "ARenderSurface.testRenderPrefs":
				out.writeBoolean(true);
				out.writeBoolean(true);
				out.writeFloat(16f);
				out.writeInt(8);
				return;
			case "ARenderSurface.getMaterialShadersEnabled":
				out.writeBoolean((Boolean) p.get("MaterialShadersEnabled", true));
				return;
			case "ARenderSurface.setMaterialShadersEnabled":
				p.vals.put("MaterialShadersEnabled", a.get(0));
				return;
			case "ConcreteRenderSurface.getZValue":
				out.writeFloat(1f); // nothing is drawn: the depth buffer holds the far plane
				return;
			case "RenderWindow.getFirstGoodIntelBuild":
				out.writeInt(100);
				return;
			case "VirtualRenderSurface.getMaximumSize":
				out.writeObject(new Dimension(16384, 16384));
				return;
			case "RenderFile.writeFile":
				writeFile(p, (String) a.get(0), a.get(1));
				return;
			case "RenderFile.getFilename":
				out.writeString((String) p.get("Filename", ""));
				return;
			// panels, layouts, scenes
			case "BoxLayout.add":
			case "OverlayLayout.add":
			case "SceneRenderer.add":
				p.children.add(a.get(0));
				return;
			case "BoxLayout.remove":
			case "OverlayLayout.remove":
			case "SceneRenderer.remove":
				p.children.removeIf(c -> same(c, a.get(0)));
				return;
			case "BoxLayout.clear":
			case "OverlayLayout.clear":
			case "SceneRenderer.clear":
			case "ModelScene.removeAllObjects":
				p.children.clear();
				return;
			case "ModelScene.addRenderableObjects":
			case "ModelScene.addSceneObjects":
				p.children.addAll(Arrays.asList((Object[]) a.get(1)));
				return;
			case "ModelScene.removeRenderableObjects":
			case "ModelScene.removeSceneObjects":
				for (Object o : (Object[]) a.get(1)) p.children.removeIf(c -> same(c, o));
				return;
			case "ModelScene.setTransform":
			case "Camera.setCustomTransform":
				p.vals.put("Transform", a.size() > 1 ? a.get(1) : null);
				if (p.cam != null) p.cam.custom = (Matrix4d) p.vals.get("Transform");
				return;
			case "ModelScene.getTransform":
			case "Camera.getCustomTransform": {
				final Object t = p.vals.get("Transform");
				out.writeBoolean(t != null);
				if (t != null) out.writeObject(t);
				return;
			}
			case "SceneRenderer.isEffectEnabled":
				out.writeBoolean((Boolean) p.get("Effect" + a.get(0), false));
				return;
			case "SceneRenderer.setEffectEnabled":
				p.vals.put("Effect" + a.get(0), a.get(1));
				return;
			case "SceneRenderOptions.setProp":
				p.vals.put("prop" + a.get(0), a.get(1));
				return;
			case "SceneRenderOptions.removeProp":
				p.vals.remove("prop" + a.get(0));
				return;
			case "SceneRenderOptions.isDefined":
				out.writeBoolean(p.vals.containsKey("prop" + a.get(0)));
				return;
			case "SceneRenderOptions.getProp":
				out.writeObject(p.vals.get("prop" + a.get(0)));
				return;
			// bounds
			case "Object3D.getBounds":
				addBounds(s_peers.get(((Ref) a.get(0)).key), p);
				return;
			case "BoundsCalculator.getMin":
				out.writeDoubles(p.bounds[0], p.bounds[1], p.bounds[2]);
				return;
			case "BoundsCalculator.getMax":
				out.writeDoubles(p.bounds[3], p.bounds[4], p.bounds[5]);
				return;
			case "BoundsCalculator.reset":
				p.bounds = new Peer("", 0, 0).bounds;
				return;
			case "BoundsCalculator.addPoint3d":
				addPoint(p, d(a, 0), d(a, 1), d(a, 2));
				return;
			case "BoundsCalculator.addBoundingAABox":
				addPoint(p, d(a, 0), d(a, 1), d(a, 2));
				addPoint(p, d(a, 3), d(a, 4), d(a, 5));
				return;
			case "BoundsCalculator.addObject3D":
				for (Object o : (Object[]) a.get(1)) addBounds(p, s_peers.get(((Ref) o).key));
				return;
			// images, compressors
			case "NativeImage.getImageTypes":
				imageTypes(out);
				return;
			case "NativeImageMgr.registerResource":
				s_imageRegistry.put((String) a.get(0), a.get(1));
				return;
			case "NativeImageMgr.unregisterResource1":
			case "NativeImageMgr.unregisterResource2":
				s_imageRegistry.values().removeIf(v -> a.contains(v) || (v instanceof Ref && a.stream().anyMatch(x -> same(x, v))));
				s_imageRegistry.keySet().removeAll(a);
				return;
			case "NativeImageMgr.getImage":
				writeRef(out, s_imageRegistry.get(a.get(0)));
				return;
			case "VideoCompressors.getCompressors":
				compressors(out);
				return;
			case "VideoCompressor.get":
				out.writeObject(p.vals.get("prop" + a.get(0)));
				return;
			case "VideoCompressor.set":
				p.vals.put("prop" + a.get(0), a.get(1));
				return;
			case "VideoCompressor.isSupported":
				out.writeBoolean(true);
				return;
			case "VideoCompressor.getDefault":
				out.writeObject(p.vals.get("default" + a.get(0)));
				return;
			case "VideoCompressor.hasPropsDlg":
			case "VideoCompressor.hasAboutDlg":
				out.writeBoolean(false);
				return;
			default:
		}
		if (table.equals("Camera") || table.equals("OrthoCamera") || table.equals("PerspectiveCamera")) {
			camera(p, m, a, out);
			return;
		}
		generic(p, m, a, out);
	}

	/** setX stores its arguments; getX and isX answer them (true for an unset isX, else 0). */
	private static void generic(Peer p, String m, List<Object> a, ByteStream out) {
		if (p == null) return;
		if (m.startsWith("set") || m.startsWith("add")) {
			p.vals.put(m.substring(3), a.size() == 1 ? a.get(0) : a.toArray());
		} else if (m.startsWith("get") || m.startsWith("is")) {
			final Object v = p.vals.get(m.substring(m.startsWith("is") ? 2 : 3));
			if (v instanceof Ref || v == null && isRefGetter(m)) writeRef(out, v);
			else if (v != null) out.writeObject(v);
			else if (m.startsWith("is")) out.writeBoolean(true);
			else out.writeInt(0);
		} else {
			p.vals.put(m, a.toArray());
		}
	}

	private static boolean isRefGetter(String m) {
		return m.equals("getCamera") || m.equals("getRootPanel") || m.equals("getLayoutManager")
			|| m.equals("getRenderProps") || m.equals("getBackingSurface") || m.equals("getImage");
	}

	private static void camera(Peer p, String m, List<Object> a, ByteStream out) {
		final StandInCamera c = p.cam;
		switch (m) {
			case "setPositionInfo": {
				final Object pos = a.get(0);
				c.pos = new Point3d((Tuple3d) field(pos, "pos"));
				c.ref = new Point3d((Tuple3d) field(pos, "ref"));
				c.up = new Vector3d((Tuple3d) field(pos, "up"));
				break;
			}
			case "getPositionInfo":
				out.writeDoubles(c.pos.x, c.pos.y, c.pos.z, c.ref.x, c.ref.y, c.ref.z, c.up.x, c.up.y, c.up.z);
				break;
			case "setPosition": c.pos = new Point3d(p3(a)); break;
			case "setReference": c.ref = new Point3d(p3(a)); break;
			case "setUp": c.up = new Vector3d(p3(a)); break;
			case "setClip": c.near = d(a, 0); c.far = d(a, 1); break;
			case "getClip": out.writeDoubles(c.near, c.far); break;
			case "fitClipping": c.fitClipping(new double[]{d(a, 0), d(a, 1), d(a, 2), d(a, 3), d(a, 4), d(a, 5)}, d(a, 6)); break;
			case "zoom": c.zoomTo(c.zoom + d(a, 0), (Point2d) a.get(1)); break;
			case "zoomAboutPoint": c.zoomTo(c.zoom * d(a, 0), (Point2d) a.get(1)); break;
			case "setZoom": c.zoom = d(a, 0); c.zoomLoc = new Point2d((Point2d) a.get(1)); break;
			case "getZoom": out.writeDoubles(c.zoom, c.zoomLoc.x, c.zoomLoc.y); break;
			case "worldToView": out.writeObject(c.worldToView(p4(a))); break;
			case "viewToWorld": out.writeObject(c.viewToWorld(p4(a))); break;
			case "worldToScreen": out.writeObject(c.worldToScreen(p4(a))); break;
			case "screenToWorld": out.writeObject(c.screenToWorld((Point3d) a.get(0))); break;
			case "viewToScreen": out.writeObject(c.viewToScreen(p4(a))); break;
			case "screenToView": out.writeObject(c.screenToView((Point3d) a.get(0))); break;
			case "worldToCamera": out.writeObject(c.worldToCamera(p4(a))); break;
			case "screenToCamera": out.writeObject(c.screenToCamera((Point3d) a.get(0))); break;
			case "getMatrix": out.writeObject(c.matrix(i(a, 0), i(a, 1))); break;
			case "setCopyCam": {
				final Peer o = s_peers.get(((Ref) a.get(0)).key);
				if (o != null && o.cam != null) c.copyFrom(o.cam);
				break;
			}
			case "reset": c.zoom = 1; c.zoomLoc = new Point2d(); break;
			case "setHeight": c.height = d(a, 0); break;
			case "getHeight": out.writeDouble(c.height); break;
			case "setFOV": c.fov = d(a, 0); break;
			case "getFOV": out.writeDouble(c.fov); break;
			default: generic(p, m, a, out);
		}
	}

	// ---------------------------------------------------------------- state helpers

	private static String vendor() {
		return System.getProperty("nb3d.standin.vendor", "Stand-in");
	}

	private static Dimension size(Peer p) {
		return p == null ? new Dimension() : (Dimension) p.get("Size", new Dimension(0, 0));
	}

	private static boolean same(Object a, Object b) {
		return a instanceof Ref && b instanceof Ref ? ((Ref) a).key == ((Ref) b).key : a == b;
	}

	/** Gives the cameras drawn through the surface's panels the surface's size. */
	private static void layout(Peer surface, Dimension d) {
		walk(surface, d, new ArrayList<>());
	}

	private static void walk(Object node, Dimension d, List<Peer> seen) {
		final Peer p = node instanceof Ref ? s_peers.get(((Ref) node).key) : node instanceof Peer ? (Peer) node : null;
		if (p == null || seen.contains(p)) return;
		seen.add(p);
		if (p.cam != null) {
			p.cam.width = d.width;
			p.cam.height_px = d.height;
		}
		for (String k : new String[]{"RootPanel", "LayoutManager", "Camera", "BackingSurface"})
			walk(p.vals.get(k), d, seen);
		for (Object c : p.children) walk(c, d, seen);
	}

	private static Color clearColor(Peer surface) {
		final Color[] found = { Color.BLACK };
		findClear(surface, found, new ArrayList<>());
		return found[0];
	}

	private static void findClear(Object node, Color[] found, List<Peer> seen) {
		final Peer p = node instanceof Ref ? s_peers.get(((Ref) node).key) : node instanceof Peer ? (Peer) node : null;
		if (p == null || seen.contains(p)) return;
		seen.add(p);
		final Object clear = p.vals.get("ClearColor");
		if (clear instanceof Object[] && ((Object[]) clear).length == 4) {
			final Object[] f = (Object[]) clear;
			found[0] = new Color(((Number) f[0]).floatValue(), ((Number) f[1]).floatValue(), ((Number) f[2]).floatValue(), ((Number) f[3]).floatValue());
		}
		for (String k : new String[]{"RootPanel", "LayoutManager", "BackingSurface"}) findClear(p.vals.get(k), found, seen);
		for (Object c : p.children) findClear(c, found, seen);
	}

	private static void writeFile(Peer p, String filename, Object vp) {
		final int w = (Integer) field(vp, "width"), h = (Integer) field(vp, "height");
		final BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
		final java.awt.Graphics2D g = img.createGraphics();
		g.setColor(clearColor(p));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		final String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		try {
			if (!ImageIO.write(img, ext, new File(filename)))
				throw new IllegalArgumentException("no image writer for ." + ext);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static void addPoint(Peer calc, double x, double y, double z) {
		final double[] b = calc.bounds;
		b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.min(b[2], z);
		b[3] = Math.max(b[3], x); b[4] = Math.max(b[4], y); b[5] = Math.max(b[5], z);
	}

	/**
	 * Adds the bounds of an object and, for scenes and groups, of what they hold. A raster covers
	 * its image's pixels, (0, 0) to (width, height) on z = 0, moved by its transform.
	 */
	private static void addBounds(Peer calc, Peer obj) {
		if (calc == null || obj == null) return;
		if (obj.data != null && obj.cls.endsWith(".GeomDisplay"))
			GeomData.addPoints(obj.data, pt -> addPoint(calc, pt[0], pt[1], pt[2]));
		final Object img = obj.cls.endsWith(".RasterObj") ? obj.vals.get("Image") : null;
		final Peer image = img instanceof Ref ? s_peers.get(((Ref) img).key) : null;
		final Dimension d = image == null ? null : (Dimension) image.vals.get("pixelSize");
		final Object xform = obj.vals.get("Transform");
		if (d != null)
			for (int i = 0; i < 4; ++i) {
				final Point3d c = new Point3d((i & 1) * d.width, (i >> 1) * d.height, 0);
				if (xform instanceof Matrix4d) ((Matrix4d) xform).transform(c);
				addPoint(calc, c.x, c.y, c.z);
			}
		for (Object c : obj.children)
			if (c instanceof Ref) addBounds(calc, s_peers.get(((Ref) c).key));
	}

	/** The pixel size of an image file or stream that ImageIO reads, else null. */
	private static Dimension imageSize(Object input) {
		try {
			final BufferedImage img = input instanceof File ? ImageIO.read((File) input) : ImageIO.read((ByteArrayInputStream) input);
			return img == null ? null : new Dimension(img.getWidth(), img.getHeight());
		} catch (IOException ex) {
			return null;
		}
	}

	/** The image formats that ImageIO reads and writes here. */
	private static void imageTypes(ByteStream out) {
		final Map<String, int[]> opts = new LinkedHashMap<>();
		final Map<String, TreeSet<String>> exts = new LinkedHashMap<>();
		for (String[] io : new String[][]{ImageIO.getReaderFileSuffixes(), ImageIO.getWriterFileSuffixes()})
			for (String s : io) {
				if (s.isEmpty()) continue;
				final String fmt = ImageIO.getImageReadersBySuffix(s).hasNext()
					? ImageIO.getImageReadersBySuffix(s).next().getOriginatingProvider().getFormatNames()[0].toUpperCase()
					: s.toUpperCase();
				exts.computeIfAbsent(fmt, k -> new TreeSet<>()).add(s.toLowerCase());
				opts.put(fmt, new int[1]);
			}
		for (String fmt : exts.keySet()) {
			final String s = exts.get(fmt).first();
			opts.get(fmt)[0] = (ImageIO.getImageReadersBySuffix(s).hasNext() ? 1 : 0) | (ImageIO.getImageWritersBySuffix(s).hasNext() ? 2 : 0);
		}
		out.writeInt(exts.size());
		for (String fmt : exts.keySet()) {
			out.writeString(fmt + " image");
			out.writeInt(opts.get(fmt)[0]);
			out.writeInt(exts.get(fmt).size());
			for (String e : exts.get(fmt)) out.writeString(e);
		}
	}

	/** One compressor, an uncompressed-frames writer, made on first ask. */
	private static void compressors(ByteStream out) {
		Peer comp = null;
		for (Peer p : s_owned.values()) if (p.cls.endsWith(".VideoCompressor")) comp = p;
		if (comp == null) {
			final String cls = "melvotra.scene3d.nativebuffered.VideoCompressor";
			comp = new Peer(cls, classKey(cls), s_nextPtr++);
			// description, quality, key frame interval, data rate (bit/s; negative: none set, as
			// a codec reports it, its magnitude the rate the panel offers when one is asked for)
			final Object[] values = { "Uncompressed frames", 1.0, 1, -1000000 };
			for (int i = 0; i < values.length; ++i) {
				comp.vals.put("prop" + i, values[i]);
				comp.vals.put("default" + i, values[i]);
			}
			s_owned.put(comp.ptr, comp);
		}
		out.writeInt(1);
		writeRef(out, comp);
	}

	/** The Java side's key for a class, registering it through the manager as native code does. */
	private static int classKey(String cls) {
		final Integer k = s_classKeys.get(cls);
		if (k != null) return k;
		try {
			final Method m = Class.forName("melvotra.io.nativexfer.NativeManager").getDeclaredMethod("sRegisterClass", Class.class);
			m.setAccessible(true);
			return (Integer) m.invoke(null, Class.forName(cls));
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** An object reference reply: class key, object key (0 for a native object not yet keyed), pointer. */
	private static void writeRef(ByteStream out, Object o) {
		if (o instanceof Ref) {
			final int key = ((Ref) o).key;
			final Peer p = s_peers.get(key);
			if (p == null) { out.writeInt(-1); return; }
			out.writeInt(p.classKey);
			out.writeInt(key);
			out.writeLong(p.ptr);
		} else if (o instanceof Peer) {
			final Peer p = (Peer) o;
			out.writeInt(p.classKey);
			out.writeInt(0);
			out.writeLong(p.ptr);
		} else {
			out.writeInt(-1);
		}
	}

	// ---------------------------------------------------------------- argument helpers

	private static int i(List<Object> a, int n) {
		return ((Number) a.get(n)).intValue();
	}

	private static double d(List<Object> a, int n) {
		return ((Number) a.get(n)).doubleValue();
	}

	private static Tuple3d p3(List<Object> a) {
		return a.size() == 1 ? (Tuple3d) a.get(0) : new Point3d(d(a, 0), d(a, 1), d(a, 2));
	}

	private static Point4d p4(List<Object> a) {
		if (a.size() == 1) return (Point4d) a.get(0);
		return new Point4d(d(a, 0), d(a, 1), d(a, 2), d(a, 3));
	}

	private static Object field(Object o, String name) {
		try {
			final Field f = o.getClass().getField(name);
			return f.get(o);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
