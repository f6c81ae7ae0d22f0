/*
 * Lets interop messages be sent to a receiver whose dynamic dispatch resolves to one fixed class,
 * while keeping the cached dispatch node that proves a later receiver resolves to that same class.
 * The constructor records the dispatch target once, and accepts compares each new receiver against
 * it. Every message override except accepts asserts acceptance, passes the receiver through the
 * dispatch library's cast, and then calls the InteropLibrary superclass body of the same message,
 * not a subclass export. All other arguments, results and declared exceptions pass through
 * unchanged. The constructor must run before any message, because both fields it sets are read by
 * accepts and by every cast.
 */
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.library.DynamicDispatchLibrary;
import com.oracle.truffle.api.nodes.Node;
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

/**
 * An instance is tied to the single class computed at construction, so a receiver that dispatches
 * anywhere else is refused by accepts, and the caller has to obtain a different library instance
 * for it.
 */
@GeneratedBy(InteropLibrary.class)
final class InteropLibraryGen$Default$Cached extends InteropLibrary {

    /**
     * The class that the receiver given to the constructor dispatched to, fixed for the life of
     * this instance and compared by reference in accepts. It may be null if dispatch returns null
     * for that receiver; accepts then matches only receivers that also dispatch to null.
     */
    private final Class<?> dynamicDispatchTarget_;
    /**
     * Cached dispatch library held as an adopted child node, so it sits in this library's node
     * tree; it answers accepts and dispatch for later receivers and performs the cast before each
     * forwarded message.
     */
    @Node.Child private DynamicDispatchLibrary dynamicDispatch_;

    /**
     * Builds the library for one receiver, and that receiver decides the dispatch target that all
     * later receivers must match.
     */
    protected InteropLibraryGen$Default$Cached(Object receiver) {
        // insert adopts the freshly created cached dispatch node as a child of this node;
        // assigning it without insert would leave the child without this node as its parent.
        this.dynamicDispatch_ = insert(InteropLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.create(receiver));
        // The target is computed through the uncached dispatch library rather than the child node
        // just inserted, so it is read once at construction and stored in a final field. Example:
        // if the receiver dispatches to class A, only receivers that also dispatch to A are
        // accepted later.
        this.dynamicDispatchTarget_ = InteropLibraryGen.DYNAMIC_DISPATCH_LIBRARY_.getUncached(receiver).dispatch(receiver);
    }

    /**
     * Returns true only when two checks both pass: the cached dispatch node accepts the receiver,
     * and that node's dispatch result is the very same Class object recorded at construction. The
     * && short-circuits, so dispatch is never asked about a receiver the node already refused.
     * Example: target A recorded, and a later receiver that dispatches to B makes the reference
     * comparison false, so the result is false even though the node accepted it.
     */
    @Override
    public boolean accepts(Object receiver_) {
        return dynamicDispatch_.accepts(receiver_) && dynamicDispatch_.dispatch(receiver_) == this.dynamicDispatchTarget_;
    }

