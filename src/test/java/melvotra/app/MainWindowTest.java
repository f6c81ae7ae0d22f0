/*
 * Drives the whole main window from the test thread through SwingDriver. One MelvotraApp is
 * created once, with quit counted instead of performed, and its licensed start runs on the event
 * thread; every test then works on that same frame and document. Tests reach jobs through menus,
 * wizards and dialogs, mostly importing models that CadFiles writes into temp folders. They wait
 * for document, view or preference changes because each action is queued on the event thread. As
 * app and document are shared, object counts are compared as before and after differences, and
 * shared state a test changes is restored in finally where it matters.
 */
package melvotra.app;

import static melvotra.app.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import melvotra.cad.in.CadFiles;
import melvotra.geometry.AABox;
import melvotra.geometry.objs.BGImageXform;
import melvotra.gui.ValueField;
import melvotra.gui.guiLabel;
import melvotra.gui.guiTextField;
import melvotra.scene3d.geom.Material;
import melvotra.license3.LicenseManager;
import melvotra.scene3d.gui.BGImageDlg;
import melvotra.scene3d.gui.MaterialDialog;
import melvotra.scene3d.gui.RenderPrefs;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.units.UnitDouble;

/** The main window, which begins behind the licence check, and the jobs its menus reach. */
class MainWindowTest {
    /**
     * Incremented by the overridden quit, so tests can expect an increase of one.
     */
    static final AtomicInteger quits = new AtomicInteger();
    static MelvotraApp app;
    static JFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // Splash off. The app's own quit is never called, so the Exit and unlicensed-close tests
        // leave the shared app in place for the tests that follow.
        app = new MelvotraApp(new String[] {"-DShowSplash=false"}) {
            @Override
            public void quit(boolean normalQuit) {
                quits.incrementAndGet();
            }
        };
        // startLicensed runs on the event thread, as Swing components must be built there; the
        // frame is expected to be showing after it returns.
        onEdt(() -> {
            app.startLicensed();
            return null;
        });
        frame = app.getMainFrame();
        assertTrue(onEdt(frame::isShowing));
    }

    /** Imports the file (the test glTF model if a folder) through the recent files, ticking the options named; returns the number of new objects. */
    static int importModel(File file, String... ticks) throws Exception {
        // A folder gets the glTF test model that CadFiles.gltf writes into it; a file is imported
        // as it is.
        File obj = file.isDirectory() ? CadFiles.gltf(file) : file;
        onEdt(() -> {
            // Registers the path with the recent-files menu first, so that File > Recent Files has
            // an item whose text starts with that path.
            app.d_recentMenu.usedFile(obj.getPath());
            return null;
        });
        // Counted before the menu is used, so the return value is only what this import added.
        int before = app.getDocument().getObjects().size();
        menu(frame, "File", "Recent Files", obj.getPath());
        Window w = window("Import");
        JButton finish = (JButton) button(w, "Finish");
        JButton next = (JButton) button(w, "Next >");
        // each card is left once it has loaded: its choices made
        long end = System.currentTimeMillis() + 30000;
        // Polls every 300 ms for at most 30 s. Next is clicked only while it is enabled and no
        // showing combo box lacks a selection, so a card still loading its choices is not left
        // early.
        while (!onEdt(finish::isEnabled)) {
            assertTrue(System.currentTimeMillis() < end, "the wizard reaches its end");
            if (onEdt(() -> next.isEnabled() && findAll(w, JComboBox.class, c -> c.isShowing() && c.getSelectedItem() == null).isEmpty()))
                later(next::doClick);
            Thread.sleep(300);
        }
        // Each tick clicks the first button whose text starts with it, toggling that option once
        // before Finish.
        for (String tick : ticks) click(w, tick);
        click(w, "Finish");
        // Waits only for growth; the count taken after the wait is what is returned.
        waitUntil("the import", () -> app.getDocument().getObjects().size() > before);
        return app.getDocument().getObjects().size() - before;
    }

    @Test
    void cadImportFromRecentFilesShowsTheModelAndCanBeUndone(@TempDir File dir) throws Exception {
        ModelDoc doc = app.getDocument();
        int before = doc.getObjects().size();
        int n = importModel(dir);
        // Every object with a display must have an entry in the view's display map; both counts
        // are taken on the event thread.
        assertEquals(onEdt(() -> (int) doc.getObjects().stream().filter(o -> o.getDisplay() != null).count()),
                     onEdt(() -> app.d_view.d_displays.size()), "each object with geometry is shown");

        // Undo and redo must remove and restore the whole import as one step, judged by the object
        // count.
        menu(frame, "Edit", "Undo");
        waitUntil("the undo", () -> doc.getObjects().size() == before);
        menu(frame, "Edit", "Redo");
        waitUntil("the redo", () -> doc.getObjects().size() == before + n);

        // with the blank rectangle: one object more, black, under the model and around it, in the same step
        int all = doc.getObjects().size();
        assertEquals(n + 1, importModel(dir, "Add a blank rectangle"));
        // Expects the rectangle first among the new objects, at index all, followed by the n model
        // objects, whose bounds are joined into model.
        AABox quad = doc.getObjects().get(all).getBounds(), model = new AABox();
        doc.getObjects().subList(all + 1, all + 1 + n).forEach(o -> model.add(o.getBounds()));
        assertEquals(Color.BLACK, doc.getObjects().get(all).getDisplay().props.get(0).getColor());
        // The top of the rectangle is at or below the model's lowest z, and the rectangle reaches
        // past the model on both x sides.
        assertTrue(quad.getMaxZ() <= model.getMinZ() && quad.getMinX() < model.getMinX() && quad.getMaxX() > model.getMaxX());
        // One undo must remove the rectangle and the model together, proving they were one step.
        menu(frame, "Edit", "Undo");
        waitUntil("the undo of both", () -> doc.getObjects().size() == all);
    }

    @Test
    void objectsAreFoundRenamedShownByLayerAndDeleted(@TempDir File dir) throws Exception {
        ModelDoc doc = app.getDocument();
        // The test expects this DXF model to hold an object named Walls and geometry on a layer
        // named Walls.
        importModel(CadFiles.dxf(dir));
        ModelObj walls;

        menu(frame, "Edit", "Find");
        Window find = window("Find");
        onEdt(() -> {
            // The editable combo box is taken as the search field; its editor text is set directly
            // rather than typed.
            find(find, JComboBox.class, c -> c.isEditable()).getEditor().setItem("Walls");
            return null;
        });
        click(find, "Find/Next");
        // Found means exactly one selected object, and it is named Walls.
        waitUntil("the found object selected", () -> doc.getSelection().size() == 1
                && doc.getSelection().iterator().next().getName().equals("Walls"));
        walls = doc.getSelection().iterator().next();
        click(find, "Close");

        // The rename and its undo are both checked on the same object kept from the search.
        rename("Outer walls");
        waitUntil("the new name", () -> walls.getName().equals("Outer walls"));
        menu(frame, "Edit", "Undo");
        waitUntil("the old name", () -> walls.getName().equals("Walls"));
        // an emptied name: nothing is renamed and no step is added
        int undos = doc.getTasks().listUndo().size();
        rename("");
        // Read on the event thread after the dialog has closed, so any step the empty rename had
        // queued would already show here.
        assertEquals(undos, onEdt(() -> doc.getTasks().listUndo().size()));
        assertEquals("Walls", walls.getName());

        // the geometry on layer Walls
        ModelObj wall = onEdt(() -> doc.getObjects().stream().filter(o -> o.getLayer().equals("Walls")).findFirst().get());
        // Selects the layer's object on the event thread so that Show Tagged Objects starts from
        // it.
        onEdt(() -> {
            doc.select(List.of(wall));
            return null;
        });
        menu(frame, "Edit", "Show Tagged Objects");
        Window tags = window("Show Tagged Objects");
        // With Select Tagged Objects on, OK must leave a selection made only of objects on layer
        // Walls.
        click(tags, "Select Tagged Objects");
        click(tags, "OK");
        waitUntil("the layer's objects selected", () -> !doc.getSelection().isEmpty()
                && doc.getSelection().stream().allMatch(o -> o.getLayer().equals("Walls")));
        // A second run without that option is expected to open a list of the tagged objects,
        // holding at least one.
        menu(frame, "Edit", "Show Tagged Objects");
        Window tags2 = window("Show Tagged Objects");
        click(tags2, "OK");
        Window list = window("Tagged Objects");
        assertTrue(onEdt(() -> find(list, JList.class, l -> true).getModel().getSize()) >= 1);
        click(list, "OK");

        // Both sizes are taken just before deleting, so the expected count is exact whatever the
        // tag selection held.
        int before = doc.getObjects().size();
        int selected = doc.getSelection().size();
        menu(frame, "Edit", "Delete");
        // Answers the removal confirmation with Yes; without an answer the modal box would block
        // the deletion.
        answer("Remove?", JOptionPane.YES_OPTION);
        waitUntil("the deletion", () -> doc.getObjects().size() == before - selected && !doc.getObjects().contains(wall));
        menu(frame, "Edit", "Undo");
        // Undo must bring back the same wall object that was deleted.
        waitUntil("the undo", () -> doc.getObjects().contains(wall));
    }

    /** Edit > Rename of the selection with the name given, until the dialog closes */
    static void rename(String name) throws Exception {
        menu(frame, "Edit", "Rename");
        Window rename = window("Rename");
        onEdt(() -> {
            // The editable guiTextField is taken as the name field, and its text is set on the
            // event thread.
            find(rename, guiTextField.class, f -> f.isEditable()).setText(name);
            return null;
        });
        click(rename, "OK");
        // Waiting for the close means the rename has been handled before the caller checks names
        // or undo steps.
        waitUntil("the dialog to close", () -> !rename.isShowing());
    }

    @Test
    void deletingAGroupDeletesItsObjectsUntilUndone(@TempDir File dir) throws Exception {
        ModelDoc doc = app.getDocument();
        // Panel holds group Block: meshes A and B and group Sub holding mesh C
        File gltf = CadFiles.gltf(dir);
        // Replaces the sample's node named Copy with five nodes: Block with children 2, 3 and 4
        // (A, B and Sub), and Sub with child 5 (C). These child numbers only hold if Copy sits at
        // node index 1, so that the five new nodes take indices 1 to 5.
        Files.writeString(gltf.toPath(), Files.readString(gltf.toPath()).replace("{\"name\":\"Copy\",\"translation\":[3,0,0],\"mesh\":0}",
                "{\"name\":\"Block\",\"children\":[2,3,4]},{\"name\":\"A\",\"mesh\":0},{\"name\":\"B\",\"mesh\":0},{\"name\":\"Sub\",\"children\":[5]},{\"name\":\"C\",\"mesh\":0}"));
        int n = importModel(gltf);
        // Copies the last n objects, the import, so that later deletions from the document do not
        // change this list.
        List<ModelObj> model = onEdt(() -> List.copyOf(doc.getObjects().subList(doc.getObjects().size() - n, doc.getObjects().size())));
        // Keeps the five named objects in document order; block.get(0) is selected as the group,
        // so Block must come first.
        List<ModelObj> block = model.stream().filter(o -> Set.of("Block", "A", "B", "Sub", "C").contains(o.getName())).toList();
        onEdt(() -> {
            doc.select(List.of(block.get(0)));
            return null;
        });
        menu(frame, "Edit", "Delete");
        answer("Remove?", JOptionPane.YES_OPTION);
        // Each of the five must be gone from both the document and the view's display map.
        waitUntil("the group and its objects gone", () -> block.stream().noneMatch(o -> doc.getObjects().contains(o) || app.d_view.d_displays.containsKey(o)));
        // Exactly five of the import's objects are gone, so deleting Block also took A, B, Sub and
        // Sub's own C.
        assertEquals(n - 5, onEdt(() -> doc.getObjects().stream().filter(model::contains).count()));
        menu(frame, "Edit", "Undo");
        // After the undo every imported object is back, and each has parent id 0 or a parent
        // within the import. Every object that has a display is shown in the view again.
        waitUntil("all back under their parents", () -> doc.getObjects().containsAll(model)
                && model.stream().allMatch(o -> o.getParentId() == 0 || model.contains(app.d_callbacks.getParent(o)))
                && block.stream().allMatch(o -> o.getDisplay() == null || app.d_view.d_displays.containsKey(o)));
    }

    @Test
    void materialsOfTheImportAreEditedInTheMaterialDialog(@TempDir File dir) throws Exception {
        importModel(dir);
        // Materials are counted by flattening the library down to its Material entries.
        int before = app.getDocument().getMaterials().flatten(Material.class).size();
        assertTrue(before > 0, "the import's material is in the library");
        menu(frame, "View", "Materials");
        Window w = window("Materials");
        // New must add exactly one material.
        click(w, "New");
        waitUntil("the new material", () -> app.getDocument().getMaterials().flatten(Material.class).size() == before + 1);
        // a file that is not an image, and a missing one: their message, and no material
        Files.writeString(new File(dir, "broken.png").toPath(), "not an image");
        // importImage is queued with later because it opens a modal error box. Each box's message
        // must start with "Cannot read" and the file's name.
        for (String name : List.of("broken.png", "missing.png")) {
            later(() -> ((MaterialDialog) w).importImage(new File(dir, name)));
            assertTrue(answer("Error").startsWith("Cannot read " + name));
        }
        // Neither failed import added a material; the only new one is the one from New.
        assertEquals(before + 1, app.getDocument().getMaterials().flatten(Material.class).size());
        click(w, "OK");
        waitUntil("the dialog to close", () -> !w.isShowing());
    }

    @Test
    void videoCompressionChoosesACompressor() throws Exception {
        menu(frame, "Tools", "Video Compression");
        Window w = window("Video Compression");
        JList<?> compressors = find(w, JList.class, l -> true);
        onEdt(() -> {
            // Choosing the first compressor; after OK the app's compressor must be set.
            compressors.setSelectedIndex(0);
            return null;
        });
        click(w, "OK");
        waitUntil("the choice", () -> app.d_compressor != null);
    }

    @Test
    void timeViewShowsBelowTheView() throws Exception {
        // The same menu item toggles the time view: the first use shows it and the second hides
        // it.
        menu(frame, "View", "Time View");
        waitUntil("the time view", () -> app.d_timeView != null && app.d_timeView.getViewUI().isShowing());
        menu(frame, "View", "Time View");
        waitUntil("the time view to go", () -> !app.d_timeView.getViewUI().isShowing());
    }

    /** Clicks the component at (x, y) as the mouse does: moves there, presses and releases. */
    static void clickAt(Component c, int x, int y) throws Exception {
        onEdt(() -> {
            // Move carries no button and click count 0; press carries BUTTON1_DOWN_MASK; release
            // carries no modifiers. Press and release both carry BUTTON1 and click count 1. No
            // MOUSE_CLICKED event is dispatched, so the view must act on press or release.
            for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0,
                                               x, y, id == MouseEvent.MOUSE_MOVED ? 0 : 1, false, id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    void backgroundImageIsPlacedByItsAnchorAndScalePoints(@TempDir File dir) throws Exception {
        File png = new File(dir, "plan.png");
        // An image 40 by 20 pixels, whose centre is therefore (20, 10).
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // a file that is not an image: its message, and no placement dialog
        File broken = new File(dir, "broken.png");
        Files.writeString(broken.toPath(), "not an image");
        menu(frame, "View", "Background Image");
        // approveSelection is queued with later, because the loading it starts shows a modal
        // message here.
        JFileChooser brokenChooser = find(window("Background Image"), JFileChooser.class, c -> true);
        later(() -> {
            brokenChooser.setSelectedFile(broken);
            brokenChooser.approveSelection();
        });
        // The message is expected to name the exception's simple class before its text.
        assertEquals("IOException: Cannot read broken.png", answer("Image Error"));
        assertFalse(isShowing("Configure Background Image"));
        menu(frame, "View", "Background Image");
        Window choose = window("Background Image");
        JFileChooser chooser = find(choose, JFileChooser.class, c -> true);
        later(() -> {
            chooser.setSelectedFile(png);
            chooser.approveSelection();
        });
        Window w = window("Configure Background Image");
        // A text field containing plan.png shows that the chosen image has been taken.
        waitUntil("the chosen image", () -> !findAll(w, guiTextField.class, f -> f.getText().contains("plan.png")).isEmpty());
        RenderComponent rc = find(w, RenderComponent.class, c -> c.isShowing());
        // The centre of the render view in component pixels, where the image is expected to show
        // centred.
        int cx = onEdt(rc::getWidth) / 2, cy = onEdt(rc::getHeight) / 2;
        // the anchor at the view's center, the image's; then A and B on a line through it
        clickAt(rc, cx, cy);
        // A and B are 100 pixels either side of the anchor on the same row, so they are equally
        // far from it.
        clickAt(rc, cx - 100, cy);
        clickAt(rc, cx + 100, cy);
        waitUntil("OK enabled", () -> button(w, "OK").isEnabled());
        // The distance field is found through the label "Dist. A to B:" beside it in the same
        // parent.
        ValueField<UnitDouble> dist = find(w, ValueField.class, f -> List.of(f.getParent().getComponents()).stream()
                .anyMatch(l -> l instanceof JLabel && "Dist. A to B:".equals(((JLabel) l).getText())));
        onEdt(() -> {
            // Giving 5 m between A and B sets the image's scale.
            dist.setValue(new UnitDouble(5, SI.METER));
            return null;
        });
        click(w, "OK");
        waitUntil("the background", () -> app.getDocument().getBackground() != null);
        BGImageDlg.ImageInfo bg = app.getDocument().getBackground();
        assertEquals(40, bg.image.getWidth());
        BGImageXform x = bg.xform;
        // the image's center, within a pixel of the view
        assertEquals(20, x.anchorImage.x, 0.1);
        assertEquals(10, x.anchorImage.y, 0.1);
        // A and B are symmetric about x = 20, so their x values sum to 40, and both lie on the
        // anchor's row.
        assertEquals(40, x.aImage.x + x.bImage.x, 1e-6);
        assertEquals(x.anchorImage.y, x.aImage.y, 1e-9);
        assertEquals(x.anchorImage.y, x.bImage.y, 1e-9);
        assertEquals(5, x.distABModel, 1e-9);
        Point3d a = new Point3d(x.aImage.x, x.aImage.y, 0), b = new Point3d(x.bImage.x, x.bImage.y, 0);
        // toMatrix(true) maps image points into the model. With the anchor at the origin and 5 m
        // from A to B, A must land at −2.5 and B at 2.5.
        x.toMatrix(true).transform(a);
        x.toMatrix(true).transform(b);
        assertEquals(-2.5, a.x, 1e-6, "the anchor goes to the model's origin, A and B 5 m apart");
        assertEquals(2.5, b.x, 1e-6);
    }

    @Test
    void exportWritesTheModel(@TempDir File dir) throws Exception {
        importModel(dir);
        menu(frame, "File", "Export");
        Window w = window("Export");
        JFileChooser chooser = find(w, JFileChooser.class, c -> true);
        // The chooser is approved later, on the event thread; the test checks only that the file
        // gets some content.
        File out = new File(dir, "model.vis");
        later(() -> {
            chooser.setSelectedFile(out);
            chooser.approveSelection();
        });
        waitUntil("the export", () -> out.length() > 0);
    }

    @Test
    void preferencesSaveTheRenderAndToolSettings() throws Exception {
        // Multisamples is set to 4 first, so the 0 expected below shows that Max Compatibility
        // overwrote it.
        app.getPrefs().set(RenderPrefs.PREF_MULTISAMPLES, 4);
        menu(frame, "Tools", "Preferences");
        Window w = window("Preferences");
        find(w, guiLabel.class, l -> l.getText().startsWith("Multisamples"));
        // The snapping preference is read before the click, since clicking its checkbox must flip
        // whatever it was.
        boolean async = app.getPrefs().get(CursorTool.PREF_ENABLE_ASYNC_SNAP);
        // Max Compatibility is expected to turn scene shaders off, set multisamples to 0 and set
        // anisotropic filtering to 1.0.
        click(w, "Max Compatibility");
        click(w, "Enable asynchronous snapping");
        click(w, "OK");
        assertEquals("Melvotra must be restarted for the changes to take place.", answer("Restart Required"));
        waitUntil("the dialog to close", () -> !w.isShowing());
        assertFalse(app.getPrefs().get(RenderPrefs.PREF_SCENESHADERS));
        assertEquals(0, app.getPrefs().get(RenderPrefs.PREF_MULTISAMPLES));
        assertEquals(1.0, app.getPrefs().get(RenderPrefs.PREF_ANISOTROPIC_FILTERING));
        assertEquals(!async, app.getPrefs().get(CursorTool.PREF_ENABLE_ASYNC_SNAP), "the tool preference is saved too");
    }

    /**
     * Points the update list at a file path or a URL, opens Check for Updates and waits for a
     * label equal to each text given. It then closes the dialog with OK and returns the source.
     */
    static String checkForUpdates(String source, String... texts) throws Exception {
        app.getPrefs().set(MelvotraApp.PROP_UPDATES_SRC, source);
        menu(frame, "Help", "Check for Updates");
        Window w = window("Check for Updates");
        for (String text : texts) waitUntil("\"" + text + "\"", () -> !findAll(w, JLabel.class, l -> text.equals(l.getText())).isEmpty());
        click(w, "OK");
        waitUntil("the dialog to close", () -> !w.isShowing());
        return source;
    }

    @Test
    void checkForUpdatesReadsTheListFromAFileOrAURL(@TempDir File dir) throws Exception {
        // The licence manager is replaced here and put back in finally, since the app is shared by
        // later tests.
        LicenseManager lm = app.d_lm;
        // the licence's version, as a licence check that passed would give it
        app.d_lm = new LicenseManager(MelvotraApp.NAME, "<>", MelvotraApp.VERSION, List.of()) {
            @Override
            public String getLicenseVersion() {
                return MelvotraApp.VERSION;
            }
        };
        // A loopback HTTP server on port 0, so the system picks a free port; a backlog of 0 takes
        // the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            File list = new File(dir, "versions.json");
            Files.writeString(list.toPath(), "{\"melvotra\": [{\"revision\": \"1.0\", \"date\": \"May 2024\", \"address\": \"https://vendor.example/1.0\"}]}");
            // A local list holding only revision 1.0 must produce the latest-version message.
            checkForUpdates(list.getPath(), "You are using the latest version of Melvotra.", "Current Version: 1.0");

            // The served list adds revision 2.0. The dialog must report both that the licensed
            // version is the latest it supports and that a newer one exists.
            byte[] newer = "{\"melvotra\": [{\"revision\": \"1.0\"}, {\"revision\": \"2.0\", \"date\": \"June 2024\"}]}".getBytes(StandardCharsets.UTF_8);
            server.createContext("/versions.json", ex -> {
                // The body length is sent in the headers before the body is written and the
                // exchange closed.
                ex.sendResponseHeaders(200, newer.length);
                ex.getResponseBody().write(newer);
                ex.close();
            });
            server.start();
            checkForUpdates("http://localhost:" + server.getAddress().getPort() + "/versions.json",
                            "You are using the latest version supported by your license.", "A newer version is available:");
        } finally {
            // Runs whatever failed: stops the server at once, restores the licence manager and
            // removes the update source preference.
            server.stop(0);
            app.d_lm = lm;
            app.getPrefs().remove(MelvotraApp.PROP_UPDATES_SRC);
        }
    }

    @Test
    void themeChoiceIsKeptForTheNextStart() throws Exception {
        menu(frame, "View", "Theme", "Classic");
        assertTrue(answer("Message").contains("restarted"));
        // The chosen theme's look-and-feel class is stored as a preference, to be applied at the
        // next start.
        assertEquals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel", app.getPreference("Theme.LaFPackageName"));
    }

    @Test
    void licensingFromTheHelpMenuQuitsWhenClosedUnlicensed() throws Exception {
        int before = quits.get();
        // Closing the dialog while unlicensed brings a message box, and answering it must call
        // quit exactly once.
        menu(frame, "Help", "Licensing and Activation");
        Window dlg = window("Licensing and Activation");
        click(dlg, "Close");
        answer("Melvotra (Unlicensed)");
        waitUntil("the quit", () -> quits.get() == before + 1);
    }

    @Test
    void exitQuitsAndThePreferencesKeepTheRecentFiles(@TempDir File dir) throws Exception {
        int before = quits.get();
        // Exit only increments the counter, so the app is still there to save its preferences
        // afterwards.
        menu(frame, "File", "Exit");
        waitUntil("the quit", () -> quits.get() == before + 1);

        File recent = new File(dir, "recent.obj");
        onEdt(() -> {
            // The saved preferences file is expected to hold this newest recent file as
            // MRU.FILE_1.
            app.d_recentMenu.usedFile(recent.getPath());
            app.savePreferences();
            return null;
        });
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(MelvotraApp.getPrefsFilename(MelvotraApp.NAME))) {
            saved.load(in);
        }
        assertEquals(recent.getPath(), saved.getProperty("MRU.FILE_1"));
    }
}
