package melvotra.scene3d.tools.transform;
