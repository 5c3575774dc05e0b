/*
 * Renders list cells for condition entries, keeping the default list look but showing a
 * ConditionView by its name. Any other value keeps the default text.
 */
package fendato.report.design.binding;

import fendato.report.internal.dataview.ConditionView;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ConditionViewCellRenderer extends DefaultListCellRenderer {
    ConditionViewCellRenderer(CustomConditionSelectionPane pane) {
        this.pane = pane;
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
        // Called first so colors, font and focus border follow the list and selection state before
        // the text is replaced.
        super.getListCellRendererComponent(list, value, index, isSelected,
                                           cellHasFocus);
        if (value instanceof ConditionView) {
            setText(((ConditionView)value).getName());
        }
        return this;
    }

    private final CustomConditionSelectionPane pane;
}
