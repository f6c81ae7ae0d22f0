/*
 * Combines file filters with a logical OR under one description. Filters are held by identity, so
 * removal needs the very instance that was added, and two equal filters are both kept.
 */
package melvotra.io;

import java.io.File;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

import melvotra.util.IdentityHashSet;

public class CompositeFileFilter extends FileFilter
{
    private final Set<FileFilter> d_filters;
    public final String d_description;

    public CompositeFileFilter(String description)
    {
        d_filters = new IdentityHashSet<>();
        d_description = description;
    }

    public void resetFilters()
    {
        d_filters.clear();
    }

    public void addFilter(FileFilter filter)
    {
        d_filters.add(filter);
    }

    public void removeFilter(FileFilter filter)
    {
        d_filters.remove(filter);
    }

    @Override
    public boolean accept(File f)
    {
        for (FileFilter filt : d_filters)
        {
            // Stops at the first filter that accepts; with no filters every file is rejected.
            if (filt.accept(f)) return true;
        }
        return false;
    }

    @Override
    public String getDescription()
    {
        return d_description;
    }
}
