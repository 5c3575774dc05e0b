/*
 * Builds a two-list editor for the conditions of a data view: available ConditionView objects on
 * the left, chosen condition names on the right, arrow buttons between them, an and/or choice and
 * a read-only description of the highlighted available condition. populate loads both lists and
 * the operator from the DataViewAttr and DataView supplied by the base pane. The arrow listeners
 * edit only the on-screen list models. update writes the right-hand names and the operator back to
 * the attribute. The left model holds ConditionView objects while the right model holds plain name
 * strings, which is why the add listener copies names and update casts each row to String.
 */
package fendato.report.design.binding;

import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Pane for choosing the conditions applied to a data view.
 *
 */

public class CustomConditionSelectionPane extends DataViewAttrPane {
    /**
     * Constructor.
     */
    protected CustomConditionSelectionPane() {
        // North holds the two lists with the arrow column, and center holds the description box,
        // so the description box takes any extra height.
        setLayout(new BorderLayout(0, 8));

        JPanel bpanel = new JPanel();
        add(bpanel, BorderLayout.NORTH);
        GridBagLayout glayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        bpanel.setLayout(glayout);
        // One constraints object serves all three columns; GridBagLayout.setConstraints stores a
        // copy, so later changes to gridx and weights do not affect cells already set.
        c.weighty = 1;

        JPanel listPane = new JPanel();

        listPane.setLayout(new BorderLayout(0, 4));
        c.gridx = 0;
        c.gridy = 0;
        // Both list columns get weight 0.8 and the button column gets 0, so extra width goes to
        // the lists and the arrows stay narrow.
        c.weightx = 0.8;
        c.fill = c.BOTH;
        glayout.setConstraints(listPane, c);
        bpanel.add(listPane);

        listPane.add(new JLabel(Catalog.getString("Available conditions")),
                     BorderLayout.NORTH);
        conditionList = new JList(new DefaultListModel());

        JComponent pane = new JScrollPane(conditionList);

        listPane.add(pane, BorderLayout.CENTER);
        // The selection listener and the renderer are field initializers, which run before this
        // constructor body, so they are already non-null here.
        conditionList.addListSelectionListener(conditonListSelectionListener);
        conditionList.setCellRenderer(conditionViewCellRenderer);
        conditionList.setVisibleRowCount(12);
        pane.setPreferredSize(new Dimension(200, 220));

        JPanel buttonPane = new JPanel();

        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.Y_AXIS));
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = c.VERTICAL;
        glayout.setConstraints(buttonPane, c);
        bpanel.add(buttonPane);
        // The 56 and 48 pixel struts space the two arrows down the column; the right arrow adds a
        // condition and the left arrow removes one.
        buttonPane.add(Box.createVerticalStrut(56));
        rightButton = new JButton(new ImageIcon(getClass().getResource(
                "/fendato/report/design/images/rightarrow.gif")));
        buttonPane.add(rightButton);
        rightButton.setAlignmentX(0.5f);
        // BoxLayout stretches components up to their maximum size, so the 25 by 25 limit keeps
        // each arrow button small instead of filling the column width.
        rightButton.setMaximumSize(new Dimension(25, 25));
        rightButton.addActionListener(addActionListener);
        buttonPane.add(Box.createVerticalStrut(48));
        leftButton = new JButton(new ImageIcon(getClass().getResource(
                "/fendato/report/design/images/leftarrow.gif")));
        buttonPane.add(leftButton);
        leftButton.setAlignmentX(0.5f);
        leftButton.setMaximumSize(new Dimension(25, 25));
        leftButton.addActionListener(removeActionListener);

        JPanel selectedPane = new JPanel();

        selectedPane.setLayout(new BorderLayout(0, 4));
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 0.8;
        c.fill = c.BOTH;
        glayout.setConstraints(selectedPane, c);
        bpanel.add(selectedPane);

        selectedPane.add(new JLabel(Catalog.getString("Selected Conditions")),
                         BorderLayout.NORTH);
        selectedConditionList = new JList(new DefaultListModel());

        JComponent selectedList = new JScrollPane(selectedConditionList);

        selectedPane.add(selectedList, BorderLayout.CENTER);
        selectedList.setPreferredSize(new Dimension(200, 200));

        JPanel operatorPane = new JPanel();

        selectedPane.add(operatorPane, BorderLayout.SOUTH);
        operatorPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        andRadioButton = new JRadioButton(Catalog.getString("and"));
        operatorPane.add(andRadioButton);
        // And is the default until populate sets the pair from the attribute.
        andRadioButton.setSelected(true);
        // The blank label only adds horizontal space between the two radio buttons.
        operatorPane.add(new JLabel("      "));
        orRadioButton = new JRadioButton(Catalog.getString("or"));
        operatorPane.add(orRadioButton);

        // The group makes the two buttons mutually exclusive, so update needs to read only the and
        // button.
        ButtonGroup group = new ButtonGroup();

        group.add(andRadioButton);
        group.add(orRadioButton);

        JPanel descriptionPane = new JPanel();

        add(descriptionPane, BorderLayout.CENTER);
        descriptionPane.setLayout(new BorderLayout());
        descriptionPane.setBorder(BorderFactory.createTitledBorder(
                                     Catalog.getString("Description")));
        // The area already exists from its field initializer. It is read-only because it only
        // mirrors the description of the highlighted available condition.
        descriptionTextArea.setEditable(false);
        descriptionPane.add(new JScrollPane(descriptionTextArea),
                            BorderLayout.CENTER);
    }

    /**
     * Get the name of this pane of ConditionList Pane.
     * @return the name of this pane.
     */
    public String getName() {
        // Overrides Component.getName to return a label looked up through Catalog instead of any
        // name set with setName.
        return Catalog.getString("Condition");
    }

    /**
     * Set the pane is in editable mode or non-editable mode.
     * related by the boolean parameter.
     * @param enabled the boolean value to decide editable or non_editable.
     */
    public void setEnabled(boolean enabled) {
        // Turns every control on or off, both arrows included, regardless of selection; populate
        // follows setEnabled(true) with checkButtonEnabled to narrow the arrows to the current
        // selections.
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        conditionList.setEnabled(enabled);
        selectedConditionList.setEnabled(enabled);
        andRadioButton.setEnabled(enabled);
        orRadioButton.setEnabled(enabled);
        descriptionTextArea.setEnabled(enabled);
    }

    /**
     * Check the button status.
     * The add button is enabled if an available condition is selected, the
     * remove button if a selected condition is selected.
     */
    private void checkButtonEnabled() {
        if (conditionList.getSelectedIndex() >= 0) {
            rightButton.setEnabled(true);
        }
        else {
            rightButton.setEnabled(false);
        }

        if (selectedConditionList.getSelectedIndex() >= 0) {
            leftButton.setEnabled(true);
        }
        else {
            leftButton.setEnabled(false);
        }
    }

    /**
     * Synchronize the DataViewAttr with the Data View.
     * @param attr the attribute to synchronize.
     * @param view the data view to synchronize with.
     */
    protected void sync(DataViewAttr attr, DataView view) {
        attr.sync(view);
    }

    /**
     * Populate the condition list associated with the data columns.
     */
    public void populate() {
        DataView view = getDataView();
        DataViewAttr attr = getDataViewAttr();

        // The attribute is synced before its condition names and operator are read below.
        sync(attr, view);
        DefaultListModel listModel =
                (DefaultListModel)conditionList.getModel();
        DefaultListModel selectedListModel = (DefaultListModel)
                selectedConditionList.getModel();

        // Both models and the description are cleared first, so a repeated populate never keeps
        // rows from a previous view.
        listModel.clear();
        selectedListModel.clear();
        descriptionTextArea.setText("");
        if (view != null) {
            setEnabled(true);

            for (int i = 0; i < view.getConditionViewCount(); i++) {
                ConditionView conditionView = view.getConditionView(i);
                listModel.addElement(conditionView);
            }

            // Right rows are the stored names as strings, in the attribute's order, taken as they
            // are without checking them against the view's conditions.
            int count = attr.getConditionViewNameCount();
            for (int i = 0; i < count; i++) {
                selectedListModel.addElement(attr.getConditionViewName(i));
            }
            if (attr.isAndOperator()) {
                andRadioButton.setSelected(true);
                orRadioButton.setSelected(false);
            }
            else {
                andRadioButton.setSelected(false);
                orRadioButton.setSelected(true);
            }

            // Selecting row 0 fires the selection listener, which fills the description with that
            // condition's text.
            if (listModel.size() > 0) {
                conditionList.setSelectedIndex(0);
            }
            if (selectedListModel.size() > 0) {
                selectedConditionList.setSelectedIndex(0);
            }
            // After setEnabled(true) has turned on both arrows, this turns off each arrow whose
            // source list has no selection. For example, an attribute with no names leaves the
            // left arrow off.
            checkButtonEnabled();
        }
        else {
            // With no view, both lists stay empty and every control is disabled.
            setEnabled(false);
        }
    }

    /**
     * Update the DataViewAttribute associated with the selected data field.
     * @return <tt>true</tt> to succeed, <tt>false</tt> otherwise.
     */
    public boolean update() {
        DataViewAttr attr = getDataViewAttr();

        // Only the and button is tested, so any state other than and being selected is stored as
        // or.
        if (andRadioButton.isSelected()) {
            attr.setAndOperator(true);
        }
        else {
            attr.setAndOperator(false);
        }
        // The stored names are replaced in full, so removals in the right list carry over, and
        // names are added back in list order.
        attr.removeAllConditionViewName();

        DefaultListModel selectedListModel = (DefaultListModel)
                selectedConditionList.getModel();
        for (int i = 0; i < selectedListModel.size(); i++) {
            String s = (String)selectedListModel.get(i);
            attr.addConditionViewName(s);
        }
        // Nothing is validated, so the result is always true.
        return true;
    }

    /**
     * Shows the description of the highlighted available condition, or clears it when the
     * selection becomes empty, for instance while populate clears the model.
     */
    ListSelectionListener conditonListSelectionListener =
            new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent evt) {
            Object obj = conditionList.getSelectedValue();
            if (obj == null) {
                descriptionTextArea.setText("");
            }
            else {
               descriptionTextArea.setText(((ConditionView)obj).
                                           getDescription());
            }
        }
    };

    ActionListener addActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The cast holds because populate puts only ConditionView objects into the left model.
            ConditionView item = (ConditionView)
                    conditionList.getSelectedValue();

            if (item == null) {
                return;
            }

            // check if the selected item is already in selected list
            DefaultListModel selectedListModel = (DefaultListModel)
                    selectedConditionList.getModel();
            // Matching is by name string equality, so a condition already chosen is highlighted
            // instead of being added twice.
            int index = selectedListModel.indexOf(item.getName());
            if (index != -1) { // the selected item is already in list
                selectedConditionList.setSelectedIndex(index);
            }
            else {
                index = selectedConditionList.getSelectedIndex();
                if (index < 0) { //if no item is selected in the list
                    selectedListModel.addElement(item.getName());
                    selectedConditionList.setSelectedIndex(0);
                }
                else { //if an item is selected in the list
                    // The new name goes right after the highlighted right-hand row. With rows A,
                    // B, C and B selected (index 1), adding D gives A, B, D, C with D selected at
                    // index 2. With C selected, D is appended and selected at index 3.
                    if (index == selectedListModel.size() - 1) {
                        //if index is the last item
                        selectedListModel.addElement(item.getName());
                        selectedConditionList.
                                setSelectedIndex(selectedListModel.size() - 1);
                    }
                    else {
                        selectedListModel.insertElementAt(item.getName(),
                                                          index + 1);
                        selectedConditionList.setSelectedIndex(index + 1);
                    }
                }
            }
            // set the next item of the left list be selected
            DefaultListModel listModel =
                    (DefaultListModel)conditionList.getModel();
            // The left selection then moves down one row and wraps from the last row to row 0. For
            // example, with five rows index 4 moves to 0, so repeated clicks walk the whole list.
            index = conditionList.getSelectedIndex();
            if (index == listModel.size() - 1) {
                conditionList.setSelectedIndex(0);
            }
            else {
                conditionList.setSelectedIndex(index + 1);
            }

            // Recomputed because the insertion above may have made the first right-hand selection.
            checkButtonEnabled();
        }
    };

    ActionListener removeActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            DefaultListModel listModel =
                    (DefaultListModel)selectedConditionList.getModel();
            // Removes the highlighted right-hand name and keeps a neighbour selected. With A, B,
            // C, removing index 2 leaves size 2, so index equals size and B at index 1 is
            // selected. Removing index 0 instead selects index 0, which is now B.
            int index = selectedConditionList.getSelectedIndex();

            if (index < 0) {
                return;
            }

            listModel.remove(index);
            // When the last remaining row is removed, nothing stays selected and
            // checkButtonEnabled turns the left arrow off.
            if (listModel.size() > 0) {
                if (index == listModel.size()) {
                    selectedConditionList.setSelectedIndex(listModel.size() -
                            1);
                }
                else {
                    selectedConditionList.setSelectedIndex(index);
                }
            }
            checkButtonEnabled();
        }
    };

    /**
     * Used only by the left list; the right list holds strings and keeps the default renderer.
     */
    DefaultListCellRenderer conditionViewCellRenderer =
        new ConditionViewCellRenderer(this);

    private JList conditionList;
    private JButton leftButton;
    private JButton rightButton;
    private JList selectedConditionList;
    private JRadioButton andRadioButton;
    private JRadioButton orRadioButton;
    /**
     * Created at declaration, so the constructor and the listeners can use it without a null
     * check.
     */
    private JTextArea descriptionTextArea = new JTextArea();
}
