/*
 * Defines material attributes as a property set in which each shading channel is covered by some
 * mix of color, texture, texture-component, fade and scalar properties, plus option bits. Static
 * switch lookups map a MatChannel to the property holding that aspect, or null where the channel
 * lacks it. The default getters read through those lookups. Persistence walks ALL in order: load
 * and save pair each MatProp with its TeciProps loader and saver, and toJson and fromJson use its
 * JSON converters. A stored version number decides whether older XML data is passed through a
 * legacy resolver.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import org.json.simple.JSONObject;

import melvotra.TeciIO;
import melvotra.cad.out.TeciGeomWriter;
import melvotra.image.IImage;
import melvotra.image.ImageManager;
import melvotra.util.DoubleVR;
import melvotra.util.IPropertySet;
import melvotra.util.TeciProps;
import melvotra.util.TriConsumer;
import melvotra.util.TriFunction;
import melvotra.util.TypedProp;
import melvotra.util.TypedProps;
import melvotra.util.ValueRange;

/** Material attributes: per-channel colors, textures, fades and options, stored as a property set
 *  keyed by {@link IMatAttrs.MatProp}. */
public interface IMatAttrs extends IPropertySet {

    /**
     * Options are single bits OR-ed together into the OPTIONS integer, so a flag is tested as
     * (getOptions() & OPT_X) != 0, and combining two flags adds their values, e.g. OPT_ONESIDED |
     * OPT_USE_BUMP is 2 + 8 = 10.
     */
    int OPT_ONESIDED         = 1 << 1;

    int OPT_USE_GLOSSINESS   = 1 << 2;
    int OPT_USE_BUMP         = 1 << 3;
    int OPT_USE_DX_NORMALS   = 1 << 4;
    int OPT_USE_HEIGHT       = 1 << 5;

    int OPT_INVERT_AO        = 1 << 6;

    /**
     * Both version properties share the "mat.version" key: save writes the XML one into TeciProps
     * and toJson writes the JSON one into the JSON object. Each defaults to ordinal 0 of its own
     * version enum.
     */
    TypedProp<Integer> PROP_XML_VERSION  = TypedProps.newProp("mat.version", XmlVersion.V000.ordinal()),
                       PROP_JSON_VERSION = TypedProps.newProp("mat.version", JsonVersion.V000.ordinal());


    /**
     * Each MatProp gets an id, the string key used by every serializer, and a default value. Some
     * Double props also get a ValueRange; here bump scale is kept between 0 and 256 with default
     * 1.0.
     */
    MatProp<Texture>  BUMP                      = MatUtil.newTexProp(        0,    "bump.tex");
    MatProp<Component>BUMP_COMP                 = MatUtil.newEnumProp(       6718015, "bump.tex.comp",               Component.class,        Component.R);
    MatProp<Double>   BUMP_SCALE                = MatUtil.newProp(1,         "bump.scale",                   Double.class,           1.0,    DoubleVR.between(0, 256));

