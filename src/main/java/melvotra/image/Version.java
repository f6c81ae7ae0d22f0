/*
 * Serialized format versions; curr() returns the last constant declared.
 */
package melvotra.image;

enum Version
{
    VERSION_0000;

    public static Version curr()
    {
        return values()[values().length - 1];
    }
}
