/*
 * Lets the user pick which columns of the data view's selected column view the element shows, and
 * in what order. populate syncs the DataViewAttr with the view, then fills the right list with
 * clones of the attr's visible selected fields and the left list with the view's other fields.
 * update writes the right list back to the attr, in list order, as a new ColumnSelectionAttr. The
 * arrow buttons move entries between the two list models, the up and down buttons reorder the
 * right list, and every selection change re-runs checkButtonEnabled.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Pane for choosing the columns of the selected column view of a data view
 * that the element shows, and their order.
 */
public class CustomColumnSelectionPane extends DataViewAttrPane {
    /**
     * Constructor.
     */
    protected CustomColumnSelectionPane() {
        setLayout(new BorderLayout(0, 8));

        JPanel bpanel = new JPanel();
        add(bpanel, BorderLayout.CENTER);
        GridBagLayout glayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        bpanel.setLayout(glayout);
        // weighty 1 lets all three cells grow with the pane's height. The one constraints object
        // is reused for every cell, so each cell resets gridx, weightx and fill before
        // setConstraints.
        c.weighty = 1;

        JPanel listPane = new JPanel();

        listPane.setLayout(new BorderLayout(0, 4));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.8;
        c.fill = GridBagConstraints.BOTH;
        glayout.setConstraints(listPane, c);
        bpanel.add(listPane);

        listPane.add(new JLabel(Catalog.getString("Available Columns")),
                     BorderLayout.NORTH);
        columnList = new JList(new DefaultListModel());
        columnList.setName("columnList");

        JScrollPane pane = new JScrollPane(columnList);

        pane.setPreferredSize(new Dimension(200, 220));
        listPane.add(pane, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel();

        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        c.gridx = 1;
        c.gridy = 0;
        // With weight 0 the button column keeps its preferred width, and the two lists (0.8 each)
        // share any extra width equally.
        c.weightx = 0;
        c.fill = GridBagConstraints.VERTICAL;
        glayout.setConstraints(buttonPane, c);
        bpanel.add(buttonPane);
        buttonPane.add(Box.createVerticalStrut(40));
        rightButton = new JButton(new ImageIcon(getClass().getResource(
                "/fendato/report/design/images/rightarrow.gif")));
        rightButton.setName("rightButton");
        buttonPane.add(rightButton);
        rightButton.setAlignmentX(0.5f);
        rightButton.setMaximumSize(new Dimension(25, 25));
        rightButton.addActionListener(addActionListener);
        buttonPane.add(Box.createVerticalStrut(24));
        leftButton = new JButton(new ImageIcon(getClass().getResource(
                "/fendato/report/design/images/leftarrow.gif")));
        buttonPane.add(leftButton);
        leftButton.setAlignmentX(0.5f);
        leftButton.setMaximumSize(new Dimension(25, 25));
        leftButton.addActionListener(removeActionListener);
        buttonPane.add(Box.createVerticalStrut(24));
        upButton = new JButton(new ImageIcon(getClass().getResource(
                "/fendato/report/design/images/moveup.gif")));
        buttonPane.add(upButton);
        upButton.setAlignmentX(0.5f);
        upButton.setMaximumSize(new Dimension(25, 25));
        // A delta of -1 moves the selected column one place up; 1 moves it one place down.
        upButton.addActionListener(new MoveListener(-1));
        buttonPane.add(Box.createVerticalStrut(8));
        downButton = new JButton(new ImageIcon(getClass().getResource(
                "/fendato/report/design/images/movedown.gif")));
        buttonPane.add(downButton);
        downButton.setAlignmentX(0.5f);
        downButton.setMaximumSize(new Dimension(25, 25));
        downButton.addActionListener(new MoveListener(1));

        JPanel selectedPane = new JPanel();

        selectedPane.setLayout(new BorderLayout(0, 4));
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.8;
        c.fill = GridBagConstraints.BOTH;
        glayout.setConstraints(selectedPane, c);
        bpanel.add(selectedPane);

        selectedPane.add(new JLabel(Catalog.getString("Selected Columns")),
                         BorderLayout.NORTH);
        selectedColumnList = new JList(new DefaultListModel());
        selectedColumnList.setName("selectedColumnList");

        JScrollPane selectedList = new JScrollPane(selectedColumnList);

        selectedList.setPreferredSize(new Dimension(200, 220));
        selectedPane.add(selectedList, BorderLayout.CENTER);

        // Both lists share one listener, so a selection change in either list refreshes all four
        // buttons.
        ListSelectionListener buttonListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                checkButtonEnabled();
            }
        };

