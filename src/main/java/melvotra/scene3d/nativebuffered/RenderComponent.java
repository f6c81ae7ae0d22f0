/*
 * AWT Canvas that hosts a native rendering surface. A helper RenderWindow holds the native key,
 * size, properties and render state, and most interface methods forward to it. Native resources
 * are created in addNotify, or lazily by the painter, and freed in removeNotify; listeners waiting
 * for them run once they are valid. Render requests go through an ARenderCounter, which calls
 * forceRender, and that runs the Painter on the AWT event thread. The Painter locks the native
 * surface around the pluggable d_renderer callback, and d_canRender makes it skip nested renders
 * and renders after removal.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import melvotra.io.nativexfer.Native;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.theUtil;

public class RenderComponent extends Canvas implements IConcreteRenderSurface
{
	private static final long serialVersionUID = -2011216171361262688L;
	
	/**
	 * Read once, when the class loads, from the gl.debug system property, then passed to every
	 * native initResources call.
	 */
	final static boolean GL_DEBUGGING_ENABLED = theUtil.testSystemProp("gl.debug"); 
	
	/**
	 * Set after the first native init attempt, whether it succeeded or not, so creation is tried
	 * once until removeNotify resets it.
	 */
	private boolean d_nativeSurfaceCreated = false;
	/**
	 * True only between addNotify and removeNotify. It is also cleared while a render runs, so a
	 * re-entrant paint on the event thread returns without rendering.
	 */
	boolean d_canRender = false;
	/**
	 * Result of the last native init; decides whether resource-init listeners run at once or are
	 * queued.
	 */
	private boolean d_resourcesValid = false;
	
	final SurfaceProps d_props;
	BiConsumer<RenderWindow, Viewport> d_renderer;
	final RenderWindow d_helperSurface;
	private final Painter d_painter; 
	private final List<Consumer<RenderComponent>> d_resourceInitListeners;

	/**
	 * The full viewport is the canvas size in device pixels, e.g. a 400x300 canvas at scale 1.5
	 * gives 600x450.
	 */
	private final ARenderCounter d_renderCounter = new ARenderCounter()
		{
			@Override
			protected void forceRender(Viewport vp)
			{
				RenderComponent.this.forceRender(vp);
			}

			@Override
			protected Viewport getFullVP()
			{
				Dimension size = getScaledBounds();
				return new Viewport(0, 0, size.width, size.height);
			}
		};
	
	/////////////
	
	final native void lock(final int key);
	final native void unlock(final int key);

	final void lock()
	{
		Native.invokeAndWait(new Runnable()
			{
				public void run()
				{
					lock(getKey());
				}
			}
		);
	}

	final void unlock()
	{
		Native.invokeAndWait(new Runnable()
			{
				public void run()
				{
					unlock(getKey());
				}
			}
		);
	}

	final native boolean initResources(int key, int sharingKey, int compType, int multisamples, int nSurfs, int[] nColorBits, int nAccumBitPlanes, int[] nAccumColorBits, int nDepthBits, int nStencilBits, boolean glDebugging);
	private boolean initResources(final IRenderSurface sharingSurface)
	{
		return Native.invokeAndWait(new Callable<Boolean>()
			{
				public Boolean call()
				{
					// A key of 0 tells the native side there is no surface to share with.
					int sharingKey = (sharingSurface == null) ? 0 : sharingSurface.getKey();
					final SurfaceProps props = d_props;
					// compType is passed by its ordinal, so the native side depends on the order
					// of that enum's constants.
					return initResources(getKey(), sharingKey, props.compType.ordinal(), props.multisamples, props.nSurfs, props.nColorBits, props.nAccumBitPlanes, props.nAccumColorBits, props.nDepthBits, props.nStencilBits, GL_DEBUGGING_ENABLED);
				}
			}
		);
	}

	final native void freeResources(int key);
	private void freeResources()
	{
		Native.invokeAndWait(new Runnable()
			{
				public void run()
				{
					freeResources(getKey());
				}
			}
		);
	}
		
	//////////////
	
	public RenderComponent()
	{
		this(new SurfaceProps());
	}

	public RenderComponent(SurfaceProps props)
	{
		this(props, null);
	}

	public RenderComponent(IRenderSurface sharingSurface)
	{
		this(new SurfaceProps(), sharingSurface);
	}

	public RenderComponent(SurfaceProps props, IRenderSurface sharingSurface)
	{
		d_helperSurface = new RenderWindow(sharingSurface);
		d_renderer = ARenderSurface::render;
		
		d_painter = new Painter();
		
		setMinimumSize(new Dimension(0,0));

		d_resourceInitListeners = new ArrayList<Consumer<RenderComponent>>();
		
		d_props = props;
		// If the component moves to another GraphicsConfiguration while visible, shrinking and
		// then restoring the bounds runs setBounds twice. This recomputes the scaled size pushed
		// to the helper surface.
		addPropertyChangeListener(e -> {
			if(isVisible() && e.getNewValue() instanceof GraphicsConfiguration) {
				Rectangle oldBnds = getBounds();
				setBounds(oldBnds.x, oldBnds.y, oldBnds.width - 1, oldBnds.height - 1);
				setBounds(oldBnds);
			}
		});
	}
	
	/////////////// 

	public void addResourceInitListener(Consumer<RenderComponent> listener)
	{
		// A listener added after the resources are valid runs at once; otherwise it waits for
		// initResources.
		if (d_resourcesValid)
		{
			listener.accept(this);
		}
		else
		{
			d_resourceInitListeners.add(listener);
		}
	}
	
	public void setRenderer(BiConsumer<RenderWindow, Viewport> renderer)
	{
		d_renderer = renderer;
	}
	
	public void setToDefaultRenderer()
	{
		d_renderer = ARenderSurface::render;
	}
	
	public RenderWindow getRenderSurface()
	{
		return d_helperSurface;
	}

	public boolean isInitialized()
	{
		return d_nativeSurfaceCreated;
	}
	
	public void setSharingSurface(IRenderSurface sharingSurface)
	{
		// The sharing surface is read only during initResources, so it must be set before the
		// native surface is created.
		assert !d_nativeSurfaceCreated;
		d_helperSurface.setSharingSurface(sharingSurface);
	}
	
	////////////////
	
	@Override
	public Cursor getCursor()
	{
		Container p_parent = getParent();
		if (p_parent != null)
		{
			Cursor parentCursor = p_parent.getCursor();
			// A wait cursor on the parent takes precedence over this canvas's own cursor.
			if (parentCursor.equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)))
			{
				return parentCursor;
			}
		}
		
		return super.getCursor();
	}
	
	public boolean initResources()
	{
		if (!d_nativeSurfaceCreated)
		{
			IRenderSurface sharingSurface = d_helperSurface.getSharingSurface();
			
			// If the surface to share with is a RenderComponent with no native surface yet, the
			// roles are swapped. That component is told to share with this one, and this one
			// creates its context without sharing, so whichever initializes first owns the shared
			// context.
			if (sharingSurface instanceof RenderComponent)
			{
				RenderComponent rc = (RenderComponent)sharingSurface;
				if (!rc.isInitialized())
				{
					rc.setSharingSurface(this);
					sharingSurface = null;
				}
			}
			
			d_resourcesValid = initResources(sharingSurface);
			// Marked as created even when the native init fails, so a failed init is not retried
			// until removeNotify.
			d_nativeSurfaceCreated = true;

			if (d_resourcesValid)
			{
				for (Consumer<RenderComponent> listener : d_resourceInitListeners)
				{
					listener.accept(this);
				}
				// The list is cleared so each queued listener runs only once.
				d_resourceInitListeners.clear();
			}
		}
		
		return d_resourcesValid;
	}
	
	@Override
	public float getZValue(int x, int y)
	{
		return d_helperSurface.getZValue(x, y);
	}

	@Override
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		// The helper surface is sized in device pixels, not AWT units.
		Dimension scaledSize = getScaledBounds();
		d_helperSurface.setSize(scaledSize.width, scaledSize.height);
	}
	
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		Dimension scaledSize = getScaledBounds();
		d_helperSurface.setSize(scaledSize.width, scaledSize.height);
	}

	@Override
	public AffineTransform getUiScaleTransform()
	{
		if (getGraphicsConfiguration() != null)
		{
			return getGraphicsConfiguration().getDefaultTransform();
		}
		else
		{
			return new AffineTransform();
		}
	}
	
	final Dimension getScaledBounds()
	{
		AffineTransform uiScaleXform = getUiScaleTransform();
		// Each side is scaled by the default transform and truncated, e.g. a width of 333 at scale
		// 1.25 gives 416.
		return new Dimension(
				(int)(uiScaleXform.getScaleX()*getWidth()),
				(int)(uiScaleXform.getScaleY()*getHeight())); 
	}
	
	@Override
	public void setRootPanel(RenderPanel rootPanel)
	{
		d_helperSurface.setRootPanel(rootPanel);
	}

	@Override
	public RenderPanel getRootPanel()
	{
		return d_helperSurface.getRootPanel();
	}
	
	@Override
	public void updateLayout()
	{
		d_helperSurface.updateLayout();
	}
	
	@Override
	public <T> void setProp(Prop<T> property, T val)
	{
		d_helperSurface.setProp(property, val);
	}
	
	@Override
	public void addNotify()
	{
		super.addNotify();
		
		// Rendering is allowed from here on because the peer now exists.
		d_canRender = true;
		
		// toggle visibility once before creating the native resources
		setVisible(false);
		setVisible(true);

		// The Painter calls initResources again on each render; that call does nothing once the
		// surface is marked created.
		initResources();
	}
	
	@Override
	public void removeNotify()
	{
		d_canRender = false;
		
		// Queued native commands are flushed before the resources they may use are freed. The
		// flags are then reset, so a later addNotify creates fresh resources.
		Native.manager.flush();
		
		freeResources();
		d_nativeSurfaceCreated = false;
		d_resourcesValid = false;
		
		super.removeNotify();
	}
	
	public void redraw()
	{
		render();
	}

	/**
	 * Updates the Canvas by calling <code>paint</code> directly.
	 *
	 * @param g the Graphics context to update the canvas on.
	 */
	@Override
	public void update(Graphics g)
	{
		// Skips the background clear that Canvas.update performs and renders directly.
		paint(g);
	}
	
	/**
	 * Repaints this canvas.
	 */
	@Override
	public void repaint()
	{
		super.repaint();
	}
	
	/**
	 * Paints this canvas.
	 * <p>
	 * @param g the Graphics object to paint on.
	 */
	@Override
	public void paint(Graphics g)
	{
		Dimension size = getScaledBounds();
		// Ignores g and renders the whole canvas in device pixels.
		render(new Viewport(0, 0, size.width, size.height));
	}
	
	/**
	 * Stores the viewport before deciding where to run the Painter. If another call arrives before
	 * a queued Painter runs, the later viewport is the one it uses.
	 */
	protected synchronized void forceRender(Viewport clippingVP)
	{
		d_painter.d_clippingVP = clippingVP;
		
		if (EventQueue.isDispatchThread())
		{
			d_painter.run();
		}
		else
		{
			try
			{
				EventQueue.invokeLater(d_painter);
			}
			catch (Exception e)
			{
				System.err.println("Render thread interrupted.");
			}
		}
	}
	
	final class Painter implements Runnable
	{
		volatile Viewport d_clippingVP;

		public void run()
		{
			// Returns at once before addNotify, after removeNotify, or while a render is already
			// under way.
			if (!d_canRender)
			{
				return;
			}
			
			d_canRender = false;
			
			// Queued commands are flushed so they reach the native side before the init and the
			// render.
			Native.manager.flush();

			initResources();

			d_helperSurface.getFPSTimer().start();
			
			lock();
			try
			{
				d_renderer.accept(d_helperSurface, d_clippingVP);
			}
			finally
			{
				unlock();
				
				d_helperSurface.getFPSTimer().stop();
				
				d_canRender = true;
			}
		}
	}
	
	///////////////

	@Override
	public Integer getKey()
	{
		// This component's native identity is that of its helper surface.
		return d_helperSurface.getKey();
	}
	
	@Override
	public void pauseRender()
	{
		d_renderCounter.pauseRender();
	}

	@Override
	public void render()
	{
		d_renderCounter.render();
	}

	@Override
	public void render(Viewport clippingVP)
	{
		d_renderCounter.render(clippingVP);
	}

	@Override
	public void resumeRender()
	{
		d_renderCounter.resumeRender();
	}

	@Override
	public void resumeRender(boolean force)
	{
		d_renderCounter.resumeRender(force);
	}

	@Override
	public OpenGLInfo getOpenGLInfo()
	{
		return d_helperSurface.getOpenGLInfo();
	}

	@Override
	public Adapter getAdapter()
	{
		return d_helperSurface.getAdapter();
	}

	@Override
	public SurfPrefs testRenderPrefs()
	{
		return d_helperSurface.testRenderPrefs();
	}

	@Override
	public boolean getMaterialShadersEnabled()
	{
		return d_helperSurface.getMaterialShadersEnabled();
	}

	@Override
	public void setMaterialShadersEnabled(boolean enabled, boolean isGlobal)
	{
		d_helperSurface.setMaterialShadersEnabled(enabled, isGlobal);
	}
	
}
