/*
 * Holds an immutable axis-aligned box as six raw coordinates plus the unit they are in, converting
 * through jscience unit converters whenever another unit is involved. A default-constructed box is
 * inverted, so it fails isValid and serves as an empty start for repeated add calls, each of which
 * returns a new box in the receiver's unit.
 */
package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.GeomUtil;

/**
 * A unit-aware 3D axis-aligned box.
 */
public class UnitAABox implements Serializable, Cloneable {
    static final long serialVersionUID = 1;
    
    public final double minx, miny, minz, maxx, maxy, maxz;
    public final Unit unit;

    /**
     * Min at +MAX_VALUE and max at -MAX_VALUE, in metres, so the first add yields the other box's
     * extent, e.g. min(MAX_VALUE, 2) = 2 and max(-MAX_VALUE, 5) = 5.
     */
    public UnitAABox() {
        this(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
            -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
            SI.METER);
    }
    
    public UnitAABox(UnitAABox box) {
        this(box.minx, box.miny, box.minz, box.maxx, box.maxy, box.maxz, box.unit);
    }
    
    public UnitAABox(Point3d min, Point3d max, Unit unit) {
        this(min.x, min.y, min.z, max.x, max.y, max.z, unit);
    }
    
    public UnitAABox(double minx, double miny, double minz, 
                     double maxx, double maxy, double maxz, Unit unit) {
        this.minx = minx;
        this.miny = miny;
        this.minz = minz;
        this.maxx = maxx;
        this.maxy = maxy;
        this.maxz = maxz;
        this.unit = unit;
    }
    
    /**
     * Max is converted into min's unit, so the box is stored in min's unit.
     */
    public UnitAABox(UnitPoint3D min, UnitPoint3D max) {
        this(min.getPoint3dValue(min.getUnit()),
             max.getPoint3dValue(min.getUnit()),
             min.getUnit());
    }

    public UnitAABox(AABox box, Unit unit) {
        this(box.getMin(), box.getMax(), unit);
    }

    /**
     * A box whose min equals its max on an axis still counts as valid.
     */
    public boolean isValid() {
        return minx <= maxx && miny <= maxy && minz <= maxz;
    }
    
    /**
     * Converts the argument into this box's unit first, so 0..100 cm added to 0.5..2 m gives 0..2
     * m; incompatible units throw ConversionException.
     */
    public UnitAABox add(UnitAABox box) {
        final double bminx = UnitDouble.convert(box.minx, box.unit, unit);
        final double bminy = UnitDouble.convert(box.miny, box.unit, unit);
        final double bminz = UnitDouble.convert(box.minz, box.unit, unit);
        final double bmaxx = UnitDouble.convert(box.maxx, box.unit, unit);
        final double bmaxy = UnitDouble.convert(box.maxy, box.unit, unit);
        final double bmaxz = UnitDouble.convert(box.maxz, box.unit, unit);
        
        return new UnitAABox(Math.min(minx, bminx),
            Math.min(miny, bminy),
            Math.min(minz, bminz),
            Math.max(maxx, bmaxx),
            Math.max(maxy, bmaxy),
            Math.max(maxz, bmaxz),
            unit);
    }
    
    /**
     * For the default empty box the extremes cancel, giving (0,0,0).
     */
    public UnitPoint3D getCenter() {
        return new UnitPoint3D(
            (minx+maxx) * 0.5,
            (miny+maxy) * 0.5,
            (minz+maxz) * 0.5,
            unit
        );
    }
    
    /**
     * The parameter shadows the field, hence this.unit as the source unit.
     */
    public Point3d getMin(Unit unit) {
        final Converter conv = this.unit.getConverterTo(unit);
        return new Point3d(conv.convert(minx),
            conv.convert(miny),
            conv.convert(minz)
        );
    }
    
    public Point3d getMax(Unit unit) {
        final Converter conv = this.unit.getConverterTo(unit);
        return new Point3d(conv.convert(maxx),
            conv.convert(maxy),
            conv.convert(maxz)
        );
    }
    
    public UnitPoint3D getMin() {
        return new UnitPoint3D(minx, miny, minz, unit);
    }
    
    public UnitPoint3D getMax() {
        return new UnitPoint3D(maxx, maxy, maxz, unit);
    }
    
    public AABox getValue(Unit value) {
        final Converter conv = this.unit.getConverterTo(value);
        return new AABox(conv.convert(minx),
            conv.convert(miny),
            conv.convert(minz),
            conv.convert(maxx),
            conv.convert(maxy),
            conv.convert(maxz));
    }
    
    /**
     * Fields are final, so the shallow copy never diverges from its source; the catch cannot be
     * reached because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            assert(false);
            return null;
        }
    }
    
    /**
     * Equality of boxes in different units rests on UnitPoint3D.equals.
     */
    @Override
    public boolean equals(Object obj) {
        final UnitAABox ua;

        if (!(obj instanceof UnitAABox)) {
            return false;
        } else {
            ua = (UnitAABox)obj;
            return this.getMin().equals(ua.getMin()) &&
                this.getMax().equals(ua.getMax());
        }
    }
    
    @Override
    public int hashCode() {
        return 947183593 + this.getMin().hashCode() + this.getMax().hashCode();
    }
    
    /**
     * Only the min and max corners are transformed; the two points GeomUtil.rectify returns become
     * the new min and max, in the first point's unit.
     */
    public UnitAABox transform(Matrix4d xform) {
        final UnitPoint3D neu[] = GeomUtil.rectify(
            GeomUtil.xform(xform, this.getMin()),
            GeomUtil.xform(xform, this.getMax())
        );
        return new UnitAABox(neu[0], neu[1]);
    }
}
