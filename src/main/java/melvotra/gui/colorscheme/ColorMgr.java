/*
 * Keeps named color schemes in a table, with one of them current, and answers color lookups from
 * that current scheme. Changing the current scheme, one of its colors, or the set of schemes
 * notifies the registered ColorChangedListeners on the calling thread. load and store move all
 * schemes through a Properties object under keys of the form prefix.scheme.color, plus
 * prefix.DefaultScheme for the current name, so setPrefix has to be called before them to use
 * another prefix.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import melvotra.util.IPropertySet;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashSet;

/** Mediator for configured color schemes.  Manages the current color scheme. */
public class ColorMgr
{
    /** Maps color scheme names to their respective ColorScheme instance. */
    private final Hashtable d_schemes;

    /** Current color scheme. */
    private ColorScheme d_currScheme;

    /** Listeners notified of colorChanged events */
    private final Set<ColorChangedListener> d_listeners;

    /** Prefix for properties when storing & loading */
    private String d_prefix = "Colors";

    /** Default prefix for properties when storing & loading. */
    private static final String DEFAULT_PREFIX = "Colors";

    /** Key under which the current color scheme name is stored/queried in the property container. */
    private static final String CURR_SCHEME_KEY = "DefaultScheme";

    public ColorMgr()
    {
        d_schemes = new Hashtable();
        d_listeners = new LinkedIdentityHashSet();
    }

    private void putScheme(ColorScheme scheme)
    {
        // Schemes are keyed by name, so a scheme with the same name replaces the earlier one, and
        // no event fires here.
        d_schemes.put(scheme.getName(), scheme);
    }

    public void addScheme(ColorScheme scheme)
    {
        putScheme(scheme);
    }

    public void removeScheme(String name)
    {
        d_schemes.remove(name);
        // The event fires even when no scheme had this name.
        fireColorChangedEvent();
    }

    /** Set current color scheme using name. */
    public void setCurrentColorScheme(String name)
    {
        ColorScheme col = (ColorScheme)d_schemes.get(name);
        // An unknown name leaves the current scheme unchanged and fires nothing.
        if (col != null)
        {
            d_currScheme = col;
            fireColorChangedEvent();
        }
    }

    public void setCurrentColorScheme(ColorScheme scheme)
    {
        if (scheme != null)
        {
            // The scheme is also registered, replacing any stored scheme of the same name, so it
            // appears in getAvailableSchemes.
            putScheme(scheme);
            d_currScheme = scheme;
            fireColorChangedEvent();
        }
    }

    public ColorScheme getCurrentColorScheme()
    {
        return d_currScheme;
    }

    /** Get names of known color schemes. */
    public String[] getAvailableSchemes()
    {
        // Names come in Hashtable enumeration order, which is unspecified, so callers that need an
        // order must sort them.
        String[] names = new String[d_schemes.size()];

        int i = 0;
        Enumeration enu = d_schemes.keys();
        while (enu.hasMoreElements())
        {
            names[i++] = (String)enu.nextElement();
        }

        return names;
    }

    public Color getColor(IPropertySet.Prop<Color> key)
    {
        ColorScheme cs = getCurrentColorScheme();
        // With no current scheme the key's default is returned, which is also what
        // ColorScheme.getColor returns when the scheme lacks the key.
        if (cs == null)
        {
            return key.defVal;
        }
        else
        {
            return cs.getColor(key);
        }
    }

    public void setColor(IPropertySet.Prop<Color> key, Color color)
    {
        ColorScheme cs = getCurrentColorScheme();
        // Without a current scheme the color is dropped and no event fires.
        if (cs != null)
        {
            cs.setColor(key, color);
            fireColorChangedEvent();
        }
    }

    public void setPrefix(String p)
    {
        d_prefix = p;
    }

    /* ColorChangedListener section */

    public void addColorChangedListener(ColorChangedListener ccl)
    {
        d_listeners.add(ccl);
    }

    public void removeColorChangedListener(ColorChangedListener ccl)
    {
        d_listeners.remove(ccl);
    }

    public Collection<ColorChangedListener> getListeners()
    {
        // This is a read-only view, so it shows later additions and removals.
        return Collections.unmodifiableCollection(d_listeners);
    }

    protected void fireColorChangedEvent()
    {
        fireColorChangedEvent(new ColorChangedEvent());
    }

    protected void fireColorChangedEvent(ColorChangedEvent e)
    {
        for (ColorChangedListener ccl : d_listeners)
        {
            ccl.colorChanged(e);
        }
    }

    /** Load this ColorMgr's configuration from a Properties object */
    public void load(Properties props)
    {
        final Enumeration enu = props.keys();
        // Example with prefix Colors: the key Colors.Dark.Background gives from 7 and to 11, so
        // the scheme name is Dark. The name ends at the first separator after the prefix and has
        // at least one character. Colors.DefaultScheme has no later separator, so it is skipped
        // here.
        final String prefix = d_prefix + ".";
        final Set loadedSchemes = new IdentityHashSet();

        // Load colors
        while (enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            if (key.startsWith(prefix))
            {
                int from = prefix.length();
                int to = key.indexOf(ColorScheme.SEPARATOR, from + 1);
                if (to < 0)
                {
                    continue;
                }

                String name = key.substring(from, to);
                ColorScheme old = (ColorScheme)d_schemes.get(name);

                // Continue if schema was already loaded
                if (loadedSchemes.contains(old))
                {
                    // A scheme's load reads every key under its own prefix at once, so the
                    // remaining keys of a scheme already loaded in this pass are skipped.
                    continue;
                }

                // Load scheme:
                ColorScheme scheme = (old == null ? new ColorScheme(name) : old);
                scheme.load(props, prefix + name + ColorScheme.SEPARATOR);

                // If that actually found some colors, add it to our configuration:
                String[] result = scheme.getColorNames();
                // A new scheme whose values held no decodable color is never added to the table.
                if (result.length > 0)
                {
                    putScheme(scheme);
                    loadedSchemes.add(scheme);

                    System.out.println("Added scheme: " + scheme.toString());
                }
            }
        }

        // Load current scheme
        String old = props.getProperty(d_prefix + "." + CURR_SCHEME_KEY);
        if (old != null)
        {
            // The current scheme changes, with one event, only when the stored name matches a
            // known scheme.
            ColorScheme scheme = (ColorScheme)d_schemes.get(old);
            if (scheme != null)
            {
                d_currScheme = scheme;
                fireColorChangedEvent();
            }
        }
    }

    /** Store this ColorMgr's configuration in a Properties object */
    public void store(Properties props)
    {
        Iterator iter = d_schemes.values().iterator();
        while (iter.hasNext())
        {
            ColorScheme scheme = (ColorScheme)iter.next();
            // Each color is written as a hex RGB value without alpha, for example Color(0, 0, 255)
            // becomes 0xff.
            scheme.store(props, d_prefix + ".");
        }

        // Without a current scheme the DefaultScheme key is not written, and any earlier value in
        // props stays.
        if (d_currScheme != null)
        {
            props.setProperty(d_prefix + "." + CURR_SCHEME_KEY, d_currScheme.getName());
        }
    }
}
