/*
 * Routes each interop message to the first library in a short chain of cached library nodes that
 * accepts the receiver, and grows the chain when none does. Every message method starts at this
 * node, follows the next links, asks each non-null library whether it accepts arg0, and forwards
 * the whole call to the first one that does. If none accepts, the method leaves compiled code,
 * calls specialize to change the chain under the node lock, and then calls itself again so the
 * updated chain answers. The chain fills an empty head first, then adds entries right behind the
 * head, and at a miss where the entry count has reached getLimit() it is replaced by a single
 * InteropLibraryGen.CachedToUncachedDispatch entry. Only the receiver arg0 decides the route; all
 * other arguments, and every result or exception, pass through unchanged.
 */
package com.oracle.truffle.api.interop;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.ExplodeLoop;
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
import java.util.concurrent.locks.Lock;

/**
 * Head node of the chain; every message method begins its walk here, and specialize rewrites only
 * this node's library and next fields. Subclasses supply the limit through getLimit.
 */
@GeneratedBy(InteropLibrary.class)
abstract
class InteropLibraryGen$CachedDispatch extends InteropLibrary {

    /**
     * The library this link offers to receivers; it may be null, in which case every walk skips
     * it, and specialize fills a null head before doing anything else. Because it is a child
     * field, the compiler can treat it as constant when it unrolls the walks.
     */
    @Node.Child InteropLibrary library;

    /**
     * Link to the rest of the chain, or null at its end. specialize sets it to a new entry that
     * sits right behind the head, and sets it back to null when the chain collapses to the
     * fallback.
     */
    @Node.Child InteropLibraryGen.CachedDispatch next;

    /**
     * Stores the first entry and the rest of the chain without checking either. specialize passes
     * the current this.next as the second argument when it builds a new entry, so the entries
     * already cached stay reachable behind the new one.
     */
    InteropLibraryGen$CachedDispatch(InteropLibrary library, InteropLibraryGen.CachedDispatch next) {
        this.library = library;
        this.next = next;
    }

    /**
     * Cap used by specialize at a miss: the chain collapses once the number of counted entries is
     * at least this value. Example with 3: the first miss fills the head, the second and third add
     * entries, and the fourth collapses, so at most 3 libraries are cached. Because an empty head
     * is filled before the limit is checked, a limit of 0 or 1 still caches one library.
     */
    abstract int getLimit();

