/*
 * First wizard card. It starts or reuses the open task, polls its progress and, on success, marks
 * itself modified and asks the wizard to skip. saveTo builds the importer's property editors,
 * records their properties in IMPORTER_PROPS and copies those properties' values from the opened
 * file's initial settings into s. getNext goes to the first editor card, or straight to
 * AnalyzeCard when the importer offers no editors.
 */
package melvotra.cad.in;

import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import melvotra.Intl;
import melvotra.gui.guiUtil;
import melvotra.gui.wizard.AWizardCard;
import melvotra.gui.wizard.WizardDlg;
import melvotra.util.IPropertySet;

class CadImportUI$OpenCard extends AWizardCard<IPropertySet> {

    private static final long serialVersionUID = 2843375251244962914L;

    private Timer d_progTimer;
    private final CadImportUI$ProgressPnl d_progPnl;
    private final CadImporter d_importer;
    private final IPropertySet d_options;

    public CadImportUI$OpenCard(IPropertySet options) {
        super(Intl.intl("Import Settings"));

        setSubTitle(Intl.intl("Opening File"));

        d_options = options;
        // MGR must already be set, as getFirstWizardCard does, or this lookup fails.
        d_importer = options.get(CadImportUI.MGR).importer;

        d_progPnl = new CadImportUI$ProgressPnl();
        add(d_progPnl);
    }

    @Override
    public Dimension getMaxCardSize() {
        return getMaxSizeThisOrNext();
    }

    @Override
    public void cancel() {
        if (d_progTimer != null) {
            d_progTimer.stop();
            d_progTimer = null;
        }
    }

    @Override
    public void initFrom(IPropertySet s) {
        CadImportUI$CADImportMgr mgr = s.get(CadImportUI.MGR);
        // The manager keeps the existing task when the file path is unchanged.
        mgr.open(s);

        if (mgr.open.progress.isRunning()) {
            // When progress stops, the timer calls initFrom again, and that call takes the else
            // branch.
            d_progTimer = CadImportUI.startProgressTimer(mgr.open.progress, d_progPnl, () -> initFrom(s));
        } else {
            d_progTimer = null;

            try {
                mgr.open.validate();
            } catch (CancellationException ex) {
                return;
            } catch (Throwable ex) {
                guiUtil.showError(SwingUtilities.getWindowAncestor(this),
                        Intl.intl("File Error"),
                        String.format(Intl.intl("Error opening file: %s"), s.get(CadImportUI.FILE).getAbsolutePath()),
                        ex);
                return;
            }

            setModified(true);
            WizardDlg<IPropertySet> w = getWizard();
            if (w != null) {
                w.skip();
                w.pack();
            }
        }
    }

    @Override
    public boolean isActionEnabled(IPropertySet s, int action) {
        CadImportUI$CADImportMgr mgr = s.get(CadImportUI.MGR);

        switch (action) {
            case 0:
                return true;
            case 1:
                // Action 1 is enabled only once an open task exists and has stopped running.
                return mgr.open != null && !mgr.open.progress.isRunning();
            case 4:
                return false;
            default:
                return false;
        }
    }

    private List<CadImporter.Editor> createEditors(IPropertySet s) {
        return d_importer.createPropertyEditors(true, true, s, s.get(CadImportUI.LENGTH_UNIT_SRC));
    }

    @Override
    public void saveTo(IPropertySet s) {
        List<CadImporter.Editor> editors = createEditors(s);
        // The properties are collected into a list so the supplier hands out a fresh stream on
        // every call; a single stream could be consumed only once.
        final Supplier<Stream<? extends IPropertySet.Prop<?>>> supplier = editors.stream()
                .flatMap(ed -> ed.props.stream())
                .collect(Collectors.toList())::stream;

        s.set(CadImportUI.IMPORTER_PROPS, supplier);

        // Only the editor properties are copied from the property set that the open task produced.
        s.merge(s.get(CadImportUI.MGR).open.get(), supplier.get());
    }

    @Override
    public AWizardCard getNext() {
        // Editors are rebuilt from the construction-time options on every call.
        List<CadImporter.Editor> editors = createEditors(d_options);

        if (editors.isEmpty()) {
            return new CadImportUI$AnalyzeCard(d_options);
        }

        return new CadImportUI$ImporterPropCard(d_options, editors, 0);
    }

}
