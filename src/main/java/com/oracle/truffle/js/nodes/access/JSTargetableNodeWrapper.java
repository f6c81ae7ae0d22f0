/*
 * Wraps one JSTargetableNode so that a ProbeNode sees every run of it, while callers keep using
 * the usual JSTargetableNode execute methods. Each execute method tells the probe on entry,
 * forwards to the matching method of the delegate, then reports either the returned value or the
 * thrown Throwable to the probe. The probe's answer to a throw decides the outcome: reenter the
 * delegate, return a value it supplies, or let the original throwable propagate. The typed
 * variants also report a value carried by UnexpectedResultException as a normal return before
 * rethrowing it.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.instrumentation.InstrumentableNode.WrapperNode;
import com.oracle.truffle.api.instrumentation.ProbeNode;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

/**
 * Its reported cost is NONE, and it holds the wrapped node and the probe as its two children, so
 * it adds no behaviour of its own beyond the probe callbacks.
 */
@GeneratedBy(JSTargetableNode.class)
final class JSTargetableNodeWrapper extends JSTargetableNode implements WrapperNode {
              /**
               * The wrapped node, which does the real work. Every execute method below forwards to
               * it, and getDelegateNode hands it back to callers.
               */
              @Child private JSTargetableNode delegateNode;
              /**
               * Receives enter, return and exception events for each run of the delegate. It is
               * also asked what to do after a failure.
               */
              @Child private ProbeNode probeNode;

              /**
               * Both arguments are stored as children, so neither is copied and the wrapper runs
               * exactly the node it is given.
               */
              JSTargetableNodeWrapper(JSTargetableNode delegateNode, ProbeNode probeNode) {
                  this.delegateNode = delegateNode;
                  this.probeNode = probeNode;
              }

              public JSTargetableNode getDelegateNode() {
                  return delegateNode;
              }

              public ProbeNode getProbeNode() {
                  return probeNode;
              }

              public NodeCost getCost() {
                  return NodeCost.NONE;
              }

