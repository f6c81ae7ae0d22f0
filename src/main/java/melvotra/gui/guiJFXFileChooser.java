/*
 * Supplies the superclass with a factory for a JavaFX FileChooser configured from the arguments.
 * Filters are added in this order: the given ones, then an optional combined filter holding all
 * their extensions, then an optional catch-all filter.
 */
package melvotra.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import melvotra.Intl;

public class guiJFXFileChooser extends SynchronousJFXFileChooser
{
   public guiJFXFileChooser(String initialFile, String initialDir, String title, Boolean combineFilters, Boolean selectCombined, Boolean allowAllFiles, List<ExtensionFilter> filters)
   {
      super(() -> {
         final FileChooser selector = new FileChooser();
         if( initialFile != null )
            selector.setInitialFileName(new File(initialFile).getName());
         if( initialDir != null && !initialDir.isEmpty() )
            selector.setInitialDirectory(guiUtil.getValidInitialFileChooserFolder(new File(initialDir)));
         if( title != null )
            selector.setTitle(title);
         if( filters != null )
         {
            selector.getExtensionFilters().addAll(filters);
            if( combineFilters )
            {
               List<String> exts = new ArrayList<>();
               filters.forEach((filter) -> {
                  exts.addAll(filter.getExtensions());
               });
               // A combined filter is added only when the filters hold more than one extension in
               // total. For example, "*.txt" and "*.csv" yield one "Allowed Files" filter with
               // both, while a single "*.txt" adds none.
               if( exts.size() > 1 )
               {
                  ExtensionFilter combined = new FileChooser.ExtensionFilter(Intl.intl("Allowed Files"), exts);
                  selector.getExtensionFilters().add(combined);
                  if( selectCombined )
                     selector.setSelectedExtensionFilter(combined);
               }
            }
         }
         // With no filters, or an empty list, the catch-all filter is always added so that any
         // file can be chosen.
         if( allowAllFiles || filters == null || filters.isEmpty() )
            selector.getExtensionFilters().add(new FileChooser.ExtensionFilter(Intl.intl("All Files"), "*.*"));

         return selector;
      });
   }

   public guiJFXFileChooser(String initialFile, String initialDir, String title, Boolean combineFilters, Boolean selectCombined, Boolean allowAllFiles, ExtensionFilter... filters)
   {
      this(initialFile, initialDir, title, combineFilters, selectCombined, allowAllFiles, Arrays.stream(filters).collect(Collectors.toList()));
   }

}
