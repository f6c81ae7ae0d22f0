package melvotra.geometry;
public interface IParametric3D {}