    MatProp<Color>    AMBIENT_COLOR             = MatUtil.newColorProp(2,    "ambient.color",                new Color(0.2f, 0.2f, 0.2f));
    MatProp<Texture>  AMBIENT_TEXTURE           = MatUtil.newTexProp(3,      "ambient.tex");
    MatProp<Double>   AMBIENT_FADE              = MatUtil.newProp(4,         "ambient.fade",                 Double.class,           1.0);
    /**
     * The default is AMBIENT itself, so getRedirect(AMBIENT) returns AMBIENT until another channel
     * is stored here.
     */
    MatProp<MatChannel> AMBIENT_REDIRECT        = MatUtil.newEnumProp(24,    "ambient.redirect",             MatChannel.class,       MatChannel.AMBIENT);
    MatProp<Color>    DIFFUSE_COLOR             = MatUtil.newColorProp(5,    "diffuse.color",                Color.WHITE);
    MatProp<Texture>  DIFFUSE_TEXTURE           = MatUtil.newTexProp(6,      "diffuse.tex");
    MatProp<Double>   DIFFUSE_FADE              = MatUtil.newProp(7,         "diffuse.fade",                 Double.class,           1.0);
    /**
     * Only getFadeSource(DIFFUSE) reads this; every other channel reports FROM_MATERIAL regardless
     * of stored data.
     */
    MatProp<ChannelFadeSrc> DIFFUSE_FADE_SOURCE = MatUtil.newEnumProp(25,    "diffuse.fade.src",             ChannelFadeSrc.class,   ChannelFadeSrc.FROM_MATERIAL);
    MatProp<Color>    EMISSIVE_COLOR            = MatUtil.newColorProp(8,    "emissive.color",               Color.BLACK);
    MatProp<Texture>  EMISSIVE_TEXTURE          = MatUtil.newTexProp(9,      "emissive.tex");
    MatProp<Double>   EMISSIVE_FADE             = MatUtil.newProp(10,        "emissive.fade",                Double.class,           1.0);
    MatProp<Texture>  NORMAL                    = MatUtil.newTexProp(11,     "normal.tex");
    MatProp<Color>    OPACITY_COLOR             = MatUtil.newColorProp(12,   "opacity.color",                Color.WHITE);
    MatProp<Texture>  OPACITY_TEXTURE           = MatUtil.newTexProp(13,     "opacity.tex");
    MatProp<Component>OPACITY_TEX_COMP          = MatUtil.newEnumProp(5418802, "opacity.tex.comp",           Component.class,        Component.R);
    MatProp<Double>   OPACITY_FADE              = MatUtil.newProp(14,        "opacity.fade",                 Double.class,           1.0);
    MatProp<Color>    REFLECTION_COLOR          = MatUtil.newColorProp(15,   "reflection.color",             Color.BLACK);
    MatProp<Texture>  REFLECTION_TEXTURE        = MatUtil.newTexProp(16,     "reflection.tex");
    MatProp<Double>   REFLECTION_FADE           = MatUtil.newProp(17,        "reflection.fade",              Double.class,           1.0);
    MatProp<Color>    SPECULAR_COLOR            = MatUtil.newColorProp(18,   "specular.color",               Color.BLACK);
    MatProp<Texture>  SPECULAR_TEXTURE          = MatUtil.newTexProp(19,     "specular.tex");
    MatProp<Double>   SPECULAR_FADE             = MatUtil.newProp(20,        "specular.fade",                 Double.class,          1.0);
    /**
     * SHININESS is the only property returned by getDoubleProp, so getValue reads a plain number
     * only for this channel. Its range bounds it only from below, at 0.
     */
    MatProp<Double>   SHININESS                 = MatUtil.newProp(21,        "shininess",                    Double.class,           0.0, DoubleVR.ge(0.0));
    /**
     * When SHININESS_TEXTURE is set, SHININESS_TEX_COMP chooses which Component of the image
     * supplies the value, defaulting to R.
     */
    MatProp<Texture>  SHININESS_TEXTURE         = MatUtil.newTexProp(125806655, "shininess.tex");
    MatProp<Component>SHININESS_TEX_COMP        = MatUtil.newEnumProp(12202669, "shininess.tex.comp",       Component.class,        Component.R);
    /**
     * Holds the OPT_ bit flags combined into one integer; the default 0 means no option is
     * enabled.
     */
    MatProp<Integer>  OPTIONS                   = MatUtil.newProp(22,        "options",                      Integer.class,          0);


    // PBR
    MatProp<Color>    METALLIC_COLOR            = MatUtil.newColorProp(38,   "metallic.color",               Color.BLACK);
    MatProp<Texture>  METALLIC_TEXTURE          = MatUtil.newTexProp(39,     "metallic.tex");
    MatProp<Component>METALLIC_TEX_COMP         = MatUtil.newEnumProp(2139301698, "metallic.tex.comp",       Component.class,        Component.R);

    MatProp<Color>    ROUGHNESS_COLOR           = MatUtil.newColorProp(33,   "roughness.color",              Color.BLACK);
    MatProp<Texture>  ROUGHNESS_TEXTURE         = MatUtil.newTexProp(34,     "roughness.tex");
    MatProp<Component>ROUGHNESS_TEX_COMP        = MatUtil.newEnumProp(171064114, "roughness.tex.comp",      Component.class,        Component.R);

    MatProp<Color>    AMBIENT_OCCLUSION_COLOR   = MatUtil.newColorProp(43,   "ambient_occlusion.color",        Color.WHITE);
    MatProp<Texture>  AMBIENT_OCCLUSION_TEXTURE = MatUtil.newTexProp(44,     "ambient_occlusion.tex");
    MatProp<Component>AMBIENT_OCCLUSION_TEX_COMP= MatUtil.newEnumProp(53797679, "ambient_occlusion.tex.comp", Component.class,   Component.R);

