/*
 * Answers every InteropLibrary message by looking up, on each call, the uncached library that
 * getUncached yields for that call's receiver, then sending the same message to it with the same
 * arguments. Each message method does the lookup and the call in one expression and hands back the
 * result unchanged, so control runs from the caller, through here, into that library and straight
 * back. Nothing is kept between calls: the class has no fields, accepts every receiver and refuses
 * adoption, so one instance can serve many callers at once. The message methods sit behind
 * TruffleBoundary, which keeps the lookup and the dispatched call out of partially evaluated code,
 * while getCost and isAdoptable only return constants and carry no boundary.
 */
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.source.SourceSection;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.api.utilities.TriState;

import java.math.BigInteger;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

// Forwards every message to the uncached library of the given receiver.
@GeneratedBy(InteropLibrary.class)
@DenyReplace
final class InteropLibraryGen$UncachedDispatch extends InteropLibrary {

    /**
     * Reports MEGAMORPHIC because one instance handles receivers of any number of types. The type
     * is resolved inside each call, not fixed when the node is created.
     */
    @Override
    public NodeCost getCost() {
        // The constant depends on no receiver and no earlier call, so this method needs neither a
        // lookup nor a boundary and answers the same for every shared use.
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * The boolean is the target's answer unchanged; this class adds no null test of its own before
     * or after the lookup.
     */
    @Override
    @TruffleBoundary
    public boolean isNull(Object receiver) {
        // The lookup is keyed on the receiver alone and its result is not stored. Two calls with
        // the same receiver therefore run the lookup twice.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isNull(receiver);
    }

    /**
     * Type tests such as this one declare no checked exception, so a caller can ask them of any
     * receiver before calling the matching as-message.
     */
    @Override
    @TruffleBoundary
    public boolean isBoolean(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isBoolean(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean asBoolean(Object receiver) throws UnsupportedMessageException {
        // The same receiver object is used for the lookup and as the first argument; passing a
        // different object to either would run one type's library on another value.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asBoolean(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isExecutable(Object receiver) {
        // Nothing links this answer to a later execute call; execute repeats the lookup from its
        // own receiver argument.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isExecutable(receiver);
    }

    /**
     * The arguments array is passed on as the same array, with no copy and no length check here. A
     * wrong count reaches the caller only as the target's ArityException.
     */
    @Override
    @TruffleBoundary
    public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        // Checked exceptions from the target are not caught or wrapped, so they reach the caller
        // unchanged. This holds for every message in this class. Each throws clause must match the
        // one in InteropLibrary for the delegating call to compile.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).execute(receiver, arguments);
    }

    /**
     * Answered by the target alone, with no call to isExecutable first; the two messages are
     * independent in this class.
     */
    @Override
    @TruffleBoundary
    public boolean hasExecutableName(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExecutableName(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getExecutableName(Object receiver) throws UnsupportedMessageException {
        // The name comes back as an Object, not a String, and is not converted here; a caller that
        // needs text applies string messages to it in a further dispatch.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getExecutableName(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasDeclaringMetaObject(Object receiver) {
        // The has-query and getDeclaringMetaObject below each dispatch on their own; the result of
        // this one is not reused to guard the get.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasDeclaringMetaObject(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getDeclaringMetaObject(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getDeclaringMetaObject(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isInstantiable(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isInstantiable(receiver);
    }

    /**
     * Same forwarding as execute: the arguments array is passed as the same array, and arity
     * errors come from the target.
     */
    @Override
    @TruffleBoundary
    public Object instantiate(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).instantiate(receiver, arguments);
    }

    @Override
    @TruffleBoundary
    public boolean isString(Object receiver) {
        // A true answer here does not carry over to asString or asTruffleString below; each of
        // them looks up the target library again from its own receiver.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isString(receiver);
    }

    @Override
    @TruffleBoundary
    public String asString(Object receiver) throws UnsupportedMessageException {
        // Returns the target's java.lang.String with no copy or conversion in this class; an
        // UnsupportedMessageException for a receiver that is not a string passes straight through.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asString(receiver);
    }

    /**
     * Forwarded to the target's asTruffleString, not built from asString here. The two results
     * come from separate target methods.
     */
    @Override
    @TruffleBoundary
    public TruffleString asTruffleString(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asTruffleString(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isNumber(Object receiver) {
        // Only the target decides what counts as a number; the fitsIn queries that follow are not
        // consulted here to form this answer.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isNumber(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInByte(Object receiver) {
        // Each fitsIn query and its matching as-message are separate dispatches; a caller that
        // checks fitsInByte and then calls asByte makes two lookups, with no state carried between
        // them.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInByte(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInShort(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInShort(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInInt(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInInt(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInLong(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInLong(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInBigInteger(Object receiver) {
        // Answered by the target for the receiver as is; this class does not fall back on
        // fitsInLong when deciding.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInBigInteger(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInFloat(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInFloat(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean fitsInDouble(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInDouble(receiver);
    }

    /**
     * No narrowing or range test happens here. Whether the receiver fits in a byte is settled by
     * the target's own fitsInByte and asByte.
     */
    @Override
    @TruffleBoundary
    public byte asByte(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asByte(receiver);
    }

    @Override
    @TruffleBoundary
    public short asShort(Object receiver) throws UnsupportedMessageException {
        // The short is returned with the same type the target declares, so no widening or
        // narrowing cast sits between the two calls.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asShort(receiver);
    }

    @Override
    @TruffleBoundary
    public int asInt(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asInt(receiver);
    }

    @Override
    @TruffleBoundary
    public long asLong(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asLong(receiver);
    }

    @Override
    @TruffleBoundary
    public BigInteger asBigInteger(Object receiver) throws UnsupportedMessageException {
        // The BigInteger object is handed back as received from the target; this class neither
        // copies it nor checks its range.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asBigInteger(receiver);
    }

    @Override
    @TruffleBoundary
    public float asFloat(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asFloat(receiver);
    }

    @Override
    @TruffleBoundary
    public double asDouble(Object receiver) throws UnsupportedMessageException {
        // A double that cannot represent the value exactly is the target's concern; no rounding or
        // check happens between the two calls.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asDouble(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasMembers(Object receiver) {
        // Member messages from here through hasMemberWriteSideEffects take the receiver first and
        // a member name second; only the receiver decides which library runs.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMembers(receiver);
    }

    /**
     * includeInternal is passed on as given. The choice of what counts as internal belongs to the
     * target library.
     */
    @Override
    @TruffleBoundary
    public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getMembers(receiver, includeInternal);
    }

    @Override
    @TruffleBoundary
    public boolean isMemberReadable(Object receiver, String name) {
        // The name is forwarded without a null or empty check; what an unknown name yields is
        // decided by the target library.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberReadable(receiver, name);
    }

    @Override
    @TruffleBoundary
    public Object readMember(Object receiver, String name) throws UnsupportedMessageException, UnknownIdentifierException {
        // UnknownIdentifierException for a missing name comes from the target; no method in this
        // class throws it itself.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readMember(receiver, name);
    }

    @Override
    @TruffleBoundary
    public boolean isMemberModifiable(Object receiver, String name) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberModifiable(receiver, name);
    }

    @Override
    @TruffleBoundary
    public boolean isMemberInsertable(Object receiver, String name) {
        // Modifiable and insertable are separate queries answered by the target; this class does
        // not combine them into one writability answer.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberInsertable(receiver, name);
    }

    /**
     * The value is forwarded as given. Any UnsupportedTypeException for its type comes from the
     * target library.
     */
    @Override
    @TruffleBoundary
    public void writeMember(Object receiver, String name, Object value) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeMember(receiver, name, value);
    }

    @Override
    @TruffleBoundary
    public boolean isMemberRemovable(Object receiver, String name) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberRemovable(receiver, name);
    }

    @Override
    @TruffleBoundary
    public void removeMember(Object receiver, String name) throws UnsupportedMessageException, UnknownIdentifierException {
        // Nothing is returned; the removal happens in the target library, and if it throws, this
        // method has no later step to undo or skip.
        InteropLibraryGen.INSTANCE.getUncached(receiver).removeMember(receiver, name);
    }

    @Override
    @TruffleBoundary
    public boolean isMemberInvocable(Object receiver, String name) {
        // Answering true here does not prepare invokeMember below; that call performs its own
        // lookup and its own name handling in the target.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberInvocable(receiver, name);
    }

    /**
     * The method name goes first and the arguments array second, both forwarded unchanged. The
     * array is passed as the same array, not copied.
     */
    @Override
    @TruffleBoundary
    public Object invokeMember(Object receiver, String name, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).invokeMember(receiver, name, arguments);
    }

