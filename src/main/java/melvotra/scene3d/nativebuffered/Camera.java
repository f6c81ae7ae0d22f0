package melvotra.scene3d.nativebuffered;

import java.util.Observer;
import java.util.function.Function;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.INativeStream;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.util.ObservableMediator;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public abstract class Camera extends ANativeObject
{
    private static final long serialVersionUID = 8596915943524309601L;

    /**
     * The camera's view vector, i.e. a vector starting at the camera location
     * and going in the direction the camera is pointed.
     */
    public static final int LOCALAXIS_FORWARD = 0;
    /**
     * Vector orthogonal to LOCALAXIS_UP and LOCALAXIS_FORWARD, i.e. a line to
     * the right of the camera.
     */
    public static final int LOCALAXIS_RIGHT = 1;
    /**
     * The camera's up vector, i.e. up in meatspace when the camera is right-
     * side-up.
     */
    public static final int LOCALAXIS_UP = 2;

    /**
     * Methods callable on the native camera.
     */
    enum Methods
    {
        setPositionInfo,
        getPositionInfo,
        setPosition,
        setReference,
        setUp,
        
        setCustomTransform,
        getCustomTransform,
        worldToView,
        viewToWorld,
        worldToScreen,
        screenToWorld,
        viewToScreen,
        screenToView,
        worldToCamera,
        screenToCamera,

        reset,
        getMatrix,
        setCopyCam,

        setClip,
        getClip,
        zoom,
        zoomAboutPoint,
        setZoom,
        getZoom,
        fitClipping,
    }

    // Register the native reader and writer for camera positions.
    static
    {
        // Runs before the Position writer and reader are registered.
        nb3dUtil.registerTypes();
        // The writer sends pos, ref, then up; readPosition must read them back in that same order
        // or the fields are swapped.
        NativeManager.registerWriter(Position.class, (s, p) ->
        {
            nb3dUtil.write(s, p.pos);
            nb3dUtil.write(s, p.ref);
            nb3dUtil.write(s, p.up);
        });
        NativeManager.registerReader(Position.class, Camera::readPosition);
    }
    private static Position readPosition(INativeStream s)
    {
        // Java evaluates arguments left to right, so the three reads consume the stream in the
        // order the writer wrote them: pos, ref, up.
        return new Position(nb3dUtil.readP3d(s), nb3dUtil.readP3d(s), nb3dUtil.readV3d(s));
    }

    protected abstract double calcScreenZValue(final double z);
    public abstract double getSubjectSize();

    protected abstract Point3d constrainPointToView(Point3d pt, Point3d referenceZ);

    public abstract Vector3d getViewVector(Point3d p);

    public abstract Function<Point3d, Vector3d> getViewVectorFunction();
    
    /**
     * Transform matrix types.
     */
    public static final int MAT_TRANSFORM = 0;
    public static final int MAT_INV_TRANSFORM = 1;
    public static final int MAT_VIEW = 2;
    public static final int MAT_INV_VIEW = 3;
    public static final int MAT_PROJECTION = 4;
    public static final int MAT_INV_PROJECTION = 5;
    public static final int MAT_WORLD_TO_SCREEN = 6;
    public static final int MAT_SCREEN_TO_WORLD = 7;
    
    /**
     * Coordinate systems.
     */
    public static final int CS_SCREEN = 0;
    public static final int CS_PROJECTION = 1;
    public static final int CS_EYE = 2;
    public static final int CS_WORLD = 3;
    public static final int CS_MODEL = 4;

    private final ObservableMediator d_observable;
    
    /**
     * Constructs a blank camera.
     */
    protected Camera()
    {
        d_observable = new ObservableMediator();
    }
    /**
     * Constructs and initializes a camera.
     *
     * @param pos Camera location specified as any (x, y, z).
     * @param ref Location of the camera reference point (target) specified as
     * any (x, y, z).
     * @param up Vector pointing up parallel to the viewing plane.
     * @param near Near clipping plane.
     * @param far Far clipping plane.
     */
    public Camera(Point3d pos, Point3d ref, Vector3d up, double near, double far)
    {
        // The observable must exist before the setters below run, because each of them except
        // setClip calls markDirty.
        this();
        setPosition(pos);
        setReference(ref);
        setUpVector(up);
        setClip(near, far);
    }
    protected Camera(Integer objId, long baseAddress)
    {
        // Wraps a native camera that already exists at this address. No position, reference, up
        // vector or clipping is set here.
        super(objId, baseAddress);
        d_observable = new ObservableMediator();
    }
    @Override
    public Class resolveNativeClass()
    {
        // Every subclass resolves to Camera.class, the same key the exec helpers pass, so all
        // native calls use one method table.
        return Camera.class;
    }
    private void exec(Methods call, Object... params)
    {
        Native.manager.execMethod(Camera.class, this, call, params);
    }
    private <T> T exec(Methods call, Class<T> type, Object... params)
    {
        return Native.manager.execGet(Camera.class, this, call, type, params);
    }
    private <T> T exec(Methods method, Function<NativeManager, T> get, Object... params)
    {
        return Native.manager.exec(Camera.class, this, method, get, params);
    }
    /**
     * Sets a custom world to view transform matrix.  Use this to adjust the
     * camera view with a custom transform.
     * @param xform matrix transforming each point from world to
     * view (camera eye) space, or null to clear it
     */
    public void setCustomTransform(Matrix4d xform)
    {
        // The native side receives either a single false, or true followed by the matrix and its
        // inverse. Both matrices are computed here so the native side never has to invert them.
        final Object[] params = xform == null
            ? new Object[] {false}
            : new Object[] {true, xform, invert(xform)};
        exec(Methods.setCustomTransform, params);
    }
    
    private static Matrix4d invert(Matrix4d xform)
    {
        // A singular matrix has no inverse, so identity is used instead of throwing. The inverse
        // then does not undo the transform.
        return Util3D.invertNoThrow(xform).orElse(GeomConstants.IDENTITY4d);
    }
    
    public Matrix4d getCustomTransform()
    {
        // The native reply starts with a flag. The matrix follows only when a custom transform is
        // set, and null means none is set.
        return exec(Methods.getCustomTransform, 
                nm -> nm.readBoolean() ? nb3dUtil.readMatrix(nm) : null);
    }
    
    public Matrix4d getInverseCustomTransform()
    {
        Matrix4d m = getCustomTransform();
        // One native round trip. A singular custom transform gives identity here, not null.
        return m == null ? null : invert(m);
    }

    /**
     * Transform a box from world- to view-space if there's a custom
     * transform.
     * 
     * @param r The input box.
     * @return If there's a user transform, an AABox with with the input rect
     * coords transformed; otherwise the input rect itself.
     */
    protected AABox toView(final AABox r)
    {
        // Use view-space limits if we need to.
        final Matrix4d xform = getCustomTransform();
        // With no custom transform the caller gets back the same box object, so changing the
        // result also changes the input.
        if(xform == null)
        {
            // Nothing to do.
            return r;
        }
        else
        {
            // Construct a scratch rect so that we don't overwrite original
            // bounds.
            AABox scratch = new AABox(r);
            // transformEq changes the box in place, so it works on a copy and the caller's box is
            // left as it was.
            scratch.transformEq(xform);
            return scratch;
        }
    }
    
    /**
     * Transform a vector from world- to view-space if there's a custom
     * transform.
     * 
     * @param v The input vector.
     * @return If there's a user transform, the input vector transformed;
     * otherwise the input vector itself.
     */
    protected Vector3d toView(final Vector3d v)
    {
        final Matrix4d xform = getCustomTransform();
        // With no custom transform this returns the same vector object, not a copy.
        return xform != null ? Util3D.xform(xform, v) : v;
    }
    
    /**
     * Transform a point from world- to view-space if there's a custom
     * transform.
     * 
     * @param p The input point.
     * @return If there's a user transform, a Point3d with the coordinates of
     * the input point transformed; otherwise the input point itself.
     */
    protected Point3d toView(final Point3d p)
    {
        final Matrix4d xform = getCustomTransform();
        // With no custom transform this returns the same point object, not a copy.
        return xform != null ? Util3D.xform(xform, p) : p;
    }

    public void setCopyCam(Camera camera)
    {
        exec(Methods.setCopyCam, camera);
    }
    
    /**
     * Create a Camera having the same type as the current one.
     * 
     * @return New camera with same class as current camera.
     */
    public abstract Camera createCopyCam();
    
    public void addObserver(Observer o)
    {
        d_observable.addObserver(o);
    }
    public void removeObserver(Observer o)
    {
        d_observable.deleteObserver(o);
    }
    
    /**
     * Zero out any camera rotation.
     */
    public void resetRotation()
    {
        //  Put the camera along the y axis.
        Position pos = getPositionInfo();
        // R holds the old eye location. The camera keeps its place and only its orientation is
        // reset.
        final Point3d R = new Point3d(pos.pos);
        
        // Offsets are set relative to the origin and then shifted by R. For example, an eye at (3,
        // 4, 5) gets reference (3, 5, 5) and up (0, 0, 1), so it looks along +y with +z up.
        pos.up.set(0.0, 0.0, 1.0);
        pos.ref.set(0.0, 1.0, 0.0);
        pos.pos.set(0.0, 0.0, 0.0);
        
        pos.ref.add(R);
        pos.pos.add(R);
        
        // All three values go out in one write, so observers are notified only once.
        setPositionInfo(pos);
    }
    
    /**
     * Container for position information.
     */
    public static class Position
    {
        /**
         * Camera position.
         */
        public final Point3d pos;
        /**
         * Camera target point, or where the camera is focused.
         */
        public final Point3d ref;
        /**
         * Camera up vector.
         */
        public final Vector3d up;
        
        /**
         * Create a struct with a camera position.
         * @param pos Camera position.
         * @param ref The camera's focal point position or target point.
         * @param up Camera up vector.
         */
        public Position(Point3d pos, Point3d ref, Vector3d up)
        {
            this.pos = pos;
            this.ref = ref;
            this.up = up;
        }
    }
    
    /**
     * Get the position, reference point, up vector for the camera.
     *
     * @return Position object containing the camera location, reference
     * point, and up vector.
     */
    public Position getPositionInfo()
    {
        return exec(Methods.getPositionInfo, Camera::readPosition);
    }

    /**
     * Set the position, target, and up vector.
     * 
     * @param pos New camera position.
     */
    public void setPositionInfo(Position pos)
    {
        exec(Methods.setPositionInfo, pos);
        // Native setters do not notify Java observers, so each mutator here calls markDirty
        // itself.
        markDirty();
    }

    /**
     * Pass to reset() if the bounding box needs adjusting.
     *
     * @param bbox The bounding box.
     *
     * @param minSz Minimum size for any dimension in the bounding box.
     */
    public AABox ensureValidForReset(AABox bbox, double minSz)
    {
        // Both arguments get the same minimum.
        return bbox.ensureValidSize(minSz, minSz);
    }
    
    /**
     * Repositions camera in a moving sort of fashion.  Direction is changed so
     * as to look down the z-axis and rotate such that up is parallel to the
     * y-axis.  Camera is positioned so that the bounding box fits just within
     * the viewing frustum.  There is some rotation magic, so verticies of the
     * bounding box may be slightly outside the clipping planes. If the size,
     * in window coords, of the projection of the bounding box corners are
     * needed, they must be constructed.
     *
     * @param bbox Bounding box of data to fill window.
     * @param  viewwidth Window's horizontal size, in pixels.  Will be used to
     * constrain the X-size of the "filled" area.
     * @param viewheight Window's pixel height.  Will be used to constrain the
     * Y-size of the "filled" area.  To use the full height of the window, pass 0.
     */
    public void reset(AABox bbox, int viewwidth, int viewheight)
    {
        // Looks down −z with +y up, fitting the box to the given window size.
        reset(new Vector3d(0.0, 0.0, -1.0), new Vector3d(0.0, 1.0, 0.0),
            bbox, viewwidth, viewheight);
    }

    /**
     * Similar to fillView
     *
     * Repositions camera in a moving sort of fashion.  Direction is changed so
     * as to look down the z-axis and rotate such that up is parallel to the
     * y-axis.  Camera is positioned so that the bounding box fits just within
     * the viewing frustum.  There is some rotation magic, so verticies of the
     * bounding box may be slightly outside the clipping planes. If the size,
     * in window coords, of the projection of the bounding box corners are
     * needed, they must be constructed.
     *
     * @param viewvector New view vector, i.e. a vector starting at the camera
     * and going towards the reference point.  If not parallel to the original
     * view vector, then it will change the view in that direction.
     * 
     * @param upvector New up vector.  The new up vector will not be exactly this
     * vector: it will be near this one.  The up vector must not be parallel to
     * the view direction.
     * 
     * @param bbox Bounding box of data to fill window.
     * 
     * @param  viewwidth Window's horizontal size, in pixels.  Will be used to
     * constrain the X-size of the "filled" area.
     * 
     * @param viewheight Window's pixel height.  Will be used to constrain the
     * Y-size of the "filled" area.  To use the full height of the window, pass 0.
     */
    public void reset(Vector3d viewvector, Vector3d upvector, AABox bbox,
        int viewwidth, int viewheight)
    {
        reset(viewvector, upvector, bbox, viewwidth, viewheight, false);
    }

    /**
     * Repositions camera so that the bounding box is fitted to the screen.
     *
     * @param viewvector New view vector, i.e. a vector starting at the camera
     * and going towards the reference point.
     * 
     * @param upvector New up vector.  The up vector must not be parallel to
     * the view direction.
     * 
     * @param bbox Bounding box of data to fill window.
     */
    public void reset(Vector3d viewvector, Vector3d upvector, AABox bbox)
    {
        // Width and height are 0 here and fitting is on, so the box is fitted to the whole screen.
        reset(viewvector, upvector, bbox, 0, 0, true);
    }
    
    /**
     * Repositions camera in a moving sort of fashion.  Direction is changed so
     * as to look down the z-axis and rotate such that up is parallel to the
     * y-axis.  Camera is positioned so that the bounding box fits just within
     * the viewing frustum.  There is some rotation magic, so verticies of the
     * bounding box may be slightly outside the clipping planes. If the size,
     * in window coords, of the projection of the bounding box corners are
     * needed, they must be constructed.
     *
     * @param viewvector New view vector, i.e. a vector starting at the camera
     * and going towards the reference point.  If not parallel to the original
     * view vector, then it will change the view in that direction.
     * 
     * @param upvector New up vector.  The new up vector will not be exactly this
     * vector: it will be near this one.  The up vector must not be parallel to
     * the view direction.
     * 
     * @param bbox Bounding box of data to fill window.
     * 
     * @param  viewWidth Window's horizontal size, in pixels.  Will be used to
     * constrain the X-size of the "filled" area.
     * 
     * @param viewHeight Window's pixel height.  Will be used to constrain the
     * Y-size of the "filled" area.  To use the full height of the window, pass 0.
     * 
     * @param bFitBbox Whether to fit the bounding to the screen.  If false,
     * then the bounding box is simply centered.  If you always want to move the
     * bounding box to center, but you don't want to resize it so that it's
     * always 100% of the window width or height, then have viewwidth and
     * viewheight be negative.
     */
    protected void reset(Vector3d viewvector, Vector3d upvector, final AABox bbox,
        final int viewWidth, final int viewHeight, boolean bFitBbox)
    {
        setZoom(new Point2d(0.0, 0.0), 1.0);
    }

    /**
     * Repositions camera in a moving sort of fashion. Direction is changed so
     * that it will still look in the opposite direction as before.  Position
     * will change so that the bounding box fits just within the viewing
     * frustum.  If the size, in window coords, of the projection of the
     * bounding box corners are needed, they must be constructed.
     *
     * @param bbox Bounding box of data to fill window.
     */
    public void fillView(AABox bbox)
    {
        // Keeps the current direction, using the full window and fitting the box.
        fillView(bbox, 0, 0, true);
    }

    /**
     * Repositions camera in a moving sort of fashion. Direction is changed so
     * that it will still look in the opposite direction as before.  Position
     * will change so that the bounding box fits just within the viewing
     * frustum.  If the size, in window coords, of the projection of the
     * bounding box corners are needed, they must be constructed.
     *
     * @param bbox Bounding box of data to fill window.
     * 
     * @param  viewwidth Window's horizontal size, in pixels.  Will be used to
     * constrain the X-size of the "filled" area.
     * 
     * @param viewheight Window's pixel height.  Will be used to constrain the
     * Y-size of the "filled" area.  To use the full height of the window, pass 0.
     */
    public void fillView(AABox bbox, int viewwidth, int viewheight)
    {
        fillView(bbox, viewwidth, viewheight, false);
    }

    /**
     * Repositions camera in a moving sort of fashion. Direction is changed so
     * that it will still look in the opposite direction as before.  Position
     * will change so that the bounding box fits just within the viewing
     * frustum.  If the size, in window coords, of the projection of the
     * bounding box corners are needed, they must be constructed.
     *
     * @param bbox Bounding box of data to fill window.
     * 
     * @param  viewwidth Window's horizontal size, in pixels.  Will be used to
     * constrain the X-size of the "filled" area.
     * 
     * @param viewheight Window's pixel height.  Will be used to constrain the
     * Y-size of the "filled" area.  To use the full height of the window, pass 0.
     * 
     * @param bFitBbox Whether to fit the bounding to the screen.  If false,
     * then the bounding box is simply centered.  If you always want to move the
     * bounding box to center, but you don't want to resize it so that it's
     * always 100% of the window width or height, then have viewwidth and
     * viewheight be negative.
     */
    protected void fillView(AABox bbox, int viewwidth, int viewheight, boolean bFitBbox)
    {
        // Unit copies of the current view and up vectors are passed so the direction is kept while
        // the camera is refitted.
        reset(Util3D.normalize(getViewVector()), Util3D.normalize(getUpVector()),
            bbox, viewwidth, viewheight, bFitBbox);
    }

    /**
     * Move the position in one direction around the reference point.
     *
     * @param rdegrees Degrees to roate.
     * 
     * @param right Weight for the rotation about the camera's right vector.
     * Object will spin about the axis defined by this vector.
     * 
     * @param up Weight for the rotation about the camera's "up" vector.
     * Object will spin about the axis defined by this vector.
     * 
     * @param forward Weight for the rotation about the camera's "view" vector.
     * Object will spin about the axis defined by this vector.
     */
    public void orbit(double rdegrees, double right, double up, double forward)
    {
        Vector3d rightV    = new Vector3d();
        Vector3d upV       = new Vector3d();
        Vector3d forwardV  = new Vector3d();
        
        Position pos = getPositionInfo();
        Point3d R = pos.pos;
        Point3d D = pos.ref;
        Vector3d U = pos.up;
        
        // forwardV points from the reference toward the eye, so a positive forward weight spins
        // about the line of sight as seen from the target. right is up × forward.
        forwardV.sub(R, D);
        upV.set(U);
        
        // If the up vector is parallel to the view direction, the cross product is zero and
        // normalizing it gives NaN components. This is why up must not be parallel to the view.
        rightV.cross(upV, forwardV);
        
        rightV.normalize();
        upV.normalize();
        forwardV.normalize();

        // The axis is the sum of the three weighted unit vectors. For example, (0, 1, 0) orbits
        // about the camera's up vector through the reference point.
        rightV.scale(right);
        upV.scale(up);
        forwardV.scale(forward);

        Vector3d u = new Vector3d(rightV);
        u.add(upV);
        u.add(forwardV);
        // The angle is given in degrees. 90 becomes π/2 radians.
        AxisAngle4d a = new AxisAngle4d(u, rdegrees * Math.PI / 180.0);
        
        Matrix3d r = new Matrix3d();
        r.set(a);
        
        Vector3d n = new Vector3d();
        // n is taken from the old eye position before R is overwritten on the next line. R aliases
        // pos.pos, so the Position is updated in place.
        n.sub(R, D);
        r.transform(n);
        R.add(D, n);
        
        // The up vector is rotated with the eye so the view keeps the same orientation relative to
        // the orbit. U aliases pos.up.
        r.transform(U);
        
        // A single write sends the new eye and up together and fires one change notification.
        setPositionInfo(pos);
    }

    /**
     * Move the position in one direction around the reference point.
     *
     * @param rdegrees Degrees to roate.
     * @param rotaxis Axis to rotate around, described as a proportional
     * vector in camera-space.  For instance, for a rotation about the camera's
     * up vector, pass (0, 1, 0).  As another example, the camera's forward
     * vector is (0, 0, 1).
     */
    public void orbit(double rdegrees, Vector3d rotaxis)
    {
        orbit(rdegrees, rotaxis.x, rotaxis.y, rotaxis.z);
    }

    /**
     * Rotate the reference point and up vector about the camera eye point.
     *
     * @param rdegrees Degrees to roate.
     * 
     * @param axis Axis to rotate around, in world coordinates.
     */
    public void rotate(double rdegrees, Vector3d axis)
    {
        // This rotates the reference point about the eye, not the eye about the reference. The
        // axis is in world space and is not made relative to the camera.
        AxisAngle4d a = new AxisAngle4d(axis, rdegrees * Math.PI / 180.0);
        Matrix3d r = new Matrix3d();
        r.set(a);
        Position pos = getPositionInfo();
        Point3d R = pos.pos;
        Point3d D = pos.ref;
        Vector3d U = pos.up;

        Vector3d n = new Vector3d();

        // The reference is kept at its old distance from the eye. Only its direction changes.
        n.sub(D, R);
        r.transform(n);
        D.add(R, n);

        r.transform(U);
     
        setPositionInfo(pos);
    }

    /**
     * Rotate the reference point and up vector about the camera eye point.
     *
     * @param rdegrees Degrees to roate.
     * 
     * @param right X component of the rotation axis, in world coordinates.
     * 
     * @param up Y component of the rotation axis, in world coordinates.
     * 
     * @param forward Z component of the rotation axis, in world coordinates.
     */
    public void rotate(double rdegrees, double right, double up, double forward)
    {
        rotate(rdegrees, new Vector3d(right, up, forward));
    }
    
    /**
     * Translate all objects in the direction given.
     *
     * @param direction Direction to move, in world coordinates
     * @param relative Whether to move the camera target with the camera
     */
    public void translateWorld(Vector3d direction, boolean relative)
    {
        Position pos = getPositionInfo();
        pos.pos.add(direction);
        // When relative is false the target stays put, so the viewing direction turns toward it as
        // the eye moves.
        if(relative)
            pos.ref.add(direction);
        
        setPositionInfo(pos);
    }

    /**
     * Translate all objects in the direction given.
     *
     * @param x Amount to move in x, in world coordinates
     * 
     * @param y Amount to move in y, in world coordinates
     * 
     * @param z Amount to move in z, in world coordinates
     * 
     * @param relative Whether to move the camera target with the camera
     */
    public void translateWorld(double x, double y, double z, boolean relative)
    {
        translateWorld(new Vector3d(x, y, z), relative);
    }

    /**
     * Move a point in camera space.  Object will move such that it appears to
     * move by the same amount on-screen.
     *
     * @param P Point to move.  Will be modified.
     * 
     * @param direction Direction to move, in camera coordinates.  Positives
     * move right, up, and forward (towards the camera) respectively.  If the
     * magnitudes here are not equal to displayed screen coordinates, then you
     * haven't done the math correctly.
     */
    public void translateEye(Point3d P, Vector3d direction)
    {
        //This method may not belong in camera.  I need something like
        //this and it needs matrix mumbo-jumbo, but it's clearly not really
        //something that needs to live here.
        Vector3d rightV    = new Vector3d();
        Vector3d upV       = new Vector3d();
        Vector3d forwardV  = new Vector3d();
        
        Position pos = getPositionInfo();
        Point3d R = pos.pos;
        Point3d D = pos.ref;
        Vector3d U = pos.up;
        
        // forward points from the reference to the eye. A positive z therefore moves toward the
        // camera, as documented.
        forwardV.sub(R, D);
        upV.set(U);
        
        rightV.cross(upV, forwardV);
        
        rightV.normalize();
        upV.normalize();
        forwardV.normalize();

        rightV.scale(direction.x);
        upV.scale(direction.y);
        forwardV.scale(direction.z);
        
        Vector3d dir = new Vector3d(0.0, 0.0, 0.0);
        dir.add(rightV);
        dir.add(upV);
        dir.add(forwardV);
        // Only P changes. The camera is not moved and no notification is sent.
        P.add(dir);
    }

    /**
     * Move the camera eye point in camera space.
     *
     * @param direction Direction to move, in camera coordinates.  Positives
     * move left-right, up-down, and forward-backward respectively.  If the
     * magnitudes here are not equal to displayed screen coordinates, then you
     * haven't done the math correctly.
     * 
     * @param relative Whether to move the camera target with the camera
     */
    public void translateEye(Vector3d direction, boolean relative)
    {
        //This method may not belong in camera.  I need something like
        //this and it needs matrix mumbo-jumbo, but it's clearly not really
        //something that needs to live here.
        Vector3d rightV    = new Vector3d();
        Vector3d upV       = new Vector3d();
        Vector3d forwardV  = new Vector3d();
        
        Position pos = getPositionInfo();
        Point3d R = pos.pos;
        Point3d D = pos.ref;
        Vector3d U = pos.up;
        
        // This uses the same basis as orbit: right is up × (eye − ref), and each axis is
        // normalized before scaling. A direction of (1, 0, 0) therefore moves exactly one world
        // unit to the camera's right.
        forwardV.sub(R, D);
        upV.set(U);
        
        rightV.cross(upV, forwardV);
        
        rightV.normalize();
        upV.normalize();
        forwardV.normalize();

        rightV.scale(direction.x);
        upV.scale(direction.y);
        forwardV.scale(direction.z);
        
        Vector3d dir = new Vector3d(0.0, 0.0, 0.0);
        dir.add(rightV);
        dir.add(upV);
        dir.add(forwardV);
        // R and D alias the fields of pos, so the Position sent below already holds the moved
        // points.
        R.add(dir);
        if(relative)
            D.add(dir);
        
        setPositionInfo(pos);
    }

    /**
     * Move the camera eye point in camera space.
     *
     * @param x Amount to move in x, in camera coordinates
     * 
     * @param y Amount to move in y, in camera coordinates
     * 
     * @param z Amount to move in z, in camera coordinates
     * 
     * @param relative Whether to move the camera target with the camera
     */
    public void translateEye(double x, double y, double z, boolean relative)
    {
        translateEye(new Vector3d(x, y, z), relative);
    }

    /**
     * Set the clipping planes.
     *
     * @param near Near plane to set.  This point should be between the camera
     * and the ref point.
     * 
     * @param far Far plane to set.  This should be further from the camera
     * than the reference plane.
     */
    public void setClip(double near, double far)
    {
        exec(Methods.setClip, near, far);
    }
    
    /**
     * Retrieves currently set clip planes.
     *
     * @return Near and far clipping planes.
     */
    public double[] getClip()
    {
        // Two doubles come back: near, then far. getNearClip and getFarClip each make a full
        // native call.
        return exec(Methods.getClip, nm -> nm.readDoubles(2));
    }
    public double getNearClip()
    {
        return getClip()[0];
    }
    public double getFarClip()
    {
        return getClip()[1];
    }

    /**
     * Adjust the clipping planes to fit a bounding box, using a default
     * padding factor.
     *
     * @param bbox Bounds to set clipping planes to.
     */
    public void fitClipping(AABox bbox)
    {
        // The default padding is 0.005, which widens the clipping range by 0.5%.
        fitClipping(bbox, .005);
    }
    /**
     * Adjust the clipping planes to fit a bounding box.
     *
     * @param bbox Bounds to set clipping planes to.
     * 
     * @param fractionalPadding Factor used to increase the clipping planes out
     * a bit to make sure that stuff is shown.  Should be just slightly more
     * than 0.
     */
    public void fitClipping(AABox bbox, double fractionalPadding)
    {
        // The box is sent as six scalars: the three minimums, then the three maximums, then the
        // padding.
        exec(Methods.fitClipping, bbox.getMinX(), bbox.getMinY(),
            bbox.getMinZ(), bbox.getMaxX(), bbox.getMaxY(), bbox.getMaxZ(),
            fractionalPadding);
    }
    
    /**
     * Get the viewing direction vector for the scene's camera position.  Note
     * that this does NOT return the (original) transform matrix, and could be
     * different if you apply transforms somewhere else.
     *
     * @return  The vector starting at location R (the camera eye position) and
     * pointing towards D (the func target, or where the camera is pointed).
     */
    public Vector3d getViewVector()
    {
        Position pos = getPositionInfo();
        Vector3d n = new Vector3d();
        // This vector is not normalized. Its length is the eye-to-reference distance that
        // getDistance reports.
        n.sub(pos.ref, pos.pos);
        return n;
    }
    /**
     * Get the right direction vector for the scene's camera position.  Note
     * that this does NOT return the (original) transform matrix, and could be
     * different if you apply transforms somewhere else.
     *
     * @return This vector is explicitly computed from the view vector and
     * from the up vector.
     */
    public Vector3d getRightVector()
    {
        Vector3d U = getUpVector();
        Vector3d D = getViewVector();
        Vector3d R = new Vector3d();
        // D × U points to the camera's right, the same direction orbit builds as up × (eye − ref).
        // The result is not normalized, and its length depends on the angle between view and up.
        R.cross(D , U);
        return R;
    }
    /**
     * Get the distance from the camera location to the current refence
     * location.
     *
     * @return Distance.
     */
    public double getDistance()
    {
        // This equals the length of the unnormalized view vector.
        return getViewVector().length();
    }
    /**
     * Returns a plane parallel to the viewing plane and passes through the eye
     * point.  The plane will be orientated with the up vector and view normals
     * point to the right.
     *
     * @return The plane.
     */
    public Plane3d getViewPlane()
    {
        Vector3d vec = getViewVector();
        vec.normalize();
        Point3d pos = getPosition();
        // d = −(eye · n), so the plane passes through the eye. For example, an eye at (0, 0, 5)
        // looking at the origin gives n = (0, 0, −1) and d = 5, which is the plane z = 5.
        double d = (-pos.x * vec.x) - (pos.y * vec.y) - (pos.z * vec.z);

        return new Plane3d(vec.x, vec.y, vec.z, d);
    }
    /**
     * Returns a plane parallel to the viewing plane and passes through the
     * reference point.  The plane will be orientated with the up vector and
     * view normals point to the right.
     *
     * @return The plane.
     */
    public Plane3d getRefPlane()
    {
        Vector3d vec = getViewVector();
        vec.normalize();
        Point3d ref = getReference();
        // The normal is the unit view direction and the plane passes through the reference point.
        return new Plane3d(vec, ref);
    }

    /**
     * Projects the vector from the camera position to a point onto one of the
     * camera's local axes.  This method tells you how far along that axis the
     * point is.
     *
     * @param P Point to measure to.
     * 
     * @param axis Axis to measure along: LOCALAXIS_FORWARD, LOCALAXIS_RIGHT or
     * LOCALAXIS_UP.
     * 
     * @return The projected vector.  If you want the distance along the axis,
     * use its length.
     */
    public Vector3d vecToPointAlongLocalAxis(Point3d P, int axis)
    {
        Vector3d vec = new Vector3d();
        switch(axis)
        {
            case LOCALAXIS_FORWARD:
                // Each case uses a unit vector so that the dot product below is a length along
                // that axis.
                vec.normalize(getViewVector());
                break;
            case LOCALAXIS_RIGHT:
                vec.normalize(getRightVector());
                break;
            case LOCALAXIS_UP:
                vec.normalize(getUpVector());
                break;
            default:
                // An unknown axis leaves vec at zero. With assertions disabled the result is then
                // a zero vector.
                assert(false);
                break;
        }
        Vector3d global = new Vector3d();
        global.sub(P, getPosition());
        // This projects (P − eye) onto the axis. For example, with the eye at the origin, forward
        // (0, 0, −1) and P = (1, 2, −3), the result is (0, 0, −3).
        vec.scale(global.dot(vec));
        return vec;
    }

    /**
     * Transform a matrix defined in the world coordinate system to the camera's
     * local coordinate system.
     *
     * @return Transform in camera space.
     */
    public Matrix3d getLocalTransformLHR()
    {
        Vector3d U = getUpVector();
        U.normalize();
        Vector3d R = getRightVector();
        R.normalize();
        Vector3d D = getViewVector();
        D.normalize();

        // Return transform in which each row is a normalized basis vector
        // in camera space.
        return new Matrix3d(
            R.x, R.y, R.z,
            U.x, U.y, U.z,
            D.x, D.y, D.z );
    }

    /**
     * Transform a matrix defined in the world coordinate system to the camera's
     * local coordinate system.  Note that this makes the
     * transform right-handed no matter the camera's view orientation
     * (left-handed or right-handed).
     *
     * @return Transform in camera space.
     */
    public Matrix3d getLocalTransformRHR()
    {
        Matrix3d I = getLocalTransformLHR();

        // To make the new transform right-handed, we just need to toggle one
        // axis and off we go.
        I.m20 = -I.m20;
        I.m21 = -I.m21;
        I.m22 = -I.m22;

        return I;
    }

    /**
     * Notifies observers that the camera has been modified.
     */
    protected void markDirty()
    {
        // setChanged comes before notifyObservers so that the notification is not dropped.
        d_observable.setChanged();
        d_observable.notifyObservers();
    }

    
    protected Point3d worldToLocal(Point3d p)
    {
        // Get transform (matrix defined in model coordinate system), transform
        // the point to that.  I'm using the normalized basis vectors to save on
        // doing three separate dot-product operations.
        final Matrix3d map2cs = getLocalTransformRHR();
        
        
        // The point is transformed in a copy, so the caller's point is not changed.
        final Point3d pLocal = new Point3d(p);
        map2cs.transform(pLocal);
        return pLocal;
    }
    
    protected Point3d worldToView(Point3d worldPt)
    {
        // The point is sent with w = 1, so it is treated as a position and not a direction.
        return theUtil.p4dTo3d(
                worldToView(new Point4d(worldPt.x, worldPt.y, worldPt.z, 1.0)));
    }
    
    /**
     * Transform a point from world to eye coordinates.
     * @param worldPt Point to transform
     * @return Transformed point.
     */
    protected Point4d worldToView(Point4d worldPt)
    {
        return exec(Methods.worldToView, nb3dUtil::readP4d,
                worldPt.x, worldPt.y, worldPt.z, worldPt.w);
    }
    
    protected Point3d viewToWorld(Point3d p)
    {
        return theUtil.p4dTo3d(viewToWorld(new Point4d(p.x, p.y, p.z, 1.0)));
    }
    
    protected Point4d viewToWorld(Point4d p)
    {
        return exec(Methods.viewToWorld, nb3dUtil::readP4d, p);
    }

    protected Point3d worldToScreen(Point3d p)
    {
        return worldToScreen(new Point4d(p.x, p.y, p.z, 1.0));
    }

    protected Point3d worldToScreen(Point4d p)
    {
        return exec(Methods.worldToScreen, nb3dUtil::readP3d, p);
    }

    protected Point3d screenToWorld(Point3d p)
    {
        return exec(Methods.screenToWorld, nb3dUtil::readP3d, p);
    }

    protected double screenToWorld(double d, Point3d center)
    {
        // The length is measured at the screen depth of center, because under perspective the same
        // pixel span covers more world distance farther away.
        return screenToWorld(d, worldToScreen(center).z);
    }

    protected double screenToWorld(double d, double z)
    {
        // This converts a screen length to a world length at screen depth z. Two screen points d
        // apart in x are unprojected and the distance between them is measured. The result is
        // never negative, so −d gives the same value as d.
        return screenToWorld(new Point3d(d, 0.0, z)).distance(screenToWorld(new Point3d(0.0, 0.0, z)));
    }
    
    protected Point3d viewToScreen(final Point4d pm)
    {
        return exec(Methods.viewToScreen, nb3dUtil::readP3d, pm);
    }

    protected Point3d viewToScreen(final Point3d p)
    {
        return viewToScreen(new Point4d(p.x, p.y, p.z, 1.0));
    }

    protected Point3d screenToView(Point3d p)
    {
        return exec(Methods.screenToView, nb3dUtil::readP3d, p);
    }

    protected double screenToView(double d)
    {
        // Like the screen-to-world version, but measured at screen depth 0 and in view space.
        return screenToView(new Point3d(d, 0.0, 0.0))
                .distance(screenToView(new Point3d(0.0, 0.0, 0.0)));
    }
    
    protected Point3d worldToCamera(Point3d p)
    {
        return theUtil.p4dTo3d(
                worldToCamera(new Point4d(p.x, p.y, p.z, 1.0)));
    }
    
    protected Point4d worldToCamera(Point4d p)
    {
        return exec(Methods.worldToCamera, nb3dUtil::readP4d, p);
    }

    protected Point3d screenToCamera(Point3d p)
    {
        return exec(Methods.screenToCamera, nb3dUtil::readP3d, p);
    }
    
    /**
     * Retrieve one of the camera's transform matrices.
     *
     * @param from Coordinate system (CS_*) to map from.
     * @param to Coordinate system (CS_*) to map to.
     * @return The requested matrix.
     */
    public Matrix4d getTransform(int from, int to)
    {
        // Both selectors are passed to the native side unchanged.
        return exec(Methods.getMatrix, nb3dUtil::readMatrix, from, to);
    }
    
    /**
     * Convert a camera into a record that can be stored and restored later.
     * 
     * @return The camera record.
     */
    public abstract CameraRecord capture();
    
    /**
     * Using a previously saved record, move this camera so that it matches the
     * position data for that record.
     * 
     * @param rec The camera record.
     * @see #capture()
     */
    public void apply(CameraRecord rec)
    {
        // Each setter fires its own notification, except setClip, so applying a record notifies
        // observers four times.
        setPosition(rec.loc);
        setReference(rec.ref);
        setUpVector(rec.up);
        setZoom(rec.zoomLoc, rec.zoom);
        setClip(rec.near, rec.far);
    }
    
    /**
     * Set current zoom factor.  Increase beyond 1.0 to zoom into the scene
     * and below 1.0 to zoom out of the scene.
     *
     * @param factor The new zoon factor.
     * @param p Zoom location, in screen coordinates.
     */
    public void zoomAboutPoint(double factor, Point2d p)
    {
        exec(Methods.zoomAboutPoint, factor, p);
        markDirty();
    }

    /**
     * Zoom the viewing frustum by a proprtional amount.  To get 2x, pass an
     * increment of 1.0, and the the resulting zoom will be 1.0 + 1.0 = 2.0.
     *
     * @param increment Ammount to zoom in by.  This should be a proportional
     * amount: positives increase the scene zoom.
     * 
     * @param p Zoom location, in screen coordinates.
     */
    public void zoom(double increment, Point2d p)
    {
        exec(Methods.zoom, increment, p);
        markDirty();
    }
    
    /**
     * Set the zoom to a specific value, centered at a specific point.  The
     * point must be in screen coordinates.
     * 
     * @param p Zoom center.
     * @param zoom Zoom factor.
     */
    public void setZoom(Point2d p, double zoom)
    {
        // The native call takes the zoom factor first and the point second, the reverse of this
        // method's parameters.
        exec(Methods.setZoom, zoom, p);
        markDirty();
    }
    
    /**
     * Get the current zoom factor, center/location.  The point is in screen
     * coordinates.
     * 
     * @return Zoom factor and zoom center.
     */
    protected Pair<Double, Point2d> getFullZoom()
    {
        return exec(Methods.getZoom,  nm ->
        {
            // The reply holds the factor followed by the screen point, read in that order.
            double zoom = Native.manager.readDouble();
            Point2d zoomLoc = nb3dUtil.readP2d(nm);
            return new Pair<>(zoom, zoomLoc);
        }
        );
    }
    
    public double getZoom()
    {
        // Each accessor makes its own native round trip. Read both values from one getFullZoom
        // call when they must match.
        return getFullZoom().v1;
    }
    public Point2d getZoomLoc()
    {
        return getFullZoom().v2;
    }

    /**
     * Position the eye point of the camera.
     */
    public void setPosition(Point3d pos)
    {
        exec(Methods.setPosition, pos);
        markDirty();
    }
    /**
     * Position the eye point of the camera.
     */
    public void setPosition(double x, double y, double z)
    {
        // The same native call as the Point3d overload, with the three components sent separately.
        exec(Methods.setPosition, x, y, z);
        markDirty();
    }
    public Point3d getPosition()
    {
        // Each getter fetches the whole Position from the native side. Changes to the returned
        // value reach the camera only through setPositionInfo, as orbit and rotate do.
        return getPositionInfo().pos;
    }

    /**
     * Set the camera reference point.
     */
    public void setReference(Point3d ref)
    {
        exec(Methods.setReference, ref);
        markDirty();
    }
    /**
     * Set the camera reference point.
     */
    public void setReference(double x, double y, double z)
    {
        exec(Methods.setReference, x, y, z);
        markDirty();
    }
    public Point3d getReference()
    {
        return getPositionInfo().ref;
    }

    /**
     * Set the camera's up vector.
     * @param vecUp The world up vector.
     */
    public void setUpVector(Vector3d vecUp)
    {
        // The vector is sent as given. It is not normalized here.
        exec(Methods.setUp, vecUp);
        markDirty();
    }
    /**
     * Set the camera's up vector.
     */
    public void setUpVector(double x, double y, double z)
    {
        exec(Methods.setUp, x, y, z);
        markDirty();
    }
    public Vector3d getUpVector()
    {
        return getPositionInfo().up;
    }
}
