package fendato.util.internal;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that shows the text of each item as its tool tip as
 * well, so an item cut off by a narrow list or combo can still be read.
 */
public class ToolTipListRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected,
			cellHasFocus);
		// A null value clears the tip. The renderer is reused for each cell, so the last item's
		// tip would stay otherwise.
		setToolTipText(value == null ? null : value.toString());

		// This one component paints every cell.
		return this;
	}
}
