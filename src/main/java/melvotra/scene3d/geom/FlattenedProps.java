/*
 * Holds one property set per primitive in an array, indexed directly by primitive number.
 */
package melvotra.scene3d.geom;

import java.util.Arrays;
import java.util.Iterator;

import melvotra.util.theUtil;

public class FlattenedProps implements IPropsSrc {

	static final long serialVersionUID = 1L;
	private final IPrimProps d_props[];

	/**
	 * The given array is stored as is, and getAll returns that same array.
	 */
	public FlattenedProps(IPrimProps... props) {
		d_props = props;
	}

	@Override
	public IPrimProps get(int ix) {
		return d_props[ix];
	}

	@Override
	public IPropsSrc subset(int start, int count) {
		if (start == 0 && count == d_props.length) {
			return this;
		}
		return IPropsSrc.super.subset(start, count);
	}

	public IPrimProps[] getAll() {
		return d_props;
	}

	@Override
	public IPrimProps[] flatten(int sz) {
		// A matching size returns the stored array; otherwise Arrays.copyOf truncates or pads with
		// null, so three props flattened to five leave the last two null.
		if (sz == d_props.length) {
			return d_props;
		}
		return Arrays.copyOf(d_props, sz);
	}

	@Override
	public Iterator<IPrimProps> iterator() {
		return theUtil.iterator(d_props);
	}

}
