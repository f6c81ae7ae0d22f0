/*
 * Works out where each PBR channel (specular, metallic, roughness, glossiness, ambient occlusion)
 * gets its value on import: either a constant three-component tuple or one component of another
 * material channel. An instance holds a workflow, option bits and a map of per-channel sources.
 * getSrcInfo returns the mapped source, or a default constant from getDefaultSrcInfo when none is
 * mapped. Static factories build every SrcInfo, widening numbers and colors to tuples.
 */
package melvotra.cad.in;

import static melvotra.scene3d.geom.IMatAttrs.isSingleCompChannel;
import static melvotra.scene3d.geom.MatChannel.AMBIENT_OCCLUSION;
import static melvotra.scene3d.geom.MatChannel.GLOSSINESS;
import static melvotra.scene3d.geom.MatChannel.METALLIC;
import static melvotra.scene3d.geom.MatChannel.ROUGHNESS;
import static melvotra.scene3d.geom.MatChannel.SPECULAR;

import java.awt.Color;
import java.util.Map;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

import melvotra.scene3d.geom.IMatAttrs;
import melvotra.scene3d.geom.IMatAttrs.Component;
import melvotra.scene3d.geom.IMatAttrs.Workflow;
import melvotra.scene3d.geom.MatAttrs;
import melvotra.scene3d.geom.MatChannel;
import melvotra.util.Sets;

public class MaterialPbrConversion {
	/**
	 * Only these option bits may be passed; the constructor asserts no others are set.
	 */
	public static final int SETTABLE_OPTIONS = IMatAttrs.OPT_USE_GLOSSINESS | IMatAttrs.OPT_INVERT_AO;
	
	
	public final Workflow workflow;
	public final int matOptions;
	private final Map<MatChannel, SrcInfo> pbrSrcChannels;
	
	public MaterialPbrConversion(Workflow workflow, Map<MatChannel, SrcInfo> pbrSrcChannels,
			int matOptions) {
		
		this.workflow = workflow;
		this.pbrSrcChannels = pbrSrcChannels;
		this.matOptions = matOptions;
		
		assert (matOptions & ~SETTABLE_OPTIONS) == 0;
		assert PBR_CHANNELS.containsAll(pbrSrcChannels.keySet());
	}
	
	
	/**
	 * Static, so it is initialized at class load, before the constructor's assertion reads it.
	 */
	public static final Set<MatChannel> PBR_CHANNELS = Sets.fromArrayLHS(
			SPECULAR, METALLIC, ROUGHNESS, GLOSSINESS, AMBIENT_OCCLUSION);
	
	public static SrcInfo getDefaultSrcInfo(MatChannel chnl) {
		// Roughness and glossiness get fixed defaults of 0.9 and 0.1. Other channels take the
		// value or color of a fresh MatAttrs.
		if (isSingleCompChannel(chnl)) {
			switch (chnl) {
			case ROUGHNESS: return constant(0.9);
			case GLOSSINESS: return constant(0.1);
			default: return constant(new MatAttrs().getValue(chnl));
			}
		} else {
			return constant(new MatAttrs().getColor(chnl));
		}
	}
	
	public SrcInfo getSrcInfo(MatChannel chnl) {
		SrcInfo result = pbrSrcChannels.get(chnl);
		// A channel with no map entry falls back to its default constant.
		if (result == null) {
			return getDefaultSrcInfo(chnl);
		} else {
			return result;
		}
	}
	
	
	
	public static SrcInfo channel(MatChannel chnl, Component chnlComp) {
		return new SrcInfo(SrcInfo.Type.CHANNEL, null, chnl, chnlComp);
	}
	
	public static SrcInfo constant(double value) {
		// A scalar becomes a gray triple, e.g. 0.5 gives (0.5, 0.5, 0.5).
		return constant(new Point3d(value, value, value));
	}
	
	public static SrcInfo constant(Color color) {
		float[] comps = new float[3];
		// Fills only the three color components, leaving out alpha.
		color.getColorComponents(comps);
		return constant(new Point3d(comps[0], comps[1], comps[2]));
	}
	
	public static SrcInfo constant(Tuple3d value) {
		return new SrcInfo(SrcInfo.Type.CONSTANT, value, null, null);
	}
	
	public static class SrcInfo {
		public enum Type {
			CONSTANT,
			CHANNEL,
		}
		
		public final Type type;
		public final Tuple3d cVal; // For a CONSTANT.
		public final MatChannel chnl; // For a CHANNEL.
		public final Component chnlComp; // For a CHANNEL.
		
		
		/**
		 * Fields unused by the type are null.
		 */
		SrcInfo(Type type, Tuple3d cVal, MatChannel chnl, Component chnlComp) {
			this.type = type;
			this.cVal = cVal;
			this.chnl = chnl;
			this.chnlComp = chnlComp;
		}
	}
	
}
