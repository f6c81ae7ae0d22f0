/*
 * Keeps one weakly held Image per filename, so repeat lookups share an instance while something
 * else still references it. Once that instance is collected, the next lookup that has a creator
 * builds a new one and stores it.
 */
package melvotra.image;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import melvotra.io.FileSystem;

public class ImageManager
{
    private static final Map<String, WeakReference<Image>> s_imageCache = new HashMap<>();

    public static IImage getImage(String filename)
    {
        // Defaults of 3 for shareMode and 2 for maxRetries.
        return getImage(filename, 3, 2);
    }

    public static IImage getImage(String filename, int shareMode, int maxRetries)
    {
        return getImage(
                filename,
                new FileImageCreator(FileSystem.INSTANCE, maxRetries, shareMode));
    }

    // Passing null for icp only looks up the cache; nothing is created if the image isn't cached.
    public static IImage getImage(String filename, IImageCreator icp)
    {
        WeakReference<Image> wri = s_imageCache.get(filename);
        IImage ri = null;
        // A cleared reference counts as a miss.
        if (wri != null) ri = wri.get();
        if (ri == null && icp != null)
        {
            ri = icp.create(filename);
            if (ri != null)
            {
                // The creator must return an Image, or this cast throws ClassCastException.
                s_imageCache.put(filename, new WeakReference<Image>((Image)ri));
            }
        }
        return ri;
    }

    public static void registerImage(String name, Image img)
    {
        // The first registration wins; an entry is kept even when its reference has been cleared.
        if (!s_imageCache.containsKey(name))
        {
            s_imageCache.put(name, new WeakReference<Image>(img));
        }
    }
}
