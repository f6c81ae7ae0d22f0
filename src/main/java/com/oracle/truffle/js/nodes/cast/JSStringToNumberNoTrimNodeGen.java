/*
 * Converts a TruffleString to a double by choosing among twelve handler methods of
 * JSStringToNumberNoTrimNode, each guarded by the string's length and leading characters. The bit
 * field state_0_ records which handlers have been seen. executeNoTrim tries only handlers whose
 * bit is set. When none fits, it falls to executeAndSpecialize, which tests every guard in a fixed
 * order, sets the matching bit, lazily creates the shared readChar child (plus a region-equality
 * child for the Infinity case) and calls the handler. Integer handling only widens: doSmallPosInt
 * gives way to doInteger, both give way to doDouble, and a SlowPathException from doInteger bars
 * that handler permanently. getCost and getIntrospectionData read the same bits to report the
 * node's state.
 */
package com.oracle.truffle.js.nodes.cast;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.SlowPathException;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.JSGuards;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Each instance keeps its own state and children and is obtained from create;
 * Introspection.Provider lets tools list which handlers are active.
 */
@GeneratedBy(JSStringToNumberNoTrimNode.class)
final class JSStringToNumberNoTrimNodeGen extends JSStringToNumberNoTrimNode implements Introspection.Provider {

