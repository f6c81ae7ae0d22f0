/*
 * Wraps a JavaScript node so that an instrumentation probe sees each of its executions. Every
 * execute variant calls onEnter, runs the delegate, and reports the produced value through
 * onReturnValue. When anything is thrown, it asks the probe via onReturnExceptionalOrUnwind what
 * to do, and the answer drives a retry loop. Re-entering runs the delegate again from onEnter, a
 * non-null value becomes the result, and null rethrows the original throwable. The typed variants
 * also report values carried by UnexpectedResultException, and turn probe replacements of the
 * wrong type into a new UnexpectedResultException.
 */
package com.oracle.truffle.js.nodes;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.instrumentation.InstrumentableNode.WrapperNode;
import com.oracle.truffle.api.instrumentation.ProbeNode;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

@GeneratedBy(JavaScriptNode.class)
final class JavaScriptNodeWrapper extends JavaScriptNode implements WrapperNode {
    /**
     * The wrapped node whose evaluation is observed; it is executed on every pass of each loop
     * below.
     */
    @Child private JavaScriptNode delegateNode;
    /**
     * Receives the enter, return and exception events and decides whether execution is re-entered,
     * replaced or rethrown.
     */
    @Child private ProbeNode probeNode;

    JavaScriptNodeWrapper(JavaScriptNode delegateNode, ProbeNode probeNode) {
        this.delegateNode = delegateNode;
        this.probeNode = probeNode;
    }

    @Override
    public JavaScriptNode getDelegateNode() {
        return delegateNode;
    }

    @Override
    public ProbeNode getProbeNode() {
        return probeNode;
    }

    @Override
    public NodeCost getCost() {
        // Reports no cost of its own, so cost reporting attributes nothing to the wrapper itself.
        return NodeCost.NONE;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        Object result;
        boolean isReturnTypeChange;
        for (;;) {
            // Reset on each pass, so a throwable raised by onEnter or by the delegate is reported
            // with false.
            isReturnTypeChange = false;
            try {
                probeNode.onEnter(frame);
                result = delegateNode.execute(frame);
                // Set only after the delegate has produced a value, so a throwable raised inside
                // onReturnValue is reported with true.
                isReturnTypeChange = true;
                probeNode.onReturnValue(frame, result);
                break;
            } catch (Throwable e) {
                Object actionResult = probeNode.onReturnExceptionalOrUnwind(frame, e, isReturnTypeChange);
                // Re-entering loops back to onEnter and evaluates the delegate again with the same
                // frame, possibly many times.
                if (actionResult == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (actionResult != null) {
                    // A non-null value from the probe replaces the result the throwable would have
                    // prevented.
                    result = actionResult;
                    break;
                } else {
                    // Null means the probe did not intervene, so the original throwable propagates
                    // unchanged.
                    throw e;
                }
            }
        }
        return result;
    }

    @Override
    public boolean executeBoolean(VirtualFrame frame) throws UnexpectedResultException {
        boolean result;
        boolean isReturnTypeChange;
        for (;;) {
            isReturnTypeChange = false;
            try {
                try {
                    probeNode.onEnter(frame);
                    result = delegateNode.executeBoolean(frame);
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, result);
                    break;
                } catch (UnexpectedResultException e) {
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, e.getResult());
                    throw e;
                }
            } catch (Throwable e) {
                Object actionResult = probeNode.onReturnExceptionalOrUnwind(frame, e, isReturnTypeChange);
                if (actionResult == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (actionResult instanceof Boolean) {
                    result = (boolean) actionResult;
                    break;
                } else if (actionResult != null) {
                    throw new UnexpectedResultException(actionResult);
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    @Override
    public double executeDouble(VirtualFrame frame) throws UnexpectedResultException {
        double result;
        boolean isReturnTypeChange;
        for (;;) {
            isReturnTypeChange = false;
            try {
                try {
                    probeNode.onEnter(frame);
                    result = delegateNode.executeDouble(frame);
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, result);
                    break;
                } catch (UnexpectedResultException e) {
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, e.getResult());
                    throw e;
                }
            } catch (Throwable e) {
                Object actionResult = probeNode.onReturnExceptionalOrUnwind(frame, e, isReturnTypeChange);
                if (actionResult == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (actionResult instanceof Double) {
                    result = (double) actionResult;
                    break;
                } else if (actionResult != null) {
                    throw new UnexpectedResultException(actionResult);
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    @Override
    public int executeInt(VirtualFrame frame) throws UnexpectedResultException {
        int result;
        boolean isReturnTypeChange;
        for (;;) {
            isReturnTypeChange = false;
            try {
                try {
                    probeNode.onEnter(frame);
                    result = delegateNode.executeInt(frame);
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, result);
                    break;
                } catch (UnexpectedResultException e) {
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, e.getResult());
                    throw e;
                }
            } catch (Throwable e) {
                Object actionResult = probeNode.onReturnExceptionalOrUnwind(frame, e, isReturnTypeChange);
                if (actionResult == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (actionResult instanceof Integer) {
                    result = (int) actionResult;
                    break;
                } else if (actionResult != null) {
                    throw new UnexpectedResultException(actionResult);
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    @Override
    public long executeLong(VirtualFrame frame) throws UnexpectedResultException {
        long result;
        boolean isReturnTypeChange;
        for (;;) {
            isReturnTypeChange = false;
            try {
                try {
                    probeNode.onEnter(frame);
                    result = delegateNode.executeLong(frame);
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, result);
                    break;
                } catch (UnexpectedResultException e) {
                    isReturnTypeChange = true;
                    probeNode.onReturnValue(frame, e.getResult());
                    throw e;
                }
            } catch (Throwable e) {
                Object actionResult = probeNode.onReturnExceptionalOrUnwind(frame, e, isReturnTypeChange);
                if (actionResult == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (actionResult instanceof Long) {
                    result = (long) actionResult;
                    break;
                } else if (actionResult != null) {
                    throw new UnexpectedResultException(actionResult);
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    @Override
    public void executeVoid(VirtualFrame frame) {
        Object result;
        boolean isReturnTypeChange;
        for (;;) {
            isReturnTypeChange = false;
            try {
                probeNode.onEnter(frame);
                // Uses the generic execute rather than a void path, so the probe always receives
                // the value the delegate produced.
                result = delegateNode.execute(frame);
                isReturnTypeChange = true;
                probeNode.onReturnValue(frame, result);
                break;
            } catch (Throwable e) {
                Object actionResult = probeNode.onReturnExceptionalOrUnwind(frame, e, isReturnTypeChange);
                if (actionResult == ProbeNode.UNWIND_ACTION_REENTER) {
                    continue;
                } else if (actionResult != null) {
                    // Any non-null replacement just ends the loop; its value is discarded because
                    // this method returns nothing.
                    break;
                } else {
                    throw e;
                }
            }
        }
    }

}
