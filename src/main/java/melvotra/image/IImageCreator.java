package melvotra.image;

/**
 * Creates the image of a name, for {@link ImageManager}.
 */
public interface IImageCreator {

	/** @return The image, or null if it cannot be created. */
	public IImage create(String filename);
}
