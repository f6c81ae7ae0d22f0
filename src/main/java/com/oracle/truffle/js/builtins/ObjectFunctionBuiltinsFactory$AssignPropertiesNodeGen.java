/*
 * Copies the properties of one source value onto a target through a supplied WriteElementNode, and
 * picks one of three strategies from the source's type. A JS object goes to
 * copyPropertiesFromJSObject, using five helpers created on first use. Any other value goes to
 * doObject through interop libraries: first through a list of up to five entries, each picked by
 * whether its InteropLibrary accepts the value. Once that list is full and none fits, a single
 * entry with an uncached library is called behind a boundary. The bit set state_0_ records which
 * strategies are active: executeVoid tries them in order and falls back to executeAndSpecialize,
 * which builds helpers, sets bits and runs the chosen strategy.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.builtins.helper.ListGetNode;
import com.oracle.truffle.js.builtins.helper.ListGetNodeGen;
import com.oracle.truffle.js.builtins.helper.ListSizeNode;
import com.oracle.truffle.js.builtins.helper.ListSizeNodeGen;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.access.JSGetOwnPropertyNode;
import com.oracle.truffle.js.nodes.access.ReadElementNode;
import com.oracle.truffle.js.nodes.access.WriteElementNode;
import com.oracle.truffle.js.nodes.interop.ImportValueNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSObject;
import com.oracle.truffle.js.runtime.util.JSClassProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(ObjectFunctionBuiltins.AssignPropertiesNode.class)
final class ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen extends ObjectFunctionBuiltins.AssignPropertiesNode implements Introspection.Provider {

    /**
     * Gives volatile reads and compare-and-set on object0_cache, so executeAndSpecialize can put a
     * new list entry at the head without losing an entry another thread added at the same moment.
     */
    static final InlineSupport.ReferenceField<ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data> OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "object0_cache", ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data.class);

    /**
     * Bit set of active strategies: 0b1 is the JS object copy, 0b10 is the list of per-value
     * interop entries, 0b100 is the uncached interop fallback. Zero means nothing has run yet.
     * Compiled code treats it as a constant, so every change to it goes together with an
     * invalidation of that code.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * This field and the next four are the helpers of the JS object strategy. They are stored one
     * by one before bit 0b1 is set, and executeVoid checks each for null before using it.
     */
    @Node.Child private ReadElementNode copyPropertiesFromJSObject_read_;
    @Node.Child private JSGetOwnPropertyNode copyPropertiesFromJSObject_getOwnProperty_;
    @Node.Child private ListSizeNode copyPropertiesFromJSObject_listSize_;
    @Node.Child private ListGetNode copyPropertiesFromJSObject_listGet_;
    @CompilerDirectives.CompilationFinal private JSClassProfile copyPropertiesFromJSObject_classProfile_;
    /**
     * Head of a linked list of at most five entries, newest first. Each entry holds an
     * InteropLibrary built for one earlier source value, plus the other doObject helpers. The list
     * is set to null when the fallback is installed.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data object0_cache;
    /**
     * Single entry of the fallback strategy. It stores no fromInterop library, because a fresh
     * uncached one is looked up for each value.
     */
    @Node.Child private ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data object1_cache;

    private ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen(JSContext context) {
        super(context);
    }

    /**
     * Fast path: tests the active bits in the order JS object, list, fallback, and runs the first
     * strategy whose guard holds. ExplodeLoop unrolls the walk over object0_cache, which is
     * bounded by the five-entry limit. If nothing matches, including the state zero before any
     * call, control leaves compiled code and executeAndSpecialize decides.
     */
    @ExplodeLoop
    @Override
    void executeVoid(Object prevTarget, Object nextObj, WriteElementNode writeNode) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile) */ && nextObj instanceof JSObject) {
                JSObject nextJSObj = (JSObject) nextObj;
                ReadElementNode read__ = this.copyPropertiesFromJSObject_read_;
                // A null helper here means the JS object strategy is not fully set up yet. The
                // value then falls through to the other checks and, failing those, to
                // respecialization.
                if (read__ != null) {
                    JSGetOwnPropertyNode getOwnProperty__ = this.copyPropertiesFromJSObject_getOwnProperty_;
                    if (getOwnProperty__ != null) {
                        ListSizeNode listSize__ = this.copyPropertiesFromJSObject_listSize_;
                        if (listSize__ != null) {
                            ListGetNode listGet__ = this.copyPropertiesFromJSObject_listGet_;
                            if (listGet__ != null) {
                                JSClassProfile classProfile__ = this.copyPropertiesFromJSObject_classProfile_;
                                if (classProfile__ != null) {
                                    ObjectFunctionBuiltins.AssignPropertiesNode.copyPropertiesFromJSObject(prevTarget, nextJSObj, writeNode, read__, getOwnProperty__, listSize__, listGet__, classProfile__);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            if ((state_0 & 0b110) != 0 /* is-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) || doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) {
                if ((state_0 & 0b10) != 0 /* is-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) {
                    for (ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data s1_ = object0_cache; s1_ != null; s1_ = s1_.next_) {
                        // An entry matches only if its library accepts this value and the value is
                        // not a JS object. Because entries are put at the head, the newest
                        // matching entry is used first.
                        if (s1_.fromInterop_.accepts(nextObj) && !(JSGuards.isJSObject(nextObj))) {
                            doObject(prevTarget, nextObj, writeNode, s1_.fromInterop_, s1_.keysInterop_, s1_.stringInterop_, s1_.toJSType_, s1_.fromJavaString_);
                            return;
                        }
                    }
                }
                if ((state_0 & 0b100) != 0 /* is-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) {
                    ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data s3_ = object1_cache;
                    // The fallback guard only excludes JS objects; the library is looked up per
                    // value, so there is no accepts check.
                    if (s3_ != null && !(JSGuards.isJSObject(nextObj))) {
                        doObject1Boundary(state_0, s3_, prevTarget, nextObj, writeNode);
                        return;
                    }
                }
            }
        }
        // Invalidating first throws away compiled code that lacked this case, so it is recompiled
        // later with the state that executeAndSpecialize is about to write.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(prevTarget, nextObj, writeNode);
    }

    /**
     * TruffleBoundary keeps the uncached library lookup and the doObject call out of compiled
     * code. This node is set as the encapsulating node for the call, so uncached library
     * operations have a node to refer to. The previous node is restored in finally, so nesting
     * stays correct even when doObject throws.
     */
    @CompilerDirectives.TruffleBoundary
    private void doObject1Boundary(int state_0, ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data s3_, Object prevTarget, Object nextObj, WriteElementNode writeNode) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            doObject(prevTarget, nextObj, writeNode, ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.getUncached(nextObj), s3_.keysInterop_, s3_.stringInterop_, s3_.toJSType_, s3_.fromJavaString_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Slow path, reached when no active strategy matched. It checks the JS object case first, then
     * the list of entries unless the fallback is already active, and last installs the fallback.
     * Each branch builds its helpers, writes the new state and then performs the copy itself, so
     * the current call is always served.
     */
    private void executeAndSpecialize(Object prevTarget, Object nextObj, WriteElementNode writeNode) {
        int state_0 = state_0_;
        if (nextObj instanceof JSObject) {
            JSObject nextJSObj = (JSObject) nextObj;
            ReadElementNode read__;
            JSGetOwnPropertyNode getOwnProperty__;
            ListSizeNode listSize__;
            ListGetNode listGet__;
            JSClassProfile classProfile__;
            {
                // Each helper is inserted as a child, checked for null, and published only after a
                // storeStoreFence. Another thread reading the field therefore sees a fully built
                // node. Bit 0b1 is written only after all five fields are stored.
                read__ = insert(ReadElementNode.create(context));
                read__ = Objects.requireNonNull(read__, "Specialization 'copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'read' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.copyPropertiesFromJSObject_read_ = read__;
                getOwnProperty__ = insert(JSGetOwnPropertyNode.create(false));
                getOwnProperty__ = Objects.requireNonNull(getOwnProperty__, "Specialization 'copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'getOwnProperty' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.copyPropertiesFromJSObject_getOwnProperty_ = getOwnProperty__;
                listSize__ = insert(ListSizeNodeGen.create());
                listSize__ = Objects.requireNonNull(listSize__, "Specialization 'copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'listSize' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.copyPropertiesFromJSObject_listSize_ = listSize__;
                listGet__ = insert(ListGetNodeGen.create());
                listGet__ = Objects.requireNonNull(listGet__, "Specialization 'copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'listGet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.copyPropertiesFromJSObject_listGet_ = listGet__;
                classProfile__ = JSClassProfile.create();
                classProfile__ = Objects.requireNonNull(classProfile__, "Specialization 'copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'classProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                VarHandle.storeStoreFence();
                this.copyPropertiesFromJSObject_classProfile_ = classProfile__;
                int oldState_0 = state_0;
                int newState_0 = oldState_0;
                try {
                    // The state field is written once, after the local copy is updated, so readers
                    // never see a partial value.
                    newState_0 = state_0 = oldState_0 | 0b1;
                } finally {
                    this.state_0_ = newState_0;
                }
            }
            ObjectFunctionBuiltins.AssignPropertiesNode.copyPropertiesFromJSObject(prevTarget, nextJSObj, writeNode, read__, getOwnProperty__, listSize__, listGet__, classProfile__);
            return;
        }
        // The list is used only while the fallback bit is clear. Once 0b100 is set, every non-JS
        // value skips straight to the fallback.
        if ((state_0 & 0b100) == 0 /* doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) {
            // Retry loop. Read the head with a volatile read and search for an accepting entry. If
            // none matches and the list is short enough, build a new entry linked in front of the
            // old head and compare-and-set it in. If another thread changed the head meanwhile,
            // search again from the start.
            while (true) {
                int count0_ = 0;
                ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data s1_ = OBJECT0_CACHE_UPDATER.getVolatile(this);
                ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data prev_0 = s1_;
                while (s1_ != null) {
                    if (s1_.fromInterop_.accepts(nextObj) && !(JSGuards.isJSObject(nextObj))) {
                        break;
                    }
                    s1_ = s1_.next_;
                    count0_++;
                }
                if (s1_ == null) {
                    // Example: with two entries that reject the value, count0_ is 2 and a third
                    // entry goes in front. With five rejecting entries, count0_ is 5, no entry is
                    // built, s1_ stays null, and the loop breaks to the fallback.
                    if (!(JSGuards.isJSObject(nextObj)) && count0_ < (5)) {
                        s1_ = insert(new ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data(prev_0));
                        // fromInterop is created for this exact value; its accepts check later
                        // decides whether another value can share the entry. The keys and string
                        // libraries are dispatched with a limit of five because they serve other
                        // values than the source.
                        InteropLibrary fromInterop__ = s1_.insert(ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.create(nextObj));
                        fromInterop__ = Objects.requireNonNull(fromInterop__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'fromInterop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.fromInterop_ = fromInterop__;
                        InteropLibrary keysInterop__ = s1_.insert(ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
                        keysInterop__ = Objects.requireNonNull(keysInterop__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'keysInterop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.keysInterop_ = keysInterop__;
                        InteropLibrary stringInterop__ = s1_.insert(ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
                        stringInterop__ = Objects.requireNonNull(stringInterop__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'stringInterop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.stringInterop_ = stringInterop__;
                        ImportValueNode toJSType__ = s1_.insert(ImportValueNode.create());
                        toJSType__ = Objects.requireNonNull(toJSType__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'toJSType' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.toJSType_ = toJSType__;
                        TruffleString.FromJavaStringNode fromJavaString__ = s1_.insert(TruffleString.FromJavaStringNode.create());
                        fromJavaString__ = Objects.requireNonNull(fromJavaString__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'fromJavaString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s1_.fromJavaString_ = fromJavaString__;
                        // The swap succeeds only if the head is still prev_0, the head the new
                        // entry was linked to. Otherwise the new entry is dropped and the search
                        // repeats.
                        if (!OBJECT0_CACHE_UPDATER.compareAndSet(this, prev_0, s1_)) {
                            // another thread changed the cache list; search again
                            continue;
                        }
                        // Bit 0b10 is set only after the entry is linked, so the fast path never
                        // walks a list whose bit is on while the entry is missing.
                        int oldState_0 = state_0;
                        int newState_0 = oldState_0;
                        try {
                            newState_0 = state_0 = oldState_0 | 0b10;
                        } finally {
                            this.state_0_ = newState_0;
                        }
                    }
                }
                // s1_ here is either an existing matching entry or the one just added; both carry
                // every helper doObject needs.
                if (s1_ != null) {
                    doObject(prevTarget, nextObj, writeNode, s1_.fromInterop_, s1_.keysInterop_, s1_.stringInterop_, s1_.toJSType_, s1_.fromJavaString_);
                    return;
                }
                // No entry could be used, so control leaves the loop and reaches the fallback
                // below.
                break;
            }
        }
        doObjectExecute0Lock1(state_0, prevTarget, nextObj, writeNode);
    }

    /**
     * Installs the fallback and runs it for this value. A JS object reaching here raises
     * UnsupportedSpecializationException, since no strategy in this step handles it. The single
     * entry gets dispatched libraries and is published after a fence. The state then moves from
     * the list to the fallback, and doObject runs with an uncached library for this value, all
     * with this node as the encapsulating node.
     */
    private void doObjectExecute0Lock1(int state_0, Object prevTarget, Object nextObj, WriteElementNode writeNode) {
        Object result = null;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev__ = encapsulating_.set(this);
        try {
            if ((JSGuards.isJSObject(nextObj))) {
                throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, prevTarget, nextObj, writeNode);
            }
            {
                ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data s3_ = insert(new ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data());
                InteropLibrary fromInterop__ = ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.getUncached(nextObj);
                InteropLibrary keysInterop__ = s3_.insert(ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
                keysInterop__ = Objects.requireNonNull(keysInterop__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'keysInterop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s3_.keysInterop_ = keysInterop__;
                InteropLibrary stringInterop__ = s3_.insert(ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5));
                stringInterop__ = Objects.requireNonNull(stringInterop__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'stringInterop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s3_.stringInterop_ = stringInterop__;
                ImportValueNode toJSType__ = s3_.insert(ImportValueNode.create());
                toJSType__ = Objects.requireNonNull(toJSType__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'toJSType' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s3_.toJSType_ = toJSType__;
                TruffleString.FromJavaStringNode fromJavaString__ = s3_.insert(TruffleString.FromJavaStringNode.create());
                fromJavaString__ = Objects.requireNonNull(fromJavaString__, "Specialization 'doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode)' cache 'fromJavaString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                s3_.fromJavaString_ = fromJavaString__;
                VarHandle.storeStoreFence();
                object1_cache = s3_;
                int oldState_0 = state_0;
                int newState_0 = oldState_0;
                try {
                    // Example: state 0b011 (JS object plus list) becomes 0b101. Bit 0b10 is
                    // cleared by the mask, 0b100 is added, and 0b1 is kept.
                    newState_0 = state_0 = (oldState_0 & 0xfffffffd /* remove-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) | 0b100 /* add-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */;
                } finally {
                    // The list is dropped together with the state write, so its entries are no
                    // longer walked. From now on every non-JS value takes the fallback.
                    this.object0_cache = null;
                    this.state_0_ = newState_0;
                }
                // The uncached library from above is passed directly, because the stored entry
                // keeps none.
                doObject(prevTarget, nextObj, writeNode, fromInterop__, keysInterop__, stringInterop__, toJSType__, fromJavaString__);
            }
        } finally {
            encapsulating_.set(prev__);
        }
    }

    /**
     * Reports UNINITIALIZED for state zero. When exactly one bit is set, x & (x - 1) is zero: for
     * example 0b100 & 0b011 = 0, which gives MONOMORPHIC unless the list holds more than one
     * entry. Mixed states such as 0b101 (0b101 & 0b100 = 0b100) report POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
            if (object0_cache == null || object0_cache.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    /**
     * Builds one record per strategy in data[1] to data[3], each holding a name, a state byte and
     * a list of the cached helpers. Entry 0 is set to zero.
     */
    @Override
    public Introspection getIntrospectionData() {
        // specialization state bytes: 0 = inactive, 1 = active, 2 = excluded
        Object[] data = new Object[4];
        data[0] = 0;
        int state_0 = state_0_;
        Object[] copyPropertiesFromJSObject_info = new Object[3];
        copyPropertiesFromJSObject_info[0] = "copyPropertiesFromJSObject";
        // The JS object strategy is reported active only when its bit is set and all five helper
        // fields are present.
        if ((state_0 & 0b1) != 0 /* is-active copyPropertiesFromJSObject(Object, JSObject, WriteElementNode, ReadElementNode, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile) */ && copyPropertiesFromJSObject_read_ != null && copyPropertiesFromJSObject_getOwnProperty_ != null && copyPropertiesFromJSObject_listSize_ != null && copyPropertiesFromJSObject_listGet_ != null && copyPropertiesFromJSObject_classProfile_ != null) {
            copyPropertiesFromJSObject_info[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{copyPropertiesFromJSObject_read_, copyPropertiesFromJSObject_getOwnProperty_, copyPropertiesFromJSObject_listSize_, copyPropertiesFromJSObject_listGet_, copyPropertiesFromJSObject_classProfile_}));
            copyPropertiesFromJSObject_info[2] = cached;
        }
        if (copyPropertiesFromJSObject_info[1] == null) {
            copyPropertiesFromJSObject_info[1] = (byte) 0;
        }
        data[1] = copyPropertiesFromJSObject_info;
        Object[] doObject_info = new Object[3];
        doObject_info[0] = "doObject";
        // Lists every entry of the list strategy, newest first, each as its five helpers.
        if ((state_0 & 0b10) != 0 /* is-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) {
            doObject_info[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            for (ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object0Data s1_ = object0_cache; s1_ != null; s1_ = s1_.next_) {
                cached.add(Arrays.asList(new Object[]{s1_.fromInterop_, s1_.keysInterop_, s1_.stringInterop_, s1_.toJSType_, s1_.fromJavaString_}));
            }
            doObject_info[2] = cached;
        }
        if (doObject_info[1] == null) {
            // When the fallback bit is set, the list strategy is reported as excluded (2) rather
            // than inactive.
            if ((state_0 & 0b100) != 0) {
                doObject_info[1] = (byte) 2;
            } else {
                doObject_info[1] = (byte) 0;
            }
        }
        data[2] = doObject_info;
        Object[] doObject_info1 = new Object[3];
        doObject_info1[0] = "doObject";
        if ((state_0 & 0b100) != 0 /* is-active doObject(Object, Object, WriteElementNode, InteropLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode) */) {
            doObject_info1[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen$Object1Data s3_ = object1_cache;
            if (s3_ != null) {
                // The fallback record lists four helpers, since no fromInterop library is stored
                // for it.
                cached.add(Arrays.asList(new Object[]{s3_.keysInterop_, s3_.stringInterop_, s3_.toJSType_, s3_.fromJavaString_}));
            }
            doObject_info1[2] = cached;
        }
        if (doObject_info1[1] == null) {
            doObject_info1[1] = (byte) 0;
        }
        data[3] = doObject_info1;
        return Introspection.Provider.create(data);
    }

    /**
     * Returns a new node with no strategy active; the first call goes through
     * executeAndSpecialize.
     */
    @NeverDefault
    public static ObjectFunctionBuiltins.AssignPropertiesNode create(JSContext context) {
        return new ObjectFunctionBuiltinsFactory$AssignPropertiesNodeGen(context);
    }

}
