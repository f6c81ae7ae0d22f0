package melvotra.dependencies;

/**
 * For instance you could find all (parent, link, child) instances given the parent type and a test on the child.
 */
public interface DepSnapshot$RefConsumer<SrcT, TargetT>
{
	/**
	 * link is null when src was reached through an indirect entry.
	 */
	void accept(SrcT src, DLink link, TargetT target);
}
