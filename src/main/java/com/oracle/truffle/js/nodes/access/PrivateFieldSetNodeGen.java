/*
 * Performs a write to a private member of a JS object, choosing among four specializations by the
 * runtime types of the evaluated target and key. A HiddenKey key on a JSObject goes to doField
 * through a DynamicObjectLibrary, an Accessor key goes to doAccessor through a JSFunctionCallNode,
 * and any other combination goes to missing. The int state field records which paths have been
 * enabled; execute and executeWithTarget test those bits on the fast path and drop to
 * executeAndSpecialize on any miss. That method enables bits and builds caches. Up to three
 * libraries are kept in a Field0Data list, after which one uncached library replaces them.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.object.DynamicObjectLibrary;
import com.oracle.truffle.api.object.HiddenKey;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.function.JSFunctionCallNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.objects.Accessor;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(PrivateFieldSetNode.class)
public final class PrivateFieldSetNodeGen extends PrivateFieldSetNode implements Provider {

    /**
     * Gives the inlined branch profile read and write access to bits of the state field, so the
     * profile keeps its data in this node's state word.
     */
    private static final StateField STATE_UPDATER = StateField.create(MethodHandles.lookup(), "state");

    /**
     * Reports one entry per specialization as name, activation byte and cached values; the cached
     * doField reports 1 while bit 0 is set, 2 when bit 0 is clear but bit 1 is set (the uncached
     * form took over), and 0 otherwise.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] data = new Object[5];
        data[0] = 0;
        int state = this.state;
        Object[] fieldCachedData = new Object[3];
        fieldCachedData[0] = "doField";
        if ((state & 0b1) != 0) {
            fieldCachedData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            // Lists every cached library in list order, each paired with the shared error-branch
            // profile.
            for (Field0Data cache0 = this.cache; cache0 != null; cache0 = cache0.next) {
                cached.add(Arrays.asList(new Object[]{cache0.library, INLINED_ERROR_BRANCH}));
            }
            fieldCachedData[2] = cached;
        }
        if (fieldCachedData[1] == null) {
            if ((state & 0b10) != 0) {
                fieldCachedData[1] = (byte) 2;
            } else {
                fieldCachedData[1] = (byte) 0;
            }
        }
        data[1] = fieldCachedData;
        Object[] fieldUncachedData = new Object[3];
        fieldUncachedData[0] = "doField";
        if ((state & 0b10) != 0) {
            fieldUncachedData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{INLINED_ERROR_BRANCH}));
            fieldUncachedData[2] = cached;
        }
        if (fieldUncachedData[1] == null) {
            fieldUncachedData[1] = (byte) 0;
        }
        data[2] = fieldUncachedData;
        Object[] accessorData = new Object[3];
        accessorData[0] = "doAccessor";
        // Reported active only when both the state bit and the call node are visible, since the
        // node is stored before the bit is set.
        if ((state & 0b100) != 0 && this.accessorCallNode != null) {
            accessorData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{this.accessorCallNode, INLINED_ERROR_BRANCH}));
            accessorData[2] = cached;
        }
        if (accessorData[1] == null) {
            accessorData[1] = (byte) 0;
        }
        data[3] = accessorData;
        Object[] missingData = new Object[3];
        missingData[0] = "missing";
        if ((state & 0b1000) != 0) {
            missingData[1] = (byte) 1;
        }
        if (missingData[1] == null) {
            missingData[1] = (byte) 0;
        }
        data[4] = missingData;
        return Provider.create(data);
    }
    /**
     * Bit 0 is cached doField, bit 1 uncached doField, bit 2 doAccessor, bit 3 missing, and bit 4
     * belongs to the error-branch profile; marked compilation-final so compiled code folds the bit
     * tests.
     */
    @CompilationFinal @UnsafeAccessedField private int state;
    /**
     * Head of at most three cached library entries, newest first; replaced only by compare-and-set
     * through CACHE_UPDATER.
     */
    @Child @UnsafeAccessedField private Field0Data cache;
    /**
     * Set once when doAccessor is first enabled and reused by every later accessor write.
     */
    @Child private JSFunctionCallNode accessorCallNode;

    private PrivateFieldSetNodeGen(JavaScriptNode targetNode, JavaScriptNode keyNode, JavaScriptNode valueNode, JSContext context) {
        super(targetNode, keyNode, valueNode, context);
    }

    /**
     * Returns false when a JSObject target has a key that a not-yet-enabled specialization could
     * take, so that input respecializes instead of being sent to missing. For example, with bit 1
     * clear and a HiddenKey key it returns false even if bit 0 is set, letting
     * executeAndSpecialize add a cache entry or switch to the uncached library.
     */
    private boolean fallbackGuard_(int state, Object targetValue, Object keyNode_, Object valueNode_) {
        if (targetValue instanceof JSObject) {
            if ((state & 0b10) == 0 /* is-not doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */ && keyNode_ instanceof HiddenKey) {
                return false;
            }
            if ((state & 0b100) == 0 /* is-not doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) */ && keyNode_ instanceof Accessor) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the target from the caller and evaluates only the key and then the value child;
     * dispatch is the same as in execute.
     */
    @Override
    @ExplodeLoop
    public Object executeWithTarget(VirtualFrame frameValue, Object targetValue) {
        int state = this.state;
        Object keyNode_ = this.keyNode.execute(frameValue);
        Object valueNode_ = this.valueNode.execute(frameValue);
        // The nested tests check cheap state bits first and runtime types second, so disabled
        // specializations cost no instanceof check.
        if ((state & 0b1111) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) || missing(Object, Object, Object) */) {
            if ((state & 0b111) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) */ && targetValue instanceof JSObject) {
                JSObject targetJSObject_ = (JSObject) targetValue;
                if ((state & 0b11) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */ && keyNode_ instanceof HiddenKey) {
                    HiddenKey keyNode_1 = (HiddenKey) keyNode_;
                    if ((state & 0b1) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */) {
                        Field0Data field1_cache__ = this.cache;
                        // The loop is unrolled in compiled code; that holds because the list never
                        // has more than three entries.
                        while (field1_cache__ != null) {
                            if ((field1_cache__.library.accepts(targetJSObject_))) {
                                return doField(targetJSObject_, keyNode_1, valueNode_, this, field1_cache__.library, INLINED_ERROR_BRANCH);
                            }
                            field1_cache__ = field1_cache__.next;
                        }
                    }
                    // Reached only after the cached list was dropped, so every HiddenKey write on
                    // a JSObject goes through the boundary method.
                    if ((state & 0b10) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */) {
                        return field1Boundary(state, targetJSObject_, keyNode_1, valueNode_);
                    }
                }
                if ((state & 0b100) != 0 /* is-active doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) */ && keyNode_ instanceof Accessor) {
                    Accessor accessor0_ = (Accessor) keyNode_;
                    JSFunctionCallNode accessorCallNode__ = this.accessorCallNode;
                    // A null call node falls through to respecialization instead of calling
                    // through a missing node.
                    if (accessorCallNode__ != null) {
                        return doAccessor(targetJSObject_, accessor0_, valueNode_, accessorCallNode__, INLINED_ERROR_BRANCH);
                    }
                }

            }
            if ((state & 0b1000) != 0 /* is-active missing(Object, Object, Object) */ && fallbackGuard_(state, targetValue, keyNode_, valueNode_)) {
                return missing(targetValue, keyNode_, valueNode_);
            }
        }
        // Any input no enabled path accepts discards compiled code for this node and specializes
        // in the interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(targetValue, keyNode_, valueNode_);
    }

    /**
     * Keeps the uncached library lookup and the write out of compiled code by running them behind
     * a boundary.
     */
    @TruffleBoundary
    private Object field1Boundary(int state, JSObject targetJSObject, HiddenKey keyNode_, Object valueNode_) {
        return doField(targetJSObject, keyNode_, valueNode_, this, DYNAMIC_OBJECT_LIBRARY .getUncached(targetJSObject), INLINED_ERROR_BRANCH);
    }

    /**
     * Evaluates target, key and value children in that order, so their side effects always happen
     * before any specialization check.
     */
    @Override
    @ExplodeLoop
    public Object execute(VirtualFrame frameValue) {
        int state = this.state;
        Object targetNode_ = this.targetNode.execute(frameValue);
        Object keyNode_ = this.keyNode.execute(frameValue);
        Object valueNode_ = this.valueNode.execute(frameValue);
        if ((state & 0b1111) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) || missing(Object, Object, Object) */) {
            if ((state & 0b111) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) */ && targetNode_ instanceof JSObject) {
                JSObject targetJSObject_ = (JSObject) targetNode_;
                if ((state & 0b11) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */ && keyNode_ instanceof HiddenKey) {
                    HiddenKey keyNode_1 = (HiddenKey) keyNode_;
                    if ((state & 0b1) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */) {
                        Field0Data field1_cache__ = this.cache;
                        while (field1_cache__ != null) {
                            if ((field1_cache__.library.accepts(targetJSObject_))) {
                                return doField(targetJSObject_, keyNode_1, valueNode_, this, field1_cache__.library, INLINED_ERROR_BRANCH);
                            }
                            field1_cache__ = field1_cache__.next;
                        }
                    }
                    if ((state & 0b10) != 0 /* is-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */) {
                        return field1BoundaryFromExecute(state, targetJSObject_, keyNode_1, valueNode_);
                    }
                }
                if ((state & 0b100) != 0 /* is-active doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) */ && keyNode_ instanceof Accessor) {
                    Accessor accessor0_ = (Accessor) keyNode_;
                    JSFunctionCallNode accessorCallNode__ = this.accessorCallNode;
                    if (accessorCallNode__ != null) {
                        return doAccessor(targetJSObject_, accessor0_, valueNode_, accessorCallNode__, INLINED_ERROR_BRANCH);
                    }
                }

            }
            if ((state & 0b1000) != 0 /* is-active missing(Object, Object, Object) */ && fallbackGuard_(state, targetNode_, keyNode_, valueNode_)) {
                return missing(targetNode_, keyNode_, valueNode_);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(targetNode_, keyNode_, valueNode_);
    }

    /**
     * Boundary twin of field1Boundary for the execute entry point, with identical behaviour.
     */
    @TruffleBoundary
    private Object field1BoundaryFromExecute(int state, JSObject targetJSObject, HiddenKey keyNode_, Object valueNode_) {
        return doField(targetJSObject, keyNode_, valueNode_, this, DYNAMIC_OBJECT_LIBRARY .getUncached(targetJSObject), INLINED_ERROR_BRANCH);
    }

    /**
     * Performs the full write and discards the returned value.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        execute(frameValue);
    }

    /**
     * Runs in the interpreter: matches the inputs to the first fitting specialization, enables its
     * state bit, creates any cached values it needs and then performs the write. A non-JSObject
     * target, or a key that is neither HiddenKey nor Accessor, ends in missing.
     */
    private Object executeAndSpecialize(Object targetValue, Object keyNode_, Object valueNode_) {
        int state = this.state;
        if (targetValue instanceof JSObject) {
            JSObject targetJSObject_ = (JSObject) targetValue;
            if (keyNode_ instanceof HiddenKey) {
                HiddenKey keyNode_1 = (HiddenKey) keyNode_;
                // Loops only to retry after a lost compare-and-set on the cache head; every other
                // path leaves by return or break.
                for (;;) {
                    // Once the uncached form is enabled, no new cache entries are ever created.
                    if ((state & 0b10) == 0 /* is-not doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */) {
                        // Counts the entries walked, which caps the list length.
                        int child0_bci_ = 0;
                        Field0Data cache0_old = CACHE_UPDATER.getVolatile(this);
                        Field0Data cache0_ = cache0_old;
                        while (cache0_ != null) {
                            if ((cache0_.library.accepts(targetJSObject_))) {
                                break;
                            }
                            child0_bci_++;
                            cache0_ = cache0_.next;
                        }
                        // A new entry is made only when no entry accepts the object and fewer than
                        // three exist; with two non-accepting entries, a third is created and put
                        // at the head in front of the old list.
                        if (cache0_ == null && child0_bci_ < 3) {
                            cache0_ = insert(new Field0Data(cache0_old));
                            // Creates a library specialized for this object and adopts it as a
                            // child of the entry.
                            DynamicObjectLibrary access__ = cache0_.insert(DYNAMIC_OBJECT_LIBRARY .create(targetJSObject_));
                            Objects.requireNonNull(access__, "Specialization 'doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile)' cache 'access' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                            cache0_.library = access__;
                            // If another thread changed the head since it was read, the new entry
                            // is dropped and the search restarts with the fresh list.
                            if (!(CACHE_UPDATER.compareAndSet(this, cache0_old, cache0_))) {
                                continue;
                            }
                            state = state | 0b1 /* add-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */;
                            this.state = state;
                        }
                        // A null entry here means three entries exist and none accepts the object,
                        // so control moves to the uncached form.
                        if (cache0_ != null) {
                            return doField(targetJSObject_, keyNode_1, valueNode_, this, cache0_.library, INLINED_ERROR_BRANCH);
                        }
                    }
                    break;
                }

                // Too many cached shapes: drop the cache and switch to the uncached library.
                DynamicObjectLibrary access__ = DYNAMIC_OBJECT_LIBRARY .getUncached(targetJSObject_);
                // Clearing the list and bit 0 stops the fast path from walking entries that will
                // never be extended again.
                this.cache = null;
                state = state & 0xfffffffe /* remove-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */;
                state = state | 0b10 /* add-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) */;
                this.state = state;
                return doField(targetJSObject_, keyNode_1, valueNode_, this, access__, INLINED_ERROR_BRANCH);
            }
            if (keyNode_ instanceof Accessor) {
                Accessor accessor0_ = (Accessor) keyNode_;
                // Made and adopted before it is published, so any thread that sees the field sees
                // an adopted node.
                JSFunctionCallNode accessorCallNode1_ = insert(JSFunctionCallNode.createCall());
                Objects.requireNonNull(accessorCallNode1_, "Specialization 'doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile)' cache 'callNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // Orders the node's initializing writes before the field store, so a reader of
                // accessorCallNode never sees a partly built node.
                VarHandle.storeStoreFence();
                this.accessorCallNode = accessorCallNode1_;
                state = state | 0b100 /* add-active doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) */;
                this.state = state;
                return doAccessor(targetJSObject_, accessor0_, valueNode_, accessorCallNode1_, INLINED_ERROR_BRANCH);
            }
        }
        // Enabling missing lets the fast path route such inputs there, with fallbackGuard_ still
        // keeping out inputs a disabled specialization could take.
        state = state | 0b1000 /* add-active missing(Object, Object, Object) */;
        this.state = state;
        return missing(targetValue, keyNode_, valueNode_);
    }

    /**
     * UNINITIALIZED when no specialization bit is set; MONOMORPHIC when exactly one is set and the
     * cache holds at most one entry; else POLYMORPHIC. For example, state 0b0101 gives (0b0101 -
     * 1) & 0b0101 = 0b0100, which is not zero, so the result is POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = this.state;
        if ((state & 0b1111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if ((state & (state & 0b1111) - 1) == 0 /* is-single-active doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doField(JSObject, HiddenKey, Object, Node, DynamicObjectLibrary, InlinedBranchProfile) || doAccessor(JSObject, Accessor, Object, JSFunctionCallNode, InlinedBranchProfile) || missing(Object, Object, Object) */) {
                Field0Data cache0 = this.cache;
                if (cache0 == null || cache0.next == null) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }
    /**
     * One shared profile whose single bit lives at bit 4 of each node's state; it is static
     * because its data lives in each node's state word.
     */
    private static final InlinedBranchProfile INLINED_ERROR_BRANCH = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, STATE_UPDATER.subUpdater(4, 1)));
    /**
     * Resolved once and used both to create specialized libraries for cache entries and to get the
     * uncached library.
     */
    private static final LibraryFactory<DynamicObjectLibrary> DYNAMIC_OBJECT_LIBRARY = LibraryFactory.resolve(DynamicObjectLibrary.class);

    /**
     * Gives volatile reads and compare-and-set on the cache field, which executeAndSpecialize
     * needs to publish new list heads.
     */
    static final ReferenceField<Field0Data> CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "cache", Field0Data.class);

    /**
     * Only way to build the node, since the constructor is private; never returns null.
     */
    @NeverDefault
    public static PrivateFieldSetNode create(JavaScriptNode targetNode, JavaScriptNode keyNode, JavaScriptNode valueNode, JSContext context) {
        return new PrivateFieldSetNodeGen(targetNode, keyNode, valueNode, context);
    }

    /**
     * One cache entry holding a library specialized for the objects it accepts; entries form a
     * singly linked list through next, and both fields are children so the libraries belong to the
     * node tree.
     */
    @GeneratedBy(PrivateFieldSetNode.class)
    @DenyReplace
    static final class Field0Data extends Node implements SpecializationDataNode {
        @Child Field0Data next;
        @Child DynamicObjectLibrary library;

        /**
         * The new entry points at the previous head, so it is inserted at the front of the list.
         */
        Field0Data(Field0Data next) {
            this.next = next;
        }

        /**
         * Reports NONE so entries do not count toward the cost reported for the node tree.
         */
        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }
    }

}
