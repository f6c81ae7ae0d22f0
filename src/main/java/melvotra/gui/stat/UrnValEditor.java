/*
 * Edits an urn of weighted values as a two-column table of percentage and value. loadValue fills
 * the table from the urn's weights, scaled to percent, and saveValue builds a new urn from the
 * rows, scaled back to fractions. A table model listener calls updateValue on each edit and
 * refreshes a total label. A one-permit semaphore shared with loadValue keeps the two from
 * overlapping. validateData accepts the table only when each percentage lies in 0..100 and the
 * total is 100.
 */
package melvotra.gui.stat;

import java.awt.Color;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import melvotra.Intl;
import melvotra.gui.GridBagHelper;
import melvotra.gui.Mediator;
import melvotra.gui.MultiLineLabel;
import melvotra.gui.guiLabel;
import melvotra.gui.table.guiDefaultTableModel;
import melvotra.gui.table.guiTable;
import melvotra.gui.table.guiTableEditor;
import melvotra.gui.table.guiTableUtil;
import melvotra.gui.value.AValEditor;
import melvotra.util.stat.IUrn;
import melvotra.util.stat.UrnUtil;
import melvotra.util.theUtil;

public class UrnValEditor<T> extends AValEditor<IUrn<T>> {
	private static final long serialVersionUID      = 5596382924189611784L;
	private final guiTable    d_table;
	/**
	 * One permit, held either by a load or by the listener's updateValue call; whichever fails
	 * tryAcquire skips its work rather than waiting.
	 */
	private final Semaphore   d_valLock             = new Semaphore(1);
	private final guiLabel    d_sumDistriPercent    = new guiLabel();

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public UrnValEditor(final Class<T> TClass, final String valueTitle, final String note, final int minimumHeightOfScrollPane, final TableCellEditor e, final TableCellRenderer r) 
	{
		// Class literals cannot carry type arguments, so IUrn.class is cast through the raw Class
		// to Class<IUrn<T>>.
		super((Class<IUrn<T>>) (Class) IUrn.class);

		getSumDistriPercent().setForeground(Color.BLUE);

		final String[] headers = new String[] { Intl.intl("%"), valueTitle };
		// Column 0 holds percentages as Double and column 1 holds values of TClass; the editor
		// lets rows be inserted and removed.
		final guiTableEditor jcomp = new guiTableEditor(guiTableUtil.fixedColumnTable(headers, new Class[] { Double.class, TClass }), guiTableEditor.INSERT_ROW | guiTableEditor.REMOVE_ROW);
		this.d_table = registerEd(jcomp.getTable());
		this.d_table.setNullValuesAllowed(false);

		// The lock keeps table edits made while loading a value from being written back.
		this.d_table.getModel().addTableModelListener((final TableModelEvent l) -> {
			if (UrnValEditor.this.d_valLock.tryAcquire()) {
				updateValue();
				UrnValEditor.this.d_valLock.release();
			}
			// The total label is refreshed on every change, including changes made during a load.
			updateSumDistriPercent();
		});

		this.d_table.getColumnModel().getColumn(1).setCellEditor(e);
		this.d_table.getColumnModel().getColumn(1).setCellRenderer(r);

		this.d_table.autoSizeColumns(700);
		this.d_table.getColumnModel().getColumn(0).setPreferredWidth(60);
		this.d_table.getColumnModel().getColumn(1).setPreferredWidth(140);

		// The viewport keeps the table's preferred width and is at least minimumHeightOfScrollPane
		// tall.
		this.d_table.setPreferredScrollableViewportSize(new Dimension(this.d_table.getPreferredSize().width, Math.max(minimumHeightOfScrollPane, this.d_table.getPreferredSize().height)));

		final GridBagHelper ugbh = new GridBagHelper(this);
		ugbh.addRow(jcomp, new double[] { 1F, 1F });

		ugbh.addRow(getSumDistriPercent());

		if (note != null) {
			ugbh.addRow(new MultiLineLabel(note), 1F);
		}

	}

	/** {@inheritDoc} **/
	@Override
	public boolean isLive() {
		return true;
	}

	/** {@inheritDoc} **/
	@Override
	public String formatNonLiveValue() {
		return "";
	}

	/** {@inheritDoc} **/
	@Override
	public void add(final GridBagHelper gbh) {
		gbh.addRow(this, 1f);
	}

