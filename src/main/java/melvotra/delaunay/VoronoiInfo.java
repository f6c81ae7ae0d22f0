package melvotra.delaunay;
public class VoronoiInfo {}
