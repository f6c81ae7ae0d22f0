package melvotra.io.nativexfer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import melvotra.util.KeyGenerator;
import melvotra.util.Keyable;

/**
 * Queues commands for native peers in the write buffer and sends them to native code in batches.
 * The header layouts are listed below.
 */
public class NativeManager extends ABufferedNativeStream {

	// Command headers:
	// Full command (create, connect, exec):
	// <command.index> (1 byte)
	// <class.cc_key> (4 bytes)
	// <instance.key> (4 bytes)
	// Static command:
	// <command.index> (1 byte)
	// <class.cc_key> (4 bytes)
	// Simple command (update, delete):
	// <command.index> (1 byte)
	// <instance.key> (4 bytes)

	protected long d_peerObj;

	/**
	 * Written as the first byte of every command header.
	 */
	private static final byte COMMAND_CREATE_OBJECT = 0;

	private static final byte COMMAND_DELETE_OBJECT = 1;
	private static final byte COMMAND_UPDATE_OBJECT = 2;
	private static final byte COMMAND_EXEC_METHOD = 3;
	private static final byte COMMAND_EXEC_STATIC_METHOD = 4;
	private static final byte COMMAND_CONNECT_PEERS = 5;

	/**
	 * Sent with each dispatch to say whether the last command in the buffer was ended. An
	 * incomplete one is carried over and counted as the first command of the next batch.
	 */
	private static final byte COMMAND_STATUS_COMPLETE = 0;
	private static final byte COMMAND_STATUS_INCOMPLETE = 1;

	private int d_numCommands = 0;
	private byte d_commandStatus = COMMAND_STATUS_INCOMPLETE;
	/**
	 * Write position of the command byte of the most recently begun command. Reset to 0 after each
	 * dispatch.
	 */
	private int d_lastCommandPosition = 0;

	/**
	 * Byte lengths of the first and last commands in the current batch, passed to the native
	 * dispatch.
	 */
	private int d_firstCommandLengthB = 0;
	private int d_lastCommandLengthB = 0;

	/**
	 * Two-way class/key map. Keys come from d_classKeyIt, so the first class registered gets 0,
	 * the next 1, and so on. Entries are never removed.
	 */
	private final Map<Class<? extends INativeObject>, Integer> d_classKeyMap = new HashMap<>();
	private final Map<Integer, Class<? extends INativeObject>> d_keyClassMap = new HashMap<>();

	private int d_classKeyIt = 0;

	private final KeyGenerator d_keyGenerator = new KeyGenerator();

	private int d_numFlushes = 0;
	
	/**
	 * A single thread, so every native dispatch runs on the same thread, one at a time.
	 */
	private final ExecutorService d_executor = Executors.newSingleThreadExecutor();
	
	private native void registerClassKey(String a_class, int a_key);

	private native void dispatch(ByteBuffer a_writeBuffer,
			ByteBuffer a_readBuffer, int a_numInstructions,
			byte a_lastInstructionStatus, int a_firstInstructionOffset,
			int a_lastInstructionOffset) throws JNIException;

	/**
	 * Both buffers default to 1024 * 1024 = 1,048,576 bytes.
	 */
	public NativeManager() {
		this(1024 * 1024, 1024 * 1024);
	}

	public NativeManager(int a_writeBufferSizeB, int a_readBufferSizeB) {
		super(a_writeBufferSizeB, a_readBufferSizeB);
	}
	
	public KeyGenerator getKeyGenerator() {
		return d_keyGenerator;
	}

	private Class<? extends INativeObject> getClassForKey(int a_key) {
		return d_keyClassMap.get(a_key);
	}
	
	public ExecutorService getDispatchExecutor() {
		return d_executor;
	}
	
	private static int sRegisterClass(Class<? extends INativeObject> a_class) {
		return Native.manager.registerClass(a_class);
	}

	/**
	 * Returns the existing key for a class, or assigns the next one and passes the class's
	 * canonical name and key to native code.
	 */
	private int registerClass(Class<? extends INativeObject> a_class) {
		
		Integer result = d_classKeyMap.get(a_class);
		if (result != null)
			return result;

		result = d_classKeyIt++;
		d_classKeyMap.put(a_class, result);
		d_keyClassMap.put(result, a_class);

		registerClassKey(a_class.getCanonicalName(), result);
		
		return result;
	}
	
