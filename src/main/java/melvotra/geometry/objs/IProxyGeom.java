/*
 * Wrapper geometry: getBase gives the wrapped geometry, modify puts a new base in the same kind of
 * wrapper, and collapse removes nesting.
 */
package melvotra.geometry.objs;

/**
 * A geometry that wraps another one and adds meaning to it.
 */
public interface IProxyGeom extends IGeom
{
	public IGeom getBase();

	/** The same kind of proxy around another base. */
	public IProxyGeom modify(IGeom newBase);

	/** This proxy with nested proxies of its own kind removed, or null when it can not say. */
	public IProxyGeom collapse();
}
