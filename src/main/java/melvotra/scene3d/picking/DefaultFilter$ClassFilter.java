/*
 * Accepts a class that equals or is a subtype of any listed type; with no types listed, every
 * class is rejected.
 */
package melvotra.scene3d.picking;

import melvotra.util.APredicate;

public class DefaultFilter$ClassFilter extends APredicate<Class<?>>
{
	private static final long serialVersionUID = -3789794427469121500L;
	
	private final Class<?>[] d_types;
	
	public DefaultFilter$ClassFilter(Class<?>... types)
	{
		d_types=types;
	}
	@Override public boolean test(Class<?> t)
	{
		for (Class<?> test:d_types)
		{
			if (test.isAssignableFrom(t))
			{
				return true;
			}
		}
		return false;
	}
}
