/*
 * Selects scene geometry on mouse release. A release without a drag past tolerance picks one item
 * at the pointer; otherwise the items between the drag's two reference snap points are selected.
 * Both cases are delegated to the ISelectionLogic together with the shared GeomPicker. Press, move
 * and drag events do nothing.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.vecmath.Point2d;

import melvotra.scene3d.picking.GeomPicker;

public class SelectionFunc extends AToolFunction<CursorTool> implements ISelector<CursorTool>
{
	private final GeomPicker	d_picker;
	private final ISelectionLogic	d_selLogic;
	
	public SelectionFunc(GeomPicker pick, ISelectionLogic selLogic)
	{
		d_picker=pick;
		d_selLogic=selLogic;
	}
	@Override public boolean isAltMenuAccessEnabled() { return false; }
	@Override public String		getStatusMessage(CursorTool t) 
	{
		// With no constraints on P1, getFinalSnapLocation would return null, so the reference snap
		// is shown instead.
		return t.toString(t.getP1().constrained.isEmpty()?t.getP1().referenceSnap:t.getP1().getFinalSnapLocation());
	}
	@Override public boolean		showDragGuides(CursorTool t) { return true; }
	
	@Override public boolean		isDrawable(CursorTool tool) 
	{
		// Not drawn while the tool's current function is a CompositeFunc.
		return !(tool.getFunction() instanceof CompositeFunc);
	}
	// empty
	@Override public void mouseMoved	(CursorTool tool, MouseEvent evt) {}
	@Override public void mousePressed	(CursorTool tool, MouseEvent evt) {}
	@Override public void mouseDragged	(CursorTool tool, MouseEvent evt) {}

	@Override public void mouseReleased(CursorTool t,MouseEvent evt) 
	{
		if (!t.isDragging())
		{	 	
			if (!t.dragAboveTolerance(1))	
				select(t,evt);
			else 
				selectMultiple(t,evt);
		}
	}
	
	
	@Override public Cursor getCursor(CursorTool t) { return null; }

	@Override public void select(CursorTool t, MouseEvent evt) 
	{
		// The window pixel is converted to view-screen coordinates before picking.
		Point2d pf = t.getView().windowScreenToViewScreen(evt.getPoint());			
		
		d_selLogic.selectSingle(t, evt, pf,d_picker);
	}
	
	public void selectMultiple(CursorTool t,MouseEvent evt) 
	{
		Point2d p0SnapSc = t.getP0().referenceSnapSc;
		
		Point2d p1SnapSc = t.getP1().referenceSnapSc;
	
		d_selLogic.selectMultiple(t,evt,p0SnapSc,p1SnapSc,d_picker);
	}
}
