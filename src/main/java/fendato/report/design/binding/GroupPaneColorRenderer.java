/*
 * Renders list cells so that a value belonging to a group with more than one field gets that
 * group's background colour, darkened when the row is selected. Single-field groups keep the
 * default look and use up no colour, so colours from GroupPane.colors are handed out only to
 * multi-field groups, in the pane's group order.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.Field;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class GroupPaneColorRenderer extends DefaultListCellRenderer {
    private final GroupPane pane;

    GroupPaneColorRenderer(GroupPane pane) {
        this.pane = pane;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Counts only multi-field groups. For example, with groups of 1, 3 and 2 fields, the
        // second group takes colors[0] and the third colors[1]; the modulo wraps the index once
        // every colour has been used.
        int colorIndex = 0;

        for (int i = 0; i < this.pane.groups.size(); ++i) {
            Field field = (Field)this.pane.groups.get(i);

            for (int j = 0; j < field.getFieldCount(); ++j) {
                if (field.getField(j).equals(value)) {
                    if (field.getFieldCount() > 1) {
                        Color color = GroupPane.colors[colorIndex % GroupPane.colors.length];
                        if (isSelected) {
                            component.setBackground(color.darker());
                        } else {
                            component.setBackground(color);
                        }
                    }
                    // Stops scanning this group's fields once the value matches. The outer loop
                    // keeps going, so a value found in several multi-field groups ends up with the
                    // colour of the last one.
                    break;
                }
            }

            if (field.getFieldCount() > 1) {
                ++colorIndex;
            }
        }

        return component;
    }
}