    MatProp<Color>    GLOSSINESS_COLOR          = MatUtil.newColorProp(49,   "glossiness.color",               Color.WHITE);
    MatProp<Texture>  GLOSSINESS_TEXTURE        = MatUtil.newTexProp(50,     "glossiness.tex");
    MatProp<Component>GLOSSINESS_TEX_COMP       = MatUtil.newEnumProp(1126663139, "glossiness.tex.comp",    Component.class,        Component.R);

    // PARALLAX OCCLUSION MAPPING support
    MatProp<Texture>  PARALLAX_TEXTURE          = MatUtil.newTexProp(55,     "parallax.tex");
    MatProp<Component>PARALLAX_TEX_COMP         = MatUtil.newEnumProp(1715090157, "parallax.tex.comp",      Component.class,        Component.R);
    /**
     * The default 0.05 lies inside the allowed range of 0 to 0.2.
     */
    MatProp<Double>   PARALLAX_SCALE            = MatUtil.newProp(59,        "parallax.scale",                 Double.class,           0.05, DoubleVR.between(0, .2));

    /**
     * Read through getWorkflow; the default is the plain SPECULAR workflow.
     */
    MatProp<Workflow> WORKFLOW                  = MatUtil.newEnumProp(48,    "workflow",                      Workflow.class,         Workflow.SPECULAR);
    /**
     * The default AUTO leaves the masking choice open rather than forcing MASKED or UNMASKED.
     */
    MatProp<Masking>  MASKING                   = MatUtil.newEnumProp(136530303, "masking",                   Masking.class,          Masking.AUTO);


    /** All material properties; loading, saving and JSON conversion iterate this list in order. */
    List<MatProp<?>> ALL = Arrays.asList(BUMP, BUMP_COMP, BUMP_SCALE,

            AMBIENT_COLOR, AMBIENT_TEXTURE, AMBIENT_FADE, AMBIENT_REDIRECT,
            DIFFUSE_COLOR, DIFFUSE_TEXTURE, DIFFUSE_FADE, DIFFUSE_FADE_SOURCE,

            EMISSIVE_COLOR, EMISSIVE_TEXTURE, EMISSIVE_FADE,

            NORMAL,

            OPACITY_COLOR, OPACITY_TEXTURE, OPACITY_TEX_COMP, OPACITY_FADE,

            REFLECTION_COLOR, REFLECTION_TEXTURE, REFLECTION_FADE,

            SPECULAR_COLOR, SPECULAR_TEXTURE, SPECULAR_FADE, SHININESS, SHININESS_TEXTURE, SHININESS_TEX_COMP,

            METALLIC_COLOR, METALLIC_TEXTURE, METALLIC_TEX_COMP,
            ROUGHNESS_COLOR, ROUGHNESS_TEXTURE, ROUGHNESS_TEX_COMP,

            OPTIONS, WORKFLOW, MASKING,

            AMBIENT_OCCLUSION_COLOR, AMBIENT_OCCLUSION_TEXTURE, AMBIENT_OCCLUSION_TEX_COMP,
            GLOSSINESS_COLOR, GLOSSINESS_TEXTURE, GLOSSINESS_TEX_COMP,

            PARALLAX_TEXTURE, PARALLAX_TEX_COMP, PARALLAX_SCALE

            );

    // lookup of the properties by key
    Map<Object, MatProp<?>> PROP_MAP = IPropertySet.getKeyToPropMap(ALL);


    /**
     * Resolves the channel's texture property first; channels without one yield null instead of a
     * stored value.
     */
    default Texture getTexture(MatChannel channel) {
        IPropertySet.Prop<Texture> prop = getTextureProp(channel);
        return prop != null ? get(prop) : null;
    }

