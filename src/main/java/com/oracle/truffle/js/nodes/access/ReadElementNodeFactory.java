/*
 * Read nodes for element access that choose a code path from what they see at run time and keep it
 * in compiled code. The array dispatch node keeps a linked list of entries, one per ScriptArray
 * object it has seen. Each entry holds a handler node built by makeHandler, and the list lives in
 * fields of an owner node reached through an InlineTarget. The BigInt and Boolean type cache nodes
 * use state bits to choose between a path that takes a long index and a path that converts the
 * index with JSToPropertyKeyNode. In each node a miss in the fast path drops to the interpreter
 * and calls executeAndSpecialize, which records the new case before it delegates.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredField;
import com.oracle.truffle.api.dsl.InlineSupport.RequiredFields;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToPropertyKeyNode;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.array.ScriptArray;
import com.oracle.truffle.js.runtime.objects.JSDynamicObject;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds the node classes for ReadElementNode's inner abstract nodes; the BigInt and Boolean ones
 * are reached only through their static create methods.
 */
@GeneratedBy(ReadElementNode.class)
public final class ReadElementNodeFactory {

    /**
     * Holds the inline factory for the array dispatch node; that node has no fields of its own to
     * mutate.
     */
    @GeneratedBy(ReadElementNode.ArrayReadElementCacheDispatchNode.class)
    public static final class ArrayReadElementCacheDispatchNodeGen {

        /**
         * Creates an inlined dispatch node that keeps its state in the fields of the given target.
         */
        @NeverDefault
        public static ReadElementNode.ArrayReadElementCacheDispatchNode inline( @RequiredFields({@RequiredField(bits = 1, value = StateField.class), @RequiredField(type = Node.class, value = ReferenceField.class)})
                        InlineTarget target) {

            // All mutable state stays in the owner node passed to each execute call, so one
            // Inlined instance can serve that owner's fields.
            return new Inlined(target);
        }

        /**
         * One cache entry in the dispatch list; new entries are prepended, so the newest array
         * type is checked first.
         */
        @GeneratedBy(ReadElementNode.ArrayReadElementCacheDispatchNode.class)
        @DenyReplace
        static final class DispatchData extends Node implements SpecializationDataNode {

            DispatchData(DispatchData next) {
                this.next = next;
            }

            /**
             * Next older entry, or null at the end of the list.
             */
            @Child DispatchData next;
            /**
             * Matched by reference identity against the incoming array; compilation-final so
             * compiled code can treat it as a constant.
             */
            @CompilationFinal ScriptArray cachedArrayType;
            @Child ReadElementNode.ArrayReadElementCacheNode handler;

            /**
             * Entries are plain holders and add no cost of their own to cost reports.
             */
            @Override
            public NodeCost getCost() {
                return NodeCost.NONE;
            }

        }

        @GeneratedBy(ReadElementNode.ArrayReadElementCacheDispatchNode.class)
        @DenyReplace
        static final class Inlined extends ReadElementNode.ArrayReadElementCacheDispatchNode implements Introspection.Provider {

            /**
             * One state bit, set once the first entry has been published; while it is zero the
             * fast path skips the list walk.
             */
            private final StateField state0;
            /**
             * Head of the DispatchData list, stored in a reference field of the owner node.
             */
            private final ReferenceField<DispatchData> dispatchCache;

            Inlined(InlineTarget target) {
                assert target.getTargetClass().isAssignableFrom(ReadElementNode.ArrayReadElementCacheDispatchNode.class);
                // Bit 0, width 1, of the target's state, and reference slot 1, must match the
                // fields the inline method declares as required.
                this.state0 = target.getState(0, 1);
                this.dispatchCache = target.getReference(1, DispatchData.class);
            }

            /**
             * The list walk is unrolled in compiled code, so each cached array type becomes one
             * identity check followed by a direct call to doDispatch with that entry's handler.
             */
            @Override
            @ExplodeLoop
            protected Object executeExpectReturn(Node node, JSDynamicObject object, ScriptArray array, long arraySize, Object index, Object value, JSContext context, int targetJavaClass) {
                if ((state0.get(node) != 0)) {
                    for (DispatchData data = this.dispatchCache.get(node); data != null; data = data.next) {
                        if ((array == data.cachedArrayType)) {
                            return doDispatch(object, array, arraySize, index, value, context, targetJavaClass, data.cachedArrayType, data.handler);
                        }
                    }
                }
                // An array type not yet in the list invalidates compiled code and specializes in
                // the interpreter.
                CompilerDirectives.transferToInterpreterAndInvalidate();
                return executeAndSpecialize(node, object, array, arraySize, index, value, context, targetJavaClass);
            }

