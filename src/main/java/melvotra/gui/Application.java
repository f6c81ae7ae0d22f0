package melvotra.gui;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.netbeans.swing.plaf.Startup;

import melvotra.Intl;
import melvotra.io.IOUtil;
import melvotra.io.TeciLogging;
import melvotra.util.TeciProps;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.WeakHashSet;
import melvotra.util.theUtil;

/**
 * GUI application object.
 *
 * application can construct all necesary preference info from environment.
 */
public abstract class Application {

    // System property methods.
    /**
     * Reads the system property "debug" to see if debugging is enabled.
     * @return true if debugging enabled.
     */
    public static boolean isDebug() {
        return theUtil.testSystemProp("debug");
    }

    /**
     * Reads the system property "dev" to see if development mode.
     * @return true if "dev" system property set
     */
    public static boolean isDev() {
        return theUtil.testSystemProp("dev");
    }

    /**
     * Reads the system property "verbose" to see if verbose mode.
     * @return true if "verbose" system property set
     */
    public static boolean isVerbose() {
        return theUtil.testSystemProp("verbose");
    }

    /** Name of "SafeMode" property. */
    public static final String PROP_SAFEMODE = "SafeMode";    
    
    /** Typed constant for ShowSplash preferece. */
    public static final TypedProp<Boolean> PROP_SHOWSPLASH =
            TypedProps.newProp("ShowSplash", true);

    /** Typed constant for frame 'size.width' preference. */
    public static final TypedProp<Integer> PROP_SIZE_WIDTH =
            TypedProps.newProp("Application.size.width", -1);

    /** Typed constant for frame 'size.height' preference. */
    public static final TypedProp<Integer> PROP_SIZE_HEIGHT =
            TypedProps.newProp("Application.size.height", -1);

    /** Typed constant for frame 'offset.x' preference. */
    public static final TypedProp<Integer> PROP_OFFSET_X =
            TypedProps.newProp("Application.offset.x", Integer.class);

    /** Typed constant for frame 'offset.y' preference. */
    public static final TypedProp<Integer> PROP_OFFSET_Y =
            TypedProps.newProp("Application.offset.y", Integer.class);

    /** Typed constant for frame 'extendedState' preference. */
    public static final TypedProp<Integer> PROP_EXTENDED_STATE =
            TypedProps.newProp("Application.extendedState", 0);

    /** Command for closing all frames. */
    public static final CloseAllFramesCmd CLOSE_ALL_FRAMES_CMD = new CloseAllFramesCmd();
    
    /** Application QUIT command. */
    public static final AppQuitCommand APP_QUIT_CMD = new AppQuitCommand();
    
    /** Application OPTIONS command (disabled). */
    public static final OptionsCmd OPTIONS_CMD = new OptionsCmd();
    
    /**
     * Read once at class load. GraphicsEnvironment throws HeadlessException here without a
     * display, so this class cannot load headless.
     */
    private static final GraphicsConfiguration s_defGC =
            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    
    private static final Logger LOGGER = Logger.getLogger(Application.class.getName());
    
    /**
     * Set by each constructor, so getApp and the shared commands below use the most recently
     * constructed application.
     */
    private static Application s_theApp;

    /**
     * Fraction passed to guiFrame.setSize when no usable stored size exists.
     */
    public static final double MAIN_FRAME_RATIO = 0.7;
    /**
     * Bit flag for the options argument; combine flags with |.
     */
    public static final int OPT_NATIVE_LOGGING = 1<<0;

    private String d_installDir;
    private final ResourcePaths d_resourcePaths;
    /**
     * The properties for the application.
     */
    protected TeciProps d_props;
    /**
     * The main frame for the application.
     */
    JFrame d_mainFrame;
    /**
     * Folder name for application data files.
     */
    private final String d_appName;
    /**
     * The currently active document or files for editing.
     */
    protected Document d_document;

    /**
     * The currently active view of the document.
     */
    private View d_activeView;
    /**
     * The list of available commands.
     */
    private Command d_commands[] = { APP_QUIT_CMD };

    /**
     * The list of frames (JFrame) managed by this application.
     */
    final Vector<JFrame> d_frameList = new Vector<>();

    /**
     * The splash screen at startup.
     */
    SplashScreen d_splash;
    private final boolean d_safeMode;    

    /**
     * Weak, so toolbars that are otherwise unreachable drop out. Iterating requires holding the
     * set's lock.
     */
    private final Set<Component> d_viewToolbars = Collections.synchronizedSet(new WeakHashSet<>());

    /**
     * Allocates the application object.
     *
     * @param name     the name of the application
     * @param frame    the main application frame
     */
    public Application( String name, String installDir, JFrame frame ) {
        // Reads no preference files, creates no splash and keeps the given frame as main frame;
        // d_props starts empty.
        s_theApp = this;
        d_installDir = installDir;
        d_mainFrame = frame;
        d_appName = name;
        d_resourcePaths = new ResourcePaths(this, "lib");
        d_frameList.add( frame );
        d_safeMode = false;
        d_props = new TeciProps();
    }