    /**
     * Hit case: with chain [A, B] and only B accepting arg0, the walk tests A, then B, and returns
     * B.isNull(arg0) after two accepts calls. A false answer is still a hit and changes nothing.
     */
    @ExplodeLoop
    public boolean isNull(Object arg0) {
        // The walk starts at this node, so the head entry is tried before any entry that
        // specialize added behind it.
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                // The null test skips an unfilled head. On a first call with an empty head and no
                // next, nothing is tested, so the call goes to specialize, which fills the head.
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isNull(arg0);
                }
            }
            // The walk moves on only after a rejection, so the first accepting entry wins even if
            // a later entry would also accept arg0.
            current0 = current0.next;
        } while (current0 != null);
        // Compiled code must be left before specialize runs, because specialize rewrites child
        // fields that compiled code treated as constants. Without this step, the old compiled code
        // would keep using the old chain shape.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // Only the receiver is passed, because the chain is chosen on arg0 alone.
        specialize(arg0);
        // The retry goes through this method instead of calling the new library directly, so the
        // updated chain answers. For a head that was empty, the retry tests the freshly filled
        // head first.
        return this.isNull(arg0);
    }

    /**
     * Uses the same library and next fields as every other message on this node. An entry added by
     * a miss in isNull therefore also serves isBoolean for the same receiver, without another
     * specialize.
     */
    @ExplodeLoop
    public boolean isBoolean(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isBoolean(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isBoolean(arg0);
    }

    /**
     * An UnsupportedMessageException thrown by the accepting entry goes straight to the caller. It
     * counts as a hit, so it never reaches specialize and never grows the chain.
     */
    @ExplodeLoop
    public boolean asBoolean(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asBoolean(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asBoolean(arg0);
    }

    /**
     * Cost grows with an entry's position: with three cached entries, a receiver accepted only by
     * the last one costs three accepts calls before isExecutable is asked.
     */
    @ExplodeLoop
    public boolean isExecutable(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isExecutable(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isExecutable(arg0);
    }

    /**
     * The argument array arg1 is forwarded as the same array reference and is never shown to
     * accepts. Two calls with the same receiver but different arguments therefore take the same
     * entry.
     */
    @ExplodeLoop
    public Object execute(Object arg0, Object... arg1) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.execute(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.execute(arg0, arg1);
    }

    /**
     * The entry's boolean is returned as is. On a miss, the value comes from the recursive call
     * made after specialize, because specialize returns nothing.
     */
    @ExplodeLoop
    public boolean hasExecutableName(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasExecutableName(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasExecutableName(arg0);
    }

    /**
     * The returned name object is whatever the accepting entry returns; this method neither checks
     * nor wraps it.
     */
    @ExplodeLoop
    public Object getExecutableName(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getExecutableName(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getExecutableName(arg0);
    }

    /**
     * A null receiver is handed to each entry's accepts like any other value; this method does no
     * null check of its own.
     */
    @ExplodeLoop
    public boolean hasDeclaringMetaObject(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasDeclaringMetaObject(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasDeclaringMetaObject(arg0);
    }

    /**
     * The has-check and this getter each walk the chain separately; nothing learned by an earlier
     * walk is kept between calls.
     */
    @ExplodeLoop
    public Object getDeclaringMetaObject(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getDeclaringMetaObject(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getDeclaringMetaObject(arg0);
    }

    /**
     * After the chain has collapsed, the head holds the fallback and next is null. This walk then
     * makes a single accepts call before delegating.
     */
    @ExplodeLoop
    public boolean isInstantiable(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isInstantiable(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isInstantiable(arg0);
    }

    /**
     * Errors for wrong types, wrong arity or an unsupported message all come from the accepting
     * entry, unchanged. The varargs arg1 is forwarded as one array reference.
     */
    @ExplodeLoop
    public Object instantiate(Object arg0, Object... arg1) throws UnsupportedTypeException, ArityException, UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.instantiate(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.instantiate(arg0, arg1);
    }

    /**
     * When the head library is null and next is null, the loop tests nothing and ends after one
     * step. Such a call goes through specialize before any library sees isString.
     */
    @ExplodeLoop
    public boolean isString(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isString(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isString(arg0);
    }

    /**
     * The String result is returned without conversion. A receiver that fails asString still
     * counts as a hit for the entry that accepted it.
     */
    @ExplodeLoop
    public String asString(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asString(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asString(arg0);
    }

    /**
     * Routed exactly like asString, but as a separate message. Asking both on one receiver costs
     * two walks.
     */
    @ExplodeLoop
    public TruffleString asTruffleString(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asTruffleString(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asTruffleString(arg0);
    }

    /**
     * Delegates to the first accepting entry only. A false answer is final; later entries are not
     * tried for a different answer.
     */
    @ExplodeLoop
    public boolean isNumber(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isNumber(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isNumber(arg0);
    }

    /**
     * Each numeric fits check walks the chain on its own. Nothing remembers that fitsInByte hit a
     * given entry, so fitsInShort tests the earlier entries again.
     */
    @ExplodeLoop
    public boolean fitsInByte(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInByte(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInByte(arg0);
    }

    /**
     * The entry's boolean is returned unchanged. For a receiver the entry treats as a non-number,
     * the answer comes from that entry, not from this dispatch.
     */
    @ExplodeLoop
    public boolean fitsInShort(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInShort(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInShort(arg0);
    }

    /**
     * Routing depends only on what accepts reports right now. If a receiver stops being accepted
     * by its old entry, it goes to the next accepting entry, or to specialize if there is none.
     */
    @ExplodeLoop
    public boolean fitsInInt(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInInt(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInInt(arg0);
    }

    /**
     * A miss here adds an entry that a following asLong on the same receiver can use, because both
     * read the same library and next fields.
     */
    @ExplodeLoop
    public boolean fitsInLong(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInLong(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInLong(arg0);
    }

    /**
     * No argument exists besides the receiver. A hit costs one accepts call per entry tested plus
     * one fitsInBigInteger call on the winner.
     */
    @ExplodeLoop
    public boolean fitsInBigInteger(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInBigInteger(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInBigInteger(arg0);
    }

    /**
     * The transfer to the interpreter sits only on the miss path. Compiled code for a stable set
     * of receivers keeps just the unrolled accepts tests and the delegated call.
     */
    @ExplodeLoop
    public boolean fitsInFloat(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInFloat(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInFloat(arg0);
    }

    /**
     * After the collapse, every receiver takes the single fallback entry. With getLimit() of 2,
     * that happens at the third miss on this node: fill, add, then collapse.
     */
    @ExplodeLoop
    public boolean fitsInDouble(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.fitsInDouble(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.fitsInDouble(arg0);
    }

    /**
     * The byte comes from the accepting entry. An UnsupportedMessageException raised there
     * propagates and is not treated as a miss.
     */
    @ExplodeLoop
    public byte asByte(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asByte(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asByte(arg0);
    }

    /**
     * The primitive short is returned directly on both the hit path and the retry path; this
     * method does no boxing.
     */
    @ExplodeLoop
    public short asShort(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asShort(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asShort(arg0);
    }

    /**
     * On a miss, this frame returns the retry's int, so the caller sees one result even though the
     * method body ran twice.
     */
    @ExplodeLoop
    public int asInt(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asInt(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asInt(arg0);
    }

    /**
     * After a miss, the recursive call walks from the head again, which includes any entry
     * specialize just placed right behind it.
     */
    @ExplodeLoop
    public long asLong(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asLong(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asLong(arg0);
    }

    /**
     * The BigInteger reference from the entry is returned as given; this method does nothing with
     * it.
     */
    @ExplodeLoop
    public BigInteger asBigInteger(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asBigInteger(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asBigInteger(arg0);
    }

    /**
     * Float and double conversions are separate walks; asking for both on one receiver runs the
     * accepts tests twice.
     */
    @ExplodeLoop
    public float asFloat(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asFloat(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asFloat(arg0);
    }

    /**
     * An exception thrown by accepts itself would leave the walk and skip specialize, because
     * nothing here catches it.
     */
    @ExplodeLoop
    public double asDouble(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asDouble(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asDouble(arg0);
    }

    /**
     * Entries are matched by what their accepts returns, not by receiver class. Two kinds of
     * receiver share one entry whenever that entry accepts both.
     */
    @ExplodeLoop
    public boolean hasMembers(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasMembers(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasMembers(arg0);
    }

    /**
     * The boolean arg1 goes only to the chosen entry; it plays no part in choosing it.
     */
    @ExplodeLoop
    public Object getMembers(Object arg0, boolean arg1) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getMembers(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getMembers(arg0, arg1);
    }

    /**
     * The member name arg1 does not affect routing. Checking many names on one receiver reuses the
     * same entry and never grows the chain.
     */
    @ExplodeLoop
    public boolean isMemberReadable(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMemberReadable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMemberReadable(arg0, arg1);
    }

    /**
     * An unsupported message and an unknown member name are both thrown by the accepting entry.
     * Neither is caught here or counted as a miss.
     */
    @ExplodeLoop
    public Object readMember(Object arg0, String arg1) throws UnsupportedMessageException, UnknownIdentifierException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readMember(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readMember(arg0, arg1);
    }

    /**
     * Receiver and name are forwarded in their original order; only arg0 is shown to accepts.
     */
    @ExplodeLoop
    public boolean isMemberModifiable(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMemberModifiable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMemberModifiable(arg0, arg1);
    }

    /**
     * A hit on a later entry costs one accepts call per earlier entry. The name arg1 is never
     * examined here.
     */
    @ExplodeLoop
    public boolean isMemberInsertable(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMemberInsertable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMemberInsertable(arg0, arg1);
    }

    /**
     * The return after the delegated write is what keeps a hit from falling through into the miss
     * path.
     */
    @ExplodeLoop
    public void writeMember(Object arg0, String arg1, Object arg2) throws UnsupportedMessageException, UnknownIdentifierException, UnsupportedTypeException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeMember(arg0, arg1, arg2);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        // On a miss, only this retry performs the write, so the value is written once per call.
        this.writeMember(arg0, arg1, arg2);
    }

    /**
     * A boolean check never triggers specialization through its answer; only the lack of an
     * accepting entry does.
     */
    @ExplodeLoop
    public boolean isMemberRemovable(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMemberRemovable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMemberRemovable(arg0, arg1);
    }

    /**
     * Removal is done by the first accepting entry only; the name arg1 is that entry's to judge.
     */
    @ExplodeLoop
    public void removeMember(Object arg0, String arg1) throws UnsupportedMessageException, UnknownIdentifierException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.removeMember(arg0, arg1);
                    // Without this return, the loop would go on and could remove the member again
                    // through a later entry that also accepts arg0.
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.removeMember(arg0, arg1);
    }

    /**
     * Routes by receiver only; the name arg1 is handed over unchanged for the entry to judge.
     */
    @ExplodeLoop
    public boolean isMemberInvocable(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMemberInvocable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMemberInvocable(arg0, arg1);
    }

    /**
     * The name and the argument array are forwarded untouched. Any of the four declared exceptions
     * from the entry passes straight through.
     */
    @ExplodeLoop
    public Object invokeMember(Object arg0, String arg1, Object... arg2) throws UnsupportedMessageException, ArityException, UnknownIdentifierException, UnsupportedTypeException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.invokeMember(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.invokeMember(arg0, arg1, arg2);
    }

    /**
     * Both arguments reach the chosen entry, but arg1 is never tested, so this method does not
     * reject a null name.
     */
    @ExplodeLoop
    public boolean isMemberInternal(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMemberInternal(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMemberInternal(arg0, arg1);
    }

    /**
     * The read and write side-effect checks walk the chain separately; a receiver accepted by the
     * head costs one accepts call for each.
     */
    @ExplodeLoop
    public boolean hasMemberReadSideEffects(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasMemberReadSideEffects(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasMemberReadSideEffects(arg0, arg1);
    }

    /**
     * A miss first leaves compiled code, so even a false answer for a new receiver costs an
     * invalidation the first time it is seen in compiled code.
     */
    @ExplodeLoop
    public boolean hasMemberWriteSideEffects(Object arg0, String arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasMemberWriteSideEffects(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasMemberWriteSideEffects(arg0, arg1);
    }

    /**
     * Hash messages use the same chain as member and array messages; entries are not kept apart by
     * message group.
     */
    @ExplodeLoop
    public boolean hasHashEntries(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasHashEntries(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasHashEntries(arg0);
    }

    /**
     * The long size is returned exactly as the entry reports it; no range check happens here.
     */
    @ExplodeLoop
    public long getHashSize(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getHashSize(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getHashSize(arg0);
    }

    /**
     * Here arg1 is a key of any type, not a String. Like member names, keys take no part in
     * choosing the entry.
     */
    @ExplodeLoop
    public boolean isHashEntryReadable(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isHashEntryReadable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isHashEntryReadable(arg0, arg1);
    }

    /**
     * An unknown key is reported by the entry through UnknownKeyException, which propagates
     * without triggering specialize.
     */
    @ExplodeLoop
    public Object readHashValue(Object arg0, Object arg1) throws UnsupportedMessageException, UnknownKeyException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readHashValue(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readHashValue(arg0, arg1);
    }

    /**
     * The default arg2 goes to the entry unchanged; that entry decides whether it is returned.
     */
    @ExplodeLoop
    public Object readHashValueOrDefault(Object arg0, Object arg1, Object arg2) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readHashValueOrDefault(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readHashValueOrDefault(arg0, arg1, arg2);
    }

    /**
     * Returns the first accepting entry's verdict for key arg1. A later entry is never consulted,
     * even if it would answer true.
     */
    @ExplodeLoop
    public boolean isHashEntryModifiable(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isHashEntryModifiable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isHashEntryModifiable(arg0, arg1);
    }

    /**
     * A walk is no longer than the chain, which holds at most getLimit() entries, or one entry
     * when the limit is below one, before it collapses.
     */
    @ExplodeLoop
    public boolean isHashEntryInsertable(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isHashEntryInsertable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isHashEntryInsertable(arg0, arg1);
    }

    /**
     * Receiver and key are forwarded in the order the caller gave; neither is evaluated more than
     * once.
     */
    @ExplodeLoop
    public boolean isHashEntryWritable(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isHashEntryWritable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isHashEntryWritable(arg0, arg1);
    }

    /**
     * Key and value are forwarded as is. The early return stops the walk, so only one entry
     * performs the write.
     */
    @ExplodeLoop
    public void writeHashEntry(Object arg0, Object arg1, Object arg2) throws UnsupportedMessageException, UnknownKeyException, UnsupportedTypeException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeHashEntry(arg0, arg1, arg2);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        // On a miss, this retry alone writes the entry, because no entry accepted arg0 during the
        // first walk.
        this.writeHashEntry(arg0, arg1, arg2);
    }

    /**
     * Whether key arg1 can be removed is decided by the receiver's first accepting entry only.
     */
    @ExplodeLoop
    public boolean isHashEntryRemovable(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isHashEntryRemovable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isHashEntryRemovable(arg0, arg1);
    }

    /**
     * There are three exits: the entry removes and this returns; the entry throws and the
     * exception propagates; or no entry accepts and the retry performs the removal.
     */
    @ExplodeLoop
    public void removeHashEntry(Object arg0, Object arg1) throws UnsupportedMessageException, UnknownKeyException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.removeHashEntry(arg0, arg1);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.removeHashEntry(arg0, arg1);
    }

    /**
     * This check is separate from the readable, modifiable and removable checks; a caller asking
     * several of them walks once per question.
     */
    @ExplodeLoop
    public boolean isHashEntryExisting(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isHashEntryExisting(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isHashEntryExisting(arg0, arg1);
    }

    /**
     * If the returned iterator is later passed here as arg0, it is routed by its own accepts
     * results, independently of the hash it came from.
     */
    @ExplodeLoop
    public Object getHashEntriesIterator(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getHashEntriesIterator(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getHashEntriesIterator(arg0);
    }

    /**
     * Routed like the entries and values iterators. Each is a separate walk, and none reuses the
     * others' result.
     */
    @ExplodeLoop
    public Object getHashKeysIterator(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getHashKeysIterator(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getHashKeysIterator(arg0);
    }

    /**
     * An UnsupportedMessageException from the entry passes through; the entry stays in the chain.
     */
    @ExplodeLoop
    public Object getHashValuesIterator(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getHashValuesIterator(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getHashValuesIterator(arg0);
    }

    /**
     * The chain holds library nodes, not receivers, so one entry that accepts many arrays serves
     * all of them without growing the chain.
     */
    @ExplodeLoop
    public boolean hasArrayElements(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasArrayElements(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasArrayElements(arg0);
    }

    /**
     * The long index arg1 is not range-checked here; an index the receiver lacks is reported by
     * the entry as InvalidArrayIndexException.
     */
    @ExplodeLoop
    public Object readArrayElement(Object arg0, long arg1) throws UnsupportedMessageException, InvalidArrayIndexException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readArrayElement(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readArrayElement(arg0, arg1);
    }

    /**
     * The entry's long size is returned as is, since no check exists on this path.
     */
    @ExplodeLoop
    public long getArraySize(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getArraySize(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getArraySize(arg0);
    }

    /**
     * The index arg1 only travels with the call. While the chain is unchanged, a receiver read at
     * indices 0 to 9 selects the same entry all ten times.
     */
    @ExplodeLoop
    public boolean isArrayElementReadable(Object arg0, long arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isArrayElementReadable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isArrayElementReadable(arg0, arg1);
    }

    /**
     * Three checked exceptions may come back from the entry. The return after the call ends the
     * walk once the write is done.
     */
    @ExplodeLoop
    public void writeArrayElement(Object arg0, long arg1, Object arg2) throws UnsupportedMessageException, UnsupportedTypeException, InvalidArrayIndexException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeArrayElement(arg0, arg1, arg2);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        // The retry performs the write that the first walk could not route.
        this.writeArrayElement(arg0, arg1, arg2);
    }

    /**
     * Removal goes through the first accepting entry only; that entry reports an invalid index.
     */
    @ExplodeLoop
    public void removeArrayElement(Object arg0, long arg1) throws UnsupportedMessageException, InvalidArrayIndexException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.removeArrayElement(arg0, arg1);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.removeArrayElement(arg0, arg1);
    }

    /**
     * With chain [A, B, C] and a receiver that only C accepts, this check costs three accepts
     * calls, the same as any other message for that receiver.
     */
    @ExplodeLoop
    public boolean isArrayElementModifiable(Object arg0, long arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isArrayElementModifiable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isArrayElementModifiable(arg0, arg1);
    }

    /**
     * The answer for index arg1 belongs to the entry. If several entries accept arg0, the one
     * nearest the head decides.
     */
    @ExplodeLoop
    public boolean isArrayElementInsertable(Object arg0, long arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isArrayElementInsertable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isArrayElementInsertable(arg0, arg1);
    }

    /**
     * Even an out-of-range index is forwarded; this method only chooses the entry.
     */
    @ExplodeLoop
    public boolean isArrayElementRemovable(Object arg0, long arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isArrayElementRemovable(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isArrayElementRemovable(arg0, arg1);
    }

    /**
     * Buffer messages share this node's chain. A receiver first seen in a buffer read already has
     * its entry when its size is asked later.
     */
    @ExplodeLoop
    public boolean hasBufferElements(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasBufferElements(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasBufferElements(arg0);
    }

    /**
     * Unlike most is-checks, this one declares UnsupportedMessageException, which passes through
     * from the entry.
     */
    @ExplodeLoop
    public boolean isBufferWritable(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isBufferWritable(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isBufferWritable(arg0);
    }

    /**
     * The long size comes from the entry. Offsets used by later reads are not checked against it
     * here.
     */
    @ExplodeLoop
    public long getBufferSize(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getBufferSize(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getBufferSize(arg0);
    }

    /**
     * The offset arg1 goes to the entry; an out-of-range offset comes back from that entry as
     * InvalidBufferOffsetException.
     */
    @ExplodeLoop
    public byte readBufferByte(Object arg0, long arg1) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readBufferByte(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readBufferByte(arg0, arg1);
    }

    /**
     * Offset and byte are passed on. The return right after the call means a hit never reaches
     * specialize.
     */
    @ExplodeLoop
    public void writeBufferByte(Object arg0, long arg1, byte arg2) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeBufferByte(arg0, arg1, arg2);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        // After a miss, this retry writes the byte once.
        this.writeBufferByte(arg0, arg1, arg2);
    }

    /**
     * The ByteOrder arg1 is forwarded without a null check. The arguments keep the order receiver,
     * byte order, offset.
     */
    @ExplodeLoop
    public short readBufferShort(Object arg0, ByteOrder arg1, long arg2) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readBufferShort(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readBufferShort(arg0, arg1, arg2);
    }

    /**
     * All four arguments reach the entry in the caller's order; only arg0 is shown to accepts.
     */
    @ExplodeLoop
    public void writeBufferShort(Object arg0, ByteOrder arg1, long arg2, short arg3) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeBufferShort(arg0, arg1, arg2, arg3);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.writeBufferShort(arg0, arg1, arg2, arg3);
    }

    /**
     * The accepting entry reads the int using the given byte order; nothing here swaps bytes.
     */
    @ExplodeLoop
    public int readBufferInt(Object arg0, ByteOrder arg1, long arg2) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readBufferInt(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readBufferInt(arg0, arg1, arg2);
    }

    /**
     * Only one entry writes the int value arg3; the early return stops the walk after it.
     */
    @ExplodeLoop
    public void writeBufferInt(Object arg0, ByteOrder arg1, long arg2, int arg3) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeBufferInt(arg0, arg1, arg2, arg3);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.writeBufferInt(arg0, arg1, arg2, arg3);
    }

    /**
     * The offset arg2 is a long in every buffer message, so offsets past the int range reach the
     * entry unchanged.
     */
    @ExplodeLoop
    public long readBufferLong(Object arg0, ByteOrder arg1, long arg2) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readBufferLong(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readBufferLong(arg0, arg1, arg2);
    }

    /**
     * The long offset arg2 and the long value arg3 are forwarded by position, so the types do not
     * tell them apart at a call site.
     */
    @ExplodeLoop
    public void writeBufferLong(Object arg0, ByteOrder arg1, long arg2, long arg3) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeBufferLong(arg0, arg1, arg2, arg3);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.writeBufferLong(arg0, arg1, arg2, arg3);
    }

    /**
     * The entry produces the float; this method neither converts nor checks it.
     */
    @ExplodeLoop
    public float readBufferFloat(Object arg0, ByteOrder arg1, long arg2) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readBufferFloat(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readBufferFloat(arg0, arg1, arg2);
    }

    /**
     * An exception from the write propagates before the return, so a failed write does not fall
     * into the miss path.
     */
    @ExplodeLoop
    public void writeBufferFloat(Object arg0, ByteOrder arg1, long arg2, float arg3) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeBufferFloat(arg0, arg1, arg2, arg3);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.writeBufferFloat(arg0, arg1, arg2, arg3);
    }

    /**
     * Routed like the other buffer reads; each read width is its own message with its own walk.
     */
    @ExplodeLoop
    public double readBufferDouble(Object arg0, ByteOrder arg1, long arg2) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.readBufferDouble(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.readBufferDouble(arg0, arg1, arg2);
    }

    /**
     * After a miss, only the retry writes the double, keeping it to one write per call.
     */
    @ExplodeLoop
    public void writeBufferDouble(Object arg0, ByteOrder arg1, long arg2, double arg3) throws UnsupportedMessageException, InvalidBufferOffsetException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.writeBufferDouble(arg0, arg1, arg2, arg3);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.writeBufferDouble(arg0, arg1, arg2, arg3);
    }

    /**
     * Pointer checks route like any other message: the receiver's first accepting entry answers.
     */
    @ExplodeLoop
    public boolean isPointer(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isPointer(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isPointer(arg0);
    }

    /**
     * The long from the entry is returned as reported; this method does not interpret it.
     */
    @ExplodeLoop
    public long asPointer(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asPointer(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asPointer(arg0);
    }

    /**
     * No checked exceptions are declared. As a void message it returns right after the entry runs,
     * and on a miss the retry does the work.
     */
    @ExplodeLoop
    public void toNative(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    library0.toNative(arg0);
                    return;
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        this.toNative(arg0);
    }

    /**
     * The Instant reference from the entry is returned as given; nothing is derived from it here.
     */
    @ExplodeLoop
    public Instant asInstant(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asInstant(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asInstant(arg0);
    }

    /**
     * The time zone, date, time and duration checks each walk separately, even for one receiver.
     */
    @ExplodeLoop
    public boolean isTimeZone(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isTimeZone(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isTimeZone(arg0);
    }

    /**
     * The entry's ZoneId is returned as is; nothing here validates it.
     */
    @ExplodeLoop
    public ZoneId asTimeZone(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asTimeZone(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asTimeZone(arg0);
    }

    /**
     * A receiver accepted by the head is answered after one accepts call; nothing past the head is
     * touched.
     */
    @ExplodeLoop
    public boolean isDate(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isDate(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isDate(arg0);
    }

    /**
     * The LocalDate comes straight from the entry. If the entry throws, the chain stays as it is.
     */
    @ExplodeLoop
    public LocalDate asDate(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asDate(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asDate(arg0);
    }

    /**
     * A false answer from the entry is returned as is and does not grow the chain.
     */
    @ExplodeLoop
    public boolean isTime(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isTime(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isTime(arg0);
    }

    /**
     * The LocalTime is the chosen entry's result; on a miss, the retry supplies it.
     */
    @ExplodeLoop
    public LocalTime asTime(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asTime(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asTime(arg0);
    }

    /**
     * Whether specialize runs depends only on whether some entry accepts arg0, never on which
     * message was sent.
     */
    @ExplodeLoop
    public boolean isDuration(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isDuration(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isDuration(arg0);
    }

    /**
     * The Duration passes through; no default is supplied if the entry throws.
     */
    @ExplodeLoop
    public Duration asDuration(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.asDuration(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.asDuration(arg0);
    }

    /**
     * Whether arg0 counts as an exception is the entry's answer; the dispatch does not look at the
     * receiver's Java type.
     */
    @ExplodeLoop
    public boolean isException(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isException(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isException(arg0);
    }

    /**
     * Declared to return a RuntimeException. This method returns whatever the entry returns and
     * lets anything the entry throws propagate.
     */
    @ExplodeLoop
    public RuntimeException throwException(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.throwException(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.throwException(arg0);
    }

    /**
     * The ExceptionType comes from the accepting entry unchanged.
     */
    @ExplodeLoop
    public ExceptionType getExceptionType(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getExceptionType(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getExceptionType(arg0);
    }

    /**
     * Declares UnsupportedMessageException; the entry may throw it, and it passes through.
     */
    @ExplodeLoop
    public boolean isExceptionIncompleteSource(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isExceptionIncompleteSource(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isExceptionIncompleteSource(arg0);
    }

    /**
     * The int status is the entry's value; no range is imposed here.
     */
    @ExplodeLoop
    public int getExceptionExitStatus(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getExceptionExitStatus(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getExceptionExitStatus(arg0);
    }

    /**
     * The cause check and the cause getter are separate walks with no shared state between them.
     */
    @ExplodeLoop
    public boolean hasExceptionCause(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasExceptionCause(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasExceptionCause(arg0);
    }

    /**
     * If the returned cause is later passed in as arg0, it is routed by its own acceptance and may
     * cause a miss of its own.
     */
    @ExplodeLoop
    public Object getExceptionCause(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getExceptionCause(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getExceptionCause(arg0);
    }

    /**
     * Routes by receiver alone; the entry decides whether a message exists.
     */
    @ExplodeLoop
    public boolean hasExceptionMessage(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasExceptionMessage(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasExceptionMessage(arg0);
    }

    /**
     * The message object is returned as the entry gives it, with no conversion to a String here.
     */
    @ExplodeLoop
    public Object getExceptionMessage(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getExceptionMessage(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getExceptionMessage(arg0);
    }

    /**
     * The boolean comes from the first accepting entry; later entries are never asked.
     */
    @ExplodeLoop
    public boolean hasExceptionStackTrace(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasExceptionStackTrace(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasExceptionStackTrace(arg0);
    }

    /**
     * The stack trace object passes through unchanged, and so does any
     * UnsupportedMessageException.
     */
    @ExplodeLoop
    public Object getExceptionStackTrace(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getExceptionStackTrace(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getExceptionStackTrace(arg0);
    }

    /**
     * Even after the chain collapses, this check still gets one accepts call, on the fallback at
     * the head.
     */
    @ExplodeLoop
    public boolean hasIterator(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasIterator(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasIterator(arg0);
    }

    /**
     * The iterator returned here is a separate receiver; messages sent to it later are routed by
     * its own accepts results.
     */
    @ExplodeLoop
    public Object getIterator(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getIterator(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getIterator(arg0);
    }

    /**
     * Shares the chain with hasIterator. A receiver that missed there already has an entry here.
     */
    @ExplodeLoop
    public boolean isIterator(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isIterator(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isIterator(arg0);
    }

    /**
     * Declares UnsupportedMessageException, which comes from the entry and is not treated as a
     * miss.
     */
    @ExplodeLoop
    public boolean hasIteratorNextElement(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasIteratorNextElement(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasIteratorNextElement(arg0);
    }

    /**
     * A StopIterationException from the entry ends the call like any other exception; it is not a
     * miss and does not touch the chain.
     */
    @ExplodeLoop
    public Object getIteratorNextElement(Object arg0) throws UnsupportedMessageException, StopIterationException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getIteratorNextElement(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getIteratorNextElement(arg0);
    }

    /**
     * Routes by receiver; a false answer leaves the chain as it is.
     */
    @ExplodeLoop
    public boolean hasSourceLocation(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasSourceLocation(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasSourceLocation(arg0);
    }

    /**
     * The SourceSection reference comes from the entry and is returned without checks.
     */
    @ExplodeLoop
    public SourceSection getSourceLocation(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getSourceLocation(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getSourceLocation(arg0);
    }

    /**
     * The language check and getLanguage walk separately; no result is cached between them.
     */
    @ExplodeLoop
    public boolean hasLanguage(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasLanguage(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasLanguage(arg0);
    }

    /**
     * The Class object is returned as the entry gives it; this method does not check its type
     * bound at run time.
     */
    @ExplodeLoop
    public Class<? extends TruffleLanguage<?>> getLanguage(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getLanguage(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getLanguage(arg0);
    }

    /**
     * The first accepting entry decides whether a meta object exists.
     */
    @ExplodeLoop
    public boolean hasMetaObject(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasMetaObject(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasMetaObject(arg0);
    }

    /**
     * A meta object returned here can later be passed as arg0 to the meta messages, where it is
     * routed on its own.
     */
    @ExplodeLoop
    public Object getMetaObject(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getMetaObject(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getMetaObject(arg0);
    }

    /**
     * The boolean arg1 goes to the entry only. Because this method declares no checked exceptions,
     * only unchecked ones can come back.
     */
    @ExplodeLoop
    public Object toDisplayString(Object arg0, boolean arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.toDisplayString(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.toDisplayString(arg0, arg1);
    }

    /**
     * Routes by the candidate meta object arg0; the entry gives the answer.
     */
    @ExplodeLoop
    public boolean isMetaObject(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMetaObject(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMetaObject(arg0);
    }

    /**
     * The qualified name object passes through unchanged, and so does any
     * UnsupportedMessageException.
     */
    @ExplodeLoop
    public Object getMetaQualifiedName(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getMetaQualifiedName(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getMetaQualifiedName(arg0);
    }

    /**
     * Routed like the qualified name, but as a separate walk.
     */
    @ExplodeLoop
    public Object getMetaSimpleName(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getMetaSimpleName(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getMetaSimpleName(arg0);
    }

    /**
     * Here arg0 is the meta object and decides the route. The instance arg1 is passed along but
     * never tested, so the meta object's entry judges it.
     */
    @ExplodeLoop
    public boolean isMetaInstance(Object arg0, Object arg1) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isMetaInstance(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isMetaInstance(arg0, arg1);
    }

    /**
     * A receiver accepted by the head answers after one accepts call.
     */
    @ExplodeLoop
    public boolean hasMetaParents(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasMetaParents(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasMetaParents(arg0);
    }

    /**
     * The parents object is returned as the entry reports it.
     */
    @ExplodeLoop
    public Object getMetaParents(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getMetaParents(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getMetaParents(arg0);
    }

    /**
     * Protected, like the method it overrides. The route uses arg0 only, so the receiver's entry
     * judges the other value arg1.
     */
    @ExplodeLoop
    protected TriState isIdenticalOrUndefined(Object arg0, Object arg1) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isIdenticalOrUndefined(arg0, arg1);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isIdenticalOrUndefined(arg0, arg1);
    }

    /**
     * arg2 is the caller's library for arg1 and is passed through untouched; only arg0 picks the
     * entry.
     */
    @ExplodeLoop
    public boolean isIdentical(Object arg0, Object arg1, InteropLibrary arg2) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isIdentical(arg0, arg1, arg2);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isIdentical(arg0, arg1, arg2);
    }

    /**
     * The int hash is the entry's value; this method does not mix in anything of its own.
     */
    @ExplodeLoop
    public int identityHashCode(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.identityHashCode(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.identityHashCode(arg0);
    }

    /**
     * The scope check routes by receiver like every other message.
     */
    @ExplodeLoop
    public boolean isScope(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.isScope(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.isScope(arg0);
    }

    /**
     * The scope parent check and its getter walk separately.
     */
    @ExplodeLoop
    public boolean hasScopeParent(Object arg0) {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.hasScopeParent(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.hasScopeParent(arg0);
    }

    /**
     * The parent scope object passes through, and it is routed on its own if it is later sent as
     * arg0.
     */
    @ExplodeLoop
    public Object getScopeParent(Object arg0) throws UnsupportedMessageException {
        InteropLibraryGen.CachedDispatch current0 = this;
        do {
            {
                InteropLibrary library0 = current0.library;
                if ((library0 != null) && library0.accepts(arg0)) {
                    return library0.getScopeParent(arg0);
                }
            }
            current0 = current0.next;
        } while (current0 != null);
        CompilerDirectives.transferToInterpreterAndInvalidate();
        specialize(arg0);
        return this.getScopeParent(arg0);
    }

    /**
     * Returning true for any receiver means a caller that holds this node as a library never
     * rejects it. Each message method then makes the real per-entry accepts checks.
     */
    public boolean accepts(Object arg0) {
        return true;
    }

    /**
     * Handles a miss from any message method. It runs only in the interpreter, after the caller
     * has invalidated compiled code, and holds the lock from getLock for its whole body, so
     * concurrent misses on the same node change the chain one at a time. It has three outcomes:
     * fill an empty head, collapse the chain to a single InteropLibraryGen.CachedToUncachedDispatch entry once the
     * limit is reached, or add one new entry behind the head. It returns without changing anything
     * if an entry already accepts arg0.
     */
    private void specialize(Object arg0) {
        // The lock is taken before the chain is read, so the check for an entry that already
        // accepts arg0 sees any entry added by a thread that held the lock first.
        Lock lock0 = getLock();
        lock0.lock();
        try {
            // The walk starts at this node, as the message methods do, so both see the same
            // entries in the same order.
            InteropLibraryGen.CachedDispatch current0 = this;
            // An empty head is filled without counting or checking the limit, so even a getLimit()
            // of 0 caches one library before the next miss collapses the chain.
            if (current0.library == null) {
                {
                    // insert adopts the created library as a child of this node before it is
                    // stored.
                    this.library = insert(InteropLibraryGen.INSTANCE.create(arg0));
                }
                // Returning here skips the limit branch; the finally block still releases the
                // lock.
                return;
            }
            {
                // Counts entries that did not accept arg0. The loop returns at the first
                // acceptance, so when the loop ends the count equals the chain length.
                int state_transition_count = 0;
                do {
                    InteropLibrary library0 = current0.library;
                    // This recheck covers a thread that added an entry for this receiver while the
                    // current thread waited for the lock; in that case nothing is changed.
                    if ((library0 != null) && library0.accepts(arg0)) {
                        return;
                    }
                    // Example: chain [A, B] with neither accepting arg0 leaves the count at 2,
                    // which is then compared with getLimit().
                    state_transition_count++;
                    current0 = current0.next;
                } while (current0 != null);
                // Once the cache limit is reached, fall back to uncached dispatch.
                if (state_transition_count >= getLimit()) {
                    // The head's library is swapped in place instead of replacing this node, so
                    // whatever holds this node keeps a valid reference. Example with getLimit() =
                    // 3: the chain [A, C, B] misses a fourth receiver, the count is 3, 3 >= 3, so
                    // the head becomes InteropLibraryGen.CachedToUncachedDispatch.
                    this.library = insert(new InteropLibraryGen.CachedToUncachedDispatch());
                    // Dropping next discards every cached entry, so later walks test only the
                    // fallback at the head.
                    this.next = null;
                    return;
                }
                // The new node is built from a fresh library and the old this.next and then
                // becomes this.next, which places it right after the head: [A, B] becomes [A, C,
                // B].
                this.next = insert(new InteropLibraryGen.CachedDispatchNext(InteropLibraryGen.INSTANCE.create(arg0), this.next));
            }
        } finally {
            // Unlocking in finally releases the lock on all three returns, and also if create or
            // insert throws.
            lock0.unlock();
        }
    }

}
