/*
 * Extends the import-session callbacks with property keys for geometry import options and two
 * calls that hand back results, getMaterials and finalizeGeom. Each key pairs a string name with a
 * default value, and ExporterPnl.initExporter presets several of them per exporter.
 */
package melvotra.cad.in;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.geometry.objs.IPointOptimizer;
import melvotra.geometry.objs.PoolOptimizer;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMaterial;
import melvotra.units.UnitDouble;
import melvotra.util.IPropertySet;

public interface IGeomImportSession extends IImportSession {

    /**
     * The default is a supplier, and each call of it creates a new PoolOptimizer, so callers get a
     * fresh optimizer instead of one shared instance.
     */
    static final IPropertySet.Prop<Supplier<IPointOptimizer>> POINT_OPTIMIZER
                = new IPropertySet.Prop("GeomImportSession.POINT_OPTIMIZER",
                        (Supplier<IPointOptimizer>)() -> new PoolOptimizer());

    /**
     * Defaults to null, unlike DST_LENGTH_UNIT, which defaults to SI.METER.
     */
    static final IPropertySet.Prop<Unit> SRC_LENGTH_UNIT
                = new IPropertySet.Prop<Unit>("IGeomImportSession.SRC_LENGTH_UNIT", null);
    static final IPropertySet.Prop<Unit> DST_LENGTH_UNIT
                = new IPropertySet.Prop<Unit>("IGeomImportSession.DST_LENGTH_UNIT", SI.METER);

    static final IPropertySet.Prop<Boolean> IMPORT_NORMALS
                = new IPropertySet.Prop("IGeomImportSession.IMPORT_NORMALS", true);
    /**
     * The default of 30 degrees is stored with its angular unit rather than as a bare number.
     */
    static final IPropertySet.Prop<UnitDouble> CREASE_ANGLE
                = new IPropertySet.Prop("IGeomImportSession.CREASE_ANGLE", new UnitDouble(30.0, NonSI.DEGREE_ANGLE));
    static final IPropertySet.Prop<Boolean> IMPORT_CREASES
                = new IPropertySet.Prop("IGeomImportSession.IMPORT_CREASES", true);
    static final IPropertySet.Prop<Boolean> AUTO_CORRECT_NORMALS
                = new IPropertySet.Prop("IGeomImportSession.AUTO_CORRECT_NORMALS", true);

    static final IPropertySet.Prop<Boolean> REPLACE_IDENTICAL_MATERIALS
                = new IPropertySet.Prop("IGeomImportSession.REPLACE_IDENTICAL_MATERIALS", false);

    static final IPropertySet.Prop<Boolean> IGNORE_TRANSPARENCY_COLOR
                = new IPropertySet.Prop("GeomImportSession.MOD_TRANSPARENCY_COLOR", false);

    static final IPropertySet.Prop<Boolean> DIRECTX_NORMALS
                = new IPropertySet.Prop<Boolean>("GeomImportsession.DIRECTX_NORMALS", false);

    /**
     * The default uses the SPECULAR workflow with an empty channel map and flags 0; the Unreal
     * Engine preset in ExporterPnl replaces it.
     */
    static final IPropertySet.Prop<MaterialPbrConversion> PBR_CONVERSION
                = new IPropertySet.Prop<MaterialPbrConversion>("IGeomImportSession.PBR_CONVERSION",
                        new MaterialPbrConversion(IMatAttrs.Workflow.SPECULAR,
                                Collections.emptyMap(), 0));

    static final IPropertySet.Prop<String> RENAME_ABANDONED_UV_TO
                = new IPropertySet.Prop<String>("GeomImportSession.RENAME_ABANDONED_UV_TO", "uvset");

    /**
     * Holds six of the keys: the optimizer, both length units, AUTO_CORRECT_NORMALS,
     * REPLACE_IDENTICAL_MATERIALS and CREASE_ANGLE.
     */
    static final List<IPropertySet.Prop<?>> PROPS = Arrays.asList(new IPropertySet.Prop<?>[] {
        POINT_OPTIMIZER,
        SRC_LENGTH_UNIT, DST_LENGTH_UNIT,
        AUTO_CORRECT_NORMALS, REPLACE_IDENTICAL_MATERIALS,
        CREASE_ANGLE
    });

    //===========================================================================
    Collection<IMaterial> getMaterials();
    Collection<IGeomImportSession$Node> finalizeGeom();
}
