/*
 * Guides the user through placing a raster image in a model: pick a file, click an anchor on the
 * image and type its model coordinates, then click points A and B and give their model distance
 * and an optional A-to-B angle. BGImageBuilder holds this state and is observed by both the dialog
 * and ImageEditor. Each notification carries a set of change keys, and each observer refreshes
 * only what those keys name. ImageEditor draws the image and marks in layered scenes, and its
 * point tools turn mouse events into builder setters. On OK the builder becomes an ImageInfo of
 * image, BGImageXform and opacity.
 */
package melvotra.scene3d.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import melvotra.Intl;
import melvotra.animate.IAnimSession;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.AABox;
import melvotra.geometry.Util2D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.BGImageXform;
import melvotra.geometry.objs.GeomGroup;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.objs.Point;
import melvotra.geometry.objs.node.GeomNodeLeaf;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagUtil;
import melvotra.gui.LinkStatus;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.Utils;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.WaitCursorMgr;
import melvotra.gui.colorscheme.ColorChangedEvent;
import melvotra.gui.colorscheme.ColorChangedListener;
import melvotra.gui.colorscheme.ColorMgr;
import melvotra.gui.guiAction;
import melvotra.gui.guiCheckBox;
import melvotra.gui.guiDialog;
import melvotra.gui.guiLabel;
import melvotra.gui.guiPanel;
import melvotra.gui.guiStatusBar;
import melvotra.gui.guiStatusMessage;
import melvotra.gui.guiTextField;
import melvotra.gui.guiUtil;
import melvotra.gui.tool.IDeviceManager;
import melvotra.gui.tool.Tool;
import melvotra.gui.tool.ToolManager;
import melvotra.image.Image;
import melvotra.io.FilenameManager;
import melvotra.scene3d.IntermediateGraphicsXfer;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IDisplayProps;
import melvotra.scene3d.geom.IDisplayableGeomSrc;
import melvotra.scene3d.geom.IMaterial;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPrimProps.Edge;
import melvotra.scene3d.geom.IPrimProps.Vertex;
import melvotra.scene3d.geom.PropsBuilder;
import melvotra.scene3d.gui.BGImageDlg.ImageEditor.PointTool;
import melvotra.scene3d.nativebuffered.AxesScene;
import melvotra.scene3d.nativebuffered.ClearableBackground;
import melvotra.scene3d.nativebuffered.GeomDisplay;
import melvotra.scene3d.nativebuffered.INativeDisplayProps;
import melvotra.scene3d.nativebuffered.IRenderSurface;
import melvotra.scene3d.nativebuffered.ISceneRenderOptions$LightModel;
import melvotra.scene3d.nativebuffered.ModelScene;
import melvotra.scene3d.nativebuffered.NativeImage;
import melvotra.scene3d.nativebuffered.NativeImageMgr;
import melvotra.scene3d.nativebuffered.NativeMaterial;
import melvotra.scene3d.nativebuffered.OriginDisp;
import melvotra.scene3d.nativebuffered.OrthoCamera;
import melvotra.scene3d.nativebuffered.OverlayLayout;
import melvotra.scene3d.nativebuffered.RasterObj;
import melvotra.scene3d.nativebuffered.RenderComponent;
import melvotra.scene3d.nativebuffered.SceneRenderer;
import melvotra.scene3d.nativebuffered.StringRenderer;
import melvotra.scene3d.nativebuffered.TextRenderer;
import melvotra.scene3d.nativebuffered.View;
import melvotra.scene3d.navtools.AToolFunction;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.DragFunc;
import melvotra.scene3d.navtools.IToolController;
import melvotra.scene3d.navtools.ZoomBoxFunc;
import melvotra.scene3d.navtools.ZoomFunc;
import melvotra.scene3d.picking.GeomPicker;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.units.UnitPoint3D;
import melvotra.util.DoubleVR;
import melvotra.util.Global;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.IntVR;
import melvotra.util.Pair;
import melvotra.util.TypedProp;
import melvotra.util.theObservable;
import melvotra.util.theUtil;

/************************************************************************************************************
 * Dialog system to obtain the information about a background image to position it in a model.
 * The dialog lets the user choose the anchor point and the scale of the image.
 *
 ***********************************************************************************************************/
public class BGImageDlg extends guiDialog implements Observer {

	/***************************************
	 * Instantiate the dialog.
	 * 
	 * @param owner         The parent window for the dialog
	 * @param renderSurface The surface used to render the image editor
	 * @param colors        The ColorMgr of the main editor.
	 * @param env_colors    The color properties used by the image editor
	 * @param loader        interface handling image loading/unloading
	 * @param ucUIDist      The UI distance current unit.
	 * @param igx           a graphicsXfer to which to register generated images.
	 */
	public BGImageDlg(Window owner,
		IRenderSurface renderSurface,
		ColorMgr colors, Map<Colors, Prop<Color>> env_colors,
		IImageLoader loader,
		Unit ucUIDist,
		IntermediateGraphicsXfer igx) {
		// Only OK and CANCEL buttons exist; in create mode OK stays disabled until point B is
		// committed, see stepCompleted.
		super(owner, Intl.intl("Configure Background Image"), OK | CANCEL);

		// Every Colors key needs an entry, because ImageEditor.updateColors looks up each one in
		// this map.
		assert (env_colors.size() == Colors.values().length);

		// Starts in create mode; the setImage call at the end of the constructor settles the real
		// mode.
		d_mode = Mode.CREATE;

		d_loader = loader;
		d_displayUnit = ucUIDist;
		// Acquired here and released in dispose, so each constructed dialog must be disposed to
		// match this acquire with one release.
		igx.acquire();
		d_igx = igx;

		// The builder must exist before ImageEditor, which observes it, and before the fields that
		// push values into it.
		d_builder = new BGImageBuilder();
		d_builder.addWeakObserver(this);
		// The editor must be built before buildDialogPanel, which embeds its tool buttons and
		// reads the anchor button text, and before pack, whose override resets the editor camera.
		d_imageEditor = new ImageEditor(renderSurface, colors, env_colors,
			d_displayUnit, d_builder);
		d_imageEditor.getRenderComp().setPreferredSize(new Dimension(600, 400));

		// Slider runs from 0 to 100 and starts at 100, which is full opacity; the field mirrors it
		// with the same range.
		d_opacitySlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
		d_opacityField = ValueFields.intFld(100, IntVR.between(0, 100, true, true));
		d_opacityField.setColumns(3);
		d_opacityField.setHorizontalAlignment(SwingConstants.RIGHT);

		// d_imgFilenamePanel must be assigned before setImage runs, because showPanel compares
		// panels by identity.
		d_imgFilenamePanel = buildFileChooserPanel();
		guiPanel dialogPanel = buildDialogPanel();
		d_imagePanel = buildImagePanel();

		// force layout in the parent panel of THIS dialog
		Container cp = getDialogPane();
		// Grid: the file row spans both columns on top, the step panels sit on the left, and the
		// image view on the right takes the extra width and height.
		cp.setLayout(new GridBagLayout());
		GridBagUtil.add(cp, d_imgFilenamePanel, 1, 1, 2, 1,
			11, 11, 0,
			11, 2, 1.0, 0.0,
			GridBagConstraints.NORTHWEST);
		GridBagUtil.add(cp, dialogPanel, 1, 2, 1, 1, 11,
			11, 0, 0, 3, 0.0, 1.0,
			GridBagConstraints.NORTHWEST);
		GridBagUtil.add(cp, d_imagePanel, 2, 2, 1, 1, 11,
			11, 0, 11, 1, 1.0, 1.0,
			GridBagConstraints.NORTHWEST);

		// link slider and opacity
		d_opacityField.addValueChangeListener(evt -> {
			// Typing in the field only moves the slider; the slider's listener then pushes the
			// value into the builder, so both inputs reach it by one path.
			d_opacitySlider.setValue(d_opacityField.getValue());
		});
		d_opacitySlider.addChangeListener(evt -> {
			int value = d_opacitySlider.getValue();
			d_opacityField.setValue(value);
			// Slider position is scaled to a 0 to 1 opacity, e.g. 75 / 100 gives 0.75; the
			// builder's OPACITY_CHANGED notification then writes round(0.75 * 100) = 75 back to
			// the field.
			float v = (float) value / d_opacitySlider.getMaximum();
			d_builder.setOpacity(v);
		});

		// The dialog stays alive after the modal loop so getImage can still read the builder;
		// doModal and editImage dispose it explicitly.
		setDisposeAfterModal(false);
		setResizable(true);
		setMinimumSizeEnabled(true);
		// pack also refits the editor camera through the override below.
		pack();
		// The packed size becomes the floor, so the window cannot shrink below its initial layout.
		setMinimumSize(getPreferredSize());

		// fill in values to begin with
		setImage(Mode.CREATE, null, null, 1.0f);
	}

	/***********************************************************************
	 * Open a new image edit dialog to edit or create a BGImage in the model.
	 * Owner can also be null if there is no owner.
	 ***********************************************************************/
	public static ImageInfo editImage( Window owner,
		IRenderSurface renderSurface,
		ColorMgr colors, Map<Colors, Prop<Color>> env_colors,
		IImageLoader loader,
		Unit ucUIDist, IntermediateGraphicsXfer igx, ImageInfo inputImage) {
		// Mode is fixed from the caller's argument before inputImage is replaced, so an image
		// loaded here is still handled in create mode even when the loader supplied a transform.
		Mode mode = inputImage == null ? Mode.CREATE : Mode.EDIT;

		if ( inputImage == null ) {// new image?
			// With no input image the user must pick and load a file before any dialog appears;
			// cancelling the chooser, a null load result or a load error each return null.
			File f = loader.choose( owner, null );
			if ( f == null ) return null;
			// create it? Try to load it...

			// start busy cursor
			WaitCursorMgr wcm = null;
			// The wait cursor needs a window, so with a null owner loading runs without one.
			if ( owner != null ) wcm = new WaitCursorMgr( owner );
			if ( wcm != null ) wcm.beginWaitCursor();

			try {
				Pair<Image, BGImageXform> ret = loader.load( f );
				if ( ret == null ) return null;

				inputImage = new ImageInfo( ret.v1, ret.v2, 1.0f );
			} catch ( Exception e ) {
				// The error is reported in a message box and the call returns null, the same as a
				// cancel.
				showLoadError( owner, e );
				return null;
			} finally {
				if ( wcm != null ) wcm.endWaitCursor();
			}
		}

		// A new dialog is built for each call; it acquires igx in its constructor and releases it
		// on dispose.
		BGImageDlg dlg = new BGImageDlg( owner, renderSurface, colors, env_colors,
			loader, ucUIDist, igx );
		// For a freshly loaded image the transform comes from the loader and may be null, in which
		// case setImage forces create mode.
		dlg.setImage( mode, inputImage.image, inputImage.xform, inputImage.opacity );

		// Only result OK produces an ImageInfo; any other close returns null.
		if ( dlg.doModal() == OK ) {
			// getImage must run before dispose, since it reads the editor and registers its raster
			// with igx; for any other result doModal has already disposed the dialog.
			ImageInfo info = dlg.getImage();
			dlg.dispose();
			return info;
		}
		return null;
	}

