/*
 * Builds a transparent panel showing the vendor, renderer, OpenGL version and GLSL version from a
 * supplied OpenGLInfo. It adds a Copy button that puts the same four values on the system
 * clipboard. The button goes either as the last row under the values or to the right of the whole
 * block, chosen by copyOnRight.
 */
package melvotra.scene3d.gui;

import static melvotra.Intl.intl;
import static melvotra.gui.guiUtil.loadTeciIcon;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import melvotra.gui.GridBagHelper;
import melvotra.gui.GridBagHelper.Anchor;
import melvotra.gui.guiPanel;
import melvotra.gui.guiUtil;
import melvotra.scene3d.nativebuffered.IRenderSurface.OpenGLInfo;

public class GPUInfoPnl extends guiPanel {
	private static final long serialVersionUID = -7589940774455997650L;

	public GPUInfoPnl(Supplier<OpenGLInfo> getInfo, boolean copyOnRight) {
		Color transparent = new Color(0,0,0,0);
		setBackground(transparent);
		
		// The supplier is called only here, and the copy listener reuses this snapshot, so the
		// shown and copied text always match.
		OpenGLInfo info = getInfo.get();
		
		JButton copy = new JButton(intl("Copy"), loadTeciIcon("Copy16.gif"));
		copy.setMaximumSize(copy.getSize());
		copy.setToolTipText(intl("Copies the GPU information."));
		
		// GPU info rows
		guiPanel pnl = new guiPanel();
		pnl.setBackground(transparent);
		GridBagHelper help = new GridBagHelper(pnl);

		help.addRow(intl("Vendor:"), info.vendor);
		help.addRow(intl("Renderer:"), info.renderer);
		help.addRow(intl("OpenGL Version:"), info.version.versionStr);
		help.addRow(intl("GLSL Version:"), info.glslVersion.versionStr);
		
		if (!copyOnRight)
			help.addRow(copy, 0);
			
		help.finalizeRows();
		
		if (copyOnRight) {
			// In the right-hand layout the inner grid and the button share one row of an outer
			// grid on this panel, with the button anchored right.
			GridBagHelper act = new GridBagHelper(this, false, 18,0);
			act.add(pnl, copy, Anchor.RIGHT);
			act.finalizeRows();
		}
		else {
			add(pnl);
		}
		
		// setup copy button
		copy.addActionListener(e->{
			try {
				String txt = String.format("Vendor: %s\nRenderer: %s\nOpenGL Version: %s\nGLSL Version: %s",
					info.vendor, info.renderer, info.version.versionStr, info.glslVersion.versionStr);

				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringSelection selection = new StringSelection(txt);
				clipboard.setContents(selection, selection);
			}
			catch (IllegalStateException ex) {
				// The clipboard can throw IllegalStateException when it is unavailable; the error
				// dialog is parented to the button's window.
				guiUtil.showError(SwingUtilities.getWindowAncestor(copy), intl("Cannot Copy"), intl("Cannot copy"), ex);
			}
		});
	}
}
