/*
 * Wraps a native CAD import engine that is reached through a peer handle, and sends each native
 * call in this class through one shared single-thread executor. The caller first runs openCad,
 * which records the detected format type and the file name. Later calls (units, bounds, exporter
 * detection, property editors, native settings and importCad) branch on that recorded type.
 * importCad streams native callbacks into an ImportSessionSplitter, which forwards each call to
 * every recipient session and ends the session afterwards. The peer is destroyed once, either by
 * close or by the Cleaner when the object becomes unreachable, because both check and set the same
 * shared flag.
 */
package melvotra.cad.in;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Cleaner;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javafx.stage.FileChooser;

import org.jscience.physics.units.NonSI;

import melvotra.Intl;
import melvotra.cad.in.fbx.FbxMaterialEditor;
import melvotra.cad.in.fbx.FbxPropEditor;
import melvotra.cad.in.gltf.GltfPropEditor;
import melvotra.cad.in.ifc.IfcMaterialEditor;
import melvotra.cad.in.ifc.IfcPropEditor;
import melvotra.cad.in.teigha.TeighaGeomImportSession;
import melvotra.cad.in.teigha.TeighaPropEditor;
import melvotra.cad.in.teigha.TeighaTriangulationPnl;
import melvotra.geometry.AABox;
import melvotra.gui.IEditor;
import melvotra.io.FilenameManager;
import melvotra.units.IUnitSrc;
import melvotra.util.BiIntFunction;
import melvotra.util.FileFilters;
import melvotra.util.IPropertySet;
import melvotra.util.JniTaskProgress;
import melvotra.util.TaskProgress;

public class CadImporter implements AutoCloseable {
    /**
     * Native peer handle. The constructor reads it right after create runs, so whatever create
     * leaves here is the value destroy later receives. close zeroes it after destroying.
     */
    private long d_peerObj;
    /**
     * One-element array so that close and the Cleaner action share one mutable flag without the
     * action capturing this. If the action captured this, the object would stay reachable and the
     * Cleaner would never run.
     */
    private final boolean[] d_freed = new boolean[] {false};
    /**
     * Stays -1 until a jniOpen succeeds. -1 matches no TYPE_ constant, so each type switch takes
     * its default branch: createCompatibleGeomTarget returns null, isBoundsSlow returns true and
     * createPropertyEditors returns an empty list.
     */
    private int d_openedType = -1;
    private String d_openedFn = "";

    /**
     * Format codes returned by jniOpen and compared against d_openedType.
     */
    public static final int TYPE_TEIGHA = 0;
    public static final int TYPE_FBX = 1;
    public static final int TYPE_IFC = 2;
    public static final int TYPE_GLTF = 3;

    private native void create();
    private static native void destroy(long peerObj);
    private native int jniOpen(String fileName, ByteBuffer progress) throws IOException;
    private native void jniImportCad(IImportSession session, ByteBuffer progress) throws IOException, CancellationException;
    private native int jniGetLengthUnit();
    private native double[] jniGetModelBounds();
    private native int jniSetTriangulationParams(double angularTolerance, int betweenKnots);
    private native int jniSetIfcParameters(int ifcGrouping);
    private native int jniDetectExporter();

    /**
     * Builds a new array on each call, so callers may change the returned array without affecting
     * later calls.
     */
    public static FileChooser.ExtensionFilter[] getSupportedFileFormats() {
        return new FileChooser.ExtensionFilter[] {
                FileFilters.EXT_FILTER_IFC, FileFilters.EXT_FILTER_DXF,
                FileFilters.EXT_FILTER_DWG, FileFilters.EXT_FILTER_FBX,
                FileFilters.EXT_FILTER_DAE, FileFilters.EXT_FILTER_OBJ,
                FileFilters.EXT_FILTER_GLB, FileFilters.EXT_FILTER_GLTF,
        };
    }

    private static final Cleaner s_cleaner = Cleaner.create();
    public CadImporter() {
        run(this::create);
        // Local copies keep the cleanup lambda free of any reference to this. The lambda therefore
        // destroys the handle value that was current at construction.
        final long d_peerObj = this.d_peerObj;
        final boolean[] d_freed = this.d_freed;

        s_cleaner.register(this, () -> {
            if (!d_freed[0]) {
                d_freed[0] = true;
                run(() -> destroy(d_peerObj));
            }
        });
    }