	/***********************************************************************
	 * Build the file selection panel
	 ***********************************************************************/
	private guiPanel buildFileChooserPanel() {
		guiPanel panel = new guiPanel();
		GridBagHelper gbh = new GridBagHelper( panel );

		// The numbered bold titles mark the three steps; showPanel recolors them to show which
		// step is active.
		d_imgFilenameTitle = new JLabel( Intl.intl( "1. Choose image file:" ) );
		d_imgFilenameTitle.setFont( new Font( "Sans Serif", Font.BOLD, 11 ) );
		d_filenameFld = new guiTextField();
		// The name only changes through the open button and is written back from the builder on
		// IMAGE_CHANGED.
		d_filenameFld.setEditable( false );
		ImageIcon icon = guiUtil.loadTeciIcon( "Open16.gif" );
		d_filenameBtn = new JButton( icon );
		d_filenameBtn.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent evt ) {
				loadImageFromChooser();
			}
		} );
		// The button is sized to the icon plus 6 pixels each way, e.g. a 16 by 16 icon gives a 22
		// by 22 button.
		d_filenameBtn.setPreferredSize( new Dimension( icon.getIconWidth() + 6, icon
			.getIconHeight() + 6 ) );

		gbh.addRow( d_imgFilenameTitle, d_filenameFld, 1.0, d_filenameBtn );

		return panel;
	}

	/***********************************************************************
	 * Build the dialog panels.
	 ***********************************************************************/
	private guiPanel buildDialogPanel() {
		guiPanel panel = new guiPanel();
		panel.setLayout( new GridBagLayout() );

		{
			// new anchor panel
			d_anchorPanel = new guiPanel( new GridBagLayout() );
			{
				// g is the running grid row; each g++ places the next control one row lower.
				int g = 1;
				d_anchorTitle = new JLabel( Intl.intl( "2. Set Anchor Point:" ) );
				d_anchorTitle.setFont( new Font( "Sans Serif", Font.BOLD, 11 ) );
				GridBagUtil.add( d_anchorPanel, d_anchorTitle, 1, g++, 1, 1, 0, 0, 0, 0,
					2, 1.0, 0.0, GridBagConstraints.NORTHWEST );

				// description for Anchor tool
				d_anchorDesc = new MultiLineLabel(
					String
						.format(Intl.intl(
							"The Anchor Point is a reference point that determines where to place the image in the model.  To set it, make sure the button, \"%s,\" is selected below, and click on the image at the desired anchor location.  Then enter the coordinates for the corresponding point in the model."),
							d_imageEditor
								.getToolManager()
									.getToolbarButton(
										d_imageEditor.getAnchorTool()).getText()) );
				// The description text embeds the anchor tool's toolbar button label, so it can
				// only be built after ImageEditor has created its tools.
				GridBagUtil.add( d_anchorPanel, d_anchorDesc, 1, g++, 2, 1,
					6, 11, 0, 0, 2,
					1.0, 0.0, GridBagConstraints.NORTHWEST );

				// anchor button
				GridBagUtil
					.add(
						d_anchorPanel,
						d_imageEditor.getToolManager().getToolbarButton(
							d_imageEditor.getAnchorTool() ), 1, g++, 1, 1,
						6, 12, 0, 0, 0,
						0.0, 0.0, GridBagConstraints.WEST );

				// anchor model points
				ConstantUnitSrc src = new ConstantUnitSrc( d_displayUnit );
				// The fields store meters but display and accept the dialog's UI distance unit
				// through the constant unit source; all three start at zero.
				d_modelX = ValueFields.udFld( 0.0, SI.METER, src );
				d_modelY = ValueFields.udFld( 0.0, SI.METER, src );
				d_modelZ = ValueFields.udFld( 0.0, SI.METER, src );

				// distance and angle between A and B
				d_distAB = ValueFields.udFld( 1.0, DoubleVR.above( 0.0, false ),
					SI.METER, new ConstantUnitSrc( d_displayUnit ) );
				// The checkbox decides whether the angle is set by the user; when it is clear the
				// builder angle is null and the angle is computed from A and B.
				d_abAngleCB = new guiCheckBox( Intl.intl( "A->B angle:" ) );
				// The field is created in degrees; updateABAngleFromProps fills it with a radian
				// value when the angle is computed, and the unit value carries the conversion.
				d_abAngle = ValueFields.udFld( 0.0, NonSI.DEGREE_ANGLE );

				// Each FldListener registers itself on its fields in its constructor, so the
				// anonymous instance needs no reference. The distance field starts at 1 meter,
				// matching the builder default, and accepts only values above zero.
				new FldListener( d_distAB ) {
					@Override
					protected void updateToProps() {
						d_builder.setABDistModel( d_distAB.getValue() );
					}
				};
				// An angle typed while the checkbox is clear is not sent to the builder.
				new FldListener( d_abAngle ) {

					@Override
					protected void updateToProps() {
						if ( d_abAngleCB.isSelected() ) d_builder.setABAngle( d_abAngle
							.getValue() );
					}
				};
				// The three coordinates go to the builder as one point, and only once all three
				// fields validate, so a half-typed value never moves the anchor.
				new FldListener( d_modelX, d_modelY, d_modelZ ) {
					@Override
					protected void updateToProps() {
						d_builder.setAnchorModel( new UnitPoint3D( d_modelX.getValue(),
							d_modelY.getValue(), d_modelZ.getValue() ) );
					}
				};

				// Each row pairs a label with its field, and g++ moves to the next row.
				GridBagUtil
					.add(
						d_anchorPanel,
						new ComponentPair( new JLabel( Intl.intl( "Model X:" ) ),
							d_modelX, true ), 1, g++, 1, 1,
						6, 12, 0, 0, 0,
						1.0, 0.0, GridBagConstraints.NORTHWEST );
				GridBagUtil
					.add(
						d_anchorPanel,
						new ComponentPair( new JLabel( Intl.intl( "Model Y:" ) ),
							d_modelY, true ), 1, g++, 1, 1,
						6, 12, 0, 0, 0,
						1.0, 0.0, GridBagConstraints.NORTHWEST );
				GridBagUtil
					.add(
						d_anchorPanel,
						new ComponentPair( new JLabel( Intl.intl( "Model Z:" ) ),
							d_modelZ, true ), 1, g++, 1, 1,
						6, 12, 0, 0, 0,
						1.0, 0.0, GridBagConstraints.NORTHWEST );
			}

			// new scale panel
			d_scalePanel = new guiPanel( new GridBagLayout() );
			{
				// The row counter restarts for the scale panel's own grid.
				int g = 1;
				d_scaleTitle = new JLabel( Intl.intl( "3. Set Scale:" ) );
				d_scaleTitle.setFont( new Font( "Sans Serif", Font.BOLD, 11 ) );
				GridBagUtil.add( d_scalePanel, d_scaleTitle, 1, g++, 1, 1,
					11, 0, 0, 0 );

				// description for Scale tool
				d_scaleDesc = new MultiLineLabel(
					Intl
						.intl( "The Scale determines how big the image will appear in the model.  To set the scale, find two points in the image that are a known distance apart, and use the buttons, \"Choose Point A\" and \"Choose Point B\" to set the two points.  Then specify their separation in model coordinates below." ) );
				GridBagUtil.add( d_scalePanel, d_scaleDesc, 1, g++, 2, 1,
					6, 11, 0, 0, 2,
					1.0, 0.0, GridBagConstraints.NORTHWEST );

				// holds the A point button
				guiPanel pointABpanel = new guiPanel( new GridBagLayout() );
				// Point A's button sits in its own sub-panel that spans two columns; point B's
				// button is placed directly in the scale panel.
				GridBagUtil.add( pointABpanel, d_imageEditor.getToolManager()
					.getToolbarButton( d_imageEditor.getAPointTool() ), 0, 0, 1, 1,
					6, 0, 0, 0, 0, 0.0, 0.0,
					GridBagConstraints.WEST );
				GridBagUtil.add( d_scalePanel, pointABpanel, 1, g++, 2, 1,
					6, 12, 0, 0, 0,
					0.0, 0.0, GridBagConstraints.NORTHWEST );

				// now the BPoint button
				GridBagUtil
					.add(
						d_scalePanel,
						d_imageEditor.getToolManager().getToolbarButton(
							d_imageEditor.getBPointTool() ), 1, g++, 1, 1,
						6, 12, 0, 0, 0,
						0.0, 0.0, GridBagConstraints.WEST );

				// now distance A and B

				GridBagUtil
					.add(
						d_scalePanel,
						new ComponentPair( new JLabel( Intl.intl( "Dist. A to B:" ) ),
							d_distAB, true ), 1, g++, 1, 1, 6,
						12, 0, 0, 0, 1.0, 0.0,
						GridBagConstraints.NORTHWEST );

				// now the angle AtoB ...
				LinkStatus.link( d_abAngleCB, new Component[] { d_abAngle } );
				// The angle row is the last one, so g is not advanced.
				GridBagUtil
					.add(
						d_scalePanel,
						new ComponentPair( d_abAngleCB, d_abAngle, true ),
						1,
						g,
						1,
						1,
						6,
						12,
						0,
						0,
						0,
						1.0,
						0.0,
						GridBagConstraints.NORTHWEST );
				// when the user deselects the angle, the angle computed
				// from points A and B is used
				d_abAngleCB.addItemListener( new ItemListener() {
					@Override
					public void itemStateChanged( ItemEvent e ) {
						// Checking the box sets nothing in the builder; the user angle only takes
						// effect when the angle field next fires a valid change.
						if ( !d_abAngleCB.isSelected() ) {
							// use one generated by system
							updateABAngleFromProps();
							d_builder.setABAngle( null );
						} else {
							// place focus into angle widget
							d_abAngle.requestFocus();
						}
					}
				} );

			}

			// now add the above two panels as a group

			int r = 1;
			// The anchor section sits above the scale section, and both keep their natural height.
			GridBagUtil.add( panel, d_anchorPanel, 1, r++, 1, 1, 0, 0, 0, 0, 2, 1.0,
				0.0, GridBagConstraints.NORTHWEST );
			// The glue added next sits at row 99, well below both sections, and absorbs spare
			// height so the sections stay at the top.
			GridBagUtil.add( panel, d_scalePanel, 1, r++, 1, 1, 0, 0, 0, 0, 0, 1.0,
				0.0, GridBagConstraints.NORTHWEST );

			// and finally fill the extra space
			GridBagUtil.add( panel, Box.createVerticalGlue(), 1, 99, 1, 1, 0, 0, 0, 0,
				1, 1.0, 1.0, GridBagConstraints.NORTHWEST );

		}

		return panel;
	}

	/**
	 * Builds the right-hand side: a bordered view with the editor's navigation toolbar above the
	 * render component and its status bar below, with the opacity row under everything.
	 */
	private guiPanel buildImagePanel() {
		guiPanel panel = new guiPanel( new BorderLayout() );

		guiPanel gizmoContainer = new guiPanel();
		gizmoContainer.setLayout( new BorderLayout() );
		gizmoContainer.setBorder( BorderFactory.createLineBorder( Color.BLACK ) );

		guiPanel gizmo = new guiPanel( new BorderLayout() );
		gizmo.add( d_imageEditor.getEditToolbar(), BorderLayout.NORTH );
		gizmo.add( d_imageEditor.getRenderComp(), BorderLayout.CENTER );

		guiPanel imageStatusBar = new guiPanel( new BorderLayout() );
		imageStatusBar.add( d_imageEditor.getStatusBar(), BorderLayout.SOUTH );

		gizmoContainer.add( gizmo, BorderLayout.CENTER );
		gizmoContainer.add( imageStatusBar, BorderLayout.SOUTH );

		guiPanel opacityPanel = new guiPanel( new GridBagLayout() );

		// Label, slider, number field and a percent sign share one row, and only the slider takes
		// extra width.
		GridBagUtil.add( opacityPanel, new guiLabel( Intl.intl( "Image Brightness (Opacity)" ) + ": " ), 0, 0, 1, 1, 6, 6, 0,
			6, 0, 0.0, 0.0, GridBagConstraints.WEST );
		GridBagUtil.add( opacityPanel, d_opacitySlider, 1, 0, 1, 1,
			6, 0, 0,
			6, 2, 1.0, 0.0,
			GridBagConstraints.WEST );
		GridBagUtil.add( opacityPanel, d_opacityField, 2, 0, 1, 1,
			6,
			0, 0, 6, 0, 0.0, 0.0, GridBagConstraints.WEST );
		GridBagUtil
			.add( opacityPanel, new guiLabel( "%" ), 3, 0, 1, 1, 6, 0, 0,
				6, 0, 0.0, 0.0, GridBagConstraints.WEST );
		
		panel.add( gizmoContainer, BorderLayout.CENTER );
		panel.add( opacityPanel, BorderLayout.SOUTH );

		return panel;
	}

	@Override
	public void update( Observable o, Object arg ) {
		// The argument is the builder's accumulated set of change keys, so several changes can
		// arrive in one call.
		Set<Object> msg = (Set<Object>) arg;
		if ( msg.contains( BGImageBuilder.IMAGE_CHANGED ) ) {
			d_filenameFld.setText( d_builder.getName() );
		}
		// Needs both A and B; if either is missing, updateABAngleFromProps clears the angle field.
		if ( ( msg.contains( BGImageBuilder.A_CHANGED ) ||
			msg.contains( BGImageBuilder.B_CHANGED ) )
			&&// abAngle not controlled by user do update automatically
			d_builder.getABAngle() == null ) {
			updateABAngleFromProps();
		}
		if ( msg.contains( BGImageBuilder.AB_ANGLE_CHANGED ) ) {
			UnitDouble angleAB = d_builder.getABAngle();
			// The checkbox mirrors whether the builder holds an explicit angle; a change in its
			// selection fires the item listener registered in buildDialogPanel.
			d_abAngleCB.setSelected( angleAB != null );
			if ( angleAB != null ) {
				d_abAngle.setValue( angleAB );
			} else {
				updateABAngleFromProps();
			}
		}
		if ( msg.contains( BGImageBuilder.ANCHOR_MODEL_CHANGED ) ) {
			UnitPoint3D m = d_builder.getAnchorModel();
			// Anchor coordinates flow back into the three fields, for example after setTransform
			// applies a loaded anchor.
			d_modelX.setValue( m.xu() );
			d_modelY.setValue( m.yu() );
			d_modelZ.setValue( m.zu() );
		}
		if ( msg.contains( BGImageBuilder.OPACITY_CHANGED ) ) {
			// Converts builder opacity in 0 to 1 back to a percentage, e.g. 0.333 gives
			// round(33.3) = 33.
			d_opacityField.setValue(Math.round(d_builder.getOpacity() * 100));
		}

		// At most one step advances per notification, checked in the order anchor, then B, then A;
		// an uncommitted change from a press or drag advances none.
		if ( msg.contains( BGImageBuilder.ANCHOR_IMAGE_CHANGED ) &&
			d_builder.isAnchorImageCommitted() ) {
			stepCompleted( STEP_ANCHOR_IMAGE_SET );
		} else if ( msg.contains( BGImageBuilder.B_CHANGED ) &&
			d_builder.isBCommitted() ) {
			stepCompleted( STEP_SCALE_POINTB_SET );
		} else if ( msg.contains( BGImageBuilder.A_CHANGED ) &&
			d_builder.isACommitted() ) {
			stepCompleted( STEP_SCALE_POINTA_SET );
		}

		// When AB_DIST_CHANGED arrives in the same batch as IMAGE_CHANGED, for example when a
		// loaded transform is applied, the image-specified step is still triggered by this
		// notification.
		if ( msg.contains( BGImageBuilder.AB_DIST_CHANGED ) ) {
			d_distAB.setValue( d_builder.getDistABModel() );
		}
		// Runs after the step chain, so in a batch that also commits transform points, the anchor
		// tool and highlight chosen here are what remain.
		if ( msg.contains( BGImageBuilder.IMAGE_CHANGED ) && d_builder.getImage() != null ) {
			// initial state of image selection
			stepCompleted( STEP_IMAGE_SPECIFIED );
		}
	}

	/**
	 * Shows the A-to-B direction as an angle from the image +x axis, in radians; e.g. A at (0,0)
	 * and B at (3,0) gives 0. The field is cleared when either point is missing. It is called
	 * whenever the builder angle is null.
	 */
	final void updateABAngleFromProps() {
		Point2d aImg = d_builder.getAImage();
		Point2d bImg = d_builder.getBImage();
		if ( aImg == null || bImg == null ) {// A or B not set yet
			d_abAngle.setValue( null );
			return;
		}
		Vector2d ab = Util2D.vectorN( aImg, bImg );
		double angle = Util2D.angle( new Vector2d( 1.0, 0.0 ), ab );

		d_abAngle.setValue( new UnitDouble( angle, SI.RADIAN ) );
	}

	/***********************************************************************
	 * Advance the guided setup after a step of the image insertion is completed
	 ***********************************************************************/
	private void stepCompleted( int step ) {
		// Edit mode enables every control up front in setImage, so the guided sequence is skipped.
		if ( d_mode == Mode.EDIT ) {// nothing to change with the steps
			return;
		}

		switch ( step ) {
			// initial state, so show panel with activated anchor tool
			case STEP_IMAGE_SPECIFIED:
				showPanel( d_anchorPanel, true );
				d_imageEditor.getToolManager().getToolbarButton(
					d_imageEditor.getAnchorTool() ).setEnabled( true );
				// Making the anchor tool current means the next click on the image sets the
				// anchor.
				d_imageEditor.getToolManager().setCurrentTool(
					d_imageEditor.getAnchorTool() );
				d_modelX.setEnabled( true );
				d_modelY.setEnabled( true );
				d_modelZ.setEnabled( true );
				// Focus goes to Model X so the user can type coordinates right after clicking.
				d_modelX.requestFocus();
				break;

			// after user clicks anchor on image activate the A point tool
			case STEP_ANCHOR_IMAGE_SET:
				d_imageEditor.getToolManager().getToolbarButton(
					d_imageEditor.getAPointTool() ).setEnabled( true );
				d_imageEditor.getToolManager().setCurrentTool(
					d_imageEditor.getAPointTool() );
				break;

			// after point A was selected activate the B point tool
			case STEP_SCALE_POINTA_SET:
				d_imageEditor.getToolManager().getToolbarButton(
					d_imageEditor.getBPointTool() ).setEnabled( true );
				d_imageEditor.getToolManager().setCurrentTool(
					d_imageEditor.getBPointTool() );
				d_imageEditor.getToolManager().getToolbarButton(
					d_imageEditor.getBPointTool() ).requestFocus();
				break;

			// after point B was selected activate distance and angle
			case STEP_SCALE_POINTB_SET:
				// Distance and angle are only enabled once B is committed, and the angle field
				// only when its checkbox is on.
				d_distAB.setEnabled( true );
				d_distAB.requestFocus();
				d_abAngleCB.setEnabled( true );
				d_abAngle.setEnabled( d_abAngleCB.isSelected() );
				// In create mode this is the only place OK is enabled, so the user must commit B
				// before finishing.
				getButton( OK ).setEnabled( true );
				break;

			// This step has no action.
			case STEP_SCALE_DISTAB_SET:
				break;
		}
	}

	private void showPanel( guiPanel pnl, boolean active ) {
		// Colors the named section's title, and its description where it has one, in blue and the
		// others in black; with active false nothing changes.
		if ( pnl == d_imgFilenamePanel && active ) {
			d_imgFilenameTitle.setForeground( Color.BLUE );
			d_scaleTitle.setForeground( Color.BLACK );
			d_scaleDesc.setForeground( Color.BLACK );
			d_anchorTitle.setForeground( Color.BLACK );
			d_anchorDesc.setForeground( Color.BLACK );
		} else if ( pnl == d_anchorPanel && active ) {
			d_imgFilenameTitle.setForeground( Color.BLACK );
			d_scaleTitle.setForeground( Color.BLACK );
			d_scaleDesc.setForeground( Color.BLACK );
			d_anchorTitle.setForeground( Color.BLUE );
			d_anchorDesc.setForeground( Color.BLUE );
		} else if ( pnl == d_scalePanel && active ) {
			d_imgFilenameTitle.setForeground( Color.BLACK );
			d_scaleTitle.setForeground( Color.BLUE );
			d_scaleDesc.setForeground( Color.BLUE );
			d_anchorTitle.setForeground( Color.BLACK );
			d_anchorDesc.setForeground( Color.BLACK );
		}
	}

	/***********************************************************************
	 * When z-location is set, auto-update z offset tracker
	 ***********************************************************************/
	public void setZLocation( UnitDouble zloc ) {
		// The field is set directly, and the builder anchor becomes (0, 0, z) in z's own unit,
		// e.g. 2.5 ft gives (0, 0, 2.5) ft, replacing any X and Y held there.
		d_modelZ.setValue( zloc );
		d_builder.setAnchorModel( new UnitPoint3D( 0.0, 0.0, zloc.getValueNoUnit(),
			zloc.getUnit() ) );
	}

	// release the graphics transfer and the editor
	@Override
	public void dispose() {
		// Matches igx.acquire in the constructor; the editor reference is dropped afterwards.
		d_igx.release();
		d_imageEditor = null;
		super.dispose();
	}

	@Override
	public int doModal() {
		// Restores the last saved size under these preference keys before showing, and saves the
		// current size after the modal loop ends.
		loadPreferredSize( LastDlgWidthPref, LastDlgHeightPref );

		int ret = super.doModal();
		// Non-OK results are disposed here; OK leaves disposal to the caller so getImage can run
		// first.
		if ( ret != OK ) dispose();
		savePreferredSize( LastDlgWidthPref, LastDlgHeightPref );
		return ret;
	}

	@Override
	public void pack() {
		super.pack();
		// Fits the camera to the image at the new component size; d_imageEditor must already be
		// set whenever pack runs.
		d_imageEditor.resetCamera();
	}

	public void setImage( Mode mode, Image image,
		BGImageXform imgXform, float opacity ) {
		// A missing transform always means create mode, whatever the caller passed, since there
		// are no points to edit.
		d_mode = imgXform == null ? Mode.CREATE : mode;

		// Create mode disables everything except the file row and turns OK off; stepCompleted then
		// enables the controls step by step.
		if ( d_mode == Mode.CREATE ) {// not an existing image.. normal processing
			d_modelX.setEnabled( false );
			d_modelY.setEnabled( false );
			d_modelZ.setEnabled( false );
			d_imageEditor.getToolManager().getToolbarButton(
				d_imageEditor.getAnchorTool() ).setEnabled( false );
			d_imageEditor.getToolManager().getToolbarButton(
				d_imageEditor.getAPointTool() ).setEnabled( false );
			d_imageEditor.getToolManager().getToolbarButton(
				d_imageEditor.getBPointTool() ).setEnabled( false );
			d_distAB.setEnabled( false );
			d_abAngleCB.setEnabled( false );
			d_abAngle.setEnabled( false );

			showPanel( d_imgFilenamePanel, true );
			getButton( OK ).setEnabled( false );
		} else {
			// Edit mode enables all controls at once, and the angle field follows its checkbox.
			d_modelX.setEnabled( true );
			d_modelY.setEnabled( true );
			d_modelZ.setEnabled( true );
			d_imageEditor.getToolManager().getToolbarButton(
				d_imageEditor.getAnchorTool() ).setEnabled( true );
			d_imageEditor.getToolManager().getToolbarButton(
				d_imageEditor.getAPointTool() ).setEnabled( true );
			d_imageEditor.getToolManager().getToolbarButton(
				d_imageEditor.getBPointTool() ).setEnabled( true );
			d_distAB.setEnabled( true );
			d_abAngleCB.setEnabled( true );
			d_abAngle.setEnabled( d_abAngleCB.isSelected() );

			// Both branches highlight the file row.
			showPanel( d_imgFilenamePanel, true );
			getButton( OK ).setEnabled( true );
		}

		// batch the change events
		d_builder.pause();
		// A null image or transform leaves that part of the builder as it was; opacity is always
		// set, so OPACITY_CHANGED is in every such batch.
		if ( image != null ) d_builder.setImage( image );
		if ( imgXform != null ) d_builder.setTransform( imgXform );
		d_builder.setOpacity( opacity );
		d_builder.resume();
	}

	public ImageInfo getImage() {
		// unregister so the latest image is used
		if (d_builder.getImage() != null) d_igx.unregisterGraphics( d_builder.getName() );		
		// Registers the editor's raster display under the image name.
		d_imageEditor.registerGraphics(d_igx);
		// Returns null when no image was chosen.
		return d_builder.save();
	}

	/***********************************************************************
	 * Let the user choose an image file and load it into the image renderer.
	 ***********************************************************************/
	final void loadImageFromChooser() {
		// The chooser starts from the current image's file, or from null if there is none.
		File f = d_loader.choose( this, d_builder.getFile() );
		if ( f == null ) return;

		try {
			loadImage( f );
		} catch ( Exception e ) {// report errors
			// Any failure from the load, including a missing file, is shown in a message box and
			// leaves the builder unchanged.
			showLoadError( this, e );
		}
	}

	/***********************************************************************
	 * Open given image in the renderer, update fields to match
	 ***********************************************************************/
	private void loadImage( File imgf ) throws IOException {
		// The wait cursor is ended in the finally block, including on the early returns.
		beginWaitCursor();

		try {
			// A missing file becomes a FileNotFoundException naming its absolute path.
			if ( !imgf.exists() ) throw new FileNotFoundException(
				imgf.getAbsolutePath() );

			//don't re-load current image
			File curf = d_builder.getFile();
			// Choosing the file that is already loaded does nothing, so the anchor and points are
			// kept.
			if ( curf != null && FilenameManager.equal( curf, imgf ) ) return;

			Pair<Image, BGImageXform> ret = d_loader.load( imgf );
			// A null result means the loader was cancelled.
			if ( ret == null ) return;
			
			d_builder.pause();
			d_builder.setImage( ret.v1 );
			// A transform from the loader, when present, is applied in the same batch as the
			// image.
			if ( ret.v2 != null ) d_builder.setTransform( ret.v2 );
			d_builder.resume();
		} finally {
			endWaitCursor();
		}
	}

	private static void showLoadError( Component parent, Exception e ) {
		// The message is the exception's simple class name, a colon and its localized message,
		// e.g. IOException followed by its text.
		JOptionPane.showMessageDialog( parent, String.format(
			"%s: %s", e.getClass().getSimpleName(), e.getLocalizedMessage() ), Intl
			.intl( "Image Error" ), JOptionPane.ERROR_MESSAGE );

	}

	/**
	 * Result of the dialog: the image, its placement transform, and an opacity in the range 0 to
	 * 1.
	 */
	public static class ImageInfo {
		public final Image		image;
		public final BGImageXform	xform;
		public final float				opacity;

		public ImageInfo( Image image, BGImageXform xform, float opacity ) {
			this.image = image;
			this.xform = xform;
			this.opacity = opacity;
		}
	}

	/**
	 * Converts the builder's values into a BGImageXform with lengths in meters and angles in
	 * radians. Both anchors are required. If A, B or the distance is missing, the transform uses A
	 * = (0,0), B = (1,0), distance 1 and angle 0 instead. A distance of 2 ft becomes 0.6096 m.
	 */
	static BGImageXform generateTransform( Point2d imgAnchor2, UnitPoint3D modelAnchor3,
		Point2d imgA, Point2d imgB,
		UnitDouble distABModel, UnitDouble abAng) {
		Unit ucBestLength = SI.METER, ucBestAngle = SI.RADIAN;
		assert( imgAnchor2 != null && modelAnchor3 != null );
		Point3d anchorModel = modelAnchor3.getPoint3dValue( ucBestLength );
		if ( imgA == null || imgB == null || distABModel == null )
		return new BGImageXform( imgAnchor2, anchorModel,
			new Point2d( 0, 0 ), new Point2d( 1, 0 ), 1.0, 0.0 );

		double distAB = distABModel.getValue( ucBestLength );
		// A user angle takes priority when set; otherwise the angle between +x and the A-to-B
		// vector is used, e.g. A (0,0) and B (0,2) give the angle between (1,0) and (0,2).
		if ( abAng == null ) {
			double angleAB = Util2D.angle( new Vector2d( 1.0, 0.0 ), Util2D.vector(
				imgA, imgB ) );
			return new BGImageXform( imgAnchor2, anchorModel,
				imgA, imgB, distAB, angleAB );
		}
		double angleAB = abAng.getValue( ucBestAngle );
		return new BGImageXform( imgAnchor2, anchorModel,
			imgA, imgB, distAB, angleAB );
	}

	/**
	 * Observable state of the placement being built. Each setter records its change key and tries
	 * to notify. Keys collect in d_changes until a notification goes out, then the set empties, so
	 * observers receive every key since the last delivery. A one-permit semaphore keeps setters
	 * from nesting: a setter called while another holds the permit returns without changing
	 * anything.
	 */
	static class BGImageBuilder
			extends theObservable {

		/**
		 * Change keys are compared by equality inside the observers' key sets; each one names the
		 * group of fields that changed.
		 */
		public static final Object	IMAGE_CHANGED						= "IMAGE_CHANGED";

		public static final Object	A_CHANGED						= "A_CHANGED";

		public static final Object	B_CHANGED						= "B_CHANGED";

		public static final Object	AB_DIST_CHANGED					=
																																"AB_DIST_CHANGED";

		public static final Object	AB_ANGLE_CHANGED				=
																																"AB_ANGLE_CHANGED";

		public static final Object	ANCHOR_IMAGE_CHANGED			=
																																"ANCHOR_IMAGE_CHANGED";

		public static final Object	ANCHOR_MODEL_CHANGED			=
																																"ANCHOR_MODEL_CHANGED";

		public static final Object	OPACITY_CHANGED					=
																																"OPACITY_CHANGED";

		// the image/filename and opacity
		public Image								d_image							=
																																null;

		// anchor point
		public Point2d								d_anchorImage						=
																																new Point2d( 0, 0 );

		/**
		 * A committed point was set by a mouse release or a loaded transform; uncommitted values
		 * come from a press or a drag.
		 */
		public boolean								d_anchorCommitted				=
																																false;

		/**
		 * The model anchor defaults to the origin in meters.
		 */
		public UnitPoint3D							d_anchorModel						=
																																new UnitPoint3D( 0.0, 0.0,
																																	0.0, SI.METER );

		// location of points A and B in the image, used for scale factor
		public Point2d								d_aImage							=
																																null;
		public boolean								d_aCommitted						=
																																false;
		public Point2d								d_bImage							=
																																null;
		public boolean								d_bCommitted						=
																																false;

		// distance between A and B in model space
		public UnitDouble							d_distABModel					= new UnitDouble( 1,
																																SI.METER );
		// rotation of vector A->B
		public UnitDouble							d_abAngle						=
																																null;

		// opacity of the image, default full
		public float								d_opacity						=
																																1;

		/**
		 * Keys pending delivery, kept in insertion order; duplicates collapse, so repeated changes
		 * to one field send its key once.
		 */
		private final Set<Object>	d_changes					=
																												new LinkedHashSet<Object>();
		/**
		 * tryAcquire never blocks and the semaphore is not reentrant, so a nested setter on the
		 * same thread is refused rather than deadlocked.
		 */
		private final Semaphore		d_lock							=
																												new Semaphore( 1 );

		protected boolean lock() {
			return d_lock.tryAcquire();
		}

		protected void unlock() {
			d_lock.release();
		}

		/**
		 * Marks the observable as changed, then tries to deliver the pending keys.
		 */
		protected void changed( Object... type ) {
			for ( Object t : type )
				d_changes.add( t );
			setChanged();
			tryFireNotification();
		}

		@Override
		protected boolean tryFireNotification( Object type ) {
			// Ignores the given type and always offers the whole pending set; if delivery does not
			// happen the keys are kept and join the next batch.
			if ( super.tryFireNotification( d_changes ) ) {
				d_changes.clear();
				return true;
			}
			return false;
		}

		/***********************************************************************
		 * Set the background image.
		 ***********************************************************************/
		public void setImage( Image img) {
			// Skipped when another setter holds the permit.
			if (!lock()) return;
			d_image = img;
			changed( IMAGE_CHANGED );
			unlock();
		}
		
		public void setTransform( BGImageXform xform ) {		
			// Each part of the transform that is present is applied as committed, all inside one
			// pause and resume. A NaN distance or angle means that value is absent.
			pause();
			if ( xform.anchorImage != null ) setAnchorImage( xform.anchorImage, true );
			if ( xform.anchorModel != null ) setAnchorModel( new UnitPoint3D(
				xform.anchorModel, SI.METER ) );
			if ( xform.aImage != null ) setAImage( xform.aImage, true );
			if ( xform.bImage != null ) setBImage( xform.bImage, true );
			if ( !Double.isNaN( xform.distABModel ) ) setABDistModel( new UnitDouble(
				xform.distABModel, SI.METER ) );
			// The stored angle is compared with the A-to-B direction within 1e-6 rad. If they
			// match, the angle was derived, so the builder angle stays null and the checkbox
			// clear; otherwise it becomes an explicit user angle. E.g. A (0,0) and B (4,0) give 0,
			// so a stored 0.5 is kept as an override.
			if ( !Double.isNaN( xform.abAngle ) && // atob computable?
				xform.aImage != null && xform.bImage != null ) {
				double abVectorAngle = Util2D.angle( new Vector2d( 1, 0 ), Util2D.vector(
					xform.aImage, xform.bImage ) );
				if ( theUtil.eq( xform.abAngle, abVectorAngle, 1e-06 ) ) {
					setABAngle( null );
				} else {
					setABAngle( new UnitDouble( xform.abAngle, SI.RADIAN ) );
				}
			}			
			resume();
		}

		/***********************************************************************
		 * Generate the image transform corresponding to the current set of info.
		 * 
		 * @return The image info, or null if image has not yet been selected.
		 ***********************************************************************/
		public ImageInfo save() {
			// Without an image there is nothing to place, and the dialog's getImage returns this
			// null.
			if ( d_image == null ) return null;
			BGImageXform xform = generateTransform( d_anchorImage, d_anchorModel,
				d_aImage,
				d_bImage, d_distABModel, d_abAngle );
			return new ImageInfo( d_image, xform, d_opacity );
		}

		
		public Image getImage() {
			return d_image;
		}

		/***********************************************************************
		 * Get the image name, null if none.
		 ***********************************************************************/
		public String getName() {
			return d_image != null ? d_image.getFilename() : null;
		}

		public File getFile() {
			// The file is rebuilt from the image's filename; it seeds the chooser and lets
			// loadImage detect a reload of the same file.
			return d_image != null ? new File( d_image.getFilename() ) : null;
		}

		/**
		 * Sets a field by reflection, so propName must match the field's exact name.
		 * Class.getField only finds public fields, which is why the data fields above are public.
		 * Any failure is printed and the field keeps its value; the permit is released in finally.
		 */
		private void setProperty( String propName, Object value, Object type ) {
			if (!lock()) return;
			try {
				BGImageBuilder.class.getField( propName ).set( this, value );
				changed( type );
			} catch ( Exception e ) {
				e.printStackTrace();
			} finally {
				unlock();
			}
		}

		public void setOpacity( float o ) {
			// The float is boxed to Float and unboxed by Field.set into the primitive field.
			setProperty( "d_opacity", o, OPACITY_CHANGED );
		}

		public float getOpacity() {
			return d_opacity;
		}

		public void setAnchorModel( UnitPoint3D m ) {
			setProperty( "d_anchorModel", m, ANCHOR_MODEL_CHANGED );
		}

		public UnitPoint3D getAnchorModel() {
			return d_anchorModel;
		}

		/**
		 * Stores the position and the committed flag together under one key.
		 */
		public void setAnchorImage( Point2d a, boolean c ) {
			if (!lock()) return;
			d_anchorImage = a;
			d_anchorCommitted = c;
			changed( ANCHOR_IMAGE_CHANGED );
			unlock();
		}

		public Point2d getAnchorImage() {
			return d_anchorImage;
		}

		public boolean isAnchorImageCommitted() {
			return d_anchorCommitted;
		}

		public void setABDistModel( UnitDouble d ) {
			setProperty( "d_distABModel", d, AB_DIST_CHANGED );
		}

		public UnitDouble getDistABModel() {
			return d_distABModel;
		}

		/**
		 * Null clears the user angle, so the transform derives the angle from A and B.
		 */
		public void setABAngle( UnitDouble a ) {
			setProperty( "d_abAngle", a, AB_ANGLE_CHANGED );
		}

		public UnitDouble getABAngle() {
			return d_abAngle;
		}

		public void setAImage( Point2d a, boolean c ) {
			if (!lock()) return;
			d_aImage = a;
			d_aCommitted = c;
			changed( A_CHANGED );
			unlock();
		}

		public Point2d getAImage() {
			return d_aImage;
		}

		public boolean isACommitted() {
			return d_aCommitted;
		}

		public void setBImage( Point2d a, boolean c ) {
			if (!lock()) return;
			d_bImage = a;
			d_bCommitted = c;
			changed( B_CHANGED );
			unlock();
		}

		public Point2d getBImage() {
			return d_bImage;
		}

		public boolean isBCommitted() {
			return d_bCommitted;
		}
	}

	/*********************************************************************************************************
	 * Simple panel with a label on left and a control on right
	 * 
	 *********************************************************************************************************/
	static class ComponentPair extends guiPanel {

		private static final long serialVersionUID = -3728983790782268479L;

		// Set up style of the visual layout for a grouped set of dialog controls
		public ComponentPair( Component left, Component right, boolean rightHoriz ) {
			// Places the label on the left and the control on the right; the branches differ only
			// in the constraints for the right component, which is east-anchored in the first and
			// west-anchored with other weights in the second.
			this.setLayout( new GridBagLayout() );
			if ( rightHoriz ) {
				GridBagUtil.add( this, left, 1, 1, 1, 1, 0,
					0, 0, 6, 3, 0.0, 1.0, GridBagConstraints.WEST );
				// something like unit label
				GridBagUtil.add( this, right, 2, 1, 1, 1,
					0, 0, 0, 0, 3, 0.0,
					1.0, GridBagConstraints.EAST );
			} else { // everything else
				GridBagUtil.add( this, left, 1, 1, 1, 1, 0,
					0, 0, 6, 3, 0.0, 1.0, GridBagConstraints.WEST );
				// something like unit label
				GridBagUtil.add( this, right, 2, 1, 1, 1,
					0, 0, 0, 0, 1, 1.0,
					1.0, GridBagConstraints.WEST );
			}
		}
	};

	/*********************************************************************************************************
	 * Relay field value changed to target when ALL fields
	 * have valid data. Use when position/value is obtained from a number
	 * of type in fields within a single control box.
	 *********************************************************************************************************/
	static abstract class FldListener implements PropertyChangeListener {

		/**
		 * Use to monitor fields in a grouping of fields in a dialog; when all of
		 * the input contains valid data, the
		 * abstract method updateToProps is called
		 * 
		 * @param fields
		 *          the value fields, all of which are tethered to
		 *          have a single action when data changes on
		 *          ANY of them
		 */
		public FldListener( ValueField<?>... fields ) {
			// Fields are stored before registration, so propertyChange always sees the full array.
			d_fields = fields;
			addAsListener();
		}

		private final ValueField<?>[]	d_fields;

		private void addAsListener() {
			for ( ValueField<?> f : d_fields )
				f.addValueChangeListener( this );
		}

		// call the receiver's method to update the status latest info from the
		// field to props model storage
		protected abstract void updateToProps();

		@Override
		public void propertyChange( PropertyChangeEvent e ) {
			// Every field must validate before any update, so one invalid field blocks the update
			// for the whole group.
			for ( ValueField<?> f : d_fields )
				// ensure valid form state first
				if ( !f.validateData( false, false ) ) return;
			// now commit updated props values
			updateToProps();
		}
	};

	/**
	 * CREATE walks the user through the steps; EDIT opens an existing placement with every control
	 * enabled.
	 */
	public enum Mode {
		CREATE, EDIT
	};

	/**
	 * Keys of the color map passed to the dialog; each one must have an entry.
	 */
	public static enum Colors {
		BACKGROUND, AXIS, AXIS_BOX, AXIS_TEXT, ORIGIN
	};

	/**
	 * Supplied by the caller to pick and load image files; a null result from either method means
	 * cancel.
	 */
	public static interface IImageLoader {
		/* return null if canceled */
		File choose( Component parent, File img );

		/* return null if canceled */
		Pair<Image, BGImageXform> load( File imgref ) throws IOException;
	}

	private ImageEditor	d_imageEditor;

	/**
	 * Steps of the guided create-mode sequence, passed to stepCompleted.
	 */
	private static final int	STEP_IMAGE_SPECIFIED			= 0;
	private static final int	STEP_ANCHOR_IMAGE_SET			= 1;
	private static final int	STEP_ANCHOR_MODEL_SET			= 2;
	private static final int	STEP_SCALE_POINTA_SET			= 3;
	private static final int	STEP_SCALE_POINTB_SET			= 4;
	private static final int	STEP_SCALE_DISTAB_SET			= 5;

	private final IImageLoader	d_loader;
	private final Unit					d_displayUnit;
	/**
	 * Set by setImage; decides whether stepCompleted changes any controls.
	 */
	private Mode								d_mode;

	/**
	 * Shared with ImageEditor, which observes the same instance.
	 */
	final BGImageBuilder				d_builder;
	private final IntermediateGraphicsXfer	d_igx;

	// left side panels
	private final guiPanel			d_imgFilenamePanel;

	private JLabel							d_imgFilenameTitle;
	private guiTextField			d_filenameFld;
	private JButton							d_filenameBtn;

	private guiPanel			d_anchorPanel;

	private JLabel							d_anchorTitle;
	private MultiLineLabel			d_anchorDesc;

	/**
	 * Anchor model coordinates, each in the dialog's display unit.
	 */
	ValueField<UnitDouble>	d_modelX;
	ValueField<UnitDouble>	d_modelY;
	ValueField<UnitDouble>	d_modelZ;

	// distance between a and b
	private guiPanel			d_scalePanel;

	private JLabel							d_scaleTitle;
	private MultiLineLabel			d_scaleDesc;

	ValueField<UnitDouble>	d_distAB;
	// switch for angle AB is defined or not
	guiCheckBox					d_abAngleCB;
	ValueField<UnitDouble>	d_abAngle;

	// right hand panel with render display
	private final guiPanel			d_imagePanel;

	private final JSlider					d_opacitySlider;
	private final ValueField<Integer>			d_opacityField;

	/**
	 * Preference keys for the dialog size that doModal restores and saves.
	 */
	public static final String				LastDlgWidthPref		= "BGImageDlg.BGImageDlg.LastWidth";
	public static final String				LastDlgHeightPref		= "BGImageDlg.BGImageDlg.LastHeight";

	/**
	 * Shows the image in an orthographic view with pan and zoom tools, plus anchor, A and B tools
	 * that write clicked image positions into the shared builder. It observes the builder to
	 * redraw marks, labels, the origin indicator and the raster. It implements IToolController so
	 * its cursor tools get the view, devices and preferences from it.
	 */
	public static class ImageEditor implements Observer, ColorChangedListener, IToolController {

		static class APointTool extends PointTool {

			public APointTool( ImageEditor owner ) {
				super( owner, EditPointSetListener.EDIT_POINT_A, "A" );
			}

			@Override
			protected void setPoint( Point2d point, boolean committed ) {
				// A and B at the same point would give an undefined scale
				if ( point.equals( owner.d_bPointTool.getPoint() ) ) return;

				// Positions are in image coordinates; press, drag and release all pass through
				// here, and committed is true only on release.
				owner.d_builder.setAImage( point, committed );
			}

			@Override
			protected Point2d getPoint() {
				return owner.d_builder.getAImage();
			}

			@Override
			protected String getStatusMessage() {
				// Warns in the status bar when A and B coincide; otherwise shows the cursor
				// position.
				if ( owner.d_builder.getAImage() != null &&
					owner.d_builder.getBImage() != null &&
					owner.d_builder.getAImage().equals( owner.d_builder.getBImage() ) ) {

					return Intl
						.intl( "Setting A and B to the same location causes an undefined scale factor." );
				}
				return super.getStatusMessage();
			}
		};

		static class AnchorTool extends PointTool {

			/**
			 * Construct the tool used to select the anchor point
			 */
			public AnchorTool( ImageEditor owner ) {
				super( owner, EditPointSetListener.EDIT_POINT_ANCHOR,
					Intl.intl( "Anchor" ) );
			}

			@Override
			protected void setPoint( Point2d point, boolean committed ) {
				// The anchor image position replaces the builder's; once committed it advances the
				// guided steps.
				owner.d_builder.setAnchorImage( point, committed );
			}

			@Override
			protected Point2d getPoint() {
				return owner.d_builder.getAnchorImage();
			}

			@Override
			public String toString() {
				// The label becomes the tool name plus the model anchor in the display length
				// unit, in the form "Anchor (x, y, z) unit".
				if ( owner.d_builder.getAnchorModel() != null ) {
					UnitPoint3D c = owner.d_builder.getAnchorModel().convert(
						owner.d_displayLenUnit );
					String coord = String.format( "(%s, %s, %s) %s", Global
						.format( c.x() ), Global.format( c.y() ),
						Global.format( c.z() ), c.getUnit().toString() );

					return super.toString() + " " + coord;
				}
				return super.toString();
			}
		};

		// planar point selection tool for image view
		static abstract class PointTool extends CursorTool {

			/**
			 * Construct a point tool for specifying a reference point with respect
			 * to image coordinates
			 * 
			 * @param owner
			 * @param index
			 */
			public PointTool( ImageEditor owner, int index, String text ) {
				// Each point tool gets its own ToolFunc, which feeds mouse positions to
				// updatePoint and updateDisplay.
				super( owner, new ToolFunc( owner ) );
				this.owner = owner;
				d_text = text;
			};

			protected abstract Point2d getPoint();

			protected abstract void setPoint( Point2d point, boolean committed );

			private String		d_text	= "";

			final ImageEditor	owner;

			@Override
			public String toString() {
				return d_text;
			}

			@Override
			protected String getStatusMessage() {
				// Shows the current snapped cursor position in image coordinates.
				return Intl.intl( "Image Position" )
					+ ": (" + Global.format( getP1().referenceSnap.x ) + ","
					+ Global.format( getP1().referenceSnap.y ) + ")";
			}

			/**
			 * Moves the editing label so it follows the cursor, showing this tool's text.
			 */
			protected void updateDisplay( Point3d p ) {

				String text = toString();
				owner.d_toolTextRenderer.setString( text );
				owner.d_toolTextRenderer
					.setLocation( new Point3d( p.x, p.y, 0 ), null );
			}

			protected void updatePoint( Point3d p, boolean commit ) {
				// The image lies in the z = 0 plane, so z is dropped; the label moves after the
				// builder is updated.
				setPoint( new Point2d( p.x, p.y ), commit );
				updateDisplay( p );
			}
		};

		/**
		 * Provide a low profile, non-registered geomsrc so it can be managed by a
		 * common 3D display class
		 * 
		 */
		static class ConstGeomSrc implements IDisplayableGeomSrc {

			private boolean			d_visible	= true;

			private	DisplayGeom	d_geom;

			/**
			 * Starts empty; updateDisplays swaps in new geometry each time the marks change.
			 */
			public ConstGeomSrc() {
				d_geom = DisplayGeom.EMPTY;
			}

			@Override
			public DisplayGeom getDisplayGeom( IDisplayProps props ) {
				return d_geom;
			}

			public void setGeom( DisplayGeom g ) {
				d_geom = g;
			}

			@Override
			public boolean isVisible() {
				return d_visible;
			}

			@Override
			public void setVisible( boolean visible ) {
				d_visible = visible;
			}

			@Override
			public AABox getBounds() {
				// Bounds are recomputed from the current geometry's node on each call.
				return d_geom.node.getBoundingBox( new AABox() );
			}

		};

		private final OrthoCamera						d_camera;

		/**
		 * Color for committed marks and their labels; EDITING_COLOR is used for the label that
		 * follows the cursor.
		 */
		public static final Color						COMMITTED_COLOR														= new Color(
			0.8f, 0.1f, 0.3f, 1 );
		public static final Color						EDITING_COLOR															= Color.BLUE;

		// axes display
		private final AxesScene							d_axes = new AxesScene();

		private final ClearableBackground		d_background = new ClearableBackground( true, true );
		private final ModelScene 						d_imageScene = new ModelScene();
		private final ModelScene 						d_toolScene = new ModelScene();

		final RenderComponent								d_renderComp;

		private final View									d_mainView;

		private final SceneRenderer					d_toolLayer = new SceneRenderer();
		
		// display locator marks on image for properties
		private final OriginDisp						d_origin = new OriginDisp();

		private final ColorMgr d_colors;
		private final Map<Colors, Prop<Color>> d_colorMap; // for
																																							// color
																																							// scheme
																																							// lookup

		// main toolbar tool
		private final ToolManager d_tools;

		private final AnchorTool	d_anchorTool;
		final APointTool 					d_aPointTool;
		final BPointTool 					d_bPointTool;

		// used to manipulate view
		private final CursorTool	d_dragTool;

		private final CursorTool	d_zoomTool;

		private final CursorTool	d_zoomBoxTool;

		private final StringRenderer	d_anchorRenderer;

		private final StringRenderer	d_aRenderer;

		private final StringRenderer	d_bRenderer;

		private final StringRenderer	d_distRenderer;

		final StringRenderer	d_toolTextRenderer;

		private final GeomDisplay			d_toolDisplay;

		// contains main toolbar
		private final JToolBar				d_editToolbar;

		private final guiStatusBar	d_statusBar;

		private final guiStatusMessage	d_statusMessage;

		private final ResetAction				d_resetAction	= new ResetAction(
																															this );

		private static class ResetAction extends guiAction {
			private static final long serialVersionUID = 3685869047147342518L;

			/**
			 * Refits the camera to the image and repaints.
			 */
			public ResetAction( ImageEditor owner ) {
				super(Intl.intl("Reset View"), guiUtil.loadTeciIcon("ZoomFit16.gif"));
				this.owner = owner;
				putValue(SHORT_DESCRIPTION, Intl.intl("Reset View"));
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('r'));
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke('R'));
			}

			final ImageEditor	owner;

			@Override
			public void actionPerformed( java.awt.event.ActionEvent e ) {
				owner.resetCamera();
				owner.d_renderComp.repaint();
			}
		}

		final BGImageBuilder				d_builder;
		
		// display background image as a raster
		private final RasterObj							d_imageDisplay																=
																																			new RasterObj();

		final Unit													d_displayLenUnit;

		public ImageEditor( IRenderSurface nativeDevice, ColorMgr colors,
			Map<Colors, Prop<Color>> envColors,
			Unit displayLenUnit,
			BGImageBuilder builder ) {
			// The editor observes the same builder the dialog uses.
			this.d_builder = builder;
			d_displayLenUnit = displayLenUnit;
			d_builder.addWeakObserver( this );

			// colors
			this.d_colors = colors;
			d_colorMap = envColors;

			d_renderComp = new RenderComponent( nativeDevice );

			d_mainView = new View( d_renderComp, d_imageScene );

			// Both scenes draw unlit without depth testing, which suits the flat image and its
			// marks.
			d_imageScene.getDrawProps().setLightModel( ISceneRenderOptions$LightModel.DISABLED );
			d_imageScene.getDrawProps().setDepthTestEnabled( false );
			d_imageScene.forceImmediate( true );

			d_toolScene.getDrawProps().setLightModel( ISceneRenderOptions$LightModel.DISABLED );
			d_toolScene.getDrawProps().setDepthTestEnabled( false );
			d_toolScene.forceImmediate( true );

			// Orthographic camera looking from z = 1 toward the origin with y up, so image x and y
			// map to screen x and y.
			d_camera = new OrthoCamera(
				new Point3d( 0, 0, 1 ), new Point3d( 0, 0, 0 ), new Vector3d( 0, 1, 0 ),
				0, 2, 10 );

			// One text renderer is shared by the five labels; each StringRenderer sets its own
			// text and color.
			TextRenderer renderer = new TextRenderer();
			renderer.setFontSize( 12f );
			renderer.setCamera( d_camera );
			renderer.setPadding( new int[] { 4, 4, 4, 4 } );
			renderer.setFontColor( Color.WHITE );
			renderer.setRenderType( TextRenderer.RENDERTYPE_PIXMAP );
			// The anchor and distance labels start empty and get their text in updateDisplays; the
			// tool label follows the cursor.
			d_anchorRenderer = newStringRenderer( renderer, "", COMMITTED_COLOR );
			d_aRenderer = newStringRenderer( renderer, "A", COMMITTED_COLOR );
			d_bRenderer = newStringRenderer( renderer, "B", COMMITTED_COLOR );
			d_distRenderer = newStringRenderer( renderer, "", COMMITTED_COLOR );
			d_toolTextRenderer = newStringRenderer( renderer, "", EDITING_COLOR );

			d_statusBar = new guiStatusBar();
			d_statusBar.setLabelBorder( guiStatusBar.BEVEL_BORDER );

			d_statusMessage = new guiStatusMessage();
			d_statusBar.setStatusMessage( d_statusMessage );

			d_tools = new ToolManager( d_renderComp );
			// anchor tool
			d_anchorTool = new AnchorTool( this );
			// Point tools are registered first; their buttons are placed in the dialog's step
			// panels rather than in the editor toolbar.
			d_tools
				.addTool( d_anchorTool, Intl.intl( "Choose Anchor Point" ), "Set the Anchor Point", null );
			d_aPointTool = new APointTool( this );
			d_tools.addTool( d_aPointTool, Intl.intl( "Choose Point A" ), "Set Point A", null );
			d_bPointTool = new BPointTool( this );
			d_tools.addTool( d_bPointTool, Intl.intl( "Choose Point B" ), "Set Point B", null );

			{
				DragFunc f = new DragFunc<>();
				d_dragTool = new CursorTool( this, f );
				d_tools.addTool( d_dragTool, "Drag", Intl.intl( "Pan View" ),
					guiUtil.loadTeciIcon( "drag16.gif" ) );
			}
			{
				ZoomFunc f = new ZoomFunc();
				d_zoomTool = new CursorTool( this, f );
				d_tools.addTool( d_zoomTool, "Zoom", Intl.intl( "Zoom" ),
					guiUtil.loadTeciIcon( "Zoom16.gif" ) );
			}
			{
				ZoomBoxFunc f = new ZoomBoxFunc();
				d_zoomBoxTool = new CursorTool( this, f );
				d_tools.addTool( d_zoomBoxTool, "Zoom Box", Intl.intl( "Zoom Box" ),
					guiUtil.loadTeciIcon( "zoombox16.gif" ) );
			}

			// Whenever the tool changes, the current tool is bound to the view and placed alone in
			// the tool layer.
			d_tools.addToolChangeListener( new ToolManager.ToolChangeListener() {

				@Override
				public void toolWillChanged( Tool oldTool, Tool newTool ) {
					updateCurrentTool();
				}
			} );

			// Display props for the marks geometry: zero tessellation errors, default material,
			// never wireframe.
			d_toolDisplay = new GeomDisplay( new INativeDisplayProps() {

				@Override
				public double getFaceError() {
					return 0;
				}

				@Override
				public double getCurveError() {
					return 0;
				}

				@Override
				public NativeMaterial getNativeMat( IMaterial material ) {
					return null;// use default
				}

				@Override
				public boolean isWireframe( Object props ) {
					return false;
				}
			}, new ConstGeomSrc() );

			// default tool
			d_tools.setCurrentTool( d_dragTool );

			// now build the scene and register layers
			d_imageScene.setCamera( d_camera );
			// The image and marks share one camera, so marks stay aligned with the image during
			// pan and zoom.
			d_toolScene.setCamera( d_camera );

			d_axes.setBaseCamera( d_camera );

			// The raster has its own scene; marks and labels go in the tool scene.
			d_imageScene.addObjects( d_imageDisplay );
			d_toolScene.addObjects( d_toolDisplay, d_anchorRenderer, d_aRenderer,
				d_bRenderer, d_distRenderer );

			// Layers are added in this order: background, image, origin indicator with marks, axes
			// inset at 15% size in the bottom-left, cursor label, then the active tool layer.
			OverlayLayout ol = new OverlayLayout();
			ol.add( d_background );
			ol.add( new SceneRenderer( d_imageScene ) );

			ol.add( new SceneRenderer( d_camera, d_origin, d_toolScene ) );
			
			ol.add( d_axes, OverlayLayout.FLAG_FIXED_RATIO | OverlayLayout.FLAG_ANCHOR_BOTTOM | OverlayLayout.FLAG_ANCHOR_LEFT, 0.15f, 0.15f ); // floating orientation display

			ol.add( new SceneRenderer( d_camera, d_toolTextRenderer ) );

			ol.add( d_toolLayer ); 

			d_renderComp.getRootPanel().setLayoutManager( ol );
			

			// Binds whichever tool is current to the view and tool layer.
			updateCurrentTool();

			d_editToolbar = createEditToolbar();

			// Applies scheme colors, the origin transform and the marks before the first paint.
			updateColors();
			updateOrigin();
			
			updateDisplays();
		}

		// for CursorTool
		@Override
		public GeomPicker getSnapper() {
			return null;
		}

		@Override
		public ModelScene[] getToolScenes() {
			return new ModelScene[2];
		}

		@Override
		public IDeviceManager getDevices() {
			return d_tools.getDevices();
		}

		@Override
		public <T> T getPreference( TypedProp<T> prop ) {
			// Asynchronous snapping is turned off; every other preference takes its default value.
			if ( prop == CursorTool.PREF_ENABLE_ASYNC_SNAP )
				return (T) Boolean.FALSE;
			return prop.defVal;
		}

		@Override
		public IAnimSession getAnimSession() {
			return null;
		}

		@Override
		public boolean endTool( Tool tool, boolean success ) {
			return d_tools.endTool( tool, success );
		}

		@Override
		public void backgroundTaskStarted( Runnable task ) {
		}

		@Override
		public void backgroundTaskEnded( Runnable task ) {
		}

		private static StringRenderer newStringRenderer( TextRenderer renderer,
			String text,
			Color color ) {
			StringRenderer result = new StringRenderer();
			result.setRenderer( renderer );
			result.setString( text );
			result.setColor( color );
			return result;
		}

		@Override
		public ColorMgr getColors() {
			return d_colors;
		}

		@Override
		public Component getRenderComp() {
			return d_renderComp;
		}

		@Override
		public guiStatusMessage getStatusMessage() {
			return d_statusMessage;
		}

		private JToolBar createEditToolbar() {
			// start assembling toolbar
			JToolBar tb = new JToolBar();

			tb.add( d_tools.getToolbarButton( d_dragTool ) ); // drag tool
			tb.add( d_tools.getToolbarButton( d_zoomTool ) ); // zoom tool
			tb.add( d_tools.getToolbarButton( d_zoomBoxTool ) ); // zoom box tool

			tb.add( d_resetAction ); // reset view

			Utils.noToolBarFocus( tb );
			tb.setMinimumSize( new Dimension( 0, 0 ) );
			return tb;
		}

		/*************************************************
		 * One or more colors have changed, so force update of those dependent upon
		 * it.
		 *************************************************/
		@Override
		public void colorChanged( ColorChangedEvent e ) {
			updateColors();
			d_renderComp.repaint();
		}

		public void updateColors() {
			// Background color comes from the scheme; the axes inset reuses it at 0.9 alpha.
			Color bg = d_colors.getColor( d_colorMap.get( Colors.BACKGROUND ) );
			d_background.setColor( bg );
			float[] cols = bg.getComponents( new float[4] );
			d_axes
				.setBackgroundColor( new Color( cols[0], cols[1], cols[2], 0.9f ) );
			d_axes.setAxisColor( d_colors
				.getColor( d_colorMap.get( Colors.AXIS ) ) );
			d_axes.setBoxColor( d_colors
				.getColor( d_colorMap.get( Colors.AXIS_BOX ) ) );
			d_axes.setTextColor( d_colors
				.getColor( d_colorMap.get( Colors.AXIS_TEXT ) ) );

			d_origin
				.setColor( d_colors.getColor( d_colorMap.get( Colors.ORIGIN ) ) );
		}

		@Override
		public void update( Observable o, Object arg ) {
			// The change keys decide the work: fullRun rebuilds marks and labels, run recomputes
			// the origin transform, and the surface is always repainted.
			Set<Object> changes = (Set<Object>) arg;
			boolean run = false;
			boolean fullRun = false;
			if ( changes.contains( BGImageBuilder.IMAGE_CHANGED ) ) {
				BGImageBuilder b = d_builder;
				Image image = b.getImage();
				// A null image clears the raster; any image change also refits the camera.
				NativeImage texdata = image == null ? null : NativeImageMgr.getImage( image );
				d_imageDisplay.setImage( texdata );

				// reset cam
				resetCamera();
			}

			if ( changes.contains( BGImageBuilder.ANCHOR_MODEL_CHANGED ) ) {
				d_anchorTool.markNativeDirty();
				run = true;
				fullRun = true;
			}
			if ( changes.contains( BGImageBuilder.ANCHOR_IMAGE_CHANGED ) ) {
				d_anchorTool.markNativeDirty();
				run = true;
				fullRun = true;
			}

			if ( changes.contains( BGImageBuilder.A_CHANGED ) ) {
				d_aPointTool.markNativeDirty();
				run = true;
				fullRun = true;
			}
			if ( changes.contains( BGImageBuilder.B_CHANGED ) ) {
				d_bPointTool.markNativeDirty();
				run = true;
				fullRun = true;
			}

			// A new angle only rotates the origin indicator; the marks stay as they are.
			if ( changes.contains( BGImageBuilder.AB_ANGLE_CHANGED ) ) {
				run = true;
			}
			if ( changes.contains( BGImageBuilder.AB_DIST_CHANGED ) ) {
				run = true;
				fullRun = true;
			}
			// Opacity only affects the raster.
			if ( changes.contains( BGImageBuilder.OPACITY_CHANGED ) ) {
				d_imageDisplay.setOpacity( d_builder.getOpacity() );
			}

			if ( fullRun ) updateDisplays();
			if ( run ) updateOrigin();

			d_mainView.getSurface().repaint();
		}

		/**
		 * Rebuild the images and pickables for tools
		 */
		private void updateDisplays() {
			// All marks use the committed color; an uncommitted point gets no mark here, only the
			// cursor label.
			Color c = COMMITTED_COLOR;

			List geoms = new ArrayList<>();
			PropsBuilder propsb = new PropsBuilder();

			// The anchor mark and label appear only once the anchor is committed; the label text
			// includes the model coordinates.
			d_anchorRenderer.setVisible( d_builder.isAnchorImageCommitted() );
			if ( d_builder.isAnchorImageCommitted() ) {
				Point2d p = d_builder.getAnchorImage();
				geoms.add( new Point( new Point3d( p.x, p.y, 0 ) ) );
				propsb.add( new Vertex( c, 5.0 ) );
				String text = d_anchorTool.toString();
				d_anchorRenderer.setString( text );
				d_anchorRenderer.setLocation( new Point3d( p.x, p.y, 0 ), null );
			}

			d_aRenderer.setVisible( d_builder.isACommitted() );
			if ( d_builder.isACommitted() ) {
				Point2d p = d_builder.getAImage();
				geoms.add( new Point( new Point3d( p.x, p.y, 0 ) ) );
				propsb.add( new Vertex( c, 5.0 ) );
				d_aRenderer.setLocation( new Point3d( p.x, p.y, 0 ), null );
			}

			d_bRenderer.setVisible( d_builder.isBCommitted() );
			if ( d_builder.isBCommitted() ) {
				Point2d p = d_builder.getBImage();
				geoms.add( new Point( new Point3d( p.x, p.y, 0 ) ) );
				propsb.add( new Vertex( c, 5.0 ) );
				d_bRenderer.setLocation( new Point3d( p.x, p.y, 0 ), null );
			}

			// The A-B segment and distance label show whenever both points exist, committed or
			// not, so they follow a drag.
			d_distRenderer.setVisible( d_builder.getAImage() != null &&
				d_builder.getBImage() != null );
			if ( d_builder.getAImage() != null && d_builder.getBImage() != null ) {
				Point2d pa = d_builder.getAImage();
				Point2d pb = d_builder.getBImage();
				LineSeg seg = new LineSeg( new Point3d( pa.x, pa.y, 0 ), new Point3d(
					pb.x, pb.y, 0 ) );
				geoms.add( seg );
				// Each geometry gets a props entry added in step with it, with 5.0 for the points
				// and 3.0 with a stipple for the segment.
				propsb
					.add( new Edge( c, 3.0, IPrimProps.DEF_STIPPLE, 0 ) );

				String text = d_builder.getDistABModel().toString();
				d_distRenderer.setString( text );
				// The distance label sits at the segment midpoint, e.g. A (0,0) and B (4,2) give
				// (2,1,0).
				d_distRenderer.setLocation( Util3D.getMidPoint( seg.p1, seg.p2 ), null );
			}

			// The source geometry is replaced rather than edited, then the display is refreshed.
			GeomNodeLeaf node = GeomNodeUtil.newNode( new GeomGroup( geoms ) );
			DisplayGeom geom = new DisplayGeom( node, propsb.finalizeProps() );
			ConstGeomSrc src = (ConstGeomSrc) d_toolDisplay.getSource();
			src.setGeom( geom );

			d_toolDisplay.update();
		}

		/**
		 * Change the transform applied against the origin disp.
		 */
		private void updateOrigin() {
			Matrix4d result;
			// The origin indicator is drawn through the inverse of the generateTransform matrix;
			// identity is used when the matrix cannot be inverted or an anchor is missing.
			if ( d_builder.getAnchorImage() != null && d_builder.getAnchorModel() != null ) {
				BGImageXform xform = generateTransform( d_builder.getAnchorImage(),
					d_builder.getAnchorModel(),
					d_builder.getAImage(),
					d_builder.getBImage(),
					d_builder.getDistABModel(), d_builder.getABAngle() );
				Matrix4d m = xform.toMatrix( false );
				Optional<Matrix4d> opt = Util3D.invertNoThrow( m );
				result = opt.orElse( GeomConstants.IDENTITY4d );
			} else {
				result = new Matrix4d();
				result.setIdentity();
			}

			d_origin.setTransform( result );
		}

		/**
		 * A null igx is tolerated.
		 */
		public void registerGraphics( IntermediateGraphicsXfer igx ) {
			if ( igx != null ) igx.registerGraphics(
				d_builder.getName(), d_imageDisplay );
		}

		public ToolManager getToolManager() {
			return d_tools;
		}

		public guiStatusBar getStatusBar() {
			return d_statusBar;
		}

		public JToolBar getEditToolbar() {
			return d_editToolbar;
		}

		public AnchorTool getAnchorTool() {
			return d_anchorTool;
		}

		public APointTool getAPointTool() {
			return d_aPointTool;
		}

		public BPointTool getBPointTool() {
			return d_bPointTool;
		}

		/**
		 * Fits the camera to the raster bounds, passing 5.0 to ensureValidForReset, at the
		 * component's current pixel size; called on a new image, on pack and by Reset View.
		 */
		public void resetCamera() {
			d_camera.reset( d_camera.ensureValidForReset( d_imageDisplay
				.getBoundingBox(), 5.0 ), d_renderComp.getWidth(), d_renderComp
				.getHeight() );
		}

		static class BPointTool extends PointTool {

			public BPointTool( ImageEditor owner ) {
				super( owner, EditPointSetListener.EDIT_POINT_B, "B" );
			}

			@Override
			protected void setPoint( Point2d point, boolean committed ) {
				// the comparison with point A has no effect; B is always updated
				if ( !point.equals( owner.d_aPointTool.getPoint() ) ) {
				}

				owner.d_builder.setBImage( point, committed );
			}

			@Override
			protected Point2d getPoint() {
				return owner.d_builder.getBImage();
			}

			@Override
			protected String getStatusMessage() {
				// Gives the same warning as APointTool when A and B coincide.
				if ( owner.d_builder.getAImage() != null &&
					owner.d_builder.getBImage() != null &&
					owner.d_builder.getAImage().equals( owner.d_builder.getBImage() ) ) {

					return Intl
						.intl( "Setting A and B to the same location causes an undefined scale factor." );
				}
				return super.getStatusMessage();
			}

		};

		/**
		 * Only cursor tools are bound; the tool layer holds just the current tool, so only that
		 * tool draws there.
		 */
		final void updateCurrentTool() {
			Tool ct = d_tools.getCurrentTool();
			if ( ct instanceof CursorTool ) {
				CursorTool cursorTool = (CursorTool) ct;
				cursorTool.setView( d_mainView );
				d_toolLayer.clear();
				d_toolLayer.add(cursorTool);
			}
		}

		@Override
		public Unit[] getLengthUnits() {
			// Image positions are unitless, so both length units are ONE.
			return new Unit[] { Unit.ONE, Unit.ONE };
		}
	};

	/**
	 * Index constants handed to the point tools' constructors.
	 */
	public interface EditPointSetListener {
		int EDIT_POINT_ANCHOR = 0;

		int EDIT_POINT_A = 1;

		int EDIT_POINT_B = 2;

		void editPointSet( int pointIndex, Point2d newImgPos );
	};

	/**
	 * Mouse handling for the point tools; the owner parameter of each handler is the tool, while
	 * the owner field is the editor holding the cursor label.
	 */
	static class ToolFunc extends AToolFunction<PointTool> {

		ToolFunc( ImageEditor owner ) {
			this.owner = owner;
		}

		final ImageEditor	owner;

		@Override
		public void mousePressed( PointTool owner, MouseEvent e ) {
			// A press sets an uncommitted point, drags follow with uncommitted points, and the
			// release commits at the final position, which advances the guided steps and draws the
			// committed mark.
			owner.updatePoint( owner.getP0().referenceSnap, false );
		}

		@Override
		public void mouseReleased( PointTool owner, MouseEvent e ) {
			owner.updatePoint( owner.getP1().referenceSnap, true );
		}

		@Override
		public void mouseDragged( PointTool owner, MouseEvent e ) {
			owner.updatePoint( owner.getP1().referenceSnap, false );
		}

		@Override
		public void mouseMoved( PointTool owner, MouseEvent e ) {
			// Moving without a button only updates the label.
			owner.updateDisplay( owner.getP1().referenceSnap );
		}

		@Override
		public void mouseEntered( PointTool owner, MouseEvent e ) {
			// The cursor label is visible only while the pointer is over the view.
			this.owner.d_toolTextRenderer.setVisible( true );
		}

		@Override
		public void mouseExited( PointTool owner, MouseEvent e ) {
			this.owner.d_toolTextRenderer.setVisible( false );
		}

		@Override
		public Cursor getCursor( PointTool owner ) {
			return null;
		}
	};

};
