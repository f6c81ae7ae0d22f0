package melvotra.gui;

import java.io.File;
import java.io.IOException;

/**
 * Holds win32 helper methods
 *
 */
public class Win32{


    /**
     * Launch Windows explorer.exe in the parents folder of a given file
     * such that the given file is highlighted
     * @param file file or directory
     */
    public static void openExplorerToItem(File file)
        throws IOException{
        String fileName = file.getAbsolutePath();

        // Passed as separate arguments, with the path quoted for the /select switch so it may
        // contain spaces. The call returns without waiting for explorer.
        String[] commands = new String[]{
                "explorer.exe",
                "/select," + '\"' + fileName + '\"'};

        Runtime.getRuntime().exec(commands);
    }
}
