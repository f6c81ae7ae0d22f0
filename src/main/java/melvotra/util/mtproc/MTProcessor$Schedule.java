/*
 * Chooses how MTProcessor splits an index range among its threads.
 */
package melvotra.util.mtproc;

public enum MTProcessor$Schedule {
    DYNAMIC,
    GUIDED,
    STATIC
}
