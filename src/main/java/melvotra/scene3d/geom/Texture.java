package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.theUtil;

/** Specifies a texture map, its coordinates (which are assumed to be defined elsewhere) and how its
 * texture samples affect modeled material properties. */
public class Texture implements Serializable {
    static final long serialVersionUID = 1;

    /**
     * Defaults to false. When the output stream is an IPropertySet with this set to true,
     * writeObject stores image.cacheImage() instead of the image.
     */
    public static final IPropertySet.Prop<Boolean> PROP_CACHE_IN_STREAM = new IPropertySet.Prop<>( "Texture.CACHE_IN_STREAM", false );

    /** Default UV set name to use when one is not explicitly specified. */
    public static final String DEFAULT_UVSET_NAME = "uvset";


    /* STATE */

    /** Image that maps to the modeled object. */
    public final IImage image;

    /** Defines how texture samples interact with material properties. */
    public final Mode mode;

    /** Defines how texture wraps along the S (u) axis. */
    public final Wrap wrapS;

    /** Defines how texture wraps along the T (v) axis. */
    public final Wrap wrapT;

    /** Texture border color outside of image bounds. Only used with wrap modes that require
     * a border color ({@link Wrap#CLAMP}). */
    public final Color borderColor;

    /** UV coordinate set name for this texture. */
    public final String uvSet;




    /* CONSTRUCTION */

    /** Instantiates a texture using the same wrap mode on both axes.
     * @param image     Image describing surface properties at each point in a contiguous 2D space.
     * @param mode      Specifies how texture will be applied with configured material.
     * @param wrap      Determines how texture coordinates outside of the range [0,1]x[0,1] are mapped.
     * @param borderColor   Outside border color. Required for wrap modes that require a border color;
     *  if such a wrap mode is used and this value is <em>null</em> an assertion will occur.
     * @param uvSet     UV set name to relate to modeled geometry. */
    public Texture( IImage image, Mode mode, Wrap wrap, Color borderColor, String uvSet ) {
        this( image, mode, wrap, wrap, borderColor, uvSet );
    }


    /** Instantiates a texture for the given parameters.
     * @param image     Image describing surface properties at each point in a contiguous 2D space.
     * @param mode      Specifies how texture will be applied with configured material.
     * @param wrapS     Determines how texture coordinates outside of the range [0,1] should map along the U axis.
     * @param wrapT     Determines how texture coordinates outside of the range [0,1] should map along the V axis.
     * @param borderColor   Outside border color. Required for wrap modes that require a border color;
     *  if such a wrap mode is used and this value is <em>null</em> an assertion will occur.
     * @param uvSet     UV set name to relate to modeled geometry. */
    public Texture( IImage image, Mode mode, Wrap wrapS, Wrap wrapT, Color borderColor, String uvSet ) {
        // A non-null borderColor is required when either axis uses a wrap that needs one. Only
        // CLAMP does.
        assert ( !wrapS.requiresBorderColor && !wrapT.requiresBorderColor) || borderColor != null;
        // This uvSet name is refused here. readObject replaces it with DEFAULT_UVSET_NAME when it
        // appears in a stream.
        assert !Objects.equals( uvSet, "teciuv0x193fa" );
        this.mode = mode;
        this.image = image;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
        this.borderColor = borderColor;
        this.uvSet = uvSet;
    }


    /** Produces a new instance with clamp to edge wrap mode.
     * @param image     Image describing surface properties at each point in a contiguous 2D space.
     * @param mode      Specifies how texture will be applied with configured material.
     * @param uvSet     UV set name associated with this texture. */
    public static Texture clampedToEdge( IImage image, Mode mode, String uvSet ) {
        return new Texture( image, mode, Wrap.CLAMP_TO_EDGE, null, uvSet );
    }


    /** Like {@link #clampedToEdge(IImage, Mode, String)} with modulation mode. */
    public static Texture clampedToEdge( IImage image, String uvSet ) {
        return clampedToEdge( image, Mode.MODULATE, uvSet );
    }


    /** Produces a new instance with clamp to border color wrap mode.
     * @param image     Image describing surface properties at each point in a contiguous 2D space.
     * @param mode      Specifies how texture will be applied with configured material.
     * @param borderColor   Outside border color. If this value is <em>null</em> an assertion will occur.
     * @param uvSet     UV set name associated with this texture. */
    public static Texture clampedToBorder( IImage image, Mode mode, Color borderColor, String uvSet ) {
        return new Texture( image, mode, Wrap.CLAMP, borderColor, uvSet );
    }


    /** Like {@link #clampedToBorder(IImage, Mode, Color, String)} with modulation mode. */
    public static Texture clampedToBorder( IImage image, Color borderColor, String uvSet ) {
        return clampedToBorder( image, Mode.MODULATE, borderColor, uvSet );
    }


    /** Produces a new instance with repeating wrap mode.
     * @param image     Image describing surface properties at each point in a contiguous 2D space.
     * @param mode      Specifies how texture will be applied with configured material.
     * @param uvSet     UV set name associated with this texture. */
    public static Texture repeated( IImage image, Mode mode, String uvSet ) {
        return new Texture( image, mode, Wrap.REPEAT, null, uvSet );
    }