    /**
     * Like every override below, checks acceptance only when assertions are enabled; with
     * assertions off, an unaccepted receiver still reaches cast and the superclass body without
     * any check here.
     */
    @Override
    public boolean isNull(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        // cast hands back the receiver in the form the dispatch library produces for it, and that
        // value, not the caller's original object, is what the superclass method sees.
        return super.isNull(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isBoolean(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isBoolean(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Declares UnsupportedMessageException and lets it escape from the superclass call unchanged;
     * no catch in this class turns it into another result.
     */
    @Override
    public boolean asBoolean(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asBoolean(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isExecutable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isExecutable(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The arguments array is forwarded as the same array reference Java built for the varargs
     * call, so neither its length nor its elements are copied or checked here; an ArityException
     * or UnsupportedTypeException comes only from the superclass body.
     */
    @Override
    public Object execute(Object receiver_, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.execute(dynamicDispatch_.cast(receiver_), arguments);
    }

    @Override
    public boolean hasExecutableName(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasExecutableName(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The result is typed Object and returned exactly as the superclass produced it; no conversion
     * to String or TruffleString happens at this level.
     */
    @Override
    public Object getExecutableName(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getExecutableName(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasDeclaringMetaObject(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasDeclaringMetaObject(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getDeclaringMetaObject(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getDeclaringMetaObject(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isInstantiable(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isInstantiable(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Shares the forwarding shape of execute: only the receiver goes through cast, and the varargs
     * array is passed on as the same array reference.
     */
    @Override
    public Object instantiate(Object receiver_, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.instantiate(dynamicDispatch_.cast(receiver_), arguments);
    }

    @Override
    public boolean isString(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isString(dynamicDispatch_.cast(receiver_));
    }

    /**
     * asString and asTruffleString below are separate overrides, each forwarding to its own
     * superclass method, so a change to one string conversion here does not reach the other.
     */
    @Override
    public String asString(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asString(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public TruffleString asTruffleString(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asTruffleString(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isNumber(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isNumber(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The fitsIn checks from byte up to double each forward on their own; none of them is answered
     * here by calling a narrower or wider check.
     */
    @Override
    public boolean fitsInByte(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInByte(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean fitsInShort(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInShort(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean fitsInInt(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInInt(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean fitsInLong(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInLong(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean fitsInBigInteger(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInBigInteger(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean fitsInFloat(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInFloat(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean fitsInDouble(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.fitsInDouble(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The asByte to asDouble conversions return primitive or BigInteger results straight from the
     * superclass; no range check against the matching fitsIn method is made in this class.
     */
    @Override
    public byte asByte(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asByte(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public short asShort(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asShort(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public int asInt(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asInt(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public long asLong(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asLong(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public BigInteger asBigInteger(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asBigInteger(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public float asFloat(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asFloat(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public double asDouble(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asDouble(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasMembers(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasMembers(dynamicDispatch_.cast(receiver_));
    }

    /**
     * includeInternal is passed through as given, so true and false reach the superclass
     * unchanged.
     */
    @Override
    public Object getMembers(Object receiver_, boolean includeInternal) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getMembers(dynamicDispatch_.cast(receiver_), includeInternal);
    }

    /**
     * For the member messages from here to hasMemberWriteSideEffects, only the receiver is cast;
     * the member String is forwarded as is, with no null or empty check in this class.
     */
    @Override
    public boolean isMemberReadable(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMemberReadable(dynamicDispatch_.cast(receiver_), member);
    }

    @Override
    public Object readMember(Object receiver_, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readMember(dynamicDispatch_.cast(receiver_), member);
    }

    @Override
    public boolean isMemberModifiable(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMemberModifiable(dynamicDispatch_.cast(receiver_), member);
    }

    @Override
    public boolean isMemberInsertable(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMemberInsertable(dynamicDispatch_.cast(receiver_), member);
    }

    /**
     * Returns nothing. Any of the three declared exceptions thrown by the superclass leaves this
     * method as thrown, and the value argument is forwarded without a cast.
     */
    @Override
    public void writeMember(Object receiver_, String member, Object value) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeMember(dynamicDispatch_.cast(receiver_), member, value);
    }

    @Override
    public boolean isMemberRemovable(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMemberRemovable(dynamicDispatch_.cast(receiver_), member);
    }

    /**
     * Removal is forwarded like writeMember; whether isMemberRemovable was asked first is not
     * checked here, so the order of those calls is left to the caller.
     */
    @Override
    public void removeMember(Object receiver_, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.removeMember(dynamicDispatch_.cast(receiver_), member);
    }

    @Override
    public boolean isMemberInvocable(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMemberInvocable(dynamicDispatch_.cast(receiver_), member);
    }

    /**
     * Combines the member name with a varargs array, and both reach the superclass unchanged. Only
     * the receiver is cast, so any argument that itself needs dispatch is not converted here.
     */
    @Override
    public Object invokeMember(Object receiver_, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.invokeMember(dynamicDispatch_.cast(receiver_), member, arguments);
    }

    @Override
    public boolean isMemberInternal(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMemberInternal(dynamicDispatch_.cast(receiver_), member);
    }

    @Override
    public boolean hasMemberReadSideEffects(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasMemberReadSideEffects(dynamicDispatch_.cast(receiver_), member);
    }

    @Override
    public boolean hasMemberWriteSideEffects(Object receiver_, String member) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasMemberWriteSideEffects(dynamicDispatch_.cast(receiver_), member);
    }

    /**
     * For the hash messages from here to getHashValuesIterator, the key is an Object forwarded
     * without a cast, in contrast to the receiver, which is always cast first.
     */
    @Override
    public boolean hasHashEntries(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasHashEntries(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Returns the size as a long exactly as the superclass reports it.
     */
    @Override
    public long getHashSize(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getHashSize(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isHashEntryReadable(Object receiver_, Object key) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isHashEntryReadable(dynamicDispatch_.cast(receiver_), key);
    }

    @Override
    public Object readHashValue(Object receiver_, Object key) throws UnsupportedMessageException, UnknownKeyException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readHashValue(dynamicDispatch_.cast(receiver_), key);
    }

    /**
     * defaultValue is handed to the superclass as given, and the key is not looked up in this
     * class, so whatever the superclass returns for a missing key comes back unchanged.
     */
    @Override
    public Object readHashValueOrDefault(Object receiver_, Object key, Object defaultValue) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readHashValueOrDefault(dynamicDispatch_.cast(receiver_), key, defaultValue);
    }

    @Override
    public boolean isHashEntryModifiable(Object receiver_, Object key) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isHashEntryModifiable(dynamicDispatch_.cast(receiver_), key);
    }

    @Override
    public boolean isHashEntryInsertable(Object receiver_, Object key) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isHashEntryInsertable(dynamicDispatch_.cast(receiver_), key);
    }

    @Override
    public boolean isHashEntryWritable(Object receiver_, Object key) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isHashEntryWritable(dynamicDispatch_.cast(receiver_), key);
    }

    /**
     * Writes forward key and value uncast; UnknownKeyException, UnsupportedTypeException and
     * UnsupportedMessageException propagate unchanged from the superclass call.
     */
    @Override
    public void writeHashEntry(Object receiver_, Object key, Object value) throws UnsupportedMessageException, UnknownKeyException, UnsupportedTypeException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeHashEntry(dynamicDispatch_.cast(receiver_), key, value);
    }

    @Override
    public boolean isHashEntryRemovable(Object receiver_, Object key) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isHashEntryRemovable(dynamicDispatch_.cast(receiver_), key);
    }

    @Override
    public void removeHashEntry(Object receiver_, Object key) throws UnsupportedMessageException, UnknownKeyException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.removeHashEntry(dynamicDispatch_.cast(receiver_), key);
    }

    @Override
    public boolean isHashEntryExisting(Object receiver_, Object key) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isHashEntryExisting(dynamicDispatch_.cast(receiver_), key);
    }

    /**
     * The entries, keys and values iterators are three independent forwards, and none of them
     * shares state with another in this class.
     */
    @Override
    public Object getHashEntriesIterator(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getHashEntriesIterator(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getHashKeysIterator(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getHashKeysIterator(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getHashValuesIterator(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getHashValuesIterator(dynamicDispatch_.cast(receiver_));
    }

    /**
     * For the array messages from here to isArrayElementRemovable, the index is a long forwarded
     * as is; negative or too-large values are not rejected here and reach the superclass
     * untouched.
     */
    @Override
    public boolean hasArrayElements(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasArrayElements(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object readArrayElement(Object receiver_, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readArrayElement(dynamicDispatch_.cast(receiver_), index);
    }

    @Override
    public long getArraySize(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getArraySize(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isArrayElementReadable(Object receiver_, long index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isArrayElementReadable(dynamicDispatch_.cast(receiver_), index);
    }

    /**
     * writeArrayElement and removeArrayElement return nothing; an InvalidArrayIndexException for a
     * bad index can only come from the superclass body.
     */
    @Override
    public void writeArrayElement(Object receiver_, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeArrayElement(dynamicDispatch_.cast(receiver_), index, value);
    }

    @Override
    public void removeArrayElement(Object receiver_, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.removeArrayElement(dynamicDispatch_.cast(receiver_), index);
    }

    @Override
    public boolean isArrayElementModifiable(Object receiver_, long index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isArrayElementModifiable(dynamicDispatch_.cast(receiver_), index);
    }

    @Override
    public boolean isArrayElementInsertable(Object receiver_, long index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isArrayElementInsertable(dynamicDispatch_.cast(receiver_), index);
    }

    @Override
    public boolean isArrayElementRemovable(Object receiver_, long index) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isArrayElementRemovable(dynamicDispatch_.cast(receiver_), index);
    }

    @Override
    public boolean hasBufferElements(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasBufferElements(dynamicDispatch_.cast(receiver_));
    }

    /**
     * A boolean query that still declares UnsupportedMessageException, which propagates from the
     * superclass unchanged.
     */
    @Override
    public boolean isBufferWritable(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isBufferWritable(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public long getBufferSize(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getBufferSize(dynamicDispatch_.cast(receiver_));
    }

    /**
     * For the buffer reads and writes from here to writeBufferDouble, byteOffset is a long and is
     * not bounds-checked in this class, so an InvalidBufferOffsetException can arise only in the
     * superclass.
     */
    @Override
    public byte readBufferByte(Object receiver_, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readBufferByte(dynamicDispatch_.cast(receiver_), byteOffset);
    }

    @Override
    public void writeBufferByte(Object receiver_, long byteOffset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeBufferByte(dynamicDispatch_.cast(receiver_), byteOffset, value);
    }

    /**
     * From here on, each multi-byte buffer access also forwards its ByteOrder argument unchanged,
     * and no default order is substituted when it is null.
     */
    @Override
    public short readBufferShort(Object receiver_, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readBufferShort(dynamicDispatch_.cast(receiver_), order, byteOffset);
    }

    /**
     * The short value is forwarded with the order and offset in the same positions the caller
     * gave; only the receiver is replaced by its cast form.
     */
    @Override
    public void writeBufferShort(Object receiver_, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeBufferShort(dynamicDispatch_.cast(receiver_), order, byteOffset, value);
    }

    @Override
    public int readBufferInt(Object receiver_, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readBufferInt(dynamicDispatch_.cast(receiver_), order, byteOffset);
    }

    @Override
    public void writeBufferInt(Object receiver_, ByteOrder order, long byteOffset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeBufferInt(dynamicDispatch_.cast(receiver_), order, byteOffset, value);
    }

    @Override
    public long readBufferLong(Object receiver_, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readBufferLong(dynamicDispatch_.cast(receiver_), order, byteOffset);
    }

    /**
     * The same shape holds for long values: the order, offset and value all pass straight through
     * to the superclass write.
     */
    @Override
    public void writeBufferLong(Object receiver_, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeBufferLong(dynamicDispatch_.cast(receiver_), order, byteOffset, value);
    }

    @Override
    public float readBufferFloat(Object receiver_, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readBufferFloat(dynamicDispatch_.cast(receiver_), order, byteOffset);
    }

    @Override
    public void writeBufferFloat(Object receiver_, ByteOrder order, long byteOffset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeBufferFloat(dynamicDispatch_.cast(receiver_), order, byteOffset, value);
    }

    @Override
    public double readBufferDouble(Object receiver_, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.readBufferDouble(dynamicDispatch_.cast(receiver_), order, byteOffset);
    }

    /**
     * Last of the buffer writes; it forwards exactly like the narrower writes above and adds no
     * check of its own.
     */
    @Override
    public void writeBufferDouble(Object receiver_, ByteOrder order, long byteOffset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.writeBufferDouble(dynamicDispatch_.cast(receiver_), order, byteOffset, value);
    }

    @Override
    public boolean isPointer(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isPointer(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Returns the long from the superclass as is; the isPointer answer above is not consulted
     * first.
     */
    @Override
    public long asPointer(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asPointer(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Declares no checked exception and returns nothing, so the forward's only effect is whatever
     * the superclass body does with the cast receiver.
     */
    @Override
    public void toNative(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        super.toNative(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The java.time conversions from here to asDuration each forward on their own, returning
     * Instant, ZoneId, LocalDate, LocalTime or Duration unchanged.
     */
    @Override
    public Instant asInstant(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asInstant(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isTimeZone(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isTimeZone(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public ZoneId asTimeZone(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asTimeZone(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isDate(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isDate(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public LocalDate asDate(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asDate(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isTime(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isTime(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public LocalTime asTime(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asTime(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isDuration(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isDuration(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Duration asDuration(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.asDuration(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isException(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isException(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Declared to return a RuntimeException; the value or throw produced by the superclass call is
     * passed on unchanged.
     */
    @Override
    public RuntimeException throwException(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.throwException(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public ExceptionType getExceptionType(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getExceptionType(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isExceptionIncompleteSource(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isExceptionIncompleteSource(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The int status comes back exactly as the superclass computes it.
     */
    @Override
    public int getExceptionExitStatus(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getExceptionExitStatus(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasExceptionCause(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasExceptionCause(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The cause is returned as an Object, and no cast or dispatch is applied to it on the way
     * back.
     */
    @Override
    public Object getExceptionCause(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getExceptionCause(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasExceptionMessage(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasExceptionMessage(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getExceptionMessage(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getExceptionMessage(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasExceptionStackTrace(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasExceptionStackTrace(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getExceptionStackTrace(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getExceptionStackTrace(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasIterator(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasIterator(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The iterator object returned here is not cast or wrapped; messages later sent to it need a
     * library instance that accepts that object.
     */
    @Override
    public Object getIterator(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getIterator(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean isIterator(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isIterator(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasIteratorNextElement(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasIteratorNextElement(dynamicDispatch_.cast(receiver_));
    }

    /**
     * StopIterationException from the superclass propagates unchanged, as does
     * UnsupportedMessageException.
     */
    @Override
    public Object getIteratorNextElement(Object receiver_) throws UnsupportedMessageException, StopIterationException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getIteratorNextElement(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasSourceLocation(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasSourceLocation(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Returns the SourceSection reference from the superclass without any check.
     */
    @Override
    public SourceSection getSourceLocation(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getSourceLocation(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasLanguage(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasLanguage(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The language class comes back with the bounded wildcard type the signature declares,
     * straight from the superclass.
     */
    @Override
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getLanguage(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasMetaObject(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasMetaObject(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getMetaObject(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getMetaObject(dynamicDispatch_.cast(receiver_));
    }

    /**
     * allowSideEffects is forwarded unchanged, so this class neither strips nor adds side effects.
     */
    @Override
    public Object toDisplayString(Object receiver_, boolean allowSideEffects) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.toDisplayString(dynamicDispatch_.cast(receiver_), allowSideEffects);
    }

    @Override
    public boolean isMetaObject(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMetaObject(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getMetaQualifiedName(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getMetaQualifiedName(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getMetaSimpleName(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getMetaSimpleName(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Only the receiver is cast. The instance argument is passed on in its original form, even if
     * it would dispatch to some other class.
     */
    @Override
    public boolean isMetaInstance(Object receiver_, Object instance) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isMetaInstance(dynamicDispatch_.cast(receiver_), instance);
    }

    @Override
    public boolean hasMetaParents(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasMetaParents(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public Object getMetaParents(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getMetaParents(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Stays protected, matching the overridden method, and forwards the other object without
     * casting it.
     */
    @Override
    protected TriState isIdenticalOrUndefined(Object receiver_, Object other) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isIdenticalOrUndefined(dynamicDispatch_.cast(receiver_), other);
    }

    /**
     * Casts only the receiver; other and its library otherInterop reach the superclass uncast and
     * unchecked, and this instance does not take the place of otherInterop.
     */
    @Override
    public boolean isIdentical(Object receiver_, Object other, InteropLibrary otherInterop) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isIdentical(dynamicDispatch_.cast(receiver_), other, otherInterop);
    }

    /**
     * Returns the int from the superclass unchanged and lets UnsupportedMessageException
     * propagate.
     */
    @Override
    public int identityHashCode(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.identityHashCode(dynamicDispatch_.cast(receiver_));
    }

    /**
     * The scope messages follow the same assert, cast and superclass-call sequence as every other
     * message override in this class.
     */
    @Override
    public boolean isScope(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.isScope(dynamicDispatch_.cast(receiver_));
    }

    @Override
    public boolean hasScopeParent(Object receiver_) {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.hasScopeParent(dynamicDispatch_.cast(receiver_));
    }

    /**
     * Last override. The parent scope object is returned without a cast, so sending it further
     * messages needs a library that accepts it.
     */
    @Override
    public Object getScopeParent(Object receiver_) throws UnsupportedMessageException {
        assert accepts(receiver_) : "Invalid library usage. Library does not accept given receiver.";
        return super.getScopeParent(dynamicDispatch_.cast(receiver_));
    }
}
