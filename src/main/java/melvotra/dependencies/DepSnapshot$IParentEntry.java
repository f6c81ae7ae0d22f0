package melvotra.dependencies;

/**
 * A parent recorded against an object in the snapshot.
 */
public interface DepSnapshot$IParentEntry
{
	/**
	 * The parent object, i.e. the dependent side of the link.
	 */
	Object getSource();

	/**
	 * May be null if the link type is unknown
	 */
	DLink link();
}
