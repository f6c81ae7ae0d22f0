package melvotra.geometry;
public interface ITriInterpolator3d {}