        columnList.addListSelectionListener(buttonListener);
        selectedColumnList.addListSelectionListener(buttonListener);
    }

    /**
     * Get the name of this pane.
     */
    public String getName() {
        return Catalog.getString("Columns");
    }

    /**
     * Set the pane editable or not.
     */
    public void setEnabled(boolean enabled) {
        // Every control is switched on or off together; populate calls checkButtonEnabled
        // afterwards to narrow the buttons to what the current selections allow.
        columnList.setEnabled(enabled);
        selectedColumnList.setEnabled(enabled);
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
    }

    /**
     * The add button needs an available column selected, the other buttons
     * a selected column.
     */
    private void checkButtonEnabled() {
        int idx = selectedColumnList.getSelectedIndex();
        int count = selectedColumnList.getModel().getSize();

        // With 3 selected columns: at index 0, up is off and down is on; at index 2, up is on and
        // down is off; with no selection (-1), remove, up and down are all off.
        rightButton.setEnabled(columnList.getSelectedIndex() >= 0);
        leftButton.setEnabled(idx >= 0);
        upButton.setEnabled(idx > 0);
        downButton.setEnabled(idx >= 0 && idx < count - 1);
    }

    /**
     * Synchronize the DataViewAttr with the data view.
     */
    protected void sync(DataViewAttr attr, DataView view) {
        // Overridable step: populate calls this before it reads the attr's column view name and
        // column selection.
        attr.sync(view);
    }

    /**
     * List the columns of the selected column view: the columns the element
     * shows on the right, the others on the left.
     */
    public void populate() {
        DataView view = getDataView();
        DataViewAttr attr = getDataViewAttr();

        sync(attr, view);

        DefaultListModel listModel = (DefaultListModel) columnList.getModel();
        DefaultListModel selectedModel =
            (DefaultListModel) selectedColumnList.getModel();

        listModel.clear();
        selectedModel.clear();

        // A null view, an unknown column view name or a view without a column selection leaves
        // both lists empty and the pane disabled.
        ColumnView columnView = (view == null) ? null :
            view.getColumnView(attr.getColumnViewName());

        if(columnView == null || columnView.getColumnSelectionAttr() == null) {
            setEnabled(false);
            return;
        }

        setEnabled(true);

        ColumnSelectionAttr selected = attr.getColumnSelectionAttr();
        ColumnSelectionAttr all = columnView.getColumnSelectionAttr();

        // A null attr selection puts nothing on the right. Fields marked invisible are left off
        // the right list.
        for(int i = 0; selected != null && i < selected.getFieldCount(); i++) {
            if(selected.getField(i).isVisible()) {
                selectedModel.addElement(selected.getField(i).clone());
            }
        }

        for(int i = 0; i < all.getFieldCount(); i++) {
            // contains compares by equals, so a view field that equals a field already on the
            // right is not offered again on the left.
            if(!selectedModel.contains(all.getField(i))) {
                listModel.addElement(all.getField(i).clone());
            }
        }

        checkButtonEnabled();
    }

    /**
     * Set the selected columns, in their order, as the columns the element
     * shows.
     */
    public boolean update() {
        DataViewAttr attr = getDataViewAttr();
        DefaultListModel selectedModel =
            (DefaultListModel) selectedColumnList.getModel();
        ColumnSelectionAttr columns = new ColumnSelectionAttr();

        // These are the clones made in populate, so setting them visible does not touch the view's
        // own fields. Their list order becomes the column order.
        for(int i = 0; i < selectedModel.size(); i++) {
            Field field = (Field) selectedModel.get(i);

            field.setVisible(true);
            columns.addField(field);
        }

        attr.setColumnSelectionAttr(columns);
        return true;
    }

    /**
     * Moves the selected available columns to the selected list.
     */
    ActionListener addActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            moveItems(columnList, selectedColumnList);
        }
    };

    /**
     * Moves the selected columns back to the available list.
     */
    ActionListener removeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            moveItems(selectedColumnList, columnList);
        }
    };

    /**
     * Appends the selected entries of one list to the end of the other, in their list order, and
     * removes them from the source.
     */
    private void moveItems(JList from, JList to) {
        DefaultListModel fromModel = (DefaultListModel) from.getModel();
        DefaultListModel toModel = (DefaultListModel) to.getModel();
        // JList returns the selected indices in ascending order.
        int[] idxs = from.getSelectedIndices();

        for(int i = 0; i < idxs.length; i++) {
            toModel.addElement(fromModel.get(idxs[i]));
        }

        // Removes from the highest index down so each removal leaves the lower indices valid. For
        // {1, 3}, index 3 goes first; removing 1 first would shift the old 3 to 2.
        for(int i = idxs.length - 1; i >= 0; i--) {
            fromModel.remove(idxs[i]);
        }

        checkButtonEnabled();
    }

    /**
     * Moves the selected column up or down in the selected list.
     */
    class MoveListener implements ActionListener {
        MoveListener(int delta) {
            this.delta = delta;
        }

        public void actionPerformed(ActionEvent e) {
            DefaultListModel model =
                (DefaultListModel) selectedColumnList.getModel();
            int idx = selectedColumnList.getSelectedIndex();
            // Moving the top item up gives -1 and moving the bottom item down gives the list size,
            // so both clicks do nothing.
            int to = idx + delta;

            if(idx < 0 || to < 0 || to >= model.size()) {
                return;
            }

            // The item is removed before it is inserted. For a size of 3, index 1 and delta 1, the
            // model shrinks to 2 and the item goes in at index 2, the end.
            Object item = model.remove(idx);

            model.insertElementAt(item, to);
            // Reselecting the moved item lets repeated clicks keep moving it, and fires the
            // selection listener that refreshes the buttons.
            selectedColumnList.setSelectedIndex(to);
        }

        private int delta;
    }

    /**
     * Available columns, those the element does not show.
     */
    private JList columnList;
    /**
     * Columns the element shows, in their display order.
     */
    private JList selectedColumnList;
    private JButton leftButton;
    private JButton rightButton;
    private JButton upButton;
    private JButton downButton;
}
