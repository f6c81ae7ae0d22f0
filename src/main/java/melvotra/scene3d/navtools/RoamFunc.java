/*
 * Steers a 3D view camera from mouse and keyboard input by keeping its own yaw, pitch, roll and
 * eye location and writing them back to the camera. recordCameraState rebuilds those four values
 * from the camera, and updateCameraState turns them back into an eye, a reference point and an up
 * vector. Mouse drags and moves go through respondToMouse. Outside roam mode, each drag delta
 * rotates or moves the view at once. In roam mode, which a middle click toggles, deltas pile up in
 * RoamPixelOffsets, and animate turns them into steady motion on each frame; held move keys also
 * drive animate through a WallClock that is paused whenever no animation runs.
 */
package melvotra.scene3d.navtools;

import java.awt.AWTException;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.animate.IAnimSession;
import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.gui.guiUtil;
import melvotra.gui.tool.IKeyboardDevc;
import melvotra.gui.tool.IMouseDevc;
import melvotra.gui.tool.SwingMouse;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.Camera.Position;
import melvotra.util.BitOptions;
import melvotra.util.PropertySet;
import melvotra.util.RWProp;
import melvotra.util.time.WallClock;

/**
 * The tool type T supplies the view, the input devices, the cursor and repaint calls; each handler
 * receives it rather than storing it.
 */
public class RoamFunc<T extends CursorTool> extends AToolFunction<T> {
	public static final int OPT_KEYBOARD = 0x01;
	public static final int OPT_MOUSE = 0x02;
	public static final int OPT_HTD = 0x04;
	/**
	 * The default mask sets the keyboard and mouse bits, 0x01 | 0x02 = 0x03.
	 */
	public static final int OPT_ROAM_DEFAULT = OPT_KEYBOARD | OPT_MOUSE;
	
	/**
	 * These hold the default key codes; the mapping in use is read through d_moveKeys, so
	 * setKeyMapping can replace any of them.
	 */
	public static final RWProp<Integer> FORWARD = new RWProp<>("FORWARD", Integer.class, KeyEvent.VK_W);
	public static final RWProp<Integer> BACKWARD = new RWProp<>("BACKWARD", Integer.class, KeyEvent.VK_S);
	public static final RWProp<Integer> LEFT = new RWProp<>("LEFT", Integer.class, KeyEvent.VK_A);
	public static final RWProp<Integer> RIGHT = new RWProp<>("RIGHT", Integer.class, KeyEvent.VK_D);
	public static final RWProp<Integer> UP = new RWProp<>("UP", Integer.class, KeyEvent.VK_SPACE);
	public static final RWProp<Integer> DOWN = new RWProp<>("DOWN", Integer.class, KeyEvent.VK_C);
	/**
	 * FASTER is not in MOVE_KEY_PROPS, so holding it alone neither starts nor sustains animation;
	 * it only doubles keyboard speed while a move key is held.
	 */
	public static final RWProp<Integer> FASTER = new RWProp<>("FASTER", Integer.class, KeyEvent.VK_SHIFT);
	
	/**
	 * These six keys decide both which key presses start animation and whether animate keeps its
	 * keyboard branch running.
	 */
	public static final List<RWProp<Integer>> MOVE_KEY_PROPS = Arrays.asList(
			FORWARD, BACKWARD, LEFT, RIGHT, UP, DOWN
	);
	
	/**
	 * Shown while roam mode hides the pointer, which the Robot keeps pinned in place.
	 */
	public static final Cursor BLANK_CURSOR = guiUtil.createTeciCursor("Freelook", "blank16.gif", 15, 16);
	
	public static final Icon ICON = guiUtil.loadTeciIcon("running_man.gif");
	
	/**
	 * May be null; clicks select only when it is set and roam mode is off.
	 */
	private final ISelector<T> d_selectionTool;
	
	/**
	 * Stays null if the Robot cannot be created, and then roam mode does not warp the pointer
	 * back.
	 */
	private Robot d_robot;
	/**
	 * Anchor for mouse deltas in component coordinates; null makes the next event use its own
	 * point, so its delta is zero.
	 */
	private Point d_lastMouseLoc = null;

	/**
	 * Angles in radians: yaw turns about world Z, pitch about X and roll about Y, composed in
	 * calcOrient.
	 */
	private double d_pitch;
	private double d_roll;
	private double d_yaw;
	private Point3d d_loc = new Point3d();
	/**
	 * Clock time of the last animate step; each frame's dt is measured from it.
	 */
	private double d_lastUpdateTime = -1;
	