    /**
     * Allocates an application instance.
     *
     * @param name     the name of the application
     * @param args     gets writen to application preferences
     * @param splashUrl     the url of the splash image, if shown
     * @param options    options from this list:
     *                   {@link #OPT_NATIVE_LOGGING}
     */
    public Application( String name, String[] args, URL splashUrl, int options) {

        // A shutdown hook ends the output log only when begin reported true.
        if( OutputLog.begin(name) ) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> OutputLog.end()));
        }

        TeciLogging.init();

        s_theApp = this;
        d_appName = name;
        d_installDir = null;
        d_resourcePaths = new ResourcePaths(this, "lib");
        
        // File preferences are read first and the -D arguments then overwrite them.
        readPreferences();
        updatePreferences( args );

        // Safe mode is on when the property is present with any value, including the empty value a
        // bare "-DSafeMode" argument yields. It is checked after the arguments are merged so that
        // argument counts.
        d_safeMode = d_props.getProperty(PROP_SAFEMODE) != null;
        if( d_safeMode ) {
            LOGGER.log(Level.INFO, "Starting in SAFE MODE");
            // Removed from the live preferences so a later savePreferences does not write it back.
            d_props.remove(PROP_SAFEMODE);
            // Runs before the splash decision below, so the default override of ShowSplash to
            // false keeps the splash hidden.
            loadSafeModeProps(d_props);
        }

        // Splash Screen
        d_splash = splashUrl!=null && d_props.getBoolean(PROP_SHOWSPLASH) && System.getProperty("nosplash")==null
                ? new SplashScreen(splashUrl)
                : null;

        // Overridable hooks called from this constructor (loadSafeModeProps, loadLibraries,
        // createDocument, createMenuBar) run before subclass field initializers, so they must not
        // rely on subclass fields.
        loadLibraries();

        if( theUtil.testAny(options, OPT_NATIVE_LOGGING) ) {
            TeciLogging.tryInitNative();
        }

        // Registers the FlatLaf looks with UIManager as installed looks. The Metal theme is set
        // before any look is applied.
        FlatLightLaf.installLafInfo();
        FlatIntelliJLaf.installLafInfo();
        FlatDarkLaf.installLafInfo();
        FlatDarculaLaf.installLafInfo();
        MetalLookAndFeel.setCurrentTheme( new guiTheme() );
        
        // Precedence: the "lafpackage" system property, then this preference, then FlatLightLaf.
        String lafPackageName = getPreference("Theme.LaFPackageName");

        // Allow command-line override
        String majLafPkg = System.getProperty( "lafpackage", null );
        if( majLafPkg!=null ) {
            lafPackageName = majLafPkg;
        } else if( majLafPkg==null && lafPackageName==null ) {
            // apply default if none set
            lafPackageName = FlatLightLaf.class.getName();
        }

        try {
            LOGGER.log(Level.CONFIG, "Using LaF class name: " + lafPackageName);
            // A failure is logged and startup continues with the look that was current.
            UIManager.setLookAndFeel( lafPackageName );
            ThemeChooserMenu.updateUIKeys(lafPackageName);
        }
        catch( Exception e ) {
            LOGGER.log(Level.SEVERE,e.toString(),e);
        }
        
        // Must follow setLookAndFeel because it reads the current look's class.
        installNBHighDPIFixes();

        // Force creation of Fx toolkit
        new JFXPanel();

        // The document exists before the frame and menu bar are built.
        d_document = createDocument();
        // Replaces d_mainFrame; the new frame joins the frame list but is not shown.
        createDefaultFrame();
        d_mainFrame.addWindowListener(new SplashCloser(this));
        // Added later on the event dispatch thread; it sees key events for every window.
        EventQueue.invokeLater(() -> {
            DecimalSeparatorReplacer kdRep = new DecimalSeparatorReplacer();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(kdRep);
        });
        
    }
    
    private void installNBHighDPIFixes() {
        Startup.run( UIManager.getLookAndFeel().getClass(), 0, null );
        // Restores Swing's scroll pane UI if the NetBeans startup installed its smooth one. Any
        // other value is left alone.
        uninstallNBSmoothScrollPane();
    }

    private void uninstallNBSmoothScrollPane() {
        UIDefaults defaults = UIManager.getDefaults();
        final String key = "ScrollPaneUI";
        final String NBSmoothUIClassName = "org.netbeans.swing.plaf.util.SmoothScrollPaneUI";
        final String SwingUIClassName = "javax.swing.plaf.basic.BasicScrollPaneUI";
        if( NBSmoothUIClassName.equals(defaults.get(key)) ) {
            defaults.put(key, SwingUIClassName);
        }
    }

    /**
     * Getter for splash.
     * @return splash
     */
    public SplashScreen getSplash() {
        return d_splash;
    }

    public boolean isSafeMode() {
        return d_safeMode;
    }

    /**
     * Loads the properties used for Safe Mode operation.
     * 
     * By default, sets the following:
     * <ul>
     * <li> {@code PROP_SHOWSPLASH = false}
     * </ul>
     * @param props 
     */
    protected void loadSafeModeProps(TeciProps props) {
        props.set(PROP_SHOWSPLASH, false);
    }

    /**
     * Loads native libraries.
     * 
     * Libraries can be loaded through
     * {@link Application#loadLib(String, String[]) }
     */
    protected abstract void loadLibraries();

    /**
     * Loads a native library, and optionally tries alternate quailified
     * names should the default lookup fail.
     *  
     * @param name qualified search name.
     * @param fallbackNames alternate names to try if {@code name} fails.
     * @throws error only if all fail to load.
     */
    public static void loadLib(String name, String... fallbackNames) {

        Consumer<String> loader = (n) -> {
            LOGGER.log(Level.CONFIG,"loading native library " + n + "...");
            System.loadLibrary(n);
            LOGGER.log(Level.CONFIG, n + " loaded.");

        };

        // Only the first failure is kept and rethrown; fallback failures are discarded.
        Throwable error = null;
        // Throwable is caught because load failures are Errors, not Exceptions.
        try {
            loader.accept(name);
            return;
        } catch (Throwable ex) {
            error = ex;
        }
        
        // Fallbacks are tried in order, and the first one that loads ends the call. With no
        // fallbacks given, the primary error is thrown at once.
        for( String fallback : fallbackNames ) {
            try {
                loader.accept(fallback);
                return;
            } catch (Throwable ex) {
                // Keep just the first error
            }
        }
        
        // System.loadLibrary reports failure as UnsatisfiedLinkError, an Error, so it is rethrown
        // unchanged. Only checked throwables are wrapped.
        if( error instanceof Error ) {
            throw (Error) error;
        } else if( error instanceof RuntimeException ) {
            throw (RuntimeException) error;
        } else {
            assert error!=null;
            throw new RuntimeException(error);
        }
    }
    
    /**
     * Creates (but does not show) the main application frame.
     * 
     * Makes the created frame {@code d_mainFrame}.
     */
    private void createDefaultFrame() {
        // Size and location are loaded before the menu bar is set.
        guiFrame frame = new guiFrame();
        d_frameList.add(frame);
        frame.setTitle(d_appName);
        frame.setCloseCommand(APP_QUIT_CMD);
        loadFrameProps(frame);
        frame.setJMenuBar(createMenuBar());
        d_mainFrame = frame;
    }

    /**
     * Gets the bounds made up of all multiple monitors defined by the
     * local graphics environment.  If none available, the bounds of the
     * local default toolkit screen resolution are eturned.
     * 
     * @return the bounds of the virtual screen (possibly multi-monitor).
     */
    public static Rectangle getVirtualBounds() {
        // Starts from an empty rectangle at 0,0, so the union always includes the origin. For
        // example, screens (0,0,1920,1080) and (1920,0,1280,1024) give (0,0,3200,1080).
        Rectangle bounds = new Rectangle();
        GraphicsDevice[] gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        /*the virtualBound is the minX,minY to maxX, maxY of all the screen devices*/
        for (int j = 0; j < gd.length; j++) {
            GraphicsConfiguration[] gc  = gd[j].getConfigurations();

            for (int i=0; i < gc.length; i++) {
              bounds = bounds.union(gc[i].getBounds());
            }
        }
        // With no devices or a zero-sized union, falls back to the toolkit screen size at 0,0.
        if( bounds.width==0 || bounds.height==0 ) {
            Dimension defResDim = Toolkit.getDefaultToolkit().getScreenSize();
            bounds = new Rectangle(defResDim);
        }
        return bounds;
    }
    
    /**
     * Extracts properties from {@code d_props} and sets
     * the location and size of the {@code frame} accordingly.
     * 
     * If the frame properties are not found in {@code d_props}, the
     * location is centered over screen and the size is set from
     * {@link #MAIN_FRAME_RATIO}.
     * 
     * @param frame the frame to set with stored preferences.
     */
    protected void loadFrameProps( guiFrame frame ) {
        // The offsets come back null when absent. Width and height default to -1, and the state
        // defaults to 0.
        Integer ox = d_props.get(PROP_OFFSET_X);
        Integer oy = d_props.get(PROP_OFFSET_Y);
        int w = d_props.getInt(PROP_SIZE_WIDTH);
        int h = d_props.getInt(PROP_SIZE_HEIGHT);
        int s = d_props.getInt(PROP_EXTENDED_STATE);

        Rectangle virtualBounds = null;
        // A stored size is used only when both sides are positive, and it is clamped to the
        // virtual screen. For example, 3000x2000 on a 1920x1080 screen becomes 1920x1080.
        if( w>0 && h>0 ) {

            if( virtualBounds==null ) {
                virtualBounds = getVirtualBounds();
            }
            w = Math.min(virtualBounds.width, w);
            h = Math.min(virtualBounds.height, h);

            if( w>0 && h>0 )
                frame.setSize(w, h);
            else {
                frame.setSize(MAIN_FRAME_RATIO);
            }
        } else {
            frame.setSize(MAIN_FRAME_RATIO);
        }
        
        // Offsets have no default, so a position is restored only when both were saved. It is
        // clamped to 0..screenWidth-frameWidth. For example, a 1920-wide screen and a 1200-wide
        // frame keep x within 0..720.
        if( ox!=null && oy!=null ) {
            if( virtualBounds==null ) {
                virtualBounds = getVirtualBounds();
            }
            int maxX = virtualBounds.width - frame.getSize().width;
            int maxY = virtualBounds.height - frame.getSize().height;
            int minX = 0;
            int minY = 0;
            
            if( ox<minX ) {
                ox = minX;
            } else if( ox>maxX ) {
                ox = maxX;
            }
            if( oy<minY ) {
                oy = minY;
            } else if( oy>maxY ) {
                oy = maxY;
            }
            
            frame.setLocation(ox, oy);
        } else {
            frame.center();
        }
        
        // Applied after size and location, so the normal bounds are already set beneath any
        // maximized state.
        frame.setExtendedState(s);
    }

    /**
     * Stores the frame properties in {@code d_props}, for persistent
     * storage.
     * 
     * @param frame the frame to read
     */
    protected void saveFrameProps( guiFrame frame ) {

        // A null frame is ignored.
        if( frame==null ) {
            return;
        }

        guiFrame.FrameProps props = frame.getFrameProps();
        Rectangle b = props.lastBounds;
        // Bounds are stored only when recorded, but the extended state is always stored.
        if( b!=null ) {

            d_props.set(PROP_OFFSET_X, b.x);        
            d_props.set(PROP_OFFSET_Y, b.y);        

            d_props.set(PROP_SIZE_WIDTH, b.width);
            d_props.set(PROP_SIZE_HEIGHT, b.height);
        }

        d_props.set(PROP_EXTENDED_STATE, props.lastExtendedState);
    }

    /**
     * Creates the application menu bar.
     * Override to provide.
     * @return New menu bar.
     */
    public JMenuBar createMenuBar() {
        return new JMenuBar();
    }

    /**
     * @return the main application frame
     */
    public JFrame getMainFrame() {
        return d_mainFrame;
    }

    /**
     * Getter for appName.
     * @return appName
     */
    public String getAppName() {
        return d_appName;
    }

    @Override
    public String toString() {
        return getAppName();
    }

    /**
     * Creates a new frame and adds it to {@code this} application's internal frame list.
     * @return the created frame.
     */
    public guiFrame createFrame(){
        guiFrame frame = new guiFrame();
        addFrame(frame);
        return frame;
    }

    /**
     * Initializes and adds {@code frame} to the currently active set of
     * frames associated with this app.
     * @param frame the frame to add.
     */
    public void addFrame(JFrame frame){
        // Requires d_mainFrame to be set, since the new frame copies its icons.
        frame.setIconImages(d_mainFrame.getIconImages());
        d_frameList.add(frame);
    }

    /**
     * Adds an editor to this application.
     * @param editor the editor to add.
     */
    public void addEditor( Editor editor ) {
        Command[] commands = editor.getCommands();
        d_commands = Command.merge( d_commands,
                                    commands );
    }

    /**
     * Adds a command to this application.
     * @param command the new command to add.
     */
    public void addCommand( Command command ) {
        // Builds a new array. Duplicates are kept, and getCommand returns the last match, so a
        // later command with the same name wins.
        List<Command> cmdList = new ArrayList<>(Arrays.asList(d_commands));
        cmdList.add(command);
        d_commands = cmdList.toArray(new Command[cmdList.size()]);
    }

    /**
     * Loads menu data from a text file.
     * @param fileName the name of the menu file to load
     */
    public void loadMenu( String fileName ) {}

    /**
     * Loads toolbar data from a text file.
     * @param fileName the name of the toolbar file to load.
     */
    public void loadToolbar( String fileName ) {}

    /**
     * Sets the view that is currently active.
     * @param view the View to set active.
     */
    public void setActiveView( View view ) {
        d_activeView = view;
    }


    /**
     * Gets the view that is currently active.
     * @return the active View.
     */
    public View getActiveView() {
        return d_activeView;
    }

    /**
     * Gets the command with the given name.
     * @param name name of the command to retrieve.
     * @return the last matching command, or {@code null}.
     */
    public Command getCommand( String name ) {
        // Scans all commands and returns null when none matches. Every command must have a
        // non-null name.
        Command command = null;
        for( int ii=0; ii<d_commands.length; ii++ )
            if( d_commands[ii].name().equals( name ))
                command = d_commands[ii];
        return command;
    }

    /**
     * Creates a view on on the specified document.  Does nothing by default.
     *
     * @param document the document to view.
     */
    public void createView( Document document ) {}

    /**
     * Creates a document to hold information for window.
     * @return created document, or {@code null} if not applicable.
     */
    public Document createDocument() {
        return null;
    }

    /**
     * Gets the document for this window.
     * @return the Document data currently being edited.
     */
    public Document getDocument() {
        return d_document;
    }

    /**
     * Registers an error to this application.
     * @param message the error message to post
     */
    public void error( String message ) {
        error( getAppName(), message);
    }

    /**
     * Registers an error to this application.
     * @param error the error to post
     */
    public void error( guiError error ) {
        error( getAppName(), error );
    }

    /**
     * Registers an error to this application with a custom title.
     * @param title the frame message box title.
     * @param message the error message to post.
     */
    public void error( String title, String message ) {
        error( title, new MessageError(this, message));
    }

    /**
     * Registers an error to this application with a custom title.
     * 
     * If the current thread is the <em>event dispatch thread</em>,
     * this method posts the error message and returns.
     * Otherwise, this method waits for the error to be posted.
     * @param title the frame message box title.
     * @param error the error message to post.
     */
    public void error(String title, guiError error) {
        // On any other thread, invokeAndWait blocks the caller until the modal dialog is
        // dismissed. Interruption and failures inside the dialog are logged, not thrown.
        Runnable r = new ErrorDialog(this, error, title);
        try {
            if( SwingUtilities.isEventDispatchThread() ) {
                r.run();
            }
            else {
                SwingUtilities.invokeAndWait(r);
            }
        }
        catch( Exception ex ) {
            TeciLogging.logUnhandledException(ex);
        }
    }

    /**
     * Handles an error code. Does nothing by default.
     * @param code the error code
     */
    public void error( int code ) {}


    /**
     * Always throws; use quit(boolean).
     */
    public final void quit() throws Exception {
        throw new Exception("This method is gone. Use the other quit() method now.");
    }
    /**
     * Close the application.
     * @param normalQuit if false, the program is closing due to
     *                   some exceptional condition and will exit even
     *                   if user cancels the request
     *                   (eg. if it is safe not to save and file handles are not important)
     */
    public void quit(boolean normalQuit) {
        // Must run on the event dispatch thread. Preferences and accelerators are saved first
        // because System.exit does not return. Exiting also runs the shutdown hook registered when
        // OutputLog.begin returned true.
        assert EventQueue.isDispatchThread();
        savePreferences();
        saveKeyboardAccelerators();
        // JavaFX is shut down before the JVM exits, and the exit status is always 0.
        Platform.exit();
        System.exit(0);
    }

    /**
     * Returns, via static method, the current application.
     * @return The current application
     */
    public static Application getApp() {
        return s_theApp;
    }

    /**
     * Gets the default graphics configuration.
     */
    public static GraphicsConfiguration getDefaultGraphicsConfiguration() {
        return s_defGC;
    }
    
    /**
     * Get the wait managers of all managed frames.
     */
    public List<WaitCursorMgr> getWaitMgrs() {
        List<WaitCursorMgr> mgrs;
        // The Vector is locked for the whole iteration because its iterator fails on concurrent
        // change. The callbacks then run on the copy, outside the lock. Frames without a wait
        // manager are skipped.
        synchronized(this.d_frameList) {
            mgrs = new ArrayList<>(this.d_frameList.size());
            for( JFrame frame : this.d_frameList) {
                WaitCursorMgr mgr = guiUtil.getWaitMgr(frame);
                if( mgr!=null ) {
                    mgrs.add(mgr);
                }
            }
        }
        return mgrs;
    }
    
    public void performWaitOp(Consumer<WaitCursorMgr> f) {
        getWaitMgrs().forEach(f);
    }
    
    public void beginWaitCursor() {
        
        performWaitOp((WaitCursorMgr mgr) -> {
            mgr.beginWaitCursor();
        });
    }
    
    public void beginWaitCursor(boolean blockInput) {
        
        performWaitOp((WaitCursorMgr mgr) -> {
            mgr.beginWaitCursor(blockInput);
        });
    }
    
    /**
     * Shows a wait cursor in all windows.
     * 
     * @param depth number of times to increment the wait depth count.
     */
    public void beginWaitCursor(int depth) {
        
        performWaitOp((WaitCursorMgr mgr) -> {
            mgr.beginWaitCursor(depth);
        });
    }
    
    public boolean isInputBlocking(Component c) {
        WaitCursorMgr mgr = guiUtil.getWaitMgr(c);
        return mgr!=null && mgr.isInputBlocked();
    }

    /**
     * End the wait cursor if one is active, and allow
     * keyboard/mouse interaction with all windows.
     */
    public void endWaitCursor() {
        performWaitOp((WaitCursorMgr mgr) -> {
            mgr.endWaitCursor();
        });
    }
    
    /**
     * Removes the frame from the frame list.
     * @param frame the frame to remove
     */
    public void removeFrame( JFrame frame ) {
        d_frameList.remove( frame );
    }

    /**
     * Gets the frame that is currently active.
     * @return the active frame.
     */
    public JFrame getActiveFrame() {
        // Returns the first guiFrame showing the active view, else the main frame. With no active
        // view, a guiFrame without a view matches.
        for( JFrame frame : d_frameList ) {
            if( frame instanceof guiFrame && ((guiFrame)frame).getView()==d_activeView )
                return frame;
        }
        return d_mainFrame;
    }

    /**
     * Saves the current keyboard accelerators to a file.
     */
    public void saveKeyboardAccelerators() {}

    /**
     * Saves persistent preferences for this instance of the application.
     */
    public void savePreferences() {
        // Frame geometry is copied into d_props first so it is stored with the rest.
        if( d_mainFrame instanceof guiFrame ) {
            saveFrameProps((guiFrame)d_mainFrame);
        }

        String filename = getPropertyFilename();
        try {
            File file = new File(filename);
            File folder = file.getParentFile();
            // Creates the application folder on first save. Errors are logged, not thrown.
            if( !folder.exists() && !folder.mkdirs() ) {
                throw new FileNotFoundException("Unable to create folder: " + folder );
            }
            new OrderedProperties(d_props).store(new FileOutputStream(filename), null );
        } catch (IOException ex ) {
            LOGGER.log(Level.SEVERE,"Error saving preferences to file: " + filename);
            LOGGER.log(Level.SEVERE,ex.toString(),ex);
        }


    }

    /**
     * Reads the application preferences, falling back to defaults
     * if none can be loaded.
     */
    public void readPreferences() {
        // Any IOException, including the case where neither preference file exists, leaves an
        // empty property set so startup can continue.
        try {
            d_props = loadPreferences(d_appName);
        } catch (IOException ex ) {
            LOGGER.log(Level.INFO, "Error retrieving preferences: " + ex.getMessage());
            LOGGER.log(Level.INFO, "Using default preferences.");
            d_props = new TeciProps(null);
        }
    }

    /**
     * Loads preferences from the program data file, overridden by those
     * from the user application data file.
     * @throws IOException if neither file exists.
     */
    protected static TeciProps loadPreferences( String appName ) throws IOException {

        // Two layers. The all-users file under PROGRAMDATA becomes the defaults, and the user file
        // under APPDATA is loaded on top, so its keys win and missing keys fall through.
        TeciProps props = new TeciProps(null);
        String programDataPropsFilename = getPrefsProgramDataFilename(appName);
        File programDataPropsFile = new File(programDataPropsFilename);
        if( programDataPropsFile.exists() ) {
            props.load(new FileInputStream(programDataPropsFile));
        }

        props = new TeciProps(props);
        String filename = getPrefsFilename(appName);
        File propsFile = new File(filename);
        if( propsFile.exists() ) {
            props.load(new FileInputStream(propsFile));
        }
        // Throws only when neither file exists. An unset PROGRAMDATA or APPDATA variable instead
        // raises NullPointerException from getEnvDir, which readPreferences does not catch.
        if( !propsFile.exists() && !programDataPropsFile.exists() ) {
            throw new IOException();
        }

        return props;
    }

    /**
     * Updates the preferences for the application from
     * {@code -Dname=value} entries in args.
     *
     * @param args Command-line (ie. system properties) input
     */
    public void updatePreferences( String [] args ) {
        // Only arguments starting with "-D" count. String.split drops trailing empty tokens, so
        // "-Dfoo" and "-Dfoo=" both set foo to "" and "-Dfoo=bar" sets foo to "bar". "-Dfoo=a=b"
        // yields three tokens and is ignored. args must not be null.
        for( int i=0; i<args.length; i++ ) {
            String arg = args[i];
            if( arg.startsWith("-D") ) {
                arg = arg.substring(2);
                String [] tokens = arg.split("=");
                switch( tokens.length ) {
                case 1:
                    d_props.setProperty( tokens[0], "" );
                    break;
                case 2:
                    d_props.setProperty( tokens[0], tokens[1] );
                    break;
                }
            }
        }
    }

    /**
     * Gets a preference from the currently loaded set.
     * @param preference the preference to query
     * @return the value of the preference.
     */
    public String getPreference( String preference ) {
        return d_props.getProperty( preference );
    }
    /**
     * Gets a preference from the currently loaded set.
     * @param preference the preference to query
     * @return the value of the preference.
     */
    public boolean getBooleanPreference( String preference ) {
        // False for a missing preference; true only for "true", ignoring case.
        return Boolean.valueOf(getPreference( preference));
    }
    /**
     * Getter for app preferences.
     * @return preferences
     */
    public TeciProps getPrefs() {
        return d_props;
    }

    /**
     * Sets a preference for this instance of the application.
     * @param preference the preference to set.
     * @param value      the value to assign.
     */
    public void setPreference( String preference , String value ) {
        d_props.setProperty( preference, value );
    }
    /**
     * Sets a preference for this instance of the application.
     * @param preference the preference to set.
     * @param value      the value to assign.
     */
    public void setBooleanPreference( String preference , boolean value ) {
        setPreference(preference, Boolean.valueOf(value).toString());
    }

    /**
     * Gets the working directory.
     * @return the absolute path to the working directory.
     */
    public String getWorkingDir() {
        return getPreference( "WorkingDir" );
    }

    /**
     * Sets the working directory.
     * @param dir absolute path to the working directory.
     */
    public void setWorkingDir( String dir ) {
        setPreference( "WorkingDir", dir );
    }

    /**
     * Gets a resource from the list of directories.
     * @param fileName the name of the resource.
     * @return the path to the resource.
     */
    public String getResourceFile( String fileName ) {
        return d_resourcePaths.get( fileName );
    }

    /**
     * @return application resource paths.
     */
    public ResourcePaths getResourcePaths() {
        return d_resourcePaths;
    }

    /**
     * Retrieves the properties file for this instance of the application.
     * @return {@link Application#getPrefsFilename(java.lang.String, java.lang.String) getPrefsFilename(getAppDataDir(), getAppName())}.
     */
    protected String getPropertyFilename() {
        String filename = getPrefsFilename(getAppDataDir(), getAppName());
        LOGGER.log(Level.INFO, "Using properties file: " + filename);
        return filename;
    }

    /**
     * Retrieves the appdata preferences file folder for the application with
     * the given {@code appName}.
     * @param appDataDir the parent folder
     * @param appName the name of the application
     * @return a non-null filename
     */
    public static String getPrefsFilename(String appDataDir, String appName) {
        // Plain concatenation, so appDataDir must end with a separator. For example,
        // "C:\Data\Foo\" and "Foo" give "C:\Data\Foo\Foo.props".
        return appDataDir + appName + ".props";
    }

    /**
     * Retrieves the appdata preferences file folder for the application with
     * the given {@code appName}.
     * @param appName the name of the application
     * @return a non-null filename
     */
    public static String getPrefsFilename(String appName) {
        return getPrefsFilename(getAppDataDir(appName), appName);
    }

    /**
     * The same file name, but under the PROGRAMDATA folder.
     */
    public static String getPrefsProgramDataFilename(String appName) {
        return getPrefsFilename(getEnvDir(appName, "PROGRAMDATA"), appName);
    }

    /**
     * Gets user application data directory.
     * 
     * @return folder {@code >} '%APPDATA%' {@code /}{@linkplain #getAppName() appName} {@code /}
     */
    public String getAppDataDir() {
        return getAppDataDir(getAppName());
    }
    /** 
     * Gets user application data directory.
     * 
     * @param appName name of application
     * 
     * @return folder {@code >} '%APPDATA%' {@code /}{@code appName} {@code /}
     */
    public static String getAppDataDir(final String appName) {
        return getEnvDir(appName,"APPDATA");
    }

    /**
     * Gets application data directory
     * @return folder {@code >} '%ALLUSERSPROFILE%' {@code /Application Data/}{@linkplain #getAppName() appName} {@code /}
     */
    public String getProgramDataDir() {
        return getProgramDataDir(getAppName());
    }
    /**
     * Gets application data directory
     * 
     * @param appName name of application
     * @return folder {@code >} '%ALLUSERSPROFILE%' {@code /Application Data/}appName {@code /}
     */
    public String getProgramDataDir(final String appName) {
        return getEnvDir("Application Data" + File.separator + appName,"ALLUSERSPROFILE");
    }

    /**
     * Throws NullPointerException when the variable is unset. The result ends with a separator;
     * for example, "C:\Data" and "Foo" give "C:\Data\Foo\".
     */
    private static String getEnvDir(final String appName, final String envVar) {
        String pathsep = File.separator;
        String dir = System.getenv(envVar);
        if( dir==null ) {
            throw new NullPointerException("Unable to locate APPDATA folder.");
        }
        return dir + pathsep + appName + pathsep;
    }

    public abstract boolean isInstallFolder(File folder);

    /**
     * A folder qualifies when it holds both "lib" and "third-party".
     */
    protected boolean isInstallFolderDefault(File folder) {
        return IOUtil.testFolderContainsAll(
                folder,
                "lib", "third-party" );
    }

    private String findInstallFolder() {
        ProtectionDomain pd = this.getClass().getProtectionDomain();
        CodeSource cs = pd.getCodeSource();
        URL csl = cs.getLocation();
        String csp = csl.getPath();
        LOGGER.log(Level.INFO,"Code Source: " + csp );
        // Decodes escapes such as %20 in the location path.
        String csp2 = URLDecoder.decode(csp, StandardCharsets.UTF_8);
        File f;

        // For a jar, the search starts at the jar's folder.
        if (csp2.endsWith(".jar")) {
            // URL of CodeSource location ends with ".jar"
            f = new File(csp2).getParentFile();
        }
        else {
            // URL of CodeSource is a directory: start with this
            // .class file's folder
            String qualClassName = this.getClass().getName();
            // For a class directory, appending the class path and taking the parent gives the
            // package folder. For example, "/build/classes/" plus "a/b/App" gives
            // "/build/classes/a/b".
            csp2 = csp2 + qualClassName.replace('.', '/');
            f = new File(csp2).getParentFile();
        }
        
        // Walk up until an install folder is found
        while(f!=null) {
            if( isInstallFolder(f) ) {
                return f.getPath();
            }
            
            f = f.getParentFile();
        }

        return null;
    }
    
    /**
     * Gets the fully qualified path to the install directory for this application.
     *
     * @return the installation directory or {@code null}
     * if none is found.
     */
    public String getInstallDir() {
        // A null result is not cached, so the search repeats on each call until a folder is found.
        if( d_installDir==null ) {
            d_installDir = findInstallFolder();
            LOGGER.log(Level.INFO, "Install Folder: " + d_installDir);
        }
        return d_installDir;
    }

    public void registerHorizontalViewToolbar(Component comp) {
        // Only a newly added toolbar triggers resizing. The set is copied under its own lock, as a
        // synchronized set requires for iteration. Toolbars already garbage collected have dropped
        // out of the weak set.
        if( d_viewToolbars.add(comp) ) {
            final List<Component> tbars;
            synchronized(d_viewToolbars) {
                tbars = new ArrayList<>(d_viewToolbars);
            }

            // Give all toolbars the tallest preferred height
            Runnable r = () -> {
                // A set preferred size is returned as is, so heights never shrink across
                // registrations. For example, 24 and 30 both become 30. A result of 0 changes
                // nothing.
                int pfH = tbars.stream()
                        .mapToInt(t -> t.getPreferredSize().height)
                        .max()
                        .orElse(0);
                if( pfH!=0 ) {
                    tbars.forEach(t -> {
                        t.setPreferredSize(
                                new Dimension(
                                        t.getPreferredSize().width,
                                        pfH));
                    });
                }
            };
            // Resizing touches Swing components, so it runs on the event dispatch thread, either
            // now or later.
            if( EventQueue.isDispatchThread() ) {
                r.run();
            } else {
                EventQueue.invokeLater(r);
            }
        }
    }

    /**
     * Command to close all frames existing in the {@link Application application} of which it is the command.
     */
    public static class CloseAllFramesCmd extends AbstractCommand {
        /**
         * Constructor
         */
        public CloseAllFramesCmd() {
            super( "Close all windows", "" );
        }

        @Override
        public void execute() {
            // Runs the base command behaviour before closing frames.
            super.execute();

            Application app = Application.getApp();
            // Walks the list from the end so indices stay valid if closing a frame removes it from
            // the list. The main frame and frames that are not guiFrame are left open.
            for (int i = app.d_frameList.size()-1; i>=0; i--) {
                JFrame frame = app.d_frameList.get(i);
                if( frame!=app.d_mainFrame ) {
                    // The first frame that refuses to close stops the command chain; frames closed
                    // before it stay closed.
                    if( frame instanceof guiFrame && ( !((guiFrame)frame).close() ) ) {
                        d_breakCommandChain = true;
                        return;
                    }
                }
            }
        }
    }

    public static class AppQuitCommand extends CommandAction {
        /**
         * Constructor
         */
        public AppQuitCommand() {
            super( Intl.intl("Exit"), "");
            String tooltip = "Exit";
            putValue( Action.SHORT_DESCRIPTION, tooltip );
            putValue( Action.LONG_DESCRIPTION, "Exit the application.");
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Swing calls this on the event dispatch thread, as quit requires.
            Application.getApp().quit(true);
        }
    }

    public static class OptionsCmd extends AbstractCommand
    {
         public OptionsCmd() {
            super("Options...", "graphics/Preferences16.gif" );
        }

        @Override
        public void execute()
        {
        }

        @Override
        public boolean isEnabled() {
            // Always disabled, and execute does nothing.
            return false;
        }

        @Override
        public String helpText() {
            return "Edit application options.";
        }
    }
    
}
