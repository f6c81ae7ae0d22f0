/*
 * Implements a one-argument toLocaleString dispatch node that routes its single argument to one of
 * six paths: doNumberObject, doInt, doNumber, a cached or uncached doForeign, or
 * toLocaleStringOther. Each path records itself as a bit in state_0_, and later calls try only the
 * recorded paths. execute takes an int-only fast path or the generic path, and falls back to
 * executeAndSpecialize when no recorded path fits the value. executeAndSpecialize adds bits and
 * fills two caches: number_cache, which holds the inlined IsNumberNode state and a JSToDoubleNode,
 * and foreign0_cache, a list of up to five InteropLibrary entries. When that list is full, it
 * gives way to one uncached library.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;
import com.oracle.truffle.js.nodes.JSGuards;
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

@GeneratedBy(NumberPrototypeBuiltins.JSNumberToLocaleStringNode.class)
@SuppressWarnings("unused")
public final class NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringNodeGen extends NumberPrototypeBuiltins.JSNumberToLocaleStringNode implements Introspection.Provider {

    /**
     * Updater for the number_state_0_ bits inside NumberData. Bits 0b1 (cache created) and 0b10
     * (doNumber active) belong to this node, and the sub-range starting at offset 2 is handed to
     * the inlined IsNumberNode for its own state.
     */
    private static final InlineSupport.StateField NUMBER__J_S_NUMBER_TO_LOCALE_STRING_NODE_NUMBER_STATE_0_UPDATER = InlineSupport.StateField.create(NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData.lookup_(), "number_state_0_");

    @Node.Child private JavaScriptNode arguments0_;
    /**
     * Active-path bits: 0b1 doNumberObject, 0b10 doInt, 0b100 doNumber, 0b1000 cached doForeign,
     * 0b10000 uncached doForeign, 0b100000 toLocaleStringOther. Zero means nothing has run yet.
     */
    @CompilerDirectives.CompilationFinal private int state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData number_cache;
    /**
     * Head of a linked list of InteropLibrary entries, each accepting some earlier foreign value.
     * New entries are prepended, and the list is set to null once the uncached library takes over.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data foreign0_cache;

    static final InlineSupport.ReferenceField<NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData> NUMBER_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "number_cache", NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData.class);
    static final InlineSupport.ReferenceField<NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data> FOREIGN0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "foreign0_cache", NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data.class);
    /**
     * A single static IsNumberNode shared by all instances. Its per-node state lives in the
     * NumberData passed to execute, so every call must hand it the current number_cache.
     */
    private static final IsNumberNode INLINED_NUMBER_IS_NUMBER_ = IsNumberNodeGen.inline(InlineSupport.InlineTarget.create(IsNumberNode.class, NUMBER__J_S_NUMBER_TO_LOCALE_STRING_NODE_NUMBER_STATE_0_UPDATER.subUpdater(2, 7)));

    private NumberPrototypeBuiltinsFactory$JSNumberToLocaleStringNodeGen(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        super(context, builtin);
        // Only the first argument node is kept; a null or empty array leaves arguments0_ null.
        this.arguments0_ = arguments != null && 0 < arguments.length ? arguments[0] : null;
    }

    @Override
    public JavaScriptNode[] getArguments() {
        return new JavaScriptNode[] {arguments0_};
    }

    /**
     * Returns true only when no more specific path would claim the value. That means
     * doNumberObject and doInt could not newly apply, IsNumberNode rejects it, and cached
     * doForeign could not newly take it. Without an initialized number cache it returns false,
     * which sends the value back through executeAndSpecialize.
     */
    private boolean fallbackGuard_(int state, Object value) {
        if (((state & 0b1)) == 0 /* is-not-active doNumberObject(JSNumberObject) */ && ((value instanceof JSNumberObject))) {
            return false;
        }
        if (((state & 0b10)) == 0 /* is-not-active doInt(int) */ && ((value instanceof Integer))) {
            return false;
        }
        NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData number_cache = this.number_cache;
        if ((number_cache != null) && ((number_cache.number_state_0_ & 0b1)) != 0) {
            if (!INLINED_NUMBER_IS_NUMBER_.execute(number_cache, value)) {
                // A foreign object or number could still gain a cached doForeign entry while the
                // uncached form is inactive, so the fallback must not take it.
                if (((state & 0b10000)) == 0 /* is-not-active doForeign(Object, InteropLibrary) */ && (JSGuards.isForeignObjectOrNumber(value))) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public Object execute(VirtualFrame frameValue) {
        int state_0 = state_0_;
        // The mask 0b111101 covers every bit except doInt. For example, state 0b10 takes the int
        // path, while 0b110 or 0 goes generic.
        if ((state_0 & 0b111101) == 0 /* only-active doInt(int) */ && state_0 != 0) {
            return execute_int0(frameValue, state_0);
        }
        return execute_generic1(frameValue, state_0);
    }

    private Object execute_int0(VirtualFrame frameValue, int state_0) {
        int state = state_0;
        int arguments0Value_int;
        try {
            // executeInt throws UnexpectedResultException carrying the real value when the child
            // does not produce an int. That value is then specialized after leaving compiled code.
            arguments0Value_int = arguments0_.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(ex.getResult());
        }
        assert (state & 0b10) != 0 /* is-active doInt(int) */;
        return doInt(arguments0Value_int);
    }

    @ExplodeLoop
    private Object execute_generic1(VirtualFrame frameValue, int state_0) {
        int state = state_0;
        Object arguments0Value = arguments0_.execute(frameValue);
        // A zero state means no path has run yet, so every check is skipped and the value goes
        // straight to specialization.
        if (state != 0 /* is-active */) {
            if ((state & 0b1) != 0 /* is-active doNumberObject(JSNumberObject) */ && (arguments0Value instanceof JSNumberObject)) {
                JSNumberObject arguments0Value_ = (JSNumberObject) arguments0Value;
                return doNumberObject(arguments0Value_);
            }
            if ((state & 0b10) != 0 /* is-active doInt(int) */ && (arguments0Value instanceof Integer)) {
                int arguments0Value_ = (int) arguments0Value;
                return doInt(arguments0Value_);
            }
            // One combined test of the four remaining bits, so the common doNumberObject and doInt
            // cases skip the nested checks.
            if ((state & 0b111100) != 0 /* is-active doNumber(Object, IsNumberNode, JSToDoubleNode) || doForeign(Object, InteropLibrary) || doForeign(Object, InteropLibrary) || toLocaleStringOther(Object) */) {
                if ((state & 0b100) != 0 /* is-active doNumber(Object, IsNumberNode, JSToDoubleNode) */) {
                    NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData number_cache = this.number_cache;
                    if (number_cache != null) {
                        if ((number_cache.number_state_0_ & 0b10) != 0 /* is-active doNumber(Object, IsNumberNode, JSToDoubleNode) */) {
                            if (INLINED_NUMBER_IS_NUMBER_.execute(number_cache, arguments0Value)) {
                                return doNumber(arguments0Value, INLINED_NUMBER_IS_NUMBER_, number_cache.toDouble_);
                            }
                        }
                    }
                }
                if ((state & 0b1000) != 0 /* is-active doForeign(Object, InteropLibrary) */) {
                    NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data s2_ = foreign0_cache;
                    // Walks the cached entries in order and uses the first library that accepts
                    // the value. The list is bounded at five by executeAndSpecialize, which keeps
                    // this exploded loop small.
                    while (s2_ != null) {
                        if ((s2_.interop_.accepts(arguments0Value)) && (JSGuards.isForeignObjectOrNumber(arguments0Value))) {
                            return doForeign(arguments0Value, s2_.interop_);
                        }
                        s2_ = s2_.next_;
                    }
                }
                if ((state & 0b10000) != 0 /* is-active doForeign(Object, InteropLibrary) */) {
                    if (JSGuards.isForeignObjectOrNumber(arguments0Value)) {
                        // Uncached interop must run outside compiled code, so it goes through the
                        // boundary method.
                        return foreign1Boundary(state, arguments0Value);
                    }
                }
                if ((state & 0b100000) != 0 /* is-active toLocaleStringOther(Object) */) {
                    // The fallback runs only when fallbackGuard_ confirms that no other path would
                    // claim the value. Otherwise control falls through to re-specialize.
                    if (fallbackGuard_(state, arguments0Value)) {
                        return toLocaleStringOther(arguments0Value);
                    }
                }
            }
        }
        // No recorded path matched, so compiled code is invalidated before the new path is added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(arguments0Value);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The result is computed for its effects and discarded.
        execute(frameValue);
        return;
    }

    @CompilerDirectives.TruffleBoundary
    private Object foreign1Boundary(int state, Object arguments0Value) {
        EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
        Node prev_ = encapsulating_.set(this);
        try {
            return NumberPrototypeBuiltins.JSNumberToLocaleStringNode.doForeign(arguments0Value, NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0Value));
        } finally {
            encapsulating_.set(prev_);
        }
    }

    /**
     * Tries the paths in a fixed order: JSNumberObject, Integer, number via IsNumberNode, cached
     * foreign, uncached foreign, then toLocaleStringOther. Each path sets its state bit before
     * running.
     */
    private Object executeAndSpecialize(Object arguments0Value) {
        int state = state_0_;
        if (arguments0Value instanceof JSNumberObject) {
            JSNumberObject arguments0Value_ = (JSNumberObject) arguments0Value;
            this.state_0_ = state = state | 0b1 /* add-active doNumberObject(JSNumberObject) */;
            return doNumberObject(arguments0Value_);
        } else if (arguments0Value instanceof Integer) {
            int arguments0Value_ = (int) arguments0Value;
            this.state_0_ = state = state | 0b10 /* add-active doInt(int) */;
            return doInt(arguments0Value_);
        } else {
            NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData cur;
            // Compare-and-set loop that publishes a NumberData. An existing cache with doNumber
            // active but a rejecting IsNumberNode counts as one, which reaches the limit of 1 and
            // breaks with cur null.
            while (true) {
                int count4_ = 0;
                cur = NUMBER_CACHE_UPDATER.getVolatile(this);
                NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData prev = cur;
                if (cur != null && ((cur.number_state_0_ & 0b10) == 0 /* is-not-active doNumber(Object, IsNumberNode, JSToDoubleNode) */ || !INLINED_NUMBER_IS_NUMBER_.execute(cur, arguments0Value))) {
                    if ((cur.number_state_0_ & 0b10) != 0 /* is-active doNumber(Object, IsNumberNode, JSToDoubleNode) */) {
                        count4_++;
                    }
                    cur = null;
                }
                if (cur != null || count4_ >= 1) {
                    break;
                }
                // A fresh cache has bit 0b1 clear, so it is marked and published first. That way
                // fallbackGuard_ can run IsNumberNode later even when this value turns out not to
                // be a number.
                cur = insert(new NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData());
                if ((cur.number_state_0_ & 0b1) == 0) {
                    cur.number_state_0_ = cur.number_state_0_ | 0b1;
                    if (!NUMBER_CACHE_UPDATER.compareAndSet(this, prev, cur)) {
                        // Retry
                        continue;
                    }
                    prev = cur;
                    // IsNumberNode is then run on a further instance built from the published one,
                    // so specializing it does not disturb the version already visible.
                    cur = insert(new NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData(cur));
                }
                // The value is not a number, so doNumber is abandoned, leaving cur null and
                // falling through to the foreign checks.
                if (!(INLINED_NUMBER_IS_NUMBER_.execute(cur, arguments0Value))) {
                    cur = null;
                    break;
                }
                cur.toDouble_ = Objects.requireNonNull(cur.insert(JSToDoubleNode.create()), "Specialization 'doNumber(Object, IsNumberNode, JSToDoubleNode)' cache 'toDouble' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                cur.number_state_0_ = cur.number_state_0_ | 0b10 /* add-active doNumber(Object, IsNumberNode, JSToDoubleNode) */;
                // If another thread replaced the cache meanwhile, the loop starts again from a
                // fresh read.
                if (NUMBER_CACHE_UPDATER.compareAndSet(this, prev, cur)) {
                    this.state_0_ = state = state | 0b100 /* add-active doNumber(Object, IsNumberNode, JSToDoubleNode) */;
                    break;
                }
            }
            if (cur != null) {
                return doNumber(arguments0Value, INLINED_NUMBER_IS_NUMBER_, cur.toDouble_);
            }
            // Once the uncached form is active, no new cached foreign entries are made.
            if (((state & 0b10000)) == 0 /* is-not-active doForeign(Object, InteropLibrary) */) {
                while (true) {
                    int count7_ = 0;
                    NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data cur1 = FOREIGN0_CACHE_UPDATER.getVolatile(this);
                    NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data prev1 = cur1;
                    // Counts the entries that reject the value. For example, five non-accepting
                    // entries give count7_ = 5, which blocks a sixth entry and leads to the
                    // uncached path below.
                    while (cur1 != null && (!(cur1.interop_.accepts(arguments0Value)) || !(JSGuards.isForeignObjectOrNumber(arguments0Value)))) {
                        count7_++;
                        cur1 = cur1.next_;
                    }
                    if (cur1 == null && JSGuards.isForeignObjectOrNumber(arguments0Value) && count7_ < (5)) {
                        // The new entry takes the old head as next_ and becomes the new head on a
                        // successful compare-and-set.
                        cur1 = insert(new NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data(prev1));
                        cur1.interop_ = Objects.requireNonNull(cur1.insert(NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.create(arguments0Value)), "Specialization 'doForeign(Object, InteropLibrary)' cache 'interop' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        if (!FOREIGN0_CACHE_UPDATER.compareAndSet(this, prev1, cur1)) {
                            // Retry
                            continue;
                        }
                        this.state_0_ = state = state | 0b1000 /* add-active doForeign(Object, InteropLibrary) */;
                    }
                    if (cur1 != null) {
                        return doForeign(arguments0Value, cur1.interop_);
                    }
                    break;
                }
            }
            EncapsulatingNodeReference encapsulating_ = EncapsulatingNodeReference.getCurrent();
            // This node is set as the encapsulating node while the uncached library is obtained
            // and used, and restored in finally.
            Node prevNode = encapsulating_.set(this);
            try {
                if ((JSGuards.isForeignObjectOrNumber(arguments0Value))) {
                    InteropLibrary interop = NumberPrototypeBuiltinsFactory.INTEROP_LIBRARY_.getUncached(arguments0Value);
                    foreign0_cache = null;
                    // Clears the cached-foreign bit with 0xfffffff7 and sets the uncached one.
                    // Together with nulling the list, this replaces every cached entry by one
                    // uncached path.
                    this.state_0_ = state = state & 0xfffffff7 | 0b10000 /* add-active doForeign(Object, InteropLibrary) */;
                    return doForeign(arguments0Value, interop);
                }
            } finally {
                encapsulating_.set(prevNode);
            }
            // Last resort for values that no earlier branch accepted.
            this.state_0_ = state | 0b100000 /* add-active toLocaleStringOther(Object) */;
            return toLocaleStringOther(arguments0Value);
        }
    }

    @Override
    public NodeCost getCost() {
        // MONOMORPHIC needs exactly one active bit and at most one foreign entry. For example,
        // state 0b1000 with two entries counts as POLYMORPHIC.
        int state_0 = state_0_;
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else if ((state_0 & (state_0 - 0b1)) == 0 /* is-single-active */) {
            NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data counter1_ = foreign0_cache;
            if (counter1_ == null || counter1_.next_ == null) {
                return NodeCost.MONOMORPHIC;
            }
        }
        return NodeCost.POLYMORPHIC;
    }

    @Override
    public Introspection getIntrospectionData() {
        // Slot 0 holds 0, and slots 1 to 6 describe the six paths as [name, state byte, cached
        // values]. The byte is 0b01 when active, 0b10 for cached doForeign replaced by uncached,
        // and 0b0 otherwise.
        Object[] input0_ = new Object[7];
        input0_[0] = 0;
        int state_0 = state_0_;
        Object[] data1 = new Object[3];
        data1[0] = "doNumberObject";
        if ((state_0 & 0b1) != 0 /* is-active doNumberObject(JSNumberObject) */) {
            data1[1] = (byte) 0b01;
        }
        if (data1[1] == null) {
            data1[1] = (byte) 0b0;
        }
        input0_[1] = data1;
        Object[] data2 = new Object[3];
        data2[0] = "doInt";
        if ((state_0 & 0b10) != 0 /* is-active doInt(int) */) {
            data2[1] = (byte) 0b01;
        }
        if (data2[1] == null) {
            data2[1] = (byte) 0b0;
        }
        input0_[2] = data2;
        Object[] data3 = new Object[3];
        data3[0] = "doNumber";
        if ((state_0 & 0b100) != 0 /* is-active doNumber(Object, IsNumberNode, JSToDoubleNode) */ && (this.number_cache.number_state_0_ & 0b10) != 0 /* is-active doNumber(Object, IsNumberNode, JSToDoubleNode) */) {
            data3[1] = (byte) 0b01;
            {
                ArrayList<Object> collection4 = new ArrayList<>();
                {
                    NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.NumberData s2 = this.number_cache;
                    if (s2 != null) {
                        collection4.add(Arrays.asList(INLINED_NUMBER_IS_NUMBER_, s2.toDouble_));
                    }
                }
                data3[2] = collection4;
            }
        }
        if (data3[1] == null) {
            data3[1] = (byte) 0b0;
        }
        input0_[3] = data3;
        Object[] data4 = new Object[3];
        data4[0] = "doForeign";
        if ((state_0 & 0b1000) != 0 /* is-active doForeign(Object, InteropLibrary) */) {
            data4[1] = (byte) 0b01;
            ArrayList<Object> collection5 = new ArrayList<>();
            NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen.Foreign0Data s3 = this.foreign0_cache;
            while (s3 != null) {
                collection5.add(Arrays.asList(s3.interop_));
                s3 = s3.next_;
            }
            data4[2] = collection5;
        }
        if (data4[1] == null) {
            if ((state_0 & 0b10000) != 0) {
                data4[1] = (byte) 0b10;
            } else {
                data4[1] = (byte) 0b0;
            }
        }
        input0_[4] = data4;
        Object[] data5 = new Object[3];
        data5[0] = "doForeign";
        if ((state_0 & 0b10000) != 0 /* is-active doForeign(Object, InteropLibrary) */) {
            data5[1] = (byte) 0b01;
            ArrayList<Object> collection6 = new ArrayList<>();
            // The uncached path has no cached values, so it reports a single empty list.
            collection6.add(Arrays.asList());
            data5[2] = collection6;
        }
        if (data5[1] == null) {
            data5[1] = (byte) 0b0;
        }
        input0_[5] = data5;
        Object[] data6 = new Object[3];
        data6[0] = "toLocaleStringOther";
        if ((state_0 & 0b100000) != 0 /* is-active toLocaleStringOther(Object) */) {
            data6[1] = (byte) 0b01;
        }
        if (data6[1] == null) {
            data6[1] = (byte) 0b0;
        }
        input0_[6] = data6;
        return Introspection.Provider.create(input0_);
    }

    @NeverDefault
    public static NumberPrototypeBuiltins.JSNumberToLocaleStringNode create(JSContext context, JSBuiltin builtin, JavaScriptNode[] arguments) {
        return new NumberPrototypeBuiltinsFactory.JSNumberToLocaleStringNodeGen(context, builtin, arguments);
    }
}
