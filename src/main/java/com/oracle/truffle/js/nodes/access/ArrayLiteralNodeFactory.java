/*
 * Has no members; it only carries the generated-by link to the array literal node class.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(ArrayLiteralNode.class)
public final class ArrayLiteralNodeFactory {

}
