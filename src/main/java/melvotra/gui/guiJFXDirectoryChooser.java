/*
 * Supplies the superclass with a factory for a JavaFX DirectoryChooser. A non-empty start path
 * goes through guiUtil.getValidInitialFileChooserFolder, and the title is set only when non-null.
 */
package melvotra.gui;

import java.io.File;

import javafx.stage.DirectoryChooser;

public class guiJFXDirectoryChooser extends SynchronousJFXDirectoryChooser
{
   public guiJFXDirectoryChooser(String initialDir, String title)
   {
      super(() -> {
         final DirectoryChooser selector = new DirectoryChooser();
         if( initialDir != null && !initialDir.isEmpty() )
            selector.setInitialDirectory(guiUtil.getValidInitialFileChooserFolder(new File(initialDir)));
         if( title != null )
            selector.setTitle(title);
         return selector;
      });
   }

}
