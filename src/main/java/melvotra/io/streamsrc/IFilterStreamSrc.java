/*
 * A stream source that transforms the bytes of a base source, which it exposes.
 */
package melvotra.io.streamsrc;

/**
 * A stream source that transforms the data of another.
 */
public interface IFilterStreamSrc extends IStreamSrc {

	public IStreamSrc getBaseSource();
}
