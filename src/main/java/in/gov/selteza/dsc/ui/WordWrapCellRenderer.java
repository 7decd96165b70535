package in.gov.selteza.dsc.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * @Purpose: Table cell renderer that wraps the cell text at word boundaries, so long values are
 *           shown on several lines within the row height.
 *
 */
public class WordWrapCellRenderer extends JTextArea implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public WordWrapCellRenderer() {
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// A null cell shows as empty rather than the text "null".
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		// One instance paints every cell, so both colours must be reset on each call or the
		// previous cell's selection colours would remain.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// The width must be set before painting, or the text is not wrapped to the column.
		setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);
		return this;
	}
}
