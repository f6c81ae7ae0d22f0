/*
 * Dispatches one argument, evaluated from a child node, to one of four specialized paths in the
 * parent class. The paths are JS objects, foreign objects through up to five cached interop
 * libraries, foreign objects through an uncached library once that cache is full, and every other
 * value through a recursive node. The int state_0_ records active paths as bits. execute and
 * executeEvaluated test those bits and the cached helpers in a fixed order; any miss leaves
 * compiled code and calls executeAndSpecialize, which creates the helpers, publishes them, sets
 * the bit and runs the path. fromPropertyDescriptor and putPropDescNode are shared by the
 * JS-object path and both foreign paths, and getCost and getIntrospectionData report from the same
 * bits.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.object.DynamicObjectLibrary;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.builtins.helper.ListGetNode;
import com.oracle.truffle.js.builtins.helper.ListGetNodeGen;
import com.oracle.truffle.js.builtins.helper.ListSizeNode;
import com.oracle.truffle.js.builtins.helper.ListSizeNodeGen;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.access.FromPropertyDescriptorNode;
import com.oracle.truffle.js.nodes.access.FromPropertyDescriptorNodeGen;
import com.oracle.truffle.js.nodes.access.JSGetOwnPropertyNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.nodes.interop.ImportValueNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;
import com.oracle.truffle.js.runtime.objects.JSObject;
import com.oracle.truffle.js.runtime.util.JSClassProfile;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Node for the single-argument builtin whose specializations are declared in the parent class.
 * Specialized state is held in fields that start as null or zero and are filled lazily, so a fresh
 * node carries no helpers until its first execution.
 */
@GeneratedBy(ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode.class)
public final class ObjectFunctionBuiltinsFactory$ObjectGetOwnPropertyDescriptorsNodeGen extends ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode implements Introspection.Provider {

    /**
     * Updater over the state field inside each cached foreign entry. Its bit 0 backs the error
     * branch profile of the cached foreign path, so that profile's state lives in the entry, not
     * in this node.
     */
    private static final InlineSupport.StateField GET_FOREIGN_OBJECT0__OBJECT_GET_OWN_PROPERTY_DESCRIPTORS_NODE_GET_FOREIGN_OBJECT0_STATE_0_UPDATER = InlineSupport.StateField.create(ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data.lookup_(),
                    "getForeignObject0_state_0_");
    /**
     * Same kind of updater for the single uncached foreign entry. It gives that path an error
     * profile separate from the cached entries' profiles.
     */
    private static final InlineSupport.StateField GET_FOREIGN_OBJECT1__OBJECT_GET_OWN_PROPERTY_DESCRIPTORS_NODE_GET_FOREIGN_OBJECT1_STATE_0_UPDATER = InlineSupport.StateField.create(ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data.lookup_(),
                    "getForeignObject1_state_0_");
    /**
     * Updater for the head of the cached foreign list. executeAndSpecialize reads it with
     * getVolatile and swaps it with compareAndSet, so racing threads cannot both add an entry on
     * the same old head.
     */
    static final InlineSupport.ReferenceField<ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data> GET_FOREIGN_OBJECT0_CACHE_UPDATER = InlineSupport.ReferenceField.create(
                    MethodHandles.lookup(), "getForeignObject0_cache", ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data.class);

