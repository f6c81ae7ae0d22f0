/*
 * Immutable point: three doubles that share one unit, with unit-tagged accessors, and conversion
 * that returns new points.
 */
package melvotra.units;

import java.io.Serializable;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Unit;

/**
 * A point whose coordinates are in a unit.
 */
public final class UnitPoint3D implements Serializable {
	static final long serialVersionUID = 1L;

	private final double d_x, d_y, d_z;
	private final Unit d_unit;

	public UnitPoint3D(double x, double y, double z, Unit unit) {
		d_x = x;
		d_y = y;
		d_z = z;
		d_unit = unit;
	}

	public UnitPoint3D(Point3d p, Unit unit) {
		this(p.x, p.y, p.z, unit);
	}

	/** The point in the unit of {@code x}; {@code y} and {@code z} are converted to it. */
	public UnitPoint3D(UnitDouble x, UnitDouble y, UnitDouble z) {
		// x sets the unit, and y and z are read in it: with x = 1 m and y = 50 cm, y is stored as
		// 0.5 in metres.
		this(x.getValueNoUnit(), y.getValue(x.getUnit()), z.getValue(x.getUnit()), x.getUnit());
	}

	/** @param xyz The three coordinates. */
	public UnitPoint3D(UnitDouble[] xyz) {
		// Needs at least three entries; any further ones are ignored.
		this(xyz[0], xyz[1], xyz[2]);
	}

	public Unit getUnit() {
		return d_unit;
	}

	public double x() { return d_x; }
	public double y() { return d_y; }
	public double z() { return d_z; }

	/**
	 * Each call builds a new UnitDouble from the stored value and unit.
	 */
	public UnitDouble xu() { return new UnitDouble(d_x, d_unit); }
	public UnitDouble yu() { return new UnitDouble(d_y, d_unit); }
	public UnitDouble zu() { return new UnitDouble(d_z, d_unit); }

	/** @return The coordinates converted to {@code unit}. */
	public Point3d getPoint3dValue(Unit unit) {
		// Each coordinate goes through UnitDouble.convert on its own, from the stored unit to
		// unit.
		return new Point3d(UnitDouble.convert(d_x, d_unit, unit), UnitDouble.convert(d_y, d_unit, unit),
				UnitDouble.convert(d_z, d_unit, unit));
	}

	public UnitPoint3D convert(Unit unit) {
		return new UnitPoint3D(getPoint3dValue(unit), unit);
	}
}
