/*
 * Empty holder that groups the HostObject node factories under one name.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.dsl.GeneratedBy;

@GeneratedBy(HostObject.class)
final class HostObjectFactory {
}
