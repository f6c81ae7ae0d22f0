/*
 * Forwards each interop message, one method per message, from an adopted node to whatever uncached
 * library InteropLibraryGen.INSTANCE returns for that call's receiver. accepts and getCost answer
 * fixed values, while the message methods do the forwarding; none of them reads or writes a field,
 * so one instance serves receivers of any mix of types. The only state touched is the thread's
 * encapsulating node reference, whose prior value each method saves in a local and writes back on
 * every exit path. The binary name has the outer$member form, which the build step compiles as the
 * member CachedToUncachedDispatch of InteropLibraryGen.
 */
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.Node;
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

/**
 * Interop library that accepts every receiver. For each message it looks up the uncached library
 * for that receiver and forwards the call with all arguments unchanged. Every message method
 * follows one pattern: assert adoption, point the current encapsulating node at this node's
 * parent, forward, then restore the previous encapsulating node in a finally block. Nothing is
 * cached per receiver type, so a change to any method here changes behavior for every receiver
 * that reaches this dispatch.
 */
@GeneratedBy(InteropLibrary.class)
final class InteropLibraryGen$CachedToUncachedDispatch extends InteropLibrary {

    /**
     * Always true, so a cached library slot holding this dispatch never fails its guard and never
     * needs replacing, whatever receiver arrives.
     */
    @Override
    public boolean accepts(@SuppressWarnings("unused") Object receiver) {
        // The receiver is not read at all, so a null receiver gets true as well.
        return true;
    }

