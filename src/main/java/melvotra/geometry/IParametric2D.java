package melvotra.geometry;
public interface IParametric2D {}
