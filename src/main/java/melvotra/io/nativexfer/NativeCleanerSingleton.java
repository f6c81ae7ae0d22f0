/*
 * One shared Cleaner, whose own daemon thread runs every registered action that deletes a peer.
 */
package melvotra.io.nativexfer;

import java.lang.ref.Cleaner;

/**
 * The one cleaner that returns keys and deletes native peers once their Java objects are gone.
 */
public final class NativeCleanerSingleton
{
	private static final Cleaner s_cleaner = Cleaner.create();

	private NativeCleanerSingleton() {}

	public static Cleaner getCleaner() {
		return s_cleaner;
	}
}
