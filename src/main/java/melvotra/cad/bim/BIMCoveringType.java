/*
 * Because values are matched by name and kept by ordinal, renaming or reordering them changes how
 * stored and read data map.
 */
package melvotra.cad.bim;

/**
 * Predefined type of an IFC covering, named as the IFC enumeration's values; the native reader
 * passes those names. The ordinal is stored in IImportSession.NodeProps.coveringType.
 */
public enum BIMCoveringType {
    UNKNOWN, CEILING, FLOORING, CLADDING, ROOFING, MOLDING, SKIRTINGBOARD, INSULATION, MEMBRANE,
    SLEEVING, WRAPPING, USERDEFINED, NOTDEFINED;
}
