package melvotra.geometry.nmt;
public class Triangulation {}
