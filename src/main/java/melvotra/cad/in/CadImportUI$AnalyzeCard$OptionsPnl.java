/*
 * Wizard panel that shows the detected geometry type and lets the user choose line and face
 * import, X/Y/Z offsets, moving to the origin, flattening and a background rectangle color. The
 * constructor builds the layout, with offset fields in the caller's length unit or millimetres.
 * initFrom fills the widgets from the property set and an Analysis. It counts faces and lines over
 * the raw nodes, computes bounds after filtering and splitting, and shows the line/face choices
 * only when a detected kind is currently excluded. saveTo writes the widgets back to the property
 * set, and validateData rejects importing neither lines nor faces.
 */
package melvotra.cad.in;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.SI;

import melvotra.Intl;
import melvotra.cad.bim.BIMType;
import melvotra.geometry.AABox;
import melvotra.gui.ComponentGroup;
import melvotra.gui.GridBagHelper;
import melvotra.gui.LinkStatus;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.colorscheme.ColorButton;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.IUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;
import melvotra.util.Predicates;

class CadImportUI$AnalyzeCard$OptionsPnl extends guiPanel {

    private static final long serialVersionUID = 7401123860311472518L;
    /**
     * Starts with the floorplan label; initFrom replaces the text with the detected type's name.
     */
    private final guiLabel d_typeLbl = new guiLabel(CadImportUI$Analysis$Type.FLOORPLAN.name);
    private final guiCheckBox d_linesCB, d_facesCB;
    private final ComponentGroup d_geomTypeGroup;
    private final guiLabel d_geomBoundsMinLabel;
    private final ValueField<UnitDouble> d_offsetZ, d_offsetX, d_offsetY;
    private final guiCheckBox d_moveToOrigin;
    private final guiCheckBox d_flattenCB;
    private final guiCheckBox d_makeBoxesCB;
    private final ColorButton d_makeBoxesColor;

    public CadImportUI$AnalyzeCard$OptionsPnl(IPropertySet s) {
        d_typeLbl.setFont(d_typeLbl.getFont().deriveFont(java.awt.Font.BOLD));

        guiLabel geomTypeLbl = new guiLabel(Intl.intl("Geometry types to import:"));

        d_linesCB = new guiCheckBox(Intl.intl("Lines"));
        d_facesCB = new guiCheckBox(Intl.intl("Faces"));

        // The label and both checkboxes are grouped so initFrom can show or hide them together.
        d_geomTypeGroup = new ComponentGroup(geomTypeLbl, d_linesCB, d_facesCB);

        d_moveToOrigin = new guiCheckBox(Intl.intl("Move geometry to origin (0,0,0)"));

        guiLabel lbl = new guiLabel(Intl.intl("Geometry Offset: "));

        // Offset fields use the caller's LENGTH_UNIT_SRC, falling back to a constant millimetre
        // source when it is unset.
        IUnitSrc src = s.get(CadImportUI.LENGTH_UNIT_SRC) != null
                ? s.get(CadImportUI.LENGTH_UNIT_SRC)
                : new ConstantUnitSrc(SI.MILLI(SI.METER));

        guiLabel xlbl = new guiLabel("X: ");
        d_offsetX = ValueFields.udFld(src);

        guiLabel ylbl = new guiLabel("Y: ");
        d_offsetY = ValueFields.udFld(src);

        guiLabel zlbl = new guiLabel("Z: ");
        d_offsetZ = ValueFields.udFld(src);

        d_flattenCB = new guiCheckBox(Intl.intl("Flatten so geometry lies in one plane"));
        d_makeBoxesCB = new guiCheckBox(Intl.intl("Add a blank rectangle to obscure lower floors"));
        d_makeBoxesColor = new ColorButton();

        guiLabel lblColor = new guiLabel(Intl.intl("Color:"));

        LinkStatus.link2(d_makeBoxesCB, new Component[]{d_makeBoxesColor, lblColor});

        GridBagHelper helper = new GridBagHelper(this, true);

        helper.addRow(Intl.intl("Detected Geometry Type:"), d_typeLbl);
        helper.addRow(geomTypeLbl, 0);
        helper.addIdentRow(d_linesCB, 0);
        helper.addIdentRow(d_facesCB, 0);
        helper.addRowSpace(0);
        // Its text serves as a prefix: initFrom appends the bounds minimum to whatever text the
        // label currently holds.
        d_geomBoundsMinLabel = new guiLabel(Intl.intl("Geometry bounds minimum: "));
        helper.addRow(d_geomBoundsMinLabel, 0);
        helper.addRow(d_moveToOrigin, 0);

        guiPanel offsetPnl = new guiPanel(new MigLayout("insets 0, gap 6"));
        offsetPnl.add(xlbl);
        offsetPnl.add(d_offsetX, "width 50::");
        offsetPnl.add(ylbl);
        offsetPnl.add(d_offsetY, "width 50::");
        offsetPnl.add(zlbl);
        offsetPnl.add(d_offsetZ, "width 50::");

        helper.addRow(lbl, 0.3, offsetPnl, 0);
        helper.addRowSpace(0);
        helper.addRow(d_flattenCB, 0);
        helper.addRow(d_makeBoxesCB, 0);
        helper.indent();

        guiPanel colorPnl = new guiPanel(new MigLayout("insets 0, gap 6"));
        colorPnl.add(lblColor);
        colorPnl.add(d_makeBoxesColor, "width 60::, height 25::");
        helper.addRow(colorPnl, 0);

        helper.finalizeRows();
    }

