/*
 * Answers which channels of a material carry data, and builds IMatAttrs.MatProp descriptors. Each
 * factory passes four lambdas to the MatProp constructor in one order: write a value into a
 * property set, read it back using an image loader, turn it into a JSON value (an empty Optional
 * when there is nothing to write), and parse it from JSON. Textures are kept as an image name plus
 * a UV set name. Colors are a packed ARGB int in property sets but an [r, g, b, a] array in JSON.
 * Enums are kept as strings, and plain values as themselves, with JSON numbers converted to the
 * declared type.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import melvotra.image.HashableImage;
import melvotra.image.IImage;
import melvotra.io.TeciLogging;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.TriFunction;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.ValueRange;
import melvotra.util.theUtil;

public class MatUtil 
{
	private static final Logger LOGGER = Logger.getLogger(MatUtil.class.getName());
	
	/**
	 * A channel counts as supported when it has a color or a texture; fades and other values are
	 * not consulted.
	 */
	public static boolean isSupported(final IMatAttrs mat, final MatChannel layer)
	{
		return (mat.getColor(layer) != null || mat.getTexture(layer) != null);
	}

	public static MatChannel[] getSupportedChannels(final IMatAttrs mat)
	{
		// The result follows MatChannel declaration order.
		List<MatChannel> ret = new ArrayList<>(MatChannel.values().length);

		for( MatChannel chan : MatChannel.values() ) 
		{
			if( MatUtil.isSupported(mat, chan) ) {
				ret.add(chan);
			}
		}

		return ret.toArray(new MatChannel[ret.size()]);
	}

	public static Pair<Color,Texture> getChannel(IMatAttrs mat, MatChannel layer)
	{
		return new Pair<Color, Texture>(mat.getColor(layer), mat.getTexture(layer));
	}
	
	public static Set<String> getUVSets(IMatAttrs mat)
	{
		// LinkedHashSet keeps first-seen channel order and collapses a UV set name shared by
		// several textures into one entry.
		Set<String> ret = new LinkedHashSet<>();
		
		for( MatChannel mc : MatChannel.values() )
		{
			Texture tex = mat.getTexture(mc);
			if( tex != null ) {
				ret.add(tex.uvSet);
			}
		}
		
		return ret;
	}
	
	public static IMatAttrs makeImagesHashable(IMatAttrs mat)
	{
		// changed becomes true for any Texture value, even one already holding a HashableImage. So
		// any material with a texture is rebuilt as a new MatAttrs from key/value pairs over ALL,
		// while a material without textures is returned as the same object.
		boolean changed = false;
		List<Object> newProps = new ArrayList<>();
		
		for( IPropertySet.Prop p : IMatAttrs.ALL )
		{
			newProps.add(p);

			Object orig = mat.get(p);
			Object newVal = orig;

			if( orig instanceof Texture ) {
				newVal = makeImageHashable((Texture)orig);
				changed = true;
			}
			
			newProps.add(newVal);
		}
		
		return !changed ? mat :
						  new MatAttrs(theUtil.toArray(newProps, Object.class));
	}
	
	public static Texture makeImageHashable(Texture mat)
	{
		// An image that is already hashable keeps the same Texture; otherwise the image is wrapped
		// and the texture rebuilt through apply.
		if( mat.image instanceof HashableImage ) {
			return mat;
		}
		
		return mat.apply(new HashableImage(mat.image));
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T get(JSONObject obj, IPropertySet.Prop<T> prop)
	{
		// A missing key yields the prop's default, but a key mapped to JSON null yields null. The
		// cast is unchecked, so a wrong JSON type shows up only where the value is used.
		if( !obj.containsKey(prop.key) ) 
		{
			return prop.defVal;
		}
		
		return (T) obj.get(prop.key);
	}
	

	
	public static IMatAttrs.MatProp<Texture> newTexProp(Object key, String pkey)
	{
		// Two derived keys: pkey holds the image name, and pkey + ".uvSet" holds the UV set name,
		// with "uvset" as its default.
		TypedProp<String> TEX_PROP = TypedProps.newProp(pkey, String.class);
		TypedProp<String> TEX_UVSET_PROP = TypedProps.newProp(pkey + ".uvSet", "uvset");
		
		TriFunction<Function<String,IImage>,String,String,Texture> texFactoryUnsafe = (loader,value,uvSet) -> {

			// One fixed marker value in the stored UV set name is replaced by "uvset" before the
			// texture is built.
			if( uvSet.equals("teciuv0x193fa") ) {
				uvSet = "uvset";
			}

			// A null or empty name gives no texture, and so does a loader returning null;
			// otherwise the image is wrapped with Texture.repeated on the UV set.
			if( value != null && !value.isEmpty() ) 
			{
				IImage img = loader.apply(value);
				return (img == null) ? null : Texture.repeated(img, uvSet);
			}
			
			return null;
		};
		
		return new IMatAttrs.MatProp<Texture>
		(key, pkey, Texture.class, null, ValueRange.unbounded(),
			(dest, names, val) -> { 
				// A texture without an image, or one whose image the names function maps to null,
				// writes nothing, so reading it back gives null.
				if( val == null || val.image == null ) {
					return;
				}
				
				String name = names.apply(val.image);
				if( name != null )
				{
					dest.set(TEX_PROP, name);
					dest.set(TEX_UVSET_PROP, val.uvSet);
				}
			}, (props,loader) -> {
				return texFactoryUnsafe.apply(loader, props.get(TEX_PROP),
											  props.get(TEX_UVSET_PROP));
			},	(names, val) -> {
				
				if( val == null || val.image == null ) {
					return Optional.empty();
				}

				String name = names.apply(val.image);
				if( name == null ) {
					return Optional.empty();
				}

				JSONObject ret = new JSONObject();
				ret.put(TEX_PROP.key, name);
				ret.put(TEX_UVSET_PROP.key, val.uvSet);
				return Optional.of(ret);
			}, (schema, jTex, loader) -> {
				JSONObject mTex   = (JSONObject)jTex;
				String uvSet      = get(mTex, TEX_UVSET_PROP);
				Object imageVal   = mTex.get(TEX_PROP.key);
				
				// The JSON image field may be a single name or an array of names. Only the first
				// array element is loaded, and an empty array or missing field gives null. Any
				// other type is logged and yields null.
				if( imageVal == null ) { 
					return null;
				}
				else if( imageVal instanceof String ) {
					return texFactoryUnsafe.apply(loader, (String)imageVal, uvSet);
				}
				else if( imageVal instanceof JSONArray ) {
					JSONArray imageVals = (JSONArray)imageVal;
					if( imageVals.isEmpty() ) { 
						return null;
					}
					
					if( imageVals.size() > 1 ) {
						LOGGER.log(Level.WARNING, "Materials with multiple image layers "
								+ "are not supported on the Java side. Using only the "
								+ "first layer.");
					}
					
					return texFactoryUnsafe.apply(loader, (String)imageVals.get(0), uvSet);
				}
				else {
					LOGGER.log(Level.WARNING, String.format(
							"Unsupported JSON image type: %s", imageVal.getClass().getSimpleName()));
					return null;
				}
			});
	}
	
	public static IMatAttrs.MatProp<Color> newColorProp(Object key, String pkey, Color def)
	{
		// Property sets keep the color as one packed int, while JSON keeps four separate
		// components.
		TypedProp<Integer> COLOR_PROP = TypedProps.newProp(pkey, Integer.class);
		
		return new IMatAttrs.MatProp<Color>
		(key, pkey, Color.class, def, ValueRange.unbounded(),
				(dest, names, val) -> { 
					if( val != null ) dest.set(COLOR_PROP, encodeARGB(val)); },
				(props,loader) -> {
					Integer argb = props.get(COLOR_PROP);
					// A missing int falls back to the def color, not null.
					return argb == null ? def : decodeARGB(argb);
				}, (names, val) -> {
					if( val == null ) {
						return Optional.empty();
					}
					JSONArray ret = new JSONArray();
					ret.add(val.getRed());
					ret.add(val.getGreen());
					ret.add(val.getBlue());
					ret.add(val.getAlpha());
					return Optional.of(ret);
				}, (schema, jColor, loader) -> {
					JSONArray val = (JSONArray)jColor;
					// Components are read in the same r, g, b, a order the writer emits. Each is a
					// JSON Number narrowed to int, and an array shorter than four elements throws
					// IndexOutOfBoundsException.
					IntUnaryOperator get = (i) -> ((Number)val.get(i)).intValue();
					int r = get.applyAsInt(0);
					int g = get.applyAsInt(1);
					int b = get.applyAsInt(2);
					int a = get.applyAsInt(3);
					return new Color(r,g,b,a);
				});
	}
	
	public static <T extends Enum<T>> IMatAttrs.MatProp<T> newEnumProp(Object key, String pkey, 
																	   final Class<T> enumz, final T defVal)
	{
		final TypedProp<String> ENUM_KEY_PROP = TypedProps.newProp(pkey, String.class);
		// A null (absent) string and a name matching no constant both fall back to defVal; only
		// the unknown name is logged. Enum.valueOf looks up by constant name, so round trips rely
		// on toString returning that name.
		final Function<String, T> parse = (str) ->
		{
			if( str == null ) {
				return defVal;
			}

			try {
				return Enum.valueOf(enumz, str);
			}
			catch (IllegalArgumentException e) {
				// unknown enum value, so revert to default
				TeciLogging.log(LOGGER, e);
				return defVal;
			}
		};
		
		return new IMatAttrs.MatProp<T>(key, pkey, enumz, defVal, ValueRange.unbounded(),
				(dest, names, val) -> { 
					if( val != null ) dest.set(ENUM_KEY_PROP, val.toString()); },
				(props,loader) -> parse.apply(props.get(ENUM_KEY_PROP)),
				(names,val) -> {
					return (val == null) ? Optional.empty() :
										   Optional.of(val.toString());
				}, (schema, val, loader) -> parse.apply(val.toString()));
	}

	public static <T> IMatAttrs.MatProp<T> newProp(Object key, String pkey, Class<T> type, T def)
	{
		return newProp(key, TypedProps.newProp(pkey, type, def), ValueRange.unbounded());
	}
		
	public static <T> IMatAttrs.MatProp<T> newProp(Object key, String pkey, Class<T> type, T def, ValueRange<T> range)
	{
		return newProp(key, TypedProps.newProp(pkey, type, def), range);
	}
	
	public static <T> IMatAttrs.MatProp<T> newProp(Object key, String pkey, Class<T> type)
	{
		return newProp(key, TypedProps.newProp(pkey, type), ValueRange.unbounded());
	}
	
	private static <T> IMatAttrs.MatProp<T> newProp(Object key, TypedProp<T> typed, ValueRange<T> range)
	{
		// Plain values are written and read unchanged, and the JSON side emits the value directly,
		// or empty when it is null.
		return new IMatAttrs.MatProp<T>(key, typed.key.toString(), typed.type, typed.defVal, range,
				(dest, names, val) -> { dest.set(typed, val); },
				(props,loader) -> props.get(typed),
				(names,val) -> Optional.ofNullable(val),
				(schema, val, loader) -> {
					// JSON numbers arrive in the parser's own boxed type, e.g. a Long 3 for an
					// Integer prop, so they are converted to the declared type. Non-numeric values
					// are cast unchecked.
					if( val instanceof Number && Number.class.isAssignableFrom(typed.type) ) {
						return (T)castNumber((Class)typed.type, (Number)val);
					}
					else {
						return (T)val;
					}
				});
		
	}
	
	private static <T extends Number> T castNumber(Class<T> tType, Number number)
	{
		// A value already of the target class is returned as the same box.
		if( tType.equals(number.getClass()) ) {
			return (T)number;
		}

		// Conversions follow Java primitive narrowing: Double 2.7 to Integer gives 2, and Long 300
		// to Byte wraps to 44.
		if( Byte.class.isAssignableFrom(tType) ) {
			return (T) (Byte) number.byteValue();
		}

		if( Short.class.isAssignableFrom(tType) ) {
			return (T) (Short) number.shortValue();
		}

		if( Integer.class.isAssignableFrom(tType) ) {
			return (T) (Integer) number.intValue();
		}

		if( Long.class.isAssignableFrom(tType) ) {
			return (T) (Long) number.longValue();
		}

		if( Float.class.isAssignableFrom(tType) ) {
			return (T) (Float) number.floatValue();
		}

		if( Double.class.isAssignableFrom(tType) ) {
			return (T) (Double) number.doubleValue();
		}

		// Only a target other than the six boxed primitive types reaches here.
		assert false;
		return null;
	}
	
	private static Color decodeARGB(int argb)
	{
		// The true flag takes the top byte as alpha instead of forcing the color opaque.
		return new Color(argb, true);
	}
	
	private static int encodeARGB(Color color)
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		int a = color.getAlpha();
		
		// Each component is shifted into its own byte and masked, e.g. Color(255, 0, 0, 128) packs
		// to 0x80FF0000, which decodeARGB turns back into the same color.
		return a << 24 & 0xff000000 |
			   r << 16 & 0x00ff0000 |
			   g << 8  & 0x0000ff00 |
			   b << 0  & 0x000000ff;
	}
}
