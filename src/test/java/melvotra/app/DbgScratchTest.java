package melvotra.app;

import static melvotra.app.SwingDriver.*;
import java.awt.Point;
import java.util.*;
import javax.vecmath.*;
import org.junit.jupiter.api.Test;
import melvotra.scene3d.picking.*;

class DbgScratchTest extends ViewToolsTest {
    @Test
    void dbg() throws Exception {
        onEdt(() -> {
            Point3d s = tools.d_mainView.worldToScreen(new Point3d(3, 3, 1));
            System.out.println("screen " + s + " clip " + Arrays.toString(app.d_view.d_camera.getClip()));
            System.out.println("back " + tools.d_mainView.screenToWorld(s) + " d0 " + tools.d_mainView.screenToWorld(new Point3d(s.x, s.y, 0)) + " d1 " + tools.d_mainView.screenToWorld(new Point3d(s.x, s.y, 1)));
            for (boolean occ : new boolean[] {false, true}) {
                tools.d_picker.setOcclusionFilteringEnabled(occ);
                for (IsectInfo i : tools.d_picker.pick(() -> {}, GeomPicker.Mode.SNAP, new Point2d(s.x + 3, s.y - 2), 10))
                    System.out.println(occ + " " + i.searchType + " " + i.obj + " " + i.isectPoint + " " + i.prox);
            }
            tools.d_picker.setOcclusionFilteringEnabled(true);
            return null;
        });
    }
}