    @Override
    @TruffleBoundary
    public boolean isMemberInternal(Object receiver, String name) {
        // Answered per name by the target; getMembers leaves its includeInternal flag to the
        // target in the same way.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberInternal(receiver, name);
    }

    @Override
    @TruffleBoundary
    public boolean hasMemberReadSideEffects(Object receiver, String name) {
        // Read and write side-effect queries are separate messages; neither is inferred from
        // isMemberReadable or isMemberModifiable here.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMemberReadSideEffects(receiver, name);
    }

    @Override
    @TruffleBoundary
    public boolean hasMemberWriteSideEffects(Object receiver, String name) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMemberWriteSideEffects(receiver, name);
    }

    @Override
    @TruffleBoundary
    public boolean hasHashEntries(Object receiver) {
        // Hash messages from here through getHashValuesIterator pick the library from the receiver
        // only; the key object never takes part in the lookup.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasHashEntries(receiver);
    }

    @Override
    @TruffleBoundary
    public long getHashSize(Object receiver) throws UnsupportedMessageException {
        // The size is a long as the target reports it; no int cast is applied, so a size above
        // Integer.MAX_VALUE passes through unchanged.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashSize(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryReadable(Object receiver, Object key) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryReadable(receiver, key);
    }

    @Override
    @TruffleBoundary
    public Object readHashValue(Object receiver, Object key) throws UnsupportedMessageException, UnknownKeyException {
        // The key is forwarded unchanged and a missing key surfaces as the target's
        // UnknownKeyException, not as a null return from this method.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readHashValue(receiver, key);
    }

    /**
     * Unlike readHashValue, this declares no UnknownKeyException. The delegating call compiles
     * only because the target's method does not declare one either.
     */
    @Override
    @TruffleBoundary
    public Object readHashValueOrDefault(Object receiver, Object key, Object defaultValue) throws UnsupportedMessageException {
        // defaultValue is passed on untouched. Whether it is returned for a missing key is up to
        // the target library.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readHashValueOrDefault(receiver, key, defaultValue);
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryModifiable(Object receiver, Object key) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryModifiable(receiver, key);
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryInsertable(Object receiver, Object key) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryInsertable(receiver, key);
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryWritable(Object receiver, Object key) {
        // Forwarded as its own message, not computed here from isHashEntryModifiable and
        // isHashEntryInsertable, so the result is whatever the target's own isHashEntryWritable
        // returns.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryWritable(receiver, key);
    }

    /**
     * Both key and value are forwarded untouched. Any UnknownKeyException and
     * UnsupportedTypeException come from the target library.
     */
    @Override
    @TruffleBoundary
    public void writeHashEntry(Object receiver, Object key, Object value) throws UnsupportedMessageException, UnknownKeyException, UnsupportedTypeException {
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeHashEntry(receiver, key, value);
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryRemovable(Object receiver, Object key) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryRemovable(receiver, key);
    }

    @Override
    @TruffleBoundary
    public void removeHashEntry(Object receiver, Object key) throws UnsupportedMessageException, UnknownKeyException {
        // Removal is done by the target; an UnknownKeyException or UnsupportedMessageException
        // from it reaches the caller with no state changed in this class.
        InteropLibraryGen.INSTANCE.getUncached(receiver).removeHashEntry(receiver, key);
    }

    @Override
    @TruffleBoundary
    public boolean isHashEntryExisting(Object receiver, Object key) {
        // Answered by the target as one message; this class does not derive existence from the
        // readable, modifiable or insertable queries above.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryExisting(receiver, key);
    }

    @Override
    @TruffleBoundary
    public Object getHashEntriesIterator(Object receiver) throws UnsupportedMessageException {
        // Each iterator message returns an Object made by the target; stepping through it uses the
        // iterator messages further down, each with its own lookup on that object.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashEntriesIterator(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getHashKeysIterator(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashKeysIterator(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getHashValuesIterator(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashValuesIterator(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasArrayElements(Object receiver) {
        // Array messages from here through isArrayElementRemovable select the library from the
        // receiver only; the long index plays no part in the lookup.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasArrayElements(receiver);
    }

    /**
     * The index is a long and goes through with no range check here. Any
     * InvalidArrayIndexException comes from the target library.
     */
    @Override
    @TruffleBoundary
    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readArrayElement(receiver, index);
    }

    @Override
    @TruffleBoundary
    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        // The size is a long; a caller looping from 0 up to this value still has each index
        // checked only by the target's readArrayElement.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getArraySize(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isArrayElementReadable(Object receiver, long index) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementReadable(receiver, index);
    }

    @Override
    @TruffleBoundary
    public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
        // Receiver, index and value keep their declared order; index is a long and value an
        // Object, so swapping those two would not compile.
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeArrayElement(receiver, index, value);
    }

    @Override
    @TruffleBoundary
    public void removeArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        // A removal that shifts later elements, or refuses to, is decided by the target; this
        // class passes the index and returns nothing.
        InteropLibraryGen.INSTANCE.getUncached(receiver).removeArrayElement(receiver, index);
    }

    @Override
    @TruffleBoundary
    public boolean isArrayElementModifiable(Object receiver, long index) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementModifiable(receiver, index);
    }

    @Override
    @TruffleBoundary
    public boolean isArrayElementInsertable(Object receiver, long index) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementInsertable(receiver, index);
    }

    @Override
    @TruffleBoundary
    public boolean isArrayElementRemovable(Object receiver, long index) {
        // Removable, modifiable and insertable are three separate queries; none is derived from
        // another in this class.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementRemovable(receiver, index);
    }

    @Override
    @TruffleBoundary
    public boolean hasBufferElements(Object receiver) {
        // Buffer messages from here through writeBufferDouble pass byte offsets as long values
        // with no bounds check in this class.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasBufferElements(receiver);
    }

    /**
     * Declares UnsupportedMessageException even though it only answers a yes/no question. A
     * receiver without buffer elements may therefore fail here instead of answering false.
     */
    @Override
    @TruffleBoundary
    public boolean isBufferWritable(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isBufferWritable(receiver);
    }

    @Override
    @TruffleBoundary
    public long getBufferSize(Object receiver) throws UnsupportedMessageException {
        // The size is a long from the target; a caller using it as a bound still relies on the
        // target's InvalidBufferOffsetException for offsets past the end.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getBufferSize(receiver);
    }

    /**
     * No bounds check on byteOffset here. Any InvalidBufferOffsetException comes from the target
     * library.
     */
    @Override
    @TruffleBoundary
    public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferByte(receiver, byteOffset);
    }

    @Override
    @TruffleBoundary
    public void writeBufferByte(Object receiver, long byteOffset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // The byte is passed as received; a write to a read-only buffer is rejected, if at all, by
        // the target, since isBufferWritable is not consulted here.
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferByte(receiver, byteOffset, value);
    }

    /**
     * The receiver comes first, then order, then byteOffset, the same order on both sides.
     * ByteOrder and long cannot be swapped without a compile error.
     */
    @Override
    @TruffleBoundary
    public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferShort(receiver, order, byteOffset);
    }

    @Override
    @TruffleBoundary
    public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // value is a short here and the target's parameter is a short too, so the arguments go
        // through without widening.
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferShort(receiver, order, byteOffset, value);
    }

    @Override
    @TruffleBoundary
    public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // order is forwarded as given; choosing big- or little-endian layout is done by the
        // target, not by any byte swapping in this class.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferInt(receiver, order, byteOffset);
    }

    @Override
    @TruffleBoundary
    public void writeBufferInt(Object receiver, ByteOrder order, long byteOffset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferInt(receiver, order, byteOffset, value);
    }

    @Override
    @TruffleBoundary
    public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferLong(receiver, order, byteOffset);
    }

    @Override
    @TruffleBoundary
    public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // byteOffset and value are both long here, so swapping them would still compile. Keep them
        // in the declared order; in the other buffer writes a swap fails to compile.
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferLong(receiver, order, byteOffset, value);
    }

    @Override
    @TruffleBoundary
    public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // The float is returned as the target produced it; no conversion through another type
        // happens in this class.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferFloat(receiver, order, byteOffset);
    }

    @Override
    @TruffleBoundary
    public void writeBufferFloat(Object receiver, ByteOrder order, long byteOffset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferFloat(receiver, order, byteOffset, value);
    }

    @Override
    @TruffleBoundary
    public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferDouble(receiver, order, byteOffset);
    }

    @Override
    @TruffleBoundary
    public void writeBufferDouble(Object receiver, ByteOrder order, long byteOffset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        // The double value and its order are forwarded together; the ByteOrder and long parameters
        // have distinct types, so only the fixed order compiles.
        InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferDouble(receiver, order, byteOffset, value);
    }

    @Override
    @TruffleBoundary
    public boolean isPointer(Object receiver) {
        // Pointer checks and the conversion in asPointer below are separate dispatches; nothing
        // here calls toNative first.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isPointer(receiver);
    }

    @Override
    @TruffleBoundary
    public long asPointer(Object receiver) throws UnsupportedMessageException {
        // The address is returned as a long exactly as the target gives it.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asPointer(receiver);
    }

    /**
     * Returns nothing and declares no checked exception. Only the target's own unchecked
     * exceptions can escape.
     */
    @Override
    @TruffleBoundary
    public void toNative(Object receiver) {
        // Called for its effect on the receiver; a caller that wants to know the outcome queries
        // isPointer or asPointer in a separate dispatch.
        InteropLibraryGen.INSTANCE.getUncached(receiver).toNative(receiver);
    }

    @Override
    @TruffleBoundary
    public Instant asInstant(Object receiver) throws UnsupportedMessageException {
        // Date and time messages from here through asDuration return java.time values handed back
        // unchanged from the target.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asInstant(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isTimeZone(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isTimeZone(receiver);
    }

    @Override
    @TruffleBoundary
    public ZoneId asTimeZone(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asTimeZone(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isDate(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isDate(receiver);
    }

    @Override
    @TruffleBoundary
    public LocalDate asDate(Object receiver) throws UnsupportedMessageException {
        // A LocalDate and the LocalTime from asTime are fetched by separate dispatches; this class
        // does not combine them into one value.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asDate(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isTime(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isTime(receiver);
    }

    @Override
    @TruffleBoundary
    public LocalTime asTime(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asTime(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isDuration(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isDuration(receiver);
    }

    @Override
    @TruffleBoundary
    public Duration asDuration(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).asDuration(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isException(Object receiver) {
        // Exception messages from here through getExceptionStackTrace dispatch on the receiver
        // only, whether or not this query returned true for it.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isException(receiver);
    }

    /**
     * Declared to return a RuntimeException, not to throw one.
     */
    @Override
    @TruffleBoundary
    public RuntimeException throwException(Object receiver) throws UnsupportedMessageException {
        // Whatever the target returns is handed back as is. Any unchecked exception the target
        // throws also propagates unchanged.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).throwException(receiver);
    }

    @Override
    @TruffleBoundary
    public ExceptionType getExceptionType(Object receiver) throws UnsupportedMessageException {
        // No default type is substituted when the receiver is not an exception; any
        // UnsupportedMessageException from the target passes through instead.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionType(receiver);
    }

    /**
     * Declares UnsupportedMessageException even though it returns a boolean. A receiver that is
     * not an exception may fail here rather than answer false.
     */
    @Override
    @TruffleBoundary
    public boolean isExceptionIncompleteSource(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isExceptionIncompleteSource(receiver);
    }

    @Override
    @TruffleBoundary
    public int getExceptionExitStatus(Object receiver) throws UnsupportedMessageException {
        // The int exit status comes from the target and is not checked against any range here.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionExitStatus(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasExceptionCause(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExceptionCause(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getExceptionCause(Object receiver) throws UnsupportedMessageException {
        // The cause is returned as an Object and not wrapped; treating it as an exception again
        // needs another dispatch on it as the receiver.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionCause(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasExceptionMessage(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExceptionMessage(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getExceptionMessage(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionMessage(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasExceptionStackTrace(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExceptionStackTrace(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getExceptionStackTrace(Object receiver) throws UnsupportedMessageException {
        // The stack trace is an Object from the target; reading its frames needs further messages
        // on that object.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionStackTrace(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasIterator(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasIterator(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getIterator(Object receiver) throws UnsupportedMessageException {
        // The returned iterator is itself a receiver for isIterator, hasIteratorNextElement and
        // getIteratorNextElement, which look up a library for it and not for the original value.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getIterator(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isIterator(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isIterator(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasIteratorNextElement(Object receiver) throws UnsupportedMessageException {
        // Declares UnsupportedMessageException, so a receiver that is not an iterator may fail
        // here instead of answering false.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasIteratorNextElement(receiver);
    }

    /**
     * StopIterationException comes from the target when the iterator has no next element. It is
     * not produced here.
     */
    @Override
    @TruffleBoundary
    public Object getIteratorNextElement(Object receiver) throws UnsupportedMessageException, StopIterationException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getIteratorNextElement(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasSourceLocation(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasSourceLocation(receiver);
    }

    @Override
    @TruffleBoundary
    public SourceSection getSourceLocation(Object receiver) throws UnsupportedMessageException {
        // The SourceSection comes straight from the target; hasSourceLocation is not checked
        // first, so a receiver without one surfaces the target's exception.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getSourceLocation(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasLanguage(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasLanguage(receiver);
    }

    @Override
    @TruffleBoundary
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
        // The language class comes straight from the target; the wildcard return type matches on
        // both sides, so no cast is needed.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getLanguage(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasMetaObject(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMetaObject(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getMetaObject(Object receiver) throws UnsupportedMessageException {
        // The meta object is returned as an Object; asking about its names or parents needs
        // messages on it as the receiver, such as getMetaQualifiedName below.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaObject(receiver);
    }

    /**
     * allowSideEffects is passed on as given, so a caller that forbids side effects gets the
     * target's side-effect-free result.
     */
    @Override
    @TruffleBoundary
    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        // The display string is an Object, not a String, and is passed back without conversion.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).toDisplayString(receiver, allowSideEffects);
    }

    @Override
    @TruffleBoundary
    public boolean isMetaObject(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMetaObject(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getMetaQualifiedName(Object receiver) throws UnsupportedMessageException {
        // Qualified and simple names are separate target messages; neither is derived from the
        // other here.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaQualifiedName(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getMetaSimpleName(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaSimpleName(receiver);
    }

    /**
     * Only the receiver decides the lookup. The instance is passed on untouched and gets no
     * library of its own here.
     */
    @Override
    @TruffleBoundary
    public boolean isMetaInstance(Object receiver, Object instance) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isMetaInstance(receiver, instance);
    }

    @Override
    @TruffleBoundary
    public boolean hasMetaParents(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMetaParents(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getMetaParents(Object receiver) throws UnsupportedMessageException {
        // Parents come back as one Object from the target; walking them needs further messages on
        // that object.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaParents(receiver);
    }

    /**
     * Forwarded although it is protected, so subclasses of the target library see the same call
     * they would get directly. Only the receiver drives the lookup; other gets no library here.
     */
    @Override
    @TruffleBoundary
    protected TriState isIdenticalOrUndefined(Object receiver, Object other) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isIdenticalOrUndefined(receiver, other);
    }

    /**
     * The three-argument form is forwarded itself, not built from isIdenticalOrUndefined in this
     * class, so any combination of the two answers happens in the target.
     */
    @Override
    @TruffleBoundary
    public boolean isIdentical(Object receiver, Object other, InteropLibrary otherInterop) {
        // otherInterop is passed on as given. This class does not look up a library for other in
        // its place.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isIdentical(receiver, other, otherInterop);
    }

    /**
     * Declares UnsupportedMessageException. A receiver without identity may fail here instead of
     * returning a hash code.
     */
    @Override
    @TruffleBoundary
    public int identityHashCode(Object receiver) throws UnsupportedMessageException {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).identityHashCode(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean isScope(Object receiver) {
        return InteropLibraryGen.INSTANCE.getUncached(receiver).isScope(receiver);
    }

    @Override
    @TruffleBoundary
    public boolean hasScopeParent(Object receiver) {
        // Scope parent queries dispatch on the scope object given; walking upward means calling
        // getScopeParent again with each returned parent as the new receiver, each call its own
        // lookup.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).hasScopeParent(receiver);
    }

    @Override
    @TruffleBoundary
    public Object getScopeParent(Object receiver) throws UnsupportedMessageException {
        // A scope with no parent surfaces as the target's UnsupportedMessageException; this class
        // returns no null in its place.
        return InteropLibraryGen.INSTANCE.getUncached(receiver).getScopeParent(receiver);
    }

    /**
     * Always true because nothing in this class is tied to one receiver type. Every message looks
     * up the target library again from its own receiver, so no receiver can fail to match this
     * instance.
     */
    @Override
    @TruffleBoundary
    public boolean accepts(Object receiver) {
        return true;
    }

    /**
     * Not adoptable, so this node never gets a parent and one instance can serve every caller. The
     * class declares no fields, so callers share no state through it.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}
