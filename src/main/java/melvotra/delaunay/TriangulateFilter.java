package melvotra.delaunay;
public class TriangulateFilter {}