    /**
     * Inlined profile bound to bit 0 of an entry's state field. getForeignObject is passed the
     * entry itself as its Node argument, so each cached entry profiles its own error branch.
     */
    private static final InlinedBranchProfile INLINED_GET_FOREIGN_OBJECT0_ERROR_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                                    GET_FOREIGN_OBJECT0__OBJECT_GET_OWN_PROPERTY_DESCRIPTORS_NODE_GET_FOREIGN_OBJECT0_STATE_0_UPDATER.subUpdater(0, 1)));
    /**
     * Error branch profile for the uncached foreign path, stored in bit 0 of the
     * GetForeignObject1Data state field.
     */
    private static final InlinedBranchProfile INLINED_GET_FOREIGN_OBJECT1_ERROR_BRANCH_ = InlinedBranchProfile.inline(
                    InlineSupport.InlineTarget.create(InlinedBranchProfile.class,
                                    GET_FOREIGN_OBJECT1__OBJECT_GET_OWN_PROPERTY_DESCRIPTORS_NODE_GET_FOREIGN_OBJECT1_STATE_0_UPDATER.subUpdater(0, 1)));

    /**
     * Child that produces the builtin's only argument. It is null when the constructor got a null
     * or empty array; executeEvaluated never reads it because its value arrives as a parameter.
     */
    @Node.Child private JavaScriptNode arguments0_;

    /**
     * Active-path bits: 0b1 JS object, 0b10 cached foreign list, 0b100 uncached foreign, 0b1000
     * default. Zero means nothing has specialized yet.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;

    /**
     * Shared with both foreign paths: whichever path initializes first creates it, and later paths
     * reuse it instead of making their own.
     */
    @Node.Child private FromPropertyDescriptorNode fromPropertyDescriptor;
    /**
     * Property-writing library, shared the same way as fromPropertyDescriptor and created with a
     * dispatch limit of five.
     */
    @Node.Child private DynamicObjectLibrary putPropDescNode;
    /**
     * Helpers handed to getJSObject, created together the first time a JSObject reaches
     * executeAndSpecialize.
     */
    @Node.Child private JSGetOwnPropertyNode getJSObject_getOwnPropertyNode_;
    @Node.Child private ListSizeNode getJSObject_listSize_;
    @Node.Child private ListGetNode getJSObject_listGet_;
    /**
     * A profile object rather than a child node, so it is compilation-final instead of adopted
     * into the tree.
     */
    @CompilerDirectives.CompilationFinal private JSClassProfile getJSObject_classProfile_;
    /**
     * Head of a singly linked list of cached foreign entries, newest first, holding at most five
     * entries. It is set to null when the uncached path takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data getForeignObject0_cache;
    /**
     * Sole entry for the uncached foreign path, used for every foreign value once bit 0b100 is
     * set.
     */
    @Node.Child private ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data getForeignObject1_cache;
    /**
     * Node passed to getDefault, obtained from createRecursive when a value that is neither a JS
     * object nor foreign first arrives.
     */
    @Node.Child private ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode getDefault_recursive_;

    /**
     * Private; instances come from create. Only the first element of the arguments array is kept,
     * and any further elements are ignored.
     */
    private ObjectFunctionBuiltinsFactory$ObjectGetOwnPropertyDescriptorsNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        this.arguments0_ = arguments != null && arguments.length > 0 ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        // Always a one-element array. Its element may be null when the node was built without
        // arguments.
        return new JavaScriptNode[]{arguments0_};
    }

    /**
     * Entry point for an already evaluated argument. ExplodeLoop unrolls the walk over the cached
     * foreign list, which stays short because at most five entries are ever added.
     */
    @ExplodeLoop
    @Override
    protected JSDynamicObject executeEvaluated(Object arguments0Value) {
        // The state is read once into a local, so every test in this call sees the same snapshot
        // even if another thread specializes meanwhile.
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            // JS-object path. Each helper field is read and null-checked before use, so a path
            // whose fields are not all visible yet falls through to executeAndSpecialize instead
            // of passing null to getJSObject.
            if ((state_0 & 0b1) != 0 /* is-active getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile) */ && arguments0Value instanceof JSObject) {
                JSObject arguments0Value_ = (JSObject) arguments0Value;
                FromPropertyDescriptorNode fromPropertyDescriptor__ = this.fromPropertyDescriptor;
                if (fromPropertyDescriptor__ != null) {
                    DynamicObjectLibrary putPropDescNode__ = this.putPropDescNode;
                    if (putPropDescNode__ != null) {
                        JSGetOwnPropertyNode getJSObject_getOwnPropertyNode__ = this.getJSObject_getOwnPropertyNode_;
                        if (getJSObject_getOwnPropertyNode__ != null) {
                            ListSizeNode getJSObject_listSize__ = this.getJSObject_listSize_;
                            if (getJSObject_listSize__ != null) {
                                ListGetNode getJSObject_listGet__ = this.getJSObject_listGet_;
                                if (getJSObject_listGet__ != null) {
                                    JSClassProfile getJSObject_classProfile__ = this.getJSObject_classProfile_;
                                    if (getJSObject_classProfile__ != null) {
                                        return getJSObject(arguments0Value_, fromPropertyDescriptor__, putPropDescNode__, getJSObject_getOwnPropertyNode__, getJSObject_listSize__, getJSObject_listGet__, getJSObject_classProfile__);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // One combined test of the three remaining bits, so a node that has only seen JS
            // objects skips the foreign and default checks in a single branch.
            if ((state_0 & 0b1110) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) || getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) || getDefault(Object, ObjectGetOwnPropertyDescriptorsNode) */) {
                if ((state_0 & 0b10) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */) {
                    // Walks the cached entries newest first; the first entry whose interop library
                    // accepts the value handles it.
                    for (ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data s1_ = getForeignObject0_cache; s1_ != null; s1_ = s1_.next_) {
                        FromPropertyDescriptorNode fromPropertyDescriptor1_ = this.fromPropertyDescriptor;
                        if (fromPropertyDescriptor1_ != null) {
                            DynamicObjectLibrary putPropDescNode1_ = this.putPropDescNode;
                            if (putPropDescNode1_ != null) {
                                // accepts confirms the entry's cached library was built for this
                                // kind of receiver. isForeignObject keeps non-foreign values off
                                // this path even when a library would accept them.
                                if ((s1_.interop_.accepts(arguments0Value)) && (JSGuards.isForeignObject(arguments0Value))) {
                                    return getForeignObject(arguments0Value, s1_, fromPropertyDescriptor1_, putPropDescNode1_, s1_.interop_, s1_.members_, s1_.toJSType_, s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT0_ERROR_BRANCH_);
                                }
                            }
                        }
                    }
                }
                // Uncached foreign path. No accepts test is needed because the library is fetched
                // uncached for each value inside the boundary method.
                if ((state_0 & 0b100) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */) {
                    ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data s1_ = getForeignObject1_cache;
                    if (s1_ != null) {
                        FromPropertyDescriptorNode fromPropertyDescriptor1_ = this.fromPropertyDescriptor;
                        if (fromPropertyDescriptor1_ != null) {
                            DynamicObjectLibrary putPropDescNode1_ = this.putPropDescNode;
                            if (putPropDescNode1_ != null) {
                                if (JSGuards.isForeignObject(arguments0Value)) {
                                    // Runs behind a boundary, so the uncached interop calls stay
                                    // out of compiled code.
                                    return getForeignObject1Boundary(state_0, s1_, arguments0Value, fromPropertyDescriptor1_, putPropDescNode1_);
                                }
                            }
                        }
                    }
                }
                // Default path; its guards mirror the ones in executeAndSpecialize, so a JS object
                // or foreign value never reaches getDefault.
                if ((state_0 & 0b1000) != 0 /* is-active getDefault(Object, ObjectGetOwnPropertyDescriptorsNode) */) {
                    ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode getDefault_recursive__ = this.getDefault_recursive_;
                    if (getDefault_recursive__ != null && !JSGuards.isJSObject(arguments0Value) && !JSGuards.isForeignObject(arguments0Value)) {
                        return getDefault(arguments0Value, getDefault_recursive__);
                    }
                }
            }
        }
        // Reaching here means the current state cannot handle the value. Compiled code is
        // discarded because executeAndSpecialize is about to change the fields it was built on.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value);
    }

    /**
     * Boundary for the uncached foreign path in executeEvaluated. It makes this node the
     * encapsulating node while the uncached library runs, and restores the previous node in
     * finally even when getForeignObject throws.
     */
    @CompilerDirectives.TruffleBoundary
    private JSDynamicObject getForeignObject1Boundary(int state_0, ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data s1_, Object arguments0Value, FromPropertyDescriptorNode fromPropertyDescriptor1_,
                    DynamicObjectLibrary putPropDescNode1_) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            // The interop library is fetched uncached for this value on every call, and the entry
            // s1_ is passed as the Node, so the profile reads its state from that entry.
            return getForeignObject(arguments0Value, s1_, fromPropertyDescriptor1_, putPropDescNode1_, ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0Value), s1_.members_, s1_.toJSType_,
                            s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT1_ERROR_BRANCH_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Same dispatch as executeEvaluated, but the argument comes from the child node and the result
     * is returned as Object.
     */
    @ExplodeLoop
    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // The child is evaluated exactly once, before any guard, so its side effects happen once
        // whichever path is taken.
        Object arguments0Value_ = this.arguments0_.execute(frameValue);
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile) */ && arguments0Value_ instanceof JSObject) {
                JSObject arguments0Value__ = (JSObject) arguments0Value_;
                FromPropertyDescriptorNode fromPropertyDescriptor__ = this.fromPropertyDescriptor;
                if (fromPropertyDescriptor__ != null) {
                    DynamicObjectLibrary putPropDescNode__ = this.putPropDescNode;
                    if (putPropDescNode__ != null) {
                        JSGetOwnPropertyNode getJSObject_getOwnPropertyNode__ = this.getJSObject_getOwnPropertyNode_;
                        if (getJSObject_getOwnPropertyNode__ != null) {
                            ListSizeNode getJSObject_listSize__ = this.getJSObject_listSize_;
                            if (getJSObject_listSize__ != null) {
                                ListGetNode getJSObject_listGet__ = this.getJSObject_listGet_;
                                if (getJSObject_listGet__ != null) {
                                    JSClassProfile getJSObject_classProfile__ = this.getJSObject_classProfile_;
                                    if (getJSObject_classProfile__ != null) {
                                        return getJSObject(arguments0Value__, fromPropertyDescriptor__, putPropDescNode__, getJSObject_getOwnPropertyNode__, getJSObject_listSize__, getJSObject_listGet__, getJSObject_classProfile__);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if ((state_0 & 0b1110) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) || getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) || getDefault(Object, ObjectGetOwnPropertyDescriptorsNode) */) {
                if ((state_0 & 0b10) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */) {
                    for (ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data s1_ = getForeignObject0_cache; s1_ != null; s1_ = s1_.next_) {
                        FromPropertyDescriptorNode fromPropertyDescriptor1_ = this.fromPropertyDescriptor;
                        if (fromPropertyDescriptor1_ != null) {
                            DynamicObjectLibrary putPropDescNode1_ = this.putPropDescNode;
                            if (putPropDescNode1_ != null) {
                                if ((s1_.interop_.accepts(arguments0Value_)) && (JSGuards.isForeignObject(arguments0Value_))) {
                                    return getForeignObject(arguments0Value_, s1_, fromPropertyDescriptor1_, putPropDescNode1_, s1_.interop_, s1_.members_, s1_.toJSType_, s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT0_ERROR_BRANCH_);
                                }
                            }
                        }
                    }
                }
                if ((state_0 & 0b100) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */) {
                    ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data s1_ = getForeignObject1_cache;
                    if (s1_ != null) {
                        FromPropertyDescriptorNode fromPropertyDescriptor1_ = this.fromPropertyDescriptor;
                        if (fromPropertyDescriptor1_ != null) {
                            DynamicObjectLibrary putPropDescNode1_ = this.putPropDescNode;
                            if (putPropDescNode1_ != null) {
                                if (JSGuards.isForeignObject(arguments0Value_)) {
                                    // Object-returning twin of getForeignObject1Boundary, used
                                    // only by execute.
                                    return getForeignObject1Boundary0(state_0, s1_, arguments0Value_, fromPropertyDescriptor1_, putPropDescNode1_);
                                }
                            }
                        }
                    }
                }
                if ((state_0 & 0b1000) != 0 /* is-active getDefault(Object, ObjectGetOwnPropertyDescriptorsNode) */) {
                    ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode getDefault_recursive__ = this.getDefault_recursive_;
                    if (getDefault_recursive__ != null && !JSGuards.isJSObject(arguments0Value_) && !JSGuards.isForeignObject(arguments0Value_)) {
                        return getDefault(arguments0Value_, getDefault_recursive__);
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value_);
    }

    /**
     * Identical to getForeignObject1Boundary apart from its Object return type. Keep the two in
     * step when changing either.
     */
    @CompilerDirectives.TruffleBoundary
    private Object getForeignObject1Boundary0(int state_0, ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data s1_, Object arguments0Value_, FromPropertyDescriptorNode fromPropertyDescriptor1_,
                    DynamicObjectLibrary putPropDescNode1_) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return getForeignObject(arguments0Value_, s1_, fromPropertyDescriptor1_, putPropDescNode1_, ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0Value_), s1_.members_, s1_.toJSType_,
                            s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT1_ERROR_BRANCH_);
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Runs the full builtin and drops the result, so side effects and exceptions still occur.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
        return;
    }

    /**
     * Tries the paths in order (JS object, cached foreign, uncached foreign, default); the first
     * whose guard matches is activated and run. A JSObject instance always takes the first path.
     */
    private JSDynamicObject executeAndSpecialize(Object arguments0Value) {
        int state_0 = state_0_;
        if (arguments0Value instanceof JSObject) {
            JSObject arguments0Value_ = (JSObject) arguments0Value;
            FromPropertyDescriptorNode fromPropertyDescriptorNode__ = this.fromPropertyDescriptor;
            // The shared node is created only if no earlier path made it; otherwise the existing
            // one is reused.
            if (fromPropertyDescriptorNode__ == null) {
                fromPropertyDescriptorNode__ = this.insert(FromPropertyDescriptorNodeGen.create());
                if (fromPropertyDescriptorNode__ == null) {
                    throw new IllegalStateException("Specialization 'getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' contains a shared cache with name 'fromPropertyDescriptorNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                // The fence makes the new child's construction visible before the field is
                // published, so a thread reading a non-null field sees a complete node.
                VarHandle.storeStoreFence();
                this.fromPropertyDescriptor = fromPropertyDescriptorNode__;
            }
            DynamicObjectLibrary putPropDescNode__ = this.putPropDescNode;
            if (putPropDescNode__ == null) {
                // Dispatched library with a limit of five, so it caches up to five receiver kinds
                // before going generic.
                putPropDescNode__ = this.insert(ObjectFunctionBuiltinsFactory.DYNAMIC_OBJECT_LIBRARY_.createDispatched(5));
                if (putPropDescNode__ == null) {
                    throw new IllegalStateException("Specialization 'getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' contains a shared cache with name 'putPropDescNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
                VarHandle.storeStoreFence();
                this.putPropDescNode = putPropDescNode__;
            }
            // The JS-object helpers are created unconditionally here. This branch runs only when
            // the fast path missed, which happens when bit 0b1 is clear or a field was still null.
            JSGetOwnPropertyNode getJSObject_getOwnPropertyNode__ = this.insert(JSGetOwnPropertyNode.create());
            getJSObject_getOwnPropertyNode__ = Objects.requireNonNull(getJSObject_getOwnPropertyNode__,
                            "Specialization 'getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'getOwnPropertyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getJSObject_getOwnPropertyNode_ = getJSObject_getOwnPropertyNode__;
            ListSizeNode getJSObject_listSize__ = this.insert(ListSizeNodeGen.create());
            getJSObject_listSize__ = Objects.requireNonNull(getJSObject_listSize__,
                            "Specialization 'getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'listSize' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getJSObject_listSize_ = getJSObject_listSize__;
            ListGetNode getJSObject_listGet__ = this.insert(ListGetNodeGen.create());
            getJSObject_listGet__ = Objects.requireNonNull(getJSObject_listGet__,
                            "Specialization 'getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'listGet' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getJSObject_listGet_ = getJSObject_listGet__;
            // JSClassProfile is a plain object, so it is stored without insert but still fenced
            // before publishing.
            JSClassProfile getJSObject_classProfile__ = JSClassProfile.create();
            getJSObject_classProfile__ = Objects.requireNonNull(getJSObject_classProfile__,
                            "Specialization 'getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile)' cache 'classProfile' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getJSObject_classProfile_ = getJSObject_classProfile__;
            // The bit is set only after every helper is stored, so the fast path never finds the
            // bit without its fields.
            state_0 = state_0 | 0b1 /* add-active getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile) */;
            state_0_ = state_0;
            return getJSObject(arguments0Value_, fromPropertyDescriptorNode__, putPropDescNode__, getJSObject_getOwnPropertyNode__, getJSObject_listSize__, getJSObject_listGet__, getJSObject_classProfile__);
        }
        // The cached foreign list is only consulted or grown while the uncached path is inactive.
        // Once bit 0b100 is set, foreign values go straight to the uncached branch.
        if ((state_0 & 0b100) == 0) {/* cached foreign specialization not yet replaced by the uncached one */
            // Retry loop: each pass re-reads the list head, and a lost compareAndSet restarts the
            // search from that new head.
            while (true) {
                ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data s1_ = null;
                // Volatile read of the head, kept in s0_ as the expected value for the later
                // compareAndSet.
                ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data s0_ = GET_FOREIGN_OBJECT0_CACHE_UPDATER.getVolatile(this);
                s1_ = s0_;
                int s1_size = 0;
                // Scans for an entry that already accepts the value while counting entries. For
                // example, three non-matching entries leave s1_ null and s1_size at 3.
                while (s1_ != null) {
                    // The shared fields are read directly; both must be present before an existing
                    // entry may be reused.
                    if (fromPropertyDescriptor != null && putPropDescNode != null) {
                        if ((s1_.interop_.accepts(arguments0Value)) && (JSGuards.isForeignObject(arguments0Value))) {
                            break;
                        }
                    }
                    s1_ = s1_.next_;
                    s1_size++;
                }
                // No existing entry matched, so a new one may be added if the value is foreign and
                // the list is not full.
                if (s1_ == null) {
                    {
                        if (JSGuards.isForeignObject(arguments0Value)) {
                            int s1_call_count = s1_size;
                            // Limit of five entries. With five entries s1_size is 5, the test
                            // fails, s1_ stays null, and control moves on to the uncached branch.
                            if (s1_call_count < (5)) {
                                // The new entry links to the old head s0_ and becomes the new
                                // head, so the list stays newest first.
                                s1_ = insert(new ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data(s0_));
                                FromPropertyDescriptorNode fromPropertyDescriptorNode__ = this.fromPropertyDescriptor;
                                if (fromPropertyDescriptorNode__ == null) {
                                    // A shared node created here is adopted under the new entry
                                    // but stored in this node's field, so later paths reuse it.
                                    fromPropertyDescriptorNode__ = s1_.insert(FromPropertyDescriptorNodeGen.create());
                                    if (fromPropertyDescriptorNode__ == null) {
                                        throw new IllegalStateException("Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' contains a shared cache with name 'fromPropertyDescriptorNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                    }
                                    this.fromPropertyDescriptor = fromPropertyDescriptorNode__;
                                }
                                DynamicObjectLibrary putPropDescNode__ = this.putPropDescNode;
                                if (putPropDescNode__ == null) {
                                    putPropDescNode__ = s1_.insert(ObjectFunctionBuiltinsFactory.DYNAMIC_OBJECT_LIBRARY_.createDispatched(5));
                                    if (putPropDescNode__ == null) {
                                        throw new IllegalStateException("Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' contains a shared cache with name 'putPropDescNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                                    }
                                    this.putPropDescNode = putPropDescNode__;
                                }
                                // Library created for this specific value; its accepts test later
                                // decides which values this entry serves.
                                InteropLibrary interop__ = s1_.insert((ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.create(arguments0Value)));
                                interop__ = Objects.requireNonNull(interop__,
                                                "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s1_.interop_ = interop__;
                                // Library with a dispatch limit of five, passed to
                                // getForeignObject as its second interop library.
                                InteropLibrary members__ = s1_.insert((ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5)));
                                members__ = Objects.requireNonNull(members__,
                                                "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'members' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s1_.members_ = members__;
                                ImportValueNode toJSType__ = s1_.insert((ImportValueNode.create()));
                                toJSType__ = Objects.requireNonNull(toJSType__,
                                                "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'toJSType' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s1_.toJSType_ = toJSType__;
                                TruffleString.FromJavaStringNode fromJavaString__ = s1_.insert((TruffleString.FromJavaStringNode.create()));
                                fromJavaString__ = Objects.requireNonNull(fromJavaString__,
                                                "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'fromJavaString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                                s1_.fromJavaString_ = fromJavaString__;
                                // Publishes the entry only if the head is still s0_. If another
                                // thread changed it, this entry is dropped and the loop searches
                                // again, since the new head may already accept the value.
                                if (!GET_FOREIGN_OBJECT0_CACHE_UPDATER.compareAndSet(this, s0_, s1_)) {/* Retry */
                                    continue;
                                } else {
                                    // The bit is set only after the entry is reachable from the
                                    // list head.
                                    state_0 = state_0 | 0b10 /* add-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */;
                                    state_0_ = state_0;
                                }
                            }
                        }
                    }
                }
                // Non-null here means an entry was found or newly added. Null means the value is
                // not foreign or the list is full, and the loop exits.
                if (s1_ != null) {
                    return getForeignObject(arguments0Value, s1_, this.fromPropertyDescriptor, this.putPropDescNode, s1_.interop_, s1_.members_, s1_.toJSType_, s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT0_ERROR_BRANCH_);
                }
                break;
            }
        }
        {
            // Uncached foreign path: this node is set as the encapsulating node while it
            // initializes and runs, and the previous node is restored in finally.
            Node node = null;
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            node = encapsulating_.set(this);
            try {
                if (JSGuards.isForeignObject(arguments0Value)) {
                    // A single entry serves all foreign values from now on, so no further entries
                    // are created for new receiver kinds.
                    ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data s1_ = this.insert(new ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data());
                    FromPropertyDescriptorNode fromPropertyDescriptorNode__ = this.fromPropertyDescriptor;
                    if (fromPropertyDescriptorNode__ == null) {
                        fromPropertyDescriptorNode__ = s1_.insert(FromPropertyDescriptorNodeGen.create());
                        if (fromPropertyDescriptorNode__ == null) {
                            throw new IllegalStateException("Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' contains a shared cache with name 'fromPropertyDescriptorNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        this.fromPropertyDescriptor = fromPropertyDescriptorNode__;
                    }
                    DynamicObjectLibrary putPropDescNode__ = this.putPropDescNode;
                    if (putPropDescNode__ == null) {
                        putPropDescNode__ = s1_.insert(ObjectFunctionBuiltinsFactory.DYNAMIC_OBJECT_LIBRARY_.createDispatched(5));
                        if (putPropDescNode__ == null) {
                            throw new IllegalStateException("Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' contains a shared cache with name 'putPropDescNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                        this.putPropDescNode = putPropDescNode__;
                    }
                    // Fetched uncached for this value and not stored in the entry. The boundary
                    // methods fetch it again for each later value.
                    InteropLibrary interop__ = (ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0Value));
                    InteropLibrary members__ = s1_.insert((ObjectFunctionBuiltinsFactory.INTEROP_LIBRARY_.createDispatched(5)));
                    members__ = Objects.requireNonNull(members__,
                                    "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'members' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s1_.members_ = members__;
                    ImportValueNode toJSType__ = s1_.insert((ImportValueNode.create()));
                    toJSType__ = Objects.requireNonNull(toJSType__,
                                    "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'toJSType' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s1_.toJSType_ = toJSType__;
                    TruffleString.FromJavaStringNode fromJavaString__ = s1_.insert((TruffleString.FromJavaStringNode.create()));
                    fromJavaString__ = Objects.requireNonNull(fromJavaString__,
                                    "Specialization 'getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile)' cache 'fromJavaString' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s1_.fromJavaString_ = fromJavaString__;
                    // The entry's children are made visible before publishing it. The cached list
                    // is then dropped because its bit is about to be cleared.
                    VarHandle.storeStoreFence();
                    this.getForeignObject1_cache = s1_;
                    this.getForeignObject0_cache = null;
                    // 0xfffffffd clears only bit 0b10. For example, state 0b0011 becomes 0b0001,
                    // and adding 0b100 gives 0b0101.
                    state_0 = state_0 & 0xfffffffd /* remove-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */;
                    state_0 = state_0 | 0b100 /* add-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */;
                    state_0_ = state_0;
                    return getForeignObject(arguments0Value, s1_, fromPropertyDescriptorNode__, putPropDescNode__, interop__, members__, toJSType__, fromJavaString__, INLINED_GET_FOREIGN_OBJECT1_ERROR_BRANCH_);
                }
            } finally {
                encapsulating_.set(node);
            }
        }
        // Default path for values that are neither JS objects nor foreign. The recursive node is
        // created once and stored, and the bit is set after storing it.
        if (!JSGuards.isJSObject(arguments0Value) && !JSGuards.isForeignObject(arguments0Value)) {
            ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode getDefault_recursive__ = this.insert(createRecursive());
            getDefault_recursive__ = Objects.requireNonNull(getDefault_recursive__,
                            "Specialization 'getDefault(Object, ObjectGetOwnPropertyDescriptorsNode)' cache 'recursive' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.getDefault_recursive_ = getDefault_recursive__;
            state_0 = state_0 | 0b1000 /* add-active getDefault(Object, ObjectGetOwnPropertyDescriptorsNode) */;
            state_0_ = state_0;
            return getDefault(arguments0Value, getDefault_recursive__);
        }
        // Thrown when no path's guard accepts the value. It reports the argument child together
        // with the rejected value.
        throw new UnsupportedSpecializationException(this, new Node[]{this.arguments0_}, arguments0Value);
    }

    /**
     * Reports node cost from the active bits and the length of the cached foreign list.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // Zero bits means no path has run yet.
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // state & (state - 1) is zero only when exactly one bit is set. For example, 0b0010 &
            // 0b0001 is 0, while 0b0011 & 0b0010 is nonzero.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active  */) {
                ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data s1_ = getForeignObject0_cache;
                // One active path counts as monomorphic only when the cached foreign list holds at
                // most one entry; two or more entries make it polymorphic.
                if ((s1_ == null || s1_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Builds introspection data: slot 0 holds 0, and slots 1 to 4 each hold a three-element array
     * of the path name, a status byte and a list of cached values.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[5];
        Object[] s;
        data[0] = 0;
        int state_0 = state_0_;
        s = new Object[3];
        s[0] = "getJSObject";
        // A path shows as active only when its bit is set and all of its fields are non-null,
        // matching the fast-path checks.
        if ((state_0 & 0b1) != 0 /* is-active getJSObject(JSObject, FromPropertyDescriptorNode, DynamicObjectLibrary, JSGetOwnPropertyNode, ListSizeNode, ListGetNode, JSClassProfile) */ && fromPropertyDescriptor != null && putPropDescNode != null
                        && getJSObject_getOwnPropertyNode_ != null && getJSObject_listSize_ != null && getJSObject_listGet_ != null && getJSObject_classProfile_ != null) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{fromPropertyDescriptor, putPropDescNode, getJSObject_getOwnPropertyNode_, getJSObject_listSize_, getJSObject_listGet_, getJSObject_classProfile_}));
            s[2] = cached;
        }
        if (s[1] == null) {
            s[1] = (byte) 0b00 /* inactive */;
        }
        data[1] = s;
        s = new Object[3];
        s[0] = "getForeignObject";
        if ((state_0 & 0b10) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */ && fromPropertyDescriptor != null && putPropDescNode != null) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            // One cached-values row is added per entry in the cached foreign list, newest first.
            for (ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject0Data s1_ = getForeignObject0_cache; s1_ != null; s1_ = s1_.next_) {
                cached.add(Arrays.asList(new Object[]{fromPropertyDescriptor, putPropDescNode, s1_.interop_, s1_.members_, s1_.toJSType_, s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT0_ERROR_BRANCH_}));
            }
            s[2] = cached;
        }
        if (s[1] == null) {
            // When the uncached path has replaced the cached one, the cached path is reported as
            // excluded rather than inactive.
            if ((state_0 & 0b100) != 0 /* replaced by the uncached getForeignObject */) {
                s[1] = (byte) 0b10 /* excluded */;
            } else {
                s[1] = (byte) 0b00 /* inactive */;
            }
        }
        data[2] = s;
        s = new Object[3];
        s[0] = "getForeignObject";
        if ((state_0 & 0b100) != 0 /* is-active getForeignObject(Object, Node, FromPropertyDescriptorNode, DynamicObjectLibrary, InteropLibrary, InteropLibrary, ImportValueNode, FromJavaStringNode, InlinedBranchProfile) */ && fromPropertyDescriptor != null && putPropDescNode != null) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen.GetForeignObject1Data s1_ = getForeignObject1_cache;
            if (s1_ != null) {
                // The uncached entry's row has no interop library, because that library is fetched
                // per call and never stored.
                cached.add(Arrays.asList(new Object[]{fromPropertyDescriptor, putPropDescNode, s1_.members_, s1_.toJSType_, s1_.fromJavaString_, INLINED_GET_FOREIGN_OBJECT1_ERROR_BRANCH_}));
            }
            s[2] = cached;
        }
        if (s[1] == null) {
            s[1] = (byte) 0b00 /* inactive */;
        }
        data[3] = s;
        s = new Object[3];
        s[0] = "getDefault";
        // The default path reports its recursive node as its only cached value.
        if ((state_0 & 0b1000) != 0 /* is-active getDefault(Object, ObjectGetOwnPropertyDescriptorsNode) */ && getDefault_recursive_ != null) {
            s[1] = (byte) 0b01 /* active */;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{getDefault_recursive_}));
            s[2] = cached;
        }
        if (s[1] == null) {
            s[1] = (byte) 0b00 /* inactive */;
        }
        data[4] = s;
        return Introspection.Provider.create(data);
    }

    /**
     * Factory for new nodes. The returned node starts with all state bits clear and specializes on
     * its first execution.
     */
    @NeverDefault
    public static ObjectFunctionBuiltins.ObjectGetOwnPropertyDescriptorsNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new ObjectFunctionBuiltinsFactory.ObjectGetOwnPropertyDescriptorsNodeGen(context, builtin, arguments);
    }

}
