/*
 * Builds the decorator context object for one class element by choosing among fifteen
 * specializations, keyed on the element kind (method, field, auto-accessor, getter or setter) and
 * on the inherited isPrivate flag. executeContext tests the bits of state_0_ in a fixed order and
 * calls the matching do* method with its stored data; when none matches it leaves compiled code
 * and calls executeAndSpecialize, which builds the data, sets a bit and runs the same do* method.
 * Public kinds first keep up to three entries keyed by element name, then switch to a
 * name-independent variant. Private kinds store one data object each.
 */
package com.oracle.truffle.js.decorators;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.Introspection;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.ExplodeLoop;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.strings.TruffleString;
import com.oracle.truffle.js.nodes.access.PropertySetNode;
import com.oracle.truffle.js.nodes.access.ScopeFrameNode;
import com.oracle.truffle.js.nodes.function.ClassElementDefinitionRecord;
import com.oracle.truffle.js.runtime.JSContext;
import com.oracle.truffle.js.runtime.builtins.JSFunctionData;
import com.oracle.truffle.js.runtime.objects.JSObject;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The superclass supplies isPrivate, context, nameEquals, getName, the do* methods and the static
 * helpers used as cache initializers. This class only decides which do* method runs and keeps the
 * values each one needs. Instances come only from the static create method, because the
 * constructor is private.
 */
@GeneratedBy(CreateDecoratorContextObjectNode.class)
public final class CreateDecoratorContextObjectNodeGen extends CreateDecoratorContextObjectNode implements Introspection.Provider {

