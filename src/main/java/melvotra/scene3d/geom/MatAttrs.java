/*
 * Holds a material's attributes (colors, textures, fades, options, workflow) in one PropertySet
 * keyed by IMatAttrs props. Every constructor funnels into the key/value list constructor. Each
 * apply* method clones the instance, writes through setIfNotDefault on the clone's property set
 * and returns the clone, while set and remove reject direct changes. Channel-to-property lookups
 * go through the IMatAttrs static getters, and a channel without a matching property leaves the
 * result unmodified. Deserialization restores a missing property set and clamps bounded values
 * into their ranges.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;
import melvotra.util.theUtil;

public class MatAttrs implements Serializable, Cloneable, IMatAttrs
{
	static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = Logger.getLogger(MatAttrs.class.getSimpleName());

	/**
	 * Single store for all attributes; each clone gets its own from d_props.clone(), and
	 * readObject may install an empty one.
	 */
	private PropertySet d_props;
	
	/**
	 * An empty list yields an empty property set.
	 */
	public MatAttrs()	{ this(Collections.emptyList()); }
	
	public MatAttrs(Color diff, Texture diffT, double diff_fade) {
		this(diff, diffT, diff_fade, NORMAL.defVal);
	}

	public MatAttrs(Color diff, Texture diffT, double diff_fade, Texture normalT) {
		this(diff, diffT, diff_fade, SPECULAR_COLOR.defVal, SPECULAR_TEXTURE.defVal, 
				SPECULAR_FADE.defVal, normalT, OPTIONS.defVal);
	}

	public MatAttrs(Color diff, Texture diffT, double diff_fade, Color spec, Texture specT, double spec_fade, Texture normalT, int options) 
	{
		this(DIFFUSE_COLOR, diff, DIFFUSE_TEXTURE, diffT, DIFFUSE_FADE, diff_fade,
				SPECULAR_COLOR, spec, SPECULAR_TEXTURE, specT, SPECULAR_FADE, spec_fade,
				NORMAL, normalT, OPTIONS, options);
	}

	public MatAttrs(Object... values)
	{
		this(Arrays.asList(values));
	}

	/**
	 * Takes alternating key, value pairs, e.g. [DIFFUSE_COLOR, red, DIFFUSE_FADE, 0.5]. Keys that
	 * are not IPropertySet.Prop fail the cast with ClassCastException. An odd length is caught by
	 * the assert only when assertions are on; otherwise values.get(i+1) throws
	 * IndexOutOfBoundsException on the last key.
	 */
	public MatAttrs(List<Object> values)
	{
		assert values.size() % 2 == 0;

		d_props = new PropertySet();
		for(int i = 0; i < values.size(); i += 2)
		{
			d_props.setIfNotDefault((IPropertySet.Prop)values.get(i+0), values.get(i+1));
		}
	}
	
	@Override
	protected MatAttrs clone() 
	{
		try {
			// super.clone() leaves the d_props reference shared with this instance, so the next
			// line replaces it with d_props.clone() before any apply* writes.
			MatAttrs cloned = (MatAttrs)super.clone();
			cloned.d_props = this.d_props.clone();
			return cloned;
		}
		catch (CloneNotSupportedException e) {
			// MatAttrs implements Cloneable, so Object.clone does not throw here; the null return
			// only satisfies the compiler.
			assert false;
			return null;
		}
	}
	
	@Override
	public boolean equals(Object other)
	{
		if( other == this )
			return true;

		// Any IMatAttrs implementation can be equal, compared over every key in ALL; hashCode uses
		// the same ALL key set.
		if( !(other instanceof IMatAttrs) )
			return false;

		IMatAttrs oAttr = (IMatAttrs)other;

		return this.compare(oAttr, ALL);
	}

	@Override
	public int hashCode()
	{
		return hash(ALL);
	}
	
	@Override
	public <T> void set(IPropertySet.Prop<T> key, T val)
	{
		// Direct mutation is rejected; callers use the apply* methods, which return modified
		// copies.
		throw new UnsupportedOperationException();
	}

	@Override
	public <T> void remove(IPropertySet.Prop<T> key)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a copy with other's values for the given keys merged in; how conflicts resolve is up
	 * to PropertySet.merge.
	 */
	public MatAttrs mergeWith(IMatAttrs other, Collection<? extends IPropertySet.Prop<?>> keys)
	{
		MatAttrs ret = clone();
		ret.d_props.merge(other, keys);
		return ret;
	}
	
	
	@Override
	public <T> T get(IPropertySet.Prop<T> key)
	{
		return d_props.get(key);
	}

	@Override
	public <T> boolean isDefined(IPropertySet.Prop<T> key)
	{
		return d_props.isDefined(key);
	}


	public <T> MatAttrs apply(final IPropertySet.Prop<T> key, T value)
	{
		MatAttrs ret = clone();
		ret.d_props.setIfNotDefault(key, value);
		return ret;
	}

	/**
	 * Same pair convention as the list constructor, applied to a clone.
	 */
	public MatAttrs apply(Object... values)
	{
		assert values.length % 2 == 0;

		MatAttrs ret = clone();

		for(int i = 0; i < values.length; i += 2)
		{
			ret.d_props.setIfNotDefault((IPropertySet.Prop)values[i+0], values[i+1]);
		}
		
		return ret;
	}


	public MatAttrs applyColor(MatChannel channel, Color color)
	{
		// A channel without a color property returns this object itself, not a copy.
		IPropertySet.Prop colorProp = IMatAttrs.getColorProp(channel);
		if( colorProp != null ) {
			MatAttrs copy = clone();
			copy.d_props.setIfNotDefault(colorProp, color);
			return copy;
		}
		else {
			return this;
		}
	}

	public MatAttrs applyFade(MatChannel channel, double fade)
	{
		IPropertySet.Prop fadeProp = IMatAttrs.getFadeProp(channel);
		if( fadeProp == null ) {
			return this;
		}
		
		MatAttrs copy = clone();
		copy.d_props.setIfNotDefault(fadeProp, fade);
		return copy;
	}
	
	public MatAttrs applyTexture(MatChannel channel, Texture texture)
	{
		MatAttrs copy = clone();
		copy.setTexture(channel, texture);
		return copy;
	}
	
	private void setTexture(MatChannel channel, Texture texture)
	{
		IPropertySet.Prop textureProp = IMatAttrs.getTextureProp(channel);
		if( textureProp == null ) {
			return;
		}
		
		this.d_props.setIfNotDefault(textureProp, texture);
	}
	
	private void setTexComp(MatChannel channel, IMatAttrs.Component component)
	{
		IPropertySet.Prop compProp = IMatAttrs.getCompProp(channel);
		if( compProp == null ) {
			return;
		}
		
		this.d_props.setIfNotDefault(compProp, component);
	}

	public MatAttrs applyTexComp(MatChannel channel, IMatAttrs.Component component)
	{
		MatAttrs copy = clone();
		copy.setTexComp(channel, component);
		return copy;
	}
	
	/**
	 * A channel with a color property gets an opaque gray, e.g. 0.5 becomes Color(0.5f, 0.5f,
	 * 0.5f, 1f). The raw double is stored only when the channel has no color property. The float
	 * Color constructor throws IllegalArgumentException for values outside 0 to 1.
	 */
	public MatAttrs applyValue(MatChannel channel, double value)
	{
		IPropertySet.Prop colorProp = IMatAttrs.getColorProp(channel);
		IPropertySet.Prop doubleProp = IMatAttrs.getDoubleProp(channel);

		if( colorProp == null    &&
			doubleProp == null )
		{
			return this;
		}

		MatAttrs copy = clone();

		if( colorProp != null ) {
			float b = (float)value;
			copy.d_props.setIfNotDefault(colorProp, new Color(b,b,b,1f));
		}
		else {
			copy.d_props.setIfNotDefault(doubleProp, value);
		}
		
		return copy;
	}

	public MatAttrs applyRedirect(MatChannel source, MatChannel dest)
	{
		MatAttrs copy = clone();

		// Only AMBIENT has a redirect property; any other source yields an unmodified copy.
		switch( source )
		{
			case AMBIENT:
				copy.d_props.setIfNotDefault(AMBIENT_REDIRECT, dest);
				break;
		}
		
		return copy;
	}

	public MatAttrs applyFadeSrc(MatChannel source, IMatAttrs.ChannelFadeSrc fade)
	{
		MatAttrs copy = clone();

		// Only DIFFUSE has a fade-source property; any other source yields an unmodified copy.
		switch( source )
		{
			case DIFFUSE:
				copy.d_props.setIfNotDefault(DIFFUSE_FADE_SOURCE, fade);
				break;
		}
		
		return copy;
	}

	public MatAttrs applyWorkflow(IMatAttrs.Workflow workflow)
	{
		return apply(WORKFLOW, workflow);
	}
	
	private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException 
	{
		input.defaultReadObject();
		
		// A stream without a property set leaves d_props null, so an empty one is installed
		// reflectively before clamping; a failure there is only printed.
		if( d_props == null ) {
			try {
				theUtil.assignFinalField(this, MatAttrs.class, "d_props", new PropertySet());
			}
			catch(Throwable e) {
				e.printStackTrace();
			}
		}
		
		// Clamp bounded values that are out of range
		for( Map.Entry e : d_props.getMap().entrySet() )
		{
			// Entries whose key is not in PROP_MAP, or whose range is unbounded, are kept as read.
			IMatAttrs.MatProp p = PROP_MAP.get(e.getKey());
			if( p == null || !p.range.isBounded() ) {
				continue;
			}
			
			Object newVal = (e.getValue() != null) ? p.range.clampValue(e.getValue()) : e.getValue();
			// Compared by identity, so a clampValue result that is a different object counts as a
			// correction. It is logged with the old and new values, then written back into the
			// entry.
			if( newVal != e.getValue() ) {
				LOGGER.log(Level.WARNING, ()->String.format(
						"Corrected invalid material parameter: parameter=%s, prev_val=%s, new_val=%s",
						p.strKey, e.getValue(), newVal));
				e.setValue(newVal);
			}
		}
	}

	/**
	 * The alpha channel is moved from the diffuse color to the opacity color.
	 */
	public MatAttrs applyColorToDiffuseAndOpacity(Color col)
	{
		// Example: col (200, 100, 50, 128) gives an opaque diffuse (200, 100, 50) and an opacity
		// gray (128, 128, 128). An opaque or null col leaves opacity white (255, 255, 255), and a
		// null col is passed as the diffuse value.
		int opacity = 255;
		if( col != null && col.getAlpha() != 255 )
		{
			opacity = col.getAlpha();
			col = new Color(col.getRed(), col.getGreen(), col.getBlue());
		}
		
		return this.apply(DIFFUSE_COLOR, col,
						  OPACITY_COLOR, new Color(opacity, opacity, opacity));
	}

	@Override
	public IMatAttrs saveImagesTo(Function<IImage, IImage> saver)
	{
		// Each channel's texture image is offered to saver. The texture is rebuilt with
		// tex.apply(newImg) on the clone only when saver returns a different image object.
		MatAttrs ret = this.clone();
		for( MatChannel key : MatChannel.values() ) {
			Texture tex = ret.getTexture(key);
			if( tex != null ) {
				IImage newImg = saver.apply(tex.image);
				if( newImg != tex.image ) {
					ret.setTexture(key, tex.apply(newImg));
				}
			}
		}
		return ret;
	}
}
