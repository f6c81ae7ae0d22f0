/*
 * Edits a value of any type ColorT through a ColorButton. Two caller-supplied functions convert
 * between ColorT and a float array holding red, green, blue and, when alpha is set, alpha, each in
 * 0 to 1. loadValue turns the value into an AWT Color for the button and saveValue turns the
 * button's Color back, with null passing through in both directions. Factory methods build editors
 * for java.awt.Color and for vecmath Tuple3f and Tuple4f types.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.vecmath.Tuple3f;
import javax.vecmath.Tuple4f;

import melvotra.gui.GridBagHelper;
import melvotra.gui.Mediator;
import melvotra.gui.value.AValEditor;
import melvotra.io.TeciLogging;

/** Edits a color having 3 or 4 components.
 * @param <ColorT> Actual color representation type. */
public class ColorValEditor<ColorT> extends AValEditor<ColorT>
{
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(ColorValEditor.class.getSimpleName());

    private final ColorButton d_colorBtn;

    private final Function<float[], ColorT> d_toColor;

    private final Function<ColorT, float[]> d_toComps;

    /**
     * When this is set, component arrays have four entries, otherwise three, and both conversion
     * functions must use that length.
     */
    private final boolean d_alpha;

    public ColorValEditor(Class<ColorT> cls, Function<float[], ColorT> toColor, Function<ColorT, float[]> toComps, boolean alpha)
    {
        super(cls);
        d_toColor = toColor;
        d_toComps = toComps;
        int options = 0;
        if (!alpha)
        {
            // Chooser option: no transparency
            options |= 1;
        }
        d_colorBtn = new ColorButton(options);
        d_alpha = alpha;
        GridBagHelper g = new GridBagHelper(this);
        g.addFilledRow(d_colorBtn);
        g.finalizeRows();
        // A change listener on a button follows its model's state changes, such as press and
        // release, not calls to setColor.
        d_colorBtn.addChangeListener(e -> updateValue());
    }

    @Override
    public boolean isLive()
    {
        return true;
    }

    @Override
    public String formatNonLiveValue()
    {
        return "";
    }

    @Override
    public void add(GridBagHelper g)
    {
        g.add(d_colorBtn, 1.0);
    }

    @Override
    protected void loadValue(ColorT value)
    {
        if (value != null)
        {
            // d_toComps must return values in 0 to 1, because the float Color constructors reject
            // other values, and it must return four of them when d_alpha is set.
            float[] v = d_toComps.apply(value);

            d_colorBtn.setColor(d_alpha //
                ? new Color(v[0], v[1], v[2], v[3])
                : new Color(v[0], v[1], v[2]));
        }
        else
        {
            // A null value clears the button, which then paints only its background.
            d_colorBtn.setColor(null);
        }
    }

    @Override
    protected ColorT saveValue(Mediator container)
    {
        Color color = d_colorBtn.getColor();
        if (color == null)
        {
            return null;
        }

        // Example: opaque red gives 1, 0, 0, 1 with alpha and 1, 0, 0 without it, because
        // getColorComponents leaves out transparency.
        float[] rgba = d_alpha ? new float[4] : new float[3];
        if (d_alpha)
        {
            color.getComponents(rgba);
        }
        else
        {
            color.getColorComponents(rgba);
        }
        ColorT result = d_toColor.apply(rgba);
        return result;
    }

    /* ---------------------------------------------------------------------------------------------------------------- */
    /* FACTORY */
    /* ---------------------------------------------------------------------------------------------------------------- */

    /** Edits a java.awt.Color.
     * @param alpha Flag whether to support transparency. */
    public static ColorValEditor<Color> awtColorEditor(boolean alpha)
    {
        // The alpha flag picks matching converters and chooser options, so with alpha false any
        // transparency of a loaded Color is dropped.
        return new ColorValEditor<>(Color.class, //
            alpha ? comps -> new Color(comps[0], comps[1], comps[2], comps[3]) : comps -> new Color(comps[0], comps[1], comps[2]), //
            alpha ? col -> col.getComponents(new float[4]) : col -> col.getColorComponents(new float[3]), //
            alpha);
    }

    /** Edits a color stored in a {@link Tuple3f} subclass.
     * @param cls Edited color type. */
    public static <T extends Tuple3f> ColorValEditor<T> t3f(Class<T> cls)
    {
        return new ColorValEditor<>(cls, comps -> {
            try
            {
                // This needs a public constructor of cls that takes a float array.
                return cls.getConstructor(float[].class).newInstance(new Object[] { comps });
            }
            catch (Throwable ex)
            {
                // On failure the error is logged and an assertion trips if assertions are enabled;
                // otherwise null becomes the value.
                TeciLogging.log(LOGGER, ex);
                assert false;
                return null;
            }
        }, //
            col -> new float[] { col.x, col.y, col.z }, false);
    }

    /** Edits a color stored in a {@link Tuple4f} subclass.
     * @param cls Edited color type. */
    public static <T extends Tuple4f> ColorValEditor<T> t4f(Class<T> cls)
    {
        return new ColorValEditor<>(cls, comps -> {
            try
            {
                // Components map in the order x, y, z, w, so w carries alpha and the editor is
                // built with transparency.
                return cls.getConstructor(float[].class).newInstance(new Object[] { comps });
            }
            catch (Throwable ex)
            {
                TeciLogging.log(LOGGER, ex);
                assert false;
                return null;
            }
        }, //
            col -> new float[] { col.x, col.y, col.z, col.w }, true);
    }
}
