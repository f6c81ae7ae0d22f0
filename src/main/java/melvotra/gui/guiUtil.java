/*
 * Provides shared Swing helpers: loading, resizing, graying and caching images and icons off the
 * event thread; rasterizing SVG icons; building menu items and toolbar buttons from actions; and
 * temporarily removing listeners. It also holds dialog, error-text, label, combo-box,
 * keyboard-shortcut, HTML-link and progress-sequence helpers. An image request runs through
 * loadImage: a retriever produces the source BufferedImage on s_imageThreads, the NORMAL entry
 * resizes it, and each other filter's entry derives from the NORMAL entry of the same input and
 * size. Both caches hold soft references, are guarded by locking the map itself, and keep one
 * future per key, so concurrent requests share one load.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.ImageObserver;
import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTML;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.commons.io.IOUtils;

import melvotra.Intl;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.image.IImage;
import melvotra.io.IOUtil;
import melvotra.io.TeciLogging;
import melvotra.scene3d.geom.IAdvancedMaterial;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.MatChannel;
import melvotra.scene3d.geom.Texture;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;
import melvotra.util.TriConsumer;

public class guiUtil{
	/**
	 * Used by getBufferedImage to log a failed IImage conversion before the failure is passed on
	 * through the future.
	 */
	static final Logger LOGGER = Logger.getLogger(guiUtil.class.getSimpleName());

	/** Gray filter for disabled versions of icons and images. */
	public static final GrayFilter DISABLED_FILTER = new GrayFilter(true, 50);

	/**
	 * Key of s_modImageCache: the input (a resource location string or an IImage), the filter and
	 * the requested size, where -1 means that side is unconstrained. A NORMAL and a DISABLED
	 * request for the same input and size are separate entries.
	 */
	private static final class ImageKey{
		private ImageFilter filter;
		private Object obj;
		private int width, height;
		public ImageKey(Object obj, ImageFilter filter, int width, int height){
			this.obj = obj;
			this.filter = filter;
			this.width = width;
			this.height = height;
		}
		/**
		 * Hashes the same four fields that equals compares, so equal keys land in the same bucket.
		 */
		public int hashCode(){ return Objects.hash(obj, filter, width, height); }
		public boolean equals(Object other){
			if(!(other instanceof ImageKey)) return false;
			ImageKey rmKey = (ImageKey) other;
			// Input matches by equals(), so an equal location string finds an existing entry.
			return Objects.equals(obj, rmKey.obj) && filter == rmKey.filter && (width == rmKey.width) && (height == rmKey.height);
		}
	}

	/**
	 * Sets the button's tooltip to the material's name, or clears it when there is no material.
	 */
	public static void initButton(AbstractButton jb, IAdvancedMaterial mat){
		if(mat != null) jb.setToolTipText(mat.getName());
		else jb.setToolTipText(null);
	}

	/**
	 * Cache value for one ImageKey. fimage stays null until the first requester starts the load
	 * under this holder's lock; once the load finishes it is replaced by an already completed
	 * future.
	 */
	private static final class LoadedImage{
		CompletableFuture<Image> fimage;
	}

	/**
	 * Values are soft references, so the collector may reclaim loaded images under memory
	 * pressure; a reclaimed entry is simply loaded again on the next request. Every access locks
	 * the map itself.
	 */
	private static final HashMap<ImageKey,SoftReference<LoadedImage>> s_modImageCache = new HashMap<>();
	/**
	 * Weak keys drop an entry once its IImage is no longer reachable elsewhere, and soft values
	 * let the converted image be reclaimed earlier. Access locks the map.
	 */
	private static final WeakHashMap<IImage,SoftReference<LoadedBufferedImage>> s_imageCache = new WeakHashMap<>();

	/**
	 * Runs the blocking image reads and conversions so callers never wait on disk or decoding.
	 */
	static final ThreadPoolExecutor s_imageThreads;
	static{
		int cores = Runtime.getRuntime().availableProcessors();
		// Core and maximum size are both the processor count. With an unbounded queue the pool
		// never grows past core size, so extra tasks wait in the queue.
		s_imageThreads = new ThreadPoolExecutor(
			cores, cores,
			20, TimeUnit.SECONDS,
			new LinkedBlockingQueue<>()
		);
		// Lets even core threads end after 20 idle seconds, so an idle pool holds no threads.
		s_imageThreads.allowCoreThreadTimeOut(true);
	}

	/**
	 * Passing -1 for both sides makes resizeImage return the decoded image at its own size.
	 */
	public static CompletableFuture<Image> loadImage(String loc){
		return loadImages(loc, -1, -1, ImageFilter.NORMAL)[0];
	}

	/**
	 * Returns one future per filter, in the order the filters were given.
	 */
	public static CompletableFuture<Image>[] loadImages(String loc, int width, int height, ImageFilter... filters){
		return loadImages(loc, new StringImageRetriever(), width, height, filters);
	}

	/**
	 * ThreadPoolExecutor.submit returns a plain Future, so it is adapted here. The adapter blocks
	 * one thread of the default async pool on ftask.get() until the task ends, and any failure
	 * completes the returned future exceptionally.
	 */
	static <T> CompletableFuture<T> toCompletable(Future<T> ftask){
		if(ftask instanceof CompletableFuture) return (CompletableFuture<T>) ftask;
		return CompletableFuture.supplyAsync(() -> {
			try{
				return ftask.get();
			} catch(CompletionException ex){
				throw ex;
			} catch(Throwable ex){
				throw new CompletionException(ex);
			}
		});
	}

	/**
	 * Each filter gets its own cache lookup, so filters already loaded come back as done futures
	 * while the others are still pending.
	 */
	private static <T> CompletableFuture<Image>[] loadImages(T input, IImageRetriever<T> retr, int width, int height, ImageFilter... filters){
		CompletableFuture<Image>[] fimages = new CompletableFuture[filters.length];
		for(int i = 0; i < filters.length; ++i){
			fimages[i] = loadImage(input, retr, width, height, filters[i]);
		}
		return fimages;
	}

	/**
	 * Cache-backed load for one key. A NORMAL request retrieves the source and resizes it. Any
	 * other filter chains onto the NORMAL request of the same input and size, so a DISABLED icon
	 * reuses the resized image instead of loading the file again.
	 */
	private static <T> CompletableFuture<Image> loadImage(T input, IImageRetriever<T> retr, int width, int height, ImageFilter filter){
		// Only finds or creates the holder while the map is locked. The possibly slow load starts
		// afterwards under the holder's own lock, so the map stays free for other keys.
		Supplier<LoadedImage> eval = () -> {
			// HashMaps aren't thread safe
			synchronized(s_modImageCache){
				ImageKey k = new ImageKey(input, filter, width, height);
				SoftReference<LoadedImage> sref = s_modImageCache.get(k);
				LoadedImage img = sref != null ? sref.get() : null;
				if(img == null){
					// Entries whose image was collected are dropped so the map does not keep growing.
					s_modImageCache.values().removeIf(r -> r.get() == null);
					img = new LoadedImage();
					// The map keeps only a soft reference; while a load is pending, its callback
					// lambdas keep the holder strongly reachable.
					s_modImageCache.put(k, new SoftReference(img));
				}
				return img;
			}
		};
		if(filter == ImageFilter.NORMAL){
			LoadedImage b = eval.get();
			// Locking the holder makes the null check and the assignment atomic, so two threads
			// asking for the same key start a single retrieval and get the same future.
			synchronized(b){
				if(b.fimage == null){
					b.fimage = retr.getImage(input)
						.thenApplyAsync(img -> {
							Image rv = resizeImage(img, width, height);
							// Swapping in a completed future lets later callers see isDone() at
							// once, which getIconsAsync and paintComponent rely on to paint in the
							// same call. If retrieval fails this lambda never runs, and the failed
							// future stays cached for the key.
							synchronized(b){ b.fimage = CompletableFuture.completedFuture(rv); }
							return rv;
						});
				}
				return b.fimage;
			}
		} else{
			LoadedImage b = eval.get();
			synchronized(b){
				if(b.fimage == null){
					// Same input and size with NORMAL, so this reuses or starts the shared resized
					// load and only the filter step is added.
					b.fimage = loadImage(input, retr, width, height, ImageFilter.NORMAL)
						.thenApplyAsync(img -> {
							Image rv = filterImage(img, filter);
							synchronized(b){ b.fimage = CompletableFuture.completedFuture(rv); }
							return rv;
						});
				}
				return b.fimage;
			}
		}
	}

	/**
	 * A leading "/" makes Class.getResource resolve from the class-path root instead of relative
	 * to this class's package; "melvotra/gui/graphics/a.png" becomes
	 * "/melvotra/gui/graphics/a.png". An unknown path throws with the path as its message.
	 */
	public static URL getResourceUrl(String relpath) throws FileNotFoundException{
		if(!relpath.startsWith("/")) relpath = "/" + relpath;
		URL resource = guiUtil.class.getResource(relpath);
		if(resource == null) throw new FileNotFoundException(relpath);
		return resource;
	}

	/**
	 * Blocking read; StringImageRetriever runs it on s_imageThreads. ImageIO.read yields null when
	 * no reader handles the format.
	 */
	static BufferedImage forceImageLoad(String loc) throws IOException{
		URL url = guiUtil.getResourceUrl(loc);
		BufferedImage img = ImageIO.read(url);
		return img;
	}

	/**
	 * A width or height of 0 or less means that side is free. The image comes back unchanged when
	 * every requested side already matches. Otherwise it is scaled uniformly to fit the target and
	 * centered, leaving transparent margins on the longer axis.
	 */
	private static Image resizeImage(BufferedImage img, int width, int height){
		int actW = img.getWidth(), actH = img.getHeight();
		if(
			(width > 0 && actW != width)
			|| (height > 0 && actH != height)
		){
			int targetW, targetH;
			if(width > 0 && height > 0){
				targetW = width;
				targetH = height;
			} else if(width > 0){
				targetW = width;
				// Only width given: height keeps the aspect ratio, e.g. 300x150 with width 100
				// gives round(0.5 * 100) = 50.
				targetH = Math.round(((float) actH / actW) * targetW);
			} else{
				// Reaching this branch means width is 0 or less, so the condition above could only
				// hold through a positive height.
				assert height > 0;
				targetH = height;
				targetW = Math.round(((float) actW / actH) * targetH);
			}

			double scaleW = ((double) targetW) / actW;
			double scaleH = ((double) targetH) / actH;
			// The smaller factor makes the whole image fit. For 200x100 into 50x50, scaleW is 0.25
			// and scaleH is 0.5, so 0.25 is used and the drawn size is 50x25.
			double scale = scaleW < scaleH ? scaleW : scaleH;

			double drawnW = actW * scale;
			double drawnH = actH * scale;
			// The translation is concatenated after the scale, so it is expressed in source pixels
			// and divided by the scale. For the 200x100 into 50x50 case, tY = ((50 - 25) / 2) /
			// 0.25 = 50 source pixels, which is 12.5 target pixels.
			double tX = ((targetW - drawnW) / 2) / scale;
			double tY = ((targetH - drawnH) / 2) / scale;

			// ARGB keeps the letterbox margins transparent.
			BufferedImage newImage = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D ng = newImage.createGraphics();
			ng.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			ng.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			ng.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			// transparent background
			ng.setColor(new Color(0,0,0,0));
			ng.fillRect(0, 0, actW, actH);

			AffineTransform at = new AffineTransform();
			at.scale(scale, scale);
			at.translate(tX, tY);
			// The observer only matters if drawing completes asynchronously; for a BufferedImage
			// the pixels are already present.
			ng.drawImage(img, at, new ResizeImageObserver());

			ng.dispose();
			return newImage;
		}
		return img;
	}

	/**
	 * Only DISABLED changes the pixels, using Swing's standard disabled-image gray conversion; any
	 * other filter returns the input.
	 */
	private static Image filterImage(Image srcImg, ImageFilter filter){
		if(filter == ImageFilter.DISABLED) return GrayFilter.createDisabledImage(srcImg);
		return srcImg;
	}

	/** Loads an icon from the gui graphics resources. */
	public static ImageIcon loadTeciIcon(String loc){ return loadTeciIcon(loc, -1); }
	/**
	 * A height of -1 keeps the natural size. A positive height sets the width from the aspect
	 * ratio.
	 */
	public static ImageIcon loadTeciIcon(String loc, int height){
		return loadIcon("melvotra/gui/graphics/" + loc, height);
	}

	public static ImageIcon loadIcon(String loc){ return loadIcon(loc, -1); }
	/**
	 * Blocks the calling thread until the image is loaded. A failed load, including an absent
	 * resource, or an interruption yields null instead of an exception.
	 */
	public static ImageIcon loadIcon(String loc, int height){
		CompletableFuture<Image> fimage = loadImages(loc, -1, height, ImageFilter.NORMAL)[0];
		try{
			Image image = fimage.get();
			return image == null ? null : new ImageIcon(image);
		} catch(ExecutionException | InterruptedException ex){
			return null;
		}
	}

	/**
	 * Looks the asset up through the system class loader; the assert only checks the lookup when
	 * assertions are enabled.
	 */
	public static ImageIcon loadIconSvg(String assetLoc, int size){
		URL url = ClassLoader.getSystemResource(assetLoc);
		assert url != null : assetLoc;
		return loadIconSvg(url, size);
	}
	/**
	 * Rasterizes SVG text with the Batik PNG transcoder into an in-memory PNG at the given size,
	 * then decodes that PNG. The reader is built with the platform default charset and closing it
	 * closes the stream. Any failure prints its stack trace and returns null.
	 */
	public static BufferedImage inputStreamToBufferedImage(InputStream in, int width, int height){
		PNGTranscoder t = new PNGTranscoder();
		t.addTranscodingHint(PNGTranscoder.KEY_WIDTH, (float) width);
		t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) height);
		try(Reader reader = new InputStreamReader(in)){
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			TranscoderOutput output = new TranscoderOutput(ostream);
			t.transcode(new TranscoderInput(reader), output);
			return ImageIO.read(new ByteArrayInputStream(ostream.toByteArray()));
		} catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Square rasterization. A null raster makes requireNonNull throw a NullPointerException out of
	 * this method; only an IOException from opening the stream gives null.
	 */
	public static ImageIcon loadIconSvg(URL url, int size){
		try{
			return new ImageIcon(Objects.requireNonNull(inputStreamToBufferedImage(url.openStream(), size, size)));
		} catch(IOException ex){
			return null;
		}
	}

	/**
	 * Lowercase #rrggbb without alpha, e.g. new Color(255, 128, 0) gives "#ff8000".
	 */
	public static String colorToHex(Color clr){
		return String.format(
			"#%02x%02x%02x",
			clr.getRed(), clr.getGreen(), clr.getBlue()
		);
	}

	/**
	 * Recolors the SVG before rasterizing by replacing each "currentColor" token in its text with
	 * the hex of the given color. The pattern has no regex metacharacters, so replaceAll matches
	 * it literally. The assert expects the file to contain the token at least once.
	 */
	public static ImageIcon loadIconSvg(URL url, Color currentColor, int size){
		Charset charset = StandardCharsets.UTF_8;
		String svg;
		try{
			String svg0 = IOUtils.toString(url.openStream(), StandardCharsets.UTF_8);

			svg = svg0.replaceAll("currentColor", colorToHex(currentColor));
			assert !Objects.equals(svg0, svg);
		} catch(IOException ex){
			ex.printStackTrace();
			return null;
		}

		try(ByteArrayInputStream iss = new ByteArrayInputStream(svg.getBytes(charset))){
			return new ImageIcon(Objects.requireNonNull(inputStreamToBufferedImage(iss, size, size)));
		} catch(IOException ex){
			return null;
		}
	}

	/**
	 * Same as createCursor but relative to the gui graphics resource folder.
	 */
	public static Cursor createTeciCursor(String name, String loc, int hotX, int hotY){
		return createCursor(name, "melvotra/gui/graphics/" + loc, hotX, hotY);
	}

	/**
	 * Blocks until the image loads. The hotspot is in image pixels, and any failure, including an
	 * absent image, falls back to the default cursor instead of throwing.
	 */
	public static Cursor createCursor(String name, String loc, int hotX, int hotY){
		Future<Image> fimage = loadImage(loc);
		try{
			Image image = fimage.get();
			return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(hotX, hotY), name);
		} catch(Exception ex){
			return Cursor.getDefaultCursor();
		}
	}

	public static void addSelectableMenuItem(JMenu menu, SelectableAction act){
		// No button group is given, so each check-box item toggles on its own.
		menu.add(initMenuItem(new JCheckBoxMenuItem(act), act, null));
	}

	public static void addSelectableMenuItem(JPopupMenu menu, SelectableAction act){
		menu.add(initMenuItem(new JCheckBoxMenuItem(act), act, null));
	}

	/**
	 * The action is also registered as an ItemListener so it is told of selection changes made
	 * through the button.
	 */
	public static JToggleButton createToolbarToggleButton(SelectableAction act){
		JToggleButton btn = new JToggleButton(act);
		initToolbarBtn(act, btn);
		btn.addItemListener(act);
		return btn;
	}

	public static JButton createToolbarButton(Action act){
		JButton btn = new JButton(act);
		initToolbarBtn(act, btn);
		return btn;
	}

	/**
	 * Shows only the icon when the action has one. If the short description is blank, the action's
	 * name becomes the tooltip so the icon-only button still has one. The
	 * "guiAction.DISABLED_ICON" action value, when it holds an Icon, becomes the grayed look.
	 */
	private static void initToolbarBtn(Action act, AbstractButton btn){
		Icon ico = (Icon) act.getValue(Action.SMALL_ICON);
		if(ico != null){
			btn.setText("");
			String tip = (String) act.getValue(Action.SHORT_DESCRIPTION);
			if(tip == null || tip.trim().equals(""))
				btn.setToolTipText((String) act.getValue(Action.NAME));
		}
		Object disIcon = act.getValue("guiAction.DISABLED_ICON");
		if(disIcon instanceof Icon) btn.setDisabledIcon((Icon) disIcon);
	}

	/**
	 * Returns the same item so calls can be nested. The tooltip is trimmed, and blank tooltips are
	 * skipped. The item is added to the group only when one is given, and the action is registered
	 * as an item listener only when it implements ItemListener.
	 */
	public static <T extends JMenuItem> T initMenuItem(T mnuitem, Action act, ButtonGroup btngrp){
		String tip = (String) act.getValue(Action.SHORT_DESCRIPTION);
		if(tip != null && !tip.trim().isEmpty())
			mnuitem.setToolTipText(tip.trim());

		if(act instanceof ItemListener) mnuitem.addItemListener((ItemListener) act);
		if(btngrp != null) btngrp.add(mnuitem);

		Object disabledIco = act.getValue("guiAction.DISABLED_ICON");
		if(disabledIco instanceof Icon) mnuitem.setDisabledIcon((Icon) disabledIco);

		return mnuitem;
	}

	public static void addMEMenuItems(JMenu mnu, SelectableAction... acts){
		addMEMenuItems(mnu, Arrays.asList(acts));
	}

	/**
	 * All items from one call share a new ButtonGroup and so are mutually exclusive; items from
	 * separate calls are independent.
	 */
	public static void addMEMenuItems(JMenu mnu, Collection<? extends SelectableAction> acts){
		ButtonGroup btnGroup = new ButtonGroup();
		for(SelectableAction act: acts){
			mnu.add(initMenuItem(new JRadioButtonMenuItem(act), act, btnGroup));
		}
	}

	public static void addMEMenuItems(JPopupMenu pm, SelectableAction... acts){
		addMEMenuItems(pm, Arrays.asList(acts));
	}

	public static void addMEMenuItems(JPopupMenu pm, Collection<? extends SelectableAction> acts){
		ButtonGroup btnGroup = new ButtonGroup();
		for(SelectableAction act: acts){
			pm.add(initMenuItem(new JRadioButtonMenuItem(act), act, btnGroup));
		}
	}

	/**
	 * Toggle buttons added to the toolbar in argument order and made mutually exclusive through
	 * one new group.
	 */
	public static void addMEToolbarItems(JToolBar tb, SelectableAction... acts){
		ButtonGroup btnGroup = new ButtonGroup();
		for(int i = 0; i < acts.length; ++i){
			JToggleButton btn = createToolbarToggleButton(acts[i]);
			tb.add(btn);
			btnGroup.add(btn);
		}
	}

	/**
	 * Like addMEToolbarItems but returns the buttons for the caller to place; the buttons' group
	 * membership still makes them exclusive.
	 */
	public static List<JToggleButton> createMEToolbarItems(SelectableAction... acts){
		List<JToggleButton> btns = new ArrayList<>();
		ButtonGroup btnGroup = new ButtonGroup();
		for(SelectableAction act: acts){
			JToggleButton btn = createToolbarToggleButton(act);
			btnGroup.add(btn);
			btns.add(btn);
		}
		return btns;
	}

	/**
	 * An ImageIcon is grayed directly. Any other icon is first painted at its own size into a
	 * transparent ARGB buffer with no component, then grayed.
	 */
	public static Icon createDisabledIcon(Icon ico){
		if(ico == null) return null;
		if(ico instanceof ImageIcon) return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon) ico).getImage()));

		BufferedImage bi = new BufferedImage(ico.getIconWidth(), ico.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.getGraphics();
		ico.paintIcon(null, g, 0, 0);
		g.dispose();

		Image iico2 = GrayFilter.createDisabledImage(bi);
		return new ImageIcon(iico2);
	}

	/**
	 * Climbs the parent chain and stops at the nearest JTabbedPane ancestor. It returns that pane
	 * with the ancestor of cmp that is the pane's direct child, which is the tab component
	 * setSelectedComponent expects. It returns null for a null component or when no tab pane is
	 * above it.
	 */
	public static Pair<JTabbedPane, Component> findTab(Component cmp){
		if(cmp == null) return null;
		Component child = cmp;
		Component parent = child.getParent();
		while(parent != null){
			if(parent instanceof JTabbedPane) return new Pair(parent, child);
			child = parent;
			parent = child.getParent();
		}
		return null;
	}

	/**
	 * Selects only the innermost enclosing tab; outer tab panes are left as they are.
	 */
	public static void showAncestorTab(Component cmp){
		Pair<JTabbedPane, Component> tabPair = findTab(cmp);
		if(tabPair == null) return;
		JTabbedPane tp = tabPair.v1;
		Component child = tabPair.v2;
		tp.setSelectedComponent(child);
	}

	/**
	 * Fills an absent side from the other, so (0, 32) gives 32x32; at least one side must be
	 * positive.
	 */
	private static int[] getSquareDims(int width, int height){
		assert width > 0 || height > 0;
		int width0 = width > 0 ? width : height;
		int height0 = height > 0 ? height : width;
		return new int[]{width0, height0};
	}

	/**
	 * Returns icons to paint right now. If the material's icons are already loaded they are
	 * returned; otherwise the diffuse-color icons are returned and c later gets the real icons on
	 * an async thread, not the event thread. A failed load yields an array of nulls, and c is not
	 * called when the pending load fails.
	 */
	public static Icon[] getIconsAsync(Consumer<Icon[]> c, IMaterial mat, int width, int height, int borderSize, ImageFilter... filters){
		CompletableFuture<Icon[]> rv = getIconsAsync(mat, width, height, borderSize, filters);
		if(!rv.isDone()){
			rv.thenAcceptAsync(c);
			return getDiffuseColorIcons(mat, width, height, borderSize, filters);
		}
		try{
			return rv.get();
		} catch(Throwable ex){
			return new Icon[filters.length];
		}
	}

	/** Loads the icons for a material: from its diffuse texture if it has one,
		otherwise from its diffuse color. */
	public static CompletableFuture<Icon[]> getIconsAsync(IMaterial mat, int width, int height, int borderSize, ImageFilter... filters){
		// craft a default icon from the material
		if(mat != null){
			// The texture path uses the texture's image and ignores borderSize; only the color
			// path draws a border.
			IMatAttrs attrs = mat.getAttributes();
			Texture tex = attrs.getTexture(MatChannel.DIFFUSE);

			if(tex != null) return getAsyncIcons(tex.image, width, height, filters);
			else return CompletableFuture.completedFuture(getDiffuseColorIcons(mat, width, height, borderSize, filters));
		} else{
			// Without a material every slot gets the same black NoIcon.
			int[] dims = getSquareDims(width, height);
			Icon[] rv = new Icon[filters.length];
			Arrays.fill(rv, new NoIcon(Color.BLACK, dims[0], dims[1]));
			return CompletableFuture.completedFuture(rv);
		}
	}

	/**
	 * One ColorIcon fills every slot, so the filters do not change a color icon. A material
	 * without a diffuse color gets a fully transparent swatch.
	 */
	public static Icon[] getDiffuseColorIcons(IMaterial mat, int width, int height, int borderSize, ImageFilter... filters){
		assert mat != null;
		IMatAttrs attrs = mat.getAttributes();
		int[] dims = getSquareDims(width, height);
		Color diffuse = attrs.getColor(MatChannel.DIFFUSE);
		if(diffuse == null) diffuse = new Color(0, 0, 0, 0);
		ColorIcon icon = new ColorIcon(diffuse, dims[0], dims[1], borderSize);
		Icon[] a = new Icon[filters.length];
		Arrays.fill(a, icon);
		return a;
	}

	/**
	 * A NullPointerException raised while looking up the pointer is reported as null, the same
	 * result as the pointer being outside the component.
	 */
	public static Point getMousePosition(Component com){
		try{
			return com.getMousePosition();
		} catch(NullPointerException ex){
			return null;
		}
	}

	/**
	 * Waits for all filtered images with allOf, so one failed image fails the whole array. When
	 * every image is already done the icons are built synchronously, so the returned future is
	 * done and paint code can draw in the same call.
	 */
	public static CompletableFuture<Icon[]> getAsyncIcons(IImage img, int width, int height, ImageFilter... filters){
		if(img != null){
			CompletableFuture<Image>[] images = getImages(img, width, height, filters);
			Function<Void, Icon[]> icons = (v) -> {
				Icon[] rv = new Icon[images.length];
				for(int i = 0; i < images.length; ++i){
					try{
						// The allOf stage has completed before this runs, so get() returns without
						// blocking.
						rv[i] = new ImageIcon(images[i].get());
					} catch(CompletionException ex){
						throw ex;
					} catch(Throwable ex){
						// rethrow as CompletionException so dependent stages receive the original cause
						throw new CompletionException(ex);
					}
				}
				return rv;
			};
			CompletableFuture<Void> otherLoads = CompletableFuture.allOf(images);
			if(otherLoads.isDone()) return otherLoads.thenApply(icons);
			else return otherLoads.thenApplyAsync(icons);
		} else{
			// No image: every slot gets the same black NoIcon of the requested square size.
			int[] dims = getSquareDims(width, height);
			Icon[] rv = new Icon[filters.length];
			Arrays.fill(rv, new NoIcon(Color.BLACK, dims[0], dims[1]));
			return CompletableFuture.completedFuture(rv);
		}
	}

	public static CompletableFuture<Image>[] getImages(IImage img, int width, int height, ImageFilter... filters){
		return loadImages(img, new ImageRetriever(), width, height, filters);
	}

	/**
	 * Draws the material into the clip bounds. The first paint may show the diffuse-color
	 * placeholder; when the real icons arrive the component repaints and gets them from the cache.
	 * The second icon is used when the component is disabled.
	 */
	public static void paintComponent(
		Component com, Graphics g,
		IMaterial mat
	){
		Rectangle clip = g.getClipBounds();
		if(clip == null) return;
		Icon[] n = guiUtil.getIconsAsync(
			(i) -> com.repaint(),
			mat, clip.width, clip.height, 0,
			ImageFilter.NORMAL, ImageFilter.DISABLED
		);
		assert n != null;
		Icon ico;
		if(!com.isEnabled() && n[1] != null) ico = n[1];
		else ico = n[0];
		if(ico != null) ico.paintIcon(com, g, clip.x, clip.y);
	}

	/**
	 * While the image is loading nothing is drawn and a repaint is scheduled for when the load
	 * finishes. Errors while painting are swallowed so the rest of the paint goes on.
	 */
	public static void paintComponent(
		Component com, Graphics g,
		IImage img
	){
		Rectangle clip = g.getClipBounds();
		if(clip == null) return;
		CompletableFuture<Icon[]> onLoad = guiUtil.getAsyncIcons(
			img, clip.width, clip.height,
			ImageFilter.NORMAL, ImageFilter.DISABLED
		);
		if(!onLoad.isDone()) onLoad.thenRunAsync(() -> com.repaint());
		else{
			try{
				Icon[] n = onLoad.get();
				Icon ico;
				if(!com.isEnabled() && n[1] != null) ico = n[1];
				else ico = n[0];
				if(ico != null) ico.paintIcon(com, g, clip.x, clip.y);
			} catch(Throwable ex){}
		}
	}

	/**
	 * Sets the tooltip to the image's file name, or clears it when there is no image.
	 */
	public static void  initButton(AbstractButton jb, IImage tex){
		if(tex != null) jb.setToolTipText(tex.getFilename());
		else jb.setToolTipText(null);
	}

	/**
	 * Cache value for one IImage, holding at most one pending or completed conversion.
	 */
	private static final class LoadedBufferedImage{
		CompletableFuture<BufferedImage> fimage;
	}

	/**
	 * Converts each IImage at most once while its cache entry lives; concurrent callers share the
	 * same future. The conversion runs on s_imageThreads. A failure is logged and rethrown, so the
	 * future completes exceptionally and that failed future stays cached.
	 */
	public static CompletableFuture<BufferedImage> getBufferedImage(final IImage img){
		// need to do an evaluate-and-get here because we need to ensure that
		// this code is thread-safe
		LoadedBufferedImage b = ((Supplier<LoadedBufferedImage>) () -> {
			// HashMaps aren't thread safe
			synchronized(s_imageCache){
				SoftReference<LoadedBufferedImage> sref = s_imageCache.get(img);
				LoadedBufferedImage b2 = sref != null ? sref.get() : null;
				if(b2 == null){
					b2 = new LoadedBufferedImage();
					s_imageCache.put(img, new SoftReference(b2));
				}
				return b2;
			}
		}).get();
		synchronized(b){
			if(b.fimage == null){
				b.fimage = toCompletable(s_imageThreads.submit(() -> {
					try{
						BufferedImage rv = img.toBufferedImage();
						// The completed future lets later callers see isDone() at once.
						synchronized(b){ b.fimage = CompletableFuture.completedFuture(rv); }
						return rv;
					} catch(Throwable ex){
						TeciLogging.log(LOGGER, ex);
						throw ex;
					}
				}));
			}
			return b.fimage;
		}
	}

	public static void showHTMLMessageDialog(Application app, String title, String html){
		showHTMLMessageDialog(app.getActiveFrame(), title, html);
	}

	public static void showHTMLMessageDialog(Component parent, String title, String html){
		showHTMLMessageDialog(parent, title, html, null);
	}

	/**
	 * Modal: returns only after the dialog is closed. The window ancestor of parent owns the
	 * dialog. With a listener, link clicks go to it instead of being opened as web pages.
	 */
	public static void showHTMLMessageDialog(Component parent, String title, String html, HyperlinkListener listener){
		Window window = (parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		guiDialog dlg = new guiDialog(window, title, guiDialog.OK);
		dlg.getDialogPane().setLayout(new GridBagLayout());
		GridBagHelper ghelp = new GridBagHelper(dlg.getDialogPane());

		HTMLLabel hLabel = new HTMLLabel(html);

		if(listener != null){
			hLabel.setOpenLinksAsWebpages(false);
			hLabel.addHyperlinkListener(listener);
		}

		ghelp.addRow(hLabel);
		ghelp.finalizeRows();

		dlg.doModal();
	}

	public static void showError(Application app, String title, String msg, Throwable t){
		showError(app.getActiveFrame(), title, msg, t);
	}

	/**
	 * Shows msg followed by the root cause's text; the owner is used directly if it is a Window,
	 * else its window ancestor.
	 */
	public static void showError(Component owner, String title, String msg, Throwable t){
		String smsg = formatError(msg, t);
		JOptionPane.showMessageDialog(
			owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner),
			smsg,
			title,
			JOptionPane.ERROR_MESSAGE
		);
	}

	/**
	 * Prints the full stack trace, then reports only the deepest cause as "SimpleName: message",
	 * or just the class name when the message is empty. With msg "Save failed" and a
	 * RuntimeException wrapping IOException("Disk full"), and the pattern left untranslated, the
	 * result is "Save failed\nCause: IOException: Disk full".
	 */
	public static String formatError(String msg, Throwable t){
		t.printStackTrace();
		String smsg;
		while(t.getCause() != null) t = t.getCause();
		String causeMsg;
		if(t.getLocalizedMessage() != null && !t.getLocalizedMessage().isEmpty())
			causeMsg = t.getClass().getSimpleName() + ": " + t.getLocalizedMessage();
		else causeMsg = t.getClass().getSimpleName();
		smsg = String.format(Intl.intl("Cause: %s"), causeMsg);
		if(msg != null && !msg.isEmpty()){ smsg = msg + "\n" + smsg; }
		return smsg;
	}

	/**
	 * Checks cmp itself first, then its parents; the nearest guiFrame or guiDialog supplies the
	 * manager, and null means neither was found.
	 */
	public static WaitCursorMgr getWaitMgr(Component cmp){
		while(cmp != null){
			if(cmp instanceof guiFrame) return ((guiFrame) cmp).getWaitCursorMgr();
			if(cmp instanceof guiDialog) return ((guiDialog) cmp).getWaitCursorMgr();
			cmp = cmp.getParent();
		}
		return null;
	}

	/**
	 * Each stripListeners variant removes the listeners at the moment it is called. Until
	 * restore() is called, the component fires to none of the stripped kinds; restore() adds them
	 * back in the order they were captured.
	 */
	public static IListenerStripper stripListeners(JComboBox<?> cmp){
		return new ComboBoxListenerStripper(cmp);
	}
	public static IListenerStripper stripListeners(AbstractButton cmp){
		return new ButtonListenerStripper(cmp);
	}
	public static IListenerStripper stripListeners(JList<?> cmp){
		return new ListListenerStripper(cmp);
	}
	/**
	 * A check box also loses its change and property-change listeners, each kind with its own
	 * stripper combined into one.
	 */
	public static IListenerStripper stripListeners(JCheckBox cmp){
		IListenerStripper stripItemListener = stripListeners(cmp::addItemListener, cmp::getItemListeners, cmp::removeItemListener);
		IListenerStripper stripActionListener = stripListeners(cmp::addActionListener, cmp::getActionListeners, cmp::removeActionListener);
		IListenerStripper stripChangeListener = stripListeners(cmp::addChangeListener, cmp::getChangeListeners, cmp::removeChangeListener);
		IListenerStripper stripPcl = stripListeners(cmp::addPropertyChangeListener, cmp::getPropertyChangeListeners, cmp::removePropertyChangeListener);
		return new DefaultListenerStripper(
			cmp,
			stripItemListener, stripActionListener, stripChangeListener, stripPcl
		);
	}
	public static IListenerStripper stripListeners(JTable cmp){
		return new TableListenerStripper(cmp);
	}
	/**
	 * Chooses the stripper by runtime type, in the order shown. Other components get a
	 * DefaultListenerStripper with no parts, whose restore() does nothing.
	 */
	public static IListenerStripper stripListeners(Component cmp){
		if(cmp instanceof JComboBox) return stripListeners((JComboBox<?>) cmp);
		if(cmp instanceof AbstractButton) return stripListeners((AbstractButton) cmp);
		if(cmp instanceof JList) return stripListeners((JList<?>) cmp);
		if(cmp instanceof JCheckBox) return stripListeners((JCheckBox) cmp);
		if(cmp instanceof JTable) return stripListeners((JTable) cmp);
		return new DefaultListenerStripper(cmp);
	}
	/**
	 * Generic form for one listener kind given its add, list and remove methods.
	 */
	public static <LType> IListenerStripper stripListeners(Consumer<LType> add, Supplier<LType[]> getAll, Consumer<LType> remove){
		return new ListenerStripper(add, getAll, remove);
	}

	/**
	 * Null buttons are skipped, so optional buttons can be passed without checks.
	 */
	public static ButtonGroup group(AbstractButton... btns){
		ButtonGroup rv = new ButtonGroup();
		for(AbstractButton btn: btns){
			if(btn != null) rv.add(btn);
		}
		return rv;
	}

	/**
	 * Adds the listener to every button currently in the group; buttons added to the group later
	 * are not covered.
	 */
	public static void addItemListener(ButtonGroup grp, ItemListener lstnr){
		Enumeration<AbstractButton> elements = grp.getElements();
		while(elements.hasMoreElements()){
			AbstractButton btn = elements.nextElement();
			btn.addItemListener(lstnr);
		}
	}

	public static void removeItemListener(ButtonGroup grp, ItemListener lstnr){
		Enumeration<AbstractButton> elements = grp.getElements();
		while(elements.hasMoreElements()){
			AbstractButton btn = elements.nextElement();
			btn.removeItemListener(lstnr);
		}
	}

	/**
	 * The class argument only fixes the type parameter; the components alone build the group.
	 */
	public static <T extends Component> ComponentGroup2<T> group(Class<T> clzz, T... all){
		return new ComponentGroup2<>(all);
	}
	public static <T extends Component> ComponentGroup2<T> group(T... all){
		return new ComponentGroup2<>(all);
	}
	public static <T extends Component> ComponentGroup2<T> group(Collection<T> all){
		return new ComponentGroup2<>(all);
	}

	/**
	 * The link variants hand everything to LinkStatus, so their behavior is defined there.
	 */
	public static void link(AbstractButton primary, boolean invert, Component... others){ LinkStatus.link(primary, invert, others); }
	public static void link(AbstractButton primary, boolean invert, ComponentGroup others){ LinkStatus.link(primary, invert, others); }
	public static void link(AbstractButton primary, Component... others){ LinkStatus.link(primary, others); }
	public static void link(AbstractButton primary, ComponentGroup others){ LinkStatus.link(primary, others); }
	public static void link2(AbstractButton primary, Component... others){ LinkStatus.link2(primary, others); }
	public static void link2(AbstractButton primary, boolean invert, Component... others){ LinkStatus.link2(primary, invert, others); }

	/** Formats a "childless" label-like JComponent with truncated "..." text */
	public static String formatText(JComponent txt, String desiredContent){
		// The available width is the preferred width minus the left and right insets, clamped at
		// zero.
		FontMetrics metrics = txt.getFontMetrics(txt.getFont());
		int maxwidth = Math.max(0, txt.getPreferredSize().width - txt.getInsets().left - txt.getInsets().right);
		return formatText(metrics, desiredContent, maxwidth);
	}

	/** Formats a JComponent with truncated "..." text */
	public static String formatText(FontMetrics metrics, String desiredContent, int maxwidth){
		final char CHR_DOTDOTDOT = '\u2026';

		char[] staging = desiredContent.toCharArray();
		int fullwidth = metrics.charsWidth(staging, 0, staging.length);
		if(fullwidth <= maxwidth){
			return desiredContent;
		} else{
			// first, get the max string that will fit
			int i = 0;
			// Text wider than maxwidth stops this loop before i reaches the length, so staging[i]
			// below stays in range.
			while(i < desiredContent.length()){
				int newwidth = metrics.charsWidth(staging, 0, i + 1);
				if(newwidth > maxwidth) break;
				++i;
			}
			while(i >= 0){
				staging[i] = CHR_DOTDOTDOT;
				int strwidth = metrics.charsWidth(staging, 0, i + 1);
				if(strwidth <= maxwidth){
					return new String(staging, 0, i + 1);
				}
				--i;
			}
			return "";
		}
	}

	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped again.
	 */
	public static String escapeHTML(String val){
		return val.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	public static final int VALIDATE_HIDDEN = 1 << 0;
	public static final int VALIDATE_DISABLED = 1 << 1;
	/**
	 * A child is checked when it is visible, when hidden children are allowed, or when it is a tab
	 * of a JTabbedPane, since unselected tabs are hidden. In addition it must be enabled unless
	 * disabled children are allowed.
	 */
	public static boolean shouldValidateChild(Component cmp, int options){
		return(
			(
				test(options, VALIDATE_HIDDEN)
				|| cmp.isVisible()
				|| (cmp.getParent() instanceof JTabbedPane)
			) && (
				test(options, VALIDATE_DISABLED)
				|| cmp.isEnabled()
			)
		);
	}
	/**
	 * True only when every bit of flag is set in val.
	 */
	private static boolean test(int val, int flag){
		return (val & flag) == flag;
	}

	/** Creates a new media button with a variety of state-based icons */
	public static JButton newMediaBtn(String txt, String baseLoc, ActionListener listener){
		// Icon-only flat button: no filled content area, no border, and it never takes focus.
		JButton rv = new JButton();
		rv.setToolTipText(txt);
		guiUtil.setMediaIcons(rv, baseLoc);
		rv.addActionListener(listener);
		rv.setContentAreaFilled(false);
		rv.setBorder(BorderFactory.createEmptyBorder());
		rv.setFocusable(false);
		return rv;
	}

	/**
	 * Loads four state images named baseLoc plus the suffix, each blocking. A state whose file
	 * does not load gets a null icon.
	 */
	public static void setMediaIcons(JButton btn, String baseLoc){
		final String EXT_NORMAL = "Normal.png";
		final String EXT_PRESSED = "Pressed.png";
		final String EXT_HOT = "Hot.png";
		final String EXT_DISABLED = "Disabled.png";

		btn.setIcon(loadTeciIcon(baseLoc + EXT_NORMAL));
		btn.setPressedIcon(loadTeciIcon(baseLoc + EXT_PRESSED));
		btn.setRolloverIcon(loadTeciIcon(baseLoc + EXT_HOT));
		btn.setDisabledIcon(loadTeciIcon(baseLoc + EXT_DISABLED));
	}

	/**
	 * Lets a plain java.io.FileFilter serve in a file chooser. The description is read once at
	 * construction, from the filter's own description when it has one, else from its toString().
	 */
	private static class ChooserFileFilterAdapter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter{
		final java.io.FileFilter backing;
		final String desc;
		public ChooserFileFilterAdapter(java.io.FileFilter backing){
			this.backing = backing;
			if(backing instanceof javax.swing.filechooser.FileFilter)
				desc = ((javax.swing.filechooser.FileFilter) backing).getDescription();
			else
				desc = backing.toString();
		}
		@Override public boolean accept(File f){ return backing.accept(f); }
		@Override public String getDescription(){ return desc; }
	}

	public static javax.swing.filechooser.FileFilter toChooserFileFilter(java.io.FileFilter ff){
		return new ChooserFileFilterAdapter(ff);
	}


	/**
	 * The varargs alternate id and display name, e.g. newCombo(A, "Alpha", B, "Beta"); these items
	 * have no tooltip. A repeated id appears twice in the list but shows the last name given for
	 * it.
	 */
	public static <T> guiComboBox<T> newCombo(T first, String nme1, Object... others){
		assert others.length%2 == 0;
		ArrayList<T> ids = new ArrayList<>();
		HashMap<T, String> nmes = new HashMap<>();

		BiConsumer<T, String> addId = (id, nme) -> {
			ids.add(id);
			nmes.put(id, nme);
		};

		addId.accept(first, nme1);

		for(int i = 0; i < others.length; ){
			T id = (T) others[i++];
			String nme = (String) others[i++];
			addId.accept(id, nme);
		}

		return guiUtil.newCombo(
			(i) -> new Pair(
				nmes.get(i),
				null
			),
			ids
		);
	}

	/**
	 * The varargs come in triples of id, text and tooltip after the first item.
	 */
	public static <T> guiComboBox<T> newCombo(T first, String txt1, String tip1, Object... others){
		assert others.length % 3 == 0;
		ArrayList<T> ids = new ArrayList<>();
		HashMap<T, Pair<String,String>> pairs = new HashMap<>();

		TriConsumer<T, String, String> addId = (id, txt, tip) -> {
			ids.add(id);
			pairs.put(id, new Pair(txt, tip));
		};

		addId.accept(first, txt1, tip1);

		for(int i = 0; i < others.length; ){
			T id = (T) others[i++];
			String txt = (String) others[i++];
			String tip = (String) others[i++];
			addId.accept(id, txt, tip);
		}

		return guiUtil.newCombo(
			(t) -> pairs.get(t),
			ids
		);
	}

	/** Creates a GUI combo box with lookup-driven model content display names and tooltips */
	public static <T> guiComboBox<T> newCombo(Function<T, Pair<String,String>> namer, T... options){
		return newCombo(namer, Arrays.asList(options));
	}
	/**
	 * The renderer asks namer for each item's text and tooltip at paint time, so the namer must
	 * handle every item in options.
	 */
	public static <T> guiComboBox<T> newCombo(Function<T, Pair<String,String>> namer, Collection<T> options){
		guiComboBox<T> rv = new guiComboBox<>(options);
		rv.setRenderer(new ComboRenderer<>(namer, rv));
		return rv;
	}

	/**
	 * Narrows only the left and right margins to 3 pixels, keeping the look and feel's top and
	 * bottom.
	 */
	public static ColorButton newColorButton(){
		ColorButton btn = new ColorButton(1);
		Insets oldIncl = btn.getMargin();
		btn.setMargin(new Insets(oldIncl.top, 3, oldIncl.bottom, 3));
		return btn;
	}

	/**
	 * Without reset every property is loaded; on reset only properties defined in the set are
	 * applied, so others keep their current widget value.
	 */
	public static <T> boolean canLoadPref(IPropertySet props, boolean reset, Prop<T> prop){
		return !reset || props.isDefined(prop);
	}

	public static void loadPref(IPropertySet val, boolean reset, guiCheckBox cb, Prop<Boolean> prop){
		if(canLoadPref(val, reset, prop)) cb.setSelected(val.get(prop));
	}

	public static <T> void loadPref(IPropertySet val, boolean reset, guiComboBox<T> cb, Prop<T> prop){
		if(canLoadPref(val, reset, prop)) cb.setSelectedItem(val.get(prop));
	}

	public static <T> void loadPref(IPropertySet val, boolean reset, ValueField<T> c, Prop<T> prop){
		if(canLoadPref(val, reset, prop)) c.setValue(val.get(prop));
	}

	/**
	 * Registers the action under id first, so the binding step can find and, if needed, wrap it.
	 */
	public static void keyboardShortcutSet(JComponent c, KeyStroke activator, Object id, Action act){
		c.getActionMap().put(id, act);
		keyboardShortcutUpdate(c, activator, id);
	}

	/**
	 * Rebinds id in the WHEN_IN_FOCUSED_WINDOW map. Every key already bound to the same id object
	 * is removed first, so each id ends with at most one keystroke. A null activator only unbinds.
	 * allKeys() returns null for an empty map, hence the check.
	 */
	public static void keyboardShortcutUpdate(JComponent c, KeyStroke activator, Object id){
		// remove existing
		InputMap im = c.getInputMap(c.WHEN_IN_FOCUSED_WINDOW);
		if(im.allKeys() != null) Arrays.stream(im.allKeys())
			.filter((k) -> im.get(k) == id)
			.toList()
			.forEach(k -> im.remove(k));
		// An unmodified character key would also fire while the user types in a text field, so its
		// action is wrapped once. Later rebinds leave an existing wrapper in place.
		if(keyboardShortcutWrapperNeeded(activator)){
			Action act = c.getActionMap().get(id);
			if(act != null && !(act instanceof KeyboardShortcutActionWrapper))
				c.getActionMap().put(id, new KeyboardShortcutActionWrapper(act));
		}
		if(activator != null) im.put(activator, id);
	}

	/** Whether the keystroke is a character key without Alt, AltGr, Ctrl or Meta,
		whose action has to be wrapped so that typing it into a text field does not trigger the action. */
	public static boolean keyboardShortcutWrapperNeeded(KeyStroke activator){
		if(activator == null) return false;
		if((activator.getModifiers() & (
			KeyEvent.ALT_DOWN_MASK
			| KeyEvent.ALT_GRAPH_DOWN_MASK
			| KeyEvent.CTRL_DOWN_MASK
			| KeyEvent.META_DOWN_MASK
		)) != 0) return false;
		// Shift is not in the mask above, so Shift+A still counts; VK_A (65) is in the BMP range
		// and gives true, while Ctrl+S already returned false.
		return Character.isBmpCodePoint(activator.getKeyCode());
	}

	/**
	 * A null focus manager never blocks.
	 */
	public static boolean keyboardShortcutWrapperShouldBlock(FocusManager fmgr){
		return fmgr != null && fmgr.getFocusOwner() instanceof JTextComponent;
	}


	public static guiLabel lbl(String txt, String help){
		guiLabel rv = new guiLabel(txt);
		rv.setToolTipText(help);
		return rv;
	}

	/**
	 * Only the tooltip is HTML-encoded; the label text is set as given.
	 */
	public static guiLabel lblHtml(String txt, String help){
		return lbl(txt, encodeToHtmlLabel(help));
	}

	/**
	 * Null or empty values come back unchanged. Otherwise line breaks become <br> and any existing
	 * html tags are stripped so they are not nested, e.g. "a\nb" becomes "<html>a<br>b</html>".
	 */
	public static String encodeToHtmlLabel(String val){
		if(val != null && !val.isEmpty())
			val = "<html>" + val.replace("\n", "<br>").replace("<html>", "").replace("</html>", "") + "</html>";
		return val;
	}

	public static Pair<String,String> encodeToHtmlLabel(String nme, String desc){
		return new Pair(encodeToHtmlLabel(nme), encodeToHtmlLabel(desc));
	}

	/**
	 * Appends a colon through the localized "%s:" pattern.
	 */
	public static guiLabel lblProp(String txt, String help){
		return lbl(String.format(Intl.intl("%s:"), txt), help);
	}

	public static guiLabel lblPropHtml(String txt, String help){
		return lblHtml(String.format(Intl.intl("%s:"), txt), help);
	}

	/**
	 * These look-and-feel keys give the localized button texts and also identify which button is
	 * the default.
	 */
	private static final String UIKEY_OK = "OptionPane.okButtonText";
	private static final String UIKEY_CANCEL = "OptionPane.cancelButtonText";
	private static final String UIKEY_YES = "OptionPane.yesButtonText";
	private static final String UIKEY_NO = "OptionPane.noButtonText";

	/**
	 * Makes the negative answer the default button: No for yes/no dialogs, Cancel for OK/Cancel.
	 * Any other option type passes -1, which showConfirmDialog rejects with an
	 * IllegalArgumentException.
	 */
	public static int showNegativeConfirmDialog(Component cmp, Object content, String title, int optionType){
		int confirmAnswer = -1;
		switch(optionType){
			case JOptionPane.YES_NO_CANCEL_OPTION:
				confirmAnswer = JOptionPane.NO_OPTION;
				break;
			case JOptionPane.YES_NO_OPTION:
				confirmAnswer = JOptionPane.NO_OPTION;
				break;
			case JOptionPane.OK_CANCEL_OPTION:
				confirmAnswer = JOptionPane.CANCEL_OPTION;
				break;
		}
		return showConfirmDialog(cmp, content, title, optionType, confirmAnswer);
	}

	/**
	 * Because explicit option texts are passed, the result is the index of the clicked button, or
	 * JOptionPane.CLOSED_OPTION when the dialog is closed. For yes/no/cancel, 0, 1 and 2 equal the
	 * YES, NO and CANCEL constants, but for OK/Cancel, Cancel returns 1.
	 */
	public static int showConfirmDialog(Component cmp, Object content, String title, int optionType, int primaryResp){
		List<String> options = new ArrayList<>();
		String defaultOption;
		switch(optionType){
			case JOptionPane.YES_NO_CANCEL_OPTION:
				options.add(UIManager.getString(UIKEY_YES));
				options.add(UIManager.getString(UIKEY_NO));
				options.add(UIManager.getString(UIKEY_CANCEL));
				switch(primaryResp){
					case JOptionPane.CANCEL_OPTION:
						defaultOption = UIKEY_CANCEL;
						break;
					case JOptionPane.NO_OPTION:
						defaultOption = UIKEY_NO;
						break;
					case JOptionPane.YES_OPTION: default:
						defaultOption = UIKEY_YES;
						break;
				}
				break;
			case JOptionPane.YES_NO_OPTION:
				options.add(UIManager.getString(UIKEY_YES));
				options.add(UIManager.getString(UIKEY_NO));
				switch(primaryResp){
					case JOptionPane.NO_OPTION:
						defaultOption = UIKEY_NO;
						break;
					case JOptionPane.YES_OPTION: default:
						defaultOption = UIKEY_YES;
						break;
				}
				break;
			case JOptionPane.OK_CANCEL_OPTION:
				options.add(UIManager.getString(UIKEY_OK));
				options.add(UIManager.getString(UIKEY_CANCEL));
				switch(primaryResp){
					case JOptionPane.CANCEL_OPTION:
						defaultOption = UIKEY_CANCEL;
						break;
					case JOptionPane.OK_OPTION: default:
						defaultOption = UIKEY_OK;
						break;
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown optionType " + optionType);
		}

		// The initial value is the default button's label, found among the options by equality of
		// the strings.
		return JOptionPane.showOptionDialog(
			cmp,
			content,
			title,
			optionType,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options.toArray(),
			UIManager.getString(defaultOption)
		);
	}

	/**
	 * Runs the tasks one after another on a new thread behind a modal progress monitor, advancing
	 * the bar by one per finished task. Each task gets a runnable that calls task.check(), and
	 * check runs again after each task. Callbacks go through the event queue, and onComplete runs
	 * only if the sequence was not cancelled.
	 */
	public static void showProgress(Component cmp, String title, ProgressSequence tasks){
		TaskProgress task = new TaskProgress();
		task.setIndeterminate(false);
		task.setMax(tasks.tasks.size());
		Window prnt = cmp instanceof Window ? (Window) cmp : SwingUtilities.getWindowAncestor(cmp);
		guiProgressMonitor gpm = new guiProgressMonitor(prnt, title, true, task);
		// Cancelling from the monitor marks the task cancelled and starts the wait cursor; the
		// cancellation handler in the worker ends it again.
		gpm.setCancelOp((m) -> {
			task.cancel();
			if(Application.getApp() != null) Application.getApp().beginWaitCursor();
		});
		Runnable checkTask = () -> task.check();

		gpm.begin();
		Thread t = new Thread(() -> {
			for(int i = 0; i < tasks.tasks.size() && task.isRunning(); ++i){
				String msg = tasks.notes.get(i);
				Consumer<Runnable> c = tasks.tasks.get(i);
				task.setMessage(msg);
				try{
					c.accept(checkTask);
					task.setProgress(i + 1);
					task.check();
				} catch(CancellationException ex){
					if(Application.getApp() != null) Application.getApp().endWaitCursor();
					if(tasks.onCancel != null) EventQueue.invokeLater(() -> tasks.onCancel.run());
				} catch(Exception ex){
					// without an exception handler the error ends the worker thread
					if(tasks.onException == null){
						gpm.end();
						throw ex;
					}
					// With a handler the error is reported on the event thread and the loop goes
					// on with the next task.
					EventQueue.invokeLater(() -> tasks.onException.accept(ex));
				}
			}
			// The monitor closes on completion and after cancellation alike.
			gpm.end();
			if(task.isRunning() && tasks.onComplete != null){
				EventQueue.invokeLater(tasks.onComplete);
			}
		});
		t.start();
	}

	/** Invalidates every component in the container that is smaller than its minimum size,
		then validates the container. */
	public static void revalidateComponentSizes(Container container){
		// Compares each side separately: a component too narrow or too short is invalidated so the
		// validate below lays it out again.
		traverseAwtContainer(container, (c) -> {
			if(c.getSize().height < c.getMinimumSize().height || c.getSize().width < c.getMinimumSize().width)
				c.invalidate();
		});
		container.validate();
	}

	/**
	 * Depth-first walk with an explicit stack instead of recursion. Every descendant reaches the
	 * action once, but the root container itself does not. A container's children are visited in
	 * order, and the last child container pushed is expanded first.
	 */
	public static void traverseAwtContainer(Container container, Consumer<Component> lambdaAction) {
		Deque<Container> containers = new ArrayDeque<>();
		containers.push(container);
		while(!containers.isEmpty()) {
			Container childContainer = containers.pop();
			for (Component component : childContainer.getComponents()) {
				if (component instanceof Container) {
					containers.push((Container) component);
				}
				lambdaAction.accept(component);
			}
		}
	}

	public static boolean isValidInitialFileChooserFolder(File dir){
		// No folder counts as valid, leaving the chooser at its default location.
		if(dir == null) return true;
		return dir.exists() && dir.isDirectory();
	}

	public static File getValidInitialFileChooserFolder(File dir){
		if(dir == null) return null;
		dir = IOUtil.scrubWin32LongPathPrefix(dir);
		while(!isValidInitialFileChooserFolder(dir)) dir = IOUtil.scrubWin32LongPathPrefix(dir.getParentFile());
		return dir;
	}

	/** Gets the active window as determined by the Application if any is present.
		Otherwise it falls back to the FocusManager's active window. */
	public static Window getActiveWindow(){
		Window w = null;
		if(Application.getApp() != null) w = Application.getApp().getActiveFrame();
		if(w == null) w = FocusManager.getCurrentManager().getActiveWindow();
		return w;
	}

	/** Returns a font of the first listed family that is installed and can display
		both the sample text and the digits, or null if there is none. */
	public static Font getFontFromStack(String sampleText, int requiredStyles, int requiredSize, String... families){
		// Each candidate must also display the digits, so numbers can be shown in any font
		// returned.
		final String testString = String.format("%d %d %d %d %d %d %d %d %d %d", 1,2,3,4,5,6,7,8,9,0);
		String[] fontsAvail = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// Sorted so binarySearch can look up names; a family matches only by its exact
		// case-sensitive name.
		Arrays.sort(fontsAvail);
		for(String fontChk: families){
			if(Arrays.binarySearch(fontsAvail, fontChk) >= 0){
				Font f = new Font(fontChk, requiredStyles, requiredSize);
				// canDisplayUpTo returns -1 when every character has a glyph.
				if(f.canDisplayUpTo(sampleText) == -1 && f.canDisplayUpTo(testString) == -1){
					return f;
				}
			}
		}
		return null;
	}

	public static String getPreferredLinkColor(){
		// Builds a throwaway link pane so the stylesheet already holds the rule
		// configureUiAsHyperlink adds, then reads the link color from it. Blue is the fallback if
		// none is set.
		HTMLDocument linkHtml = (HTMLDocument) getHtmlLabel(
			"empty",
			(e) -> {}
		).getDocument();
		StyleSheet sheet = linkHtml.getStyleSheet();
		Style rules = sheet.getRule("a");
		Object colorAttrObj = rules.getAttribute(javax.swing.text.html.CSS.Attribute.COLOR);
		String color = (
			colorAttrObj != null
			? colorAttrObj.toString()
			: "#0000ff"
		);
		return color;
	}


	/**
	 * onClick receives only ACTIVATED events, not hover enter or exit.
	 */
	public static JEditorPane getHtmlLabel(String html, Consumer<HyperlinkEvent> onClick){
		JEditorPane rv = new JEditorPane("text/html", html);
		configureUiAsHyperlink(rv);
		rv.addHyperlinkListener((e) -> {
			if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
				onClick.accept(e);
			}
		});
		return rv;
	}

	/**
	 * Makes an HTML pane behave like a label: transparent, borderless, read-only, with a hidden
	 * caret and no selection highlight. Links are given three styles from the stylesheet's link
	 * color: plain without underline, a darker underlined hover, and a darker active color shown
	 * right after a click.
	 */
	public static void configureUiAsHyperlink(JEditorPane editor){
		editor.setOpaque(false);
		editor.setBorder(BorderFactory.createEmptyBorder());
		editor.setCaret(new LinkCaret());
		editor.setHighlighter(null);
		editor.setEditable(false);

		HTMLDocument hdoc = (HTMLDocument) editor.getDocument();
		StyleSheet sheet = hdoc.getStyleSheet();
		Style rules = sheet.getRule("a");
		Object colorAttrObj = rules.getAttribute(javax.swing.text.html.CSS.Attribute.COLOR);
		String color = (
			colorAttrObj != null
			? colorAttrObj.toString()
			: "#0000ff"
		);

		// getRGB packs ARGB, so for an opaque color toHexString gives eight digits and
		// substring(2) drops the alpha; opaque blue 0xff0000ff becomes "0000FF".
		final String rStandard = String.format("a {color:#%s; text-decoration:none;}",
			Integer.toHexString(sheet.stringToColor(color).getRGB()).substring(2).toUpperCase()
		);
		final String rHover = String.format("a {color:#%s; text-decoration:underline;}",
			Integer.toHexString(sheet.stringToColor(color).darker().getRGB()).substring(2).toUpperCase()
		);
		final String rActive = String.format("a {color:#%s; text-decoration:none;}",
			Integer.toHexString(sheet.stringToColor(color).darker().getRGB()).substring(2).toUpperCase()
		);

		sheet.addRule(rStandard);
		// use the label font for the body text
		Font defaultFont = UIManager.getFont("Label.font");
		// Makes the HTML body match the look and feel's label font family and size.
		sheet.addRule(String.format("body { font-family: %s; font-size: %dpt; }", defaultFont.getFamily(), defaultFont.getSize()));
		editor.addHyperlinkListener((e) -> {
			if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED){
				// The active style applies for the current event, and the queued task puts back
				// the plain style on a later event-queue pass.
				sheet.addRule(rActive);
				EventQueue.invokeLater(() -> {
					// restore the normal link style
					sheet.addRule(rStandard);
					// must also invalidate and repaint the editor component
					// to make new style applied properly
					if(editor.getParent() != null){
						editor.invalidate();
						editor.getParent().repaint();
					}
				});
			}
		});

		editor.addMouseMotionListener(new LinkHoverListener(sheet, rHover, rStandard));
		editor.addMouseListener(new LinkClickListener(sheet, rStandard));
	}

	/**
	 * Grows a prefix one character at a time while prefix plus "..." fits. With 10-pixel
	 * characters and targetWidth 50, "abcdefgh" gives "a..." (40), then "ab..." (50), then stops
	 * at 60 and returns "ab...". It returns "" when even one character plus "..." is too wide.
	 */
	public static String shorten(String str, int targetWidth, FontMetrics metrics){
		String padding = "...";
		int strlen = metrics.stringWidth(str);

		if(strlen <= targetWidth) return str;

		String rv = "";

		for(int i = 1; i < str.length(); ++i){
			String newstr = str.substring(0, i) + padding;
			int newlen = metrics.stringWidth(newstr);
			if(newlen > targetWidth) break;
			else rv = newstr;
		}

		return rv;
	}

	/** How a loaded image is filtered: as is, or grayed for a disabled component. */
	public enum ImageFilter{ NORMAL, DISABLED }

	/** Loads the image an input stands for, asynchronously. */
	private interface IImageRetriever<T>{
		CompletableFuture<BufferedImage> getImage(T input);
	}

	/** Loads a resource image by its class-path location. */
	private static final class StringImageRetriever implements IImageRetriever<String>{
		@Override public CompletableFuture<BufferedImage> getImage(String loc){
			// The blocking read runs on the shared pool; the wrapper gives the chain a
			// CompletableFuture.
			return toCompletable(s_imageThreads.submit(() -> forceImageLoad(loc)));
		}
	}

	/** Converts an IImage (once, cached). */
	private static final class ImageRetriever implements IImageRetriever<IImage>{
		@Override public CompletableFuture<BufferedImage> getImage(IImage img){ return getBufferedImage(img); }
	}

	/** Observer for drawing fully loaded images: wants no further updates. */
	private static final class ResizeImageObserver implements ImageObserver{
		/**
		 * Returning false once all bits are in, or the load aborted, stops further update calls.
		 */
		@Override public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h){
			return (flags & (ALLBITS | ABORT)) == 0;
		}
	}

	/** Stands for a missing image: an outline crossed by a diagonal, in one color. */
	private static final class NoIcon implements Icon{
		private final Color d_color;
		private final int d_width, d_height;
		NoIcon(Color color, int width, int height){
			d_color = color;
			d_width = width;
			d_height = height;
		}
		@Override public void paintIcon(Component c, Graphics g, int x, int y){
			g.setColor(d_color);
			// The -1 keeps the outline inside width x height pixels; the line runs from the
			// bottom-left corner to the top-right.
			g.drawRect(x, y, d_width - 1, d_height - 1);
			g.drawLine(x, y + d_height - 1, x + d_width - 1, y);
		}
		@Override public int getIconWidth(){ return d_width; }
		@Override public int getIconHeight(){ return d_height; }
	}

	/** Takes listeners of one kind off and puts them back. */
	private static class ListenerStripper<L> implements IListenerStripper{
		private final Consumer<L> d_add;
		private final L[] d_listeners;
		/**
		 * The listeners are captured and removed at construction, so stripping takes effect as
		 * soon as the stripper exists.
		 */
		ListenerStripper(Consumer<L> add, Supplier<L[]> getAll, Consumer<L> remove){
			d_add = add;
			d_listeners = getAll.get();
			for(L l: d_listeners) remove.accept(l);
		}
		/**
		 * Re-adds the captured listeners in their captured order; listeners added in the meantime
		 * stay registered too.
		 */
		@Override public void restore(){ for(L l: d_listeners) d_add.accept(l); }
	}

	/** Combines the strippers of several listener kinds of a component. */
	private static class DefaultListenerStripper implements IListenerStripper{
		private final IListenerStripper[] d_parts;
		DefaultListenerStripper(Component cmp, IListenerStripper... parts){ d_parts = parts; }
		/**
		 * Restores the parts in the order they were given.
		 */
		@Override public void restore(){ for(IListenerStripper p: d_parts) p.restore(); }
	}

	private static final class ComboBoxListenerStripper extends DefaultListenerStripper{
		ComboBoxListenerStripper(JComboBox<?> c){
			super(c, new ListenerStripper<>(c::addActionListener, c::getActionListeners, c::removeActionListener),
				new ListenerStripper<>(c::addItemListener, c::getItemListeners, c::removeItemListener));
		}
	}

	private static final class ButtonListenerStripper extends DefaultListenerStripper{
		ButtonListenerStripper(AbstractButton c){
			super(c, new ListenerStripper<>(c::addActionListener, c::getActionListeners, c::removeActionListener),
				new ListenerStripper<>(c::addItemListener, c::getItemListeners, c::removeItemListener),
				new ListenerStripper<>(c::addChangeListener, c::getChangeListeners, c::removeChangeListener));
		}
	}

	private static final class ListListenerStripper extends DefaultListenerStripper{
		ListListenerStripper(JList<?> c){
			super(c, new ListenerStripper<>(c::addListSelectionListener, c::getListSelectionListeners, c::removeListSelectionListener));
		}
	}

	private static final class TableListenerStripper extends DefaultListenerStripper{
		TableListenerStripper(JTable c){
			// The selection model is read once here, so restore targets the same model. The getter
			// needs a DefaultListSelectionModel, or the cast throws ClassCastException.
			super(c, new ListenerStripper<>(c.getSelectionModel()::addListSelectionListener,
				((DefaultListSelectionModel) c.getSelectionModel())::getListSelectionListeners,
				c.getSelectionModel()::removeListSelectionListener));
		}
	}

	/** Shows the namer's text and tooltip for each item of a combo box. */
	private static final class ComboRenderer<T> extends DefaultListCellRenderer{
		private static final long serialVersionUID = 1L;
		private final Function<T, Pair<String,String>> d_namer;
		ComboRenderer(Function<T, Pair<String,String>> namer, guiComboBox<T> combo){ d_namer = namer; }
		@Override public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus){
			// When there is no value, or the namer returns null, the value itself is rendered with
			// no tooltip.
			Pair<String,String> nme = value == null ? null : d_namer.apply((T) value);
			super.getListCellRendererComponent(list, nme != null ? nme.v1 : value, index, sel, focus);
			setToolTipText(nme != null ? nme.v2 : null);
			return this;
		}
	}

	/** A caret that is never shown and never selects, for text that acts as a label. */
	private static final class LinkCaret extends DefaultCaret{
		private static final long serialVersionUID = 1L;
		@Override public void paint(Graphics g){}
		/**
		 * Forces the selection to stay hidden, so clicking or dragging never shows selected text.
		 */
		@Override public void setSelectionVisible(boolean vis){ super.setSelectionVisible(false); }
	}

	/** Whether the mouse is over a link of an HTML editor pane. */
	static boolean isOverLink(JEditorPane editor, Point p){
		// viewToModel2D gives -1 away from text. Link runs carry the A tag among their character
		// attributes.
		int pos = editor.viewToModel2D(p);
		if(pos < 0 || !(editor.getDocument() instanceof HTMLDocument)) return false;
		return ((HTMLDocument) editor.getDocument()).getCharacterElement(pos).getAttributes().getAttribute(HTML.Tag.A) != null;
	}

	/** Underlines links and shows the hand cursor while the mouse is over one. */
	private static final class LinkHoverListener extends MouseMotionAdapter{
		private final StyleSheet d_sheet;
		private final String d_hover, d_standard;
		private boolean d_over;
		LinkHoverListener(StyleSheet sheet, String hover, String standard){
			d_sheet = sheet;
			d_hover = hover;
			d_standard = standard;
		}
		/**
		 * Changes style and cursor only when the pointer crosses a link boundary, not on every
		 * move.
		 */
		@Override public void mouseMoved(MouseEvent e){
			JEditorPane editor = (JEditorPane) e.getComponent();
			boolean over = isOverLink(editor, e.getPoint());
			if(over == d_over) return;
			d_over = over;
			d_sheet.addRule(over ? d_hover : d_standard);
			editor.setCursor(Cursor.getPredefinedCursor(over ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			editor.repaint();
		}
	}

	/** Restores the normal link style when the mouse leaves the editor. */
	private static final class LinkClickListener extends MouseAdapter{
		private final StyleSheet d_sheet;
		private final String d_standard;
		LinkClickListener(StyleSheet sheet, String standard){
			d_sheet = sheet;
			d_standard = standard;
		}
		/**
		 * Leaving the pane clears any hover underline and hand cursor that mouseMoved set.
		 */
		@Override public void mouseExited(MouseEvent e){
			d_sheet.addRule(d_standard);
			e.getComponent().setCursor(Cursor.getDefaultCursor());
			e.getComponent().repaint();
		}
	}

	/** Runs a shortcut's action unless a text component has the focus, where the key is typing. */
	private static final class KeyboardShortcutActionWrapper extends AbstractAction{
		private static final long serialVersionUID = 1L;
		private final Action d_act;
		KeyboardShortcutActionWrapper(Action act){ d_act = act; }
		/**
		 * Delegating isEnabled keeps the key binding's enabled state in step with the wrapped
		 * action.
		 */
		@Override public boolean isEnabled(){ return d_act.isEnabled(); }
		@Override public void actionPerformed(ActionEvent e){
			// Passes the event on only when no text component has focus; otherwise the key press
			// is left to typing.
			if(!keyboardShortcutWrapperShouldBlock(FocusManager.getCurrentManager())) d_act.actionPerformed(e);
		}
	}

	/** Tasks for showProgress, each with the note shown while it runs, and the handlers. */
	public static final class ProgressSequence{
		/**
		 * Runs in list order. notes is parallel to tasks, so note i is shown while task i runs,
		 * and notes needs at least as many entries as tasks.
		 */
		public final List<Consumer<Runnable>> tasks = new ArrayList<>();
		public final List<String> notes = new ArrayList<>();
		public Runnable onComplete, onCancel;
		public Consumer<Exception> onException;
	}
}
