/*
 * Wizard card that hosts one importer property editor from a list. Each card creates the next card
 * for the following index, and the last one hands over to AnalyzeCard. The editor initialises from
 * the property set when the card is entered and commits to it when the card is saved.
 */
package melvotra.cad.in;

import java.awt.Dimension;
import java.util.List;

import melvotra.gui.GridBagHelper;
import melvotra.gui.wizard.AWizardCard;
import melvotra.util.IPropertySet;

class CadImportUI$ImporterPropCard extends AWizardCard<IPropertySet> {

    private static final long serialVersionUID = -4578456191568714125L;

    /**
     * The same list is passed to every card in the chain; d_ix selects this card's editor.
     */
    private final List<CadImporter.Editor> d_editors;
    private final int d_ix;
    private final IPropertySet d_options;

    public CadImportUI$ImporterPropCard(IPropertySet options, List<CadImporter.Editor> editors, int ix) {
        super(editors.get(ix).desc);

        d_options = options;
        d_editors = editors;
        d_ix = ix;

        GridBagHelper helper = new GridBagHelper(this, true);

        helper.addFilledRow(d_editors.get(d_ix).editor.getEditorPanel());

        helper.finalizeRows();
    }

    /**
     * Every action except 4 is enabled.
     */
    @Override
    public boolean isActionEnabled(IPropertySet s, int action) {
        switch (action) {
            case 0:
                return true;
            case 1:
                return true;
            case 4:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void initFrom(IPropertySet s) {
        d_editors.get(d_ix).editor.init(s);
    }

    @Override
    public void saveTo(IPropertySet s) {
        d_editors.get(d_ix).editor.commit(s);
    }

    @Override
    public Dimension getMaxCardSize() {
        return getMaxSizeThisOrNext();
    }

    @Override
    public AWizardCard getNext() {
        // With three editors, cards 0 and 1 create the card for the next index and card 2 creates
        // AnalyzeCard.
        if (d_ix < d_editors.size() - 1) {
            return new CadImportUI$ImporterPropCard(d_options, d_editors, d_ix + 1);
        }
        return new CadImportUI$AnalyzeCard(d_options);
    }

    @Override
    public void cancel() {
        // Nothing in particular...
    }
}
