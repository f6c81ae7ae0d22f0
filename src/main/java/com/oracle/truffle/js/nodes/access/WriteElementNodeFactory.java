/*
 * An empty class tied to WriteElementNode; it declares no members.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(WriteElementNode.class)
public final class WriteElementNodeFactory {}