	/**
	 * Toggled by a middle click with no drag and cleared by Escape; while set, the cursor is
	 * hidden.
	 */
	private boolean d_roamMode = false;
	
	/** Our customizable key mappings (guaranteed to have entries for every prop in {@link #MOVE_KEY_PROPS}) */
	private final PropertySet d_moveKeys = new PropertySet();
	/**
	 * Cache of the mapped move key codes for fast lookup in keyPressed; it goes stale unless
	 * updateMoveKeyMappings runs after each mapping change.
	 */
	private final Set<Integer> d_isMoveKey = new HashSet<>();

	/**
	 * A paused clock means no animation is running, and beginAnimation uses that state as its
	 * guard against restarting.
	 */
	private final WallClock d_clock = new WallClock();
	
	private DragModeParams d_dragParams = new DragModeParams();
	private RoamModeParams d_roamParams = new RoamModeParams();
	private KBParams d_kbParams = new KBParams();
	
	private BitOptions d_options = new BitOptions(OPT_ROAM_DEFAULT);
	
	/**
	 * Pixel totals built up from roam-mode mouse deltas; animate reads them each frame and
	 * mouseReleased zeroes them.
	 */
	private RoamPixelOffsets d_roamOffsets = new RoamPixelOffsets(); 
	/**
	 * Dead zone in pixels: an offset within plus or minus 15 of zero produces no roam motion.
	 */
	private static final double PIXEL_TOL = 15;
	
