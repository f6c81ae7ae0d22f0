/*
 * Answers the Truffle InteropLibrary messages for HostObject receivers on the uncached path, where
 * no state is kept per call site. Each message method except accepts first asserts accepts, casts
 * the receiver to HostObject, and then does one of two things: it calls a HostObject instance
 * method directly, or it picks a static specialization of a nested HostObject message class by
 * testing guards in a fixed order. That order is usually null first, then shapes such as array,
 * list, map entry, map, iterator or BigInteger, then a catch-all. Helper nodes and profiles come
 * from their getUncached factories, and this library is passed wherever a node is expected. When
 * no guard matches, the method throws UnsupportedSpecializationException carrying the receiver and
 * the other arguments.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.interop.ArityException;
import com.oracle.truffle.api.interop.ExceptionType;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.InvalidArrayIndexException;
import com.oracle.truffle.api.interop.InvalidBufferOffsetException;
import com.oracle.truffle.api.interop.StopIterationException;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnknownKeyException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedExactClassProfile;
import com.oracle.truffle.api.utilities.TriState;

import java.math.BigInteger;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

/**
 * Final InteropLibrary subclass marked DenyReplace, so node rewriting cannot swap it out. It has
 * no instance fields, so no result depends on which caller holds the instance; everything it needs
 * comes from the receiver, the arguments and uncached helpers.
 */
@GeneratedBy(HostObject.class)
@DenyReplace
final class HostObjectGen$InteropLibraryExports$Uncached extends InteropLibrary {

    /**
     * Set once during class initialization and never changed. When true, accepts skips its extra
     * dispatch check, so production runs pay only for the instanceof test.
     */
    private static final boolean assertionsOff;

    static {
        // Uses the desired assertion status of HostObjectGen rather than of this class, so the
        // assertion setting for HostObjectGen's class or package decides whether accepts runs the
        // dispatch check.
        assertionsOff = !HostObjectGen.class.desiredAssertionStatus();
    }

    /**
     * Takes no arguments and builds no state, because all behaviour lives in the overrides below
     * and in the static specializations they call.
     */
    protected HostObjectGen$InteropLibraryExports$Uncached() {
        super();
    }

    /**
     * Accepts only HostObject instances. With assertions enabled it also asks the uncached dynamic
     * dispatch library for the receiver's dispatch target. A non-null answer would mean the object
     * is routed through dynamic dispatch, which contradicts this direct export, so the method
     * fails with an AssertionError instead of answering true.
     */
    @Override
    @TruffleBoundary
    public boolean accepts(Object receiver) {
        boolean result = receiver instanceof HostObject;
        if (!assertionsOff) {
            if (result) {
                if (HostObjectGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached().dispatch(receiver) != null) {
                    throw new AssertionError("Invalid library export. Exported receiver with dynamic dispatch found but not expected.");
                }
            }
        }
        return result;
    }

