/*
 * Builds composite navigation tools. One factory wraps a base function so that events go to a
 * DragFunc while isDragging(2) holds. The other two assign orbit, pan, zoom and zoom-to-fit
 * functions to numbered tool events on a CompositeFunc. Each call returns a new CompositeFunc, and
 * the class keeps no state of its own.
 */
package melvotra.scene3d.navtools;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.stream.Stream;

public class NavtoolUtil 
{
	public static <T extends CursorTool> CompositeFunc<T> newPannableDrawTool( final IToolFunction<T> baseType)
	{
		final DragFunc<T>		drag=new DragFunc<T>();
		
		final CompositeFunc<T>	base=new CompositeFunc<T>();
																				
		base.setFuncSupplier(new CompositeFunc.IFuncSupplier<T>()
		{

			@Override public IToolFunction<T> get(T tool, CompositeFunc.EventType eventType, MouseEvent e, KeyEvent k) 
			{
				// The drag test comes first, so during such a drag even a click event goes to the
				// drag function instead of being dropped.
				if (tool.isDragging(2)) return drag;
				
				if (eventType==CompositeFunc.EventType.MOUSE_CLICK) // disallow anything assigned to the mouse click event
				{
					// No function is supplied for clicks, so baseType never receives them from
					// this supplier.
					return null;
				}
				
				return baseType;
			}

			@Override public Stream<IToolFunction<T>> getAll() 
			{	
				// Nulls are filtered out, so a null baseType yields only the drag function.
				return Stream.of(baseType,drag)	.filter(f->f!=null);
			}	
		});
		return base;
	}
	public static CompositeFunc	newCompositeNav3DTool(
									IToolFunction		orbit, 
									IToolFunction	pan,
									IToolFunction		zoom, 
									IToolFunction	zoomToFit)
	{
		CompositeFunc base = new CompositeFunc();
		
		base.setToolEvents(orbit, 0, 1);
		
		base.setToolEvents(pan, 4);
		
		base.setToolEvents(zoom, 6, 7);
		
		if (zoomToFit!=null) base.setToolEvents(zoomToFit, 3, 2, 5, 8);
		
		return base;
	}
	public static CompositeFunc	newCompositeNav2DTool(
									IToolFunction		pan, 
									IToolFunction		zoom,
									IToolFunction		zoomToFit)
	{
		CompositeFunc base = new CompositeFunc();
		
		base.setToolEvents(pan, 4);
		
		base.setToolEvents(zoom, 6, 7);
		
		// Unlike the 3D tool, events 0 and 1 go to zoomToFit here, since there is no orbit
		// function.
		if (zoomToFit!=null) base.setToolEvents(zoomToFit, 0, 1, 3, 5, 8);
		
		return base;
	}
}