    /** Like {@link #repeated(IImage, Mode, String)} with modulation mode. */
    public static Texture repeated( IImage image, String uvSet ) {
        return repeated( image, Mode.MODULATE, uvSet );
    }


    /** Produces a new instance that is a duplicate of this instance except 'image' is
     * substituted. */
    public Texture apply( IImage image ) {
        // The same image instance returns this texture itself rather than a copy.
        if ( image == this.image )
            return this;
        return new Texture( image, mode, wrapS, wrapT, borderColor, uvSet );
    }


    /* OBJECT */

    @Override
    public boolean equals( Object obj ) {
        // The wrap checks come before borderColorsEqual, which tests only this texture's wrap
        // modes. Once the wraps match, both textures agree on whether border colors count.
        return obj == this ||
                (obj instanceof Texture
                && mode == ((Texture)obj).mode
                && wrapS == ((Texture)obj).wrapS
                && wrapT == ((Texture)obj).wrapT
                && borderColorsEqual( this, (Texture)obj )
                && image.equals( ((Texture)obj).image )
                && Objects.equals( uvSet, (((Texture)obj).uvSet) ));
    }


    @Override
    public int hashCode() {
        // This must stay consistent with equals. Border color enters the hash only when a wrap
        // mode uses it, so textures differing only in an unused border color hash alike.
        return 107099379 + image.hashCode() + mode.hashCode() + wrapS.hashCode() + wrapT.hashCode() + borderColorHash( this ) + Objects.hashCode( uvSet );
    }


    /** To determine equality of two textures in the context of attribute equality comparison, this
     * method compares border colors iff the texture requires them (for its wrap mode). */
    private static boolean borderColorsEqual( Texture a, Texture b ) {
        return !a.requiresBorderColor() || Objects.equals( a.borderColor, b.borderColor );
    }


    /** When calculating the attribute hash of a texture, this method obeys the same conventions
     * as {@link #borderColorsEqual(Texture,Texture)} to ensure the hash code reflects the
     * semantics of equality determination for textures. */
    private static int borderColorHash( Texture finfo ) {
        return !finfo.requiresBorderColor() ? 0 : theUtil.hashCode( finfo.borderColor );
    }


    /** Returns <em>true</em> if the associated wrap mode(s) require an explicit border color. */
    private boolean requiresBorderColor() {
        return wrapS.requiresBorderColor || wrapT.requiresBorderColor;
    }


    /* SERIALIZABLE */

    private void writeObject( ObjectOutputStream out ) throws IOException {
        // Version 2 writes separate S and T wraps. The order of writes must match readObject
        // exactly.
        int ver = 2;
        out.writeInt( ver );
        out.writeObject( mode );
        out.writeObject( wrapS );
        out.writeObject( wrapT );
        out.writeObject( borderColor );
        // Only a stream that implements IPropertySet can request caching. Any other stream gets
        // the image itself.
        boolean cache = (out instanceof IPropertySet) ? ((IPropertySet)out).get( PROP_CACHE_IN_STREAM ) : false;
        out.writeObject( cache ? image.cacheImage() : image );
        out.writeObject( uvSet );
    }


    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        int ver = in.readInt();
        try {
            // The fields are final, so reflection assigns them during this custom deserialization.
            theUtil.assignFinalField( this, Texture.class, "mode", in.readObject() );
            Wrap wrapS, wrapT;
            // Streams before version 2 hold one wrap mode that applies to both axes.
            if ( ver < 2 )
                wrapS = wrapT = (Wrap) in.readObject();
            else {
                wrapS = (Wrap) in.readObject();
                wrapT = (Wrap) in.readObject();
            }
            theUtil.assignFinalField( this, Texture.class, "wrapS", wrapS );
            theUtil.assignFinalField( this, Texture.class, "wrapT", wrapT );
            theUtil.assignFinalField( this, Texture.class, "borderColor", in.readObject() );
            theUtil.assignFinalField( this, Texture.class, "image", in.readObject() );
            // Streams before version 1 carry no uvSet, so those textures get DEFAULT_UVSET_NAME.
            Object uvsetNeedlessSubtype = ver >= 1 ? in.readObject() : DEFAULT_UVSET_NAME;
            if ( Objects.equals( uvsetNeedlessSubtype, "teciuv0x193fa" ) )
                uvsetNeedlessSubtype = DEFAULT_UVSET_NAME;
            theUtil.assignFinalField( this, Texture.class, "uvSet", uvsetNeedlessSubtype );
        }
        catch ( IllegalAccessException ex ) {
            throw new IOException( ex.getCause() );
        }
        catch ( NoSuchFieldException ex ) {
            throw new IOException( ex.getCause() );
        }
    }


    /** Specifies how texture samples are combined with material properties. */
    public enum Mode {
        MODULATE,
        REPLACE,
        DECAL,
        BLEND
    }


    /** Specifies how texture coordinates outside of the range [0,1] are mapped. */
    public enum Wrap {
        /**
         * Only CLAMP samples a border color. The constructor asserts that one is supplied whenever
         * either axis uses it.
         */
        CLAMP( true ),
        CLAMP_TO_EDGE( false ),
        REPEAT( false ),
        MIRRORED_REPEAT( false );

        public final boolean requiresBorderColor;

        private Wrap( boolean requiresBorderColor ) {
            this.requiresBorderColor = requiresBorderColor;
        }

    }
}
