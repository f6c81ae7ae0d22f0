/*
 * Cache-list entry node for the as-time-zone case: objects_ holds an InteropLibrary, next_ links
 * to the following entry, and cached0_state_0_ stores the entry's own int state bits.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsTimeZoneNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$AsTimeZoneNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Has no accessor here; lookup_ is what lets code outside this class build a state updater
     * over this field.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    /**
     * Set once through the constructor; the chain ends at null.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$AsTimeZoneNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.AsTimeZoneNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * NONE keeps the entry out of node cost reports.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Returns a lookup made inside this class, which has access to its private field.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
