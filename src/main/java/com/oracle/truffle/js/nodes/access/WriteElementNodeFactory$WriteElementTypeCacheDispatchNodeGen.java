/*
 * Routes an element write by the kind of target. JS dynamic objects go to one shared
 * JSObjectWriteElementTypeCacheNode, through doJSObjectLongIndex for long indices or doJSObject in
 * general. Any other target goes to the first matching handler in a linked list of guarded
 * handlers built by makeHandler. In state_0_, bit 0 means doJSObjectLongIndex, bit 1 doJSObject
 * and bit 2 doOther. The two execute overloads try the active specializations in that order; on a
 * miss they invalidate compiled code and call executeAndSpecialize, which creates shared children,
 * updates the bits and performs the write.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(WriteElementNode.WriteElementTypeCacheDispatchNode.class)
final class WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen extends WriteElementNode.WriteElementTypeCacheDispatchNode implements Introspection.Provider {

    /**
     * Gives volatile reads and compare-and-set on other_cache, so that concurrent specializations
     * can prepend entries without losing each other's.
     */
    static final InlineSupport.ReferenceField<WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData> OTHER_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                    "other_cache", WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData.class);
    /**
     * Bit 0 is doJSObjectLongIndex, bit 1 doJSObject and bit 2 doOther; compilation-final, so
     * every change must come after an invalidation.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    /**
     * Shared by both object specializations and created at most once; it decides whether a target
     * counts as a JS dynamic object.
     */
    @Node.Child private IsJSDynamicObjectNode isObjectNode;
    @Node.Child private WriteElementNode.JSObjectWriteElementTypeCacheNode objectHandler;
    /**
     * Head of the doOther list; the newest entry comes first.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData other_cache;

    private WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen() {
    }

    @Override
    @ExplodeLoop
    protected void executeWithTargetAndIndexUnguarded(Object target, Object indexValue, Object value, Object store, WriteElementNode root) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */) {
                // Only a boxed Long index qualifies here; any other index type skips to the
                // doJSObject check.
                if (indexValue instanceof Long) {
                    long indexValue_ = (long) indexValue;
                    {
                        IsJSDynamicObjectNode isObjectNode_ = this.isObjectNode;
                        // A null child counts as a miss that leads to respecialization, not as an
                        // error.
                        if (isObjectNode_ != null) {
                            WriteElementNode.JSObjectWriteElementTypeCacheNode objectNode__ = this.objectHandler;
                            if (objectNode__ != null && (isObjectNode_.executeBoolean(target))) {
                                doJSObjectLongIndex(target, indexValue_, value, store, root, isObjectNode_, objectNode__);
                                return;
                            }
                        }
                    }
                }
            }
            // One combined mask test skips both remaining checks when neither bit 1 nor bit 2 is
            // set.
            if ((state_0 & 0b110) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) || doOther(Object, Object, Object, Object, WriteElementNode, GuardedWriteElementTypeCacheNode) */) {
                if ((state_0 & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */) {
                    {
                        IsJSDynamicObjectNode isObjectNode_1 = this.isObjectNode;
                        if (isObjectNode_1 != null) {
                            WriteElementNode.JSObjectWriteElementTypeCacheNode objectNode__1 = this.objectHandler;
                            if (objectNode__1 != null && (isObjectNode_1.executeBoolean(target))) {
                                doJSObject(target, indexValue, value, store, root, isObjectNode_1, objectNode__1);
                                return;
                            }
                        }
                    }
                }
                if ((state_0 & 0b100) != 0 /* is-active doOther(Object, Object, Object, Object, WriteElementNode, GuardedWriteElementTypeCacheNode) */) {
                    // ExplodeLoop unrolls this walk in compiled code, so the list is treated as
                    // fixed until the next invalidation; the first handler whose guard accepts the
                    // target wins.
                    for (WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData s = this.other_cache; s != null; s = s.next_) {
                        if ((s.otherHandler_.guard(target))) {
                            doOther(target, indexValue, value, store, root, s.otherHandler_);
                            return;
                        }
                    }
                }
            }
        }
        // No active specialization accepted these arguments, so the state has to grow.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(target, indexValue, value, store, root);
    }

    @Override
    @ExplodeLoop
    protected void executeWithTargetAndIndexUnguarded(Object target, long indexValue, Object value, Object store, WriteElementNode root) {
        int state_0 = state_0_;
        if (state_0 != 0 /* is-active */) {
            if ((state_0 & 0b1) != 0 /* is-active doJSObjectLongIndex(Object, long, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */) {
                {
                    IsJSDynamicObjectNode isObjectNode_2 = this.isObjectNode;
                    if (isObjectNode_2 != null) {
                        WriteElementNode.JSObjectWriteElementTypeCacheNode objectNode__2 = this.objectHandler;
                        if (objectNode__2 != null && (isObjectNode_2.executeBoolean(target))) {
                            doJSObjectLongIndex(target, indexValue, value, store, root, isObjectNode_2, objectNode__2);
                            return;
                        }
                    }
                }
            }
            if ((state_0 & 0b110) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) || doOther(Object, Object, Object, Object, WriteElementNode, GuardedWriteElementTypeCacheNode) */) {
                if ((state_0 & 0b10) != 0 /* is-active doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */) {
                    {
                        IsJSDynamicObjectNode isObjectNode_3 = this.isObjectNode;
                        if (isObjectNode_3 != null) {
                            WriteElementNode.JSObjectWriteElementTypeCacheNode objectNode__3 = this.objectHandler;
                            if (objectNode__3 != null && (isObjectNode_3.executeBoolean(target))) {
                                doJSObject(target, indexValue, value, store, root, isObjectNode_3, objectNode__3);
                                return;
                            }
                        }
                    }
                }
                if ((state_0 & 0b100) != 0 /* is-active doOther(Object, Object, Object, Object, WriteElementNode, GuardedWriteElementTypeCacheNode) */) {
                    for (WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData s_1 = this.other_cache; s_1 != null; s_1 = s_1.next_) {
                        if ((s_1.otherHandler_.guard(target))) {
                            doOther(target, indexValue, value, store, root, s_1.otherHandler_);
                            return;
                        }
                    }
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        executeAndSpecialize(target, indexValue, value, store, root);
    }

    private void executeAndSpecialize(Object target, Object indexValue, Object value, Object store, WriteElementNode root) {
        int state_0 = state_0_;
        // Once doJSObject is active, the long-index variant is never chosen again. For example, a
        // write with index 1 sets bit 0, a later write with a String index switches to bit 1, and
        // later long writes go through doJSObject.
        if ((state_0 & 0b10) == 0 /* is-not doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */) {
            if (indexValue instanceof Long) {
                long indexValue_ = (long) indexValue;
                IsJSDynamicObjectNode isObjectNode_4 = this.isObjectNode;
                if (isObjectNode_4 == null) {
                    // insert adopts the node as a child; the field is only assigned below, after
                    // the target passes its check.
                    isObjectNode_4 = insert(IsJSDynamicObjectNode.create());
                    if (isObjectNode_4 == null) {
                        throw new IllegalStateException("Specialization 'doJSObjectLongIndex(Object, long, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode)' contains a shared cache with name 'isObjectNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                    }
                }
                // When the target is not a JS dynamic object, the newly created child is not
                // stored, and control moves on to the doJSObject attempt and then doOther.
                if ((isObjectNode_4.executeBoolean(target))) {
                    if (this.isObjectNode == null) {
                        // The fence makes the child's own writes visible before its reference is
                        // published, so another thread never sees a partly initialized child.
                        VarHandle.storeStoreFence();
                        this.isObjectNode = isObjectNode_4;
                    }
                    WriteElementNode.JSObjectWriteElementTypeCacheNode objectNode__4 = this.objectHandler;
                    if (objectNode__4 == null) {
                        objectNode__4 = insert(WriteElementNodeFactory$JSObjectWriteElementTypeCacheNodeGen.create());
                        if (objectNode__4 == null) {
                            throw new IllegalStateException("Specialization 'doJSObjectLongIndex(Object, long, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode)' contains a shared cache with name 'objectHandler' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    if (this.objectHandler == null) {
                        VarHandle.storeStoreFence();
                        this.objectHandler = objectNode__4;
                    }
                    // This path only adds bit 0, because it is entered only while bit 1 is clear.
                    this.state_0_ = state_0 | 0b1 /* add doJSObjectLongIndex(Object, long, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */;
                    doJSObjectLongIndex(target, indexValue_, value, store, root, isObjectNode_4, objectNode__4);
                    return;
                }
            }
        }
        // Reached with a non-Long index, once doJSObject is active, or after a failed long-index
        // check; the same two shared children are reused.
        IsJSDynamicObjectNode isObjectNode_5 = this.isObjectNode;
        if (isObjectNode_5 == null) {
            isObjectNode_5 = insert(IsJSDynamicObjectNode.create());
            if (isObjectNode_5 == null) {
                throw new IllegalStateException("Specialization 'doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode)' contains a shared cache with name 'isObjectNode' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if ((isObjectNode_5.executeBoolean(target))) {
            if (this.isObjectNode == null) {
                VarHandle.storeStoreFence();
                this.isObjectNode = isObjectNode_5;
            }
            WriteElementNode.JSObjectWriteElementTypeCacheNode objectNode__5 = this.objectHandler;
            if (objectNode__5 == null) {
                objectNode__5 = insert(WriteElementNodeFactory$JSObjectWriteElementTypeCacheNodeGen.create());
                if (objectNode__5 == null) {
                    throw new IllegalStateException("Specialization 'doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode)' contains a shared cache with name 'objectHandler' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.objectHandler == null) {
                VarHandle.storeStoreFence();
                this.objectHandler = objectNode__5;
            }
            // Clears bit 0 and sets bit 1 in one step. For example, 0b001 becomes 0b010 and 0b101
            // becomes 0b110, so long-index and generic object writes are never both active.
            this.state_0_ = state_0 & 0xfffffffe /* remove doJSObjectLongIndex(Object, long, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */ | 0b10 /* add doJSObject(Object, Object, Object, Object, WriteElementNode, IsJSDynamicObjectNode, JSObjectWriteElementTypeCacheNode) */;
            doJSObject(target, indexValue, value, store, root, isObjectNode_5, objectNode__5);
            return;
        }
        WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData s_2;
        // Prepends a new cache entry with compare-and-set; retries if the list was changed concurrently.
        while (true) {
            // count is the number of entries passed over; it is checked against Integer.MAX_VALUE
            // before a new entry is added.
            int count = 0;
            s_2 = OTHER_CACHE_UPDATER.getVolatile(this);
            WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData other_cache_shared = s_2;
            // The list is scanned again on each try, because another thread may already have added
            // an entry that accepts this target.
            while (s_2 != null && !s_2.otherHandler_.guard(target)) {
                s_2 = s_2.next_;
                count++;
            }
            if (s_2 != null) {
                break;
            }
            // makeHandler builds a handler suited to this particular target; insert adopts it into
            // the tree before it goes into an entry.
            WriteElementNode.GuardedWriteElementTypeCacheNode otherHandler__ = insert(WriteElementNode.WriteElementTypeCacheDispatchNode.makeHandler(target));
            // If the new handler rejects its own target, no entry is added; s_2 stays null, so the
            // exception at the end is thrown.
            if (!otherHandler__.guard(target) || count >= Integer.MAX_VALUE) {
                break;
            }
            // The new entry links to the head read at the start of this try, so on success it
            // becomes the new head.
            s_2 = insert(new WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData(other_cache_shared));
            s_2.otherHandler_ = s_2.insert(otherHandler__);
            // The compare-and-set fails when another thread replaced the head in the meantime; the
            // loop then runs again and may find that thread's entry.
            if (OTHER_CACHE_UPDATER.compareAndSet(this, other_cache_shared, s_2)) {
                this.state_0_ = state_0 | 0b100 /* add doOther(Object, Object, Object, Object, WriteElementNode, GuardedWriteElementTypeCacheNode) */;
                break;
            }
        }
        // s_2 is either an existing matching entry or the one just added, so the write always goes
        // through a handler whose guard accepted the target.
        if (s_2 != null) {
            doOther(target, indexValue, value, store, root, s_2.otherHandler_);
            return;
        }
        // Reached only when a handler from makeHandler rejects the target it was built for.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null}, target, indexValue, value, store, root);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = this.state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // The expression x & (x - 1) is zero only when one bit is set. For example, 0b100 &
            // 0b011 = 0 counts as single, while 0b101 does not; a lone doOther with two or more
            // entries still counts as polymorphic.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                return (other_cache == null || other_cache.next_ == null) ? NodeCost.MONOMORPHIC : NodeCost.POLYMORPHIC;
            } else {
                return NodeCost.POLYMORPHIC;
            }
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // data[0] is 0, followed by entries for doJSObjectLongIndex, doJSObject and doOther, each
        // holding a name, an activity byte and, when active, cached values.
        Object[] data = new Object[4];
        data[0] = 0;
        int state_0 = this.state_0_;
        Object[] longIndexData = new Object[3];
        longIndexData[0] = "doJSObjectLongIndex";
        // Active only when bit 0 is set and both shared children exist; byte 2 means doJSObject
        // has replaced the long-index variant.
        if ((state_0 & 0b1) != 0 && isObjectNode != null && objectHandler != null) {
            longIndexData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{isObjectNode, objectHandler}));
            longIndexData[2] = cached;
        } else if ((state_0 & 0b10) != 0) {
            longIndexData[1] = (byte) 2;
        } else {
            longIndexData[1] = (byte) 0;
        }
        data[1] = longIndexData;
        Object[] objectData = new Object[3];
        objectData[0] = "doJSObject";
        if ((state_0 & 0b10) != 0 && isObjectNode != null && objectHandler != null) {
            objectData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            cached.add(Arrays.asList(new Object[]{isObjectNode, objectHandler}));
            objectData[2] = cached;
        } else {
            objectData[1] = (byte) 0;
        }
        data[2] = objectData;
        Object[] otherData = new Object[3];
        otherData[0] = "doOther";
        if ((state_0 & 0b100) != 0) {
            otherData[1] = (byte) 1;
            ArrayList<Object> cached = new ArrayList<>();
            // Entries are listed newest first, matching the order in which dispatch tries them.
            for (WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData s = this.other_cache; s != null; s = s.next_) {
                cached.add(Arrays.asList(new Object[]{s.otherHandler_}));
            }
            otherData[2] = cached;
        } else {
            otherData[1] = (byte) 0;
        }
        data[3] = otherData;
        return Introspection.Provider.create(data);
    }

    /**
     * Each call returns a new node with state 0 and no children, so the first write always
     * specializes.
     */
    @NeverDefault
    public static WriteElementNode.WriteElementTypeCacheDispatchNode create() {
        return new WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen();
    }

}
