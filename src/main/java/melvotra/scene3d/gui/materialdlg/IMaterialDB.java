package melvotra.scene3d.gui.materialdlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.stage.FileChooser.ExtensionFilter;

import melvotra.scene3d.nativebuffered.NativeImage;
import melvotra.scene3d.nativebuffered.NativeImage$ImageType;

public interface IMaterialDB {

	/** @return a flat collection of the entries of the given type */
	<T> Collection<T> flatten(Class<T> clazz);

	/** @return list of image (material) file filters for fx FileChooser */
	default List<ExtensionFilter> getFileFilters() {

		final Collection<NativeImage$ImageType> lft = NativeImage.getImageTypes(NativeImage.IIO_READ);
		final List<ExtensionFilter> filters = new ArrayList<>();
		// Builds one filter per image type. Each bare extension becomes a glob, for example "png"
		// becomes "*.png", which is the form FileChooser matches against.
		for (NativeImage$ImageType lf : lft)
			filters.add(new ExtensionFilter(lf.desc, 
					Arrays.stream(lf.extensions)
					.map(s -> "*."+s)
					.collect(Collectors.toList())));

		return filters;
	}
}
