package melvotra.scene3d.geom;

public enum MatChannel
{ 
	// the argument is the bit index of the channel's native flag
	AMBIENT(0), DIFFUSE(1), NORMAL(5), SPECULAR(3), EMISSIVE(2), OPACITY(4),
	REFLECTION(6), BUMP(7), SHININESS(8), METALLIC(10), ROUGHNESS(9),
	AMBIENT_OCCLUSION(11), GLOSSINESS(12), PARALLAX(13);

	public final int nativeId; 
	
	private MatChannel(int nativeId) { 
		this.nativeId = 1 << nativeId; 
	}
}