	/**
	 * Takes the write buffer lock until endCommand. The status stays incomplete until then, so a
	 * flush between beginCommand and endCommand reports the last command as partial.
	 */
	private void beginCommand(byte a_command) {
		lockWriteBuffer();
		writeByte(a_command);
		d_lastCommandPosition = getWritePosition() - 1; // position of the command byte
		d_commandStatus = COMMAND_STATUS_INCOMPLETE;
		++d_numCommands;
	}

	private void endCommand() {
		d_commandStatus = COMMAND_STATUS_COMPLETE;
		if (d_numCommands == 1) // if first command is marked complete, it is
								// the only one
			d_firstCommandLengthB = getWritePosition() - d_lastCommandPosition;

		markStrongRefsFinished();
		unlockWriteBuffer();
	}

	/**
	 * The key reservation brackets the lock. It starts before the lock is taken and ends after the
	 * lock is released.
	 */
	@Override
	public void lockWriteBuffer() {
		d_keyGenerator.beginReserveKeys();
		super.lockWriteBuffer();
	}

	@Override
	public void unlockWriteBuffer() {
		super.unlockWriteBuffer();
		d_keyGenerator.endReserveKeys();
	}

	/**
	 * Full header: command byte, class key, instance key. The class is registered before
	 * beginCommand, so its native registration call happens before the buffer is locked.
	 */
	private void beginCustomCommand(byte a_command, Class<? extends INativeObject> a_class,
			int a_instance) {
		Integer classKey = d_classKeyMap.get(a_class);
		if (classKey == null)
			classKey = registerClass(a_class);

		beginCommand(a_command);
		writeInt(classKey);
		writeInt(a_instance);
	}

	/**
	 * Static header: command byte, then class key, with no instance key.
	 */
	private void beginStaticCustomCommand(byte a_command, Class<? extends INativeObject> a_class) {
		Integer classKey = d_classKeyMap.get(a_class);
		if (classKey == null)
			classKey = registerClass(a_class);

		beginCommand(a_command);
		writeInt(classKey);
	}

	private void beginFullCommand(byte a_command, INativeObject a_obj) {
		beginCustomCommand(a_command, a_obj.resolveNativeClass(),
				a_obj.getKey());
	}

	/**
	 * Simple header: command byte, then the object's key.
	 */
	private void beginSimpleCommand(byte a_command, INativeObject a_obj) {
		beginCommand(a_command);
		writeInt(a_obj.getKey());
	}

	private final void beginSimpleCommand(byte a_command, int a_objKey) {
		beginCommand(a_command);
		writeInt(a_objKey);
	}
	
	/**
	 * Writes the current native data of this peer to its native analog.
	 */
	public final void markPeerDirty(INativelyMirrored a_obj) {
		// Sends the update at once. The object is marked clean only after its data has been
		// written.
		updatePeer(a_obj);
	}

	/**
	 * Creates a new peer/mirror object in native code (using an empty
	 * constructor).
	 */
	public final void createPeer(INativeObject a_obj) {
		// Full header only, with no body. It uses the object's resolved native class.
		beginFullCommand(COMMAND_CREATE_OBJECT, a_obj);
		endCommand();
	}

	/**
	 * Creates new peer/mirror objects in native code (using an empty
	 * constructor).
	 */
	public final void createPeers(Collection<? extends INativeObject> a_objs) {
		for (final INativeObject it : a_objs)
			createPeer(it);
	}

	/**
	 * Creates new peer/mirror object in native code (using an empty
	 * constructor).
	 */
	public final void createPeer(Class<? extends INativeObject> a_class, int a_instance) {
		beginCustomCommand(COMMAND_CREATE_OBJECT, a_class, a_instance);
		endCommand();
	}
	
	/* Connects a Java object to an existing native object given by its pointer. */
	public final void registerPeer(INativeObject a_obj, int a_instance, long a_peerPointer) {
		// The header uses the object's own key, followed by the 8-byte native pointer.
		beginFullCommand(COMMAND_CONNECT_PEERS, a_obj);
		writeLong(a_peerPointer);
		endCommand();
	}
	
