/*
 * Serves DynamicObjectLibrary calls for receivers whose runtime class is exactly the one seen when
 * the instance was built. The constructor records that class, and accepts admits a receiver only
 * on an exact class match, never a subclass. The int, double and long get and put variants narrow
 * the receiver with an exact cast and hand it to the DynamicObjectLibrary base implementation.
 * Every other operation asserts acceptance and then throws AbstractMethodError. The recorded class
 * is the only state and does not change after construction.
 */
package com.oracle.truffle.api.object;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

/** Internal implementation. Do not use! */
@GeneratedBy(DynamicObjectLibrary.class)
final class DynamicObjectLibraryGen$Default$Cached extends DynamicObjectLibrary {

    /**
     * Exact runtime class of the receiver given to the constructor. Because it is final, each
     * instance stays tied to that one class.
     */
    private final Class<? extends DynamicObject> receiverClass_;

    /**
     * The argument must be a DynamicObject. Any other object makes the cast throw
     * ClassCastException, and null throws NullPointerException at getClass.
     */
    protected DynamicObjectLibraryGen$Default$Cached(Object receiver) {
        this.receiverClass_ = ((DynamicObject) receiver).getClass();
    }

    @Override
    public boolean accepts(Object receiver) {
        // isExact compares exact classes. For example, a receiver of class B that extends the
        // recorded class A gets false here, even though it would pass an instanceof check.
        return CompilerDirectives.isExact(receiver, receiverClass_);
    }

    @Override
    @TruffleBoundary
    public Shape getShape(DynamicObject receiver) {
        // This check runs only with assertions enabled. With them off, a receiver of another class
        // reaches the throw below unchecked.
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // Every call reaches this throw, whatever receiver is passed in.
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Object getOrDefault(DynamicObject receiver, Object key, Object defaultValue) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    /**
     * Unlike the throwing operations, the typed accessors carry no boundary, so the base
     * implementation can be inlined into compiled code.
     */
    @Override
    public int getIntOrDefault(DynamicObject receiver, Object key, Object defaultValue) throws UnexpectedResultException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // castExact gives the compiler the receiver's exact class, so type checks in the base
        // method can fold away. The key, the default and any UnexpectedResultException pass
        // through unchanged.
        return super.getIntOrDefault(CompilerDirectives.castExact(receiver, receiverClass_), key, defaultValue);
    }

    @Override
    public double getDoubleOrDefault(DynamicObject receiver, Object key, Object defaultValue) throws UnexpectedResultException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // The receiver is narrowed as in getIntOrDefault, and the base method is asked for a
        // double result.
        return super.getDoubleOrDefault(CompilerDirectives.castExact(receiver, receiverClass_), key, defaultValue);
    }

    @Override
    public long getLongOrDefault(DynamicObject receiver, Object key, Object defaultValue) throws UnexpectedResultException {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        return super.getLongOrDefault(CompilerDirectives.castExact(receiver, receiverClass_), key, defaultValue);
    }

    @Override
    @TruffleBoundary
    public void put(DynamicObject receiver, Object key, Object value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    public void putInt(DynamicObject receiver, Object key, int value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // The put variants narrow the receiver the same way. The value stays a primitive on its
        // way to the base method, with no boxing at this level.
        super.putInt(CompilerDirectives.castExact(receiver, receiverClass_), key, value);
    }

    @Override
    public void putDouble(DynamicObject receiver, Object key, double value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        super.putDouble(CompilerDirectives.castExact(receiver, receiverClass_), key, value);
    }

    @Override
    public void putLong(DynamicObject receiver, Object key, long value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        super.putLong(CompilerDirectives.castExact(receiver, receiverClass_), key, value);
    }

    @Override
    @TruffleBoundary
    public boolean putIfPresent(DynamicObject receiver, Object key, Object value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public void putWithFlags(DynamicObject receiver, Object key, Object value, int flags) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public void putConstant(DynamicObject receiver, Object key, Object value, int flags) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean removeKey(DynamicObject receiver, Object key) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // removeKey, like the other untyped operations, has no path to the base class and fails
        // for each receiver.
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean setDynamicType(DynamicObject receiver, Object value) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Object getDynamicType(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean containsKey(DynamicObject receiver, Object key) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public int getShapeFlags(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean setShapeFlags(DynamicObject receiver, int flags) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Property getProperty(DynamicObject receiver, Object key) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean setPropertyFlags(DynamicObject receiver, Object key, int flags) {
        // flags is never read. The assertion and the throw happen whatever value is passed.
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public void markShared(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean isShared(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean updateShape(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public boolean resetShape(DynamicObject receiver, Shape shape) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Object[] getKeyArray(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        throw new AbstractMethodError();
    }

    @Override
    @TruffleBoundary
    public Property[] getPropertyArray(DynamicObject receiver) {
        assert accepts(receiver) : "Invalid library usage. Library does not accept given receiver.";
        // This last operation follows the same pattern, assertion then AbstractMethodError, so
        // only the six typed get and put variants return normally.
        throw new AbstractMethodError();
    }
}
