/*
 * Bundles, for one dependency link kind, a way to stream the references a source object's value
 * holds and, optionally, a way to swap one of those references for another. The compact
 * constructor uses assertions to check that the link kind agrees with whether a replacement
 * function and a replacement filter are present. IReplaceDep's default replaceDependency reads the
 * current value, builds a replaced value and writes it back. ReplaceDep assembles an IReplaceDep
 * from four separate lambdas.
 */
package melvotra.dependencies;

import java.util.function.Predicate;
import java.util.stream.Stream;

import melvotra.gui.Mediator;

// A DepCallback represents a method for retrieving dependencies from an object
// of type SrcT.
public record DepCallback<MedT extends Mediator,SrcT,ValT,RefT>(
    DLink link,
    Class<RefT> refType,
    StreamRefs<MedT,SrcT,ValT,RefT> streamRefs,
    GetReplacementFilter<MedT,SrcT,RefT> getReplFilter,
    IReplaceDep<MedT,SrcT,ValT,RefT> replDep)
{
    public DepCallback
    {
        // Assertions run only when enabled with -ea. A link kind that requires replacement support
        // must be given a replacement function.
        assert !link.requiresReplacementSupport || replDep != null
        : String.format("When constructing a %s with %s.%s, the replacement function must be non-null.",
                        DepCallback.class.getSimpleName(),
                        DLink.class.getSimpleName(),
                        link.name());

        // A link kind that does not support replacement must have neither a replacement function
        // nor a filter.
        assert link.supportsReplacement || (replDep == null && getReplFilter == null)
        : String.format("When constructing a %s with %s.%s, the replacement function and filter should be null.",
                        DepCallback.class.getSimpleName(),
                        DLink.class.getSimpleName(),
                        link.name());

        // A filter without a replacement function has nothing to filter for, so it is rejected.
        assert replDep != null || getReplFilter == null
        : String.format("When constructing a %s with a null replacement function, the replacement filter should also null.",
                        DepCallback.class.getSimpleName());

        // WEAK is the only link kind allowed to have a replacement function with a null filter;
        // every other kind needs both.
        assert replDep == null || getReplFilter != null || link == DLink.WEAK
        : String.format("When constructing a %s with %s.%s and a non-null replacement function, the replacement filter must not be null.",
                        DepCallback.class.getSimpleName(),
                        DLink.class.getSimpleName(),
                        link.name());
    }

    public DepCallback(
        DLink link,
        Class<RefT> c,
        StreamRefs<MedT,SrcT,ValT,RefT> refs,
        Predicate<? super RefT> predicate,
        IReplaceDep<MedT,SrcT,ValT,RefT> dep)
    {
        // The fixed predicate is wrapped so it ignores the domain and the source. A null predicate
        // stays a null filter, so the assertions treat both constructors alike.
        this(link,c,refs, predicate != null ? (m,s)->predicate : null, dep);
    }

    @FunctionalInterface
    public interface GetValue<MedT extends Mediator,SrcT,ValT>
    {
        public abstract ValT get(MedT domain, SrcT src);
    }

    @FunctionalInterface
    public interface InsertUndoEntry<MedT extends Mediator,SrcT,RefT>
    {
        public abstract void insert(MedT domain, SrcT src, RefT ref);
    }

    @FunctionalInterface
    public interface SetValue<MedT extends Mediator,SrcT,ValT>
    {
        public abstract void set(MedT domain, SrcT src, ValT value);
    }

    @FunctionalInterface
    public interface ReplaceDependencyVal<MedT extends Mediator,SrcT,ValT,RefT>
    {
        public abstract ValT replace(MedT domain, SrcT src, ValT value, RefT old, RefT new_);
    }

    // The interface for retrieving the particular dependency
    // of a Source Object (SrcT) that this callback will
    // retrieve.
    @FunctionalInterface
    public interface StreamRefs<MedT extends Mediator,SrcT,ValT,RefT>
    {
        /**
         * The stream may yield nulls; DepList.add drops them before recording entries.
         */
        public abstract Stream<RefT> stream(MedT domain, SrcT src, ValT val);
    }

    // Supplies a filter over the candidate replacements for a reference
    // held by the given source object.
    @FunctionalInterface
    public interface GetReplacementFilter<MedT extends Mediator,SrcT,RefT>
    {
        /**
         * The filter can depend on the domain and source, so candidate replacements may differ per
         * source object.
         */
        public abstract Predicate<? super RefT> getReplacementFilter(MedT domain, SrcT src);
    }

    public interface IReplaceDep<MedT extends Mediator,SrcT,ValT,RefT>
    {
        public abstract ValT get(MedT domain, SrcT src);

        public abstract void set(MedT domain, SrcT src, ValT val);

        public abstract ValT replace(MedT domain, SrcT src, ValT val, RefT old, RefT new_);

        public abstract void insertUndoEntry(
            MedT domain,
            SrcT src,
            RefT old);

        /**
         * The order must be get, then replace, then set, because replace works on the value read
         * by get. insertUndoEntry is not called here, so recording undo is left to the caller.
         */
        default void replaceDependency(
            MedT domain,
            SrcT src,
            RefT old,
            RefT new_)
        {
            ValT val = get(domain,src);
            ValT newVal = replace(domain,src,val,old,new_);
            set(domain,src,newVal);
        }
    }

    /**
     * The four fields map one to one onto IReplaceDep's four abstract methods. replaceDependency
     * is inherited unchanged.
     */
    public record ReplaceDep<MedT extends Mediator,SrcT,ValT,RefT>(
        GetValue<MedT,SrcT,ValT> getValue,
        InsertUndoEntry<MedT,SrcT,RefT> insertUndoEntry,
        SetValue<MedT,SrcT,ValT> setValue,
        ReplaceDependencyVal<MedT,SrcT,ValT,RefT> replaceVal
    ) implements IReplaceDep<MedT,SrcT,ValT,RefT>
    {
        public ValT get(MedT domain, SrcT src) { return getValue.get(domain, src); }
        public void insertUndoEntry(MedT domain, SrcT src, RefT old) { insertUndoEntry.insert(domain,src,old); }
        public void set(MedT domain, SrcT src, ValT val) { setValue.set(domain,src,val); }
        public ValT replace(MedT domain, SrcT src, ValT val, RefT old, RefT new_) {
            return replaceVal.replace(domain,src,val,old,new_);
        }
    }
}
