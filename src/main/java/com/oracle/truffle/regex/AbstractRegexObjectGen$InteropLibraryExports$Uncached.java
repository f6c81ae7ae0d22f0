/*
 * Serves the same three interop messages for AbstractRegexObject receivers, for callers that have
 * no node to adopt it. Each message runs behind a TruffleBoundary. The instance refuses adoption
 * and reports megamorphic cost. As in the cached form, the receiver's concrete class is fixed at
 * construction, and every message asserts exact acceptance before it forwards to the receiver.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(AbstractRegexObject.class)
public class AbstractRegexObjectGen$InteropLibraryExports$Uncached extends InteropLibrary {

    /**
     * Concrete class of the receiver given to the constructor; accepts requires an exact match
     * with it.
     */
    private final Class<? extends AbstractRegexObject> receiverClass_;

    protected AbstractRegexObjectGen$InteropLibraryExports$Uncached(Object receiver) {
        this.receiverClass_ = ((AbstractRegexObject) receiver).getClass();
    }

    /**
     * The boundary stops the compiler from inlining this check into compiled callers.
     */
    @TruffleBoundary
    @Override
    public boolean accepts(Object receiver_) {
        assert receiver_.getClass() != this.receiverClass_ || AbstractRegexObjectGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        return CompilerDirectives.isExact(receiver_, receiverClass_);
    }

    @Override
    public final boolean isAdoptable() {
        // Returning false keeps this instance out of any node tree, so one instance can be shared
        // by callers without a parent.
        return false;
    }

    @Override
    public final NodeCost getCost() {
        // Megamorphic cost marks this as the fully generic path with no receiver-specific
        // specialization.
        return NodeCost.MEGAMORPHIC;
    }

    @TruffleBoundary
    @Override
    public boolean hasLanguage(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // A plain cast is used here; with assertions enabled, the assert above has already
        // confirmed the exact class.
        AbstractRegexObject receiver__ = (AbstractRegexObject) receiver_;
        return receiver__.hasLanguage();
    }

    @TruffleBoundary
    @Override
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        AbstractRegexObject receiver__ = (AbstractRegexObject) receiver_;
        return receiver__.getLanguage();
    }

    @TruffleBoundary
    @Override
    public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
        // The allowSideEffects flag is handed unchanged to the receiver, which decides what the
        // display string may compute.
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        AbstractRegexObject receiver__ = (AbstractRegexObject) receiver_;
        return receiver__.toDisplayString(allowSideEffects);
    }

}
