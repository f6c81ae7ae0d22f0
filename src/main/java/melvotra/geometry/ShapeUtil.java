package melvotra.geometry;
public class ShapeUtil {}
