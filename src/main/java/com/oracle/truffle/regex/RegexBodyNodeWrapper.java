/*
 * Wraps a RegexBodyNode for instrumentation. Each execute tells the probe node on entry, on a
 * normal return and on an exception. Depending on the probe's answer, the wrapper runs the
 * delegate again, returns a substitute value or rethrows. The wrapper passes its own node argument
 * to the superclass constructor and keeps the node that really executes as delegateNode.
 */
package com.oracle.truffle.regex;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.instrumentation.InstrumentableNode;
import com.oracle.truffle.api.instrumentation.ProbeNode;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

/** Instrumentation wrapper around a {@link RegexBodyNode}. */
@GeneratedBy(RegexBodyNode.class)
final class RegexBodyNodeWrapper extends RegexBodyNode implements InstrumentableNode.WrapperNode {

    /**
     * The node that does the real work; execute forwards every call to it.
     */
    @Child private RegexBodyNode delegateNode;
    @Child private ProbeNode probeNode;

    RegexBodyNodeWrapper(RegexBodyNode node, RegexBodyNode delegateNode, ProbeNode probeNode) {
        super(node);
        this.delegateNode = delegateNode;
        this.probeNode = probeNode;
    }

    @Override
    public RegexBodyNode getDelegateNode() {
        return delegateNode;
    }

    @Override
    public ProbeNode getProbeNode() {
        return probeNode;
    }


    @Override
    public NodeCost getCost() {
        // Reports no cost of its own, since it only forwards to the delegate.
        return NodeCost.NONE;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        Object returnValue;
        // The loop repeats only when the probe asks to re-enter; then onEnter and the delegate run
        // again from the start.
        while (true) {
            boolean returnTypeSpecializationActive = false;
            try {
                this.probeNode.onEnter(frame);
                returnValue = this.delegateNode.execute(frame);
                // Set only after the delegate has returned, so the probe can tell an exception
                // from onReturnValue apart from one thrown by the delegate.
                returnTypeSpecializationActive = true;
                this.probeNode.onReturnValue(frame, returnValue);
                break;
            } catch (Throwable t) {
                Object result = this.probeNode.onReturnExceptionalOrUnwind(frame, t, returnTypeSpecializationActive);
                if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (result != null) {
                    returnValue = result;
                    break;
                }
                // A null result means no instrument handled the throwable, so it propagates
                // unchanged.
                throw t;
            }
        }
        return returnValue;
    }

}
