/*
 * Holds the importer and the current open and analyze tasks, shared between wizard cards through
 * the MGR property. open and analyze keep an existing task when its inputs match. Otherwise they
 * cancel it, blocking until its thread ends, and start a new one. cleanup cancels both tasks and
 * then closes the importer.
 */
package melvotra.cad.in;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import melvotra.util.IPropertySet;

public class CadImportUI$CADImportMgr {

    public static final List<? extends IPropertySet.Prop<?>> ANALYZE_PROPS = Arrays.asList(
            CadImportUI.IMPORT_LINES,
            CadImportUI.IMPORT_FACES,
            CadImportUI.FLATTEN,
            CadImportUI.Z_OFFSET,
            CadImportUI.BG_QUADS_COLOR
    );

    public CadImporter importer;
    public CadImportUI$OpenTask open = null;
    public CadImportUI$AnalyzeTask analyze = null;

    public CadImportUI$CADImportMgr() {
        importer = new CadImporter();
    }

    /**
     * Both task bodies use the importer, so the tasks are cancelled, and their threads waited out,
     * before it is closed.
     */
    public void cleanup() {
        if (open != null) {
            open.cancel();
            open = null;
        }

        if (analyze != null) {
            analyze.cancel();
            analyze = null;
        }

        if (importer != null) {
            importer.close();
            importer = null;
        }
    }

    public void open(IPropertySet s) {
        if (open != null) {
            File f = s.get(CadImportUI.FILE);
            assert f != null;

            // The same absolute path, compared ignoring case, keeps the current task whether it is
            // still running or done.
            if (open.filename.equalsIgnoreCase(f.getAbsolutePath())) {
                return;
            }
            open.cancel();
            open = null;
        }

        assert importer != null;
        open = new CadImportUI$OpenTask(s);
    }

    public void analyze(IPropertySet s, Function<IPropertySet, GeomImportSession$ICallback> callbackFactory) {
        if (analyze != null) {
            // Equal snapshot values for every input property mean the existing result or running
            // task is still valid.
            if (analyze.props.compare(s, CadImportUI$AnalyzeTask.getInputProps(s))) {
                return;
            }

            analyze.cancel();
            analyze = null;
        }

        assert importer != null;

        analyze = new CadImportUI$AnalyzeTask(s, callbackFactory);
    }

}