    /**
     * Field handles over the five public list heads. They allow getVolatile reads and
     * compareAndSet writes, so two threads that specialize the same node at once do not overwrite
     * each other's new entry. Each handle finds its field by the string name, so renaming one of
     * those fields means changing the matching string too.
     */
    static final InlineSupport.ReferenceField<CreateDecoratorContextObjectNodeGen.PublicMethodCachedData> PUBLIC_METHOD_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                    "publicMethodCached_cache", CreateDecoratorContextObjectNodeGen.PublicMethodCachedData.class);
    static final InlineSupport.ReferenceField<CreateDecoratorContextObjectNodeGen.PublicFieldCachedData> PUBLIC_FIELD_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                    "publicFieldCached_cache", CreateDecoratorContextObjectNodeGen.PublicFieldCachedData.class);
    static final InlineSupport.ReferenceField<CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData> PUBLIC_AUTO_ACCESSOR_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(
                    MethodHandles.lookup(), "publicAutoAccessorCached_cache", CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData.class);
    static final InlineSupport.ReferenceField<CreateDecoratorContextObjectNodeGen.PublicGetterCachedData> PUBLIC_GETTER_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                    "publicGetterCached_cache", CreateDecoratorContextObjectNodeGen.PublicGetterCachedData.class);
    static final InlineSupport.ReferenceField<CreateDecoratorContextObjectNodeGen.PublicSetterCachedData> PUBLIC_SETTER_CACHED_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(),
                    "publicSetterCached_cache", CreateDecoratorContextObjectNodeGen.PublicSetterCachedData.class);
    /**
     * Bit set of active specializations, one bit each in declaration order: 0x1/0x2/0x4 method
     * cached, uncached and private; 0x8/0x10/0x20 field; 0x40/0x80/0x100 auto-accessor;
     * 0x200/0x400/0x800 getter; 0x1000/0x2000/0x4000 setter. Zero means nothing has been
     * specialized yet. Because it is compilation-final, compiled code treats it as a constant, so
     * every change to it comes after an invalidation.
     */
    @CompilationFinal private int state_0_;
    /**
     * One string-equality node shared by all five name-keyed public variants. It is created on the
     * first cached insertion of any kind and then reused, so a node that caches method names and
     * field names compares both with this same instance.
     */
    @Child private TruffleString.EqualNode strEq;
    /**
     * One property-set node that writes the hidden ELEMENT_RECORD_KEY property, shared by the five
     * name-independent public variants. It is created at most once per node, when the first of
     * those variants becomes active.
     */
    @Child private PropertySetNode setElementRecord;
    /**
     * Generic getter function data shared by the uncached method, field, auto-accessor and getter
     * variants. It does not depend on the element name, so one instance serves every element that
     * reaches those variants. It is set at most once.
     */
    @CompilationFinal private JSFunctionData propertyGetterUncached;
    /**
     * Generic setter function data shared by the uncached field, auto-accessor and setter
     * variants. Method and getter elements never use it, so it stays null on a node that has only
     * seen those kinds.
     */
    @CompilationFinal private JSFunctionData propertySetterUncached;
    /**
     * Head of a singly linked list of method entries, newest first, each holding a cached name and
     * its getter function data. It grows only by compareAndSet and is set back to null when the
     * uncached method variant takes over.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private CreateDecoratorContextObjectNodeGen.PublicMethodCachedData publicMethodCached_cache;
    /**
     * Data for the private method variant. It is written once, after its fields are filled in, and
     * is not keyed by name.
     */
    @CompilationFinal private CreateDecoratorContextObjectNodeGen.PrivateMethodData privateMethod_cache;
    @CompilationFinal @InlineSupport.UnsafeAccessedField private CreateDecoratorContextObjectNodeGen.PublicFieldCachedData publicFieldCached_cache;
    /**
     * Unlike the other private data holders this one is a child node, because it owns its own
     * property-set node for the backing storage key and that node has to be adopted into the tree
     * through it.
     */
    @Child private CreateDecoratorContextObjectNodeGen.PrivateFieldData privateField_cache;
    @CompilationFinal @InlineSupport.UnsafeAccessedField private CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData publicAutoAccessorCached_cache;
    @CompilationFinal private CreateDecoratorContextObjectNodeGen.PrivateAutoAccessorData privateAutoAccessor_cache;
    @CompilationFinal @InlineSupport.UnsafeAccessedField private CreateDecoratorContextObjectNodeGen.PublicGetterCachedData publicGetterCached_cache;
    @CompilationFinal private CreateDecoratorContextObjectNodeGen.PrivateGetterData privateGetter_cache;
    @CompilationFinal @InlineSupport.UnsafeAccessedField private CreateDecoratorContextObjectNodeGen.PublicSetterCachedData publicSetterCached_cache;
    @CompilationFinal private CreateDecoratorContextObjectNodeGen.PrivateSetterData privateSetter_cache;

    /**
     * Private so that every instance is built through create. It only forwards the construction
     * parameters to the superclass; all specialization fields start null and state_0_ starts at
     * zero.
     */
    private CreateDecoratorContextObjectNodeGen(JSContext context, boolean isStatic, boolean isAnonymous, ScopeFrameNode scopeFrameNode, int parameterCount, int privateBrandCount, boolean inParameterPreamble) {
        super(context, isStatic, isAnonymous, scopeFrameNode, parameterCount, privateBrandCount, inParameterPreamble);
    }

    /**
     * ExplodeLoop makes partial evaluation unroll the list walks below. They stay short because
     * each name-keyed list holds at most three entries. Checks run in declaration order and the
     * first match returns, so a method element never reaches the field, auto-accessor, getter or
     * setter checks.
     */
    @ExplodeLoop
    @Override
    public JSObject executeContext(VirtualFrame frameValue, ClassElementDefinitionRecord elementRecord, Object home, CreateDecoratorContextObjectNode.DecorationState state) {
        // The state is read once into a local so that every test in this call sees the same
        // snapshot, even if another thread specializes the node meanwhile.
        int state_0 = state_0_;
        // A zero state means no specialization exists yet, so every test would fail. Skipping them
        // goes straight to specialization.
        if ((state_0 != 0)) {
            // Name-keyed method path. It walks the list and returns on the first entry whose
            // cached name equals the element key under strEq. If no entry matches, control falls
            // through to the later checks and, if those also miss, to specialization, which may
            // add an entry for the new name.
            if ((state_0 & 0x1) != 0 /* is-active doPublicMethodCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData) */) {
                // The isPrivate guard is only asserted here, not tested. It is treated as fixed
                // for this node, so the state bit alone stands for it on the fast path.
                assert DSLSupport.assertIdempotence(!isPrivate);
                if (elementRecord.isMethod()) {
                    CreateDecoratorContextObjectNodeGen.PublicMethodCachedData s2_ = this.publicMethodCached_cache;
                    while (s2_ != null) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            // strEq is read from the field on each iteration and checked for null,
                            // because an entry may be seen through the list before the shared
                            // field. Insertion stores strEq before it publishes an entry, so a
                            // match needs both.
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s2_.cachedName_)) {
                                // The cached name is passed on, not the element's own key. The two
                                // are equal under strEq, since the guard just held.
                                return doPublicMethodCached(frameValue, elementRecord, home, state, s2_.cachedName_, strEq__, s2_.valueGetterFunctionData_);
                            }
                        }
                        s2_ = s2_.next_;
                    }
                }
            }
            // Name-independent method path. Any method element is accepted without a key
            // comparison. The shared set node and the getter data are read and checked for null
            // because they are published separately from the state bit.
            if ((state_0 & 0x2) != 0 /* is-active doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */) {
                PropertySetNode setElementRecord__ = this.setElementRecord;
                if (setElementRecord__ != null) {
                    JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
                    if (propertyGetterUncached__ != null) {
                        assert DSLSupport.assertIdempotence(!isPrivate);
                        if (elementRecord.isMethod()) {
                            return doPublicMethodUncached(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__);
                        }
                    }
                }
            }
            // Private method path. Its data has no name check, so every private method on this
            // node reuses the description and getter data computed for the first one. Only the
            // element kind is tested at run time.
            if ((state_0 & 0x4) != 0 /* is-active doPrivateMethod(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */) {
                CreateDecoratorContextObjectNodeGen.PrivateMethodData s5_ = this.privateMethod_cache;
                if (s5_ != null) {
                    assert DSLSupport.assertIdempotence(isPrivate);
                    if (elementRecord.isMethod()) {
                        return doPrivateMethod(frameValue, elementRecord, home, state, s5_.description_, s5_.valueGetterFunctionData_);
                    }
                }
            }
            // Name-keyed field path. It works like the method list, but each entry carries both
            // getter and setter function data built for its name.
            if ((state_0 & 0x8) != 0 /* is-active doPublicFieldCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData) */) {
                assert DSLSupport.assertIdempotence(!isPrivate);
                if (elementRecord.isField()) {
                    CreateDecoratorContextObjectNodeGen.PublicFieldCachedData s8_ = this.publicFieldCached_cache;
                    while (s8_ != null) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s8_.cachedName_)) {
                                return doPublicFieldCached(frameValue, elementRecord, home, state, s8_.cachedName_, strEq__, s8_.valueGetterFunctionData_, s8_.valueSetterFunctionData_);
                            }
                        }
                        s8_ = s8_.next_;
                    }
                }
            }
            // Name-independent field path. It needs all three shared values: the element-record
            // set node, the generic getter and the generic setter. A null in any of them makes it
            // fall through to specialization.
            if ((state_0 & 0x10) != 0 /* is-active doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */) {
                PropertySetNode setElementRecord__ = this.setElementRecord;
                if (setElementRecord__ != null) {
                    JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
                    if (propertyGetterUncached__ != null) {
                        JSFunctionData propertySetterUncached__ = this.propertySetterUncached;
                        if (propertySetterUncached__ != null) {
                            assert DSLSupport.assertIdempotence(!isPrivate);
                            if (elementRecord.isField()) {
                                return doPublicFieldUncached(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__, propertySetterUncached__);
                            }
                        }
                    }
                }
            }
            // Private field path. Besides the description and the two function data it passes the
            // data node's own property-set node, which writes the hidden backing storage key.
            if ((state_0 & 0x20) != 0 /* is-active doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData) */) {
                CreateDecoratorContextObjectNodeGen.PrivateFieldData s11_ = this.privateField_cache;
                if (s11_ != null) {
                    assert DSLSupport.assertIdempotence(isPrivate);
                    if (elementRecord.isField()) {
                        return doPrivateField(frameValue, elementRecord, home, state, s11_.description_, s11_.setStorageKeyNode_, s11_.valueGetterFunctionData_, s11_.valueSetterFunctionData_);
                    }
                }
            }
            // Name-keyed auto-accessor path. Its entries hold getter and setter data like the
            // field entries, but they live in a separate list and are gated by isAutoAccessor.
            if ((state_0 & 0x40) != 0 /* is-active doPublicAutoAccessorCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData) */) {
                assert DSLSupport.assertIdempotence(!isPrivate);
                if (elementRecord.isAutoAccessor()) {
                    CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData s14_ = this.publicAutoAccessorCached_cache;
                    while (s14_ != null) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s14_.cachedName_)) {
                                return doPublicAutoAccessorCached(frameValue, elementRecord, home, state, s14_.cachedName_, strEq__, s14_.valueGetterFunctionData_, s14_.valueSetterFunctionData_);
                            }
                        }
                        s14_ = s14_.next_;
                    }
                }
            }
            // Name-independent auto-accessor path, using the same three shared values as the
            // uncached field path.
            if ((state_0 & 0x80) != 0 /* is-active doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */) {
                PropertySetNode setElementRecord__ = this.setElementRecord;
                if (setElementRecord__ != null) {
                    JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
                    if (propertyGetterUncached__ != null) {
                        JSFunctionData propertySetterUncached__ = this.propertySetterUncached;
                        if (propertySetterUncached__ != null) {
                            assert DSLSupport.assertIdempotence(!isPrivate);
                            if (elementRecord.isAutoAccessor()) {
                                return doPublicAutoAccessor(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__, propertySetterUncached__);
                            }
                        }
                    }
                }
            }
            // Private auto-accessor path. Its getter and setter data come from the
            // private-accessor helpers, not from the private field helpers.
            if ((state_0 & 0x100) != 0 /* is-active doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData) */) {
                CreateDecoratorContextObjectNodeGen.PrivateAutoAccessorData s17_ = this.privateAutoAccessor_cache;
                if (s17_ != null) {
                    assert DSLSupport.assertIdempotence(isPrivate);
                    if (elementRecord.isAutoAccessor()) {
                        return doPrivateAutoAccessor(frameValue, elementRecord, home, state, s17_.description_, s17_.valueGetterFunctionData_, s17_.valueSetterFunctionData_);
                    }
                }
            }
            // Name-keyed getter path. Its entries carry only getter function data, since a getter
            // element gets no setter.
            if ((state_0 & 0x200) != 0 /* is-active doPublicGetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData) */) {
                assert DSLSupport.assertIdempotence(!isPrivate);
                if (elementRecord.isGetter()) {
                    CreateDecoratorContextObjectNodeGen.PublicGetterCachedData s20_ = this.publicGetterCached_cache;
                    while (s20_ != null) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s20_.cachedName_)) {
                                return doPublicGetterCached(frameValue, elementRecord, home, state, s20_.cachedName_, strEq__, s20_.valueGetterFunctionData_);
                            }
                        }
                        s20_ = s20_.next_;
                    }
                }
            }
            // Name-independent getter path. It needs the element-record set node and the generic
            // getter, but not the generic setter.
            if ((state_0 & 0x400) != 0 /* is-active doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */) {
                PropertySetNode setElementRecord__ = this.setElementRecord;
                if (setElementRecord__ != null) {
                    JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
                    if (propertyGetterUncached__ != null) {
                        assert DSLSupport.assertIdempotence(!isPrivate);
                        if (elementRecord.isGetter()) {
                            return doPublicGetterUncached(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__);
                        }
                    }
                }
            }
            // Private getter path, carrying only a description and getter data.
            if ((state_0 & 0x800) != 0 /* is-active doPrivateGetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */) {
                CreateDecoratorContextObjectNodeGen.PrivateGetterData s23_ = this.privateGetter_cache;
                if (s23_ != null) {
                    assert DSLSupport.assertIdempotence(isPrivate);
                    if (elementRecord.isGetter()) {
                        return doPrivateGetter(frameValue, elementRecord, home, state, s23_.description_, s23_.valueGetterFunctionData_);
                    }
                }
            }
            // Name-keyed setter path. Its entries carry only setter function data.
            if ((state_0 & 0x1000) != 0 /* is-active doPublicSetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData) */) {
                assert DSLSupport.assertIdempotence(!isPrivate);
                if (elementRecord.isSetter()) {
                    CreateDecoratorContextObjectNodeGen.PublicSetterCachedData s26_ = this.publicSetterCached_cache;
                    while (s26_ != null) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s26_.cachedName_)) {
                                return doPublicSetterCached(frameValue, elementRecord, home, state, s26_.cachedName_, strEq__, s26_.valueSetterFunctionData_);
                            }
                        }
                        s26_ = s26_.next_;
                    }
                }
            }
            // Name-independent setter path. It reads the generic setter and not the generic
            // getter, the reverse of the getter path above.
            if ((state_0 & 0x2000) != 0 /* is-active doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */) {
                PropertySetNode setElementRecord__ = this.setElementRecord;
                if (setElementRecord__ != null) {
                    JSFunctionData propertySetterUncached__ = this.propertySetterUncached;
                    if (propertySetterUncached__ != null) {
                        assert DSLSupport.assertIdempotence(!isPrivate);
                        if (elementRecord.isSetter()) {
                            return doPublicSetterUncached(frameValue, elementRecord, home, state, setElementRecord__, propertySetterUncached__);
                        }
                    }
                }
            }
            // Private setter path. It is the last check, so an element of no known kind always
            // ends in specialization.
            if ((state_0 & 0x4000) != 0 /* is-active doPrivateSetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */) {
                CreateDecoratorContextObjectNodeGen.PrivateSetterData s29_ = this.privateSetter_cache;
                if (s29_ != null) {
                    assert DSLSupport.assertIdempotence(isPrivate);
                    if (elementRecord.isSetter()) {
                        return doPrivateSetter(frameValue, elementRecord, home, state, s29_.description_, s29_.valueSetterFunctionData_);
                    }
                }
            }
        }
        // No active specialization accepted this element. Compiled code that folded the old
        // state_0_ and caches is discarded before they change, and the rest runs in the
        // interpreter.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        // The result of the newly chosen specialization is returned directly, so this call costs
        // the specialization work once and later calls take the fast path.
        return executeAndSpecialize(frameValue, elementRecord, home, state);
    }

    /**
     * Tries the specializations in the same order as executeContext. Every branch that applies
     * ends in a return, so one call adds at most one specialization or one list entry. The state
     * is re-read from the field, because another thread may have changed it since the fast path's
     * snapshot.
     */
    private JSObject executeAndSpecialize(VirtualFrame frameValue, ClassElementDefinitionRecord elementRecord, Object home, CreateDecoratorContextObjectNode.DecorationState state) {
        int state_0 = state_0_;
        // The name-keyed method list is used only while the uncached method bit is clear. Once 0x2
        // is set, new method names no longer get entries and go straight to the uncached branch
        // below.
        if ((state_0 & 0x2) == 0 /* is-not doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */ && !(isPrivate) && elementRecord.isMethod()) {
            // The outer loop repeats only when the compareAndSet on the list head fails. Every
            // other path through it returns or breaks.
            while (true) {
                int count0_ = 0;
                // The volatile read sees entries that other threads have published. The value is
                // also kept as origin, the expected value for the later compareAndSet.
                CreateDecoratorContextObjectNodeGen.PublicMethodCachedData s2_ = PUBLIC_METHOD_CACHED_CACHE_UPDATER.getVolatile(this);
                CreateDecoratorContextObjectNodeGen.PublicMethodCachedData s2__origin_ = s2_;
                if (s2_ != null) {
                    // Scans the list for the key while counting the entries passed. For a list of
                    // names "c","b","a" (newest first) and key "d", no entry matches, count0_ ends
                    // at 3 and s2_ ends null.
                    while (true) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s2_.cachedName_)) {
                                break;
                            }
                        }
                        count0_++;
                        s2_ = s2_.next_;
                        if (s2_ == null) {
                            break;
                        }
                    }
                }
                // No entry matched, so a new entry for the element key is considered, after making
                // sure the shared strEq exists.
                if (s2_ == null) {
                    Object cachedName__ = elementRecord.getKey();
                    TruffleString.EqualNode strEq__ = this.strEq;
                    if (strEq__ == null) {
                        // insert adopts the new equality node as a child of this node. A null
                        // result is rejected because null marks the shared field as not yet
                        // initialized.
                        strEq__ = super.insert(TruffleString.EqualNode.create());
                        if (strEq__ == null) {
                            throw new IllegalStateException("Specialization 'doPublicMethodCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)' contains a shared cache with name 'strEq' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    // The guard is checked against the freshly read key, and the list may hold at
                    // most three entries. With names "a","b","c" already cached, count0_ is 3 for
                    // "d", the test fails, no entry is added and the uncached branch takes over.
                    if (CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, cachedName__) && count0_ < (3)) {
                        // The new entry links to origin, so it becomes the new head and the older
                        // entries stay reachable behind it.
                        s2_ = new CreateDecoratorContextObjectNodeGen.PublicMethodCachedData(s2__origin_);
                        s2_.cachedName_ = cachedName__;
                        // strEq is stored before the entry is published, so a fast-path reader
                        // that finds the entry also finds the comparison node.
                        if (this.strEq == null) {
                            this.strEq = strEq__;
                        }
                        // Getter function data built for this specific name. A null from the
                        // helper is rejected, because the cache cannot hold a default value.
                        JSFunctionData valueGetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertyGetterCached(cachedName__, context));
                        Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPublicMethodCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s2_.valueGetterFunctionData_ = valueGetterFunctionData__;
                        // A failed compareAndSet means another thread changed the list head. The
                        // loop restarts, re-reads the head and rescans, so a name added
                        // concurrently is found instead of being added twice.
                        if (!PUBLIC_METHOD_CACHED_CACHE_UPDATER.compareAndSet(this, s2__origin_, s2_)) {
                            continue;
                        }
                        // The cached bit is set only after the entry is published, so a fast-path
                        // reader that sees the bit already finds a non-empty list.
                        state_0 = state_0 | 0x1;
                        state_0_ = state_0;
                    }
                }
                // s2_ is non-null when an existing entry matched or a new one was added. It is
                // null when the limit was reached or the guard failed, and then the break leads to
                // the uncached method branch.
                if (s2_ != null) {
                    return doPublicMethodCached(frameValue, elementRecord, home, state, s2_.cachedName_, this.strEq, s2_.valueGetterFunctionData_);
                }
                break;
            }
        }
        // Name-independent method branch. It is reached when the list is full, when the guard
        // failed, or when 0x2 is already set but the fast path could not use it.
        if (!(isPrivate) && elementRecord.isMethod()) {
            PropertySetNode setElementRecord__ = this.setElementRecord;
            if (setElementRecord__ == null) {
                // Creates the shared node that stores the element record under the hidden
                // ELEMENT_RECORD_KEY property, adopted as a child of this node.
                setElementRecord__ = super.insert(PropertySetNode.createSetHidden(CreateDecoratorContextObjectNode.ELEMENT_RECORD_KEY, context));
                if (setElementRecord__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)' contains a shared cache with name 'setElementRecord' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // The fence orders the adopted node's own writes before its reference becomes visible,
            // so a thread that reads the field without locking sees an initialized node. The field
            // is written only if still null, so an existing instance is kept.
            if (this.setElementRecord == null) {
                VarHandle.storeStoreFence();
                this.setElementRecord = setElementRecord__;
            }
            JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
            if (propertyGetterUncached__ == null) {
                // Generic getter data built from the context alone, independent of the element
                // name, so one instance serves every method element.
                propertyGetterUncached__ = CreateDecoratorContextObjectNode.createGetterFromPropertyUncached(context);
                if (propertyGetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)' contains a shared cache with name 'valueGetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.propertyGetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertyGetterUncached = propertyGetterUncached__;
            }
            // The name-keyed list is dropped, freeing its entries, and the fast path no longer
            // walks it for method elements.
            publicMethodCached_cache = null;
            // Replaces the cached method bit with the uncached one and keeps every other bit. With
            // state 0x21, (0x21 & 0xfffffffe) | 0x2 gives 0x22.
            this.state_0_ = state_0 = (state_0 & 0xfffffffe) | 0x2 /* add-active doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */;
            return doPublicMethodUncached(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__);
        }
        // Private method branch. There is no list and no limit, and the data is built once from
        // this element's key.
        if (isPrivate && elementRecord.isMethod()) {
            CreateDecoratorContextObjectNodeGen.PrivateMethodData s5_ = new CreateDecoratorContextObjectNodeGen.PrivateMethodData();
            // getName derives the description from the element key. A null description is
            // rejected.
            Object description__ = (getName(elementRecord.getKey()));
            Objects.requireNonNull(description__, "Specialization 'doPrivateMethod(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)' cache 'description' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s5_.description_ = description__;
            // Getter data from the private method-or-accessor helper, an instance method with no
            // arguments, unlike the static helpers taking context.
            JSFunctionData valueGetterFunctionData__ = (createGetterForPrivateMethodOrAccessor());
            Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPrivateMethod(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s5_.valueGetterFunctionData_ = valueGetterFunctionData__;
            // Every field of the data object is written before the fence, so a fast-path reader of
            // privateMethod_cache never sees a half-filled object.
            VarHandle.storeStoreFence();
            this.privateMethod_cache = s5_;
            // The bit is added without clearing others, so several kinds can be active together. A
            // node that has seen a private method and then a private field ends with 0x4 | 0x20 =
            // 0x24.
            this.state_0_ = state_0 = state_0 | 0x4 /* add-active doPrivateMethod(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */;
            return doPrivateMethod(frameValue, elementRecord, home, state, description__, valueGetterFunctionData__);
        }
        // Name-keyed field list, used only while the uncached field bit 0x10 is clear. The same
        // three-entry limit and compareAndSet retry apply as for methods.
        if ((state_0 & 0x10) == 0 /* is-not doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */ && !(isPrivate) && elementRecord.isField()) {
            while (true) {
                int count0_ = 0;
                CreateDecoratorContextObjectNodeGen.PublicFieldCachedData s8_ = PUBLIC_FIELD_CACHED_CACHE_UPDATER.getVolatile(this);
                CreateDecoratorContextObjectNodeGen.PublicFieldCachedData s8__origin_ = s8_;
                if (s8_ != null) {
                    while (true) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s8_.cachedName_)) {
                                break;
                            }
                        }
                        count0_++;
                        s8_ = s8_.next_;
                        if (s8_ == null) {
                            break;
                        }
                    }
                }
                if (s8_ == null) {
                    Object cachedName__ = elementRecord.getKey();
                    TruffleString.EqualNode strEq__ = this.strEq;
                    if (strEq__ == null) {
                        strEq__ = super.insert(TruffleString.EqualNode.create());
                        if (strEq__ == null) {
                            throw new IllegalStateException("Specialization 'doPublicFieldCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'strEq' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    // A field entry is added only if the key passes the guard and fewer than three
                    // field entries exist. The method list does not count toward this limit.
                    if (CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, cachedName__) && count0_ < (3)) {
                        s8_ = new CreateDecoratorContextObjectNodeGen.PublicFieldCachedData(s8__origin_);
                        s8_.cachedName_ = cachedName__;
                        if (this.strEq == null) {
                            this.strEq = strEq__;
                        }
                        // A field entry needs both directions, so getter data and then setter data
                        // are built for the same cached name, each rejected if null.
                        JSFunctionData valueGetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertyGetterCached(cachedName__, context));
                        Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPublicFieldCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s8_.valueGetterFunctionData_ = valueGetterFunctionData__;
                        JSFunctionData valueSetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertySetterCached(cachedName__, context));
                        Objects.requireNonNull(valueSetterFunctionData__, "Specialization 'doPublicFieldCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)' cache 'valueSetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s8_.valueSetterFunctionData_ = valueSetterFunctionData__;
                        // Publishes the entry by compareAndSet on the field list head. On failure
                        // the loop rescans, as for methods.
                        if (!PUBLIC_FIELD_CACHED_CACHE_UPDATER.compareAndSet(this, s8__origin_, s8_)) {
                            continue;
                        }
                        // Marks the name-keyed field variant active after publication.
                        state_0 = state_0 | 0x8;
                        state_0_ = state_0;
                    }
                }
                // Runs the field variant with the matched or new entry. A null entry means the
                // limit or guard stopped insertion, and the break leads to the uncached field
                // branch.
                if (s8_ != null) {
                    return doPublicFieldCached(frameValue, elementRecord, home, state, s8_.cachedName_, this.strEq, s8_.valueGetterFunctionData_, s8_.valueSetterFunctionData_);
                }
                break;
            }
        }
        // Name-independent field branch. It reuses any shared set node and getter data already
        // made by another uncached kind and creates only the values still missing.
        if (!(isPrivate) && elementRecord.isField()) {
            PropertySetNode setElementRecord__ = this.setElementRecord;
            if (setElementRecord__ == null) {
                setElementRecord__ = super.insert(PropertySetNode.createSetHidden(CreateDecoratorContextObjectNode.ELEMENT_RECORD_KEY, context));
                if (setElementRecord__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'setElementRecord' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.setElementRecord == null) {
                VarHandle.storeStoreFence();
                this.setElementRecord = setElementRecord__;
            }
            JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
            if (propertyGetterUncached__ == null) {
                // Generic getter data, shared with the uncached method, auto-accessor and getter
                // variants.
                propertyGetterUncached__ = CreateDecoratorContextObjectNode.createGetterFromPropertyUncached(context);
                if (propertyGetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'valueGetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.propertyGetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertyGetterUncached = propertyGetterUncached__;
            }
            // Generic setter data, created here if this is the first uncached variant that needs a
            // setter.
            JSFunctionData propertySetterUncached__ = this.propertySetterUncached;
            if (propertySetterUncached__ == null) {
                // Built from the context only, like the generic getter, so it does not depend on
                // the field's name.
                propertySetterUncached__ = CreateDecoratorContextObjectNode.createSetterFromPropertyUncached(context);
                if (propertySetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'valueSetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            // The fence orders earlier writes before the setter data becomes visible.
            if (this.propertySetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertySetterUncached = propertySetterUncached__;
            }
            // Drops the field list so later field elements stop comparing names.
            publicFieldCached_cache = null;
            // Replaces bit 0x8 with 0x10. With state 0xC (field cached and private method), (0xC &
            // 0xfffffff7) | 0x10 gives 0x14.
            this.state_0_ = state_0 = (state_0 & 0xfffffff7) | 0x10 /* add-active doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */;
            return doPublicFieldUncached(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__, propertySetterUncached__);
        }
        // Private field branch. Its data is built once, from the first private field element seen.
        if (isPrivate && elementRecord.isField()) {
            // The data object is inserted as a child before it is filled in, so the property-set
            // node created next can be adopted under it.
            CreateDecoratorContextObjectNodeGen.PrivateFieldData s11_ = (insert(new CreateDecoratorContextObjectNodeGen.PrivateFieldData()));
            Object description__ = (getName(elementRecord.getKey()));
            Objects.requireNonNull(description__, "Specialization 'doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData)' cache 'description' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s11_.description_ = description__;
            // The backing-storage setter is inserted under the data node, not under this node,
            // which keeps it with the data that owns it.
            PropertySetNode setStorageKeyNode__ = s11_.insert(PropertySetNode.createSetHidden(CreateDecoratorContextObjectNode.BACKING_STORAGE_KEY, context));
            Objects.requireNonNull(setStorageKeyNode__, "Specialization 'doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData)' cache 'setStorageKeyNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s11_.setStorageKeyNode_ = setStorageKeyNode__;
            // Private field getter and setter come from static helpers taking the context and do
            // not depend on the element name.
            JSFunctionData valueGetterFunctionData__ = (CreateDecoratorContextObjectNode.createPrivateFieldGetter(context));
            Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s11_.valueGetterFunctionData_ = valueGetterFunctionData__;
            JSFunctionData valueSetterFunctionData__ = (CreateDecoratorContextObjectNode.createPrivateFieldSetter(context));
            Objects.requireNonNull(valueSetterFunctionData__, "Specialization 'doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData)' cache 'valueSetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s11_.valueSetterFunctionData_ = valueSetterFunctionData__;
            // The fence makes the fully built data visible before privateField_cache is published
            // to the fast path.
            VarHandle.storeStoreFence();
            this.privateField_cache = s11_;
            // Adds bit 0x20 and keeps every other bit.
            this.state_0_ = state_0 = state_0 | 0x20 /* add-active doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData) */;
            return doPrivateField(frameValue, elementRecord, home, state, description__, setStorageKeyNode__, valueGetterFunctionData__, valueSetterFunctionData__);
        }
        // Name-keyed auto-accessor list, used only while bit 0x80 is clear, with the same
        // three-entry limit.
        if ((state_0 & 0x80) == 0 /* is-not doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */ && !(isPrivate) && elementRecord.isAutoAccessor()) {
            while (true) {
                int count0_ = 0;
                CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData s14_ = PUBLIC_AUTO_ACCESSOR_CACHED_CACHE_UPDATER.getVolatile(this);
                CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData s14__origin_ = s14_;
                if (s14_ != null) {
                    while (true) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s14_.cachedName_)) {
                                break;
                            }
                        }
                        count0_++;
                        s14_ = s14_.next_;
                        if (s14_ == null) {
                            break;
                        }
                    }
                }
                if (s14_ == null) {
                    Object cachedName__ = elementRecord.getKey();
                    TruffleString.EqualNode strEq__ = this.strEq;
                    if (strEq__ == null) {
                        strEq__ = super.insert(TruffleString.EqualNode.create());
                        if (strEq__ == null) {
                            throw new IllegalStateException("Specialization 'doPublicAutoAccessorCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'strEq' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    // The entry is added only when the guard holds and fewer than three
                    // auto-accessor entries exist.
                    if (CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, cachedName__) && count0_ < (3)) {
                        s14_ = new CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData(s14__origin_);
                        s14_.cachedName_ = cachedName__;
                        if (this.strEq == null) {
                            this.strEq = strEq__;
                        }
                        // An auto-accessor entry holds getter and setter data for its cached name,
                        // like a field entry.
                        JSFunctionData valueGetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertyGetterCached(cachedName__, context));
                        Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPublicAutoAccessorCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s14_.valueGetterFunctionData_ = valueGetterFunctionData__;
                        JSFunctionData valueSetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertySetterCached(cachedName__, context));
                        Objects.requireNonNull(valueSetterFunctionData__, "Specialization 'doPublicAutoAccessorCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)' cache 'valueSetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s14_.valueSetterFunctionData_ = valueSetterFunctionData__;
                        // Publishes the auto-accessor entry. On a lost race the loop re-reads and
                        // rescans.
                        if (!PUBLIC_AUTO_ACCESSOR_CACHED_CACHE_UPDATER.compareAndSet(this, s14__origin_, s14_)) {
                            continue;
                        }
                        state_0 = state_0 | 0x40;
                        state_0_ = state_0;
                    }
                }
                // Runs the auto-accessor variant with the entry. A null entry means the branch
                // below takes over.
                if (s14_ != null) {
                    return doPublicAutoAccessorCached(frameValue, elementRecord, home, state, s14_.cachedName_, this.strEq, s14_.valueGetterFunctionData_, s14_.valueSetterFunctionData_);
                }
                break;
            }
        }
        // Name-independent auto-accessor branch, sharing the set node and generic getter and
        // setter with the other uncached variants.
        if (!(isPrivate) && elementRecord.isAutoAccessor()) {
            PropertySetNode setElementRecord__ = this.setElementRecord;
            if (setElementRecord__ == null) {
                setElementRecord__ = super.insert(PropertySetNode.createSetHidden(CreateDecoratorContextObjectNode.ELEMENT_RECORD_KEY, context));
                if (setElementRecord__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'setElementRecord' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.setElementRecord == null) {
                VarHandle.storeStoreFence();
                this.setElementRecord = setElementRecord__;
            }
            JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
            if (propertyGetterUncached__ == null) {
                propertyGetterUncached__ = CreateDecoratorContextObjectNode.createGetterFromPropertyUncached(context);
                if (propertyGetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'valueGetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.propertyGetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertyGetterUncached = propertyGetterUncached__;
            }
            JSFunctionData propertySetterUncached__ = this.propertySetterUncached;
            if (propertySetterUncached__ == null) {
                propertySetterUncached__ = CreateDecoratorContextObjectNode.createSetterFromPropertyUncached(context);
                if (propertySetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)' contains a shared cache with name 'valueSetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.propertySetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertySetterUncached = propertySetterUncached__;
            }
            // Drops the auto-accessor list once the uncached variant is in use.
            publicAutoAccessorCached_cache = null;
            // Clears bit 0x40 and sets 0x80. From 0x40, (0x40 & 0xffffffbf) | 0x80 gives 0x80.
            this.state_0_ = state_0 = (state_0 & 0xffffffbf) | 0x80 /* add-active doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */;
            return doPublicAutoAccessor(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__, propertySetterUncached__);
        }
        // Private auto-accessor branch, built once from the first private auto-accessor seen.
        if (isPrivate && elementRecord.isAutoAccessor()) {
            CreateDecoratorContextObjectNodeGen.PrivateAutoAccessorData s17_ = new CreateDecoratorContextObjectNodeGen.PrivateAutoAccessorData();
            Object description__ = (getName(elementRecord.getKey()));
            Objects.requireNonNull(description__, "Specialization 'doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData)' cache 'description' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s17_.description_ = description__;
            // Uses the same private getter helper as private methods and getters, not the private
            // field getter.
            JSFunctionData valueGetterFunctionData__ = (createGetterForPrivateMethodOrAccessor());
            Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s17_.valueGetterFunctionData_ = valueGetterFunctionData__;
            // Setter data from the private-accessor helper, the same one the private setter branch
            // uses.
            JSFunctionData valueSetterFunctionData__ = (createSetterForPrivateAccessor());
            Objects.requireNonNull(valueSetterFunctionData__, "Specialization 'doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData)' cache 'valueSetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s17_.valueSetterFunctionData_ = valueSetterFunctionData__;
            // The fence publishes the data only after its three fields are set.
            VarHandle.storeStoreFence();
            this.privateAutoAccessor_cache = s17_;
            this.state_0_ = state_0 = state_0 | 0x100 /* add-active doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData) */;
            return doPrivateAutoAccessor(frameValue, elementRecord, home, state, description__, valueGetterFunctionData__, valueSetterFunctionData__);
        }
        // Name-keyed getter list, used only while bit 0x400 is clear. Getter entries hold no
        // setter data.
        if ((state_0 & 0x400) == 0 /* is-not doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */ && !(isPrivate) && elementRecord.isGetter()) {
            while (true) {
                int count0_ = 0;
                CreateDecoratorContextObjectNodeGen.PublicGetterCachedData s20_ = PUBLIC_GETTER_CACHED_CACHE_UPDATER.getVolatile(this);
                CreateDecoratorContextObjectNodeGen.PublicGetterCachedData s20__origin_ = s20_;
                if (s20_ != null) {
                    while (true) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s20_.cachedName_)) {
                                break;
                            }
                        }
                        count0_++;
                        s20_ = s20_.next_;
                        if (s20_ == null) {
                            break;
                        }
                    }
                }
                if (s20_ == null) {
                    Object cachedName__ = elementRecord.getKey();
                    TruffleString.EqualNode strEq__ = this.strEq;
                    if (strEq__ == null) {
                        strEq__ = super.insert(TruffleString.EqualNode.create());
                        if (strEq__ == null) {
                            throw new IllegalStateException("Specialization 'doPublicGetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)' contains a shared cache with name 'strEq' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    // Adds a getter entry only within the three-entry limit of the getter list.
                    if (CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, cachedName__) && count0_ < (3)) {
                        s20_ = new CreateDecoratorContextObjectNodeGen.PublicGetterCachedData(s20__origin_);
                        s20_.cachedName_ = cachedName__;
                        if (this.strEq == null) {
                            this.strEq = strEq__;
                        }
                        // Only getter data is built, since a getter element gets no setter.
                        JSFunctionData valueGetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertyGetterCached(cachedName__, context));
                        Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPublicGetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s20_.valueGetterFunctionData_ = valueGetterFunctionData__;
                        // Publishes the getter entry by compareAndSet and retries on a lost race.
                        if (!PUBLIC_GETTER_CACHED_CACHE_UPDATER.compareAndSet(this, s20__origin_, s20_)) {
                            continue;
                        }
                        state_0 = state_0 | 0x200;
                        state_0_ = state_0;
                    }
                }
                // Runs the getter variant with its entry, or breaks to the uncached getter branch
                // if none was found or added.
                if (s20_ != null) {
                    return doPublicGetterCached(frameValue, elementRecord, home, state, s20_.cachedName_, this.strEq, s20_.valueGetterFunctionData_);
                }
                break;
            }
        }
        // Name-independent getter branch. It needs the set node and generic getter, not the
        // generic setter.
        if (!(isPrivate) && elementRecord.isGetter()) {
            PropertySetNode setElementRecord__ = this.setElementRecord;
            if (setElementRecord__ == null) {
                setElementRecord__ = super.insert(PropertySetNode.createSetHidden(CreateDecoratorContextObjectNode.ELEMENT_RECORD_KEY, context));
                if (setElementRecord__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)' contains a shared cache with name 'setElementRecord' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.setElementRecord == null) {
                VarHandle.storeStoreFence();
                this.setElementRecord = setElementRecord__;
            }
            JSFunctionData propertyGetterUncached__ = this.propertyGetterUncached;
            if (propertyGetterUncached__ == null) {
                propertyGetterUncached__ = CreateDecoratorContextObjectNode.createGetterFromPropertyUncached(context);
                if (propertyGetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)' contains a shared cache with name 'valueGetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.propertyGetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertyGetterUncached = propertyGetterUncached__;
            }
            // Drops the getter list once the uncached getter variant replaces it.
            publicGetterCached_cache = null;
            // Clears 0x200 and sets 0x400. With 0x201, (0x201 & 0xfffffdff) | 0x400 gives 0x401.
            this.state_0_ = state_0 = (state_0 & 0xfffffdff) | 0x400 /* add-active doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */;
            return doPublicGetterUncached(frameValue, elementRecord, home, state, setElementRecord__, propertyGetterUncached__);
        }
        // Private getter branch, built once from the first private getter seen.
        if (isPrivate && elementRecord.isGetter()) {
            CreateDecoratorContextObjectNodeGen.PrivateGetterData s23_ = new CreateDecoratorContextObjectNodeGen.PrivateGetterData();
            Object description__ = (getName(elementRecord.getKey()));
            Objects.requireNonNull(description__, "Specialization 'doPrivateGetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)' cache 'description' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s23_.description_ = description__;
            // Shares the private method-or-accessor getter helper with the private method and
            // auto-accessor branches.
            JSFunctionData valueGetterFunctionData__ = (createGetterForPrivateMethodOrAccessor());
            Objects.requireNonNull(valueGetterFunctionData__, "Specialization 'doPrivateGetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)' cache 'valueGetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s23_.valueGetterFunctionData_ = valueGetterFunctionData__;
            // The fence publishes the getter data only when complete.
            VarHandle.storeStoreFence();
            this.privateGetter_cache = s23_;
            this.state_0_ = state_0 = state_0 | 0x800 /* add-active doPrivateGetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */;
            return doPrivateGetter(frameValue, elementRecord, home, state, description__, valueGetterFunctionData__);
        }
        // Name-keyed setter list, used only while bit 0x2000 is clear. Its entries hold only
        // setter data.
        if ((state_0 & 0x2000) == 0 /* is-not doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */ && !(isPrivate) && elementRecord.isSetter()) {
            while (true) {
                int count0_ = 0;
                CreateDecoratorContextObjectNodeGen.PublicSetterCachedData s26_ = PUBLIC_SETTER_CACHED_CACHE_UPDATER.getVolatile(this);
                CreateDecoratorContextObjectNodeGen.PublicSetterCachedData s26__origin_ = s26_;
                if (s26_ != null) {
                    while (true) {
                        {
                            TruffleString.EqualNode strEq__ = this.strEq;
                            if (strEq__ != null && CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, s26_.cachedName_)) {
                                break;
                            }
                        }
                        count0_++;
                        s26_ = s26_.next_;
                        if (s26_ == null) {
                            break;
                        }
                    }
                }
                if (s26_ == null) {
                    Object cachedName__ = elementRecord.getKey();
                    TruffleString.EqualNode strEq__ = this.strEq;
                    if (strEq__ == null) {
                        strEq__ = super.insert(TruffleString.EqualNode.create());
                        if (strEq__ == null) {
                            throw new IllegalStateException("Specialization 'doPublicSetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)' contains a shared cache with name 'strEq' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                        }
                    }
                    // Adds a setter entry only within the three-entry limit of the setter list.
                    if (CreateDecoratorContextObjectNode.nameEquals(strEq__, elementRecord, cachedName__) && count0_ < (3)) {
                        s26_ = new CreateDecoratorContextObjectNodeGen.PublicSetterCachedData(s26__origin_);
                        s26_.cachedName_ = cachedName__;
                        if (this.strEq == null) {
                            this.strEq = strEq__;
                        }
                        // Only setter data is built for the cached name, the reverse of the getter
                        // list.
                        JSFunctionData valueSetterFunctionData__ = (CreateDecoratorContextObjectNode.createPropertySetterCached(cachedName__, context));
                        Objects.requireNonNull(valueSetterFunctionData__, "Specialization 'doPublicSetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)' cache 'valueSetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s26_.valueSetterFunctionData_ = valueSetterFunctionData__;
                        // Publishes the setter entry and retries on a lost race.
                        if (!PUBLIC_SETTER_CACHED_CACHE_UPDATER.compareAndSet(this, s26__origin_, s26_)) {
                            continue;
                        }
                        state_0 = state_0 | 0x1000;
                        state_0_ = state_0;
                    }
                }
                // Runs the setter variant with its entry, or breaks to the uncached setter branch.
                if (s26_ != null) {
                    return doPublicSetterCached(frameValue, elementRecord, home, state, s26_.cachedName_, this.strEq, s26_.valueSetterFunctionData_);
                }
                break;
            }
        }
        // Name-independent setter branch. It needs the set node and generic setter; the generic
        // getter is not created here.
        if (!(isPrivate) && elementRecord.isSetter()) {
            PropertySetNode setElementRecord__ = this.setElementRecord;
            if (setElementRecord__ == null) {
                setElementRecord__ = super.insert(PropertySetNode.createSetHidden(CreateDecoratorContextObjectNode.ELEMENT_RECORD_KEY, context));
                if (setElementRecord__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)' contains a shared cache with name 'setElementRecord' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.setElementRecord == null) {
                VarHandle.storeStoreFence();
                this.setElementRecord = setElementRecord__;
            }
            JSFunctionData propertySetterUncached__ = this.propertySetterUncached;
            if (propertySetterUncached__ == null) {
                propertySetterUncached__ = CreateDecoratorContextObjectNode.createSetterFromPropertyUncached(context);
                if (propertySetterUncached__ == null) {
                    throw new IllegalStateException("Specialization 'doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)' contains a shared cache with name 'valueSetterFunctionData' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
                }
            }
            if (this.propertySetterUncached == null) {
                VarHandle.storeStoreFence();
                this.propertySetterUncached = propertySetterUncached__;
            }
            // Drops the setter list after the switch to the uncached variant.
            publicSetterCached_cache = null;
            // Clears 0x1000 and sets 0x2000. From 0x1000, (0x1000 & 0xffffefff) | 0x2000 gives
            // 0x2000.
            this.state_0_ = state_0 = (state_0 & 0xffffefff) | 0x2000 /* add-active doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */;
            return doPublicSetterUncached(frameValue, elementRecord, home, state, setElementRecord__, propertySetterUncached__);
        }
        // Private setter branch, built once from the first private setter seen.
        if (isPrivate && elementRecord.isSetter()) {
            CreateDecoratorContextObjectNodeGen.PrivateSetterData s29_ = new CreateDecoratorContextObjectNodeGen.PrivateSetterData();
            Object description__ = (getName(elementRecord.getKey()));
            Objects.requireNonNull(description__, "Specialization 'doPrivateSetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)' cache 'description' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s29_.description_ = description__;
            JSFunctionData valueSetterFunctionData__ = (createSetterForPrivateAccessor());
            Objects.requireNonNull(valueSetterFunctionData__, "Specialization 'doPrivateSetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)' cache 'valueSetterFunctionData' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            s29_.valueSetterFunctionData_ = valueSetterFunctionData__;
            // The fence publishes the setter data only after both fields are set.
            VarHandle.storeStoreFence();
            this.privateSetter_cache = s29_;
            this.state_0_ = state_0 = state_0 | 0x4000 /* add-active doPrivateSetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */;
            return doPrivateSetter(frameValue, elementRecord, home, state, description__, valueSetterFunctionData__);
        }
        // Reached only when the element record is none of the five kinds. Every kind has both a
        // public and a private branch, so isPrivate never causes this. The three nulls report no
        // child nodes for the three values passed.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, elementRecord, home, state);
    }

    /**
     * Reports specialization cost from state_0_ and list lengths. It only reads, so calling it
     * does not change behavior.
     */
    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        // No bit set means nothing has specialized yet.
        if (state_0 == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            // x & (x - 1) clears the lowest set bit, so the result is zero only when exactly one
            // bit is set. For 0x8, 0x8 & 0x7 is 0; for 0x9, 0x9 & 0x8 is 0x8, so it is not single.
            if ((state_0 & (state_0 - 1)) == 0 /* is-single-active */) {
                CreateDecoratorContextObjectNodeGen.PublicMethodCachedData publicMethodCached_cache__ = this.publicMethodCached_cache;
                CreateDecoratorContextObjectNodeGen.PublicFieldCachedData publicFieldCached_cache__ = this.publicFieldCached_cache;
                CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData publicAutoAccessorCached_cache__ = this.publicAutoAccessorCached_cache;
                CreateDecoratorContextObjectNodeGen.PublicGetterCachedData publicGetterCached_cache__ = this.publicGetterCached_cache;
                CreateDecoratorContextObjectNodeGen.PublicSetterCachedData publicSetterCached_cache__ = this.publicSetterCached_cache;
                // One active bit still counts as polymorphic if any name-keyed list has two or
                // more entries. State 0x1 with cached names "a" and "b" gives POLYMORPHIC; state
                // 0x2 alone gives MONOMORPHIC, since every list is null.
                if ((publicMethodCached_cache__ == null || publicMethodCached_cache__.next_ == null) && (publicFieldCached_cache__ == null || publicFieldCached_cache__.next_ == null) &&
                                (publicAutoAccessorCached_cache__ == null || publicAutoAccessorCached_cache__.next_ == null) && (publicGetterCached_cache__ == null || publicGetterCached_cache__.next_ == null) &&
                                (publicSetterCached_cache__ == null || publicSetterCached_cache__.next_ == null)) {
                    return NodeCost.MONOMORPHIC;
                }
            }
            return NodeCost.POLYMORPHIC;
        }
    }

    /**
     * Describes each of the fifteen specializations for tools. Slot 0 of the result is set to 0
     * and slots 1 to 15 each hold name, state and instances, in the same order as the state bits.
     */
    @Override
    public Introspection getIntrospectionData() {
        Object[] values = new Object[16];
        values[0 /* active specializations */] = 0;
        int state_0 = state_0_;
        // Specialization 'doPublicMethodCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)'

        Object[] data0 = new Object[3];
        data0[0 /* name */] = "doPublicMethodCached";
        // A name-keyed variant reports SUCCESS only when its bit is set and the shared strEq
        // exists. Its instances list has one row per list entry, newest first.
        if ((state_0 & 0x1) != 0 /* is-active doPublicMethodCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData) */ && strEq != null) {
            data0[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PublicMethodCachedData s2_ = this.publicMethodCached_cache;
                while (s2_ != null) {
                    values1.add(Arrays.asList(s2_.cachedName_, strEq, s2_.valueGetterFunctionData_ /* <cached value> */));
                    s2_ = s2_.next_;
                }
            }
            data0[2 /* instances */] = values1;
        }
        // A name-keyed variant with no SUCCESS reports FALLBACK_GUARD (2) when its uncached
        // counterpart is active, which shows that it was replaced, and UNINITIALIZED (0)
        // otherwise.
        if (data0[1 /* state */] == null) {
            if ((state_0 & 0x2 /* is-active doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */) != 0) {
                data0[1 /* state */] = (byte) 2 /* FALLBACK_GUARD */;
            } else {
                data0[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
            }
        }
        values[1 /* specialization 0 */] = data0;
        // Specialization 'doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)'

        Object[] data1 = new Object[3];
        data1[0 /* name */] = "doPublicMethodUncached";
        // The uncached method variant reports SUCCESS only when its bit is set and both shared
        // values it uses exist, with those two as its single instance row.
        if ((state_0 & 0x2) != 0 /* is-active doPublicMethodUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */ && setElementRecord != null && propertyGetterUncached != null) {
            data1[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            values1.add(Arrays.asList(setElementRecord, propertyGetterUncached));
            data1[2 /* instances */] = values1;
        }
        if (data1[1 /* state */] == null) {
            data1[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[2 /* specialization 1 */] = data1;
        // Specialization 'doPrivateMethod(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)'

        Object[] data2 = new Object[3];
        data2[0 /* name */] = "doPrivateMethod";
        // Private variants report at most one instance, because their data is a single object, not
        // a list.
        if ((state_0 & 0x4) != 0 /* is-active doPrivateMethod(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */) {
            data2[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PrivateMethodData s5_ = this.privateMethod_cache;
                if (s5_ != null) {
                    values1.add(Arrays.asList(s5_.description_, s5_.valueGetterFunctionData_ /* <cached value> */));
                }
            }
            data2[2 /* instances */] = values1;
        }
        if (data2[1 /* state */] == null) {
            data2[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[3 /* specialization 2 */] = data2;
        // Specialization 'doPublicFieldCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)'

        Object[] data3 = new Object[3];
        data3[0 /* name */] = "doPublicFieldCached";
        // Field entries are reported with their name, the shared strEq and both function data.
        if ((state_0 & 0x8) != 0 /* is-active doPublicFieldCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData) */ && strEq != null) {
            data3[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PublicFieldCachedData s8_ = this.publicFieldCached_cache;
                while (s8_ != null) {
                    values1.add(Arrays.asList(s8_.cachedName_, strEq, s8_.valueGetterFunctionData_ /* <cached value> */, s8_.valueSetterFunctionData_ /* <cached value> */));
                    s8_ = s8_.next_;
                }
            }
            data3[2 /* instances */] = values1;
        }
        if (data3[1 /* state */] == null) {
            if ((state_0 & 0x10 /* is-active doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */) != 0) {
                data3[1 /* state */] = (byte) 2 /* FALLBACK_GUARD */;
            } else {
                data3[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
            }
        }
        values[4 /* specialization 3 */] = data3;
        // Specialization 'doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)'

        Object[] data4 = new Object[3];
        data4[0 /* name */] = "doPublicFieldUncached";
        // The uncached field variant requires all three shared values to be non-null to report
        // SUCCESS.
        if ((state_0 & 0x10) != 0 /* is-active doPublicFieldUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */ && setElementRecord != null && propertyGetterUncached != null && propertySetterUncached != null) {
            data4[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            values1.add(Arrays.asList(setElementRecord, propertyGetterUncached, propertySetterUncached));
            data4[2 /* instances */] = values1;
        }
        if (data4[1 /* state */] == null) {
            data4[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[5 /* specialization 4 */] = data4;
        // Specialization 'doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData)'

        Object[] data5 = new Object[3];
        data5[0 /* name */] = "doPrivateField";
        // The private field row includes the data node's backing-storage setter as well as the
        // description and both function data.
        if ((state_0 & 0x20) != 0 /* is-active doPrivateField(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, PropertySetNode, JSFunctionData, JSFunctionData) */) {
            data5[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PrivateFieldData s11_ = this.privateField_cache;
                if (s11_ != null) {
                    values1.add(Arrays.asList(s11_.description_, s11_.setStorageKeyNode_ /* <cached value> */, s11_.valueGetterFunctionData_ /* <cached value> */, s11_.valueSetterFunctionData_ /* <cached value> */));
                }
            }
            data5[2 /* instances */] = values1;
        }
        if (data5[1 /* state */] == null) {
            data5[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[6 /* specialization 5 */] = data5;
        // Specialization 'doPublicAutoAccessorCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData)'

        Object[] data6 = new Object[3];
        data6[0 /* name */] = "doPublicAutoAccessorCached";
        // Auto-accessor entries are reported like field entries, from their own list.
        if ((state_0 & 0x40) != 0 /* is-active doPublicAutoAccessorCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData, JSFunctionData) */ && strEq != null) {
            data6[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PublicAutoAccessorCachedData s14_ = this.publicAutoAccessorCached_cache;
                while (s14_ != null) {
                    values1.add(Arrays.asList(s14_.cachedName_, strEq, s14_.valueGetterFunctionData_ /* <cached value> */, s14_.valueSetterFunctionData_ /* <cached value> */));
                    s14_ = s14_.next_;
                }
            }
            data6[2 /* instances */] = values1;
        }
        if (data6[1 /* state */] == null) {
            // Reports FALLBACK_GUARD for the auto-accessor list once bit 0x80 replaced it.
            if ((state_0 & 0x80 /* is-active doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */) != 0) {
                data6[1 /* state */] = (byte) 2 /* FALLBACK_GUARD */;
            } else {
                data6[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
            }
        }
        values[7 /* specialization 6 */] = data6;
        // Specialization 'doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData)'

        Object[] data7 = new Object[3];
        data7[0 /* name */] = "doPublicAutoAccessor";
        if ((state_0 & 0x80) != 0 /* is-active doPublicAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData, JSFunctionData) */ && setElementRecord != null && propertyGetterUncached != null && propertySetterUncached != null) {
            data7[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            values1.add(Arrays.asList(setElementRecord, propertyGetterUncached, propertySetterUncached));
            data7[2 /* instances */] = values1;
        }
        if (data7[1 /* state */] == null) {
            data7[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[8 /* specialization 7 */] = data7;
        // Specialization 'doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData)'

        Object[] data8 = new Object[3];
        data8[0 /* name */] = "doPrivateAutoAccessor";
        // The private auto-accessor row holds the description, getter and setter data.
        if ((state_0 & 0x100) != 0 /* is-active doPrivateAutoAccessor(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData, JSFunctionData) */) {
            data8[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PrivateAutoAccessorData s17_ = this.privateAutoAccessor_cache;
                if (s17_ != null) {
                    values1.add(Arrays.asList(s17_.description_, s17_.valueGetterFunctionData_ /* <cached value> */, s17_.valueSetterFunctionData_ /* <cached value> */));
                }
            }
            data8[2 /* instances */] = values1;
        }
        if (data8[1 /* state */] == null) {
            data8[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[9 /* specialization 8 */] = data8;
        // Specialization 'doPublicGetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)'

        Object[] data9 = new Object[3];
        data9[0 /* name */] = "doPublicGetterCached";
        // Getter entries are reported with name, strEq and getter data only.
        if ((state_0 & 0x200) != 0 /* is-active doPublicGetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData) */ && strEq != null) {
            data9[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PublicGetterCachedData s20_ = this.publicGetterCached_cache;
                while (s20_ != null) {
                    values1.add(Arrays.asList(s20_.cachedName_, strEq, s20_.valueGetterFunctionData_ /* <cached value> */));
                    s20_ = s20_.next_;
                }
            }
            data9[2 /* instances */] = values1;
        }
        if (data9[1 /* state */] == null) {
            if ((state_0 & 0x400 /* is-active doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */) != 0) {
                data9[1 /* state */] = (byte) 2 /* FALLBACK_GUARD */;
            } else {
                data9[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
            }
        }
        values[10 /* specialization 9 */] = data9;
        // Specialization 'doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)'

        Object[] data10 = new Object[3];
        data10[0 /* name */] = "doPublicGetterUncached";
        // The uncached getter needs the set node and generic getter to report SUCCESS; the generic
        // setter is not checked.
        if ((state_0 & 0x400) != 0 /* is-active doPublicGetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */ && setElementRecord != null && propertyGetterUncached != null) {
            data10[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            values1.add(Arrays.asList(setElementRecord, propertyGetterUncached));
            data10[2 /* instances */] = values1;
        }
        if (data10[1 /* state */] == null) {
            data10[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[11 /* specialization 10 */] = data10;
        // Specialization 'doPrivateGetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)'

        Object[] data11 = new Object[3];
        data11[0 /* name */] = "doPrivateGetter";
        if ((state_0 & 0x800) != 0 /* is-active doPrivateGetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */) {
            data11[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PrivateGetterData s23_ = this.privateGetter_cache;
                if (s23_ != null) {
                    values1.add(Arrays.asList(s23_.description_, s23_.valueGetterFunctionData_ /* <cached value> */));
                }
            }
            data11[2 /* instances */] = values1;
        }
        if (data11[1 /* state */] == null) {
            data11[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[12 /* specialization 11 */] = data11;
        // Specialization 'doPublicSetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData)'

        Object[] data12 = new Object[3];
        data12[0 /* name */] = "doPublicSetterCached";
        // Setter entries are reported with name, strEq and setter data only.
        if ((state_0 & 0x1000) != 0 /* is-active doPublicSetterCached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, EqualNode, JSFunctionData) */ && strEq != null) {
            data12[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PublicSetterCachedData s26_ = this.publicSetterCached_cache;
                while (s26_ != null) {
                    values1.add(Arrays.asList(s26_.cachedName_, strEq, s26_.valueSetterFunctionData_ /* <cached value> */));
                    s26_ = s26_.next_;
                }
            }
            data12[2 /* instances */] = values1;
        }
        if (data12[1 /* state */] == null) {
            if ((state_0 & 0x2000 /* is-active doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */) != 0) {
                data12[1 /* state */] = (byte) 2 /* FALLBACK_GUARD */;
            } else {
                data12[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
            }
        }
        values[13 /* specialization 12 */] = data12;
        // Specialization 'doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData)'

        Object[] data13 = new Object[3];
        data13[0 /* name */] = "doPublicSetterUncached";
        // The uncached setter checks the set node and generic setter, not the generic getter.
        if ((state_0 & 0x2000) != 0 /* is-active doPublicSetterUncached(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, PropertySetNode, JSFunctionData) */ && setElementRecord != null && propertySetterUncached != null) {
            data13[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            values1.add(Arrays.asList(setElementRecord, propertySetterUncached));
            data13[2 /* instances */] = values1;
        }
        if (data13[1 /* state */] == null) {
            data13[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[14 /* specialization 13 */] = data13;
        // Specialization 'doPrivateSetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData)'

        Object[] data14 = new Object[3];
        data14[0 /* name */] = "doPrivateSetter";
        if ((state_0 & 0x4000) != 0 /* is-active doPrivateSetter(VirtualFrame, ClassElementDefinitionRecord, Object, DecorationState, Object, JSFunctionData) */) {
            data14[1 /* state */] = (byte) 1 /* SUCCESS */;
            List<Object> values1 = new ArrayList<>();
            {
                CreateDecoratorContextObjectNodeGen.PrivateSetterData s29_ = this.privateSetter_cache;
                if (s29_ != null) {
                    values1.add(Arrays.asList(s29_.description_, s29_.valueSetterFunctionData_ /* <cached value> */));
                }
            }
            data14[2 /* instances */] = values1;
        }
        if (data14[1 /* state */] == null) {
            data14[1 /* state */] = (byte) 0 /* UNINITIALIZED */;
        }
        values[15 /* specialization 14 */] = data14;
        // Wraps the sixteen-slot array in the introspection object.
        return Introspection.Provider.create(values);
    }

    /**
     * Returns a fresh, unspecialized node, never null as NeverDefault states, with state_0_ at
     * zero so the first executeContext call specializes.
     */
    @NeverDefault
    public static CreateDecoratorContextObjectNode create(JSContext context, boolean isStatic, boolean isAnonymous, ScopeFrameNode scopeFrameNode, int parameterCount, int privateBrandCount, boolean inParameterPreamble) {
        return new CreateDecoratorContextObjectNodeGen(context, isStatic, isAnonymous, scopeFrameNode, parameterCount, privateBrandCount, inParameterPreamble);
    }

}