            /**
             * Runs in the interpreter; returns the result of doDispatch after making sure an entry
             * for this array exists.
             */
            private Object executeAndSpecialize(Node node, JSDynamicObject object, ScriptArray array, long arraySize, Object index, Object value, JSContext context, int targetJavaClass) {
                int oldState = state0.get(node);
                DispatchData data;
                // Look up a cache entry for this array type, or prepend a new one; retry if another thread changed the list.
                while (true) {
                    {
                        // Counts the entries walked; the bound of Integer.MAX_VALUE leaves the
                        // list with no practical size limit.
                        int c = 0;
                        // Volatile read so a head just published by another thread is seen before
                        // deciding to add an entry.
                        data = this.dispatchCache.getVolatile(node);
                        // The head as read is both the expected value for the compare-and-set and
                        // the next link of any new entry.
                        DispatchData s = data;
                        while (data != null) {
                            if ((array == data.cachedArrayType)) {
                                break;
                            }
                            c++;
                            data = data.next;
                        }
                        if (data == null && c < Integer.MAX_VALUE) {
                            // Adopting through insert makes the entry a child of the owner node so
                            // the handler gets a parent.
                            data = node.insert(new DispatchData(s));
                            data.cachedArrayType = array;
                            data.handler = data.insert(makeHandler(object, data.cachedArrayType));
                            // Fails if another thread changed the head since it was read; the loop
                            // then walks the list again. For example, two threads seeing an empty
                            // list with arrays A and B: one CAS wins, the other retries, and if
                            // its array differs it prepends onto the winner's entry.
                            if (this.dispatchCache.compareAndSet(node, s, data)) {
                                // Set only after the entry is reachable, so the fast path never
                                // walks an unpublished list.
                                state0.set(node, (oldState | 1));
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (data != null) {
                    return doDispatch(object, array, arraySize, index, value, context, targetJavaClass, data.cachedArrayType, data.handler);
                }
                // The eight nulls stand for the eight execute arguments, which have no child
                // nodes.
                throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null, null}, node, object, array, arraySize, index, value, context, targetJavaClass);
            }

            /**
             * Not adoptable because it acts on the owner node passed in, not as a child in the
             * tree.
             */
            @Override
            public boolean isAdoptable() {
                return false;
            }

            /**
             * Reports one specialization, doDispatch, with its active flag and, when active, a
             * list of [array type, handler] pairs in list order.
             */
            @Override
            public Introspection getIntrospectionData(Node node) {
                int state = state0.get(node);
                Object[] dispatchData = new Object[3];
                dispatchData[0] = "doDispatch";
                if (state != 0) {
                    dispatchData[1] = (byte) 1;
                    ArrayList<Object> cached = new ArrayList<>();
                    for (DispatchData data = dispatchCache.get(node); data != null; data = data.next) {
                        cached.add(Arrays.asList(new Object[] {data.cachedArrayType, data.handler}));
                    }
                    dispatchData[2] = cached;
                } else {
                    dispatchData[1] = (byte) 0;
                }
                return Introspection.Provider.create(new Object[] {0, dispatchData});
            }

        }

    }

    /**
     * Bit 0b1 of state0 enables the long-index doBigInt, bit 0b10 the generic one; bits are only
     * ever added, so both can be active.
     */
    @GeneratedBy(ReadElementNode.BigIntReadElementTypeCacheNode.class)
    static final class BigIntReadElementTypeCacheNodeGen extends ReadElementNode.BigIntReadElementTypeCacheNode implements Introspection.Provider {

        @CompilationFinal private int state0;
        /**
         * Created on first use by the generic case and never replaced afterwards.
         */
        @Child private JSToPropertyKeyNode indexToPropertyKeyNode_;

        private BigIntReadElementTypeCacheNodeGen() {
        }