    public void initFrom(CadImportUI$Analysis r, IPropertySet s) {
        // All three offsets start from DEF_OFFSET, not from the Z_OFFSET that getConvertOptions
        // may have just written.
        d_offsetZ.setValue(s.get(CadImportUI.DEF_OFFSET));
        d_offsetX.setValue(s.get(CadImportUI.DEF_OFFSET));
        d_offsetY.setValue(s.get(CadImportUI.DEF_OFFSET));
        d_linesCB.setSelected(s.get(CadImportUI.IMPORT_LINES));
        d_facesCB.setSelected(s.get(CadImportUI.IMPORT_FACES));
        // Flatten and the background rectangle always start unchecked, whatever getConvertOptions
        // set. The stored color still initialises the button, with black as the fallback.
        d_flattenCB.setSelected(false);
        d_makeBoxesCB.setSelected(false);

        Color color = s.get(CadImportUI.BG_QUADS_COLOR) != null
                ? s.get(CadImportUI.BG_QUADS_COLOR)
                : Color.BLACK;
        d_makeBoxesColor.setColor(color);

        // count[0] collects faces (mask 1) and count[1] collects lines (mask -2), both filled by
        // countPrims.
        int[] count = new int[]{0, 0};

        Collection<IGeomImportSession$Node> result = r.importedNodes;

        Predicate<IGeomImportSession$Node> filter = Predicates.alwaysTrue();
        // Element-subtraction nodes are dropped unless INCLUDE_ELEMENT_SUBTRACTIONS is set. This
        // mirrors the filter-and-split steps of CadImportUI.finalizeResult, before any offset is
        // applied.
        if (!s.get(CadImportUI.INCLUDE_ELEMENT_SUBTRACTIONS)) {
            filter = Predicates.and(filter, n -> !n.props.getBIMType().isDescendentOf(BIMType.FeatureElementSubtraction));
        }

        result = CadImportUI.filter(result, filter);

        ArrayList<IGeomImportSession$Node> full = new ArrayList<>();
        CadSplitter splitter = new CadSplitter();

        for (IGeomImportSession$Node n : result) {
            // split reads IMPORT_FACES and IMPORT_LINES from s, so the bounds below cover only the
            // geometry kinds currently selected.
            full.add(CadImportUI.split(s, splitter, n));
        }

        result = full;

        AABox b = new AABox();
        // Counts use the original nodes, before filtering and splitting, so they include
        // subtraction elements and both kinds regardless of the current selection.
        for (IGeomImportSession$Node asplit : r.importedNodes) {
            countPrims(asplit, count);
        }

        // getBounds grows the same box across every node, giving one box for the whole import.
        for (IGeomImportSession$Node n : result) {
            CadImportUI.getBounds(n, b);
        }

        // The label changes only when the nodes produced a valid, finite box; otherwise it shows
        // the bare prefix.
        if (b.isValid() && !b.isInfinite()) {
            d_geomBoundsMinLabel.setText(String.format("%s %f, %f, %f",
                    d_geomBoundsMinLabel.getText(),
                    b.getMinX(), b.getMinY(), b.getMinZ()));
        }

        int numFaces = count[ 0];
        int numLines = count[ 1];

        // The choices are shown only when a detected kind is currently excluded. For example,
        // IMPORT_LINES false with 12 lines detected shows them; if both kinds are imported, or the
        // excluded kind has zero primitives, they stay hidden.
        boolean showGeomTypes = false;
        showGeomTypes |= !s.get(CadImportUI.IMPORT_LINES) && numLines != 0;
        showGeomTypes |= !s.get(CadImportUI.IMPORT_FACES) && numFaces != 0;
        d_geomTypeGroup.setVisible(showGeomTypes);

        d_linesCB.setText(String.format(Intl.intl("Lines (%d detected)"), numLines));
        d_facesCB.setText(String.format(Intl.intl("Faces (%d detected)"), numFaces));

        d_typeLbl.setText(r.detectedType.name);
    }

    /**
     * Adds this node's mask-1 count to count[0] and mask -2 count to count[1], then recurses
     * depth-first into every child.
     */
    private void countPrims(IGeomImportSession$Node n, int[] count) {
        count[0] += n.dg.node.getNumPrims(1);
        count[1] += n.dg.node.getNumPrims(-2);
        for (IGeomImportSession$Node c : n.children) {
            countPrims(c, count);
        }
    }

    /**
     * The background color is saved only while its checkbox is ticked; otherwise null is stored,
     * which makes createBackgroundQuad return null.
     */
    public void saveTo(IPropertySet s) {
        s.set(CadImportUI.IMPORT_FACES, d_facesCB.isSelected());
        s.set(CadImportUI.IMPORT_LINES, d_linesCB.isSelected());
        s.set(CadImportUI.MOVE_TO_ORIGIN, d_moveToOrigin.isSelected());
        s.set(CadImportUI.Z_OFFSET, d_offsetZ.getValue());
        s.set(CadImportUI.X_OFFSET, d_offsetX.getValue());
        s.set(CadImportUI.Y_OFFSET, d_offsetY.getValue());
        s.set(CadImportUI.FLATTEN, d_flattenCB.isSelected());
        s.set(CadImportUI.BG_QUADS_COLOR, d_makeBoxesCB.isSelected()
                ? d_makeBoxesColor.getColor()
                : null
        );
    }

    /**
     * Superclass validation runs first. Choosing neither lines nor faces is then rejected, with a
     * message only when showErrors is set.
     */
    @Override
    public boolean validateData(boolean showErrors, boolean doSave) {
        if (!super.validateData(showErrors, doSave)) {
            return false;
        }

        if (!d_linesCB.isSelected() && !d_facesCB.isSelected()) {
            if (showErrors) {
                guiDialog.showInvalidEntryMessage(this, Intl.intl("At least lines or faces must be imported."));
            }
            return false;
        }

        return true;
    }
}
