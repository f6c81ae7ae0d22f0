/*
 * Converts a value to a TruffleString for a node whose state and caches live in fields of the
 * caller node passed to execute, not in this object. execute reads a 4-bit state and tries each
 * active case in turn; on a miss it drops compiled code, and executeAndSpecialize picks the case,
 * creates and stores the helper nodes it needs, and sets its bit. The cached interop case grows a
 * list of at most three Coerce0Data entries by compareAndSet; when a value cannot fit, the list is
 * dropped and the uncached library serves all later interop strings. Any other value raises
 * UnsupportedSpecializationException.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.strings.TruffleString.FromJavaStringNode;
import com.oracle.truffle.api.strings.TruffleString.SwitchEncodingNode;
import com.oracle.truffle.js.nodes.JSGuards;

import java.lang.invoke.VarHandle;
import java.util.Objects;

@GeneratedBy(TRegexUtil.InteropToStringNode.class)
@DenyReplace
final class TRegexUtilFactory$InteropToStringNodeGen$Inlined extends TRegexUtil.InteropToStringNode {

    /**
     * Bits of the caller's state: 0b1 Java String, 0b10 TruffleString, 0b100 cached interop list,
     * 0b1000 uncached interop.
     */
    private final StateField state0;
    /**
     * Shared by coerceDirect and both coerce cases; every write is guarded by a null check, so
     * once set it is only read.
     */
    private final ReferenceField<SwitchEncodingNode> switchEncoding;
    private final ReferenceField<FromJavaStringNode> fromJavaStringNode;
    /**
     * Head of the Coerce0Data list, newest first; set to null when the uncached case takes over.
     */
    private final ReferenceField<TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data> coerce0Cache;

    /**
     * When assertions are disabled for the class, the constructor skips its target class check.
     */
    private static final boolean assertionsOff = !TRegexUtilFactory.class.desiredAssertionStatus();

    /**
     * The indexes pick which of the target's reserved slots each accessor is bound to: 0 for the
     * state, 1 to 3 for the references.
     */
    TRegexUtilFactory$InteropToStringNodeGen$Inlined(InlineTarget target) {
        // Fails only when assertions are on and the target class is neither InteropToStringNode
        // nor a supertype of it.
        if (!assertionsOff && !target.getTargetClass().isAssignableFrom(TRegexUtil.InteropToStringNode.class)) {
            throw new AssertionError();
        }
        // Four bits are reserved, one per case flag tested below.
        this.state0 = target.getState(0, 4);
        this.switchEncoding = target.getReference(1, SwitchEncodingNode.class);
        this.fromJavaStringNode = target.getReference(2, FromJavaStringNode.class);
        this.coerce0Cache = target.getReference(3, TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data.class);
    }

    /**
     * The order of checks follows the specializations: a Java String, then a TruffleString, then
     * an interop string through a cached library and last through the uncached one.
     */
    @Override
    @ExplodeLoop
    public TruffleString execute(Node node, Object raw) {
        // Zero means nothing has been specialized yet, so control goes straight to
        // executeAndSpecialize.
        int state_ = state0.get(node);
        if (state_ != 0 /* is-active */) {
            if ((state_ & 0b1) != 0 /* is-active coerceJavaString(String, FromJavaStringNode) */ && raw instanceof String) {
                String raw_ = (String) raw;
                FromJavaStringNode fromJavaStringNode_ = fromJavaStringNode.get(node);
                // The field is checked for null even with the bit set, because the bit alone does
                // not prove the field is visible. A null falls through to specialization instead
                // of failing.
                if (fromJavaStringNode_ != null) {
                    return TRegexUtil.InteropToStringNode.coerceJavaString(raw_, fromJavaStringNode_);
                }
            }
            // A TruffleString with bit 0b10 clear passes the interop checks below too, since both
            // exclude TruffleString, and ends in executeAndSpecialize.
            if ((state_ & 0b10) != 0 /* is-active coerceDirect(TruffleString, SwitchEncodingNode) */ && raw instanceof TruffleString) {
                TruffleString raw1 = (TruffleString) raw;
                SwitchEncodingNode switchEncoding_ = this.switchEncoding.get(node);
                if (switchEncoding_ != null) {
                    return TRegexUtil.InteropToStringNode.coerceDirect(raw1, switchEncoding_);
                }
            }
            // One test of both interop bits skips the whole interop block when neither is set.
            if ((state_ & 0b1100) != 0 /* is-active cached or uncached coerce(Object, InteropLibrary, SwitchEncodingNode) */) {
                if ((state_ & 0b100) != 0 /* is-active cached coerce(Object, InteropLibrary, SwitchEncodingNode) */) {
                    // @ExplodeLoop can unroll this walk because executeAndSpecialize never lets
                    // the list grow past three entries.
                    TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data s1_ = this.coerce0Cache.get(node);
                    while (s1_ != null) {
                        // Re-read on each pass; while it is null no entry can match, and the walk
                        // ends in specialization.
                        SwitchEncodingNode switchEncoding_1 = this.switchEncoding.get(node);
                        if (switchEncoding_1 != null) {
                            // Each entry only handles values its own library accepts. Excluding
                            // TruffleString keeps this path apart from coerceDirect.
                            if ((s1_.objs_.accepts(raw)) && !JSGuards.isTruffleString(raw)
                                            && s1_.objs_.isString(raw)) {
                                return TRegexUtil.InteropToStringNode.coerce(raw, s1_.objs_, switchEncoding_1);
                            }
                        }
                        s1_ = s1_.next_;
                    }
                }
                // The node is made the encapsulating node so uncached interop calls see it as
                // their location. The finally block restores the previous node even when coerce
                // throws.
                if ((state_ & 0b1000) != 0 /* is-active uncached coerce(Object, InteropLibrary, SwitchEncodingNode) */) {
                    EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
                    Node prev_ = encapsulating_.set(node);
                    try {
                        SwitchEncodingNode switchEncoding_2 = this.switchEncoding.get(node);
                        if (switchEncoding_2 != null) {
                            // No accepts test is made here, because the uncached library from
                            // getUncached() is not tied to one receiver.
                            if (!JSGuards.isTruffleString(raw) && TRegexUtilFactory.INTEROP_LIBRARY_.getUncached().isString(raw)) {
                                {
                                    return coerceBoundary(state_, node, raw, switchEncoding_2);
                                }
                            }
                        }
                    } finally {
                        encapsulating_.set(prev_);
                    }
                }
            }
        }
        // Nothing active matched, so compiled code is invalidated and the value is specialized in
        // the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, raw);
    }

    /**
     * The boundary keeps the uncached library call out of compiled code.
     */
    @TruffleBoundary
    private TruffleString coerceBoundary(int state, Node node, Object raw, SwitchEncodingNode switchEncoding) {
        return TRegexUtil.InteropToStringNode.coerce(raw, TRegexUtilFactory.INTEROP_LIBRARY_.getUncached(), switchEncoding);
    }

    /**
     * Runs in the interpreter after a miss: it picks the first case whose guard holds, stores what
     * that case needs, sets its bit and returns that case's result directly. Example: a first call
     * with a Java String inserts a FromJavaStringNode, sets state 0b1 and converts; later Strings
     * take the fast path in execute.
     */
    private TruffleString executeAndSpecialize(Node node, Object raw) {
        int state = state0.get(node);
        if (raw instanceof String) {
            String raw_ = (String) raw;
            FromJavaStringNode fromJavaStringNode_;
            // Every String that reaches here gets a new FromJavaStringNode, which overwrites the
            // field; switchEncoding, by contrast, is reused once set.
            fromJavaStringNode_ = node.insert(FromJavaStringNode.create());
            Objects.requireNonNull(fromJavaStringNode_, "Specialization 'coerceJavaString(String, FromJavaStringNode)' cache 'fromJavaStringNode' returned a 'null' default value. " +
                            "The cache initializer must never return a default value for this cache. " +
                            "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence makes the inserted node's writes visible before the reference is published
            // to readers that do not synchronize.
            VarHandle.storeStoreFence();
            this.fromJavaStringNode.set(node, fromJavaStringNode_);
            // The bit is set only after the field is stored, so a reader that sees the bit
            // normally finds the field.
            this.state0.set(node, state = state | 0b1 /* add-active coerceJavaString(String, FromJavaStringNode) */);
            return TRegexUtil.InteropToStringNode.coerceJavaString(raw_, fromJavaStringNode_);
        }
        if (raw instanceof TruffleString) {
            TruffleString raw1 = (TruffleString) raw;
            SwitchEncodingNode switchEncoding1;
            SwitchEncodingNode switchEncoding_2 = this.switchEncoding.get(node);
            if (switchEncoding_2 != null) {
                switchEncoding1 = switchEncoding_2;
            } else {
                switchEncoding1 = node.insert(SwitchEncodingNode.create());
                if (switchEncoding1 == null) {
                    throw new IllegalStateException("Specialization 'coerceDirect(TruffleString, SwitchEncodingNode)' contains a shared cache with name 'switchEncoding' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // switchEncoding is shared by coerceDirect and both coerce paths. Only the first one
            // to create it stores it, and later paths reuse it.
            if (this.switchEncoding.get(node) == null) {
                VarHandle.storeStoreFence();
                this.switchEncoding.set(node, switchEncoding1);
            }
            // Other bits are kept: state 0b1 becomes 0b11, so Strings and TruffleStrings both stay
            // on the fast path.
            this.state0.set(node, state = state | 0b10 /* add-active coerceDirect(TruffleString, SwitchEncodingNode) */);
            return TRegexUtil.InteropToStringNode.coerceDirect(raw1, switchEncoding1);
        }
        // Once the uncached coerce is active, the cached list is neither searched nor grown again.
        if ((state & 0b1000) == 0 /* is-not-active uncached coerce(Object, InteropLibrary, SwitchEncodingNode) */) {
            while (true) {
                // Counts entries walked before a match or the end, so with no match it equals the
                // list length.
                int count0_ = 0;
                // The head read here is the expected value for the compareAndSet below. It also
                // becomes the next of any new entry.
                TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data cur = this.coerce0Cache.getVolatile(node);
                TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data head = cur;
                do {
                    if (cur == null) {
                        break;
                    }
                    // With switchEncoding still null no entry can match, and the walk runs to the
                    // end of the list.
                    if ((this.switchEncoding.get(node)) != null) {
                        if ((cur.objs_.accepts(raw)) && !JSGuards.isTruffleString(raw)
                                        && cur.objs_.isString(raw)) {
                            break;
                        }
                    }
                    cur = cur.next_;
                    count0_++;
                } while (true);
                // No entry matched, so a new library is created for this value. For example, with
                // three entries already present, count0_ is 3 and nothing is added.
                if (cur == null && !JSGuards.isTruffleString(raw)) {
                    InteropLibrary objs1;
                    // A library specialized to raw is created first, because isString must be
                    // asked of it before deciding to build an entry.
                    objs1 = node.insert(TRegexUtilFactory.INTEROP_LIBRARY_.create(raw));
                    // At most three cached libraries are kept. A fourth kind of string falls
                    // through to the uncached path.
                    if (objs1.isString(raw) && count0_ < 3) {
                        cur = node.insert(new TRegexUtilFactory.InteropToStringNodeGen.Coerce0Data(head));
                        Objects.requireNonNull(cur.insert(objs1), "Specialization 'coerce(Object, InteropLibrary, SwitchEncodingNode)' cache 'objs' returned a 'null' default value. " +
                                        "The cache initializer must never return a default value for this cache. " +
                                        "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Set before the compareAndSet, so no reader can find the new entry
                        // without its library.
                        cur.objs_ = objs1;
                        SwitchEncodingNode switchEncoding1;
                        SwitchEncodingNode switchEncoding_ = this.switchEncoding.get(node);
                        if (switchEncoding_ != null) {
                            switchEncoding1 = switchEncoding_;
                        } else {
                            switchEncoding1 = cur.insert(SwitchEncodingNode.create());
                            if (switchEncoding1 == null) {
                                throw new IllegalStateException("Specialization 'coerce(Object, InteropLibrary, SwitchEncodingNode)' contains a shared cache with name 'switchEncoding' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        if (this.switchEncoding.get(node) == null) {
                            this.switchEncoding.set(node, switchEncoding1);
                        }
                        // the cache head changed concurrently, so search again
                        if (!this.coerce0Cache.compareAndSet(node, head, cur)) {
                            // The continue restarts the whole search with a fresh head. The new
                            // entry is dropped and the state is left unchanged.
                            continue;
                        }
                        // Bit 0b100 is set only after a successful compareAndSet, when the entry
                        // is already reachable from the head.
                        this.state0.set(node, state = state | 0b100 /* add-active cached coerce(Object, InteropLibrary, SwitchEncodingNode) */);
                    }
                }
                // cur is either the entry that matched or the one just added.
                if ((cur) != null) {
                    // Read again because the shared switchEncoding may have been stored just above
                    // for a new entry.
                    return TRegexUtil.InteropToStringNode.coerce(raw, cur.objs_, this.switchEncoding.get(node));
                }
                // The value is not a string, or the limit was reached. Control falls through to
                // the uncached path.
                break;
            }
        }
        // Reached when the uncached case is already active, when raw matched no entry and none
        // could be added, or when raw is not an interop string; the last ends in the exception
        // below.
        InteropLibrary objs;
        SwitchEncodingNode switchEncoding;
        {
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            Node prev_ = encapsulating_.set(node);
            try {
                if (!JSGuards.isTruffleString(raw)) {
                    // The same receiver-free uncached library that execute and coerceBoundary use
                    // on later calls.
                    objs = TRegexUtilFactory.INTEROP_LIBRARY_.getUncached();
                    if (objs.isString(raw)) {
                        SwitchEncodingNode switchEncoding1;
                        SwitchEncodingNode switchEncoding_ = this.switchEncoding.get(node);
                        if (switchEncoding_ != null) {
                            switchEncoding1 = switchEncoding_;
                        } else {
                            switchEncoding1 = node.insert(SwitchEncodingNode.create());
                            if (switchEncoding1 == null) {
                                throw new IllegalStateException("Specialization 'coerce(Object, InteropLibrary, SwitchEncodingNode)' contains a shared cache with name 'switchEncoding' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                            }
                        }
                        if (this.switchEncoding.get(node) == null) {
                            VarHandle.storeStoreFence();
                            this.switchEncoding.set(node, switchEncoding1);
                        }
                        switchEncoding = switchEncoding1;
                        {
                            // The cached list is discarded when switching to uncached. The mask
                            // 0xfffffffb clears bit 0b100, and bit 0b1000 is set in its place.
                            coerce0Cache.set(node, null);
                            this.state0.set(node, state = state & 0xfffffffb | 0b1000 /* add-active uncached coerce(Object, InteropLibrary, SwitchEncodingNode), remove-active cached coerce(Object, InteropLibrary, SwitchEncodingNode) */);
                            return TRegexUtil.InteropToStringNode.coerce(raw, objs, switchEncoding);
                        }
                    }
                }
            } finally {
                encapsulating_.set(prev_);
            }
        }
        // raw is neither a String, a TruffleString, nor an interop string.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null}, node, raw);
    }

    /**
     * This instance is not part of the tree. Children are inserted into the passed node instead.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
