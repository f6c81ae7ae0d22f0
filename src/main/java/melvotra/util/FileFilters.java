/*
 * Shared JavaFX file chooser filters, each pairing a description passed through Intl.intl with one
 * or more glob patterns. As static final fields they are built once, when the class is first
 * loaded, so Intl.intl runs then and not each time a filter is used. Several filters reuse the
 * same pattern under different descriptions, so a chooser shows the same files for each of them.
 */
package melvotra.util;

import javafx.stage.FileChooser.ExtensionFilter;

import melvotra.Intl;

public class FileFilters 
{
    /**
     * Each field is a single ExtensionFilter instance shared by every caller that reads it.
     */
    public static final ExtensionFilter EXT_FILTER_AVI = new ExtensionFilter(Intl.intl("Audio-Video Interlaced"), "*.avi");
    public static final ExtensionFilter EXT_FILTER_BMP = new ExtensionFilter(Intl.intl("BMP Files"), "*.bmp");
    public static final ExtensionFilter EXT_FILTER_CONTAM = new ExtensionFilter(Intl.intl("CONTAM Input Files"), "*.prj");
    public static final ExtensionFilter EXT_FILTER_CSV = new ExtensionFilter(Intl.intl("CSV Files"), "*.csv");
    /**
     * Same *.csv pattern as the filter above; only the description tells them apart in a chooser.
     */
    public static final ExtensionFilter EXT_FILTER_CSV_OCCUPANTS = new ExtensionFilter(Intl.intl("Occupant Positions CSV"), "*.csv");
    public static final ExtensionFilter EXT_FILTER_DAE = new ExtensionFilter(Intl.intl("Collada DAE"), "*.dae");
    public static final ExtensionFilter EXT_FILTER_DXF = new ExtensionFilter(Intl.intl("Drawing Exchange Format File"), "*.dxf");
    public static final ExtensionFilter EXT_FILTER_DWG = new ExtensionFilter(Intl.intl("Drawing (AutoDesk)"), "*.dwg");
    public static final ExtensionFilter EXT_FILTER_EXE = new ExtensionFilter(Intl.intl("Executable Files"), "*.exe");
    public static final ExtensionFilter EXT_FILTER_FBX = new ExtensionFilter(Intl.intl("Autodesk FBX"), "*.fbx");
    /**
     * Two patterns: a file matches if its name fits either one, and *.txt is also matched by the
     * text-related filters further down.
     */
    public static final ExtensionFilter EXT_FILTER_FDS4 = new ExtensionFilter(Intl.intl("FDS 4 Input Files"), "*.data", "*.txt");
    public static final ExtensionFilter EXT_FILTER_FDS6 = new ExtensionFilter(Intl.intl("FDS 6 Input Files"), "*.fds");
    /**
     * Lists exactly the files of the filter above; a chooser cannot tell them apart by extension,
     * so callers must check which one was picked.
     */
    public static final ExtensionFilter EXT_FILTER_FDS6_DATABASE = new ExtensionFilter(Intl.intl("FDS 6 Database Files"), "*.fds"); 
    public static final ExtensionFilter EXT_FILTER_GEOM = new ExtensionFilter(Intl.intl("GEOM Files"), "*.geom");
    public static final ExtensionFilter EXT_FILTER_GIF = new ExtensionFilter(Intl.intl("GIF Files"), "*.gif");
    public static final ExtensionFilter EXT_FILTER_GLB = new ExtensionFilter(Intl.intl("GL Transmission Format Binary"), "*.glb");
    public static final ExtensionFilter EXT_FILTER_GLTF = new ExtensionFilter(Intl.intl("GL Transmission Format"), "*.gltf");
    /**
     * Covers both *.ifc and *.ifcxml under one description.
     */
    public static final ExtensionFilter EXT_FILTER_IFC = new ExtensionFilter(Intl.intl("Industry Foundation Classes (BIM)"), "*.ifc", "*.ifcxml");
    /**
     * Its only pattern is *.txt, the same as the text filter, so it shows every text file.
     */
    public static final ExtensionFilter EXT_FILTER_INFERNO = new ExtensionFilter(Intl.intl("Inferno Files"), "*.txt");
    public static final ExtensionFilter EXT_FILTER_JSON = new ExtensionFilter(Intl.intl("JSON Files"), "*.json");
    public static final ExtensionFilter EXT_FILTER_JPEG_SINGLE = new ExtensionFilter(Intl.intl("JPEG Files"), "*.jpg");
    /**
     * Wider than the single-pattern JPEG filter above, which accepts only *.jpg.
     */
    public static final ExtensionFilter EXT_FILTER_JPEG_ALL = new ExtensionFilter(Intl.intl("JPEG FIles"), "*.jpg", "*.jpeg", "*.jif", "*.jpe");
    public static final ExtensionFilter EXT_FILTER_LOG = new ExtensionFilter(Intl.intl("LOG FIles"), "*.log");
    public static final ExtensionFilter EXT_FILTER_MD5ANIM = new ExtensionFilter(Intl.intl("MD5 Animation"), "*.md5anim");
    public static final ExtensionFilter EXT_FILTER_MD5MESH = new ExtensionFilter(Intl.intl("MD5 Mesh"), "*.md5mesh");
    /**
     * Same *.obj pattern as the wavefront filter further down.
     */
    public static final ExtensionFilter EXT_FILTER_OBJ = new ExtensionFilter(Intl.intl("Alias OBJ"), "*.obj"); 
    public static final ExtensionFilter EXT_FILTER_LICENSE = new ExtensionFilter(Intl.intl("License Files"), "*.lic");
    public static final ExtensionFilter EXT_FILTER_PATHFINDER = new ExtensionFilter(Intl.intl("Pathfinder Model Files"), "*.pth");
    public static final ExtensionFilter EXT_FILTER_PSLIB = new ExtensionFilter(Intl.intl("Pyrosim Library Files"), "*.pslib");
    public static final ExtensionFilter EXT_FILTER_PFR = new ExtensionFilter(Intl.intl("PFR Files"), "*.pfr");
    public static final ExtensionFilter EXT_FILTER_PNG = new ExtensionFilter(Intl.intl("PNG Files"), "*.png");
    public static final ExtensionFilter EXT_FILTER_PPM = new ExtensionFilter(Intl.intl("PPM Files"), "*.ppm");
    public static final ExtensionFilter EXT_FILTER_PYROSIM = new ExtensionFilter(Intl.intl("PyroSim Model Files"), "*.psm");
    public static final ExtensionFilter EXT_FILTER_PYROSIM_RESULTS_VISUALIZATION = new ExtensionFilter(Intl.intl("PyroSim Results Visualization"), "*.smvv");
    public static final ExtensionFilter EXT_FILTER_SMOKEVIEW = new ExtensionFilter(Intl.intl("Smokeview Files"), "*.smv"); 
    public static final ExtensionFilter EXT_FILTER_SMOKEVIEW_INI = new ExtensionFilter(Intl.intl("Smokeview INI Files"), "*.ini"); 
    public static final ExtensionFilter EXT_FILTER_STL = new ExtensionFilter(Intl.intl("STereoLithography Files"), "*.stl");

    /**
     * Accepts both the short and the long extension.
     */
    public static final ExtensionFilter EXT_FILTER_TARGA = new ExtensionFilter(Intl.intl("TARGA Files"), "*.tga", "*.targa");
    public static final ExtensionFilter EXT_FILTER_TEXT = new ExtensionFilter(Intl.intl("Text Files"), "*.txt");
    /**
     * Only *.tif is listed, so names ending in .tiff do not match this filter.
     */
    public static final ExtensionFilter EXT_FILTER_TIFF = new ExtensionFilter(Intl.intl("TIFF Files"), "*.tif");

    /**
     * Matches the same files as the OBJ filter above.
     */
    public static final ExtensionFilter EXT_FILTER_WAVEFRONT = new ExtensionFilter(Intl.intl("Wavefront"), "*.obj");
    public static final ExtensionFilter EXT_FILTER_WMV = new ExtensionFilter(Intl.intl("Windows Media Format"), "*.wmv");
    /**
     * Nothing in the class groups or lists these fields, so callers pick each filter by name.
     */
    public static final ExtensionFilter EXT_FILTER_ZIP = new ExtensionFilter(Intl.intl("ZIP Files"), "*.zip");
}
