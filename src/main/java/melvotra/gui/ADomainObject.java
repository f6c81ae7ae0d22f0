package melvotra.gui;

/**
 * Useful base for classes which belong to a particular Domain object.
 */
public class ADomainObject<T extends Mediator> implements Cloneable, IDomainObject<T>{
	
	/**
	 * The domain this object belongs to. Not serialized, and cleared on clone.
	 */
	private transient T d_domain;

	public T getDomain()
	{
		return d_domain;
	}

	@Override
	public void setDomain(T domain)
	{
		d_domain = domain;
	}

	@Override
	public Object clone()
	{
		try {
			
			ADomainObject result = (ADomainObject)super.clone();

			// The copy belongs to no domain until setDomain is called on it.
			result.d_domain = null;
			
			return result;
		} 
		catch (CloneNotSupportedException e) {
			// Unreachable because this class implements Cloneable. With assertions off, the method
			// returns null.
			assert false;
			return null;
		}
	}
}
