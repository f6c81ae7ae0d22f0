package melvotra.delaunay;
public class TriangulatorInfo {}
