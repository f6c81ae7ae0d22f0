/*
 * Wizard card that starts or reuses the analysis task and switches between a progress view and the
 * options panel. initFrom calls itself again through a progress timer until the task stops
 * running. It then either reports the error or applies the detected type's default options and
 * fills the options panel. It has no next card, and action 4 is enabled only once the analysis has
 * a result.
 */
package melvotra.cad.in;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.concurrent.CancellationException;

import javax.swing.Timer;

import melvotra.Intl;
import melvotra.gui.guiUtil;
import melvotra.gui.wizard.AWizardCard;
import melvotra.util.IPropertySet;

class CadImportUI$AnalyzeCard extends AWizardCard<IPropertySet> {

    private static final long serialVersionUID = -286310142875790103L;
    private static final String PROGRESS_CARD = "Progress";
    private static final String OPTIONS_CARD = "Options";

    private final CadImportUI$AnalyzeCard$OptionsPnl d_optsPnl;
    private final CardLayout d_layout;
    private final CadImportUI$ProgressPnl d_progPnl = new CadImportUI$ProgressPnl();
    private Timer d_progTimer;

    public CadImportUI$AnalyzeCard(IPropertySet s) {
        super("");

        // Built once from the construction-time property set, which supplies the offset fields'
        // unit source.
        d_optsPnl = new CadImportUI$AnalyzeCard$OptionsPnl(s);

        d_layout = new CardLayout();
        setLayout(d_layout);

        add(d_progPnl, PROGRESS_CARD);
        add(d_optsPnl, OPTIONS_CARD);
    }

    /**
     * The manager reuses the current task when its recorded inputs still match s, so re-entering
     * this method after the timer fires does not restart the analysis.
     */
    @Override
    public void initFrom(IPropertySet s) {
        CadImportUI$CADImportMgr mgr = s.get(CadImportUI.MGR);
        mgr.analyze(s, x -> new CadImportUI$Callback<>(getWizard(), x));

        if (mgr.analyze.isRunning()) {
            setSubTitle(Intl.intl("Analyzing File"));
            d_layout.show(this, PROGRESS_CARD);
            // When progress stops, the timer calls initFrom again, and that call takes the else
            // branch.
            d_progTimer = CadImportUI.startProgressTimer(mgr.analyze.progress, d_progPnl, () -> initFrom(s));
        } else {
            d_progTimer = null;

            try {
                // Cancellation returns silently, leaving the progress view shown; any other
                // failure is reported with the file's absolute path.
                mgr.analyze.validate();
            } catch (CancellationException ex) {
                return;
            } catch (Throwable ex) {
                String msg = String.format(Intl.intl("Error reading %s."), s.get(CadImportUI.FILE).getAbsolutePath());
                guiUtil.showError(this, Intl.intl("Import Error"), msg, ex);
                return;
            }

            setSubTitle(Intl.intl("Import Options"));

            final CadImportUI$Analysis res = mgr.analyze.get();
            assert res.importedNodes != null;

            // Default to model or plan2d properties...
            res.getConvertOptions(s);

            d_optsPnl.initFrom(res, s);
            d_layout.show(this, OPTIONS_CARD);
            setModified(true);
        }
    }

    @Override
    public void saveTo(IPropertySet s) {
        d_optsPnl.saveTo(s);
    }

    /**
     * Action 0 is always enabled, action 4 only once the analysis task has a non-null result after
     * stopping; every other action is disabled.
     */
    @Override
    public boolean isActionEnabled(IPropertySet s, int action) {
        CadImportUI$CADImportMgr mgr = s.get(CadImportUI.MGR);

        switch (action) {
            case 0:
                return true;
            case 1:
                return false;
            case 4:
                return mgr.analyze != null && mgr.analyze.isFinished();
            default:
                return false;
        }
    }

    @Override
    protected Dimension getMaxCardSize() {
        return getMaxSizeThisOrNext();
    }

    @Override
    public AWizardCard getNext() {
        return null;
    }

    /**
     * Stopping the timer prevents a later initFrom callback after cancellation; the task itself is
     * left to the manager.
     */
    @Override
    public void cancel() {
        if (d_progTimer != null) {
            d_progTimer.stop();
            d_progTimer = null;
        }
    }
}