    /**
     * The switch covers each listed channel with its texture property. Any other channel trips the
     * assertion when assertions are enabled and otherwise returns null.
     */
    static IPropertySet.Prop<Texture>   getTextureProp(MatChannel which) {
        return switch (which) {
            case AMBIENT            -> AMBIENT_TEXTURE;
            case BUMP               -> BUMP;
            case DIFFUSE            -> DIFFUSE_TEXTURE;
            case EMISSIVE           -> EMISSIVE_TEXTURE;
            case NORMAL             -> NORMAL;
            case OPACITY            -> OPACITY_TEXTURE;
            case REFLECTION         -> REFLECTION_TEXTURE;
            case SPECULAR           -> SPECULAR_TEXTURE;
            case SHININESS          -> SHININESS_TEXTURE;
            case METALLIC           -> METALLIC_TEXTURE;
            case ROUGHNESS          -> ROUGHNESS_TEXTURE;
            case GLOSSINESS         -> GLOSSINESS_TEXTURE;
            case AMBIENT_OCCLUSION  -> AMBIENT_OCCLUSION_TEXTURE;
            case PARALLAX           -> PARALLAX_TEXTURE;
            default                 -> { assert false; yield null; }
        };
    }

    /**
     * Returns null both for channels with no component selector and when nothing better is stored
     * than the property's own value.
     */
    default Component getTexComp(MatChannel channel) {
        IPropertySet.Prop<Component> prop = getCompProp(channel);
        return prop == null ? null : get(prop);
    }
    /**
     * Color-style channels return null, meaning their texture is used as a full color and not
     * reduced to one Component.
     */
    static IPropertySet.Prop<Component> getCompProp(MatChannel which) {
        return switch (which) {
            case AMBIENT, DIFFUSE, EMISSIVE, NORMAL, REFLECTION, SPECULAR   -> null;
            case BUMP                -> BUMP_COMP;
            case OPACITY             -> OPACITY_TEX_COMP;
            case SHININESS           -> SHININESS_TEX_COMP;
            case METALLIC            -> METALLIC_TEX_COMP;
            case ROUGHNESS           -> ROUGHNESS_TEX_COMP;
            case GLOSSINESS          -> GLOSSINESS_TEX_COMP;
            case AMBIENT_OCCLUSION   -> AMBIENT_OCCLUSION_TEX_COMP;
            case PARALLAX            -> PARALLAX_TEX_COMP;
            default                  -> { assert false; yield null; }
        };
    }

    /**
     * True exactly for channels that have a component property, e.g. OPACITY or ROUGHNESS, and
     * false for DIFFUSE or NORMAL.
     */
    static boolean isSingleCompChannel(MatChannel which) {
        return getCompProp(which) != null;
    }

    default Color getColor(MatChannel channel) {
        IPropertySet.Prop<Color> prop = getColorProp(channel);
        return prop != null ? get(prop) : null;
    }
    /**
     * BUMP, NORMAL, SHININESS and PARALLAX have no color property, so getColor returns null for
     * them.
     */
    static IPropertySet.Prop<Color> getColorProp(MatChannel which) {
        return switch (which) {
            case AMBIENT             -> AMBIENT_COLOR;
            case BUMP                -> null;
            case DIFFUSE             -> DIFFUSE_COLOR;
            case EMISSIVE            -> EMISSIVE_COLOR;
            case NORMAL              -> null;
            case OPACITY             -> OPACITY_COLOR;
            case REFLECTION          -> REFLECTION_COLOR;
            case SPECULAR            -> SPECULAR_COLOR;
            case SHININESS           -> null;
            case METALLIC            -> METALLIC_COLOR;
            case ROUGHNESS           -> ROUGHNESS_COLOR;
            case GLOSSINESS          -> GLOSSINESS_COLOR;
            case AMBIENT_OCCLUSION   -> AMBIENT_OCCLUSION_COLOR;
            case PARALLAX            -> null;
            default                  -> { assert false; yield null; }
        };
    }

    /**
     * Channels without a fade property report 1.0, matching the default of the fade properties
     * that do exist.
     */
    default double getFade(MatChannel channel) {
        IPropertySet.Prop<Double> prop = getFadeProp(channel);
        return prop != null ? get(prop) : 1.0;
    }
    static IPropertySet.Prop<Double> getFadeProp(MatChannel which) {
        return switch (which) {
            case AMBIENT             -> AMBIENT_FADE;
            case BUMP, NORMAL, SHININESS, METALLIC, ROUGHNESS, GLOSSINESS, AMBIENT_OCCLUSION, PARALLAX -> null;
            case DIFFUSE             -> DIFFUSE_FADE;
            case EMISSIVE            -> EMISSIVE_FADE;
            case OPACITY             -> OPACITY_FADE;
            case REFLECTION          -> REFLECTION_FADE;
            case SPECULAR            -> SPECULAR_FADE;
            default                  -> { assert false; yield null; }
        };
    }