	/** {@inheritDoc} **/
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void loadValue(final IUrn<T> val) {
		// If the lock is already held, as while the listener runs updateValue, the load is skipped
		// and the table is left unchanged.
		if (!this.d_valLock.tryAcquire()) {
			return;
		}

		final guiDefaultTableModel dtm = ((guiDefaultTableModel) this.d_table.getModel());

		// Rows are removed from last to first so the indexes still to be removed stay valid.
		for (int x = (dtm.getRowCount() - 1); x >= 0; x--) {
			dtm.removeRow(x);
		}

		if (val != null) {
			final Map<T,Double> weights = val.getWeights();
			int row = 0;
			for(final Map.Entry<T,Double> ent : weights.entrySet()) {
				// Weights are fractions shown as percent, so a weight of 0.25 appears as 25.
				dtm.setValueAt(100D * ent.getValue(), row, 0);
				dtm.setValueAt(ent.getKey(), row, 1);
				row++;
			}
		}
		updateSumDistriPercent();
		// A freshly loaded table counts as unmodified.
		setModified(false);
		this.d_valLock.release();
	}

	/** {@inheritDoc} **/
	@Override
	protected IUrn<T> saveValue(final Mediator m) {
		final guiDefaultTableModel dtm = ((guiDefaultTableModel) this.d_table.getModel());

		final int rowCount = dtm.getRowCount();
		final Map<T,Double> weights = new LinkedHashMap<>();
		for (int x = 0; x < rowCount; x++) {
			final Double percent = (Double) dtm.getValueAt(x, 0);
			@SuppressWarnings("unchecked")
			final T val = (T) dtm.getValueAt(x, 1);
			// Rows missing a percentage or a value are left out; the LinkedHashMap keeps row
			// order.
			if (percent != null && val != null) {
				// Repeated values are summed, so rows of 30 for a and 20 for a become one weight
				// of 0.5.
				weights.merge(val, percent/100D, Double::sum);
			}
		}

		return UrnUtil.newUrn(weights);
	}

	/** {@inheritDoc} **/
	@Override
	public boolean validateData(final boolean showErrors, final boolean flagErrors) {
		if (!super.validateData(showErrors, flagErrors)) {
			return false;
		}

		final int rowCount = this.d_table.getRowCount();
		for (int x = 0; x < rowCount; x++) {
			final Double percent = (Double) this.d_table.getValueAt(x, 0);
			if (percent != null) {
				// Null percentages pass. The first out-of-range row is flagged only when
				// showErrors is set, and validation stops with false.
				if (percent < 0 || percent > 100) {
					if (showErrors) {
						final String msg = Intl.intl("Each percentage must be >= 0 && <= 100.");
						this.d_table.flagInvalidCell(x, 0, showErrors, flagErrors, msg);
					}
					return false;
				}
			}
		}

		// The total is compared with 100, passing 1e-6 as the tolerance.
		if (!testOneHundredPercent(getTotalPercent())) {
			if (showErrors) {
				JOptionPane.showMessageDialog(this, Intl.intl("The total distribution must add to 100%."), Intl
						.intl("Invalid Distribution"), JOptionPane.ERROR_MESSAGE);
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns the total percent of the values in the table.
	 *
	 * @return the total percent
	 */
	private double getTotalPercent() {
		double totalPercent = 0D;
		// Null percentages add nothing, so an empty table totals 0.
		for (int x = 0; x < this.d_table.getModel().getRowCount(); x++) {
			final Double percent = (Double) this.d_table.getValueAt(x, 0);
			if (percent != null) {
				totalPercent += percent;
			}
		}
		return totalPercent;
	}

	public guiLabel getSumDistriPercent() {
		return this.d_sumDistriPercent;
	}

	private void updateSumDistriPercent() {
		final double totalPercent = getTotalPercent();

		final Color c = !testOneHundredPercent(totalPercent) ? Color.RED : Color.BLUE;

		getSumDistriPercent().setForeground(c);

		// The format rounds to a whole percent, so a total of 99.6 reads 100% while the label
		// stays red.
		final String s = String.format(Intl.intl("Total Distribution: %.0f%%"), totalPercent);

		getSumDistriPercent().setText(s);
	}

	private boolean testOneHundredPercent(final double totalPercent) {
		return theUtil.eq(totalPercent, 100D, 1e-6);
	}

}