	/**
	 * The object is marked clean only after endCommand, so an exception while writing its data
	 * leaves it dirty.
	 */
	private void updatePeer(INativelyMirrored a_obj) {
		beginSimpleCommand(COMMAND_UPDATE_OBJECT, a_obj);
		try {
			a_obj.writeNativeData(this);
		} finally {
			endCommand();
		}
		a_obj.markNativeClean();
	}

	private void updatePeers(Collection<? extends INativelyMirrored> a_objs) {
		for (final INativelyMirrored it : a_objs)
			updatePeer(it);
	}

	/**
	 * Calls a non-blocking Java method in the native analog of this peer. The
	 * native analog should call a <b>void</b> function with a <b>jni_env</b>
	 * parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public final void execMethod(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Object... a_args) {
		// Enum methods are sent by ordinal, so reordering the enum constants changes which native
		// method is called.
		execMethod(a_nativeClass, a_obj, a_method.ordinal(), a_args);
	}

	/**
	 * Calls a non-blocking Java method in the native analog of this peer. The
	 * native analog should call a <b>void</b> function with a <b>jni_env</b>
	 * parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public final void execMethod(Class a_nativeClass, INativeObject a_obj,
			int a_method, Object... a_args) {
		// The header uses the given class, not the object's resolved native class. It is followed
		// by the method index and the arguments.
		beginCustomCommand(COMMAND_EXEC_METHOD, a_nativeClass, a_obj.getKey());
		try {
			writeInt(a_method);
			writeObjects(a_args);
		} finally {
			endCommand();
		}
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer, passing
	 * on any failure raised during the flush.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public final void execThrowable(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Object... a_args) throws Throwable {
		execThrowable(a_nativeClass, a_obj, a_method.ordinal(), a_args);
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer, passing
	 * on any failure raised during the flush.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public final void execThrowable(Class a_nativeClass, INativeObject a_obj,
			int a_method, Object... a_args) throws Throwable {
		// Holding the lock across the command and the flush keeps other callers from queuing
		// commands between them.
		lockWriteBuffer();
		try {
			execMethod(a_nativeClass, a_obj, a_method, a_args);
			flushThrowable();
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Calls a non-blocking static method in the native analog of <b>a_class</b>.
	 * The native analog should call a <b>void</b> function with a
	 * <b>jni_env</b> parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public final void execStaticMethod(Class a_nativeClass, Enum a_method,
			Object... a_args) {
		execStaticMethod(a_nativeClass, a_method.ordinal(), a_args);
	}

	/**
	 * Calls a non-blocking static method in the native analog of <b>a_class</b>.
	 * The native analog should call a <b>void</b> function with a
	 * <b>jni_env</b> parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public final void execStaticMethod(Class a_nativeClass, int a_method,
			Object... a_args) {
		beginStaticCustomCommand(COMMAND_EXEC_STATIC_METHOD, a_nativeClass);
		try {
			writeInt(a_method);
			writeObjects(a_args);
		} finally {
			endCommand();
		}
	}

	/**
	 * Calls a blocking static method in the native analog of <b>a_class</b>. The
	 * native analog should call a function which accepts the native analog
	 * instance as its sole parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T execStatic(Class a_nativeClass, int a_method,
			Function<NativeManager, T> a_operation, Object... a_args) {
		// a_operation runs while the lock is still held, so no other caller holding the lock can
		// queue or flush before the result is read.
		lockWriteBuffer();
		try {
			execStaticMethod(a_nativeClass, a_method, a_args);
			flush();
			return a_operation.apply(this);
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Calls a blocking static method in the native analog of <b>a_class</b>. The
	 * native analog should call a function which accepts the native analog
	 * instance as its sole parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T execStatic(Class a_nativeClass, Enum a_method,
			Function<NativeManager, T> a_operation, Object... a_args) {
		return execStatic(a_nativeClass, a_method.ordinal(), a_operation,
				a_args);
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a function which accepts the native analog
	 * instance as its sole parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T exec(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Function<NativeManager, T> a_operation, Object... a_args) {
		return exec(a_nativeClass, a_obj, a_method.ordinal(), a_operation, a_args);
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a function which accepts the native analog
	 * instance as its sole parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T exec(Class a_nativeClass, INativeObject a_obj,
			int a_method, Function<NativeManager, T> a_operation, Object... a_args) {
		lockWriteBuffer();
		try {
			execMethod(a_nativeClass, a_obj, a_method, a_args);
			flush();
			return a_operation.apply(this);
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Calls a blocking Java getter method in the native analog of this peer. The
	 * native analog should call a function which returns a value.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T execGet(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Class<T> a_resultClazz, Object... a_args) {
		return execGet(a_nativeClass, a_obj, a_method.ordinal(), a_resultClazz, a_args);
	}

	/**
	 * Calls a blocking Java getter method in the native analog of this peer. The
	 * native analog should call a function which returns a value.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T execGet(Class a_nativeClass, INativeObject a_obj,
			int a_method, Class<T> a_resultClazz, Object... a_args) {
		lockWriteBuffer();
		try {
			execMethod(a_nativeClass, a_obj, a_method, a_args);
			flush();
			// The result is read from the read buffer filled by this flush, still under the lock.
			return read(a_resultClazz);
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a <b>void</b> function with a <b>jni_env</b>
	 * parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public void exec(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Consumer<NativeManager> a_operation, Object... a_args) {
		exec(a_nativeClass, a_obj, a_method.ordinal(), a_operation, a_args);
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a <b>void</b> function with a <b>jni_env</b>
	 * parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public void exec(Class a_nativeClass, INativeObject a_obj,
			int a_method, Consumer<NativeManager> a_operation, Object... a_args) {
		lockWriteBuffer();
		try {
			execMethod(a_nativeClass, a_obj, a_method, a_args);
			flush();
			a_operation.accept(this);
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a <b>void</b> function with a <b>jni_env</b>
	 * parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public void execThrowable(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Consumer<NativeManager> a_operation, Object... a_args)
			throws Throwable {
		execThrowable(a_nativeClass, a_obj, a_method.ordinal(), a_operation, a_args);
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a <b>void</b> function with a <b>jni_env</b>
	 * parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public void execThrowable(Class a_nativeClass, INativeObject a_obj,
			int a_method, Consumer<NativeManager> a_operation, Object... a_args)
			throws Throwable {
		lockWriteBuffer();
		try {
			// The outer lock keeps a_operation in the same critical section as the command and its
			// flush.
			execThrowable(a_nativeClass, a_obj, a_method, a_args);
			a_operation.accept(this);
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a function which accepts the native analog
	 * instance as its sole parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T execThrowable(Class a_nativeClass, INativeObject a_obj,
			Enum a_method, Function<NativeManager, T> a_operation, Object... a_args)
			throws Throwable {
		return execThrowable(a_nativeClass, a_obj, a_method.ordinal(), a_operation, a_args);
	}

	/**
	 * Calls a blocking Java method in the native analog of this peer. The
	 * native analog should call a function which accepts the native analog
	 * instance as its sole parameter.
	 * <p>
	 * Method names should have a 1-to-1 correspondence with the enum
	 * constructors.
	 */
	public <T> T execThrowable(Class a_nativeClass, INativeObject a_obj,
			int a_method, Function<NativeManager, T> a_operation, Object... a_args)
			throws Throwable {
		lockWriteBuffer();
		try {
			execThrowable(a_nativeClass, a_obj, a_method, a_args);
			return a_operation.apply(this);
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Deletes the native analog of this peer.
	 */
	public final void deletePeer(int a_key) {
		// Deletes are issued from cleaner actions in NativeObjectHelper, so no further command may
		// follow to trigger a flush. A flush is scheduled instead, before the lock is taken.
		scheduleFlush(5000L);
		beginSimpleCommand(COMMAND_DELETE_OBJECT, a_key);
		endCommand();
	}

	/**
	 * Deletes the native analogs of these peers.
	 */
	public final void deletePeers(Collection<? extends INativeObject> a_objs) {
		for (final INativeObject it : a_objs)
			deletePeer(it.getKey());
	}

	/**
	 * Wire format: class key (int), object key (int), native pointer (long). A negative class key
	 * means null, and nothing more is read.
	 */
	@Override
	public Keyable read() {
		
		final int classKey = readInt();
		if (classKey < 0)
			return null;
		
		return readObject(classKey, readInt(), readLong());
	}
	
	/**
	 * An object key of 0 means none was assigned: a new Java peer is created with a null key.
	 * Otherwise an object already registered under that key is returned rather than duplicated.
	 */
	public Keyable readObject(int a_classKey, int a_objKey, long a_objPtr) {
		
		if (a_classKey < 0)
			return null;
		
		Integer objKey = null;
		if (a_objKey != 0) {
			objKey = a_objKey;
			final Keyable existingObj = d_keyGenerator.get(objKey);
			if (existingObj != null)
				return existingObj;
		}
		
		return newJavaPeer(a_classKey, objKey, a_objPtr);
	}
	
	/**
	 * Caches the (Integer, long) constructor for each class key, so the reflective lookup happens
	 * once per class.
	 */
	private static final Map<Integer, Constructor<? extends Keyable>> s_nativeConstructors = new HashMap<>();

	private Keyable newJavaPeer(int a_classKey, Integer a_instanceKey, long a_instancePtr) {

		// The lambda cannot throw checked exceptions, so a failure is stored here and rethrown
		// after computeIfAbsent. Returning null stores no mapping, so the lookup is tried again on
		// the next call.
		final Throwable[] failure = {null};
		Constructor<? extends Keyable> constructor = s_nativeConstructors
				.computeIfAbsent(a_classKey, classKey -> {
					try {
						final Class javaClass = getClassForKey(classKey);
						if (javaClass == null)
							throw new ClassNotFoundException(String.format("No Java class found for key: %d", classKey));

						// Java peer classes must declare a constructor taking (Integer key, long
						// native pointer).
						return javaClass.getDeclaredConstructor(Integer.class, long.class);
					} catch (Throwable ex) {
						assert false;
						failure[0] = ex;
						return null;
					}
				});

		if (failure[0] != null)
			throw new RuntimeException(failure[0]);
		
		assert constructor != null;
		try {
			// Access is opened only for this construction and then set back to its previous state.
			final boolean access = constructor.canAccess(null);
			constructor.setAccessible(true);

			final Keyable instance = constructor.newInstance(a_instanceKey, a_instancePtr);

			constructor.setAccessible(access);

			return instance;
		} catch (Throwable ex) {
			assert false;
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Checked failures from the base flush are wrapped in RuntimeException. Runtime exceptions
	 * pass through unwrapped.
	 */
	@Override
	public final void flush() {
		try {
			super.flush();
		} catch (RuntimeException ex) { // catch and rethrow
			throw ex;
		} catch (Throwable ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Same flush, but checked failures reach the caller; execThrowable uses it.
	 */
	public final void flushThrowable() throws IOException {
		super.flush();
	}

	@Override
	protected void dispatch(ByteBuffer a_writeBuffer, ByteBuffer a_readBuffer)
			throws Throwable {

		// The last command runs from its command byte to the current write position; for example,
		// byte at 100 and position 113 gives 13 bytes. With a single command, it is also the
		// first.
		final int lastInstructionLengthB = getWritePosition() - d_lastCommandPosition;
		d_lastCommandLengthB = lastInstructionLengthB;
		if (d_numCommands == 1)
			d_firstCommandLengthB = lastInstructionLengthB;

		Throwable failure = null;
		
		try {
			// Runs the native dispatch on the executor thread and waits for it to finish.
			final Runnable r = () -> dispatch(a_writeBuffer, a_readBuffer, d_numCommands, d_commandStatus,
					d_firstCommandLengthB, d_lastCommandLengthB);
			d_executor.submit(r).get();
		} catch (final ExecutionException x) {
			// A failure inside the native dispatch arrives wrapped. Its cause is rethrown only
			// after the counters below are reset.
			failure = x.getCause();
		} catch (final Throwable x) {
			x.printStackTrace();
		}

		// An incomplete last command continues into the next batch, so it counts as that batch's
		// first command.
		if (d_commandStatus == COMMAND_STATUS_INCOMPLETE)
			d_numCommands = 1;
		else
			d_numCommands = 0;

		d_lastCommandPosition = 0;

		// Counts every dispatch, including one that failed.
		++d_numFlushes;
		
		if (failure != null)
			throw failure;
	}

	public void resetFlushCount() {
		lockWriteBuffer();
		d_numFlushes = 0;
		unlockWriteBuffer();
	}

	public int getFlushCount() {
		return d_numFlushes;
	}
}
/* end class NativeManager*/