    /**
     * Only AMBIENT can point to another channel; every other channel maps to itself.
     */
    default MatChannel getRedirect(MatChannel channel) {
        return switch (channel) {
            case AMBIENT -> get(AMBIENT_REDIRECT);
            default -> channel;
        };
    }
    /**
     * Must stay in step with getRedirect: true only for the one channel that getRedirect actually
     * reads from storage.
     */
    static boolean canRedirect(MatChannel channel) {
        return switch (channel) {
            case AMBIENT -> true;
            default -> false;
        };
    }

    default ChannelFadeSrc getFadeSource(MatChannel channel) {
        return switch (channel) {
            case DIFFUSE -> get(DIFFUSE_FADE_SOURCE);
            default -> ChannelFadeSrc.FROM_MATERIAL;
        };
    }
    /**
     * Must stay in step with getFadeSource, which reads a stored source only for DIFFUSE.
     */
    static boolean isNonMaterialFadeSourceSupported(MatChannel channel) {
        return switch (channel) {
            case DIFFUSE -> true;
            default -> false;
        };
    }


    /**
     * Channels that are not single-component return 0 at once. Otherwise a double property wins,
     * then the red part of the color scaled to 0..1, e.g. a red value of 128 gives 128/255 ≈
     * 0.502. BUMP and PARALLAX have neither, so they give 0.
     */
    default double getValue(MatChannel channel) {
        if (!isSingleCompChannel(channel)) return 0d;

        IPropertySet.Prop<Double> doubleProp = getDoubleProp(channel);
        if (doubleProp != null) return get(doubleProp);

        IPropertySet.Prop<Color> colorProp = getColorProp(channel);
        if (colorProp != null) return get(colorProp).getRed()/255d;

        return 0d;
    }
    /**
     * True for channels that carry only a texture, such as BUMP, NORMAL and PARALLAX, which have
     * no color or double fallback.
     */
    static boolean isTexOnly(MatChannel channel) {
        return getDoubleProp(channel) == null && getColorProp(channel) == null;
    }
    static IPropertySet.Prop<Double> getDoubleProp(MatChannel which) {
        return switch (which) {
            case SHININESS           -> SHININESS;
            default                  -> null;
        };
    }


    default Workflow getWorkflow() {
        return get(WORKFLOW);
    }

    default int getOptions() { return get(OPTIONS); }


    /**
     * Every property in ALL is read, whether or not the node holds it, and is paired with its
     * value in the order MatAttrs receives.
     */
    static IMatAttrs load(TeciProps node, Function<String, IImage> imgSrc) {
        // alternating property / value pairs
        List<Object> props = new ArrayList<>();
        for (MatProp<?> prop : ALL) {
            props.add(prop);
            props.add(prop.load(node, imgSrc));
        }
        // The version is read after the properties because it only chooses what to do with the
        // finished MatAttrs.
        XmlVersion version = XmlVersion.parse(node.getInt(PROP_XML_VERSION));

        MatAttrs ret = new MatAttrs(props);

        // Data stored before V001 is passed through TeciIO.resolvePre16MatAttrs; data at V001 or a
        // later ordinal is returned as loaded.
        if (version.ordinal() < XmlVersion.V001.ordinal())
            return TeciIO.resolvePre16MatAttrs(ret); // intermediate resolvers
        else
            return ret;
    }

    /**
     * Writes the current XML version, which is V001, only when it differs from the property
     * default. Each property's saver then receives its value, including default values.
     */
    default void save(TeciProps node, Function<IImage, String> imgSink) {
        node.setIfNotDefault(PROP_XML_VERSION, XmlVersion.curr().ordinal());
        for (MatProp prop : ALL) {
            prop.save(node, imgSink, get(prop));
        }
    }


    /**
     * Unlike save, the JSON version is always written, while properties are written only when they
     * are defined and their converter yields a value.
     */
    default JSONObject toJson(Function<IImage, String> imgSink) {
        JSONObject node = new JSONObject();
        node.put(PROP_JSON_VERSION.key, JsonVersion.curr().ordinal());

        for (MatProp prop : ALL) {
            if (!isDefined(prop)) continue;
            Optional<Object> res = prop.toJson(imgSink, get(prop));
            if (res.isPresent())
                node.put(prop.strKey, res.get());
        }
        return node;
    }

