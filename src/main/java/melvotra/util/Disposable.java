/*
 * Reference-counted resource contract: each acquire must be matched by one release.
 */
package melvotra.util;

/**
 * A resource shared by reference counting: each holder acquires it and releases it when done.
 */
public interface Disposable {

	public void acquire();

	public void release();
}
