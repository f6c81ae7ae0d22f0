package melvotra.geometry;
public class LineSeg2D {}