    /**
     * Safe to call more than once, because the flag makes only the first call destroy the peer.
     * Once the flag is set, the Cleaner action also skips destroy. Zeroing d_peerObj does not
     * change the copy the Cleaner captured.
     */
    @Override
    public void close() {
        if (!d_freed[0]) {
            d_freed[0] = true;
            run(() -> {
                destroy(d_peerObj);
                d_peerObj = 0;
            });
        }
    }

    // All native calls are funnelled through one dedicated thread.
    static volatile WeakReference<Thread> s_currThread = new WeakReference<>(null);
    /**
     * The single worker runs native calls one at a time. The factory records each thread it
     * creates, so run, call and runIO can tell when they are already on that thread. If the worker
     * dies and the executor makes a new one, the reference is updated to the new thread.
     */
    private static final ExecutorService s_executor =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = Executors.defaultThreadFactory().newThread(r);
                    System.out.println("Creating new CAD import thread: " +thread);
                    s_currThread = new WeakReference<>(thread);
                    return thread;
                }
            });

    /**
     * When already on the import thread, the runnable runs inline, because submitting to the
     * single worker and waiting would block forever. That inline path is outside the try, so an
     * exception there reaches the caller. On the submitted path, failures are only printed, so the
     * constructor and close do not throw.
     */
    private static void run(Runnable r) {
        if (Thread.currentThread() == s_currThread.get()) {
            r.run();
            return;
        }

        try {
            s_executor.submit(r).get();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Any failure returns the fallback instead: a native error, an interruption, or an exception
     * inside the callable. For example, getLengthUnit yields 0 and getModelBounds an empty AABox.
     */
    private <T> T call(T fallback, Callable<T> r) {
        try {
            if (Thread.currentThread() == s_currThread.get()) {
                return r.call();
            }

            return s_executor.submit(r).get();
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Only IOException or CancellationException reaches the caller, so openCad and importCad keep
     * their declared exceptions. Any other cause is wrapped in an IOException that carries the
     * cause.
     */
    private void runIO(Callable<?> r) throws IOException, CancellationException {
        try {
            if (Thread.currentThread() == s_currThread.get()) {
                r.call();
            } else {
                s_executor.submit(r).get();
            }
        } catch (ExecutionException e) {
            // An ExecutionException comes from the submitted path. Its cause is the real failure,
            // so that cause is rethrown as-is when its type is already allowed.
            if (e.getCause() instanceof IOException) {
                throw (IOException)e.getCause();
            }
            if (e.getCause() instanceof CancellationException) {
                throw (CancellationException)e.getCause();
            }
            throw new IOException(format(e.getCause()), e.getCause());
        } catch (IOException e) {
            throw e;
        } catch (CancellationException e) {
            throw e;
        } catch (Throwable t) {
            throw new IOException(t);
        }
    }

    /**
     * Message for wrapped failures. For example, an IllegalStateException with the message "bad
     * header" becomes "IllegalStateException: bad header".
     */
    private static String format(Throwable t) {
        return t.getClass().getSimpleName() +": " +t.getLocalizedMessage();
    }

    /**
     * p of -1 gives the message without a percentage. Otherwise p/m is turned into a whole
     * percent, for example p=25 and m=200 give 12 %.
     */
    public void openCad(TaskProgress prog, String fileName) throws IOException, CancellationException {
        String fn = new File(fileName).getName();
        prog.setMessageGenerator((p,m) -> {
            switch (p) {
                case -1:
                    return String.format(Intl.intl("Opening %s"), fn);

                default:
                    return String.format(Intl.intl("Opening %s: %d %%"), fn,
                            (int)((float)p / m * 100f));
            }
        });
        // runIO blocks until the native open returns, so the progress buffer is closed only after
        // the native side is done with it.
        try (JniTaskProgress jprog = new JniTaskProgress(prog)) {
            runIO(() -> {
                // The library is loaded lazily on the import thread, just before the first native
                // open.
                loadLibraries();
                // Type and name are recorded only when jniOpen returns normally. If it throws, the
                // values from any earlier open stay in place.
                d_openedType = jniOpen(fileName, jprog.getBuffer());
                d_openedFn = fileName;
                return null;
            });
        }
    }

    /**
     * Read and written only while holding the CadImporter class lock, so the library is loaded at
     * most once across instances.
     */
    private static boolean s_librariesLoaded = false;

    private void loadLibraries() {
        synchronized (CadImporter.class) {
            if (s_librariesLoaded) {
                return;
            }

            System.loadLibrary("ifcengine");

            s_librariesLoaded = true;
        }
    }

    /**
     * Picks the geometry session class that fits the opened format. Teigha files get their own
     * session type and the other three share GeomImportSession. The result is null if nothing has
     * been opened.
     */
    public IGeomImportSession createCompatibleGeomTarget(GeomImportSession$ICallback callback,
            IPropertySet prop) {
        switch (d_openedType) {
            case TYPE_TEIGHA:
                return new TeighaGeomImportSession(callback, prop);

            case TYPE_FBX:
            case TYPE_IFC:
            case TYPE_GLTF:
                return new GeomImportSession(callback, prop);
            default:
                return null;
        }
    }

    public int getLengthUnit() {
        return call(0, this::jniGetLengthUnit);
    }

    /**
     * The native array is read as six numbers passed straight to AABox in the same order. If the
     * array is shorter than six, the index exception is caught by call and an empty AABox is
     * returned.
     */
    public AABox getModelBounds() {
        return call(new AABox(), () -> {
            double[] values = jniGetModelBounds();
            return new AABox(values[0], values[1], values[2],
                    values[3], values[4], values[5]);
        });
    }

    /**
     * For Teigha files the answer depends only on the file extension, compared without case. For
     * example, "plan.DXF" gives false and "plan.dwg" gives true. An unknown type is treated as
     * slow.
     */
    public boolean isBoundsSlow() {
        switch (d_openedType) {
            case TYPE_TEIGHA:
                return !FilenameManager.getExtension(d_openedFn).equalsIgnoreCase("dxf");

            case TYPE_FBX:
                return false;

            case TYPE_IFC:
                return true;

            case TYPE_GLTF:
                return false;

            default:
                return true;
        }
    }

    /**
     * Returns the native status code, or 0 if the call fails.
     */
    public int setTriangulationParams(double angularTolerance, int betweenKnots) {
        return call(0, () -> jniSetTriangulationParams(angularTolerance, betweenKnots));
    }

    public int setIfcParameters(IfcPropEditor.IfcGrouping grouping) {
        // The enum's ordinal is passed as-is, so the native side depends on the declaration order
        // of IfcGrouping.
        return call(0, () -> jniSetIfcParameters(grouping.ordinal()));
    }

    /**
     * The native result is used as an index into values(). An index out of range throws inside the
     * callable, and call turns that into UNKNOWN.
     */
    public Exporter detectExporter() {
        return call(Exporter.UNKNOWN, () -> {
            int exp = jniDetectExporter();
            return Exporter.values()[exp];
        });
    }

    /**
     * Does nothing when enable is false. Units are set up for every format. Only FBX files also
     * store the detected exporter and the presets that go with it.
     */
    public void initProperties(IPropertySet props, boolean enable) {
        if (!enable) {
            return;
        }
        UnitsPnl.initProps(props, d_openedFn, this);
        
        if (d_openedType == TYPE_FBX) {
            Exporter exp = detectExporter();
            props.set(ExporterPnl.DETECTED_EXPORTER, exp);
            ExporterPnl.initExporter(props, exp);
        }
    }

    /**
     * Editor order: the FBX exporter panel first (FBX only), then Units, then the format's import
     * settings. Re-imports get no editors at all. An unopened or unknown type also gets an empty
     * list, even though Units was already added.
     */
    public List<Editor> createPropertyEditors(boolean isUnsureUnits,
            boolean isFirstImport, IPropertySet prop, IUnitSrc srcUnit) {
        if (!isFirstImport) {
            return Collections.emptyList();
        }

        List<Editor> list = new ArrayList<>();
        if (d_openedType == TYPE_FBX) {
            list.add(new Editor(Intl.intl("FBX Exporter"),
                    new ExporterPnl(prop),
                    ExporterPnl.PROPS));
        }

        list.add(new Editor(Intl.intl("Units"),
                new UnitsPnl(srcUnit, isUnsureUnits),
                UnitsPnl.PROPS));

        switch (d_openedType) {
            case TYPE_TEIGHA:
                list.add(new Editor(Intl.intl("Import Settings"),
                        new TeighaPropEditor(),
                        TeighaPropEditor.PROPS));
                break;

            case TYPE_FBX:
                list.add(new Editor(Intl.intl("Import Settings"),
                        new FbxPropEditor(),
                        FbxPropEditor.PROPS));

                list.add(new Editor(Intl.intl("Import Settings"),
                        new FbxMaterialEditor(),
                        FbxMaterialEditor.PROPS));
                break;

            case TYPE_IFC:
                list.add(new Editor(Intl.intl("Import Settings"),
                        new IfcPropEditor(),
                        IfcPropEditor.PROPS));

                list.add(new Editor(Intl.intl("Import Settings"),
                        new IfcMaterialEditor(),
                        IfcMaterialEditor.PROPS));
                break;

            case TYPE_GLTF:
                list.add(new Editor(Intl.intl("Import Settings"),
                        new GltfPropEditor(),
                        GltfPropEditor.PROPS));
                break;

            default:
                return Collections.emptyList();
        }
        return list;
    }

    /**
     * Pushes the chosen settings to the native engine before import. The Teigha normal tolerance
     * is converted to degrees first. FBX and glTF send nothing here, and the returned status codes
     * are discarded.
     */
    public void setProperties(IPropertySet prop) {
        switch (d_openedType) {
            case TYPE_TEIGHA:
                setTriangulationParams(
                        prop.get(TeighaTriangulationPnl.NORMAL_TOLERANCE).get(NonSI.DEGREE_ANGLE),
                        prop.get(TeighaTriangulationPnl.BETWEEN_KNOTS).intValue());
                break;

            case TYPE_IFC:
                setIfcParameters(prop.get(IfcPropEditor.IFC_GROUPING));
                break;

            default:
                break;
        }
    }

    /**
     * IFC progress is shown as a percentage. For example, p=30 and m=120 give 25%, and any p below
     * 0 or above m falls back to plain text. Other formats show a count, for example p=3 and m=10
     * give "3 / 10", and p=-1 shows plain text.
     */
    private BiIntFunction<String> getProgressMsg() {
        switch (d_openedType) {
            case TYPE_IFC:
                return (p,m) -> {
                    if (p < 0 || p > m) {
                        return Intl.intl("Importing objects");
                    } else {
                        return String.format(Intl.intl("Importing objects: %d%%"),
                                (int) ((double) p / m * 100));
                    }
                };

            default:
                return (p,m) -> {
                    switch (p) {
                        case -1:
                            return Intl.intl("Importing objects");
                        default:
                            return String.format(Intl.intl("Importing object: %1$d / %2$d"),
                                    p, m);
                    }
                };
        }
    }

    /**
     * The whole native import runs on the import thread and blocks the caller until it finishes or
     * throws.
     */
    public void importCad(TaskProgress prog, IImportSession... recipients)
            throws IOException, CancellationException {
        prog.setMessageGenerator(getProgressMsg());

        try (JniTaskProgress jprog = new JniTaskProgress(prog)) {
            runIO(() -> {
                IImportSession splitter = new ImportSessionSplitter(recipients);
                // The finally block makes sure every recipient gets endSession, even when the
                // native import throws or is cancelled.
                try {
                    jniImportCad(splitter, jprog.getBuffer());
                } finally {
                    splitter.endSession();
                }
                return null;
            });
        }
    }

    /**
     * Pairs a label and an editor panel with the property keys that panel edits.
     */
    public static class Editor {
        public final String desc;
        public final IEditor<IPropertySet> editor;
        public final List<? extends IPropertySet.Prop<?>> props;

        public Editor(String desc, IEditor<IPropertySet> editor, List<? extends IPropertySet.Prop<?>> props) {
            this.desc = desc;
            this.editor = editor;
            this.props = props;
        }
    }

    /**
     * The declaration order must match the numbers jniDetectExporter returns, because the result
     * is looked up by index into values().
     */
    public enum Exporter {
        SIMLAB(Intl.intl("SimLab"), ""),
        UNKNOWN(Intl.intl("Unknown"), ""),
        UNREAL_ENGINE(Intl.intl("Unreal Engine"), "");

        public final String name;
        public final String desc;
        Exporter(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }
    }

    /**
     * Fans each import callback out to several sessions in turn. Every recipient receives the same
     * argument objects, including arrays, so a recipient that changes an array affects the
     * recipients after it.
     */
    private static class ImportSessionSplitter implements IImportSession {
        private final IImportSession[] d_recipients;

        /**
         * d_recipients is the caller's array itself, so the reversal below also reorders the array
         * passed to importCad. For example, [a, b, c, d] swaps indices 0 with 3 and 1 with 2 to
         * give [d, c, b, a]. With an odd count the middle element stays in place.
         */
        public ImportSessionSplitter(IImportSession[] recipients) {
            d_recipients = recipients;

            // Reverse the recipients in place, so the last one given is notified first
            for (int i = 0; i < recipients.length / 2; ++i) {
                int oi = recipients.length-1-i;
                IImportSession tmp = recipients[i];

                d_recipients[i] = recipients[oi];
                d_recipients[oi] = tmp;
            }
        }

        @Override
        public void beginMaterial(int matlFlags, String sName, boolean bDeprecated) {
            for (IImportSession recip : d_recipients) {
                recip.beginMaterial(matlFlags, sName, bDeprecated);
            }
        }

        @Override
        public void endMaterial() {
            for (IImportSession recip : d_recipients) {
                recip.endMaterial();
            }
        }

        @Override
        public void setMatlChnlColor(int uiMatlChan, double r, double g, double b) {
            for (IImportSession recip : d_recipients) {
                recip.setMatlChnlColor(uiMatlChan, r, g, b);
            }
        }

        @Override
        public void setMatlChnlMap(int uiChannel, double brightness, int iCrop, int minCrop, String sMappingStr, String sTextureName, int yOrientation) {
            for (IImportSession recip : d_recipients) {
                recip.setMatlChnlMap(uiChannel, brightness, iCrop, minCrop, sMappingStr, sTextureName, yOrientation);
            }
        }

        @Override
        public void setMatlChnlParams(int uiMatlChan, double... adParams) {
            for (IImportSession recip : d_recipients) {
                recip.setMatlChnlParams(uiMatlChan, adParams);
            }
        }

        @Override
        public void registerImageData(String fileName, ByteBuffer imageData) {
            for (IImportSession recip : d_recipients) {
                recip.registerImageData(fileName, imageData);
            }
        }

        @Override
        public void pushModelTransform(double[] transformationMatrix) {
            for (IImportSession recip : d_recipients) {
                recip.pushModelTransform(transformationMatrix);
            }
        }

        @Override
        public void popModelTransform() {
            for (IImportSession recip : d_recipients) {
                recip.popModelTransform();
            }
        }

        /**
         * Only the value from the last recipient visited is returned, which is the first one
         * passed to importCad. The other recipients' handles are discarded, and the result is 0
         * when there are no recipients.
         */
        @Override
        public long beginGeom() {
            long ret = 0;
            for (IImportSession recip : d_recipients) {
                ret = recip.beginGeom();
            }
            return ret;
        }

        @Override
        public void endGeom() {
            for (IImportSession recip : d_recipients) {
                recip.endGeom();
            }
        }

        @Override
        public long beginNode(String nodeName, IImportSession.NodeProps nodeType) {
            long ret = 0;
            for (IImportSession recip : d_recipients) {
                ret = recip.beginNode(nodeName, nodeType);
            }
            return ret;
        }

        @Override
        public void endNode() {
            for (IImportSession recip : d_recipients) {
                recip.endNode();
            }
        }

        @Override
        public void endSession() {
            for (IImportSession recip : d_recipients) {
                recip.endSession();
            }
        }

        @Override
        public void insertReference(long uiCurrentPeerNode) {
            for (IImportSession recip : d_recipients) {
                recip.insertReference(uiCurrentPeerNode);
            }
        }

        @Override
        public void setCurrentColor(int uiRed, int uiGreen, int uiBlue, int uiTransparency) {
            for (IImportSession recip : d_recipients) {
                recip.setCurrentColor(uiRed, uiGreen, uiBlue, uiTransparency);
            }
        }

        @Override
        public void setCurrentMatl(int uiStockMatlIdx) {
            for (IImportSession recip : d_recipients) {
                recip.setCurrentMatl(uiStockMatlIdx);
            }
        }

        @Override
        public void polygonOut(double[] panVertices, double[] force, double[] benchmarkParams) {
            for (IImportSession recip : d_recipients) {
                recip.polygonOut(panVertices, force, benchmarkParams);
            }
        }

        @Override
        public void polylineOut(double[] adCoords) {
            for (IImportSession recip : d_recipients) {
                recip.polylineOut(adCoords);
            }
        }

        @Override
        public void shellProc(int flags, double[] internal, int[] connectedObjs, double[] adNormals, String[] asVertexTraits, int[] hasVertexTraits, int uiDefaultFlags, double[] adParams, int[] externalReferenceFrames, int uiNumFaces, double[] faceCentres, int[] aiFaceColour, int uiNumLoops, boolean[] pbTextureFlipV, int[] aiLoopCounts, int[] aiEdgeCounts) {
            for (IImportSession recip : d_recipients) {
                recip.shellProc(flags, internal, connectedObjs, adNormals, asVertexTraits, hasVertexTraits, uiDefaultFlags, adParams, externalReferenceFrames, uiNumFaces, faceCentres, aiFaceColour, uiNumLoops, pbTextureFlipV, aiLoopCounts, aiEdgeCounts);
            }
        }

        @Override
        public void meshProc(int iType, int iNumCols, int innerLoopParams, double[] adVertices, boolean[] edgeFlags) {
            for (IImportSession recip : d_recipients) {
                recip.meshProc(iType, iNumCols, innerLoopParams, adVertices, edgeFlags);
            }
        }

        /**
         * Returns the last recipient's answer, false if there are none. This same rule applies to
         * each boolean callback below.
         */
        @Override
        public boolean circleProc(double[] center, double radius, double[] normal, double[] start) {
            boolean ret = false;
            for (IImportSession recip : d_recipients) {
                ret = recip.circleProc(center, radius, normal, start);
            }
            return ret;
        }

        @Override
        public boolean plineProc(double lineWidth, double[] adBulgedVertices, double[] wallHeight, double[] askewAngle, int[] aiLinePatterns, double startWidth, double[] endWidth, boolean isComplexLinetype, double[] adLineTypeInfo, int startOffset, int endOffset) {
            boolean ret = false;
            for (IImportSession recip : d_recipients) {
                ret = recip.plineProc(lineWidth, adBulgedVertices, wallHeight, askewAngle, aiLinePatterns, startWidth, endWidth, isComplexLinetype, adLineTypeInfo, startOffset, endOffset);
            }
            return ret;
        }

        @Override
        public void metafileProc(double[] adOrigin, double[] adU, double[] adV) {
            for (IImportSession recip : d_recipients) {
                recip.metafileProc(adOrigin, adU, adV);
            }
        }

        @Override
        public boolean circularArcProc(double[] center, double r, double[] normal, double[] startPoint, double startAngle, int isPolyEdge, double[] adEndPoints) {
            boolean ret = false;
            for (IImportSession recip : d_recipients) {
                ret = recip.circularArcProc(center, r, normal, startPoint, startAngle, isPolyEdge, adEndPoints);
            }
            return ret;
        }

        @Override
        public boolean circularArcProc(double[] center, double[] adEndPts, double[] start, int isPolyEdge, double[] adParams) {
            boolean ret = false;
            for (IImportSession recip : d_recipients) {
                ret = recip.circularArcProc(center, adEndPts, start, isPolyEdge, adParams);
            }
            return ret;
        }

        @Override
        public boolean ellipticalArcProc(double[] center, double[] normal, double majorMinorRatio, double[] sma, double startParam, double[] end, double endParam, double arcEntityExtrusion, double[] majorRadius, int uiType, double[] adMajorMinor) {
            boolean ret = false;
            for (IImportSession recip : d_recipients) {
                ret = recip.ellipticalArcProc(center, normal, majorMinorRatio, sma, startParam, end, endParam, arcEntityExtrusion, majorRadius, uiType, adMajorMinor);
            }
            return ret;
        }

        @Override
        public boolean textProc(double[] adPosition, double[] normal, double[] adXDir, String text, boolean imageOnly, int isTileImage, double[] pixelToMeter2) {
            boolean ret = false;
            for (IImportSession recip : d_recipients) {
                ret = recip.textProc(adPosition, normal, adXDir, text, imageOnly, isTileImage, pixelToMeter2);
            }
            return ret;
        }
    }
}
