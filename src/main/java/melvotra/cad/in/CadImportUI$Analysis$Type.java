/*
 * Import kinds the analysis can detect, each holding a translated display label in name.
 */
package melvotra.cad.in;

import melvotra.Intl;

public enum CadImportUI$Analysis$Type {
    FLOORPLAN(Intl.intl("2D Floorplan")),
    MODEL(Intl.intl("3D Model"));

    public final String name;

    private CadImportUI$Analysis$Type(String n) {
        name = n;
    }
}
