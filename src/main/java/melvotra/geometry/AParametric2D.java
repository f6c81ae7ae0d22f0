package melvotra.geometry;
public abstract class AParametric2D {}