    /**
     * Returning false keeps the framework from adopting this library as a child of a node tree.
     * The this reference passed below as a node argument is therefore never tied to one particular
     * AST.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

    /**
     * Reports MEGAMORPHIC because this path serves every HostObject shape through generic dispatch
     * rather than specializing on one.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * The four member checks go straight to each message class's doUncached form. That form
     * receives only the receiver and the member name, with no helper nodes or profiles, so there
     * is no guard chain here.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberReadable(Object receiver, String member) {
        // Precondition for every message below: the receiver must be a HostObject. With assertions
        // disabled this check is skipped, and a wrong receiver instead fails at the cast on the
        // next line with a ClassCastException.
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return HostObject.IsMemberReadable.doUncached((HostObject) receiver, member);
    }

    /**
     * Same direct doUncached delegation as isMemberReadable, asking about modifiability of the
     * named member.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberModifiable(Object receiver, String member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return HostObject.IsMemberModifiable.doUncached((HostObject) receiver, member);
    }

    /**
     * Same direct doUncached delegation, asking whether the named member counts as internal.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberInternal(Object receiver, String member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return HostObject.IsMemberInternal.doUncached((HostObject) receiver, member);
    }

    /**
     * Same direct doUncached delegation, asking whether the named member can be invoked.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberInvocable(Object receiver, String member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return HostObject.IsMemberInvocable.doUncached((HostObject) receiver, member);
    }

    /**
     * Chooses among five specializations in this order: null, array, list, map entry, then a
     * receiver that is none of those three. Because array is tested before list, a receiver for
     * which both isArray and isList answered true would take doArray. Example: with isNull false,
     * isArray false, isList false and isMapEntry true, the call reaches doMapEntry.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementReadable(Object receiver, long index) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        // Null is tested first. Each later branch repeats !isNull() so its condition matches the
        // full guard of the specialization it calls.
        if (castedReceiver.isNull()) {
            return HostObject.IsArrayElementReadable.doNull(castedReceiver, index);
        } else if (!castedReceiver.isNull() && castedReceiver.isArray(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementReadable.doArray(castedReceiver, index, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            // Of the readable-check specializations, only doList also takes a node and a branch
            // profile. This library is passed as the node, and the uncached profile is passed as
            // the profile.
            return HostObject.IsArrayElementReadable.doList(castedReceiver, index, this,
                            castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementReadable.doMapEntry(castedReceiver, index, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isList(castedReceiver.getHostClassCache()) && !castedReceiver.isArray(castedReceiver.getHostClassCache()) &&
                        !castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            // Catch-all for non-null receivers that are neither list, array nor map entry. It
            // lists the three predicates in a different order than the branches above, but it
            // covers exactly the remaining case.
            return HostObject.IsArrayElementReadable.doNotArrayOrList(castedReceiver, index, castedReceiver.getHostClassCache());
        } else {
            // Reached only if all five guards fail. With isNull, isArray, isList and isMapEntry
            // answering the same on each repeated call, that cannot happen. The node array holds
            // one null per reported value, receiver and index.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, index);
        }
    }

    /**
     * Uses the same guard order and cache passing as isArrayElementReadable but calls the
     * IsArrayElementModifiable specializations. The list branch again is the only one given this
     * library and a branch profile.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementModifiable(Object receiver, long index) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsArrayElementModifiable.doNull(castedReceiver, index);
        } else if (!castedReceiver.isNull() && castedReceiver.isArray(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementModifiable.doArray(castedReceiver, index, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementModifiable.doList(castedReceiver, index, this,
                            castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementModifiable.doMapEntry(castedReceiver, index, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isList(castedReceiver.getHostClassCache()) && !castedReceiver.isArray(castedReceiver.getHostClassCache()) &&
                        !castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementModifiable.doNotArrayOrList(castedReceiver, index, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, index);
        }
    }

    /**
     * Has only two cases: null receivers, and everything else. doNonNull gets the host class
     * cache, this library and an uncached branch profile, so any split by array, list or other
     * shape happens inside that specialization rather than in guards here.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementInsertable(Object receiver, long index) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsArrayElementInsertable.doNull(castedReceiver, index);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsArrayElementInsertable.doNonNull(castedReceiver, index, this,
                            castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else {
            // The two guards above are exact opposites, so this throw is reached only if isNull
            // answers differently on its two calls.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, index);
        }
    }

    /**
     * Writes use the same five-way guard order as the reads. The array branch receives uncached
     * HostToType and ArraySet nodes. The list and map entry branches receive the HostToType node
     * but no ArraySet node. The catch-all gets only the cache.
     */
    @Override
    @TruffleBoundary
    public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, InvalidArrayIndexException, UnsupportedTypeException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteArrayElement.doNull(castedReceiver, index, value);
            return;
        } else if (!castedReceiver.isNull() && castedReceiver.isArray(castedReceiver.getHostClassCache())) {
            // Arguments are passed in the parameter order of doArray: receiver, index, value,
            // node, HostToType node, cache, ArraySet node, profile. Reordering them would not
            // compile only where the types differ, so keep them aligned by hand.
            HostObject.WriteArrayElement.doArray(castedReceiver, index, value, this, HostToTypeNodeGen.getUncached(), castedReceiver.getHostClassCache(),
                            HostObjectFactory.ArraySetNodeGen.getUncached(), InlinedBranchProfile.getUncached());
            return;
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            HostObject.WriteArrayElement.doList(castedReceiver, index, value, this, castedReceiver.getHostClassCache(), HostToTypeNodeGen.getUncached(),
                            InlinedBranchProfile.getUncached());
            return;
        } else if (!castedReceiver.isNull() && castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            HostObject.WriteArrayElement.doMapEntry(castedReceiver, index, value, this, castedReceiver.getHostClassCache(), HostToTypeNodeGen.getUncached(),
                            InlinedBranchProfile.getUncached());
            return;
        } else if (!castedReceiver.isNull() && !castedReceiver.isList(castedReceiver.getHostClassCache()) && !castedReceiver.isArray(castedReceiver.getHostClassCache()) &&
                        !castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            // doNotArrayOrList for writes takes no node and no profile, only the receiver, index,
            // value and cache.
            HostObject.WriteArrayElement.doNotArrayOrList(castedReceiver, index, value, castedReceiver.getHostClassCache());
            return;
        } else {
            // Three null node slots match the three reported values: receiver, index and value.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, index, value);
        }
    }

    /**
     * Removability distinguishes only lists from all other receivers. A non-null receiver whose
     * isList answer is false goes to doOther even if isArray is true, so array receivers are
     * handled by doOther here.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementRemovable(Object receiver, long index) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsArrayElementRemovable.doNull(castedReceiver, index);
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementRemovable.doList(castedReceiver, index, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isList(castedReceiver.getHostClassCache())) {
            return HostObject.IsArrayElementRemovable.doOther(castedReceiver, index, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, index);
        }
    }

    /**
     * Uses the same three cases as isArrayElementRemovable, so the removability check and the
     * removal always pick corresponding specializations for the same receiver.
     */
    @Override
    @TruffleBoundary
    public void removeArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.RemoveArrayElement.doNull(castedReceiver, index);
            return;
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            HostObject.RemoveArrayElement.doList(castedReceiver, index, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
            return;
        } else if (!castedReceiver.isNull() && !castedReceiver.isList(castedReceiver.getHostClassCache())) {
            HostObject.RemoveArrayElement.doOther(castedReceiver, index, castedReceiver.getHostClassCache());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, index);
        }
    }

    /**
     * Null receivers go to doNull. Every other receiver goes to doNotNull with the host class
     * cache, which decides the answer without any array or list guard being tested here.
     */
    @Override
    @TruffleBoundary
    public boolean hasArrayElements(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.HasArrayElements.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.HasArrayElements.doNotNull(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Reads use the five-way order. The array, list and map entry branches each receive an
     * uncached ToGuestValue node from HostContextFactory, and the array branch also gets an
     * ArrayGet node. The catch-all receives neither. Its guard tests array before list, unlike the
     * readability check, but covers the same receivers.
     */
    @Override
    @TruffleBoundary
    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadArrayElement.doNull(castedReceiver, index);
        } else if (!castedReceiver.isNull() && castedReceiver.isArray(castedReceiver.getHostClassCache())) {
            return HostObject.ReadArrayElement.doArray(castedReceiver, index, this, HostObjectFactory.ArrayGetNodeGen.getUncached(),
                            castedReceiver.getHostClassCache(), HostContextFactory.ToGuestValueNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            return HostObject.ReadArrayElement.doList(castedReceiver, index, this, castedReceiver.getHostClassCache(),
                            HostContextFactory.ToGuestValueNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.ReadArrayElement.doMapEntry(castedReceiver, index, this, castedReceiver.getHostClassCache(),
                            HostContextFactory.ToGuestValueNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isArray(castedReceiver.getHostClassCache()) && !castedReceiver.isList(castedReceiver.getHostClassCache()) &&
                        !castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.ReadArrayElement.doNotArrayOrList(castedReceiver, index, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, index);
        }
    }

    /**
     * Only the list branch receives this library and a branch profile. The array, map entry and
     * catch-all branches compute their result from the receiver and the host class cache alone.
     */
    @Override
    @TruffleBoundary
    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.GetArraySize.doNull(castedReceiver);
        } else if (!castedReceiver.isNull() && castedReceiver.isArray(castedReceiver.getHostClassCache())) {
            return HostObject.GetArraySize.doArray(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && castedReceiver.isList(castedReceiver.getHostClassCache())) {
            return HostObject.GetArraySize.doList(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.GetArraySize.doMapEntry(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isArray(castedReceiver.getHostClassCache()) && !castedReceiver.isList(castedReceiver.getHostClassCache()) &&
                        !castedReceiver.isMapEntry(castedReceiver.getHostClassCache())) {
            return HostObject.GetArraySize.doNotArrayOrList(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            // A single null node slot, because the receiver is the only reported value.
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Buffer messages split only on null. Non-null receivers get the host class cache, and
     * doNonNull decides whether the wrapped value acts as a buffer.
     */
    @Override
    @TruffleBoundary
    public boolean hasBufferElements(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.HasBufferElements.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.HasBufferElements.doNonNull(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * The null versus non-null split as in hasBufferElements. The non-null branch also gets this
     * library and an uncached branch profile.
     */
    @Override
    @TruffleBoundary
    public boolean isBufferWritable(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsBufferWritable.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsBufferWritable.doNonNull(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same split and arguments as isBufferWritable, routed to the GetBufferSize specializations.
     */
    @Override
    @TruffleBoundary
    public long getBufferSize(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.GetBufferSize.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.GetBufferSize.doNonNull(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Element access by byte offset. The non-null branch gets this library, the cache, an uncached
     * branch profile and an uncached exact class profile, in that order. The offset is passed
     * through unchanged; any range check happens in the specialization.
     */
    @Override
    @TruffleBoundary
    public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadBufferByte.doNull(castedReceiver, byteOffset);
        } else if (!castedReceiver.isNull()) {
            return HostObject.ReadBufferByte.doNonNull(castedReceiver, byteOffset, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached(),
                            InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, byteOffset);
        }
    }

    /**
     * Mirrors readBufferByte with the byte value added after the offset. The exception reports
     * receiver, offset and value with three null node slots.
     */
    @Override
    @TruffleBoundary
    public void writeBufferByte(Object receiver, long byteOffset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteBufferByte.doNull(castedReceiver, byteOffset, value);
            return;
        } else if (!castedReceiver.isNull()) {
            HostObject.WriteBufferByte.doNonNull(castedReceiver, byteOffset, value, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached(),
                            InlinedExactClassProfile.getUncached());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, byteOffset, value);
        }
    }

    /**
     * Multi-byte reads add a ByteOrder argument ahead of the offset and pass it through unchanged.
     * Example: a caller's ByteOrder.LITTLE_ENDIAN reaches doNonNull as is. Byte order is not
     * resolved at this level.
     */
    @Override
    @TruffleBoundary
    public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadBufferShort.doNull(castedReceiver, order, byteOffset);
        } else if (!castedReceiver.isNull()) {
            return HostObject.ReadBufferShort.doNonNull(castedReceiver, order, byteOffset, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached(), InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, order, byteOffset);
        }
    }

    /**
     * Short write with order, offset and value. Four null node slots cover the four reported
     * values.
     */
    @Override
    @TruffleBoundary
    public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteBufferShort.doNull(castedReceiver, order, byteOffset, value);
            return;
        } else if (!castedReceiver.isNull()) {
            HostObject.WriteBufferShort.doNonNull(castedReceiver, order, byteOffset, value, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached(), InlinedExactClassProfile.getUncached());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, castedReceiver, order, byteOffset, value);
        }
    }

    /**
     * Int read using the same null split and the same two uncached profiles as the short read.
     */
    @Override
    @TruffleBoundary
    public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadBufferInt.doNull(castedReceiver, order, byteOffset);
        } else if (!castedReceiver.isNull()) {
            return HostObject.ReadBufferInt.doNonNull(castedReceiver, order, byteOffset, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached(),
                            InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, order, byteOffset);
        }
    }

    /**
     * Int write, identical in shape to writeBufferShort except for the value type.
     */
    @Override
    @TruffleBoundary
    public void writeBufferInt(Object receiver, ByteOrder order, long byteOffset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteBufferInt.doNull(castedReceiver, order, byteOffset, value);
            return;
        } else if (!castedReceiver.isNull()) {
            HostObject.WriteBufferInt.doNonNull(castedReceiver, order, byteOffset, value, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached(), InlinedExactClassProfile.getUncached());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, castedReceiver, order, byteOffset, value);
        }
    }

    /**
     * Long read, with the same argument order receiver, order, offset, this library, cache, branch
     * profile, class profile.
     */
    @Override
    @TruffleBoundary
    public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadBufferLong.doNull(castedReceiver, order, byteOffset);
        } else if (!castedReceiver.isNull()) {
            return HostObject.ReadBufferLong.doNonNull(castedReceiver, order, byteOffset, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached(),
                            InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, order, byteOffset);
        }
    }

    /**
     * Long write, following the same pattern as the other multi-byte writes.
     */
    @Override
    @TruffleBoundary
    public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteBufferLong.doNull(castedReceiver, order, byteOffset, value);
            return;
        } else if (!castedReceiver.isNull()) {
            HostObject.WriteBufferLong.doNonNull(castedReceiver, order, byteOffset, value, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached(), InlinedExactClassProfile.getUncached());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, castedReceiver, order, byteOffset, value);
        }
    }

    /**
     * Float read through the ReadBufferFloat specializations with the shared null split.
     */
    @Override
    @TruffleBoundary
    public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadBufferFloat.doNull(castedReceiver, order, byteOffset);
        } else if (!castedReceiver.isNull()) {
            return HostObject.ReadBufferFloat.doNonNull(castedReceiver, order, byteOffset, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached(),
                            InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, order, byteOffset);
        }
    }

    /**
     * Float write through the WriteBufferFloat specializations.
     */
    @Override
    @TruffleBoundary
    public void writeBufferFloat(Object receiver, ByteOrder order, long byteOffset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteBufferFloat.doNull(castedReceiver, order, byteOffset, value);
            return;
        } else if (!castedReceiver.isNull()) {
            HostObject.WriteBufferFloat.doNonNull(castedReceiver, order, byteOffset, value, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached(), InlinedExactClassProfile.getUncached());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, castedReceiver, order, byteOffset, value);
        }
    }

    /**
     * Double read through the ReadBufferDouble specializations.
     */
    @Override
    @TruffleBoundary
    public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadBufferDouble.doNull(castedReceiver, order, byteOffset);
        } else if (!castedReceiver.isNull()) {
            return HostObject.ReadBufferDouble.doNonNull(castedReceiver, order, byteOffset, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached(),
                            InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, order, byteOffset);
        }
    }

    /**
     * Double write, the last of the buffer messages, which all share the null versus non-null
     * split.
     */
    @Override
    @TruffleBoundary
    public void writeBufferDouble(Object receiver, ByteOrder order, long byteOffset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteBufferDouble.doNull(castedReceiver, order, byteOffset, value);
            return;
        } else if (!castedReceiver.isNull()) {
            HostObject.WriteBufferDouble.doNonNull(castedReceiver, order, byteOffset, value, this, castedReceiver.getHostClassCache(),
                            InlinedBranchProfile.getUncached(), InlinedExactClassProfile.getUncached());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null, null}, castedReceiver, order, byteOffset, value);
        }
    }

    /**
     * Selects by what kind of class the receiver represents. A receiver that is not a class goes
     * to doUnsupported. An array class goes to doArrayCached. A default class goes to
     * doObjectCached with an uncached constructor lookup node. Unlike the null-based methods, the
     * guards here are not complementary: a receiver that is a class but neither an array class nor
     * a default class reaches the exception.
     */
    @Override
    @TruffleBoundary
    public boolean isInstantiable(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (!castedReceiver.isClass()) {
            return HostObject.IsInstantiable.doUnsupported(castedReceiver);
        } else if (castedReceiver.isArrayClass()) {
            return HostObject.IsInstantiable.doArrayCached(castedReceiver);
        } else if (castedReceiver.isDefaultClass()) {
            return HostObject.IsInstantiable.doObjectCached(castedReceiver, this, HostObjectFactory.LookupConstructorNodeGen.getUncached());
        } else {
            // Reached for a class receiver that matches neither isArrayClass nor isDefaultClass.
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Uses the same three guards as isInstantiable, so the check and the call always select
     * matching specializations. The array branch receives the uncached general InteropLibrary from
     * HostObjectGen and a branch profile. The object branch receives a constructor lookup node, a
     * HostExecute node and a branch profile.
     */
    @Override
    @TruffleBoundary
    public Object instantiate(Object receiver, Object... arguments) throws UnsupportedMessageException, UnsupportedTypeException, ArityException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (!castedReceiver.isClass()) {
            return HostObject.Instantiate.doUnsupported(castedReceiver, arguments);
        } else if (castedReceiver.isArrayClass()) {
            return HostObject.Instantiate.doArrayCached(castedReceiver, arguments, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(),
                            InlinedBranchProfile.getUncached());
        } else if (castedReceiver.isDefaultClass()) {
            return HostObject.Instantiate.doObjectCached(castedReceiver, arguments, this, HostObjectFactory.LookupConstructorNodeGen.getUncached(),
                            HostExecuteNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            // The varargs array is reported as one value, so there are two node slots: receiver
            // and arguments.
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, arguments);
        }
    }

    /**
     * Numeric messages test null first, then isBigInteger, then the rest. The BigInteger branch
     * does not repeat !isNull(), because a null receiver has already left at the first branch.
     * Example: a receiver with isNull true stops at doNull whatever isBigInteger would answer.
     */
    @Override
    @TruffleBoundary
    public boolean isNumber(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsNumber.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.IsNumber.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            // Unlike the fitsIn and as messages, doOther for isNumber takes an uncached exact
            // class profile instead of the general InteropLibrary.
            return HostObject.IsNumber.doOther(castedReceiver, this, InlinedExactClassProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * In fitsInByte and the other fitsIn messages, only doOther gets this library and the uncached
     * general InteropLibrary from HostObjectGen. The BigInteger branch uses just the receiver and
     * the host class cache.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInByte(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInByte.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInByte.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInByte.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same three-way split as fitsInByte, routed to the FitsInShort specializations.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInShort(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInShort.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInShort.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInShort.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same three-way split, routed to the FitsInInt specializations.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInInt(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInInt.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInInt.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInInt.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same three-way split, routed to the FitsInLong specializations.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInLong(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInLong.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInLong.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInLong.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same three-way split, routed to the FitsInBigInteger specializations, including for
     * receivers that already hold a BigInteger.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInBigInteger(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInBigInteger.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInBigInteger.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInBigInteger.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same three-way split, routed to the FitsInFloat specializations.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInFloat(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInFloat.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInFloat.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInFloat.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same three-way split, routed to the FitsInDouble specializations.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInDouble(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.FitsInDouble.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.FitsInDouble.doBigInteger(castedReceiver, castedReceiver.getHostClassCache());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.FitsInDouble.doOther(castedReceiver, this, HostObjectGen.INTEROP_LIBRARY_.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Conversions add arguments to both non-null branches. The BigInteger branch gets this
     * library, the cache and a branch profile. doOther gets this library twice, filling two of its
     * parameters, then the uncached general InteropLibrary and a branch profile.
     */
    @Override
    @TruffleBoundary
    public byte asByte(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsByte.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsByte.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsByte.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same argument layout as asByte, routed to the AsShort specializations.
     */
    @Override
    @TruffleBoundary
    public short asShort(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsShort.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsShort.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsShort.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same argument layout as asByte, routed to the AsInt specializations.
     */
    @Override
    @TruffleBoundary
    public int asInt(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsInt.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsInt.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsInt.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same argument layout as asByte, routed to the AsLong specializations.
     */
    @Override
    @TruffleBoundary
    public long asLong(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsLong.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsLong.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsLong.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same argument layout, returning a BigInteger from the AsBigInteger specializations.
     */
    @Override
    @TruffleBoundary
    public BigInteger asBigInteger(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsBigInteger.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsBigInteger.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsBigInteger.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same argument layout, routed to the AsFloat specializations.
     */
    @Override
    @TruffleBoundary
    public float asFloat(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsFloat.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsFloat.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsFloat.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same argument layout, routed to the AsDouble specializations, the last numeric conversion.
     */
    @Override
    @TruffleBoundary
    public double asDouble(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.AsDouble.doNull(castedReceiver);
        } else if (castedReceiver.isBigInteger()) {
            return HostObject.AsDouble.doBigInteger(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isBigInteger()) {
            return HostObject.AsDouble.doOther(castedReceiver, this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Null receivers go to doNull. All others go to doNonNull with the host class cache, so no
     * iterable guard is tested here.
     */
    @Override
    @TruffleBoundary
    public boolean hasIterator(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.HasIterator.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.HasIterator.doNonNull(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Array receivers are tested before iterable ones, so a receiver answering true to both gets
     * doArray. Both of those branches receive this library, the cache and a ToGuestValue node, and
     * only the iterable branch also gets a branch profile. Receivers that are neither go to
     * doNotArrayOrIterable.
     */
    @Override
    @TruffleBoundary
    public Object getIterator(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.GetIterator.doNull(castedReceiver);
        } else if (!castedReceiver.isNull() && castedReceiver.isArray(castedReceiver.getHostClassCache())) {
            return HostObject.GetIterator.doArray(castedReceiver, this, castedReceiver.getHostClassCache(), HostContextFactory.ToGuestValueNodeGen.getUncached());
        } else if (!castedReceiver.isNull() && castedReceiver.isIterable(castedReceiver.getHostClassCache())) {
            return HostObject.GetIterator.doIterable(castedReceiver, this, castedReceiver.getHostClassCache(), HostContextFactory.ToGuestValueNodeGen.getUncached(),
                            InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isArray(castedReceiver.getHostClassCache()) && !castedReceiver.isIterable(castedReceiver.getHostClassCache())) {
            return HostObject.GetIterator.doNotArrayOrIterable(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Like hasIterator, this splits only on null and leaves the iterator test to doNonNull.
     */
    @Override
    @TruffleBoundary
    public boolean isIterator(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsIterator.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsIterator.doNonNull(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Uses isIteratorLocal as a guard, which isIterator does not. Iterator receivers go to
     * doIterator with this library and a branch profile. Other non-null receivers go to
     * doNotIterator.
     */
    @Override
    @TruffleBoundary
    public boolean hasIteratorNextElement(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.HasIteratorNextElement.doNull(castedReceiver);
        } else if (!castedReceiver.isNull() && castedReceiver.isIteratorLocal(castedReceiver.getHostClassCache())) {
            return HostObject.HasIteratorNextElement.doIterator(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isIteratorLocal(castedReceiver.getHostClassCache())) {
            return HostObject.HasIteratorNextElement.doNotIterator(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Same guards as hasIteratorNextElement. doIterator receives two separate uncached branch
     * profiles after the ToGuestValue node, filling two distinct profile parameters, so keep their
     * count in step with that signature.
     */
    @Override
    @TruffleBoundary
    public Object getIteratorNextElement(Object receiver) throws UnsupportedMessageException, StopIterationException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.GetIteratorNextElement.doNull(castedReceiver);
        } else if (!castedReceiver.isNull() && castedReceiver.isIteratorLocal(castedReceiver.getHostClassCache())) {
            return HostObject.GetIteratorNextElement.doIterator(castedReceiver, this, castedReceiver.getHostClassCache(), HostContextFactory.ToGuestValueNodeGen.getUncached(),
                            InlinedBranchProfile.getUncached(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isIteratorLocal(castedReceiver.getHostClassCache())) {
            return HostObject.GetIteratorNextElement.doNotIterator(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Null versus non-null only. doNonNull decides from the host class cache whether the receiver
     * offers hash entries.
     */
    @Override
    @TruffleBoundary
    public boolean hasHashEntries(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.HasHashEntries.doNull(castedReceiver);
        } else if (!castedReceiver.isNull()) {
            return HostObject.HasHashEntries.doNonNull(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Hash size splits on isMap. Maps go to doMap with this library and a branch profile, and
     * other non-null receivers go to doNotMap.
     */
    @Override
    @TruffleBoundary
    public long getHashSize(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.GetHashSize.doNull(castedReceiver);
        } else if (!castedReceiver.isNull() && castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            return HostObject.GetHashSize.doMap(castedReceiver, this, castedReceiver.getHostClassCache(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            return HostObject.GetHashSize.doNotMap(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * Every non-null receiver, map or not, goes to doNonNull with this library, an uncached
     * ContainsKey node and the cache, so no isMap guard is applied at this level.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryReadable(Object receiver, Object member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsHashEntryReadable.doNull(castedReceiver, member);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsHashEntryReadable.doNonNull(castedReceiver, member, this, HostObjectFactory.ContainsKeyNodeGen.getUncached(),
                            castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, member);
        }
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryModifiable(Object receiver, Object member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsHashEntryReadable.doNull(castedReceiver, member);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsHashEntryReadable.doNonNull(castedReceiver, member, this, HostObjectFactory.ContainsKeyNodeGen.getUncached(),
                            castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, member);
        }
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryRemovable(Object receiver, Object member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsHashEntryReadable.doNull(castedReceiver, member);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsHashEntryReadable.doNonNull(castedReceiver, member, this, HostObjectFactory.ContainsKeyNodeGen.getUncached(),
                            castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, member);
        }
    }

    /**
     * Map reads receive both an uncached HostToType node and an uncached ToGuestValue node along
     * with a branch profile. Non-map receivers go to doNotMap with only the key and cache.
     */
    @Override
    @TruffleBoundary
    public Object readHashValue(Object receiver, Object key) throws UnsupportedMessageException, UnknownKeyException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.ReadHashValue.doNull(castedReceiver, key);
        } else if (!castedReceiver.isNull() && castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            return HostObject.ReadHashValue.doMap(castedReceiver, key, this, castedReceiver.getHostClassCache(), HostToTypeNodeGen.getUncached(),
                            HostContextFactory.ToGuestValueNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            return HostObject.ReadHashValue.doNotMap(castedReceiver, key, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, key);
        }
    }

    /**
     * Same shape as isHashEntryReadable, sharing the ContainsKey node, but routed to the
     * IsHashEntryInsertable specializations.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryInsertable(Object receiver, Object member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.IsHashEntryInsertable.doNull(castedReceiver, member);
        } else if (!castedReceiver.isNull()) {
            return HostObject.IsHashEntryInsertable.doNonNull(castedReceiver, member, this, HostObjectFactory.ContainsKeyNodeGen.getUncached(),
                            castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, member);
        }
    }

    /**
     * Map writes get this library, the cache, a HostToType node and a branch profile. Non-map
     * receivers go to doNotMap, which receives the key and value without any helper node.
     */
    @Override
    @TruffleBoundary
    public void writeHashEntry(Object receiver, Object key, Object value) throws UnsupportedMessageException, UnsupportedTypeException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.WriteHashEntry.doNull(castedReceiver, key, value);
            return;
        } else if (!castedReceiver.isNull() && castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            HostObject.WriteHashEntry.doMap(castedReceiver, key, value, this, castedReceiver.getHostClassCache(), HostToTypeNodeGen.getUncached(),
                            InlinedBranchProfile.getUncached());
            return;
        } else if (!castedReceiver.isNull() && !castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            HostObject.WriteHashEntry.doNotMap(castedReceiver, key, value, castedReceiver.getHostClassCache());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, castedReceiver, key, value);
        }
    }

    /**
     * Removal on a map also receives a HostToType node; the key is the only guest value passed
     * along with it. Non-map receivers go to doNotMap with the key and cache.
     */
    @Override
    @TruffleBoundary
    public void removeHashEntry(Object receiver, Object key) throws UnsupportedMessageException, UnknownKeyException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            HostObject.RemoveHashEntry.doNull(castedReceiver, key);
            return;
        } else if (!castedReceiver.isNull() && castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            HostObject.RemoveHashEntry.doMap(castedReceiver, key, this, castedReceiver.getHostClassCache(), HostToTypeNodeGen.getUncached(),
                            InlinedBranchProfile.getUncached());
            return;
        } else if (!castedReceiver.isNull() && !castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            HostObject.RemoveHashEntry.doNotMap(castedReceiver, key, castedReceiver.getHostClassCache());
            return;
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null, null}, castedReceiver, key);
        }
    }

    /**
     * Map receivers get a ToGuestValue node and a branch profile for building the entries
     * iterator. Other non-null receivers go to doNotMap.
     */
    @Override
    @TruffleBoundary
    public Object getHashEntriesIterator(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (castedReceiver.isNull()) {
            return HostObject.GetHashEntriesIterator.doNull(castedReceiver);
        } else if (!castedReceiver.isNull() && castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            return HostObject.GetHashEntriesIterator.doMap(castedReceiver, this, castedReceiver.getHostClassCache(),
                            HostContextFactory.ToGuestValueNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        } else if (!castedReceiver.isNull() && !castedReceiver.isMap(castedReceiver.getHostClassCache())) {
            return HostObject.GetHashEntriesIterator.doNotMap(castedReceiver, castedReceiver.getHostClassCache());
        } else {
            throw new UnsupportedSpecializationException(this, new Node[]{null}, castedReceiver);
        }
    }

    /**
     * The case is chosen on the type of the other operand, not the receiver. Another HostObject
     * goes to doHostObject, and anything else, including a null reference since instanceof is
     * false for it, goes to doOther. The two branches cover every value, so there is no throwing
     * branch.
     */
    @Override
    @TruffleBoundary
    public TriState isIdenticalOrUndefined(Object receiver, Object other) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        if (other instanceof HostObject) {
            return HostObject.IsIdenticalOrUndefined.doHostObject(castedReceiver, (HostObject) other);
        } else {
            return HostObject.IsIdenticalOrUndefined.doOther(castedReceiver, other);
        }
    }

    /**
     * From here on, messages call HostObject instance methods directly instead of nested
     * specialization classes, so there are no guard chains and no
     * UnsupportedSpecializationException.
     */
    @Override
    @TruffleBoundary
    public boolean hasMembers(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasMembers();
    }

    /**
     * Passes the internal flag through unchanged, so any difference between internal and public
     * member lists is decided inside HostObject.getMembers.
     */
    @Override
    @TruffleBoundary
    public Object getMembers(Object receiver, boolean internal) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getMembers(internal);
    }

    /**
     * Passes uncached nodes in the order readMember declares them: field lookup, field read,
     * method lookup, inner class lookup, then a branch profile. Adding a parameter to readMember
     * means updating this argument list in the same order.
     */
    @Override
    @TruffleBoundary
    public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.readMember(member, this,
                        HostObjectFactory.LookupFieldNodeGen.getUncached(),
                        HostObjectFactory.ReadFieldNodeGen.getUncached(),
                        HostObjectFactory.LookupMethodNodeGen.getUncached(),
                        HostObjectFactory.LookupInnerClassNodeGen.getUncached(), InlinedBranchProfile.getUncached());
    }

    /**
     * Takes only the member name; no node or profile is involved.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberInsertable(Object receiver, String member) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isMemberInsertable(member);
    }

    /**
     * Writes use field lookup and field write nodes only, with no method lookup, so writeMember is
     * limited to what those nodes handle.
     */
    @Override
    @TruffleBoundary
    public void writeMember(Object receiver, String member, Object value) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        castedReceiver.writeMember(member, value, this,
                        HostObjectFactory.LookupFieldNodeGen.getUncached(),
                        HostObjectFactory.WriteFieldNodeGen.getUncached(), InlinedBranchProfile.getUncached());
    }

    /**
     * Invocation receives method lookup and HostExecute nodes, then field lookup and field read
     * nodes, then the uncached general InteropLibrary and a branch profile. That order must match
     * HostObject.invokeMember exactly.
     */
    @Override
    @TruffleBoundary
    public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException, UnknownIdentifierException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.invokeMember(member, arguments, this,
                        HostObjectFactory.LookupMethodNodeGen.getUncached(),
                        HostExecuteNodeGen.getUncached(),
                        HostObjectFactory.LookupFieldNodeGen.getUncached(),
                        HostObjectFactory.ReadFieldNodeGen.getUncached(),
                        HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
    }

    /**
     * The same isNull predicate that opens the guard chains above answers this message, so both
     * always agree on which receivers count as null.
     */
    @Override
    @TruffleBoundary
    public boolean isNull(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isNull();
    }

    /**
     * Executability is decided with an uncached functional method lookup node, the same kind of
     * node execute uses, so the check and the call look up the method the same way.
     */
    @Override
    @TruffleBoundary
    public boolean isExecutable(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isExecutable(this, HostObjectFactory.LookupFunctionalMethodNodeGen.getUncached());
    }

    /**
     * Passes a HostExecute node, a functional method lookup node and a branch profile, in the
     * order HostObject.execute declares them.
     */
    @Override
    @TruffleBoundary
    public Object execute(Object receiver, Object... arguments) throws UnsupportedMessageException, UnsupportedTypeException, ArityException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.execute(arguments, this,
                        HostExecuteNodeGen.getUncached(),
                        HostObjectFactory.LookupFunctionalMethodNodeGen.getUncached(),
                        InlinedBranchProfile.getUncached());
    }

    /**
     * Takes an uncached exact class profile in addition to this library.
     */
    @Override
    @TruffleBoundary
    public boolean isString(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isString(this, InlinedExactClassProfile.getUncached());
    }

    /**
     * Passes this library twice, then the uncached general InteropLibrary and a branch profile,
     * matching the parameter layout used by the numeric conversions.
     */
    @Override
    @TruffleBoundary
    public String asString(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asString(this, this, HostObjectGen.INTEROP_LIBRARY_.getUncached(), InlinedBranchProfile.getUncached());
    }

    /**
     * Takes no helper arguments; the answer comes from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean isBoolean(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isBoolean();
    }

    /**
     * The conversion takes this library and a branch profile, unlike isBoolean.
     */
    @Override
    @TruffleBoundary
    public boolean asBoolean(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asBoolean(this, InlinedBranchProfile.getUncached());
    }

    /**
     * Date, time, time zone and duration checks and conversions all delegate with no helper nodes
     * or profiles.
     */
    @Override
    @TruffleBoundary
    public boolean isDate(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isDate();
    }

    /**
     * Returns the LocalDate produced by HostObject.asDate.
     */
    @Override
    @TruffleBoundary
    public LocalDate asDate(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asDate();
    }

    /**
     * Asks the receiver whether it represents a time of day.
     */
    @Override
    @TruffleBoundary
    public boolean isTime(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isTime();
    }

    /**
     * Returns the LocalTime produced by HostObject.asTime.
     */
    @Override
    @TruffleBoundary
    public LocalTime asTime(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asTime();
    }

    /**
     * Asks the receiver whether it represents a time zone.
     */
    @Override
    @TruffleBoundary
    public boolean isTimeZone(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isTimeZone();
    }

    /**
     * Returns the ZoneId produced by HostObject.asTimeZone.
     */
    @Override
    @TruffleBoundary
    public ZoneId asTimeZone(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asTimeZone();
    }

    /**
     * Returns the Instant produced by HostObject.asInstant, with no additional guard at this
     * level.
     */
    @Override
    @TruffleBoundary
    public Instant asInstant(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asInstant();
    }

    /**
     * Asks the receiver whether it represents a duration.
     */
    @Override
    @TruffleBoundary
    public boolean isDuration(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isDuration();
    }

    /**
     * Returns the Duration produced by HostObject.asDuration.
     */
    @Override
    @TruffleBoundary
    public Duration asDuration(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.asDuration();
    }

    /**
     * Exception predicates such as this one take no helpers. The accessors that receive this
     * library and a branch profile are getExceptionType, isExceptionIncompleteSource,
     * getExceptionExitStatus, getExceptionMessage and throwException.
     */
    @Override
    @TruffleBoundary
    public boolean isException(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isException();
    }

    /**
     * Passes this library and a branch profile to HostObject.getExceptionType.
     */
    @Override
    @TruffleBoundary
    public ExceptionType getExceptionType(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getExceptionType(this, InlinedBranchProfile.getUncached());
    }

    /**
     * Passes this library and a branch profile in the same layout as getExceptionType.
     */
    @Override
    @TruffleBoundary
    public boolean isExceptionIncompleteSource(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isExceptionIncompleteSource(this, InlinedBranchProfile.getUncached());
    }

    /**
     * Passes this library and a branch profile; the exit status is returned as an int.
     */
    @Override
    @TruffleBoundary
    public int getExceptionExitStatus(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getExceptionExitStatus(this, InlinedBranchProfile.getUncached());
    }

    /**
     * Takes no helpers; it only reports whether a message is available.
     */
    @Override
    @TruffleBoundary
    public boolean hasExceptionMessage(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasExceptionMessage();
    }

    /**
     * Unlike the cause and stack trace accessors, the message accessor receives this library and a
     * branch profile.
     */
    @Override
    @TruffleBoundary
    public Object getExceptionMessage(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getExceptionMessage(this, InlinedBranchProfile.getUncached());
    }

    /**
     * Takes no helpers; it only reports whether a cause is available.
     */
    @Override
    @TruffleBoundary
    public boolean hasExceptionCause(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasExceptionCause();
    }

    /**
     * Returns the cause from HostObject.getExceptionCause without any helper node.
     */
    @Override
    @TruffleBoundary
    public Object getExceptionCause(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getExceptionCause();
    }

    /**
     * Takes no helpers; it only reports whether a stack trace is available.
     */
    @Override
    @TruffleBoundary
    public boolean hasExceptionStackTrace(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasExceptionStackTrace();
    }

    /**
     * Returns the stack trace object from HostObject.getExceptionStackTrace without any helper
     * node.
     */
    @Override
    @TruffleBoundary
    public Object getExceptionStackTrace(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getExceptionStackTrace();
    }

    /**
     * Declared to return RuntimeException so a caller can write throw in front of the call. The
     * exception itself comes from HostObject.throwException, which receives this library and a
     * branch profile.
     */
    @Override
    @TruffleBoundary
    public RuntimeException throwException(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.throwException(this, InlinedBranchProfile.getUncached());
    }

    /**
     * Language queries delegate with no helpers.
     */
    @Override
    @TruffleBoundary
    public boolean hasLanguage(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasLanguage();
    }

    /**
     * Returns the TruffleLanguage class reported by HostObject.getLanguage.
     */
    @Override
    @TruffleBoundary
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getLanguage();
    }

    /**
     * Passes allowSideEffects through unchanged, so whether building the display string may run
     * host code is decided by HostObject.toDisplayString.
     */
    @Override
    @TruffleBoundary
    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.toDisplayString(allowSideEffects);
    }

    /**
     * Meta-object queries delegate with no helpers except isMetaInstance.
     */
    @Override
    @TruffleBoundary
    public boolean hasMetaObject(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasMetaObject();
    }

    /**
     * Returns the meta object produced by HostObject.getMetaObject.
     */
    @Override
    @TruffleBoundary
    public Object getMetaObject(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getMetaObject();
    }

    /**
     * Asks whether the receiver itself acts as a meta object.
     */
    @Override
    @TruffleBoundary
    public boolean isMetaObject(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isMetaObject();
    }

    /**
     * Returns the qualified name produced by HostObject.getMetaQualifiedName.
     */
    @Override
    @TruffleBoundary
    public Object getMetaQualifiedName(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getMetaQualifiedName();
    }

    /**
     * Returns the simple name produced by HostObject.getMetaSimpleName.
     */
    @Override
    @TruffleBoundary
    public Object getMetaSimpleName(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getMetaSimpleName();
    }

    /**
     * The only meta message with helpers: it passes the candidate instance, then this library
     * twice, then a branch profile.
     */
    @Override
    @TruffleBoundary
    public boolean isMetaInstance(Object receiver, Object instance) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.isMetaInstance(instance, this, this, InlinedBranchProfile.getUncached());
    }

    /**
     * Asks whether the receiver has meta parents, with no helpers.
     */
    @Override
    @TruffleBoundary
    public boolean hasMetaParents(Object receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.hasMetaParents();
    }

    /**
     * Returns the parents object produced by HostObject.getMetaParents.
     */
    @Override
    @TruffleBoundary
    public Object getMetaParents(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return castedReceiver.getMetaParents();
    }

    /**
     * Calls the static HostObject.identityHashCode with the receiver rather than an instance
     * method, so the hash is computed outside the receiver's own methods.
     */
    @Override
    @TruffleBoundary
    public int identityHashCode(Object receiver) throws UnsupportedMessageException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        HostObject castedReceiver = (HostObject) receiver;
        return HostObject.identityHashCode(castedReceiver);
    }
}
