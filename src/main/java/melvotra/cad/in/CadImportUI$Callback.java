/*
 * Import-session callback that asks the user where to look for referenced files the importer
 * cannot resolve, and creates materials through MAT_FACTORY. Its base search locations are the CAD
 * file's directory and a sibling directory named after the file without its extension. Skip
 * choices, per path or for all paths, and a cancelled flag persist across calls.
 */
package melvotra.cad.in;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import melvotra.Intl;
import melvotra.gui.guiJFXDirectoryChooser;
import melvotra.gui.wizard.WizardDlg;
import melvotra.io.FilenameManager;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.util.IPropertySet;

class CadImportUI$Callback<T> extends GeomImportSession$ACallback {

    private final WizardDlg<T> d_parent;
    private final IPropertySet d_options;
    private boolean d_cancelled = false;
    private boolean d_skipAllMissing = false;
    /**
     * The directory chooser opens here; it starts at the CAD file's directory.
     */
    private File d_lastAddedDir = null;
    private final Set<String> d_skippedPaths = new HashSet<>();

    public CadImportUI$Callback(WizardDlg<T> parent, IPropertySet options) {
        super(options.get(CadImportUI.FILE).getParentFile(),
                new File(options.get(CadImportUI.FILE).getParentFile(), FilenameManager.splitFilename(options.get(CadImportUI.FILE).getName())[0/*name*/]));

        d_parent = parent;
        d_options = options;
        d_lastAddedDir = options.get(CadImportUI.FILE).getParentFile();
    }

    @Override
    public File resolvePath(String path) {
        // Each chosen directory is added as a library directory and resolution is retried. The
        // loop ends on success, on skip, skip-all or a confirmed cancel.
        while (!d_cancelled) {
            File f = super.resolvePath(path);
            if (f != null) {
                return f;
            }

            // A path skipped once, or any path after skip-all, returns null without prompting
            // again.
            if (d_skipAllMissing || d_skippedPaths.contains(path)) {
                return null;
            }

            String choose = Intl.intl("Choose another search location.");
            String skip = Intl.intl("Skip this file.");
            String skipAll = Intl.intl("Skip all missing files.");

            Object ans = JOptionPane.showInputDialog(d_parent,
                    "<html>" + String.format(Intl.intl("The following file was referenced in the import but could not be found:<br>%s<br>What would you like to do?"), path),
                    Intl.intl("Missing File"), JOptionPane.WARNING_MESSAGE, null,
                    new Object[]{choose, skip, skipAll}, choose
            );

            // Identity comparison works because the dialog returns one of the option objects
            // passed in, or null when it is closed.
            if (ans == choose) {
                // If the chooser is dismissed without a directory, the loop prompts again.
                File dir = new guiJFXDirectoryChooser(d_lastAddedDir.getAbsolutePath(), null).showDirDialog();
                if (dir != null) {
                    addLibDir(dir);
                    // The next directory chooser opens at the parent of the chosen directory, or at
                    // the chosen directory itself when it has no parent.
                    d_lastAddedDir = dir.getParentFile() != null ? dir.getParentFile() : dir;
                }
            } else if (ans == skip) {
                d_skippedPaths.add(path);
                return null;
            } else if (ans == skipAll) {
                d_skipAllMissing = true;
                return null;
            } else if (d_parent.cancel()) {
                d_cancelled = true;
                return null;
            }
        }

        return null;
    }

    @Override
    public IMaterial createMaterial(GeomImportSession$Material mat, IMatAttrs preferedAttrs) {
        // The default MAT_FACTORY returns null for every material.
        return d_options.get(CadImportUI.MAT_FACTORY).apply(mat.name, preferedAttrs);
    }
}