    /**
     * Reported as megamorphic because the dispatch is not specialized to any receiver type, and
     * every message pays for a fresh lookup.
     */
    @Override
    public NodeCost getCost() {
        // A fixed value, returned whatever receivers have passed through this dispatch.
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * TruffleBoundary keeps the per-call lookup and the uncached call out of partially evaluated
     * code. Every message here carries it, so none of them is inlined into compiled callers.
     */
    @Override
    @TruffleBoundary
    public boolean isNull(Object receiver) {
        // This node must be adopted before any message runs, because getParent() is what gets
        // published as the encapsulating node. An unadopted instance would publish null. The check
        // only runs with assertions enabled, so without them nothing here enforces adoption.
        assert assertAdopted();
        // Declared before the try so the finally block can read it; set() assigns it before the
        // try begins, so it is always definitely assigned there.
        Node encapsulating;
        // The reference is fetched on every call rather than held in a field, so each call works
        // with the reference of the thread it runs on.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // set() returns the node that was there before, and that node is kept so it can be put
        // back. The parent is published rather than this dispatch node, so uncached code that
        // reports a location points at the node that owns this library.
        encapsulating = encapsulating_.set(this.getParent());
        // The try starts only after set() has returned, so a failure inside set() never runs the
        // restore below.
        try {
            // The uncached library is chosen from the receiver alone, on every call. No choice is
            // remembered between calls, which is what allows accepts() to return true for any
            // receiver.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isNull(receiver);
        } finally {
            // Restoring in finally puts the previous encapsulating node back even when the lookup
            // or the forwarded message throws, for example UnsupportedMessageException. Without
            // it, this parent would stay visible to unrelated uncached calls made later on the
            // same thread. Every method repeats this restore, and it must stay paired with the set
            // just before the try.
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Takes only the receiver and declares no checked exception, so only unchecked exceptions can
     * leave through the finally block.
     */
    @Override
    @TruffleBoundary
    public boolean isBoolean(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // Example: with node X current and parent P, after this line the reference holds P and
        // encapsulating holds X; the finally writes X back, so the caller sees X again.
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isBoolean(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * An UnsupportedMessageException from the uncached library reaches the caller unchanged, after
     * the encapsulating node has been restored.
     */
    @Override
    @TruffleBoundary
    public boolean asBoolean(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The boolean is computed while the parent is published; the finally runs after that
            // and before the caller receives the value.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asBoolean(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The result comes straight from the uncached library. No answer is remembered for later
     * receivers of the same type.
     */
    @Override
    @TruffleBoundary
    public boolean isExecutable(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        // getCurrent() is read once per call and kept in a local, so the set and the restore act
        // on the same reference object.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isExecutable(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The varargs array is passed on as the same array, neither copied nor checked here. Arity and
     * argument type failures surface as ArityException or UnsupportedTypeException from the
     * uncached library.
     */
    @Override
    @TruffleBoundary
    public Object execute(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Java evaluates getUncached(receiver) before execute is invoked on its result, so an
            // exception from the lookup itself also leaves through the finally block.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).execute(receiver, arguments);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered per receiver by the uncached library, with the receiver as the only input.
     */
    @Override
    @TruffleBoundary
    public boolean hasExecutableName(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // If the uncached library sets a node Q of its own and restores it, P is current again
            // when this returns, and the finally then puts the caller's node back.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExecutableName(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The name is returned as a plain Object with no conversion or null check here.
     */
    @Override
    @TruffleBoundary
    public Object getExecutableName(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getExecutableName(receiver);
        } finally {
            // The saved value is written back as it was, null included, without checking whether
            // something else was set in between.
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Same forwarding pattern; the answer depends only on the receiver.
     */
    @Override
    @TruffleBoundary
    public boolean hasDeclaringMetaObject(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        // getParent() is read on each call, so if the parent changes between calls, the next
        // message publishes the new one.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasDeclaringMetaObject(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The meta object is returned exactly as the uncached library produced it.
     */
    @Override
    @TruffleBoundary
    public Object getDeclaringMetaObject(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // hasDeclaringMetaObject followed by this call costs two lookups and two set/restore
            // cycles; no result from the first call is reused.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getDeclaringMetaObject(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The library lookup and the forwarded check both use the same receiver reference.
     */
    @Override
    @TruffleBoundary
    public boolean isInstantiable(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        // From here to the restore the parent stays published, including during the lookup itself.
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isInstantiable(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Same rule as execute: the arguments array goes through untouched, and the three declared
     * exceptions come only from the uncached library.
     */
    @Override
    @TruffleBoundary
    public Object instantiate(Object receiver, Object... arguments) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // After the lookup, the receiver and then the array reference are passed; the array's
            // contents are read only by the uncached library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).instantiate(receiver, arguments);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * A boolean from the uncached library, unchanged.
     */
    @Override
    @TruffleBoundary
    public boolean isString(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A null receiver is not rejected here; the lookup and the message both get it as it
            // is.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isString(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The returned String is not copied or converted here.
     */
    @Override
    @TruffleBoundary
    public String asString(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // If asString throws, the finally puts back the saved node and the exception keeps its
            // type.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asString(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The TruffleString result is passed back unchanged. Any conversion from other string forms
     * happens inside the uncached library.
     */
    @Override
    @TruffleBoundary
    public TruffleString asTruffleString(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Calling asString and then this method on the same receiver looks the library up
            // twice; the two results come from separate uncached calls.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asTruffleString(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The number check is answered per receiver; nothing about numeric type is cached.
     */
    @Override
    @TruffleBoundary
    public boolean isNumber(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A sequence such as isNumber, fitsInInt and asInt runs three lookups and three
            // set/restore cycles, because no result is carried between calls.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isNumber(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * This and the other fitsIn checks only forward the question. No range test is done in this
     * class.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInByte(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The answer covers this one receiver; the next call with another receiver of the same
            // type looks the library up again.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInByte(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for short range comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInShort(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInShort(receiver);
        } finally {
            // The restore runs whether fitsInShort returns true or false or throws an unchecked
            // exception, the only outcomes this method can have.
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for int range comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInInt(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        // The library is fetched afresh even if isNumber or fitsInShort just fetched it on the
        // same thread; the calls share nothing.
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInInt(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for long range comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInLong(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A receiver already asked fitsInInt is asked again here from scratch; that earlier
            // answer is not consulted.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInLong(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for BigInteger range comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInBigInteger(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The answer is only a boolean; no BigInteger is created in this method.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInBigInteger(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for float range comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInFloat(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Only the message name differs from fitsInDouble below; lookup, set and restore are
            // the same steps in the same order.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInFloat(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for double range comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean fitsInDouble(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The finally runs after fitsInDouble has produced its answer, so the caller reads the
            // result with its own node current again.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).fitsInDouble(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * No narrowing happens here. A value that does not fit is reported by the uncached library
     * through UnsupportedMessageException.
     */
    @Override
    @TruffleBoundary
    public byte asByte(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The byte comes back as a primitive that nothing here widens or checks, so the caller
            // gets exactly the value the library returned.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asByte(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Conversion to short is done entirely by the uncached library.
     */
    @Override
    @TruffleBoundary
    public short asShort(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: the caller had node X; during asShort the reference holds this node's
            // parent; a thrown UnsupportedMessageException leaves with X restored.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asShort(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Conversion to int is done entirely by the uncached library.
     */
    @Override
    @TruffleBoundary
    public int asInt(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Even when called after fitsInInt, this performs its own lookup; the earlier answer
            // plays no part.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asInt(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Conversion to long is done entirely by the uncached library.
     */
    @Override
    @TruffleBoundary
    public long asLong(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The long result is held by the return until the finally has run; writing the saved
            // node back does not change it.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asLong(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The BigInteger is returned as produced, with no copy made here.
     */
    @Override
    @TruffleBoundary
    public BigInteger asBigInteger(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // An exception from getUncached itself, before asBigInteger is invoked, leaves through
            // the same finally.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asBigInteger(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Conversion to float is done entirely by the uncached library.
     */
    @Override
    @TruffleBoundary
    public float asFloat(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // No conversion between float and double happens in this class; each conversion
            // message is forwarded by name.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asFloat(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Conversion to double is done entirely by the uncached library.
     */
    @Override
    @TruffleBoundary
    public double asDouble(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Returning from inside the try is sound here: the double is fixed before the finally
            // writes the node back.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asDouble(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean hasMembers(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // After a true answer, a caller's next step such as getMembers repeats the lookup;
            // nothing links the two calls here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMembers(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * includeInternal is forwarded unchanged, so filtering of internal members is left to the
     * uncached library.
     */
    @Override
    @TruffleBoundary
    public Object getMembers(Object receiver, boolean includeInternal) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The boolean is passed by value, so true and false reach the uncached library exactly
            // as the caller gave them.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getMembers(receiver, includeInternal);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The member name is forwarded without a null or empty check. Only the receiver selects the
     * library.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberReadable(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for receiver R and member "x", the call made is
            // getUncached(R).isMemberReadable(R, "x").
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberReadable(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * An unknown name surfaces as UnknownIdentifierException from the uncached library, after the
     * encapsulating node is restored.
     */
    @Override
    @TruffleBoundary
    public Object readMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The read value is returned as Object exactly as produced; it is not wrapped or
            // converted here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readMember(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Same forwarding; receiver and member name are both passed through unchanged.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberModifiable(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Modifiable, insertable and removable are separate messages, each with its own
            // lookup; no answer for one is reused for another.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberModifiable(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Same forwarding; receiver and member name are both passed through unchanged.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberInsertable(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: isMemberInsertable(R, "y") followed by writeMember(R, "y", v) makes two
            // lookups on R and two set/restore cycles.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberInsertable(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Returns nothing. Any of the three declared exceptions still passes through the finally
     * block, so a failed write leaves the encapsulating node as it was before the call.
     */
    @Override
    @TruffleBoundary
    public void writeMember(Object receiver, String member, Object value) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // No return statement: the finally runs once writeMember completes, whether normally
            // or by an exception.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeMember(receiver, member, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for this member comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberRemovable(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The member string reaches the uncached library as the same reference the caller
            // passed.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberRemovable(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * A failed removal propagates unchanged; the encapsulating node is restored either way.
     */
    @Override
    @TruffleBoundary
    public void removeMember(Object receiver, String member) throws UnsupportedMessageException, UnknownIdentifierException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Void like writeMember; success shows only as returning without an exception.
            InteropLibraryGen.INSTANCE.getUncached(receiver).removeMember(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for this member comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberInvocable(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for receiver R and member "f", this returns the answer of
            // getUncached(R).isMemberInvocable(R, "f").
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberInvocable(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Member name and arguments array are forwarded as given. The library is chosen by the
     * receiver, never by the member.
     */
    @Override
    @TruffleBoundary
    public Object invokeMember(Object receiver, String member, Object... arguments) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Four checked exceptions are declared; any of them, or an unchecked one, leaves
            // through the finally with the caller's node back.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).invokeMember(receiver, member, arguments);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for this member comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isMemberInternal(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Asked independently of the includeInternal flag of getMembers; the two messages
            // share no state in this class.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMemberInternal(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for this member comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasMemberReadSideEffects(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The question concerns reading the member, but no read is performed in this class;
            // only the query is forwarded.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMemberReadSideEffects(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer for this member comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasMemberWriteSideEffects(Object receiver, String member) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The counterpart of hasMemberReadSideEffects, with the same set, forward and restore
            // steps and nothing cached.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMemberWriteSideEffects(receiver, member);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean hasHashEntries(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Answered per call, so the receiver is asked again each time rather than once for its
            // type.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasHashEntries(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The size is returned as a long exactly as reported, with no bounds check here.
     */
    @Override
    @TruffleBoundary
    public long getHashSize(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: a size of 0 from the uncached library is returned as 0; there is no special
            // case for an empty map here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashSize(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The key is forwarded without inspection. Only the receiver is used to pick the library, not
     * the key.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryReadable(Object receiver, Object key) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for receiver R and key K, the call made is
            // getUncached(R).isHashEntryReadable(R, K).
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryReadable(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * A missing key surfaces as UnknownKeyException from the uncached library.
     */
    @Override
    @TruffleBoundary
    public Object readHashValue(Object receiver, Object key) throws UnsupportedMessageException, UnknownKeyException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The value comes back as Object with no unwrapping; this class looks up no library
            // for it.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readHashValue(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * defaultValue is passed through untouched. Deciding when to return it is left to the uncached
     * library.
     */
    @Override
    @TruffleBoundary
    public Object readHashValueOrDefault(Object receiver, Object key, Object defaultValue) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Three arguments are forwarded in the caller's order, receiver, key and defaultValue;
            // only UnsupportedMessageException is declared, not UnknownKeyException.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readHashValueOrDefault(receiver, key, defaultValue);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Key passed through as given; the answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryModifiable(Object receiver, Object key) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Modifiable, insertable, writable, removable and existing are five separate queries;
            // each call looks the library up again.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryModifiable(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Key passed through as given; the answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryInsertable(Object receiver, Object key) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: isHashEntryInsertable(R, K) then writeHashEntry(R, K, V) costs two lookups
            // and two set/restore cycles.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryInsertable(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Key passed through as given; the answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryWritable(Object receiver, Object key) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The set on the line above has already published the parent when this lookup runs, so
            // the lookup itself also runs under it.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryWritable(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Key and value are forwarded as given. Type or key failures come back as the declared
     * exceptions.
     */
    @Override
    @TruffleBoundary
    public void writeHashEntry(Object receiver, Object key, Object value) throws UnsupportedMessageException, UnknownKeyException, UnsupportedTypeException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Void: the finally runs after the write finishes or fails, and nothing is returned to
            // the caller.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeHashEntry(receiver, key, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Key passed through as given; the answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryRemovable(Object receiver, Object key) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The boolean comes straight from the library; this class does no key lookup of its
            // own.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryRemovable(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * A failed removal propagates unchanged after the encapsulating node is restored.
     */
    @Override
    @TruffleBoundary
    public void removeHashEntry(Object receiver, Object key) throws UnsupportedMessageException, UnknownKeyException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: removeHashEntry(R, K) calls getUncached(R).removeHashEntry(R, K); the
            // method is void, so success is only the absence of an exception.
            InteropLibraryGen.INSTANCE.getUncached(receiver).removeHashEntry(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Key passed through as given; the answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isHashEntryExisting(Object receiver, Object key) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A true answer here is not carried to a later readHashValue; that call does its own
            // lookup.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isHashEntryExisting(receiver, key);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The iterator object is returned as produced; this class does not iterate it.
     */
    @Override
    @TruffleBoundary
    public Object getHashEntriesIterator(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Entry, key and value iterators are three separate messages, each returning its own
            // Object from its own uncached call.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashEntriesIterator(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The iterator object is returned as produced; this class does not iterate it.
     */
    @Override
    @TruffleBoundary
    public Object getHashKeysIterator(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The iterator is created inside the uncached call while the parent is published, and
            // handed back after the restore.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashKeysIterator(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The iterator object is returned as produced; this class does not iterate it.
     */
    @Override
    @TruffleBoundary
    public Object getHashValuesIterator(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Later messages on the returned iterator go through their own lookups; nothing here
            // ties them to this call.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getHashValuesIterator(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean hasArrayElements(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Takes only the receiver; no array shape is kept between this and the array messages
            // below.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasArrayElements(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The index is not checked here, so negative or out-of-range values reach the uncached
     * library. It reports them through InvalidArrayIndexException.
     */
    @Override
    @TruffleBoundary
    public Object readArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: readArrayElement(R, 3) calls getUncached(R).readArrayElement(R, 3) and
            // returns that element as Object.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readArrayElement(receiver, index);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The size is returned as reported, with no bounds check here.
     */
    @Override
    @TruffleBoundary
    public long getArraySize(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: a size of 0 is returned as 0; a caller looping over the elements makes one
            // lookup here and one per element read.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getArraySize(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The index is forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementReadable(Object receiver, long index) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The index is a long, so indices beyond int range pass through this class without
            // truncation.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementReadable(receiver, index);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Index and value are forwarded unchecked. Failures come back as the declared exceptions.
     */
    @Override
    @TruffleBoundary
    public void writeArrayElement(Object receiver, long index, Object value) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Three checked exceptions are declared, and the finally runs before any of them
            // reaches the caller.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeArrayElement(receiver, index, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The index is forwarded unchecked. A bad index comes back as InvalidArrayIndexException.
     */
    @Override
    @TruffleBoundary
    public void removeArrayElement(Object receiver, long index) throws UnsupportedMessageException, InvalidArrayIndexException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Void: a removal that succeeds returns normally after the restore.
            InteropLibraryGen.INSTANCE.getUncached(receiver).removeArrayElement(receiver, index);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The index is forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementModifiable(Object receiver, long index) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for R and index 2, this returns getUncached(R).isArrayElementModifiable(R,
            // 2).
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementModifiable(receiver, index);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The index is forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementInsertable(Object receiver, long index) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Insertable and modifiable are separate queries; asking both costs two lookups.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementInsertable(receiver, index);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The index is forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public boolean isArrayElementRemovable(Object receiver, long index) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The last of the array queries, with set, lookup, forward and restore in the same
            // order.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isArrayElementRemovable(receiver, index);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean hasBufferElements(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Each buffer message below does its own lookup, whatever this returned.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasBufferElements(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Declares UnsupportedMessageException even though it is a query, so callers must handle that
     * exception here too.
     */
    @Override
    @TruffleBoundary
    public boolean isBufferWritable(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The answer is not enforced here; writeBuffer messages are forwarded whether or not
            // this was asked.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isBufferWritable(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The size is returned as reported, with no bounds check here.
     */
    @Override
    @TruffleBoundary
    public long getBufferSize(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The long size comes back as reported; offsets are checked only by the uncached
            // library on each read or write.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getBufferSize(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * byteOffset is forwarded unchecked. An out-of-range offset comes back as
     * InvalidBufferOffsetException.
     */
    @Override
    @TruffleBoundary
    public byte readBufferByte(Object receiver, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A single byte has no byte order, so this read and writeBufferByte take no ByteOrder
            // argument.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferByte(receiver, byteOffset);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Offset and value are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public void writeBufferByte(Object receiver, long byteOffset, byte value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Void: the byte is written or an exception leaves, and in both cases the finally
            // restores the saved node.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferByte(receiver, byteOffset, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Byte order and offset go through untouched. Whether the offset plus two bytes fits is
     * decided by the uncached library.
     */
    @Override
    @TruffleBoundary
    public short readBufferShort(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The ByteOrder object is passed through, and the bytes are interpreted in that order
            // by the uncached library, not here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferShort(receiver, order, byteOffset);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Order, offset and value are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public void writeBufferShort(Object receiver, ByteOrder order, long byteOffset, short value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Arguments go on in the declared order: receiver, order, byteOffset, value.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferShort(receiver, order, byteOffset, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Byte order and offset go through untouched. Whether the offset plus four bytes fits is
     * decided by the uncached library.
     */
    @Override
    @TruffleBoundary
    public int readBufferInt(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: readBufferInt(R, ByteOrder.LITTLE_ENDIAN, 4) calls
            // getUncached(R).readBufferInt(R, ByteOrder.LITTLE_ENDIAN, 4).
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferInt(receiver, order, byteOffset);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Order, offset and value are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public void writeBufferInt(Object receiver, ByteOrder order, long byteOffset, int value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // No offset arithmetic is done here, so an offset near Long.MAX_VALUE reaches the
            // library as given.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferInt(receiver, order, byteOffset, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Byte order and offset go through untouched. Whether the offset plus eight bytes fits is
     * decided by the uncached library.
     */
    @Override
    @TruffleBoundary
    public long readBufferLong(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The long is returned as the uncached library assembled it; this class applies no
            // byte order of its own.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferLong(receiver, order, byteOffset);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Order, offset and value are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public void writeBufferLong(Object receiver, ByteOrder order, long byteOffset, long value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Void, with InvalidBufferOffsetException and UnsupportedMessageException passing out
            // after the restore.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferLong(receiver, order, byteOffset, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Byte order and offset are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public float readBufferFloat(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Float reads declare the same two exceptions as the integer reads; nothing here adds
            // or removes one.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferFloat(receiver, order, byteOffset);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Order, offset and value are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public void writeBufferFloat(Object receiver, ByteOrder order, long byteOffset, float value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The float is passed as a primitive, so NaN and infinities reach the library
            // unchanged.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferFloat(receiver, order, byteOffset, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Byte order and offset are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public double readBufferDouble(Object receiver, ByteOrder order, long byteOffset) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The double comes back as a primitive and, like every read here, is returned only
            // after the finally has run.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).readBufferDouble(receiver, order, byteOffset);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Order, offset and value are forwarded unchecked.
     */
    @Override
    @TruffleBoundary
    public void writeBufferDouble(Object receiver, ByteOrder order, long byteOffset, double value) throws UnsupportedMessageException, InvalidBufferOffsetException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The last buffer message, closed by the same restore as every other method.
            InteropLibraryGen.INSTANCE.getUncached(receiver).writeBufferDouble(receiver, order, byteOffset, value);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean isPointer(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Asked separately from asPointer; asking both looks the library up twice.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isPointer(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The long is returned exactly as reported. This class never dereferences it.
     */
    @Override
    @TruffleBoundary
    public long asPointer(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The long comes back as a primitive, held by the return until the restore is done.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asPointer(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Declares no checked exception and returns nothing. Any effect on the receiver comes from the
     * uncached library alone.
     */
    @Override
    @TruffleBoundary
    public void toNative(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A later isPointer or asPointer on the same receiver does its own lookup; this call
            // hands nothing to them.
            InteropLibraryGen.INSTANCE.getUncached(receiver).toNative(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The Instant is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public Instant asInstant(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Instant, zone, date, time and duration each pair a query with a conversion, and none
            // of them combines values in this class.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asInstant(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isTimeZone(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A true answer is not carried to asTimeZone, which looks the library up again.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isTimeZone(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The ZoneId is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public ZoneId asTimeZone(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for receiver R this returns getUncached(R).asTimeZone(R).
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asTimeZone(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isDate(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Date and time are separate queries here, and a receiver can be asked each one
            // independently.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isDate(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The LocalDate is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public LocalDate asDate(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The LocalDate comes from one uncached call and is not combined with asTime or
            // asTimeZone here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asDate(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isTime(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Same set, forward and restore order as isDate; only the message name differs.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isTime(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The LocalTime is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public LocalTime asTime(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // An UnsupportedMessageException from the library leaves only after the saved node is
            // written back.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asTime(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isDuration(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A boolean straight from the uncached library for this one receiver.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isDuration(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The Duration is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public Duration asDuration(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The Duration is handed back as the library returned it, with no normalization here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).asDuration(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isException(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Only a query; no exception is thrown or built in this method.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isException(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * If the uncached library throws instead of returning, the finally block still restores the
     * encapsulating node before the exception leaves.
     */
    @Override
    @TruffleBoundary
    public RuntimeException throwException(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // When the library returns a RuntimeException instead of throwing it, that exception
            // is returned here, not thrown.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).throwException(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The ExceptionType is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public ExceptionType getExceptionType(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // No mapping between exception types happens here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionType(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Declares UnsupportedMessageException even though it is a query.
     */
    @Override
    @TruffleBoundary
    public boolean isExceptionIncompleteSource(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for receiver R this returns getUncached(R).isExceptionIncompleteSource(R).
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isExceptionIncompleteSource(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The exit status is returned as reported, with no range check here.
     */
    @Override
    @TruffleBoundary
    public int getExceptionExitStatus(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The int goes back as a primitive; no status value gets special treatment in this
            // class.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionExitStatus(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasExceptionCause(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Asking this and then getExceptionCause costs two lookups; the cause itself is not
            // fetched here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExceptionCause(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The cause is returned as a plain Object, unchanged.
     */
    @Override
    @TruffleBoundary
    public Object getExceptionCause(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The cause is returned as Object; this class looks up no library for it.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionCause(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasExceptionMessage(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Answered per call from the receiver's uncached library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExceptionMessage(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The message is returned as a plain Object with no conversion to String here.
     */
    @Override
    @TruffleBoundary
    public Object getExceptionMessage(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: for receiver R this returns getUncached(R).getExceptionMessage(R) as
            // produced.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionMessage(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasExceptionStackTrace(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A query only; the trace is fetched by getExceptionStackTrace below with its own
            // lookup.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasExceptionStackTrace(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The stack trace object is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public Object getExceptionStackTrace(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The trace object is produced while the parent is published and returned after the
            // restore.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getExceptionStackTrace(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Answered from the receiver alone.
     */
    @Override
    @TruffleBoundary
    public boolean hasIterator(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Answered per receiver; this class holds no iteration state.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasIterator(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The iterator is returned as produced.
     */
    @Override
    @TruffleBoundary
    public Object getIterator(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The iterator is returned as Object; each later message sent to it does its own
            // lookup for that object.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getIterator(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isIterator(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A plain query on whatever receiver is passed; no link to an earlier getIterator call
            // is kept.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isIterator(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Declares UnsupportedMessageException even though it is a query.
     */
    @Override
    @TruffleBoundary
    public boolean hasIteratorNextElement(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A loop that asks this before each getIteratorNextElement makes two lookups and two
            // set/restore cycles per element.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasIteratorNextElement(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * An exhausted iterator surfaces as StopIterationException from the uncached library. The
     * encapsulating node is restored either way.
     */
    @Override
    @TruffleBoundary
    public Object getIteratorNextElement(Object receiver) throws UnsupportedMessageException, StopIterationException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // This class keeps no cursor; any advance of the iterator happens inside the uncached
            // library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getIteratorNextElement(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasSourceLocation(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Answered per call; no SourceSection is built here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasSourceLocation(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The SourceSection is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public SourceSection getSourceLocation(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The SourceSection is produced by the uncached call while the parent is published and
            // returned after the restore.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getSourceLocation(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasLanguage(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A boolean straight from the uncached library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasLanguage(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The language class is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public Class<? extends TruffleLanguage<?>> getLanguage(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The Class object is returned as is; no language instance is created or looked up
            // here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getLanguage(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasMetaObject(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Asked separately from getMetaObject; each does its own lookup.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMetaObject(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The meta object is returned as a plain Object, unchanged.
     */
    @Override
    @TruffleBoundary
    public Object getMetaObject(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The meta object comes back as Object; messages later sent to it, such as
            // getMetaSimpleName, make their own lookups.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaObject(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * allowSideEffects is forwarded as given; this class performs no side effects of its own.
     * Declares no checked exception.
     */
    @Override
    @TruffleBoundary
    public Object toDisplayString(Object receiver, boolean allowSideEffects) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: toDisplayString(R, false) calls getUncached(R).toDisplayString(R, false),
            // with the flag passed unchanged.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).toDisplayString(receiver, allowSideEffects);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isMetaObject(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Answered for whatever receiver is passed, by its uncached library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMetaObject(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The name is returned as a plain Object.
     */
    @Override
    @TruffleBoundary
    public Object getMetaQualifiedName(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Qualified and simple names are separate messages with separate lookups; neither is
            // derived from the other here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaQualifiedName(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The name is returned as a plain Object.
     */
    @Override
    @TruffleBoundary
    public Object getMetaSimpleName(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Returned as produced; no qualified name is shortened in this class.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaSimpleName(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The library is chosen by the receiver only. The instance is forwarded without its own
     * lookup.
     */
    @Override
    @TruffleBoundary
    public boolean isMetaInstance(Object receiver, Object instance) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Argument order matters: the meta object is the receiver and instance comes second,
            // so swapping them would pick the instance's library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isMetaInstance(receiver, instance);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasMetaParents(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Answered per receiver from its uncached library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasMetaParents(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The parents object is returned unchanged.
     */
    @Override
    @TruffleBoundary
    public Object getMetaParents(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The parents object is returned as Object; walking it takes further calls, each with
            // its own lookup.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getMetaParents(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * Protected like the method it overrides. Only the receiver selects the library, and the other
     * value is passed through.
     */
    @Override
    @TruffleBoundary
    protected TriState isIdenticalOrUndefined(Object receiver, Object other) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The TriState is returned as given, UNDEFINED included; nothing here resolves an
            // undefined answer.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isIdenticalOrUndefined(receiver, other);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * otherInterop is forwarded exactly as given. No library is looked up for the other value
     * here.
     */
    @Override
    @TruffleBoundary
    public boolean isIdentical(Object receiver, Object other, InteropLibrary otherInterop) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Example: isIdentical(A, B, libB) calls getUncached(A).isIdentical(A, B, libB);
            // swapping A and B would pick B's library instead.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isIdentical(receiver, other, otherInterop);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The hash is returned as reported.
     */
    @Override
    @TruffleBoundary
    public int identityHashCode(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The int is returned as produced; it is not checked against isIdentical here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).identityHashCode(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean isScope(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // A boolean straight from the uncached library.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).isScope(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The answer comes from the uncached library.
     */
    @Override
    @TruffleBoundary
    public boolean hasScopeParent(Object receiver) {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // Asked separately from getScopeParent; asking both costs two lookups.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).hasScopeParent(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }

    /**
     * The parent scope is returned as a plain Object, unchanged.
     */
    @Override
    @TruffleBoundary
    public Object getScopeParent(Object receiver) throws UnsupportedMessageException {
        assert assertAdopted();
        Node encapsulating;
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        encapsulating = encapsulating_.set(this.getParent());
        try {
            // The parent scope is returned as Object after the restore, closing this method like
            // every other message here.
            return InteropLibraryGen.INSTANCE.getUncached(receiver).getScopeParent(receiver);
        } finally {
            encapsulating_.set(encapsulating);
        }
    }
}
