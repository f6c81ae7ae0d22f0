/*
 * Checked exception for manipulation steps that fail, created with or without a message.
 */
package melvotra.geometry.manip;

/**
 * Thrown when a manipulation step can not be applied to the geometry.
 */
public class ManipException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ManipException()
	{
		super();
	}

	public ManipException(String msg)
	{
		super(msg);
	}
}