              /**
               * The loop exists only for the reenter case. Each pass clears hasReturned and calls
               * onEnter again, so a reentered run is reported as a fresh entry.
               */
              public Object execute(VirtualFrame frame) {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          probeNode.onEnter(frame);
                          Object result = delegateNode.execute(frame);
                          // This is set right after the delegate returns, so a throw from
                          // onReturnValue reaches the probe with hasReturned true and is not
                          // mistaken for a failure of the delegate.
                          hasReturned = true;
                          probeNode.onReturnValue(frame, result);
                          return result;
                      } catch (Throwable t) {
                          // The probe's answer has three meanings. UNWIND_ACTION_REENTER runs the
                          // delegate again, a non-null object becomes the result, and null
                          // rethrows t unchanged.
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result != null) {
                              return result;
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Follows the execute protocol, but the delegate's boolean fast path may throw
               * UnexpectedResultException when the value is not a boolean. The inner catch treats
               * that as a normal return carrying the boxed value. For example, a delegate yielding
               * the string "a" is reported through onReturnValue("a").
               */
              public boolean executeBoolean(VirtualFrame frame) throws UnexpectedResultException {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          try {
                              probeNode.onEnter(frame);
                              boolean result = delegateNode.executeBoolean(frame);
                              hasReturned = true;
                              probeNode.onReturnValue(frame, result);
                              return result;
                          } catch (UnexpectedResultException ex) {
                              // The exception is then rethrown into the outer catch with
                              // hasReturned true. If the probe answers null there, the caller
                              // receives the same UnexpectedResultException and can still use its
                              // boxed value.
                              hasReturned = true;
                              probeNode.onReturnValue(frame, ex.getResult());
                              throw ex;
                          }
                      } catch (Throwable t) {
                          // This also runs for UnexpectedResultException rethrown above, so the
                          // probe is consulted on every throw, including a plain type miss.
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result instanceof Boolean) {
                              return (boolean) result;
                          } else if (result != null) {
                              throw new UnexpectedResultException(result);
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Same protocol as executeBoolean, with double as the fast path. A replacement value
               * is returned directly only when it is a Double, so an Integer 3 from the probe
               * arrives as an UnexpectedResultException holding 3, not as 3.0.
               */
              public double executeDouble(VirtualFrame frame) throws UnexpectedResultException {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          try {
                              probeNode.onEnter(frame);
                              double result = delegateNode.executeDouble(frame);
                              hasReturned = true;
                              probeNode.onReturnValue(frame, result);
                              return result;
                          } catch (UnexpectedResultException ex) {
                              hasReturned = true;
                              probeNode.onReturnValue(frame, ex.getResult());
                              throw ex;
                          }
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result instanceof Double) {
                              return (double) result;
                          } else if (result != null) {
                              throw new UnexpectedResultException(result);
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Same protocol with int. Suppose the delegate produces 2.5: it throws
               * UnexpectedResultException(2.5), the probe sees onReturnValue(2.5), and, with a
               * null answer, the caller gets that exception back. If the probe instead supplies
               * Integer 7, the method returns 7.
               */
              public int executeInt(VirtualFrame frame) throws UnexpectedResultException {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          try {
                              probeNode.onEnter(frame);
                              int result = delegateNode.executeInt(frame);
                              hasReturned = true;
                              probeNode.onReturnValue(frame, result);
                              return result;
                          } catch (UnexpectedResultException ex) {
                              hasReturned = true;
                              probeNode.onReturnValue(frame, ex.getResult());
                              throw ex;
                          }
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result instanceof Integer) {
                              return (int) result;
                          } else if (result != null) {
                              throw new UnexpectedResultException(result);
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Same protocol with long. A replacement returns directly only when it is a Long, so
               * an Integer from the probe is passed back through UnexpectedResultException and not
               * widened.
               */
              public long executeLong(VirtualFrame frame) throws UnexpectedResultException {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          try {
                              probeNode.onEnter(frame);
                              long result = delegateNode.executeLong(frame);
                              hasReturned = true;
                              probeNode.onReturnValue(frame, result);
                              return result;
                          } catch (UnexpectedResultException ex) {
                              hasReturned = true;
                              probeNode.onReturnValue(frame, ex.getResult());
                              throw ex;
                          }
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result instanceof Long) {
                              return (long) result;
                          } else if (result != null) {
                              throw new UnexpectedResultException(result);
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Runs the delegate through its generic execute and reports that value to the probe,
               * but returns nothing to the caller.
               */
              public void executeVoid(VirtualFrame frame) {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          probeNode.onEnter(frame);
                          Object result = delegateNode.execute(frame);
                          hasReturned = true;
                          probeNode.onReturnValue(frame, result);
                          return;
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result != null) {
                              // Any non-null replacement from the probe means the throw is
                              // handled. Since there is no result to give back, the value itself
                              // is dropped.
                              return;
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Forwards the target object arg1Value unchanged to the delegate's
               * executeDoubleWithTarget. The probe callbacks get only the frame, never the target.
               * Otherwise this follows executeDouble, including the Double check on a replacement
               * value.
               */
              public double executeDoubleWithTarget(VirtualFrame frame, Object arg1Value) throws UnexpectedResultException {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          try {
                              probeNode.onEnter(frame);
                              double result = delegateNode.executeDoubleWithTarget(frame, arg1Value);
                              hasReturned = true;
                              probeNode.onReturnValue(frame, result);
                              return result;
                          } catch (UnexpectedResultException ex) {
                              hasReturned = true;
                              probeNode.onReturnValue(frame, ex.getResult());
                              throw ex;
                          }
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result instanceof Double) {
                              return (double) result;
                          } else if (result != null) {
                              throw new UnexpectedResultException(result);
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Target-taking form of executeInt. arg1Value is passed through untouched, and only
               * an Integer replacement returns as a primitive. A reentered run sends the same
               * target again.
               */
              public int executeIntWithTarget(VirtualFrame frame, Object arg1Value) throws UnexpectedResultException {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          try {
                              probeNode.onEnter(frame);
                              int result = delegateNode.executeIntWithTarget(frame, arg1Value);
                              hasReturned = true;
                              probeNode.onReturnValue(frame, result);
                              return result;
                          } catch (UnexpectedResultException ex) {
                              hasReturned = true;
                              probeNode.onReturnValue(frame, ex.getResult());
                              throw ex;
                          }
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              continue; // retry
                          } else if (result instanceof Integer) {
                              return (int) result;
                          } else if (result != null) {
                              throw new UnexpectedResultException(result);
                          } else {
                              throw t;
                          }
                      }
                  }
              }

              /**
               * Generic target-taking entry. Because the return type is Object, any non-null
               * replacement from the probe is returned as it is, with no type check and no
               * UnexpectedResultException.
               */
              public Object executeWithTarget(VirtualFrame frame, Object arg1Value) {
                  for (;;) {
                      boolean hasReturned = false;
                      try {
                          probeNode.onEnter(frame);
                          Object result = delegateNode.executeWithTarget(frame, arg1Value);
                          hasReturned = true;
                          probeNode.onReturnValue(frame, result);
                          return result;
                      } catch (Throwable t) {
                          Object result = probeNode.onReturnExceptionalOrUnwind(frame, t, hasReturned);
                          if (result == ProbeNode.UNWIND_ACTION_REENTER) {
                              // A reentered run passes the same arg1Value again. The delegate sees
                              // the same inputs as on the first attempt, apart from any frame
                              // changes made in between.
                              continue; // retry
                          } else if (result != null) {
                              return result;
                          } else {
                              throw t;
                          }
                      }
                  }
              }

          }
