/*
 * Shows a modal OK/Cancel dialog that regroups a JColorChooser's panels into three tabs above its
 * preview panel. By default every dialog reuses one lazily created static chooser, so the chosen
 * color carries over between dialogs and each selection change is recorded in ColorHistory.
 * Passing shared as false gives the dialog its own chooser with no history listener. getColor
 * reads the chooser's color and forces alpha to opaque when OPT_EXCLUDE_ALPHA is set in the
 * options.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JColorChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import net.miginfocom.swing.MigLayout;

import melvotra.Intl;
import melvotra.gui.guiDialog;
import melvotra.util.ColorPool;

public class SimpleColorChooser extends guiDialog {

    private static final long serialVersionUID = -6373546962545926139L;

    /**
     * Disallow alpha selection.
     */
    public static final int OPT_EXCLUDE_ALPHA = 0x01;

    private final JColorChooser d_chooser;
    private final int d_options;

    /**
     * Created on first use by getChooser and kept for the life of the class; it is the only
     * chooser that carries the history listener.
     */
    private static JColorChooser s_chooser;

    public SimpleColorChooser(Window owner, String title, int options) {
        this(owner, title, true, options);
    }

    public SimpleColorChooser(Window owner, String title, boolean shared,
            int options) {
        // 9: dialog button flags
        super(owner, title, OK | CANCEL);
        d_options = options;

        d_chooser = getChooser(shared);

        AbstractColorChooserPanel[] panels = d_chooser.getChooserPanels();
        JTabbedPane tabbedPane = new JTabbedPane();
        // The last panel is the DoubleRGBChooser that createChooser appended; indexes 0 and 3 take
        // panels from the chooser's own set, so that set must hold at least four panels. Adding a
        // panel to this tab pane moves it out of any earlier parent, which lets the shared
        // chooser's panels be placed in each new dialog.
        tabbedPane.add("RGB", panels[panels.length - 1]);
        tabbedPane.add(Intl.intl("Palette"), panels[0]);
        tabbedPane.add(Intl.intl("Sliders"), panels[3]);

        getDialogPane().setLayout(new MigLayout("insets 0"));
        getDialogPane().add(tabbedPane, "span, wrap");
        getDialogPane().add(d_chooser.getPreviewPanel(),
                "align center, span, wrap");

    }

    /**
     * True only when every bit of option is set in bitmask, e.g. bitmask 0x03 with option 0x01
     * gives true, while bitmask 0x02 gives false.
     */
    private static boolean testOption(int bitmask, int option) {
        return (bitmask & option) == option;
    }

    @Override
    public int doModal() {
        return super.doModal();
    }

    public Color getColor() {
        Color color = d_chooser.getColor();
        // Only the three RGB components are read here; alpha is taken separately below.
        float[] rgba = new float[3];
        color.getRGBColorComponents(rgba);

        // Alpha stays 1 (opaque) when OPT_EXCLUDE_ALPHA is set; otherwise the 0..255 alpha is
        // scaled to 0..1, e.g. 128 becomes about 0.502.
        double alphaBits = 1;
        if (!testOption(d_options, OPT_EXCLUDE_ALPHA))
            alphaBits = color.getAlpha() / 255.0;

        return ColorPool.get(new Color(rgba[0], rgba[1], rgba[2],
                (float) alphaBits));
    }

    public void setColor(Color color) {
        d_chooser.setColor(color);
        float[] floats = new float[4];
        color.getComponents(floats);
    }

    /**
     * With shared false each call builds a fresh chooser; otherwise the static one is created once
     * and returned on every later call, so its listener is attached exactly once.
     */
    private static JColorChooser getChooser(boolean shared) {
        if (!shared)
            return createChooser();

        if (null == s_chooser) {
            s_chooser = createChooser();
            s_chooser.getSelectionModel().addChangeListener(e -> {
                // The listener is shared by every dialog, so it finds the SimpleColorChooser that
                // currently contains the chooser and records that dialog's getColor, which applies
                // its alpha option; with no such dialog the raw chooser color is recorded.
                Window w = (Window) SwingUtilities.getAncestorOfClass(
                        SimpleColorChooser.class, s_chooser);
                SimpleColorChooser scc = w instanceof SimpleColorChooser dialog
                        ? dialog
                        : null;
                Color current = scc != null
                        ? scc.getColor()
                        : s_chooser.getColor();
                ColorHistory.add(current);
            });
        }
        return s_chooser;
    }

    private static JColorChooser createChooser() {
        JColorChooser chooser = new JColorChooser();
        chooser.addChooserPanel(new DoubleRGBChooser());
        return chooser;
    }

}
