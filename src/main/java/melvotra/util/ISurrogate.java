/*
 * Lets an object define its own equality for theUtil.robustEqual comparisons.
 */
package melvotra.util;

/**
 * An object compared by {@link theUtil#robustEqual} through {@link #surrogateEquals} instead of equals.
 */
public interface ISurrogate {

	public boolean surrogateEquals(Object obj);
}