    /**
     * A missing version means V000. The stored value is read through Number because JSON parsers
     * may return Long or other numeric types.
     */
    static MatAttrs fromJson(JSONObject node, Function<String, IImage> imgSrc) {
        JsonVersion version = JsonVersion.parse(node.containsKey(PROP_JSON_VERSION.key) ?
                ((Number) node.get(PROP_JSON_VERSION.key)).intValue() :
                JsonVersion.V000.ordinal() );

        // alternating property / value pairs
        List<Object> props = new ArrayList<>();
        for (MatProp<?> prop : ALL) {
            // Keys absent from the JSON object are skipped, so only properties present in the
            // input are passed to MatAttrs.
            if (!node.containsKey(prop.strKey)) continue;
            props.add(prop);
            props.add(prop.fromJson(version, node.get(prop.strKey), imgSrc));
        }
        return new MatAttrs(props);
    }


    IMatAttrs saveImagesTo(Function<IImage, IImage> fce);

    /**
     * Each image is written into dir under its own filename and then reloaded from the written
     * path. If the reload returns null, the original image is kept so no texture is lost.
     */
    default IMatAttrs saveImagesTo(File dir) {
        return saveImagesTo(img -> {
            String name = TeciGeomWriter.writeImage(dir, img.getFilename(), img);
            IImage ret = ImageManager.getImage(new File(dir, name).getAbsolutePath(), 3, 0);
            return ret != null ? ret : img;
        });
    }

    default Set<String> getUVSets() {
        return MatUtil.getUVSets(this);
    }


    /**
     * Integer arithmetic scales the diffuse alpha by the opacity red value, e.g. 255 * 128 / 255 =
     * 128. Both colors must be present.
     */
    default int getAlphaFromDiffuseAndOpacity() {
        Color diffuse   = getColor(MatChannel.DIFFUSE);
        Color opacity   = getColor(MatChannel.OPACITY);

        return diffuse.getAlpha() * opacity.getRed() / 255;
    }

    default Color getDiffuseColorWithOpacity() {
        Color src = getColor(MatChannel.DIFFUSE);
        if (src == null) return src;
        Color opacity   = getColor(MatChannel.OPACITY);

        // With a diffuse alpha of 200 and an opacity red value of 128, this gives 200 * 128 / 255
        // = 100 after integer division.
        int alpha = src.getAlpha() * opacity.getRed() / 255;
        // When opacity leaves the alpha unchanged, as with a white opacity color, the same Color
        // instance is returned instead of a copy.
        if (alpha == src.getAlpha())
            return src;
        else
            return new Color(src.getRed(), src.getGreen(), src.getBlue(), alpha);
    }


    default boolean hasTexture() {
        // Checks every MatChannel value; channels without a texture property count as having no
        // texture.
        return Stream.of(MatChannel.values()).anyMatch(c -> getTexture(c)!= null);
    }

    default String getUVSet() {
        Texture tex = getTexture(MatChannel.DIFFUSE);
        if (tex != null) return tex.uvSet;
        // When diffuse has no texture, the result comes from the first textured channel in
        // MatChannel declaration order. If diffuse has a texture, its uvSet is returned even when
        // that uvSet is null.
        return Stream.of(MatChannel.values()).map(c -> getTexture(c)).filter(Objects::nonNull).findFirst().map(t->t.uvSet).orElse(null);
    }


    enum ChannelFadeSrc {
        FROM_VERT_ATTR,
        FROM_MATERIAL;

        public final int nativeId;


        /**
         * nativeId follows declaration order (FROM_VERT_ATTR is 0, FROM_MATERIAL is 1), so
         * reordering the constants changes the ids.
         */
        ChannelFadeSrc() {
            this.nativeId = ordinal();
        }
    }

    /** @see Texture */
    enum Component {
        R, G, B, A;

        /**
         * The id is the ordinal, R=0 to A=3, so the order of the constants fixes the numeric
         * value.
         */
        public int nativeId() {return ordinal();}
    }

    /** @see IMatAttrs#PROP_JSON_VERSION */
    enum JsonVersion {

        V000;

        /**
         * The current version is always the last constant, so adding a newer constant at the end
         * makes it current.
         */
        public static JsonVersion curr() {
            return values()[values().length-1];
        }

        /**
         * Values beyond the last known version fall back to V000 instead of failing.
         */
        public static JsonVersion parse(int val) {
            if (val >= JsonVersion.values().length)
                return V000;
            return JsonVersion.values()[val];
        }
    }

