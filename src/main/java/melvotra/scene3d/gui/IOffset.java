/*
 * Defines two immutable IOffset value types: a scalar UnitDouble distance and a UnitPoint3D offset
 * with a relative flag, told apart by their type.
 */
package melvotra.scene3d.gui;

import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;

public interface IOffset {
	public class Distance implements IOffset {
		public final UnitDouble dist;

		public Distance(UnitDouble dist) {
			this.dist = dist;
		}
	}
	
	public class DirOffset implements IOffset {
		public final UnitPoint3D offset;
		public final boolean relative;
		
		public DirOffset(UnitPoint3D offset, boolean relative) {
			this.offset = offset;
			this.relative = relative;
		}
	}
}
