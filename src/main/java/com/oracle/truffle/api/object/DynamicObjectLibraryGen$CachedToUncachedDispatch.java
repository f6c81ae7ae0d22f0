/*
 * Forwards each DynamicObjectLibrary operation to an uncached library that is looked up for the
 * receiver on every call, so one node can serve receivers of any class. Each operation first
 * asserts, when Java assertions are on, that this node has been adopted into a tree. It then asks
 * DynamicObjectLibraryGen.INSTANCE.getUncached for the receiver's library and calls the same
 * method with the same arguments, returning the result or exception unchanged. The class keeps no
 * fields, so nothing is shared between calls and calls may come in any order. The boundary
 * annotation keeps the lookup and the delegated work out of compiled code.
 */
package com.oracle.truffle.api.object;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.NodeUtil;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

/** Internal implementation. Do not use! */
@GeneratedBy(DynamicObjectLibrary.class)
final class DynamicObjectLibraryGen$CachedToUncachedDispatch extends DynamicObjectLibrary {

    /**
     * Reports megamorphic cost because this node does no work for particular receivers: the
     * library is found again on every call instead of being kept.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    @TruffleBoundary
    public Shape getShape(DynamicObject receiverDynamicObject) {
        // This check runs only with assertions enabled. A node that was never inserted into a tree
        // fails here instead of quietly working, and with assertions off the check costs nothing.
        assert NodeUtil.assertAdopted(this);
        // The lookup is repeated per call, so two objects of different classes passed to the same
        // node each get their own uncached library.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getShape(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public Object getOrDefault(DynamicObject receiverDynamicObject, Object keyArg, Object defaultValueArg) {
        assert NodeUtil.assertAdopted(this);
        // keyArg and defaultValueArg pass through untouched. What comes back for an absent key is
        // decided by the uncached library, not here.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getOrDefault(receiverDynamicObject, keyArg, defaultValueArg);
    }

    @Override
    @TruffleBoundary
    public int getIntOrDefault(DynamicObject receiverDynamicObject, Object keyArg, Object defaultValueArg) throws UnexpectedResultException {
        assert NodeUtil.assertAdopted(this);
        // An UnexpectedResultException thrown by the delegate is not caught here, so it reaches
        // the caller exactly as thrown, with its carried value.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getIntOrDefault(receiverDynamicObject, keyArg, defaultValueArg);
    }

    @Override
    @TruffleBoundary
    public double getDoubleOrDefault(DynamicObject receiverDynamicObject, Object keyArg, Object defaultValueArg) throws UnexpectedResultException {
        assert NodeUtil.assertAdopted(this);
        // This works like the int variant. The double and long forms differ only in the result
        // type the delegate is asked for.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getDoubleOrDefault(receiverDynamicObject, keyArg, defaultValueArg);
    }

    @Override
    @TruffleBoundary
    public long getLongOrDefault(DynamicObject receiverDynamicObject, Object keyArg, Object defaultValueArg) throws UnexpectedResultException {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getLongOrDefault(receiverDynamicObject, keyArg, defaultValueArg);
    }

    @Override
    @TruffleBoundary
    public void put(DynamicObject receiverDynamicObject, Object keyArg, Object valueArg) {
        assert NodeUtil.assertAdopted(this);
        // put returns nothing, so its effect shows only in the receiver once the delegate returns.
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).put(receiverDynamicObject, keyArg, valueArg);
    }

    @Override
    @TruffleBoundary
    public void putInt(DynamicObject receiverDynamicObject, Object keyArg, int valueArg) {
        assert NodeUtil.assertAdopted(this);
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).putInt(receiverDynamicObject, keyArg, valueArg);
    }

    @Override
    @TruffleBoundary
    public void putDouble(DynamicObject receiverDynamicObject, Object keyArg, double valueArg) {
        assert NodeUtil.assertAdopted(this);
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).putDouble(receiverDynamicObject, keyArg, valueArg);
    }

    @Override
    @TruffleBoundary
    public void putLong(DynamicObject receiverDynamicObject, Object keyArg, long valueArg) {
        assert NodeUtil.assertAdopted(this);
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).putLong(receiverDynamicObject, keyArg, valueArg);
    }

    @Override
    @TruffleBoundary
    public boolean putIfPresent(DynamicObject receiverDynamicObject, Object keyArg, Object valueArg) {
        assert NodeUtil.assertAdopted(this);
        // The delegate's boolean is returned as is. This class adds no fallback when the key is
        // absent.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).putIfPresent(receiverDynamicObject, keyArg, valueArg);
    }

    @Override
    @TruffleBoundary
    public void putWithFlags(DynamicObject receiverDynamicObject, Object keyArg, Object valueArg, int flagsArg) {
        assert NodeUtil.assertAdopted(this);
        // flagsArg is forwarded unmodified, with no masking or validation of flag bits at this
        // level.
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).putWithFlags(receiverDynamicObject, keyArg, valueArg, flagsArg);
    }

    @Override
    @TruffleBoundary
    public void putConstant(DynamicObject receiverDynamicObject, Object keyArg, Object valueArg, int flagsArg) {
        assert NodeUtil.assertAdopted(this);
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).putConstant(receiverDynamicObject, keyArg, valueArg, flagsArg);
    }

    @Override
    @TruffleBoundary
    public boolean removeKey(DynamicObject receiverDynamicObject, Object keyArg) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).removeKey(receiverDynamicObject, keyArg);
    }

    @Override
    @TruffleBoundary
    public boolean setDynamicType(DynamicObject receiverDynamicObject, Object typeArg) {
        assert NodeUtil.assertAdopted(this);
        // typeArg is not checked here. Whether it is accepted, and the boolean reported, are left
        // to the delegate.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).setDynamicType(receiverDynamicObject, typeArg);
    }

    @Override
    @TruffleBoundary
    public Object getDynamicType(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getDynamicType(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public boolean containsKey(DynamicObject receiverDynamicObject, Object keyArg) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).containsKey(receiverDynamicObject, keyArg);
    }

    @Override
    @TruffleBoundary
    public int getShapeFlags(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getShapeFlags(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public boolean setShapeFlags(DynamicObject receiverDynamicObject, int flagsArg) {
        assert NodeUtil.assertAdopted(this);
        // The boolean result comes only from the delegate's setShapeFlags; nothing is cached here
        // for later calls.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).setShapeFlags(receiverDynamicObject, flagsArg);
    }

    @Override
    @TruffleBoundary
    public Property getProperty(DynamicObject receiverDynamicObject, Object keyArg) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getProperty(receiverDynamicObject, keyArg);
    }

    @Override
    @TruffleBoundary
    public boolean setPropertyFlags(DynamicObject receiverDynamicObject, Object keyArg, int flagsArg) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).setPropertyFlags(receiverDynamicObject, keyArg, flagsArg);
    }

    @Override
    @TruffleBoundary
    public void markShared(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).markShared(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public boolean isShared(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).isShared(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public boolean updateShape(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).updateShape(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public boolean resetShape(DynamicObject receiverDynamicObject, Shape shapeArg) {
        assert NodeUtil.assertAdopted(this);
        // shapeArg is handed on without checks. Whether it suits the receiver is decided by the
        // delegate.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).resetShape(receiverDynamicObject, shapeArg);
    }

    @Override
    @TruffleBoundary
    public Object[] getKeyArray(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        // The array comes straight from the delegate; this class makes no copy of it.
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getKeyArray(receiverDynamicObject);
    }

    @Override
    @TruffleBoundary
    public Property[] getPropertyArray(DynamicObject receiverDynamicObject) {
        assert NodeUtil.assertAdopted(this);
        return DynamicObjectLibraryGen.INSTANCE.getUncached(receiverDynamicObject).getPropertyArray(receiverDynamicObject);
    }

    /**
     * Returns true for any Object, including null and objects that are not DynamicObjects, so a
     * caller checking accepts never sees a receiver turned away by this dispatch.
     */
    @Override
    public boolean accepts(Object receiverArg) {
        return true;
    }
}
