/*
 * Dispatches one argument value to one of five cases: a JSNumberObject; a value the inlined
 * IsNumberNode accepts; a foreign object or number through up to five cached InteropLibrary nodes;
 * the same through an uncached library; and anything else through valueOfOther. execute and
 * executeDouble try the active cases by testing state bits. A miss invalidates compiled code and
 * calls executeAndSpecialize, which sets a bit and computes the result. The primitive case's cache
 * lives in a separate data node whose state int also holds the IsNumberNode's bits. Both data
 * caches are replaced by compare-and-set through field handles. executeVoid picks executeDouble
 * when only the double-returning cases are active.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.Introspection.Provider;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSGuards;
import com.oracle.truffle.js.nodes.JSTypesGen;
import com.oracle.truffle.js.nodes.JavaScriptNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNode;
import com.oracle.truffle.js.nodes.cast.IsNumberNodeGen;
import com.oracle.truffle.js.nodes.cast.JSToDoubleNode;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSNumberObject;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

@GeneratedBy(NumberPrototypeBuiltins.JSNumberValueOfNode.class)
public final class NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen extends NumberPrototypeBuiltins.JSNumberValueOfNode implements Provider {

    /**
     * Exposes the data node's state field so the inlined IsNumberNode can keep its bits in that
     * node rather than in this one.
     */
    private static final StateField VALUE_OF_PRIMITIVE_STATE_UPDATER = StateField.create(NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData.lookup_(), "valueOfPrimitive_state_0_");
    /**
     * Field handle on valueOfPrimitiveCache, used for the volatile read and the compare-and-set
     * that publish a new data node.
     */
    static final ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData> VALUE_OF_PRIMITIVE_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "valueOfPrimitiveCache", NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData.class);
    /**
     * Field handle on valueOfForeignObjectCache, the head of the cached library list. New heads
     * are swapped in by compare-and-set.
     */
    static final ReferenceField<NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data> VALUE_OF_FOREIGN_OBJECT_CACHE_UPDATER = ReferenceField.create(MethodHandles.lookup(), "valueOfForeignObjectCache", NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data.class);
    /**
     * The inlined IsNumberNode owns seven bits of the data node's state, starting at bit 2. Bits 0
     * and 1 stay free for the publication mark and the valueOfPrimitive flag.
     */
    private static final IsNumberNode INLINED_IS_NUMBER = IsNumberNodeGen.inline(InlineTarget.create(IsNumberNode.class, VALUE_OF_PRIMITIVE_STATE_UPDATER.subUpdater(2, 7)));

    /**
     * The single argument child. Each execute or executeDouble call evaluates it once, before any
     * case is tried.
     */
    @Child private JavaScriptNode argument;
    /**
     * Bits: 0b1 valueOf, 0b10 valueOfPrimitive, 0b100 cached foreign list, 0b1000 uncached
     * foreign, 0b10000 valueOfOther. Zero means no case has been specialized yet.
     */
    @CompilationFinal private int state;
    /**
     * Stays null until executeAndSpecialize first gets past the JSNumberObject check. After that
     * it is replaced only by compare-and-set through VALUE_OF_PRIMITIVE_CACHE_UPDATER.
     */
    @Child @UnsafeAccessedField private NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData valueOfPrimitiveCache;
    /**
     * Head of the cached foreign list, with the newest entry first. It is set to null when the
     * uncached foreign case takes over.
     */
    @Child @UnsafeAccessedField private NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data valueOfForeignObjectCache;

    private NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first argument is used. A null or empty array leaves argument null.
        this.argument = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    /**
     * Builds a fresh one-element array on each call. The element is null when the constructor got
     * no arguments.
     */
    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[]{argument};
    }

    /**
     * True only when valueOfOther may take the value: no JSNumberObject case is left to add, a
     * published primitive data node's IsNumberNode rejects the value, and no foreign case is left
     * to add. Returns false while no data node is published, so the call goes to specialization.
     */
    private boolean fallbackGuard(int stateValue, Object value) {
        // A JSNumberObject while valueOf is still inactive must reach specialization so that
        // valueOf gets activated.
        if ((stateValue & 0b1) == 0 /* is-not-active valueOf(Object) */ && (value instanceof JSNumberObject)) {
            return false;
        }
        // The cache field is read once, so every check below uses the same data node.
        NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData s1_ = valueOfPrimitiveCache;
        if (s1_ != null && (s1_.valueOfPrimitive_state_0_ & 0b1) != 0 && !(INLINED_IS_NUMBER.execute(s1_, value))) {
            // Foreign objects and numbers belong to the uncached foreign case until its bit is
            // set.
            if ((stateValue & 0b1000) == 0 /* is-not-active valueOfForeignObject(Object, InteropLibrary) */ && (JSGuards.isForeignObjectOrNumber(value))) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Marked for loop explosion, so the walk over the cached library list is unrolled in compiled
     * code.
     */
    @ExplodeLoop
    @Override
    public Object execute(VirtualFrame frameValue) {
        // A single read of state serves every check in this call, so a concurrent specialization
        // cannot change the path partway through.
        int stateValue = this.state;
        Object value = argument.execute(frameValue);
        // Cases are tried in the same order as in specialization, so a value takes the same path
        // either way.
        if (stateValue != 0 /* is-active */) {
            // Checked first, to match executeAndSpecialize, which activates valueOf for any
            // JSNumberObject before trying the other cases.
            if ((stateValue & 0b1) != 0 /* is-active valueOf(Object) */ && value instanceof JSNumberObject) {
                JSNumberObject numberValue = (JSNumberObject) value;
                return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOf(numberValue);
            }
            // The mask 0b11110 covers every case except valueOf. If none of them is active, the
            // call goes straight to specialization.
            if ((stateValue & 0b11110) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) || valueOfForeignObject(Object, InteropLibrary) || valueOfForeignObject(Object, InteropLibrary) || valueOfOther(Object) */) {
                if ((stateValue & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */) {
                    NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData s1_ = this.valueOfPrimitiveCache;
                    // Both the node-level bit and the data node's own 0b10 bit must be set,
                    // because a data node can be published with only its bit 0 set.
                    if ((s1_ != null) && ((s1_.valueOfPrimitive_state_0_ & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */)) {
                        // The inlined IsNumberNode keeps its state inside s1_, so it is given the
                        // data node rather than this node.
                        if ((INLINED_IS_NUMBER.execute(s1_, value))) {
                            return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfPrimitive(value, INLINED_IS_NUMBER, s1_.toDouble_);
                        }
                    }
                }
                if ((stateValue & 0b100) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */) {
                    NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data s2_ = this.valueOfForeignObjectCache;
                    // The list holds at most five libraries, and each one is used only for values
                    // it accepts.
                    while (s2_ != null) {
                        if (s2_.interop_.accepts(value)) {
                            if ((JSGuards.isForeignObjectOrNumber(value))) {
                                return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfForeignObject(value, s2_.interop_);
                            }
                        }
                        s2_ = s2_.next_;
                    }
                }
                // Once the uncached case is active, the cached list has been cleared and is not
                // consulted.
                if ((stateValue & 0b1000) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */ && (JSGuards.isForeignObjectOrNumber(value))) {
                    return valueOfForeignObjectBoundary(stateValue, value);
                }
                if ((stateValue & 0b10000) != 0 /* is-active valueOfOther(Object) */) {
                    // valueOfOther is used only when fallbackGuard confirms that no earlier case
                    // would take the value; otherwise the value goes to specialization. For
                    // example, a JSNumberObject that arrives while only 0b10000 is set fails the
                    // guard, and specialization then activates valueOf.
                    if (fallbackGuard(stateValue, value)) {
                        return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfOther(value);
                    }
                }
            }
        }
        // An unmatched value is about to change the state, so compiled code built on the old state
        // is dropped first.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The value already evaluated is passed on, so the argument child runs only once per call.
        return executeAndSpecialize(value);
    }

    /**
     * Keeps the uncached library lookup and call out of compiled code. The encapsulating node is
     * set to this node for the call and restored in finally, even on exceptions.
     */
    @TruffleBoundary
    private Object valueOfForeignObjectBoundary(int stateValue, Object value) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node oldParent_ = encapsulating_.set(this);
        try {
            return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfForeignObject(value, NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(value));
        } finally {
            encapsulating_.set(oldParent_);
        }
    }

    /**
     * Serves callers that expect a double. The primitive and foreign cases return their double
     * results directly, and every other path ends in expectDouble.
     */
    @ExplodeLoop
    @Override
    public double executeDouble(VirtualFrame frameValue) throws UnexpectedResultException {
        int stateValue = this.state;
        // These cases are handled through execute. expectDouble throws UnexpectedResultException
        // when the result is not a double.
        if ((stateValue & 0b10001) != 0 /* is-active valueOf(Object) || valueOfOther(Object) */) {
            return JSTypesGen.expectDouble(execute(frameValue));
        }
        // Evaluated here, after the delegation above, so the argument child runs exactly once on
        // every path.
        Object value = argument.execute(frameValue);
        // The mask 0b1110 covers the cases whose results are returned as doubles without a type
        // check.
        if ((stateValue & 0b1110) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) || valueOfForeignObject(Object, InteropLibrary) || valueOfForeignObject(Object, InteropLibrary) */) {
            if ((stateValue & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */) {
                NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData s1_ = this.valueOfPrimitiveCache;
                if ((s1_ != null) && ((s1_.valueOfPrimitive_state_0_ & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */)) {
                    if ((INLINED_IS_NUMBER.execute(s1_, value))) {
                        return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfPrimitive(value, INLINED_IS_NUMBER, s1_.toDouble_);
                    }
                }
            }
            if ((stateValue & 0b100) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */) {
                NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data s2_ = this.valueOfForeignObjectCache;
                while (s2_ != null) {
                    if (s2_.interop_.accepts(value)) {
                        if ((JSGuards.isForeignObjectOrNumber(value))) {
                            return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfForeignObject(value, s2_.interop_);
                        }
                    }
                    s2_ = s2_.next_;
                }
            }
            // Unlike execute, this method has no valueOfOther check, because that bit already sent
            // the call to execute above.
            if ((stateValue & 0b1000) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */ && (JSGuards.isForeignObjectOrNumber(value))) {
                return valueOfForeignObjectDoubleBoundary(stateValue, value);
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The newly specialized result may not be a double, in which case expectDouble throws to
        // the caller.
        return JSTypesGen.expectDouble(executeAndSpecialize(value));
    }

    /**
     * Same as valueOfForeignObjectBoundary, but typed to return a double for executeDouble.
     */
    @TruffleBoundary
    private double valueOfForeignObjectDoubleBoundary(int stateValue, Object value) throws UnexpectedResultException {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node oldParent_ = encapsulating_.set(this);
        try {
            return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfForeignObject(value, NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(value));
        } finally {
            encapsulating_.set(oldParent_);
        }
    }

    /**
     * Chooses executeDouble when state is nonzero and neither valueOf nor valueOfOther is active,
     * for example state 0b10 or 0b1100. Otherwise it calls execute. State 0 goes to execute, which
     * specializes.
     */
    @Override
    public void executeVoid(VirtualFrame frameValue) {
        int stateValue = this.state;
        try {
            if ((stateValue & 0b10001) == 0 /* is-not-active valueOf(Object) || valueOfOther(Object) */ && (stateValue != 0 /* is-active */)) {
                executeDouble(frameValue);
                return;
            }
            execute(frameValue);
            return;
        } catch (UnexpectedResultException ex) {
            // The result is discarded anyway, so a non-double result only invalidates compiled
            // code and is otherwise ignored.
            CompilerDirectives.transferToInterpreterAndInvalidate();
        }
    }

    /**
     * Adds one case to the state and computes the result. Order: JSNumberObject, primitive
     * numbers, cached foreign libraries (at most five), uncached foreign, then valueOfOther.
     */
    private Object executeAndSpecialize(Object value) {
        // State is read again here. Each case below ORs its bit into this local before storing it
        // back.
        int stateValue = this.state;
        if (value instanceof JSNumberObject) {
            JSNumberObject numberValue = (JSNumberObject) value;
            // This case needs no cache, so setting the bit is all it does.
            this.state = stateValue = stateValue | 0b1 /* add valueOf(Object) */;
            return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOf(numberValue);
        }
        NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData s1_;
        while (true) {
            // Reset on every pass. It becomes 1 when an active data node rejects the value, which
            // ends the search for this case.
            int s1_iteration_ = 0;
            // The volatile read and the compare-and-set below let concurrent specializations retry
            // instead of overwriting each other.
            s1_ = VALUE_OF_PRIMITIVE_CACHE_UPDATER.getVolatile(this);
            NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData s1_original_ = s1_;
            // An active data node whose IsNumberNode rejects the value counts as the single
            // allowed instance, so no second one is made. An inactive one is replaced.
            if (s1_ != null && !((s1_.valueOfPrimitive_state_0_ & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */ && (INLINED_IS_NUMBER.execute(s1_, value)))) {
                if ((s1_.valueOfPrimitive_state_0_ & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */) {
                    s1_iteration_++;
                }
                s1_ = null;
            }
            // Leaves the loop in one of two ways: with a usable active node in s1_, or with s1_
            // null after the active node rejected the value, so the later cases are tried.
            if (s1_ != null || s1_iteration_ >= 1) {
                break;
            }
            // Reached when no data node exists or the existing one is not active. A fresh node
            // with state 0 is adopted into this tree.
            s1_ = insert(new NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData());
            // bit 0b1 marks the data node as published, the inlined IsNumberNode uses its own state bits
            if ((s1_.valueOfPrimitive_state_0_ & 0b1) == 0) {
                s1_.valueOfPrimitive_state_0_ = s1_.valueOfPrimitive_state_0_ | 0b1;
                // Publishes before checking the value, so the node stays even when IsNumberNode
                // rejects it and fallbackGuard can consult it later. A lost race reruns the loop
                // against the current cache.
                if (!VALUE_OF_PRIMITIVE_CACHE_UPDATER.compareAndSet(this, s1_original_, s1_)) {
                    continue;
                }
                s1_original_ = s1_;
                // The published node is left unchanged and a copy is edited instead. s1_original_
                // now names the published node, so the second compare-and-set expects it.
                s1_ = insert(new NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData(s1_));
            }
            // The check runs on the copy, so the IsNumberNode bits it sets stay unpublished until
            // the swap below.
            if ((INLINED_IS_NUMBER.execute(s1_, value))) {
                {
                    // The JSToDoubleNode is adopted by the data node, not by this node.
                    JSToDoubleNode toDouble_ = s1_.insert(JSToDoubleNode.create());
                    Objects.requireNonNull(toDouble_, "Specialization 'valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode)' cache 'toDouble' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    s1_.toDouble_ = toDouble_;
                }
                s1_.valueOfPrimitive_state_0_ = s1_.valueOfPrimitive_state_0_ | 0b10 /* add valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */;
                // The node-level bit is set only after the swap succeeds, so the fast path never
                // sees 0b10 without a matching data node.
                if (!VALUE_OF_PRIMITIVE_CACHE_UPDATER.compareAndSet(this, s1_original_, s1_)) {
                    // Another thread changed the cache after this node was published. The loop
                    // restarts and checks the current node against the value.
                    continue;
                }
                this.state = stateValue = stateValue | 0b10 /* set valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */;
            } else {
                // A rejected value falls through to the foreign and valueOfOther cases.
                s1_ = null;
            }
            break;
        }
        // s1_ is non-null here only after a successful swap, or when an already active data node
        // accepted the value.
        if (s1_ != null) {
            return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfPrimitive(value, INLINED_IS_NUMBER, s1_.toDouble_);
        }
        // Skipped once the uncached foreign case has replaced the cached list.
        if ((stateValue & 0b1000) == 0 /* is-not-active valueOfForeignObject(Object, InteropLibrary) */) {
            NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data s2_;
            while (true) {
                int s2_iteration_ = 0;
                // A volatile read, so the list seen here is the one the compare-and-set below
                // expects.
                s2_ = VALUE_OF_FOREIGN_OBJECT_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data s2_original_ = s2_;
                // Counts the entries that do not accept the value and stops at the first entry
                // that does.
                while (s2_ != null) {
                    if (!(s2_.interop_.accepts(value) && (JSGuards.isForeignObjectOrNumber(value)))) {
                        s2_iteration_++;
                        s2_ = s2_.next_;
                    } else {
                        break;
                    }
                }
                // Caps the list at five libraries. A sixth distinct receiver falls to the uncached
                // path below. A new entry is prepended, linked to the current head.
                if (s2_ == null && (JSGuards.isForeignObjectOrNumber(value)) && s2_iteration_ < (5)) {
                    // When s2_ reaches null, s2_iteration_ equals the list length. With 4 entries,
                    // 4 < 5 allows a fifth; with 5 entries, none is added.
                    s2_ = insert(new NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data(s2_original_));
                    {
                        // The library is created for this value and is reused only for values it
                        // accepts.
                        InteropLibrary interop__ = (s2_.insert(NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(value)));
                        Objects.requireNonNull(interop__, "Specialization 'valueOfForeignObject(Object, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.interop_ = interop__;
                    }
                    // A lost race restarts with the current head, which rechecks whether another
                    // thread already added an entry that accepts this value.
                    if (!VALUE_OF_FOREIGN_OBJECT_CACHE_UPDATER.compareAndSet(this, s2_original_, s2_)) {
                        continue;
                    }
                    // Set only after the swap succeeds, so the fast path never sees 0b100 with an
                    // empty list.
                    this.state = stateValue = stateValue | 0b100 /* add valueOfForeignObject(Object, InteropLibrary) */;
                }
                break;
            }
            // Null when the list was full, or when the value is neither foreign nor a number.
            if (s2_ != null) {
                return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfForeignObject(value, s2_.interop_);
            }
        }
        {
            Object value__ = null;
            {
                // The encapsulating node is set to this node while the uncached library is used,
                // and the finally block restores it on every exit.
                EncapsulatingNodeReference encapsulating__ = EncapsulatingNodeReference.getCurrent();
                Node oldParent__ = encapsulating__.set(this);
                try {
                    // Values that are neither foreign nor numbers skip this case and reach
                    // valueOfOther.
                    if ((JSGuards.isForeignObjectOrNumber(value))) {
                        InteropLibrary interop_ = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(value);
                        // Switching to uncached drops the cached list, clearing 0b100 and setting
                        // 0b1000. For example, state 0b110 becomes 0b1010.
                        this.valueOfForeignObjectCache = null;
                        this.state = stateValue & 0xfffffffb /* remove valueOfForeignObject(Object, InteropLibrary) */ | 0b1000 /* add valueOfForeignObject(Object, InteropLibrary) */;
                        return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfForeignObject(value, interop_);
                    }
                } finally {
                    encapsulating__.set(oldParent__);
                }
            }
        }
        // Reached by anything that is not a number object, not accepted by IsNumberNode and not
        // foreign.
        this.state = stateValue | 0b10000 /* add valueOfOther(Object) */;
        return NumberPrototypeBuiltins.JSNumberValueOfNode.valueOfOther(value);
    }

    @Override
    public NodeCost getCost() {
        int stateValue = this.state;
        if (stateValue == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) is zero only when a single bit is set: 0b100 gives 0, while 0b110 gives
            // 0b100. One active case with at most one cached library counts as monomorphic.
            if ((stateValue & (stateValue - 1)) == 0 /* is-single-active */) {
                NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data s2_ = this.valueOfForeignObjectCache;
                if ((s2_ == null || s2_.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, followed by one entry per case in bit order: name, a byte flag (0
        // inactive, 1 active, 2 excluded) and cached values when active.
        Object[] data = new Object[6];
        data[0] = 0;
        int stateValue = this.state;
        Object[] introspectionValueOf = new Object[3];
        introspectionValueOf[0] = "valueOf";
        if ((stateValue & 0b1) != 0 /* is-active valueOf(Object) */) {
            introspectionValueOf[1] = (byte) (1);
        }
        if (introspectionValueOf[1] == null) {
            introspectionValueOf[1] = (byte) 0;
        }
        data[1] = introspectionValueOf;
        Object[] introspectionValueOfPrimitive = new Object[3];
        introspectionValueOfPrimitive[0] = "valueOfPrimitive";
        // The node-level 0b10 bit is set only after a data node has been swapped in, so the field
        // is read here without a null check.
        if ((stateValue & 0b10) != 0 /* is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */ && (this.valueOfPrimitiveCache.valueOfPrimitive_state_0_ & 0b10) != 0 /* valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) AND is-active valueOfPrimitive(Object, IsNumberNode, JSToDoubleNode) */) {
            introspectionValueOfPrimitive[1] = (byte) (1);
            ArrayList<Object> introspectionCachesValueOfPrimitive = new ArrayList<>();
            NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfPrimitiveData s1_ = this.valueOfPrimitiveCache;
            if (s1_ != null) {
                introspectionCachesValueOfPrimitive.add(Arrays.asList(INLINED_IS_NUMBER, s1_.toDouble_));
            }
            introspectionValueOfPrimitive[2] = introspectionCachesValueOfPrimitive;
        }
        if (introspectionValueOfPrimitive[1] == null) {
            introspectionValueOfPrimitive[1] = (byte) 0;
        }
        data[2] = introspectionValueOfPrimitive;
        Object[] introspectionValueOfForeignObject = new Object[3];
        introspectionValueOfForeignObject[0] = "valueOfForeignObject";
        // Each cached library becomes one list element, newest first.
        if ((stateValue & 0b100) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */) {
            introspectionValueOfForeignObject[1] = (byte) (1);
            ArrayList<Object> introspectionCachesValueOfForeignObject = new ArrayList<>();
            NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen$ValueOfForeignObject0Data s2_ = this.valueOfForeignObjectCache;
            while (s2_ != null) {
                introspectionCachesValueOfForeignObject.add(Arrays.asList(new Object[]{s2_.interop_}));
                s2_ = s2_.next_;
            }
            introspectionValueOfForeignObject[2] = introspectionCachesValueOfForeignObject;
        }
        if (introspectionValueOfForeignObject[1] == null) {
            if ((stateValue & 0b1000) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */) {
                // Byte 2 marks the cached foreign case as replaced by the uncached one.
                introspectionValueOfForeignObject[1] = (byte) (2);
            } else {
                introspectionValueOfForeignObject[1] = (byte) 0;
            }
        }
        data[3] = introspectionValueOfForeignObject;
        Object[] introspectionValueOfForeignObject1 = new Object[3];
        introspectionValueOfForeignObject1[0] = "valueOfForeignObject";
        // The uncached case holds no cached values, so it reports a single empty list.
        if ((stateValue & 0b1000) != 0 /* is-active valueOfForeignObject(Object, InteropLibrary) */) {
            introspectionValueOfForeignObject1[1] = (byte) (1);
            ArrayList<Object> introspectionCachesValueOfForeignObject1 = new ArrayList<>();
            introspectionCachesValueOfForeignObject1.add(Arrays.asList());
            introspectionValueOfForeignObject1[2] = introspectionCachesValueOfForeignObject1;
        }
        if (introspectionValueOfForeignObject1[1] == null) {
            introspectionValueOfForeignObject1[1] = (byte) 0;
        }
        data[4] = introspectionValueOfForeignObject1;
        Object[] introspectionValueOfOther = new Object[3];
        introspectionValueOfOther[0] = "valueOfOther";
        if ((stateValue & 0b10000) != 0 /* is-active valueOfOther(Object) */) {
            introspectionValueOfOther[1] = (byte) (1);
        }
        if (introspectionValueOfOther[1] == null) {
            introspectionValueOfOther[1] = (byte) 0;
        }
        data[5] = introspectionValueOfOther;
        return Provider.create(data);
    }

    /**
     * Every call returns a new node with state 0 and both caches null.
     */
    @NeverDefault
    public static NumberPrototypeBuiltins.JSNumberValueOfNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new NumberPrototypeBuiltinsFactory$JSNumberValueOfNodeGen(context, builtin, arguments);
    }

}
