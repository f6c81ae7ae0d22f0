/*
 * Background task that runs the importer into a fresh geometry session and wraps the finalized
 * nodes in an Analysis. It snapshots the analysis-relevant input properties, so the manager can
 * tell whether a later request can reuse this result.
 */
package melvotra.cad.in;

import java.io.IOException;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import melvotra.Intl;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

class CadImportUI$AnalyzeTask extends CadImportUI$Task<CadImportUI$Analysis> {

    private static final List<? extends IPropertySet.Prop<?>> INPUT_PROPS = IGeomImportSession.PROPS;

    /**
     * The point-in-time properties which were used to perform this
     * analysis. This is not complete: it only contains properties relevant
     * to the analysis.
     */
    public final PropertySet props = new PropertySet();

    /**
     * The relevant inputs are the importer-specific properties recorded in IMPORTER_PROPS plus the
     * session's own PROPS list.
     */
    public static Stream<? extends IPropertySet.Prop<?>> getInputProps(IPropertySet s) {
        return Stream.concat(s.get(CadImportUI.IMPORTER_PROPS).get(), INPUT_PROPS.stream());
    }

    public CadImportUI$AnalyzeTask(IPropertySet s, Function<IPropertySet, GeomImportSession$ICallback> callbackFactory) {
        super(progress -> {
            try {
                CadImportUI$CADImportMgr mgr = s.get(CadImportUI.MGR);
                IGeomImportSession session = mgr.importer.createCompatibleGeomTarget(callbackFactory.apply(s), s);
                // A null session becomes an IOException naming the file. Like every failure here,
                // it is wrapped in a RuntimeException whose cause Task keeps for validate.
                if (session == null) {
                    throw new IOException(String.format(Intl.intl("Could not create importer for %s"), s.get(CadImportUI.FILE).getName()));
                }

                mgr.importer.setProperties(s);

                mgr.importer.importCad(progress, session);

                return new CadImportUI$Analysis(session.finalizeGeom());
            } catch (Throwable ex) {
                throw new RuntimeException(ex);
            }
        });

        // The snapshot is taken after the superclass constructor has already started the task
        // thread.
        props.merge(s, getInputProps(s));
    }

}
