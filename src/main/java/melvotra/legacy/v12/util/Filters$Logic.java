/*
 * Picks AND (ACCEPT_ALL) or OR (ACCEPT_ANY) when compound filters resolve.
 */
package melvotra.legacy.v12.util;

@Deprecated
public enum Filters$Logic
{
    ACCEPT_ANY, ACCEPT_ALL;
}