    enum Masking {
        UNMASKED(0),
        MASKED  (1),
        AUTO    (2);

        public final int nativeId;

        /**
         * Ids are given explicitly, so they do not depend on the order of the constants.
         */
        Masking(int nativeId) {
            this.nativeId = nativeId;
        }
    }

    /** A material property together with its XML and JSON serializers. */
    class MatProp<T> extends IPropertySet.Prop<T> {

        /** string key used for serialization */
        public final String strKey;

        /** type of the property value */
        public final Class<T> type;

        /** responsible for writing this property into {@link TeciProps} */
        public final TriConsumer<TeciProps, Function<IImage, String>, T> xmlSaver;

        /** responsible for reading this property from {@link TeciProps}*/
        public final BiFunction<TeciProps, Function<String, IImage>, T> xmlLoader;

        /**
         * Returns an empty Optional when the value should not appear in JSON; toJson then leaves
         * the key out.
         */
        public final BiFunction<Function<IImage, String>, T, Optional<Object>> toJson;

        /**
         * Receives the document's JsonVersion so a converter can read values written by older
         * formats.
         */
        public final TriFunction<JsonVersion, Object, Function<String, IImage>, T> fromJson;

        /** value range */
        public final ValueRange<T> range;



        /** construct new MatProp
         * @param id key of the property
         * @param strKey string key of the property
         * @param type type of the property value
         * @param defaultVal default value of the property
         * @param range range of valid values
         * @param xmlSaver writes the value into {@link TeciProps}
         * @param xmlLoader reads the value from {@link TeciProps}
         * @param toJson converts the value to JSON
         * @param fromJson reads the value from JSON
         */
        public MatProp(Object id, String strKey, Class<T> type, T defaultVal, ValueRange<T> range,
                TriConsumer<TeciProps, Function<IImage, String>, T> xmlSaver,
                BiFunction<TeciProps, Function<String, IImage>, T> xmlLoader,
                BiFunction<Function<IImage, String>, T, Optional<Object>> toJson,
                TriFunction<JsonVersion, Object, Function<String, IImage>, T> fromJson) {
            // The id and default value go to the base Prop, which the property set uses for lookup
            // and fallback.
            super(id, defaultVal);
            this.strKey = strKey;
            this.type = type;
            this.range = range;
            this.xmlSaver = xmlSaver;
            this.xmlLoader = xmlLoader;
            this.toJson = toJson;
            this.fromJson = fromJson;
        }



        /** load the property value from {@link TeciProps}
         *
         * @param src properties holder
         * @param imgSrc resolver of images by file name
         * @return the loaded value */
        public T load(TeciProps src, Function<String, IImage> imgSrc) {
            return xmlLoader.apply(src, imgSrc);
        }


        /** save the property value to {@link TeciProps} */
        public void save(TeciProps trg, Function<IImage, String> imgSink, T val) {
            xmlSaver.accept(trg, imgSink, val);
        }


        public T fromJson(JsonVersion ver, Object val, Function<String, IImage> imgSrc) {
            return fromJson.apply(ver, val, imgSrc);
        }


        public Optional<Object> toJson(Function<IImage, String> imgSink, T val) {
            return toJson.apply(imgSink, val);
        }

        /**
         * Printing a property shows its serialization key, e.g. "diffuse.color".
         */
        @Override
        public String toString() { return strKey; }
    }

    /** @see IMatAttrs#WORKFLOW */
    enum Workflow {
        /**
         * The ids match the ordinals but are stated explicitly, like those in Masking.
         */
        SPECULAR(0),

        METALLIC(1),

        SPECULAR_PBR(2);

        public final int nativeId;

        Workflow(int nativeId) {
            this.nativeId = nativeId;
        }
    }

    /** @see IMatAttrs#PROP_XML_VERSION */
    enum XmlVersion {

        V000,
        V001;

        /**
         * V001 is current, so save always records V001 and load treats only V000 as legacy data.
         */
        public static XmlVersion curr() {
            return values()[values().length-1];
        }

        /**
         * Values beyond the known versions are read as V000, which sends the data through the
         * legacy resolver in load.
         */
        public static XmlVersion parse(int val) {
            if (val >= XmlVersion.values().length)
                return V000;
            return XmlVersion.values()[val];
        }
    }
}
