/*
 * Forms a tree of element types: each constant holds its parent, with UNKNOWN and Product as the
 * roots. isDescendentOf walks that chain upward.
 */
package melvotra.cad.bim;

/**
 * Building element types of an imported BIM model, named as the IFC entities without their "Ifc"
 * prefix, so valueOf of a trimmed IFC entity name finds the type. Each type knows its supertype in
 * the IFC entity hierarchy. The ordinal is stored in IImportSession.NodeProps.bimType, so new
 * types go at the end.
 */
public enum BIMType {
    /**
     * UNKNOWN has no parent, so it is a descendant only of itself.
     */
    UNKNOWN(null),
    Product(null),
    /**
     * A parent has to be declared above its children, because naming a later constant in an enum
     * constant's arguments is an illegal forward reference.
     */
    SpatialStructureElement(Product),
    Site(SpatialStructureElement),
    Building(SpatialStructureElement),
    BuildingStorey(SpatialStructureElement),
    Space(SpatialStructureElement),
    Element(Product),
    BuildingElement(Element),
    Beam(BuildingElement),
    Column(BuildingElement),
    Wall(BuildingElement),
    WallStandardCase(Wall),
    Slab(BuildingElement),
    Roof(BuildingElement),
    Stair(BuildingElement),
    /**
     * StairFlight hangs under BuildingElement and not under Stair, so
     * StairFlight.isDescendentOf(Stair) is false; RampFlight is the same.
     */
    StairFlight(BuildingElement),
    Ramp(BuildingElement),
    RampFlight(BuildingElement),
    Railing(BuildingElement),
    Door(BuildingElement),
    Window(BuildingElement),
    Covering(BuildingElement),
    CurtainWall(BuildingElement),
    Plate(BuildingElement),
    Member(BuildingElement),
    Footing(BuildingElement),
    Pile(BuildingElement),
    BuildingElementProxy(BuildingElement),
    FeatureElement(Element),
    FeatureElementSubtraction(FeatureElement),
    OpeningElement(FeatureElementSubtraction),
    OpeningStandardCase(OpeningElement),
    VoidingFeature(FeatureElementSubtraction),
    FeatureElementAddition(FeatureElement),
    ProjectionElement(FeatureElementAddition),
    FurnishingElement(Element),
    TransportElement(Element),
    ElementAssembly(Element),
    DistributionElement(Element),
    DistributionFlowElement(DistributionElement),
    FlowSegment(DistributionFlowElement),
    FlowFitting(DistributionFlowElement),
    FlowTerminal(DistributionFlowElement),
    Annotation(Product),
    Grid(Product),
    Proxy(Product);

    /** The IFC supertype, or null for a root. */
    private final BIMType parent;

    BIMType(BIMType parent) {
        this.parent = parent;
    }

    /** True when this type is the given one or one of its subtypes. */
    public boolean isDescendentOf(BIMType type) {
        // The walk starts at the type itself and stops after a root. Example: WallStandardCase →
        // Wall → BuildingElement → Element gives true for Element. A null argument gives false,
        // because the loop ends before it compares a null.
        for (BIMType t = this; t != null; t = t.parent) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
