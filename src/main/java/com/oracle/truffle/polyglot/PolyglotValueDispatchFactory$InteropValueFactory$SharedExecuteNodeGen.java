/*
 * Creates the inlined shared execute node from an inline target that supplies the host's fields.
 * It also holds the updater that inlined nodes used by cache entries need for the state inside
 * each entry.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(PolyglotValueDispatch.InteropValue.SharedExecuteNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$SharedExecuteNodeGen {

    /**
     * Updater for the state field inside each PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data entry. It is looked up by field name,
     * so renaming that field breaks it.
     */
    static final InlineSupport.StateField DEFAULT0__SHARED_EXECUTE_NODE_DEFAULT0_STATE_0_UPDATER = InlineSupport.StateField.create(PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Default0Data.lookup_(), "default0_state_0_");

    /**
     * The target must supply its fields in exactly this order and size, because the Inlined
     * constructor reads them by index 0 to 4, and the 14 state bits cover two mode flags plus
     * twelve bits for inlined nodes and profiles.
     */
    @NeverDefault
    public static PolyglotValueDispatch.InteropValue.SharedExecuteNode inline(@InlineSupport.RequiredFields({@InlineSupport.RequiredField(value = InlineSupport.StateField.class, bits = 14), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Node.class), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Object.class), @InlineSupport.RequiredField(value = InlineSupport.ReferenceField.class, type = Object.class)}) InlineSupport.InlineTarget target) {
        return new PolyglotValueDispatchFactory.InteropValueFactory.SharedExecuteNodeGen.Inlined(target);
    }

}
