/*
 * Runs RemoveStickyFlagNode.removeStickyFlag for the regex split node in an inlined form. The node
 * keeps no mutable data in its own fields. Instead it reads and writes state bits and child-node
 * references stored in a host node, which the InlineTarget given to the constructor describes. The
 * constructor splits the host's 30-bit state and twelve reference slots among six boolean-member
 * readers. Execute passes those readers, with the host node, to the static removeStickyFlag
 * routine. Introspection reports the same six readers as a single cache entry.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.runtime.util.TRegexUtil;
import com.oracle.truffle.js.runtime.util.TRegexUtilFactory;

import java.util.ArrayList;
import java.util.Arrays;

@GeneratedBy(RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode.class)
@DenyReplace
final class RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$RemoveStickyFlagNodeGen$Inlined extends RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode implements Introspection.Provider {

    /**
     * Handle to a 30-bit state slice in the host node; each of the six readers gets its own 5-bit
     * window of it, so all of them share this one field.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * Each reader owns two Node reference slots in the host, taken from consecutive target
     * indices: 1 and 2 for global, on up to 11 and 12 for hasIndices.
     */
    private final InlineSupport.ReferenceField<Node> readGlobalNode__field1_;
    private final InlineSupport.ReferenceField<Node> readGlobalNode__field2_;
    private final InlineSupport.ReferenceField<Node> readMultilineNode__field1_;
    private final InlineSupport.ReferenceField<Node> readMultilineNode__field2_;
    private final InlineSupport.ReferenceField<Node> readIgnoreCaseNode__field1_;
    private final InlineSupport.ReferenceField<Node> readIgnoreCaseNode__field2_;
    private final InlineSupport.ReferenceField<Node> readUnicodeNode__field1_;
    private final InlineSupport.ReferenceField<Node> readUnicodeNode__field2_;
    private final InlineSupport.ReferenceField<Node> readDotAllNode__field1_;
    private final InlineSupport.ReferenceField<Node> readDotAllNode__field2_;
    private final InlineSupport.ReferenceField<Node> readHasIndicesNode__field1_;
    private final InlineSupport.ReferenceField<Node> readHasIndicesNode__field2_;
    /**
     * Readers bound to the state windows and reference slots above, built once in the constructor
     * and reused by every execute call.
     */
    private final TRegexUtil.InteropReadBooleanMemberNode readGlobalNode_;
    private final TRegexUtil.InteropReadBooleanMemberNode readMultilineNode_;
    private final TRegexUtil.InteropReadBooleanMemberNode readIgnoreCaseNode_;
    private final TRegexUtil.InteropReadBooleanMemberNode readUnicodeNode_;
    private final TRegexUtil.InteropReadBooleanMemberNode readDotAllNode_;
    private final TRegexUtil.InteropReadBooleanMemberNode readHasIndicesNode_;

    RegExpPrototypeBuiltinsFactory$JSRegExpSplitNodeGen$RemoveStickyFlagNodeGen$Inlined(InlineSupport.InlineTarget target) {
        // Holds only when assertions are enabled, and rejects a target whose declared class cannot
        // hold this node.
        assert target.getTargetClass().isAssignableFrom(RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode.class);
        // Index 0 is the state field with 30 bits. The indices must follow the order in which the
        // factory's RequiredFields lists the fields, or the handles bind to the wrong host fields.
        this.state_0_ = target.getState(0, 30);
        this.readGlobalNode__field1_ = target.getReference(1, Node.class);
        this.readGlobalNode__field2_ = target.getReference(2, Node.class);
        this.readMultilineNode__field1_ = target.getReference(3, Node.class);
        this.readMultilineNode__field2_ = target.getReference(4, Node.class);
        this.readIgnoreCaseNode__field1_ = target.getReference(5, Node.class);
        this.readIgnoreCaseNode__field2_ = target.getReference(6, Node.class);
        this.readUnicodeNode__field1_ = target.getReference(7, Node.class);
        this.readUnicodeNode__field2_ = target.getReference(8, Node.class);
        this.readDotAllNode__field1_ = target.getReference(9, Node.class);
        this.readDotAllNode__field2_ = target.getReference(10, Node.class);
        this.readHasIndicesNode__field1_ = target.getReference(11, Node.class);
        this.readHasIndicesNode__field2_ = target.getReference(12, Node.class);
        // The global reader gets state bits 0 to 4, and each later reader starts 5 bits further
        // on, so hasIndices takes bits 25 to 29 and the 30 bits are used exactly.
        this.readGlobalNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(0, 5), readGlobalNode__field1_, readGlobalNode__field2_));
        this.readMultilineNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(5, 5), readMultilineNode__field1_, readMultilineNode__field2_));
        this.readIgnoreCaseNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(10, 5), readIgnoreCaseNode__field1_, readIgnoreCaseNode__field2_));
        this.readUnicodeNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(15, 5), readUnicodeNode__field1_, readUnicodeNode__field2_));
        this.readDotAllNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(20, 5), readDotAllNode__field1_, readDotAllNode__field2_));
        this.readHasIndicesNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineSupport.InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(25, 5), readHasIndicesNode__field1_, readHasIndicesNode__field2_));
    }

    @Override
    protected TruffleString execute(Node node, Object obj) {
        // With assertions on, checks that each state and reference handle fits the node passed in;
        // the shared state handle is listed six times, once per reader.
        assert InlineSupport.validate(node, state_0_, readGlobalNode__field1_, readGlobalNode__field2_, state_0_, readMultilineNode__field1_, readMultilineNode__field2_, state_0_, readIgnoreCaseNode__field1_, readIgnoreCaseNode__field2_, state_0_, readUnicodeNode__field1_, readUnicodeNode__field2_, state_0_, readDotAllNode__field1_, readDotAllNode__field2_, state_0_, readHasIndicesNode__field1_, readHasIndicesNode__field2_);
        // The host node is passed through so the readers resolve their inlined state and
        // references against it rather than against this object.
        return RegExpPrototypeBuiltins.JSRegExpSplitNode.RemoveStickyFlagNode.removeStickyFlag(node, obj, readGlobalNode_, readMultilineNode_, readIgnoreCaseNode_, readUnicodeNode_, readDotAllNode_, readHasIndicesNode_);
    }

    @Override
    public boolean isAdoptable() {
        // An inlined node has no place of its own in the node tree, so it must not be adopted as a
        // child; its data lives in the host node.
        return false;
    }

    @Override
    public Introspection getIntrospectionData(Node node) {
        // one cache entry holding the list of cached nodes
        ArrayList<Object> cached = new ArrayList<>();
        // Lists the six readers in the same order they are passed to removeStickyFlag.
        cached.add(Arrays.asList(new Object[]{
                readGlobalNode_, 
                readMultilineNode_, 
                readIgnoreCaseNode_, 
                readUnicodeNode_, 
                readDotAllNode_, 
                readHasIndicesNode_}));
        // Describes one specialization, removeStickyFlag, with status byte 1 and the single cache
        // entry built above.
        return Introspection.Provider.create(new Object[]{
            0, new Object[] { "removeStickyFlag", (byte) 1, cached}
        });
    }
}
