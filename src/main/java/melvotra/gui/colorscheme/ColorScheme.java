package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import melvotra.util.IPropertySet;
import melvotra.util.theUtil;

public class ColorScheme implements Cloneable
{
    /** Name of this color scheme */
    private String d_name;

    /** Maps color names to colors */
    private Map<String, Color> d_colors;

    /** Separator for properties when storing & loading. */
    public final static String SEPARATOR = ".";

    public ColorScheme(String name)
    {
        d_name = name;
        d_colors = new LinkedHashMap<>(); /* keep ordering */
    }

    public Object clone(String cloneName)
    {
        try
        {
            // Object.clone copies fields by reference, so the copy gets its own d_colors map
            // to keep colors set on one from showing in the other.
            final ColorScheme copy = (ColorScheme)super.clone();
            copy.d_name = cloneName;
            copy.d_colors = new LinkedHashMap<>(d_colors); /* keep ordering */
            return copy;
        }
        catch (CloneNotSupportedException ex)
        {
            return null;
        }
    }

    public String getName()
    {
        return d_name;
    }

    public String toString()
    {
        return "ColorScheme: " + getName() + " (" + d_colors.size() + " colors)";
    }

    public Color getColor(IPropertySet.Prop<Color> key)
    {
        // Colors are stored under the key's string form. A missing name yields the key's default.
        return d_colors.getOrDefault(key.key.toString(), key.defVal);
    }

    public void setColor(IPropertySet.Prop<Color> key, Color color)
    {
        d_colors.put(key.key.toString(), color);
    }

    /** Get names of the colors contained in this scheme. */
    public String[] getColorNames()
    {
        return theUtil.toArray(d_colors.keySet(), String.class);
    }

    /** Load this ColorScheme's configuration from a Properties object */
    public void load(Properties props, String prefix)
    {
        final Enumeration enu = props.keys();

        // Iterate over all contained keys
        while (enu.hasMoreElements())
        {
            String key = (String)enu.nextElement();
            // With prefix "Colors.Dark.", key "Colors.Dark.bg" yields color name "bg", and
            // "Colors.Dark.a.b" yields "a.b".
            if (!key.startsWith(prefix))
            {
                continue;
            }

            // Value must be decodable into a Color, else ignore it
            String colorStr = key.substring(prefix.length());
            try
            {
                // Overwrites any color already held under the same name.
                Color col = Color.decode((String)props.get(key));
                d_colors.put(colorStr, col);
            }
            catch (NumberFormatException ex)
            {
                // Ignore this key/value pair
            }
        }
    }

    /** Store this colorSchemes's configuration in a Properties object */
    public void store(Properties props, String prefix)
    {
        Iterator iter = d_colors.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            Color value = (Color)entry.getValue();
            // Alpha is not stored, so a reloaded color is always opaque.
            props.setProperty(prefix + d_name + SEPARATOR + key, encodeColor(value));
        }
    }

    /** Encode a Color into an HTML-style String, without transparency */
    private String encodeColor(Color col)
    {
        if (col != null)
        {
            // Red 255, green 128 and blue 0 give "0xff8000". Leading zeros are dropped, so pure
            // blue gives "0xff", which decodes to the same value.
            int val = (col.getRed() << 16) + (col.getGreen() << 8) + col.getBlue();
            return "0x" + Integer.toHexString(val);
        }
        // A null color is written as an empty value.
        return "";
    }
}
