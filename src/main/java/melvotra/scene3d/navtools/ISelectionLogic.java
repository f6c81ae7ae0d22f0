/*
 * Declares callbacks for selecting by single point and by box, plus static helpers that query a
 * GeomPicker. The helpers run either a point pick with a fixed tolerance or a box pick between two
 * corners.
 */
package melvotra.scene3d.navtools;

import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.vecmath.Point2d;

import melvotra.scene3d.picking.GeomPicker;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;

public interface ISelectionLogic {

	/**
	 * Tolerance handed to every point pick made by find.
	 */
	static final double PICK_TOL_PX = 10;
	/**
	 * Runs a PICK-mode query with a no-op callback and false for both trailing flags.
	 */
	static Collection<IsectInfo> find(CursorTool tool, GeomPicker picker, Point2d pt, IIsectFilter filter) {
		return picker.pick(
				()->{},
				GeomPicker.Mode.PICK,
				pt,
				PICK_TOL_PX,
				filter,
				false,
				false);
	}

	/**
	 * The box pick returns picked objects directly rather than IsectInfo records.
	 */
	static Collection<Object> find(CursorTool tool, GeomPicker picker, Point2d cornerA, Point2d cornerB, IIsectFilter filter) {
		return picker.pickBox(cornerA, cornerB, filter);
	}

	/**
	 * show selection highlighting and enable edits based on selection
	 */
	void selectSingle(CursorTool tool, MouseEvent event, Point2d mousePt, GeomPicker picker);

	/**
	 * show selection highlighting and enable edits based on selection
	 */
	void selectMultiple(CursorTool tool, MouseEvent event, Point2d cornerA, Point2d cornerB, GeomPicker picker);
}
