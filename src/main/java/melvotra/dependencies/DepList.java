/*
 * Gathers, for one domain, the links produced by running a callback's streamRefs over a source
 * object's value, as flat source, reference and callback entries. add skips null values and null
 * references and asserts that the link kind suits the source. getLinks exposes the accumulated
 * list, and reset empties it so the same instance can gather again.
 */
package melvotra.dependencies;

import java.util.ArrayList;
import java.util.List;

import melvotra.gui.IDomainObject;
import melvotra.gui.Mediator;

public class DepList<MedT extends Mediator>
{
    private final MedT d_domain;
    private final DepSnapshot$ICallback d_snapshotCallback;
    private final List<Entry<MedT>> d_links;

    public DepList(MedT domain, DepSnapshot$ICallback callback)
    {
        d_domain = domain;
        d_snapshotCallback = callback;
        // The capacity of 5 is only a sizing hint; the list grows as needed.
        d_links = new ArrayList<>(5);
    }

    public <SrcT,ValT,T> void add(
        SrcT src,
        ValT value,
        DepCallback<MedT,SrcT,ValT,T> callback)
    {
        // A null value contributes no links and also skips every assertion below.
        if(value == null) return;

        assert callback != null;

        // Link kinds flagged as requiring a domain object accept only IDomainObject sources.
        assert !callback.link().requiresDomainObj
            || src instanceof IDomainObject
            : String.format("Use of %s.%s requires the source object to be an %s. Instead, it was a %s",
                            DLink.class.getSimpleName(),
                            callback.link().name(),
                            IDomainObject.class.getSimpleName(),
                            src.getClass().getSimpleName());

        // A STRONG link is refused when the snapshot callback reports that the domain must keep at
        // least one instance of the source's kind.
        assert callback.link() != DLink.STRONG
            || !d_snapshotCallback.getDomainRequiresAtLeastOne(src)
            : String.format("%s cannot use %s.%s for its dependencies, because the domain requires at least one %s instance.",
                            src.getClass().getSimpleName(),
                            DLink.class.getSimpleName(),
                            callback.link().name(),
                            src.getClass().getSimpleName());

        // Each non-null reference becomes its own Entry, so duplicate references give duplicate
        // entries.
        callback.streamRefs().stream(d_domain,src,value)
            .filter(ref -> ref != null)
            .map(ref -> new Entry<>(src,ref,callback))
            .forEach(d_links::add);
    }

    public List<Entry<MedT>> getLinks()
    {
        // Returns the internal list itself, so later add and reset calls change what the caller
        // holds.
        return d_links;
    }

    public void reset()
    {
        d_links.clear();
    }

    /**
     * The source and reference are stored as Object, so the callback's type parameters are lost
     * and users must cast.
     */
    public static record Entry<MedT extends Mediator>(
        Object src,
        Object ref,
        DepCallback<MedT,?,?,?> callback
    ) {}
}
