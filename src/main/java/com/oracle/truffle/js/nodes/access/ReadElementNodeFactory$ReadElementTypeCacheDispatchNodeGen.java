/*
 * Dispatches an element read of a target at an index to one of five read methods on
 * ReadElementTypeCacheDispatchNode: two for JS dynamic objects, two for TruffleStrings, and
 * doOther for any other target through a guarded handler built for it. The two executeExpectReturn
 * overloads, one for a boxed index and one for a primitive long index, read the state bits and
 * cached children and try the active cases in a fixed order. On a miss they fall back to
 * executeAndSpecialize, which creates children, sets bits and then reads. Three shared child
 * fields are each written once, and the doOther chain is grown only by compare-and-set. getCost
 * and getIntrospectionData only read that same state.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.access.ReadElementNode.GuardedReadElementTypeCacheNode;
import com.oracle.truffle.js.nodes.access.ReadElementNode.JSObjectReadElementTypeCacheNode;
import com.oracle.truffle.js.nodes.access.ReadElementNode.StringReadElementTypeCacheNode;
import com.oracle.truffle.js.nodes.access.ReadElementNodeFactory.ReadElementTypeCacheDispatchNodeGen.OtherData;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Routes an element read to a type-specific handler chosen by the kind of target. The handlers are
 * a JS object handler, a string handler, or a chain of guarded handlers for other targets.
 * Specializations are recorded as bits in state.
 */
@GeneratedBy(ReadElementNode.ReadElementTypeCacheDispatchNode.class)
final class ReadElementNodeFactory$ReadElementTypeCacheDispatchNodeGen extends ReadElementNode.ReadElementTypeCacheDispatchNode implements Provider {

