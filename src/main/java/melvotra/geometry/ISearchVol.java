/*
 * Gives the R-tree one interface for growing, copying and sizing bounding volumes. Its nodes can
 * then merge their children's volumes and compare their padded volumes without knowing the
 * concrete box type.
 */
package melvotra.geometry;

/**
 * A bounding volume kept by the R-tree: it can grow to cover another volume, be copied, and
 * report a volume that stays positive for flat boxes.
 */
public interface ISearchVol extends Cloneable
{
	/** Grows this volume to also cover v. */
	void add(ISearchVol v);

	/** False for an empty volume (nothing added yet). */
	boolean isValid();

	/** The volume with every extent padded by a small epsilon, so flat boxes still compare. */
	double volumeEps();

	ISearchVol clone();
}
