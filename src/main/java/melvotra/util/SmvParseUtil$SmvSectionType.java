/*
 * Maps each section type to a supplier of its handler. buildSectionHandler creates a new handler
 * on each call, so every parseSmv run gets its own buffering state.
 */
package melvotra.util;

import java.util.function.Supplier;

/**
 * Implemented given an SMV data type
 */
public enum SmvParseUtil$SmvSectionType
{
    PL3D(() ->
    {
        return new SmvParseUtil$Pl3dSectionHandler();
    }), XYZ(() ->
    {
        return new SmvParseUtil$XYZSectionHandler();
    });

    private final Supplier<SmvParseUtil$ISmvSectionHandler> handlerSupplier;

    private SmvParseUtil$SmvSectionType(final Supplier<SmvParseUtil$ISmvSectionHandler> handlerSupplier)
    {
        this.handlerSupplier = handlerSupplier;
    }

    public SmvParseUtil$ISmvSectionHandler buildSectionHandler()
    {
        return handlerSupplier.get();
    }
}
