/*
 * Answers the interop messages hasLanguage, getLanguage and toDisplayString for
 * AbstractRegexObject receivers by forwarding each one to the receiver's method of the same name.
 * The constructor records the concrete class of the first receiver. After that, accepts admits
 * only receivers of exactly that class. Each message asserts acceptance before casting, so callers
 * must check accepts first.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnsupportedMessageException;

@GeneratedBy(AbstractRegexObject.class)
public class AbstractRegexObjectGen$InteropLibraryExports$Cached extends InteropLibrary {

    /**
     * Concrete class of the receiver seen at construction; it never changes afterwards, so a
     * receiver of another subclass is rejected rather than served by this instance.
     */
    private final Class<? extends AbstractRegexObject> receiverClass_;

    protected AbstractRegexObjectGen$InteropLibraryExports$Cached(Object receiver) {
        this.receiverClass_ = ((AbstractRegexObject) receiver).getClass();
    }

    @Override
    public boolean accepts(Object receiver_) {
        // Fails only when the class matches and the receiver also reports a dynamic dispatch
        // target, which this export does not expect.
        assert receiver_.getClass() != this.receiverClass_ || AbstractRegexObjectGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver_) == null : "Invalid library export. Exported receiver with dynamic dispatch found but not expected.";
        // isExact compares classes exactly, so a subclass of receiverClass_ yields false even
        // though it is an AbstractRegexObject.
        return CompilerDirectives.isExact(receiver_, receiverClass_);
    }

    @Override
    public boolean hasLanguage(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // castExact lets the compiler assume the exact receiver class, which is sound only because
        // accepts was checked before this call.
        AbstractRegexObject receiver__ = (AbstractRegexObject) CompilerDirectives.castExact(receiver_, receiverClass_);
        return receiver__.hasLanguage();
    }

    @Override
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
        // Any UnsupportedMessageException from the receiver's getLanguage passes through
        // unchanged.
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        AbstractRegexObject receiver__ = (AbstractRegexObject) CompilerDirectives.castExact(receiver_, receiverClass_);
        return receiver__.getLanguage();
    }

    @Override
    public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        AbstractRegexObject receiver__ = (AbstractRegexObject) CompilerDirectives.castExact(receiver_, receiverClass_);
        return receiver__.toDisplayString(allowSideEffects);
    }

}
