/*
 * Lists the old constant names so that saved values still read. Each constant maps to the current
 * enum constant with the same name.
 */
package melvotra.legacy.v16.cad;

/**
 * BIMType as files before version 17 stored it, in package melvotra.cad; TeciIO reads those
 * constants through this class and replaces each with melvotra.cad.bim.BIMType by convert().
 */
public enum BIMType {
    UNKNOWN, Product, SpatialStructureElement, Site, Building, BuildingStorey, Space, Element,
    BuildingElement, Beam, Column, Wall, WallStandardCase, Slab, Roof, Stair, StairFlight, Ramp,
    RampFlight, Railing, Door, Window, Covering, CurtainWall, Plate, Member, Footing, Pile,
    BuildingElementProxy, FeatureElement, FeatureElementSubtraction, OpeningElement,
    OpeningStandardCase, VoidingFeature, FeatureElementAddition, ProjectionElement,
    FurnishingElement, TransportElement, ElementAssembly, DistributionElement,
    DistributionFlowElement, FlowSegment, FlowFitting, FlowTerminal, Annotation, Grid, Proxy;

    public melvotra.cad.bim.BIMType convert() {
        // valueOf matches by name, so every constant here must exist with the same spelling in
        // melvotra.cad.bim.BIMType, or convert throws IllegalArgumentException.
        return melvotra.cad.bim.BIMType.valueOf(name());
    }
}
