/*
 * Background task that opens the CAD file with the shared importer and returns the importer's
 * initial properties. The stored path lets the manager recognise a repeated open of the same file.
 */
package melvotra.cad.in;

import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;

class CadImportUI$OpenTask extends CadImportUI$Task<PropertySet> {

    public final String filename;

    public CadImportUI$OpenTask(IPropertySet s) {
        super(progress -> {
            CadImportUI$CADImportMgr mgr = s.get(CadImportUI.MGR);
            try {
                mgr.importer.openCad(progress, s.get(CadImportUI.FILE).getAbsolutePath());
            } catch (Throwable ex) {
                // Wrapped so the failure passes through the Function; Task keeps the cause for
                // validate.
                throw new RuntimeException(ex);
            }

            PropertySet ans = new PropertySet();
            mgr.importer.initProperties(ans, true);
            return ans;
        });

        filename = s.get(CadImportUI.FILE).getAbsolutePath();
    }
}