        @Override
        protected Object executeWithTargetAndIndexUnchecked(Object targetArg, Object indexArg, Object rootObject, Object target, ReadElementNode root) {
            int state0 = this.state0;
            if (state0 != 0) /* Is-active */ {
                if ((state0 & 0b1)/* is-active doBigInt(Object, long, Object, Object, ReadElementNode) */ != 0) {
                    // The long path is taken only for a boxed Long; other index types fall to the
                    // generic check.
                    if (indexArg instanceof Long) {
                        long indexArg_ = (long) indexArg;
                        return doBigInt(targetArg, indexArg_, rootObject, target, root);
                    }
                }
                if ((state0 & 0b10)/* is-active doBigInt(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */ != 0) {
                    JSToPropertyKeyNode indexToPropertyKeyNode_ = this.indexToPropertyKeyNode_;
                    // The generic path runs only once its converter node is present.
                    if (indexToPropertyKeyNode_ != null) {
                        return doBigInt(targetArg, indexArg, rootObject, target, root, indexToPropertyKeyNode_);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(targetArg, indexArg, rootObject, target, root);
        }

        /**
         * With a primitive long index the long specialization matches at once; if only the generic
         * one is active, the long is boxed into the generic call.
         */
        @Override
        protected Object executeWithTargetAndIndexUnchecked(Object targetArg, long indexArg, Object rootObject, Object target, ReadElementNode root) {
            int state0 = this.state0;
            if (state0 != 0) /* Is-active */ {
                if ((state0 & 0b1)/* is-active doBigInt(Object, long, Object, Object, ReadElementNode) */ != 0) {
                    return doBigInt(targetArg, indexArg, rootObject, target, root);
                }
                if ((state0 & 0b10)/* is-active doBigInt(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */ != 0) {
                    JSToPropertyKeyNode indexToPropertyKeyNode_ = this.indexToPropertyKeyNode_;
                    if (indexToPropertyKeyNode_ != null) {
                        return doBigInt(targetArg, indexArg, rootObject, target, root, indexToPropertyKeyNode_);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            // The long is boxed here; executeAndSpecialize then sees a Long and enables bit 0b1.
            return executeAndSpecialize(targetArg, indexArg, rootObject, target, root);
        }

        /**
         * A Long index enables only the long path; any other index creates the converter and
         * enables the generic path. For example, a Long first gives state 0b1, and a later string
         * index makes it 0b11, after which a Long still takes the long path first.
         */
        private Object executeAndSpecialize(Object targetArg, Object indexArg, Object rootObject, Object target, ReadElementNode root) {
            int state0 = this.state0;
            if (indexArg instanceof Long) {
                long indexArg_ = (long) indexArg;
                this.state0 = state0 = state0 | 0b1 /* add-active doBigInt(Object, long, Object, Object, ReadElementNode) */;
                return doBigInt(targetArg, indexArg_, rootObject, target, root);
            }
            {
                // insert adopts the new converter as a child of this node before it is used.
                JSToPropertyKeyNode indexToPropertyKeyNode__ = this.insert((JSToPropertyKeyNode.create()));
                if (indexToPropertyKeyNode__ == null) {
                    throw new NullPointerException("Specialization 'doBigInt(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                }
                // Orders the child write before the state write, so a reader that sees bit 0b10
                // also sees the converter.
                VarHandle.storeStoreFence();
                this.indexToPropertyKeyNode_ = indexToPropertyKeyNode__;
                this.state0 = state0 = state0 | 0b10 /* add-active doBigInt(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */;
                return doBigInt(targetArg, indexArg, rootObject, target, root, indexToPropertyKeyNode__);
            }
        }

        @Override
        public NodeCost getCost() {
            int state0 = this.state0;
            if (state0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                // x & (x - 1) clears the lowest set bit, so the result is zero only when one bit
                // is set: 0b1 or 0b10 give MONOMORPHIC, 0b11 gives 0b10 and so POLYMORPHIC.
                if ((state0 & (state0 - 1)) == 0/* is-single-active  */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        /**
         * Lists the long path, which holds no cached values, then the generic path, with its
         * converter node shown when active.
         */
        @Override
        public Introspection getIntrospectionData() {
            int state0 = this.state0;
            Object[] longData = new Object[] {"doBigInt", ((state0 & 0b1) != 0/* is-active */) ? (byte) 1 : (byte) 0, null};
            Object[] genericData = new Object[3];
            genericData[0] = "doBigInt";
            if ((state0 & 0b10) != 0/* is-active */ && indexToPropertyKeyNode_ != null) {
                genericData[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] {indexToPropertyKeyNode_}));
                genericData[2] = cached;
            } else {
                genericData[1] = (byte) 0;
            }
            return Introspection.Provider.create(new Object[] {0, longData, genericData});
        }

        /**
         * The only way to build this node; it starts with state 0, so the first execute call
         * always specializes.
         */
        @NeverDefault
        public static ReadElementNode.BigIntReadElementTypeCacheNode create() {
            return new BigIntReadElementTypeCacheNodeGen();
        }

    }

    /**
     * Same layout as the BigInt node: bit 0b1 for the long-index doBoolean, bit 0b10 for the
     * generic one with a lazily created converter.
     */
    @GeneratedBy(ReadElementNode.BooleanReadElementTypeCacheNode.class)
    static final class BooleanReadElementTypeCacheNodeGen extends ReadElementNode.BooleanReadElementTypeCacheNode implements Introspection.Provider {

        @CompilationFinal private int state0;
        @Child private JSToPropertyKeyNode indexToPropertyKeyNode_;

        private BooleanReadElementTypeCacheNodeGen() {
        }

        /**
         * Entry for an index of any type; a boxed Long uses the long path if that bit is set.
         */
        @Override
        protected Object executeWithTargetAndIndexUnchecked(Object targetArg, Object indexArg, Object rootObject, Object target, ReadElementNode root) {
            int state0 = this.state0;
            if (state0 != 0) /* Is-active */ {
                if ((state0 & 0b1)/* is-active doBoolean(Object, long, Object, Object, ReadElementNode) */ != 0) {
                    if (indexArg instanceof Long) {
                        long indexArg_ = (long) indexArg;
                        return doBoolean(targetArg, indexArg_, rootObject, target, root);
                    }
                }
                if ((state0 & 0b10)/* is-active doBoolean(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */ != 0) {
                    JSToPropertyKeyNode indexToPropertyKeyNode_ = this.indexToPropertyKeyNode_;
                    if (indexToPropertyKeyNode_ != null) {
                        return doBoolean(targetArg, indexArg, rootObject, target, root, indexToPropertyKeyNode_);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(targetArg, indexArg, rootObject, target, root);
        }

        /**
         * A primitive long index goes straight to the long path when bit 0b1 is set, otherwise
         * boxed into the generic path.
         */
        @Override
        protected Object executeWithTargetAndIndexUnchecked(Object targetArg, long indexArg, Object rootObject, Object target, ReadElementNode root) {
            int state0 = this.state0;
            if (state0 != 0) /* Is-active */ {
                if ((state0 & 0b1)/* is-active doBoolean(Object, long, Object, Object, ReadElementNode) */ != 0) {
                    return doBoolean(targetArg, indexArg, rootObject, target, root);
                }
                if ((state0 & 0b10)/* is-active doBoolean(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */ != 0) {
                    JSToPropertyKeyNode indexToPropertyKeyNode_ = this.indexToPropertyKeyNode_;
                    if (indexToPropertyKeyNode_ != null) {
                        return doBoolean(targetArg, indexArg, rootObject, target, root, indexToPropertyKeyNode_);
                    }
                }
            }
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(targetArg, indexArg, rootObject, target, root);
        }

        /**
         * Bits only accumulate; the Long check comes first, so a Long index never forces the
         * converter into existence.
         */
        private Object executeAndSpecialize(Object targetArg, Object indexArg, Object rootObject, Object target, ReadElementNode root) {
            int state0 = this.state0;
            if (indexArg instanceof Long) {
                long indexArg_ = (long) indexArg;
                this.state0 = state0 = state0 | 0b1 /* add-active doBoolean(Object, long, Object, Object, ReadElementNode) */;
                return doBoolean(targetArg, indexArg_, rootObject, target, root);
            }
            {
                JSToPropertyKeyNode indexToPropertyKeyNode__ = this.insert((JSToPropertyKeyNode.create()));
                if (indexToPropertyKeyNode__ == null) {
                    throw new NullPointerException("Specialization 'doBoolean(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode)' cache 'indexToPropertyKeyNode' returned a 'null' default value. " + "The cache initializer must never return a default value for this cache. " + "Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                }
                // Publishes the converter before the state bit that lets the fast path read it.
                VarHandle.storeStoreFence();
                this.indexToPropertyKeyNode_ = indexToPropertyKeyNode__;
                this.state0 = state0 = state0 | 0b10 /* add-active doBoolean(Object, Object, Object, Object, ReadElementNode, JSToPropertyKeyNode) */;
                return doBoolean(targetArg, indexArg, rootObject, target, root, indexToPropertyKeyNode__);
            }
        }

        /**
         * No bits set means no call has run yet; one bit is monomorphic, both bits polymorphic.
         */
        @Override
        public NodeCost getCost() {
            int state0 = this.state0;
            if (state0 == 0) {
                return NodeCost.UNINITIALIZED;
            } else {
                if ((state0 & (state0 - 1)) == 0/* is-single-active  */) {
                    return NodeCost.MONOMORPHIC;
                } else {
                    return NodeCost.POLYMORPHIC;
                }
            }
        }

        /**
         * Same shape as the BigInt introspection: a long entry with no cache data and a generic
         * entry with its converter.
         */
        @Override
        public Introspection getIntrospectionData() {
            int state0 = this.state0;
            Object[] longData = new Object[] {"doBoolean", ((state0 & 0b1) != 0/* is-active */) ? (byte) 1 : (byte) 0, null};
            Object[] genericData = new Object[3];
            genericData[0] = "doBoolean";
            if ((state0 & 0b10) != 0/* is-active */ && indexToPropertyKeyNode_ != null) {
                genericData[1] = (byte) 1;
                ArrayList<Object> cached = new ArrayList<>();
                cached.add(Arrays.asList(new Object[] {indexToPropertyKeyNode_}));
                genericData[2] = cached;
            } else {
                genericData[1] = (byte) 0;
            }
            return Introspection.Provider.create(new Object[] {0, longData, genericData});
        }

        /**
         * New nodes start uninitialized and specialize on their first call.
         */
        @NeverDefault
        public static ReadElementNode.BooleanReadElementTypeCacheNode create() {
            return new BooleanReadElementTypeCacheNodeGen();
        }

    }

}
