/*
 * Builds a dialog whose table model reads straight from the report. There is one row per warning
 * and one column per info type, with headers taken from the info descriptions. Each cell asks the
 * warning for that type's value. A message label with a look-and-feel icon sits above the
 * scrolling table in the dialog pane.
 */
package melvotra.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import melvotra.util.IWarning;
import melvotra.util.WarningReport;

/**
 * A dialog with a message above a table of warnings, one column per info type of the report.
 * Values are shown as HTML.
 */
public class WarningDlg<T extends IWarning> extends guiDialog {
	private static final long serialVersionUID = 1L;

	/** Picks the icon beside the message. */
	public enum Severity {
		/**
		 * The keys look up the look and feel's standard option-pane icons in UIManager.
		 */
		WARNING("OptionPane.warningIcon"),
		ERROR("OptionPane.errorIcon");

		final String iconKey;

		Severity(String iconKey) {
			this.iconKey = iconKey;
		}
	}

	/** An error dialog with an OK button. */
	public WarningDlg(Window parent, String title, String msg, WarningReport<T> report) {
		this(parent, title, msg, report, OK, Severity.ERROR);
	}

	public WarningDlg(Window parent, String title, String msg, WarningReport<T> report, int buttons, Severity severity) {
		super(parent, title, buttons);
		setResizable(true);
		// The warnings are copied once, so the row count stays fixed while the dialog is open.
		final List<T> warnings = new ArrayList<>(report.getWarnings());
		final int[] types = report.getInfoTypes();
		final String[] descs = report.getInfoDescriptions();
		JTable table = new JTable(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;
			@Override public int getRowCount() { return warnings.size(); }
			@Override public int getColumnCount() { return types.length; }
			@Override public String getColumnName(int col) { return descs[col]; }
			@Override public Object getValueAt(int row, int col) {
				// Column col shows the info type types[col], and descs[col] names it, so the two
				// arrays are read in the same order.
				Object val = warnings.get(row).getWarningInfo(types[col]);
				// A missing value shows as an empty cell. Any other value is wrapped in html tags,
				// so a value like "a<br>b" is shown on two lines.
				return val == null ? "" : "<html>" + val + "</html>";
			}
		});
		// Filling the viewport keeps the table's background under the empty area when there are
		// few rows.
		table.setFillsViewportHeight(true);
		JScrollPane scroll = new JScrollPane(table);
		// The 500 by 200 preferred size keeps the table from sizing the dialog to every row.
		scroll.setPreferredSize(new Dimension(500, 200));

		JLabel lbl = new JLabel(guiUtil.encodeToHtmlLabel(msg), (Icon) UIManager.get(severity.iconKey), JLabel.LEADING);
		// The 8-pixel bottom border separates the message from the table.
		lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		guiPanel pane = getDialogPane();
		pane.add(lbl, BorderLayout.NORTH);
		pane.add(scroll, BorderLayout.CENTER);
	}
}