    // The field name is looked up reflectively and must match the field below.
    static final ReferenceField<OtherData> OTHER_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "other_cache", OtherData.class);
    /**
     * The bitset of active specializations. It is only read on fast paths and only changed in
     * executeAndSpecialize.
     */
    private @CompilationFinal int state;
    /**
     * Shared by doJSObjectLongIndex and doJSObject and written at most once. It is stored only
     * after it has returned true for some target, so a non-null value means a working, adopted
     * child.
     */
    private @Child IsJSDynamicObjectNode isObjectNode;
    /**
     * Also shared by both JS object cases. It is created and stored only on a path where
     * isObjectNode accepted the target.
     */
    private @Child JSObjectReadElementTypeCacheNode objectHandler;
    /**
     * Shared by doStringLongIndex and doString. It is written once, on the first TruffleString
     * target that reaches executeAndSpecialize.
     */
    private @Child StringReadElementTypeCacheNode stringHandler;
    /**
     * The head of a singly linked chain of doOther entries. It is replaced only through
     * OTHER_CACHE_UPDATER.compareAndSet.
     */
    private @Child @UnsafeAccessedField OtherData other_cache;

    /**
     * All fields start null and state starts at 0, so the first call on a new node always takes
     * the slow path. Instances are made only through create().
     */
    private ReadElementNodeFactory$ReadElementTypeCacheDispatchNodeGen() {
    }

    /**
     * Handles a boxed index. It only reads fields; a miss leads to executeAndSpecialize, which may
     * change state for later calls.
     */
    @Override
    @ExplodeLoop
    protected Object executeExpectReturn(Object target, Object index, Object defaultValue, Object receiver, ReadElementNode node, int factoryInfo) {
        // The state is read once into a local. Every test in this call therefore sees the same
        // bits, even if another thread specializes the node at the same time.
        int stateValue = state;
        if (stateValue != 0) /* Is-active */ {
            // Each state bit enables one specialization: 0b1 doJSObjectLongIndex, 0b10 doJSObject,
            // 0b100 doStringLongIndex, 0b1000 doString, 0b10000 doOther. A state of 0 means
            // nothing is specialized yet.
            if ((stateValue & 0b11) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) || doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */) {
                // Only a boxed Long picks the long-index variant here. Any other index type,
                // including Integer, falls to doJSObject.
                if ((stateValue & 0b1) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */ && index instanceof Long) {
                    // The unboxed value goes to doJSObjectLongIndex, whose index parameter is a
                    // primitive long.
                    long indexLong_ = (long) index;
                    IsJSDynamicObjectNode isObject__ = this.isObjectNode;
                    // Children are copied to locals and null-checked even when their state bit is
                    // set. A field not yet visible to this thread then leads to specialization
                    // instead of a NullPointerException.
                    if (isObject__ != null) {
                        JSObjectReadElementTypeCacheNode objectHandler__ = this.objectHandler;
                        if (objectHandler__ != null) {
                            // A false result only skips the object case and lets the string and
                            // doOther checks run. For example, with state 0b1, a JS object read
                            // with an Integer index matches no case, and the slow path then adds
                            // 0b10.
                            if (isObject__.executeBoolean(target)) {
                                return ReadElementNode.ReadElementTypeCacheDispatchNode.doJSObjectLongIndex(target, indexLong_, defaultValue, receiver, node, factoryInfo, isObject__, objectHandler__);
                            }
                        }
                    }
                }
                // This is reached for a non-Long index, or when only the generic object case is
                // active. A Long index still fits here, because doJSObject takes its index as
                // Object.
                if ((stateValue & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */) {
                    IsJSDynamicObjectNode isObject__ = this.isObjectNode;
                    if (isObject__ != null) {
                        JSObjectReadElementTypeCacheNode objectHandler__ = this.objectHandler;
                        if (objectHandler__ != null) {
                            if (isObject__.executeBoolean(target)) {
                                return ReadElementNode.ReadElementTypeCacheDispatchNode.doJSObject(target, index, defaultValue, receiver, node, factoryInfo, isObject__, objectHandler__);
                            }
                        }
                    }
                }
            }
            if ((stateValue & 0b1100) != 0 /* is-active doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) || doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */) {
                // The string cases need no guard node. An instanceof test on the target is enough,
                // and one cast serves both variants.
                if (target instanceof TruffleString) {
                    TruffleString targetTruffleString_ = (TruffleString) target;
                    if ((stateValue & 0b100) != 0 /* is-active doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */ && index instanceof Long) {
                        long indexLong__ = (long) index;
                        StringReadElementTypeCacheNode stringHandler__ = this.stringHandler;
                        if (stringHandler__ != null) {
                            // With state 0b100 and a TruffleString read at Long 3, this branch
                            // calls doStringLongIndex with the primitive 3.
                            return ReadElementNode.ReadElementTypeCacheDispatchNode.doStringLongIndex(targetTruffleString_, indexLong__, defaultValue, receiver, node, factoryInfo, stringHandler__);
                        }
                    }
                    if ((stateValue & 0b1000) != 0 /* is-active doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */) {
                        StringReadElementTypeCacheNode stringHandler__ = this.stringHandler;
                        if (stringHandler__ != null) {
                            return ReadElementNode.ReadElementTypeCacheDispatchNode.doString(targetTruffleString_, index, defaultValue, receiver, node, factoryInfo, stringHandler__);
                        }
                    }
                }
            }
            // The chain is only walked when the doOther bit is set. A target that no entry's guard
            // accepts falls through to the slow path, which may add a new entry.
            if ((stateValue & 0b10000) != 0 /* is-active doOther(Object, Object, Object, Object, ReadElementNode, int, GuardedReadElementTypeCacheNode) */) {
                OtherData s1_ = this.other_cache;
                // @ExplodeLoop unrolls this chain walk in compiled code. The first entry whose
                // guard accepts the target handles the read.
                while (s1_ != null) {
                    // Each guard is asked in turn. The first handler that accepts wins, so an
                    // older entry that would also accept is never reached.
                    if (s1_.otherHandler_.guard(target)) {
                        return ReadElementNode.ReadElementTypeCacheDispatchNode.doOther(target, index, defaultValue, receiver, node, factoryInfo, s1_.otherHandler_);
                    }
                    s1_ = s1_.next_;
                }
            }
        }
        // Reaching here means no active specialization accepted the arguments. Compiled code is
        // invalidated before state changes, so it is recompiled against the new bits.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The index is passed in its original boxed form, so executeAndSpecialize can still tell a
        // Long apart from other index types.
        return executeAndSpecialize(target, index, defaultValue, receiver, node, factoryInfo);
    }

    /**
     * Handles a primitive long index. The same bits and order apply, but the `instanceof Long`
     * tests are not needed because the index is already a long.
     */
    @Override
    @ExplodeLoop
    protected Object executeExpectReturn(Object target, long index, Object defaultValue, Object receiver, ReadElementNode node, int factoryInfo) {
        // As in the boxed overload, a single snapshot of state drives every test in this call.
        int stateValue = state;
        if (stateValue != 0) /* Is-active */ {
            // The check order matches the other overload: long-index JS object, generic JS object,
            // the two string variants, then the doOther chain.
            if ((stateValue & 0b11) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) || doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */) {
                if ((stateValue & 0b1) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */) {
                    IsJSDynamicObjectNode isObject__ = this.isObjectNode;
                    if (isObject__ != null) {
                        JSObjectReadElementTypeCacheNode objectHandler__ = this.objectHandler;
                        if (objectHandler__ != null) {
                            if (isObject__.executeBoolean(target)) {
                                return ReadElementNode.ReadElementTypeCacheDispatchNode.doJSObjectLongIndex(target, index, defaultValue, receiver, node, factoryInfo, isObject__, objectHandler__);
                            }
                        }
                    }
                }
                if ((stateValue & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */) {
                    IsJSDynamicObjectNode isObject__ = this.isObjectNode;
                    if (isObject__ != null) {
                        JSObjectReadElementTypeCacheNode objectHandler__ = this.objectHandler;
                        if (objectHandler__ != null) {
                            if (isObject__.executeBoolean(target)) {
                                // The primitive index is boxed to a Long here, because doJSObject
                                // takes its index as Object.
                                return ReadElementNode.ReadElementTypeCacheDispatchNode.doJSObject(target, index, defaultValue, receiver, node, factoryInfo, isObject__, objectHandler__);
                            }
                        }
                    }
                }
            }
            if ((stateValue & 0b1100) != 0 /* is-active doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) || doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */) {
                if (target instanceof TruffleString) {
                    TruffleString targetTruffleString_ = (TruffleString) target;
                    // No index type test is needed here, so doStringLongIndex is tried first
                    // whenever its bit is set.
                    if ((stateValue & 0b100) != 0 /* is-active doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */) {
                        StringReadElementTypeCacheNode stringHandler__ = this.stringHandler;
                        if (stringHandler__ != null) {
                            return ReadElementNode.ReadElementTypeCacheDispatchNode.doStringLongIndex(targetTruffleString_, index, defaultValue, receiver, node, factoryInfo, stringHandler__);
                        }
                    }
                    if ((stateValue & 0b1000) != 0 /* is-active doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */) {
                        StringReadElementTypeCacheNode stringHandler__ = this.stringHandler;
                        if (stringHandler__ != null) {
                            // The long index is boxed to fit doString's Object parameter.
                            return ReadElementNode.ReadElementTypeCacheDispatchNode.doString(targetTruffleString_, index, defaultValue, receiver, node, factoryInfo, stringHandler__);
                        }
                    }
                }
            }
            if ((stateValue & 0b10000) != 0 /* is-active doOther(Object, Object, Object, Object, ReadElementNode, int, GuardedReadElementTypeCacheNode) */) {
                OtherData s1_ = this.other_cache;
                while (s1_ != null) {
                    if (s1_.otherHandler_.guard(target)) {
                        // doOther also takes an Object index, so the long is boxed at this call.
                        return ReadElementNode.ReadElementTypeCacheDispatchNode.doOther(target, index, defaultValue, receiver, node, factoryInfo, s1_.otherHandler_);
                    }
                    s1_ = s1_.next_;
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The long is boxed to a Long for the Object parameter. The `instanceof Long` tests in
        // executeAndSpecialize then choose a long-index case for it.
        return executeAndSpecialize(target, index, defaultValue, receiver, node, factoryInfo);
    }

    /**
     * Chooses and records the first specialization that accepts the arguments, creates its shared
     * children on first use, and then performs the read.
     */
    private Object executeAndSpecialize(Object target, Object index, Object defaultValue, Object receiver, ReadElementNode node, int factoryInfo) {
        // Every state value written below is built from this one snapshot plus or minus the bits
        // for the chosen case.
        int stateValue = state;
        // The long-index variant is only picked while the generic doJSObject is not active. After
        // bit 0b10 is set, every JS object read specializes generically, and re-adding 0b1 would
        // split one receiver kind across two bits.
        if ((stateValue & 0b10) == 0 /* doesNotContain(doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)) */ && index instanceof Long) {
            // The boxed Long is unboxed once and used for the read below.
            long indexLong__ = (long) index;
            IsJSDynamicObjectNode isObject__shared_ = this.isObjectNode;
            if (isObject__shared_ == null) {
                // insert adopts the new node as a child of this node before it is ever run. The
                // field itself is still left unset at this point.
                IsJSDynamicObjectNode isObject__shared_1 = insert(IsJSDynamicObjectNode.create());
                isObject__shared_ = isObject__shared_1;
                // A null from the factory cannot be stored, because a null field is what marks the
                // cache as uninitialized.
                if (isObject__shared_1 == null) {
                    throw new IllegalStateException("Specialization 'doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)' contains a shared cache with name 'isObjectNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // The node is run on the target before it is stored in the field. If the target is not
            // a JS dynamic object, no shared field is written on this path.
            if (isObject__shared_.executeBoolean(target)) {
                // isObjectNode is shared by both JS object variants, so it is only written if no
                // other path has stored one. The local node is only published once it has accepted
                // the target.
                if (this.isObjectNode == null) {
                    // The fence orders the child's construction before the field write. Another
                    // thread that sees the non-null field therefore also sees an initialized node.
                    VarHandle.storeStoreFence();
                    // Any thread that read null and created its own node may find the field set by
                    // then. In that case the stored node is kept, and this call goes on with its
                    // local copy.
                    this.isObjectNode = isObject__shared_;
                }
                JSObjectReadElementTypeCacheNode objectHandler__shared_ = this.objectHandler;
                if (objectHandler__shared_ == null) {
                    // This runs only after the target was accepted, so no object handler is
                    // created for a non-object target.
                    JSObjectReadElementTypeCacheNode objectHandler__shared_1 = insert(ReadElementNodeFactory.JSObjectReadElementTypeCacheNodeGen.create());
                    objectHandler__shared_ = objectHandler__shared_1;
                    if (objectHandler__shared_1 == null) {
                        throw new IllegalStateException("Specialization 'doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)' contains a shared cache with name 'objectHandler' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.objectHandler == null) {
                    VarHandle.storeStoreFence();
                    // As with isObjectNode, the first stored handler is kept, and the fence makes
                    // it fully visible before publication.
                    this.objectHandler = objectHandler__shared_;
                }
                // The bit is set before the read runs, so later calls with a Long index on a JS
                // object take the fast path.
                this.state = stateValue | 0b1 /* add(doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)) */;
                // The read uses the local children, which are the stored ones unless another
                // thread published different ones first.
                return ReadElementNode.ReadElementTypeCacheDispatchNode.doJSObjectLongIndex(target, indexLong__, defaultValue, receiver, node, factoryInfo, isObject__shared_, objectHandler__shared_);
            }
        }
        // This is reached for a non-Long index, when doJSObject is already active, or when the
        // long path found the target not to be a JS dynamic object. In that last case no node was
        // stored, so a new isObjectNode is created here again.
        IsJSDynamicObjectNode isObject__ = this.isObjectNode;
        if (isObject__ == null) {
            IsJSDynamicObjectNode isObject__1 = insert(IsJSDynamicObjectNode.create());
            isObject__ = isObject__1;
            if (isObject__1 == null) {
                throw new IllegalStateException("Specialization 'doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)' contains a shared cache with name 'isObjectNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        // If this returns false, neither object field is written, and the target goes on to the
        // TruffleString and doOther checks.
        if (isObject__.executeBoolean(target)) {
            if (this.isObjectNode == null) {
                VarHandle.storeStoreFence();
                this.isObjectNode = isObject__;
            }
            JSObjectReadElementTypeCacheNode objectHandler__shared_1 = this.objectHandler;
            if (objectHandler__shared_1 == null) {
                JSObjectReadElementTypeCacheNode objectHandler__shared_2 = insert(ReadElementNodeFactory.JSObjectReadElementTypeCacheNodeGen.create());
                objectHandler__shared_1 = objectHandler__shared_2;
                if (objectHandler__shared_2 == null) {
                    throw new IllegalStateException("Specialization 'doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)' contains a shared cache with name 'objectHandler' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.objectHandler == null) {
                VarHandle.storeStoreFence();
                this.objectHandler = objectHandler__shared_1;
            }
            // Once the generic doJSObject is added, the long-only variant is dropped so a node
            // never keeps both. For example, state 0b1 becomes (0b1 & 0xfffffffe) | 0b10 = 0b10,
            // and the fast path then sends long indices through doJSObject too.
            this.state = stateValue & 0xfffffffe /* remove(doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)) */ | 0b10 /* add(doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode)) */;
            // Both long and non-long indices reach doJSObject from now on, since its bit covers
            // every index type.
            return ReadElementNode.ReadElementTypeCacheDispatchNode.doJSObject(target, index, defaultValue, receiver, node, factoryInfo, isObject__, objectHandler__shared_1);
        }
        // Only targets that isObjectNode rejected reach this point.
        if (target instanceof TruffleString) {
            TruffleString targetTruffleString_1 = (TruffleString) target;
            // While doString is inactive, a Long index picks the narrower case. For example, state
            // 0 with Long 0 on a TruffleString gives state 0b100.
            if ((stateValue & 0b1000) == 0 /* doesNotContain(doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode)) */ && index instanceof Long) {
                long indexLong_1 = (long) index;
                StringReadElementTypeCacheNode stringHandler__shared = this.stringHandler;
                if (stringHandler__shared == null) {
                    StringReadElementTypeCacheNode stringHandler__shared_1 = insert(ReadElementNodeFactory.StringReadElementTypeCacheNodeGen.create());
                    stringHandler__shared = stringHandler__shared_1;
                    if (stringHandler__shared_1 == null) {
                        throw new IllegalStateException("Specialization 'doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode)' contains a shared cache with name 'stringHandler' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                if (this.stringHandler == null) {
                    VarHandle.storeStoreFence();
                    this.stringHandler = stringHandler__shared;
                }
                // No bit is removed here, so a node may hold 0b100 along with JS object or doOther
                // bits.
                this.state = stateValue | 0b100 /* add(doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode)) */;
                return ReadElementNode.ReadElementTypeCacheDispatchNode.doStringLongIndex(targetTruffleString_1, indexLong_1, defaultValue, receiver, node, factoryInfo, stringHandler__shared);
            }
            // This is reached for a non-Long index, or when doString is already active. The
            // handler is reused if the long-index case created it.
            StringReadElementTypeCacheNode stringHandler__shared2 = this.stringHandler;
            if (stringHandler__shared2 == null) {
                StringReadElementTypeCacheNode stringHandler__shared_2 = insert(ReadElementNodeFactory.StringReadElementTypeCacheNodeGen.create());
                stringHandler__shared2 = stringHandler__shared_2;
                if (stringHandler__shared_2 == null) {
                    throw new IllegalStateException("Specialization 'doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode)' contains a shared cache with name 'stringHandler' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.stringHandler == null) {
                VarHandle.storeStoreFence();
                this.stringHandler = stringHandler__shared2;
            }
            // This mirrors the object case: setting doString clears doStringLongIndex. For
            // example, state 0b100 becomes (0b100 & 0xfffffffb) | 0b1000 = 0b1000.
            this.state = stateValue & 0xfffffffb /* remove(doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode)) */ | 0b1000 /* add(doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode)) */;
            // From here on, all string reads go through doString, whatever the index type.
            return ReadElementNode.ReadElementTypeCacheDispatchNode.doString(targetTruffleString_1, index, defaultValue, receiver, node, factoryInfo, stringHandler__shared2);
        }
        // doOther is the last resort for targets that are neither JS dynamic objects nor
        // TruffleStrings. Each distinct handler gets its own entry in the other_cache chain.
        OtherData other_cache;
        // Retry until the new cache entry is published or an existing one matches.
        while (true) {
            // Counts how many entries were passed on this scan. It is reset on every retry,
            // because the chain may have grown.
            int count3_ = 0;
            // The head is read with volatile semantics so that entries published by another
            // thread's compareAndSet are seen in full.
            other_cache = OTHER_CACHE_UPDATER.getVolatile(this);
            // The snapshot serves two purposes: it is the expected value for the compare-and-set,
            // and it becomes the next link of any new entry.
            OtherData other_head = other_cache;
            while (other_cache != null) {
                // A handler from any earlier call may accept this target, so an existing entry is
                // reused instead of adding a new one.
                if (other_cache.otherHandler_.guard(target)) {
                    break;
                }
                other_cache = other_cache.next_;
                count3_++;
            }
            // An existing entry matched, so the loop ends without writing state.
            if (other_cache != null) {
                break;
            }
            // The handler is built for this exact target. Its guard decides which later targets
            // may reuse the entry.
            GuardedReadElementTypeCacheNode otherHandlerNode__ = insert(ReadElementNode.ReadElementTypeCacheDispatchNode.makeTypeCacheNode(target));
            // If the new handler rejects the target it was built for, nothing is cached and
            // other_cache stays null. The call then ends in UnsupportedSpecializationException.
            // The count limit of Integer.MAX_VALUE puts no practical bound on the chain.
            if (!otherHandlerNode__.guard(target) || count3_ >= Integer.MAX_VALUE) {
                // At this point other_cache is null, because a match would have left the loop
                // earlier.
                break;
            }
            // New entries link to the old head and are prepended, so lookups try the newest
            // handler first. The handler is adopted by the entry, and the entry by this node.
            other_cache = insert(new OtherData(other_head));
            // The handler is adopted by the entry, so its parent is the entry and not this node.
            other_cache.otherHandler_ = other_cache.insert(otherHandlerNode__);
            // The compareAndSet fails if another thread changed the head since the volatile read.
            // The loop then rescans, and may find the entry that thread added instead of adding a
            // duplicate.
            if (OTHER_CACHE_UPDATER.compareAndSet(this, other_head, other_cache)) {
                // The doOther bit is set only after this thread's entry is published. A thread
                // that only found an existing entry leaves state unchanged.
                this.state = stateValue | 0b10000 /* add(doOther(Object, Object, Object, Object, ReadElementNode, int, GuardedReadElementTypeCacheNode)) */;
                // Leaving here, other_cache is the entry this thread published, and it holds the
                // new handler.
                break;
            }
        }
        // other_cache is null only when the newly built handler refused its own target.
        if (other_cache != null) {
            // The read uses the handler of the matched or newly added entry.
            return ReadElementNode.ReadElementTypeCacheDispatchNode.doOther(target, index, defaultValue, receiver, node, factoryInfo, other_cache.otherHandler_);
        }
        // There is one null per argument because none of the six arguments comes from a child
        // node.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, target, index, defaultValue, receiver, node, factoryInfo);
    }

    /**
     * Reports how many kinds of target this node handles, based only on state and the doOther
     * chain.
     */
    @Override
    public NodeCost getCost() {
        // A single read of state keeps the bit tests below consistent with each other.
        int stateValue = state;
        if (stateValue == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when at most one bit is set. For example, 0b10000 & 0b01111
            // = 0, which is single, while 0b11000 & 0b10111 = 0b10000, which is not. The node is
            // only monomorphic if the doOther chain also holds no more than one entry.
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
                // A lone doOther bit with two or more entries still counts as polymorphic, because
                // each entry handles a different target kind.
                OtherData s1_ = this.other_cache;
                // With a single bit that is not doOther, the chain is empty and this test passes.
                if ((s1_ == null || ((s1_.next_) == null))) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Builds a snapshot of each case's status and cached values for tooling. It only reads fields
     * and never changes the node.
     */
    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds the leading 0, and slots 1 to 5 hold one record per specialization in
        // declaration order: name, state byte and cached values.
        Object[] data = new Object[6];
        // The leading entry is always the integer 0.
        data[0] = 0;
        int stateValue = state;
        Object[] jsObjectLongIndexData = new Object[3];
        jsObjectLongIndexData[0] = "doJSObjectLongIndex";
        // Besides the bit, both children must already be visible. If either is still null, this
        // case is reported as inactive with status 0.
        if ((stateValue & 0b1) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */ && this.isObjectNode != null && this.objectHandler != null) {
            jsObjectLongIndexData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            // Each cached entry is a list of the child nodes that the case uses, in parameter
            // order.
            cached.add(Arrays.asList(new Object[]{isObjectNode, objectHandler}));
            jsObjectLongIndexData[2] = cached;
        } else if ((stateValue & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */) {
            // A value of 2 marks the long-index variant as replaced by the active generic
            // doJSObject. A value of 1 means active and 0 means not yet used.
            jsObjectLongIndexData[1] = (byte) 2;
        } else {
            // Status 0 with no cached list means the case has never been chosen.
            jsObjectLongIndexData[1] = (byte) 0;
        }
        data[1] = jsObjectLongIndexData;
        Object[] jsObjectData = new Object[3];
        jsObjectData[0] = "doJSObject";
        // Here, unlike the long-index record, there is no status 2, because nothing replaces
        // doJSObject.
        if ((stateValue & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, ReadElementNode, int, IsJSDynamicObjectNode, JSObjectReadElementTypeCacheNode) */ && this.isObjectNode != null && this.objectHandler != null) {
            jsObjectData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{isObjectNode, objectHandler}));
            jsObjectData[2] = cached;
        } else {
            jsObjectData[1] = (byte) 0;
        }
        data[2] = jsObjectData;
        Object[] stringLongIndexData = new Object[3];
        stringLongIndexData[0] = "doStringLongIndex";
        // This needs the bit and a visible stringHandler, just as the object record needs both of
        // its children.
        if ((stateValue & 0b100) != 0 /* is-active doStringLongIndex(TruffleString, long, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */ && this.stringHandler != null) {
            stringLongIndexData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{stringHandler}));
            stringLongIndexData[2] = cached;
        } else if ((stateValue & 0b1000) != 0 /* is-active doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */) {
            // As with the object variants, 2 means doStringLongIndex was replaced by doString.
            stringLongIndexData[1] = (byte) 2;
        } else {
            stringLongIndexData[1] = (byte) 0;
        }
        data[3] = stringLongIndexData;
        Object[] stringData = new Object[3];
        stringData[0] = "doString";
        // doString is never replaced, so it only ever reports status 1 or 0.
        if ((stateValue & 0b1000) != 0 /* is-active doString(TruffleString, Object, Object, Object, ReadElementNode, int, StringReadElementTypeCacheNode) */ && this.stringHandler != null) {
            stringData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{stringHandler}));
            stringData[2] = cached;
        } else {
            stringData[1] = (byte) 0;
        }
        data[4] = stringData;
        Object[] otherData = new Object[3];
        otherData[0] = "doOther";
        // This reports status 1 from the bit alone, with no check for an empty chain.
        if ((stateValue & 0b10000) != 0 /* is-active doOther(Object, Object, Object, Object, ReadElementNode, int, GuardedReadElementTypeCacheNode) */) {
            otherData[1] = (byte) 1;
            // The list has one element per chain entry, newest first, in the same order the fast
            // path tries them.
            ArrayList<Object> otherHandlerList_ = new ArrayList<>();
            // The head is read as a plain field, which is enough for a snapshot taken outside
            // compiled code.
            OtherData s1_ = this.other_cache;
            while (s1_ != null) {
                otherHandlerList_.add(Arrays.asList(new Object[] {s1_.otherHandler_}));
                s1_ = s1_.next_;
            }
            otherData[2] = otherHandlerList_;
        } else {
            otherData[1] = (byte) 0;
        }
        data[5] = otherData;
        // The nested arrays are wrapped in an Introspection view that tools can query.
        return Introspection.Provider.create(data);
    }

    /**
     * Each call returns a new node with state 0 and no children, ready to specialize on its first
     * read.
     */
    @NeverDefault
    public static ReadElementNode.ReadElementTypeCacheDispatchNode create() {
        // @NeverDefault states that this never returns null, which the shared-cache null checks
        // rely on.
        return new ReadElementNodeFactory.ReadElementTypeCacheDispatchNodeGen();
    }

}