    /**
     * Updater over state_0_ so the inlined condition profile can keep its bits inside the same int
     * rather than in a separate field.
     */
    private static final InlineSupport.StateField STATE_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Profile handed to doInfinity; subUpdater(13, 2) gives it bits 13 and 14 of state_0_, above
     * every handler bit (0 to 12), so the handler masks never see its bits.
     */
    private static final InlinedConditionProfile INFINITY_ENDS_WITH_INFINITY_PROFILE = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, STATE_UPDATER.subUpdater(13, 2)));
    /**
     * The single stateless instance returned by getUncached.
     */
    private static final JSStringToNumberNoTrimNodeGen$Uncached UNCACHED = new JSStringToNumberNoTrimNodeGen$Uncached();

    /**
     * Bits: 0 doLengthIsZero, 1 doInfinity, 2 doNaN, 3 doHexSafe, 4 doHex, 5 doOctalSafe, 6
     * doOctal, 7 doBinarySafe, 8 doBinary, 9 doSmallPosInt, 10 doInteger, 11 doInteger excluded,
     * 12 doDouble, 13 to 14 the profile. CompilationFinal lets compiled code fold it as a
     * constant, which is why the fast path invalidates compiled code before calling anything that
     * changes it.
     */
    @CompilationFinal @UnsafeAccessedField private int state_0_;
    /**
     * One ReadCharUTF16Node shared by every handler except doLengthIsZero; null until the first
     * specialization that needs it, and never replaced once set.
     */
    @Child private TruffleString.ReadCharUTF16Node readChar;
    @Child private TruffleString.RegionEqualByteIndexNode infinityRegionEqualsNode;

    private JSStringToNumberNoTrimNodeGen() {
    }

    @Override
    double executeNoTrim(final TruffleString string) {
        // One read of the state means every branch below decides on the same snapshot.
        int state = state_0_;
        // The mask covers the handler bits but not bit 11 or the profile bits, so a fresh node
        // with state 0 goes straight to specialization.
        if ((state & 0b1011111111111) != 0 /* is-active doLengthIsZero(TruffleString) || doInfinity(TruffleString, Node, InlinedConditionProfile, RegionEqualByteIndexNode, ReadCharUTF16Node) || doNaN(TruffleString, ReadCharUTF16Node) || doHexSafe(TruffleString, ReadCharUTF16Node) || doHex(TruffleString, ReadCharUTF16Node) || doOctalSafe(TruffleString, ReadCharUTF16Node) || doOctal(TruffleString, ReadCharUTF16Node) || doBinarySafe(TruffleString, ReadCharUTF16Node) || doBinary(TruffleString, ReadCharUTF16Node) || doSmallPosInt(TruffleString, ReadCharUTF16Node) || doInteger(TruffleString, ReadCharUTF16Node) || doDouble(TruffleString, ReadCharUTF16Node) */) {
            // Branches follow the same order as executeAndSpecialize, so a string meeting several
            // guards gets the same handler on both paths.
            if ((state & 0b0000000001) != 0 /* is-active doLengthIsZero(TruffleString) */ && (JSGuards.stringLength(string) == 0)) {
                return JSStringToNumberNoTrimNode.doLengthIsZero(string);
            } else if ((state & 0b0000000010) != 0 /* is-active doInfinity(TruffleString, Node, InlinedConditionProfile, RegionEqualByteIndexNode, ReadCharUTF16Node) */ && infinityRegionEqualsNode != null && readChar != null && (JSStringToNumberNoTrimNode.startsWithI(string, readChar))) {
                return JSStringToNumberNoTrimNode.doInfinity(string, this, INFINITY_ENDS_WITH_INFINITY_PROFILE, infinityRegionEqualsNode, readChar);
            } else if ((state & 0b0000000100) != 0 /* is-active doNaN(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSGuards.stringLength(string) > 0) && !(JSStringToNumberNoTrimNode.startsWithI(string, readChar)) && !(JSStringToNumberNoTrimNode.startsWithValidDouble(string, readChar)) && !(JSStringToNumberNoTrimNode.isHex(string, readChar)) && !(JSStringToNumberNoTrimNode.isOctal(string, readChar)) && !(JSStringToNumberNoTrimNode.isBinary(string, readChar))) {
                return JSStringToNumberNoTrimNode.doNaN(string, readChar);
            } else if ((state & 0b0000001000) != 0 /* is-active doHexSafe(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSStringToNumberNoTrimNode.isHex(string, readChar)) && (JSGuards.stringLength(string) <= 15)) {
                return JSStringToNumberNoTrimNode.doHexSafe(string, readChar);
            } else if ((state & 0b0000010000) != 0 /* is-active doHex(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSStringToNumberNoTrimNode.isHex(string, readChar)) && (JSGuards.stringLength(string) > 15)) {
                return JSStringToNumberNoTrimNode.doHex(string, readChar);
            } else if ((state & 0b0000100000) != 0 /* is-active doOctalSafe(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSStringToNumberNoTrimNode.isOctal(string, readChar)) && (JSGuards.stringLength(string) <= 19)) {
                return JSStringToNumberNoTrimNode.doOctalSafe(string, readChar);
            } else if ((state & 0b0001000000) != 0 /* is-active doOctal(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSStringToNumberNoTrimNode.isOctal(string, readChar)) && (JSGuards.stringLength(string) > 19)) {
                return JSStringToNumberNoTrimNode.doOctal(string, readChar);
            } else if ((state & 0b0010000000) != 0 /* is-active doBinarySafe(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSStringToNumberNoTrimNode.isBinary(string, readChar)) && (JSGuards.stringLength(string) <= 55)) {
                return JSStringToNumberNoTrimNode.doBinarySafe(string, readChar);
            } else if ((state & 0b0100000000) != 0 /* is-active doBinary(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSStringToNumberNoTrimNode.isBinary(string, readChar)) && (JSGuards.stringLength(string) > 55)) {
                return JSStringToNumberNoTrimNode.doBinary(string, readChar);
            } else if ((state & 0b1000000000) != 0 /* is-active doSmallPosInt(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSGuards.stringLength(string) > 0) && (JSGuards.stringLength(string) <= 9) && (JSStringToNumberNoTrimNode.allDigits(string, 9, readChar))) {
                return JSStringToNumberNoTrimNode.doSmallPosInt(string, readChar);
            } else if ((state & 0b10000000000) != 0 /* is-active doInteger(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSGuards.stringLength(string) > 0) && (JSGuards.stringLength(string) <= 17) && (JSStringToNumberNoTrimNode.startsWithValidInt(string, readChar))) {
                try {
                    return JSStringToNumberNoTrimNode.doInteger(string, readChar);
                } catch (SlowPathException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state_0_ = this.state_0_ & 0xfffffbff | 0x800 /* exclude doInteger(TruffleString, ReadCharUTF16Node) */;
                    return executeAndSpecialize(string);
                }
            } else if ((state & 0b1000000000000) != 0 /* is-active doDouble(TruffleString, ReadCharUTF16Node) */ && readChar != null && (JSGuards.stringLength(string) > 0) && (JSStringToNumberNoTrimNode.startsWithValidDouble(string, readChar))) {
                return JSStringToNumberNoTrimNode.doDouble(string, readChar);
            }
        }
        // No active handler fit. Specialization rewrites state_0_ and may insert children, so
        // compiled code relying on the old constant state is dropped first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(string);
    }

    /**
     * Tests the guards in specialization order and takes the first that holds, recording its bit
     * before returning its result. For readChar, each step re-reads the field, creates a node via
     * insert only if it is still null, and stores it only when that handler is chosen. A node made
     * for a failed guard is not kept, and the next step creates another if needed.
     */
    private double executeAndSpecialize(final TruffleString string) {
        int state = state_0_;
        // An empty string needs no child, so doLengthIsZero is recorded before any child exists.
        if ((JSGuards.stringLength(string) == 0)) {
            this.state_0_ = state = state | 0b0000000001 /* add-active doLengthIsZero(TruffleString) */;
            return JSStringToNumberNoTrimNode.doLengthIsZero(string);
        }
        TruffleString.ReadCharUTF16Node readChar_shared = this.readChar;
        if (readChar_shared == null) {
            readChar_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            // A null from create cannot be stored, since null in the field means not yet created.
            if (readChar_shared == null) {
                throw new IllegalStateException("Specialization 'doInfinity(TruffleString, Node, InlinedConditionProfile, RegionEqualByteIndexNode, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        }
        if ((JSStringToNumberNoTrimNode.startsWithI(string, readChar_shared))) {
            JSStringToNumberNoTrimNodeGen $this = this;
            // Unlike readChar, this child is created on every pass through this branch and
            // overwrites the field.
            TruffleString.RegionEqualByteIndexNode regionEqualsNode = $this.insert((TruffleString.RegionEqualByteIndexNode.create()));
            Objects.requireNonNull(regionEqualsNode, "Specialization 'doInfinity(TruffleString, Node, InlinedConditionProfile, RegionEqualByteIndexNode, ReadCharUTF16Node)' cache 'regionEqualsNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            // The fence orders the child's construction before the field write, so a thread
            // reading the field on the fast path never sees a half-built node.
            VarHandle.storeStoreFence();
            $this.infinityRegionEqualsNode = regionEqualsNode;
            // Written only when still null, so an existing readChar is kept and every handler
            // keeps sharing that one instance.
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar_shared;
            }
            // The bit is set after the children are stored, so a reader that sees the bit also
            // finds the children.
            this.state_0_ = state = state | 0b0000000010 /* add-active doInfinity(TruffleString, Node, InlinedConditionProfile, RegionEqualByteIndexNode, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doInfinity(string, $this, INFINITY_ENDS_WITH_INFINITY_PROFILE, regionEqualsNode, readChar_shared);
        }
        // Always true here because empty strings returned above; it mirrors the doNaN guard.
        if ((JSGuards.stringLength(string) > 0)) {
            readChar_shared = this.readChar;
            if (readChar_shared == null) {
                readChar_shared = insert((TruffleString.ReadCharUTF16Node.create()));
                if (readChar_shared == null) {
                    throw new IllegalStateException("Specialization 'doNaN(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // NaN is chosen only when no numeric form matches: no leading I, no valid double
            // prefix, and not hex, octal or binary.
            if (!(JSStringToNumberNoTrimNode.startsWithI(string, readChar_shared)) && !(JSStringToNumberNoTrimNode.startsWithValidDouble(string, readChar_shared)) && !(JSStringToNumberNoTrimNode.isHex(string, readChar_shared)) && !(JSStringToNumberNoTrimNode.isOctal(string, readChar_shared)) && !(JSStringToNumberNoTrimNode.isBinary(string, readChar_shared))) {
                if (this.readChar == null) {
                    VarHandle.storeStoreFence();
                    this.readChar = readChar_shared;
                }
                this.state_0_ = state = state | 0b0000000100 /* add-active doNaN(TruffleString, ReadCharUTF16Node) */;
                return JSStringToNumberNoTrimNode.doNaN(string, readChar_shared);
            }
        }
        // From here the same read, create and publish sequence repeats for each handler under a
        // new local name; only the guard differs.
        readChar_shared = this.readChar;
        TruffleString.ReadCharUTF16Node readChar1_shared;
        if (readChar_shared == null) {
            readChar1_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            if (readChar1_shared == null) {
                throw new IllegalStateException("Specialization 'doHexSafe(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        } else {
            readChar1_shared = readChar_shared;
        }
        // Hex splits by length: a 10-character hex string sets bit 3 and goes to doHexSafe, while
        // a 20-character one falls through to the next step, sets bit 4 and goes to doHex.
        if ((JSStringToNumberNoTrimNode.isHex(string, readChar1_shared)) && (JSGuards.stringLength(string) <= 15)) {
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar1_shared;
            }
            this.state_0_ = state = state | 0b0000001000 /* add-active doHexSafe(TruffleString, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doHexSafe(string, readChar1_shared);
        }
        readChar1_shared = this.readChar;
        TruffleString.ReadCharUTF16Node readChar3_shared;
        if (readChar1_shared == null) {
            readChar3_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            if (readChar3_shared == null) {
                throw new IllegalStateException("Specialization 'doHex(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        } else {
            readChar3_shared = readChar1_shared;
        }
        if ((JSStringToNumberNoTrimNode.isHex(string, readChar3_shared)) && (JSGuards.stringLength(string) > 15)) {
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar3_shared;
            }
            this.state_0_ = state = state | 0b0000010000 /* add-active doHex(TruffleString, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doHex(string, readChar3_shared);
        }
        readChar3_shared = this.readChar;
        TruffleString.ReadCharUTF16Node readChar5_shared;
        if (readChar3_shared == null) {
            readChar5_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            if (readChar5_shared == null) {
                throw new IllegalStateException("Specialization 'doOctalSafe(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        } else {
            readChar5_shared = readChar3_shared;
        }
        // Octal splits the same way at 19 characters: bit 5 up to 19, bit 6 above.
        if ((JSStringToNumberNoTrimNode.isOctal(string, readChar5_shared)) && (JSGuards.stringLength(string) <= 19)) {
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar5_shared;
            }
            this.state_0_ = state = state | 0b0000100000 /* add-active doOctalSafe(TruffleString, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doOctalSafe(string, readChar5_shared);
        }
        readChar5_shared = this.readChar;
        TruffleString.ReadCharUTF16Node readChar7_shared;
        if (readChar5_shared == null) {
            readChar7_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            if (readChar7_shared == null) {
                throw new IllegalStateException("Specialization 'doOctal(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        } else {
            readChar7_shared = readChar5_shared;
        }
        if ((JSStringToNumberNoTrimNode.isOctal(string, readChar7_shared)) && (JSGuards.stringLength(string) > 19)) {
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar7_shared;
            }
            this.state_0_ = state = state | 0b0001000000 /* add-active doOctal(TruffleString, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doOctal(string, readChar7_shared);
        }
        readChar7_shared = this.readChar;
        TruffleString.ReadCharUTF16Node readChar9_shared;
        if (readChar7_shared == null) {
            readChar9_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            if (readChar9_shared == null) {
                throw new IllegalStateException("Specialization 'doBinarySafe(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        } else {
            readChar9_shared = readChar7_shared;
        }
        // Binary splits at 55 characters: bit 7 up to 55, bit 8 above.
        if ((JSStringToNumberNoTrimNode.isBinary(string, readChar9_shared)) && (JSGuards.stringLength(string) <= 55)) {
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar9_shared;
            }
            this.state_0_ = state = state | 0b0010000000 /* add-active doBinarySafe(TruffleString, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doBinarySafe(string, readChar9_shared);
        }
        readChar9_shared = this.readChar;
        TruffleString.ReadCharUTF16Node readChar11_shared;
        if (readChar9_shared == null) {
            readChar11_shared = insert((TruffleString.ReadCharUTF16Node.create()));
            if (readChar11_shared == null) {
                throw new IllegalStateException("Specialization 'doBinary(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
        } else {
            readChar11_shared = readChar9_shared;
        }
        if ((JSStringToNumberNoTrimNode.isBinary(string, readChar11_shared)) && (JSGuards.stringLength(string) > 55)) {
            if (this.readChar == null) {
                VarHandle.storeStoreFence();
                this.readChar = readChar11_shared;
            }
            this.state_0_ = state = state | 0b0100000000 /* add-active doBinary(TruffleString, ReadCharUTF16Node) */;
            return JSStringToNumberNoTrimNode.doBinary(string, readChar11_shared);
        }
        // Mask 0b1010000000000 covers bits 10 and 12, so doSmallPosInt is added only while neither
        // doInteger nor doDouble is active and the length is 1 to 9. After a wider integer handler
        // is in use, small digit strings go to that handler instead.
        if (((state & 0b1010000000000) == 0 /* is-not-active doInteger(TruffleString, ReadCharUTF16Node) && doDouble(TruffleString, ReadCharUTF16Node) */) && (JSGuards.stringLength(string) > 0 && (JSGuards.stringLength(string) <= 9))) {
            readChar11_shared = this.readChar;
            TruffleString.ReadCharUTF16Node readChar13_shared;
            if (readChar11_shared == null) {
                readChar13_shared = insert((TruffleString.ReadCharUTF16Node.create()));
                if (readChar13_shared == null) {
                    throw new IllegalStateException("Specialization 'doSmallPosInt(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            } else {
                readChar13_shared = readChar11_shared;
            }
            if ((JSStringToNumberNoTrimNode.allDigits(string, 9, readChar13_shared))) {
                if (this.readChar == null) {
                    VarHandle.storeStoreFence();
                    this.readChar = readChar13_shared;
                }
                this.state_0_ = state = state | 0b1000000000 /* add-active doSmallPosInt(TruffleString, ReadCharUTF16Node) */;
                return JSStringToNumberNoTrimNode.doSmallPosInt(string, readChar13_shared);
            }
        }
        // doInteger is added only if doDouble is not active and bit 11 has not excluded it, for
        // lengths 1 to 17.
        if (((state & 0b1000000000000) == 0 /* is-not-active doDouble(TruffleString, ReadCharUTF16Node) */ && (state & 0b100000000000) == 0 /* is-not-excluded doInteger(TruffleString, ReadCharUTF16Node) */) && (JSGuards.stringLength(string) > 0 && (JSGuards.stringLength(string) <= 17))) {
            TruffleString.ReadCharUTF16Node readChar13_shared = this.readChar;
            TruffleString.ReadCharUTF16Node readChar15_shared;
            if (readChar13_shared == null) {
                readChar15_shared = insert((TruffleString.ReadCharUTF16Node.create()));
                if (readChar15_shared == null) {
                    throw new IllegalStateException("Specialization 'doInteger(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            } else {
                readChar15_shared = readChar13_shared;
            }
            if ((JSStringToNumberNoTrimNode.startsWithValidInt(string, readChar15_shared))) {
                if (this.readChar == null) {
                    VarHandle.storeStoreFence();
                    this.readChar = readChar15_shared;
                }
                this.state_0_ = state = state | 0b10000000000 /* add-active doInteger(TruffleString, ReadCharUTF16Node) */;
                // Adding doInteger drops doSmallPosInt (0xfffffdff clears bit 9), so the fast path
                // stops trying the narrower handler first.
                this.state_0_ = state = state & 0xfffffdff /* clear-active doSmallPosInt(TruffleString, ReadCharUTF16Node) */;
                try {
                    return JSStringToNumberNoTrimNode.doInteger(string, readChar15_shared);
                } catch (SlowPathException ex) {
                    CompilerDirectives.transferToInterpreterAndInvalidate();
                    this.state_0_ = this.state_0_ & 0xfffffbff | 0x800 /* exclude doInteger(TruffleString, ReadCharUTF16Node) */;
                    return executeAndSpecialize(string);
                }
            }
        }
        if ((JSGuards.stringLength(string) > 0)) {
            TruffleString.ReadCharUTF16Node readChar15_shared = this.readChar;
            TruffleString.ReadCharUTF16Node readChar17_shared;
            if (readChar15_shared == null) {
                readChar17_shared = insert((TruffleString.ReadCharUTF16Node.create()));
                if (readChar17_shared == null) {
                    throw new IllegalStateException("Specialization 'doDouble(TruffleString, ReadCharUTF16Node)' contains a shared cache with name 'readChar' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            } else {
                readChar17_shared = readChar15_shared;
            }
            if ((JSStringToNumberNoTrimNode.startsWithValidDouble(string, readChar17_shared))) {
                if (this.readChar == null) {
                    VarHandle.storeStoreFence();
                    this.readChar = readChar17_shared;
                }
                // doDouble replaces both integer handlers: 0xfffff9ff clears bits 9 and 10, and
                // 0x1000 sets bit 12. With bit 12 set, the checks above never add doSmallPosInt or
                // doInteger again.
                this.state_0_ = state = state & 0xfffff9ff /* clear-active doInteger(TruffleString, ReadCharUTF16Node) clear-active doSmallPosInt(TruffleString, ReadCharUTF16Node) */ | 0x1000 /* set-active doDouble(TruffleString, ReadCharUTF16Node) */;
                return JSStringToNumberNoTrimNode.doDouble(string, readChar17_shared);
            }
        }
        // No guard held for this string; state_0_ is unchanged and no child was stored by this
        // call.
        throw new UnsupportedSpecializationException(this, new Node[] {null}, string);
    }

    /**
     * Counts only handler bits, leaving out bit 11 and the profile bits: none is UNINITIALIZED,
     * one is MONOMORPHIC, more is POLYMORPHIC. For example, doLengthIsZero plus doHexSafe gives
     * state 0b1001, two bits, so POLYMORPHIC.
     */
    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if ((state & 0b1011111111111) == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            if (Integer.bitCount(state & 0b1011111111111) <= 1) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0 and slots 1 to 12 hold one entry per handler in specialization order.
        // Each entry is the name, a status byte, and, for an active handler, a list of the cached
        // nodes it uses.
        Object[] data = new Object[13];
        data[0] = 0;
        int counter = 1;
        int state = state_0_;
        Object[] data0 = new Object[3];
        data0[0] = "doLengthIsZero";
        if ((state & 0b0000000001) != 0 /* is-active doLengthIsZero(TruffleString) */) {
            data0[1] = (byte)1;
        }
        // Only the active branch fills the status, so an unset status becomes 0.
        if ((data0[1]) == null) {
            data0[1] = (byte)0;
        }
        data[counter++] = data0;
        Object[] data1 = new Object[3];
        data1[0] = "doInfinity";
        // Reported active only when the bit is set and both children it needs are present.
        if ((state & 0b0000000010) != 0 /* is-active doInfinity(TruffleString, Node, InlinedConditionProfile, RegionEqualByteIndexNode, ReadCharUTF16Node) */ && infinityRegionEqualsNode != null && readChar != null) {
            data1[1] = (byte)1;
            ArrayList<Object> dimension2NodesList = new ArrayList<>();
            // Lists the profile and both children in the order doInfinity takes them.
            dimension2NodesList.add(Arrays.asList(INFINITY_ENDS_WITH_INFINITY_PROFILE, infinityRegionEqualsNode, readChar));
            data1[2] = dimension2NodesList;
        }
        if ((data1[1]) == null) {
            data1[1] = (byte)0;
        }
        data[counter++] = data1;
        Object[] data2 = new Object[3];
        data2[0] = "doNaN";
        if ((state & 0b0000000100) != 0 /* is-active doNaN(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data2[1] = (byte)1;
            ArrayList<Object> dimension2NodesList1 = new ArrayList<>();
            dimension2NodesList1.add(Arrays.asList(readChar));
            data2[2] = dimension2NodesList1;
        }
        if ((data2[1]) == null) {
            data2[1] = (byte)0;
        }
        data[counter++] = data2;
        Object[] data3 = new Object[3];
        data3[0] = "doHexSafe";
        if ((state & 0b0000001000) != 0 /* is-active doHexSafe(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data3[1] = (byte)1;
            ArrayList<Object> dimension2NodesList2 = new ArrayList<>();
            dimension2NodesList2.add(Arrays.asList(readChar));
            data3[2] = dimension2NodesList2;
        }
        if ((data3[1]) == null) {
            data3[1] = (byte)0;
        }
        data[counter++] = data3;
        Object[] data4 = new Object[3];
        data4[0] = "doHex";
        if ((state & 0b0000010000) != 0 /* is-active doHex(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data4[1] = (byte)1;
            ArrayList<Object> dimension2NodesList3 = new ArrayList<>();
            dimension2NodesList3.add(Arrays.asList(readChar));
            data4[2] = dimension2NodesList3;
        }
        if ((data4[1]) == null) {
            data4[1] = (byte)0;
        }
        data[counter++] = data4;
        Object[] data5 = new Object[3];
        data5[0] = "doOctalSafe";
        if ((state & 0b0000100000) != 0 /* is-active doOctalSafe(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data5[1] = (byte)1;
            ArrayList<Object> dimension2NodesList4 = new ArrayList<>();
            dimension2NodesList4.add(Arrays.asList(readChar));
            data5[2] = dimension2NodesList4;
        }
        if ((data5[1]) == null) {
            data5[1] = (byte)0;
        }
        data[counter++] = data5;
        Object[] data6 = new Object[3];
        data6[0] = "doOctal";
        if ((state & 0b0001000000) != 0 /* is-active doOctal(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data6[1] = (byte)1;
            ArrayList<Object> dimension2NodesList5 = new ArrayList<>();
            dimension2NodesList5.add(Arrays.asList(readChar));
            data6[2] = dimension2NodesList5;
        }
        if ((data6[1]) == null) {
            data6[1] = (byte)0;
        }
        data[counter++] = data6;
        Object[] data7 = new Object[3];
        data7[0] = "doBinarySafe";
        if ((state & 0b0010000000) != 0 /* is-active doBinarySafe(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data7[1] = (byte)1;
            ArrayList<Object> dimension2NodesList6 = new ArrayList<>();
            dimension2NodesList6.add(Arrays.asList(readChar));
            data7[2] = dimension2NodesList6;
        }
        if ((data7[1]) == null) {
            data7[1] = (byte)0;
        }
        data[counter++] = data7;
        Object[] data8 = new Object[3];
        data8[0] = "doBinary";
        if ((state & 0b0100000000) != 0 /* is-active doBinary(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data8[1] = (byte)1;
            ArrayList<Object> dimension2NodesList7 = new ArrayList<>();
            dimension2NodesList7.add(Arrays.asList(readChar));
            data8[2] = dimension2NodesList7;
        }
        if ((data8[1]) == null) {
            data8[1] = (byte)0;
        }
        data[counter++] = data8;
        Object[] data9 = new Object[3];
        data9[0] = "doSmallPosInt";
        if ((state & 0b1000000000) != 0 /* is-active doSmallPosInt(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data9[1] = (byte)1;
            ArrayList<Object> dimension2NodesList8 = new ArrayList<>();
            dimension2NodesList8.add(Arrays.asList(readChar));
            data9[2] = dimension2NodesList8;
        }
        if ((data9[1]) == null) {
            // Status 2 marks doSmallPosInt while doInteger or doDouble is active in its place.
            if ((state & 0b1010000000000) != 0 /* is-active doInteger(TruffleString, ReadCharUTF16Node) || doDouble(TruffleString, ReadCharUTF16Node) */) {
                data9[1] = (byte)2;
            } else {
                data9[1] = (byte)0;
            }
        }
        data[counter++] = data9;
        Object[] data10 = new Object[3];
        data10[0] = "doInteger";
        if ((state & 0b10000000000) != 0 /* is-active doInteger(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data10[1] = (byte)1;
            ArrayList<Object> dimension2NodesList9 = new ArrayList<>();
            dimension2NodesList9.add(Arrays.asList(readChar));
            data10[2] = dimension2NodesList9;
        }
        if ((data10[1]) == null) {
            // Status 2 marks doInteger while doDouble is active, unless bit 11 excluded it; an
            // excluded doInteger shows 0.
            if ((state & 0b1000000000000) != 0 /* is-active doDouble(TruffleString, ReadCharUTF16Node) */ && (state & 0b100000000000) == 0 /* is-not-excluded doInteger(TruffleString, ReadCharUTF16Node) */) {
                data10[1] = (byte)2;
            } else {
                data10[1] = (byte)0;
            }
        }
        data[counter++] = data10;
        Object[] data11 = new Object[3];
        data11[0] = "doDouble";
        if ((state & 0b1000000000000) != 0 /* is-active doDouble(TruffleString, ReadCharUTF16Node) */ && readChar != null) {
            data11[1] = (byte)1;
            ArrayList<Object> dimension2NodesList10 = new ArrayList<>();
            dimension2NodesList10.add(Arrays.asList(readChar));
            data11[2] = dimension2NodesList10;
        }
        if ((data11[1]) == null) {
            data11[1] = (byte)0;
        }
        data[counter++] = data11;
        // Provider.create wraps the array as the node's introspection data.
        return Provider.create(data);
    }

    /**
     * Each call returns a new node with state 0 and no children, so its first execution goes
     * straight to executeAndSpecialize.
     */
    @NeverDefault
    public static JSStringToNumberNoTrimNode create() {
        return new JSStringToNumberNoTrimNodeGen();
    }

    /**
     * Returns the one shared stateless instance for callers outside any adopted node tree.
     */
    @NeverDefault
    public static JSStringToNumberNoTrimNode getUncached() {
        return UNCACHED;
    }
}
