/*
 * Turns mouse drags into camera rotation like a virtual trackball. Each point is lifted onto a
 * sphere centred on the surface, and the rotation between the previous and current points becomes
 * a camera orbit. d_vLast carries the previous point between events: a press resets it and a
 * release clears it.
 */
package melvotra.scene3d.navtools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.vecmath.Vector3d;

import melvotra.gui.guiUtil;

public class OrbitFunc extends AToolFunction<CursorTool> 
{
	public static final Cursor CURSOR = guiUtil.createTeciCursor("Orbit","orbit32.png",15,15);
	
	public static final		Icon		ICON = guiUtil.loadTeciIcon("orbit16.png");

	private Vector3d	d_vLast;
	
	@Override
	public Cursor getCursor(CursorTool t) 
	{
		if (t.isDragging()) return CURSOR;
		else return null;
	}

	@Override
	public boolean isDrawable(CursorTool t)
	{
		return false;
	}
	private void turnMEIntoVec(CursorTool t, MouseEvent evt, Vector3d v)
	{
		// Offsets are taken from the surface centre with y flipped upward. For a 500-pixel-wide
		// surface the radius is 200, so offset (100,0) gets z = sqrt(40000-10000) ≈ 173.2, and
		// points outside the circle get z = 0.
		double x = evt.getX() 				- t.getView().getSurface().getWidth() / 2.0,
			   y = -(evt.getY() 			- t.getView().getSurface().getHeight() / 2.0),
			   rad = t.getView().getSurface().getWidth() / 2.5;
		v.x = x;
		v.y = y;
		v.z = rad * rad > (x * x + y * y) ? Math.sqrt(rad * rad - x * x - y * y) : 0;
	}
	@Override
	public void mousePressed(CursorTool t, MouseEvent evt) 
	{
		if(d_vLast==null)
		{
			d_vLast=new Vector3d();
			turnMEIntoVec(t,evt,d_vLast);
		}
		
		turnMEIntoVec(t,evt,d_vLast);
	}

	@Override
	public void mouseReleased(CursorTool t, MouseEvent evt) 
	{
		d_vLast=null;
	}

	@Override
	public void mouseMoved(CursorTool t, MouseEvent evt) 
	{
	}

	@Override
	public void mouseDragged(CursorTool t, MouseEvent evt) 
	{
		if(d_vLast==null)
		{
			d_vLast=new Vector3d();
			turnMEIntoVec(t,evt,d_vLast);
		}
					
		Vector3d vDist = new Vector3d();
		
		Vector3d 	v		= new Vector3d();
		Vector3d	vAxis	= new Vector3d();
		
		turnMEIntoVec(t,evt,v);
		
		vDist.sub(v,d_vLast);
				
		vAxis.cross(d_vLast,v);

		// Tiny axes return without updating d_vLast, so slow movement accumulates until it is
		// large enough. The early return also keeps a zero length out of the division below.
		if(vAxis.length()<.1) return;
		
		// This is the sine of the angle between the two points. From (0,0,200) to (20,0,199) the
		// axis is (0,4000,0) and dSin = 4000/40000 = 0.1, about 5.7°, giving an orbit of -8.6°
		// about y.
		double dSin = vAxis.length() / (d_vLast.length() * v.length());
		
		if(dSin > 1.0) dSin = 1.0;
		
		else if (dSin < -1.0) dSin = -1.0;
		
		double dAngle = Math.asin(dSin) * 180.0 / Math.PI;
		
		vAxis.normalize();
				
		t.getView().getCamera().orbit(-1.5*dAngle,vAxis.x,vAxis.y,vAxis.z);
				
		d_vLast.set(v);
		
		t.repaintSurface();
	}

}
