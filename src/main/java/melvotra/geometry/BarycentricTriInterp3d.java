package melvotra.geometry;
public class BarycentricTriInterp3d {}
