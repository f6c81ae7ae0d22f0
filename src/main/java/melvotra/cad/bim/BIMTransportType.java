/*
 * Values are looked up by name and stored by ordinal, so the existing order has to stay as it is.
 */
package melvotra.cad.bim;

/**
 * Predefined type of an IFC transport element, named as the IFC enumeration's values; the native
 * reader passes those names. The ordinal is stored in IImportSession.NodeProps.transportType.
 */
public enum BIMTransportType {
    UNKNOWN, ELEVATOR, ESCALATOR, MOVINGWALKWAY, CRANEWAY, LIFTINGGEAR, USERDEFINED, NOTDEFINED;
}