	/**
	 * If the Robot cannot be created, the stack trace is printed and the tool still works, only
	 * without pointer warping.
	 */
	public RoamFunc(ISelector<T> selector) {
		d_selectionTool = selector;
		try {
			d_robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
		// Pausing here lets the first beginAnimation pass its paused-clock guard.
		d_clock.pause();
		updateMoveKeyMappings();
	}
	
	/**
	 * The new mapping takes effect at once for key presses, because the move-key set is rebuilt
	 * right after it.
	 */
	public void setKeyMapping(RWProp<Integer> prop, int keycode) {
		d_moveKeys.setIfNotDefault(prop, keycode);
		updateMoveKeyMappings();
	}
	
	public int getKeyMapping(RWProp<Integer> prop) {
		return d_moveKeys.get(prop);
	}
	
	/**
	 * Rebuilds the set from scratch, so old codes drop out; two props mapped to one key collapse
	 * into one entry.
	 */
	private void updateMoveKeyMappings() {
		d_isMoveKey.clear();
		for (RWProp<Integer> prop : MOVE_KEY_PROPS) {
			d_isMoveKey.add(d_moveKeys.get(prop));
		}
	}

	/**
	 * Works on a copy, so the caller's box is left as it was. The drag move speed becomes 0.001 of
	 * the box diagonal with its factor reset to 1, and the orient speed is kept: for example, a
	 * diagonal of 200 gives 0.2 per pixel.
	 */
	public void setModelBounds(AABox box) {
		AABox copy = new AABox(box);
		if (!copy.isValid()) {
			copy.ensureValidSize( 5, 0 );
		}
		double maxExt = copy.getMin().distance( copy.getMax() );
		DragModeParams dragParams = getDragParams();
		setRoamParams( getRoamParams() );
		setDragParams( new DragModeParams( dragParams.orientSpeed, .001 * maxExt, 1 ) );
	}
	
	/**
	 * Replaces every option bit at once; the HTD bit also starts animation.
	 */
	public void setOptions(CursorTool tool, int bitmask) {
		d_options = new BitOptions(bitmask);
		if (d_options.getAny(OPT_HTD)) {
			beginAnimation(tool);
		}
	}
	
	public int getOptions() {
		return (int) d_options.getRaw();
	}
	
	public KBParams getKeyboardParams() {
		return d_kbParams;
	}
	
	public void setKeyboardParams(KBParams params) {
		d_kbParams = params;
	}
	
	public DragModeParams getDragParams() {
		return d_dragParams;
	}
	
	public void setDragParams(DragModeParams params) {
		d_dragParams = params;
	}
	
	public RoamModeParams getRoamParams() {
		return d_roamParams;
	}
	
	public void setRoamParams(RoamModeParams params) {
		d_roamParams = params;
	}
	
	/**
	 * Rebuilds the Euler angles from the camera and is the inverse of calcOrient. Yaw is the angle
	 * between +Y and the view direction flattened onto the XY plane, with the sign taken from the
	 * cross product: looking along +X gives Y×X = (0,0,-1), so yaw is -π/2. A direction pointing
	 * straight up flattens to zero length, the angle becomes NaN, and yaw falls back to 0.
	 */
	private void recordCameraState(T tool) {
		Camera camera = tool.getView().getCamera();
		if (camera == null)
			return;
		
		Position posInfo = camera.getPositionInfo();
		Vector3d VEC3D_YPOS = new Vector3d(0, 1, 0);

		// Figure out yaw
		Vector3d camDir = Util3D.vector(posInfo.pos, posInfo.ref);
		Vector3d camUp = posInfo.up;
		
		Vector3d camDirFlat = new Vector3d(camDir.x, camDir.y, 0);
		double yaw = VEC3D_YPOS.angle(camDirFlat);
		Vector3d cross = Util3D.cross(VEC3D_YPOS, camDirFlat);
		if (cross.z < 0.) {
			yaw = -yaw;
		}
		if (Double.isNaN(yaw)) {
			yaw = 0;
		}
		
		// Compute pitch (after applying yaw)
		Matrix4d rot = Util.rotMat(0, 0, 1, -yaw);
		rot.transform(camDir);
		Vector3d camDirFlatPitch = new Vector3d(0, camDir.y, camDir.z);
		double pitch = VEC3D_YPOS.angle(camDirFlatPitch);
		Vector3d crossPitch = Util3D.cross(VEC3D_YPOS, camDirFlatPitch);
		if (crossPitch.x < 0.) {
			pitch = -pitch;
		}
		if (Double.isNaN(pitch)) {
			pitch = 0;
		}

		// Compute roll (after applying pitch and yaw)
		rot = Util.rotMat(1, 0, 0, -pitch);
		rot.mul(Util.rotMat(0, 0, 1, -yaw));
		rot.transform(camUp);

		Vector3d camUpFlat = new Vector3d(camUp.x, 0, camUp.z);
		double roll = GeomConstants.VEC3D_ZPOS.angle(camUpFlat);
		Vector3d crossRoll = Util3D.cross(GeomConstants.VEC3D_ZPOS, camUpFlat);
		if (crossRoll.y < 0.) {
			roll = -roll;
		}
		if (Double.isNaN(roll)) {
			roll = 0;
		}

		d_yaw = yaw;
		d_pitch = pitch;
		d_roll = roll;
		// Copied so that later in-place moves of d_loc do not alter the camera's position info.
		d_loc = new Point3d(posInfo.pos);
	}
	
	/**
	 * Builds yaw·pitch·roll, so a local vector is rolled about Y first, then pitched about X, then
	 * yawed about world Z; the same orientation is rebuilt from the angles every time.
	 */
	private Quat4d calcOrient() {
		Quat4d q_yaw = newQuat(d_yaw, 0, 0, 1);
		Quat4d q_pitch = newQuat(d_pitch, 1, 0, 0);
		Quat4d q_roll = newQuat(d_roll, 0, 1, 0);
		
		Quat4d totalRot = q_yaw;
		totalRot.mul(q_pitch);
		totalRot.mul(q_roll);
		return totalRot;
	}
	
	/**
	 * Rotates the unit axes into world space: local Y is the view direction, local Z is up and
	 * local X is to the right. Any null argument is skipped.
	 */
	private static void calcOrientVecs(Quat4d rot, Vector3d x, Vector3d y, Vector3d z) {
		Matrix4d rotMat = new Matrix4d();
		rotMat.set(rot);
		if (x != null) {
			x.set(1, 0, 0);
			rotMat.transform(x);
		}
		if (y != null) {
			y.set(0, 1, 0);
			rotMat.transform(y);
		}
		if (z != null) {
			z.set(0, 0, 1);
			rotMat.transform(z);
		}
	}
	
	/**
	 * AxisAngle4d takes the axis first and then the angle in radians.
	 */
	private static Quat4d newQuat(double angle, double x, double y, double z) {
		Quat4d quat = new Quat4d();
		AxisAngle4d aa4d = new AxisAngle4d(x, y, z, angle);
		quat.set(aa4d);
		return quat;
	}
	
	/**
	 * The reference point sits one unit ahead of the eye, since the rotated direction keeps unit
	 * length. The surface is then repainted.
	 */
	private void updateCameraState(T tool) {
		Point3d eye = d_loc;
		Quat4d rot = calcOrient();
		Vector3d dir = new Vector3d();
		Vector3d up = new Vector3d();
		calcOrientVecs(rot, null, dir, up);
		Point3d direction = Util3D.add(eye, dir);
		tool.getView().getCamera().setPositionInfo(
				new Position(eye, direction, up)
		);

		modified(tool);
	}
	
	/**
	 * Resyncs the angles from the camera so that changes made elsewhere are not overwritten on the
	 * next update.
	 */
	@Override
	public void activate(T tool) {
		recordCameraState(tool);
		
		if (tool.getDevices().getMouse().isAnyPressed()) {
			// If we activate with the tool, set the mouse location to null so we don't do a big update on the first mouse event.
			d_lastMouseLoc = null;
		}
	}
	
	/**
	 * Null-tolerant so callers can pass a tool that may be absent.
	 */
	private void modified(CursorTool tool) {
		if (tool != null) {
			tool.repaintSurface();
		}
	}
	
	/**
	 * Does nothing while the clock already runs. Otherwise the value returned by resume becomes
	 * the start time, so the first dt does not include the paused span.
	 */
	private void beginAnimation(CursorTool tool) {
		if (!d_clock.isPaused()) // Don't restart
			return;
		tool.beginAnimation();
		d_lastUpdateTime = d_clock.resume();
		modified(tool);
	}
	
	/**
	 * Pausing the clock re-arms beginAnimation and makes animate report that it is done.
	 */
	private void endAnimation(CursorTool tool) {
		d_clock.pause();
		tool.endAnimation();
	}
	
	private boolean isKeyDown(CursorTool tool, int keyCode) {
		return tool.getDevices().getKeyboard().isPressed(keyCode);
	}
	
	private boolean isMouseButtonDown(CursorTool tool, IMouseDevc.Button btn) {
		return tool.getDevices().getMouse().isPressed(btn);
	}
	
	private boolean isLButtonDown(CursorTool tool) {
		return isMouseButtonDown(tool, IMouseDevc.Button.LEFT);
	}

	private boolean isMButtonDown(CursorTool tool) {
		return isMouseButtonDown(tool, IMouseDevc.Button.MIDDLE);
	}

	private boolean isRButtonDown(CursorTool tool) {
		return isMouseButtonDown(tool, IMouseDevc.Button.RIGHT);
	}
	
	/**
	 * Continuous motion needs roam mode and at least one held button.
	 */
	private boolean getMouseAnimateMode(T tool) {
		return d_roamMode && (isLButtonDown(tool) || isRButtonDown(tool) || isMButtonDown(tool));
	}

	/**
	 * Direct steering runs while any button is held or, in roam mode, with none held, which lets
	 * plain pointer moves turn the view.
	 */
	private boolean getMouseStaticMode(T tool) {
		return d_roamMode || isLButtonDown(tool) || isRButtonDown(tool) || isMButtonDown(tool); 
	}
	
	/**
	 * True if any of the six move keys is down; FASTER does not count.
	 */
	private boolean getKeyboardAnimateMode(T tool) {
		for ( RWProp<Integer> key : MOVE_KEY_PROPS ) {
			if (isKeyDown(tool, d_moveKeys.get(key))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The press point becomes the delta anchor; animation starts only in roam mode with a button
	 * held.
	 */
	@Override
	public void mousePressed(T tool, MouseEvent evt) {
		d_lastMouseLoc = evt.getPoint();
		
		if (getMouseAnimateMode(tool)) {
			beginAnimation(tool);
		}
	}
	
	private Camera getCamera(T tool) {
		return tool.getView().getCamera();
	}

	/**
	 * A release that never dragged past tolerance counts as a click: the middle button toggles
	 * roam mode, and other buttons select when roam mode is off. If roam motion has ended, all
	 * offsets are cleared. Otherwise only the axes fed solely by the released button are cleared:
	 * left feeds X and Z, middle feeds turn and Z, and right feeds turn and Y.
	 */
	@Override
	public void mouseReleased(T tool, MouseEvent evt) {
		// Check if user was trying to pop into roam mode.
		if (!tool.dragAboveTolerance(0)) {
			if (SwingMouse.getPredef(evt) == IMouseDevc.Button.MIDDLE) {
				// Middle mouse button: Toggle roam mode.
				d_roamMode = !d_roamMode;
			} else if (!d_roamMode && d_selectionTool != null) {
				// Otherwise we were trying to click.
				// Selection is for when we're not in roam mode already (it'll make no sense while in roam mode!)
				d_selectionTool.select(tool, evt);
			}
		}
		
		setCursorVisible(tool, !getHideCursor());
		
		if (!getMouseAnimateMode(tool)) {
			// Reset all offsets.
			d_roamOffsets = new RoamPixelOffsets();
		} else {
			// Reset individual offsets for this button, if necessary.
			IMouseDevc.Button b = SwingMouse.getPredef(evt);
			if (b != null) {
				switch (b) {
					case LEFT:
						d_roamOffsets.localX = 0;
						break;
					case RIGHT:
						d_roamOffsets.localY = 0;
						break;
					default:
						break;
				}
			}
			// Reset the local Z offset if neither left nor middle is pressed anymore.
			if (!isLButtonDown(tool) && !isMButtonDown(tool)) {
				d_roamOffsets.localZ = 0;
			}
			// Reset the Z turn offset if neither middle nor right is pressed anymore.
			if (!isMButtonDown(tool) && !isRButtonDown(tool)) {
				d_roamOffsets.zturn = 0;
			}
		}
	}
	
	private void setCursorVisible(T tool, boolean visible) {
		if (visible) {
			tool.restoreSystemCursor();
		} else {
			tool.getAttachedComponent().setCursor(BLANK_CURSOR);
		}
	}
	
	private boolean getHideCursor() {
		return d_roamMode;
	}
	
	/**
	 * A move key starts animation, which is a no-op if it already runs; Escape leaves roam mode
	 * and shows the cursor again.
	 */
	@Override
	public void keyPressed(T tool, KeyEvent e) {
		// check moveKeys.
		if (d_isMoveKey.contains(e.getKeyCode()))
			beginAnimation(tool);
		else switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				d_roamMode = false;
				setCursorVisible(tool, !getHideCursor());
				modified(tool);
				break;
		}
	}

	@Override
	public void keyReleased(T tool, KeyEvent e) {
	}

	/**
	 * Shrinks the magnitude by tol and keeps the sign: -20 with tol 15 gives -5, and 10 gives 0.
	 */
	private static double adjustForTol(double val, double tol) {
		double absVal = Math.abs(val);
		if (absVal > tol) {
			return ((val < 0) ? (-1) : (1)) * (absVal - tol);
		} else {
			return 0;
		}
	}
	
	private Object getInUseHTD(T tool) {
		return null;
	}
	
	/**
	 * Runs once per frame and returns true when animation is done. Held move keys take precedence
	 * over roam-mode mouse motion, and when neither is active the clock is paused.
	 */
	@Override
	public boolean animate(T tool, IAnimSession session) {

		Camera camera = getCamera(tool);
		if (camera == null)
			return false;
		
		// dt is in the clock's time units and sets the distance covered this frame.
		double newTime = d_clock.getTime();
		double dt = newTime - d_lastUpdateTime;
		
		// Determine orientation every time - it doesn't take long to compute,
		// and incremental updates would have drift problems.
		Quat4d rot = calcOrient();
		
		if (getKeyboardAnimateMode(tool)) {
			IKeyboardDevc keyboard = tool.getDevices().getKeyboard();
			boolean w = keyboard.isPressed(d_moveKeys.get(FORWARD));
			boolean s = keyboard.isPressed(d_moveKeys.get(BACKWARD));
			boolean a = keyboard.isPressed(d_moveKeys.get(LEFT));
			boolean d = keyboard.isPressed(d_moveKeys.get(RIGHT));
			boolean space = keyboard.isPressed(d_moveKeys.get(UP));
			boolean c = keyboard.isPressed(d_moveKeys.get(DOWN));
			boolean shift = keyboard.isPressed(d_moveKeys.get(FASTER));

			// With the defaults, speed 4 times factor 1 becomes 8 with FASTER held, so a dt of 0.5
			// moves 4 units.
			double baseSpeed = getKeyboardParams().getSpeed();
			if (shift) {
				baseSpeed *= 2;
			}
			
			double dx = baseSpeed * dt;

			Vector3d movement = new Vector3d();
			// Up and down follow world Z, not the camera up vector, and pressing both cancels out.
			if (space) {
				movement.z += dx;
			}
			if (c) {
				movement.z -= dx;
			}

			if (a || d) {
				// Strafing...
				Vector3d localX = new Vector3d();
				calcOrientVecs(rot, localX, null, null);
				localX.normalize(); // Ensure normalized
				localX.scale(dx);
				Vector3d strafe = new Vector3d();
				if (d) {
					strafe.add(localX);
				}
				if (a) {
					strafe.sub(localX);
				}
				movement.add(strafe);
			}
			if (w || s) {
				Vector3d localY = new Vector3d();
				calcOrientVecs(rot, null, localY, null);
				localY.normalize(); // Ensure normalized
				localY.scale(dx);
				Vector3d move = new Vector3d();
				if (w) {
					move.add(localY);
				}
				if (s) {
					move.sub(localY);
				}
				movement.add(move);
			}

			d_loc.add(movement);
			
		} else if (getMouseAnimateMode(tool)) {
			// Each offset passes the dead zone first. A zturn of 40 pixels becomes 25, giving a
			// yaw change of -25·dt·turnAccel.
			double tpdy = adjustForTol(d_roamOffsets.zturn, PIXEL_TOL); // turns per pixel (depends on dt!)
			double sidesPerDx = adjustForTol(d_roamOffsets.localX, PIXEL_TOL); // (X)
			double vertPerDy = adjustForTol(d_roamOffsets.localY, PIXEL_TOL); // (Y)
			double upsPerDy = adjustForTol(d_roamOffsets.localZ, PIXEL_TOL); // (Z)

			if (tpdy != 0) {
				double deltaYaw = -tpdy * (dt * d_roamParams.turnAccel);
				d_yaw += deltaYaw;
			}
			// Displacement per axis is the adjusted offset times dt·moveAccel: a localX of 35
			// becomes 20, and with dt 1 it moves 20·0.05 = 1 unit to the right.
			double dx = dt * d_roamParams.moveAccel;
			Vector3d movement = new Vector3d();
			if (sidesPerDx != 0) {
				double dPos = sidesPerDx * dx;
				Vector3d localX = new Vector3d();
				calcOrientVecs(rot, localX, null, null);
				localX.normalize(); // Make sure it's normalized
				localX.scale(dPos);
				movement.add(localX);
			}
			if (upsPerDy != 0) {
				// Z × local X gives the horizontal forward direction, and the minus sign makes an
				// upward mouse drag, which has negative mdy, move forward.
				double dPos = -upsPerDy * dx;
				// Move along the horizontal view direction.
				Vector3d localX = new Vector3d();
				calcOrientVecs(rot, localX, null, null);
				Vector3d ahead = Util3D.cross(GeomConstants.VEC3D_ZPOS, localX);
				ahead.normalize();
				ahead.scale(dPos);
				movement.add(ahead);
			}
			if (vertPerDy != 0) {
				// Vertical travel uses world Z, and the minus sign makes an upward drag climb.
				double dPos = -vertPerDy * dx;
				movement.z += dPos;
			}
			d_loc.add(movement);
		} else {
			// Turn animation off, unless HTD input is still in use.
			if (getInUseHTD(tool) == null) {
				endAnimation(tool);
			}
		}
		// The camera is written every frame, including the one that ends animation.
		updateCameraState(tool);
		
		// The next frame's dt is measured from this step.
		d_lastUpdateTime = newTime;
		// Return true if we're done animating.
		return d_clock.isPaused() && getInUseHTD(tool) == null;
	}
	
	@Override
	public boolean isAltMenuAccessEnabled() {
		return false;
	}

	@Override
	public boolean isDrawable(T tool) {
		return false;
	}
	
	@Override
	public boolean enableZoomAboutPoint(T tool) {
		return false;
	}
	
	@Override
	public Cursor getCursor(T tool) {
		return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	}

	/**
	 * Ctrl+wheel scales both the drag and keyboard factors by 2^(-0.2·rotation): one notch with
	 * rotation -1 multiplies them by about 1.149, and five notches with rotation +1 halve them.
	 * Roam parameters are left unchanged.
	 */
	@Override
	public void mouseWheelMoved(T tool, MouseWheelEvent e) {
		if (tool.getPressedKeys().contains(KeyEvent.VK_CONTROL)) {
			double rotation = e.getPreciseWheelRotation();
			double exponent = ( - 0.2 * rotation );
			double alphaFactor = Math.pow( 2.0, exponent );
			// Change movement speed.
			d_dragParams = new DragModeParams(d_dragParams.orientSpeed, d_dragParams.moveSpeed, d_dragParams.moveFactor * alphaFactor);
			d_kbParams = new KBParams(d_kbParams.speed, d_kbParams.factor * alphaFactor);
			tool.updateStatusMessage();
		} else {
			super.mouseWheelMoved(tool, e);
		}
	}
	
	@Override
	public void mouseMoved(T tool, MouseEvent evt) {
		// Mouse moving is handled like dragging, so the view can still be steered in roam mode.
		respondToMouse(tool, evt);
	}
	
	@Override
	public void mouseDragged(T tool, MouseEvent evt) {
		respondToMouse(tool, evt);
	}
	
	/**
	 * Initializes the anchor lazily, so the first event after a reset yields a zero delta.
	 */
	private Point getLastMouseLoc(MouseEvent evt) {
		if (d_lastMouseLoc == null) {
			d_lastMouseLoc = evt.getPoint();
		}
		return d_lastMouseLoc;
	}

	/**
	 * Resyncs the angles from the camera on each event before applying deltas. In roam mode the
	 * pointer is warped back to the anchor and the anchor is kept, so each delta is measured from
	 * the same spot; outside roam mode the anchor follows the pointer.
	 */
	public void respondToMouse(T tool, MouseEvent evt) {
		recordCameraState(tool);

		Point pt = evt.getPoint();
		Point lastLoc = getLastMouseLoc(evt);
		
		int mdx = pt.x - lastLoc.x;
		int mdy = pt.y - lastLoc.y;

		if (d_roamMode) {
			// Move the mouse back to its last location so it stays in place while roaming.
			if (d_robot != null && (mdx != 0 || mdy != 0)) {
				Point loc = tool.getAttachedComponent().getLocationOnScreen();
				d_robot.mouseMove(loc.x + lastLoc.x, loc.y + lastLoc.y);
				// Note: we don't update lastMouseLoc here because then we'd miss any movement we made.
			}
		} else {
			d_lastMouseLoc = evt.getPoint();
		}
		
		// Deltas are stored, not applied here; animate turns them into motion. Left drives strafe
		// and forward, middle drives turn and forward, and right or any other button drives turn
		// and vertical.
		if (getMouseAnimateMode(tool)) {
			// Use the most recently pressed button.
			IMouseDevc.Button latestUsed = tool.getDevices().getMouse().getMostRecentlyPressedPredef(
				Stream.of(IMouseDevc.Button.LEFT, IMouseDevc.Button.MIDDLE, IMouseDevc.Button.RIGHT)
			);
			if (latestUsed != null) {
				switch (latestUsed) {
					case LEFT:
						d_roamOffsets.localX += mdx;
						d_roamOffsets.localZ += mdy;
						break;
					case MIDDLE:
						d_roamOffsets.zturn += mdx;
						d_roamOffsets.localZ += mdy;
						break;
					case RIGHT:
					default:
						d_roamOffsets.zturn += mdx;
						d_roamOffsets.localY += mdy;
						break;
				}				
			}
		} else {
			Camera camera = getCamera(tool);
			if (camera == null)
				return;
			
			// Outside roam mode, Ctrl+left or middle moves forward and pans, Alt+left or right
			// moves vertically, and anything else rotates. In roam mode without buttons, movement
			// always rotates.
			if (getMouseStaticMode(tool)) {
				boolean vertical = false;
				boolean forward = false;
				boolean panning = false;
		
				if (!d_roamMode) {
					forward = (isKeyDown(tool, KeyEvent.VK_CONTROL) && isLButtonDown(tool))
						|| isMButtonDown(tool);
					panning = forward;
					vertical = (isKeyDown(tool, KeyEvent.VK_ALT) && isLButtonDown(tool))
						|| isRButtonDown(tool);
				}
		
				boolean moving = forward || panning || vertical;
				boolean rotating = !moving;
		
				if (moving) {
					Quat4d rot = calcOrient();

					// Movement per pixel is moveSpeed·moveFactor; with the defaults, mdy = -50
					// gives wx = 0.05, so an upward drag moves forward or up.
					double dt = getDragParams().getMovementSpeed();
					double wy = mdx * dt;
					double wx = mdy * -dt;
					Vector3d movement = new Vector3d();

					if (vertical) {
						movement.add(new Vector3d(0, 0, wx));
					}

					if (forward) {
						// Move along the horizontal view direction
						Vector3d localX = new Vector3d();
						calcOrientVecs(rot, localX, null, null);
						Vector3d ahead = Util3D.cross(GeomConstants.VEC3D_ZPOS, localX);
						// When local X is parallel to world Z, the cross product vanishes and
						// safeNormalize returns 0, so the view direction is used in its place.
						if (Util3D.safeNormalize(ahead, 1e-9) == 0) {
							// Try other direction
							calcOrientVecs(rot, null, ahead, null);
						}
						ahead.scale(wx);
						movement.add(ahead);
					}
					if (panning) {
						// Strafing
						Vector3d localY = new Vector3d();
						calcOrientVecs(rot, null, localY, null);
						// localY × Z points to the right and vanishes when the view is vertical;
						// local X is then used instead.
						Vector3d strafe = Util3D.cross(localY, GeomConstants.VEC3D_ZPOS);
						if (Util3D.safeNormalize(strafe, 1e-9) == 0) {
							// Try other direction
							calcOrientVecs(rot, strafe, null, null);
						}
						strafe.scale(wy);
						movement.add(strafe);
					}
					d_loc.add(movement);
				}
				if (rotating) {
					// With the default of 3e-3 rad per pixel, a 100-pixel drag turns the view by
					// 0.3 rad in the opposite sense.
					double dYaw = getDragParams().orientSpeed;

					// Yaw and pitch respond to the opposite of the mouse movement sense.
					d_pitch -= mdy * dYaw;
					d_yaw -= mdx * dYaw;
			
					// Zero out roll.
					d_roll = 0;
			
					double twoPi = Math.PI * 2;
			
					// Wrap pitch and yaw into a single turn.
					double pitch_turns = d_pitch / twoPi;
					if (pitch_turns > 1)
						d_pitch = twoPi * (pitch_turns - Math.floor(pitch_turns));
					else if (pitch_turns < -1)
						d_pitch = twoPi * (pitch_turns - Math.ceil(pitch_turns));
			
					double yaw_turns = d_yaw / twoPi;
					if (yaw_turns > 1)
						d_yaw = twoPi * (yaw_turns - Math.floor(yaw_turns));
					else if (yaw_turns < -1)
						d_yaw = twoPi * (yaw_turns - Math.ceil(yaw_turns));
			
					// Avoid rolling pitch upside down: lock it to 1 degree short of straight up/down.
					double pitchLimit = Math.PI / 2 - Math.toRadians( 1 );
					if (d_pitch > pitchLimit)
						d_pitch = pitchLimit;
					else if (d_pitch < -pitchLimit)
						d_pitch = -pitchLimit;
				}
				updateCameraState(tool);
			}
		}
	}

	/**
	 * Only the drag factor is shown, and the parts are joined with "; ".
	 */
	@Override
	public String getStatusMessage(T tool) {
		List<String> text = new ArrayList<>();
		text.add( String.format( Intl.intl( "Movement Speed Factor: %s (Ctrl+scroll wheel to change)" ), tool.format( d_dragParams.moveFactor ) ) );
		
		text.add( Intl.intl("Click-drag to look") );
		
		text.add(String.format( Intl.intl( "[%1$s][%2$s][%3$s][%4$s] to move" ),
				KeyEvent.getKeyText( d_moveKeys.get( FORWARD ) ),
				KeyEvent.getKeyText( d_moveKeys.get( BACKWARD ) ),
				KeyEvent.getKeyText( d_moveKeys.get( LEFT ) ),
				KeyEvent.getKeyText( d_moveKeys.get( RIGHT ) )
				));
		text.add( String.format( Intl.intl( "[%s] to move down" ), KeyEvent.getKeyText( d_moveKeys.get( DOWN ) ) ) );
		text.add( String.format( Intl.intl( "[%s] to move up" ), KeyEvent.getKeyText( d_moveKeys.get( UP ) ) ) );
		return String.join( "; ", text );
	}

	/**
	 * Immutable, so any change replaces the whole object. The defaults are 3e-3 rad of rotation
	 * per pixel and 1e-3 units of movement per pixel.
	 */
	public static class DragModeParams {
		public final double orientSpeed;
		public final double moveSpeed;
		public final double moveFactor;
		public DragModeParams() {
			this(3e-3, 1e-3, 1.0);
		}
		
		public DragModeParams(double orientSpeed, double moveSpeed, double moveFactor) {
			this.orientSpeed = orientSpeed;
			this.moveSpeed = moveSpeed;
			this.moveFactor = moveFactor;
		}
		
		public double getMovementSpeed() {
			return moveSpeed * moveFactor;
		}
	}

	/**
	 * Immutable; the effective keyboard speed, speed·factor, is distance per clock time unit.
	 */
	public static class KBParams {
		public final double speed;
		public final double factor;
		public KBParams() {
			this(4, 1.0);
		}
		
		public KBParams(double speed, double factor) {
			this.speed = speed;
			this.factor = factor;
		}
		
		public double getSpeed() {
			return speed * factor;
		}
	}

	/**
	 * turnAccel scales the zturn offset into a yaw rate, and moveAccel scales the other offsets
	 * into movement.
	 */
	public static class RoamModeParams {
		public final double turnAccel;
		public final double moveAccel;
		public RoamModeParams() {
			this(1e-3, 0.05);
		}
		
		public RoamModeParams(double turnAccel, double moveAccel) {
			this.turnAccel = turnAccel;
			this.moveAccel = moveAccel;
		}
	}

	/**
	 * Keeps track of scaling multiplier offsets based on mouse movement capture at pixel resolution.
	 */
	static class RoamPixelOffsets {
		public int zturn = 0;
		public int localX = 0;
		public int localY = 0;
		public int localZ = 0;
	}
}
