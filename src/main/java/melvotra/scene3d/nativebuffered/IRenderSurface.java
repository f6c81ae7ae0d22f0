/*
 * Declares what other code needs from a native surface: its root panel and size, render control,
 * property setting, and what the OpenGL driver reports. The nested classes are value holders with
 * final fields, except SurfPrefs, whose fields change after a test. OpenGLInfo derives the driver
 * build number from the version string when it is constructed. getRenderID joins three reported
 * strings into one key.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.geom.AffineTransform;

import melvotra.util.IPropertySet;
import melvotra.util.Keyable;

/**
 * A native render target (a window, a buffer or a file) with a root panel of render components.
 * Renders can be paused; requests made meanwhile are drawn on resume.
 */
public interface IRenderSurface extends Keyable
{
	/** Native property ids. */
	IPropertySet.Prop<Double> PROP_MAX_TEXTURE_ANISOTROPY = new IPropertySet.Prop<>(0, 4.0);
	IPropertySet.Prop<YesNoAuto> PROP_COMPRESS_SIZE4 = new IPropertySet.Prop<>(1, YesNoAuto.AUTO);

	enum YesNoAuto { NO, YES, AUTO }

	/** The graphics adapter's maker, as the driver reports it. */
	enum Adapter { OTHER, NVIDIA, AMD, INTEL }

	/** A version number major.minor.release. */
	class Version
	{
		public final int major, minor, release;

		public Version(int major, int minor, int release) {
			this.major = major;
			this.minor = minor;
			this.release = release;
		}
	}

	/** A version string as reported, its number, and the vendor's part after the number. */
	class VersionInfo
	{
		public final String versionStr;
		public final Version version;
		public final String vendorVer;

		public VersionInfo(String versionStr, Version version, String vendorVer) {
			this.versionStr = versionStr;
			this.version = version;
			this.vendorVer = vendorVer;
		}
	}

	/** What the OpenGL driver reports about itself. */
	class OpenGLInfo
	{
		public final String vendor, renderer;
		public final VersionInfo version, glslVersion;
		public final int extFlags;
		/** The driver's build number: the last number of the vendor's version part, or -1. */
		public final int build;

		public OpenGLInfo(String vendor, String renderer, VersionInfo version, VersionInfo glslVersion, int extFlags) {
			this.vendor = vendor;
			this.renderer = renderer;
			this.version = version;
			this.glslVersion = glslVersion;
			this.extFlags = extFlags;
			// Splits on runs of non-digits and keeps the last number: a vendor part "build
			// 12.3.456" gives 456. A leading non-digit gives an empty first piece, which the
			// isEmpty test skips.
			final String[] nums = version.vendorVer.split("\\D+");
			// With no digits at all, build stays -1; a digit run too large for an int makes
			// parseInt throw NumberFormatException.
			int b = -1;
			for (String n : nums)
				if (!n.isEmpty()) b = Integer.parseInt(n);
			this.build = b;
		}
	}

	/** The render features a surface was found to support; NaN and -1 mean not tested. */
	class SurfPrefs
	{
		/**
		 * Both flags start true, so isSafe stays false until one of them is cleared.
		 */
		public boolean vertexBuffers = true;
		public boolean shaders = true;
		public double anisotropicFiltering = Double.NaN;
		public int multisamples = -1;

		/** True when the test turned features off, so the surface runs in a safe mode. */
		public boolean isSafe() {
			// The anisotropy and multisample results do not count toward safe mode.
			return !vertexBuffers || !shaders;
		}
	}

	void setRootPanel(RenderPanel panel);
	RenderPanel getRootPanel();
	void updateLayout();
	void setSize(int width, int height);
	int getWidth();
	int getHeight();
	AffineTransform getUiScaleTransform();
	<T> void setProp(IPropertySet.Prop<T> prop, T value);

	void pauseRender();
	void resumeRender();
	/** With force, renders on resume even if nothing was requested while paused. */
	void resumeRender(boolean force);
	void render();
	void render(Viewport vp);
	void repaint();

	OpenGLInfo getOpenGLInfo();
	Adapter getAdapter();
	SurfPrefs testRenderPrefs();
	void setMaterialShadersEnabled(boolean enabled, boolean isGlobal);
	boolean getMaterialShadersEnabled();

	/** Names the adapter and driver, to notice when they change. */
	default String getRenderID() {
		final OpenGLInfo info = getOpenGLInfo();
		// Joins vendor, renderer and the reported version string with single spaces.
		return info.vendor + " " + info.renderer + " " + info.version.versionStr;
	}
}
