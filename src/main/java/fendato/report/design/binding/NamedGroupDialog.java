/*
 * Modal dialog for editing the named groups of a sort. Each name in the group list maps to a
 * ConditionList, and all groups share one ConditionPane that shows the group at lastGroup.
 * Changing the selection stores the pane's edits for the previous group in the conditions table
 * before the next group is loaded. OK writes every group back to the OrderInfo in list order, as
 * an ExpertNamedGroupInfo, together with the chosen handling of values outside all groups. Cancel
 * only disposes the dialog. groupMD and conditions must stay in step: each name in the list is a
 * key in the table.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.design.ConditionPane;
import fendato.report.internal.binding.ColumnInfo;
import fendato.report.internal.binding.ExpertNamedGroupInfo;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.NamedGroupInfo;
import fendato.report.internal.binding.OrderInfo;
import fendato.uql.ConditionList;
import fendato.util.Catalog;
import fendato.util.internal.JTextField2;
import fendato.util.internal.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class NamedGroupDialog extends JDialog {
    /**
     * Runs after the field initializers, which have already built both tab panes and attached
     * every list and button listener. populate therefore selects the first group through the live
     * groupListener, and that listener loads the group's condition into the pane.
     */
    public NamedGroupDialog(Frame frame, ColumnInfo columns, OrderInfo sort) {
        super(frame);
        this.columns = columns;
        this.sort = sort;
        this.setModal(true);
        this.setTitle(Catalog.getString("Named Group Definition"));
        this.folder.add(this.groupPane, Catalog.getString("Group Definition"));
        this.folder.add(this.optionPane, Catalog.getString("Option"));
        this.getContentPane().add(this.folder, "Center");
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(this.okB);
        buttonPanel.add(new JLabel("     "));
        buttonPanel.add(this.cancelB);
        this.getContentPane().add(buttonPanel, "South");
        this.okB.addActionListener(this.okListener);
        this.cancelB.addActionListener(this.cancelListener);
        // Hands the available columns to the condition pane before any group's condition is shown
        // in it.
        this.cond.validate(columns);
        this.populate();
    }

    /**
     * Condition editing is enabled only while at least one group exists and one is selected; the
     * two tab panes then refresh their own controls from the same list state.
     */
    private void setEnabled() {
        this.cond.setEnabled(this.groupMD.size() > 0 && this.groupLT.getSelectedIndex() >= 0);
        this.groupPane.setEnabled();
        this.optionPane.setEnabled();
    }

    /**
     * Drops a group's whole condition, not just the bad item, when any item names a field outside
     * the dialog's columns. For example, with size 5 the loop checks items 4, 2 and 0.
     */
    private void validateConditionList(ConditionList list) {
        // condition items and junctions alternate; only the items are checked
        for (int i = list.getSize() - 1; i >= 0; i -= 2) {
            Field attribute = (Field)list.getConditionItem(i).getAttribute();

            if (!this.columns.contains(attribute)) {
                list.removeAllItems();
                return;
            }
        }

    }

    /**
     * Clears the list and then reloads names and conditions from the sort. An info of type 2 is
     * replaced by a new ExpertNamedGroupInfo, and the names are read from that new object instead
     * of the stored one.
     */
    private void populate() {
        this.reset();
        NamedGroupInfo info = this.sort.getNamedGroupInfo();
        if (info != null && info.getType() == 2) {
            info = new ExpertNamedGroupInfo();
        }

        // A missing info yields no names, so the list stays empty and nothing gets selected.
        String[] names = info == null ? new String[0] : info.getGroupNames();

        for (int i = 0; i < names.length; ++i) {
            this.groupMD.addElement(names[i]);
            ConditionList condition = info.getGroupCondition(names[i]);
            this.validateConditionList(condition);
            this.conditions.put(names[i], condition);
        }

        // Others mode 1 selects the "group all others together" button and mode 2 the "leave
        // others in their own group" button. Mode 0, or any other value, keeps the current state,
        // which OptionPane has already set to putallRB.
        switch(this.sort.getOthers()) {
        case 0:
        default:
            break;
        case 1:
            this.putallRB.setSelected(true);
            break;
        case 2:
            this.leaveRB.setSelected(true);
        }

        // Selecting row 0 fires groupListener, which sets lastGroup to 0 and shows that group's
        // condition.
        if (this.groupMD.size() != 0) {
            this.groupLT.setSelectedIndex(0);
        }

    }

    /**
     * Stores the shown group first; if the user cancels the save prompt, it returns false and the
     * dialog stays open. It then builds a fresh ExpertNamedGroupInfo in list order from the
     * conditions table.
     */
    private boolean update() {
        if (this.lastGroup >= 0 && !this.updateGroup(this.lastGroup)) {
            return false;
        } else {
            ExpertNamedGroupInfo info = new ExpertNamedGroupInfo();

            for (int i = 0; i < this.groupMD.size(); ++i) {
                String name = (String)this.groupMD.elementAt(i);
                info.setGroupCondition(name, (ConditionList)this.conditions.get(name));
            }

            this.sort.setNamedGroupInfo(info);
            // Mode 1 or 2 is written only when the matching radio button is selected; otherwise
            // the sort keeps its existing others value.
            if (this.putallRB.isSelected()) {
                this.sort.setOthers(1);
            } else if (!this.discardRB.isSelected() && this.leaveRB.isSelected()) {
                this.sort.setOthers(2);
            }

            return true;
        }
    }

    /**
     * Setting lastGroup to -1 means the next selection change has no earlier group to save, so
     * pane contents are never stored under a name that was just removed.
     */
    private void reset() {
        this.groupMD.removeAllElements();
        this.conditions.clear();
        this.lastGroup = -1;
        this.setEnabled();
    }

    /**
     * Stores the condition pane's list under the name at index. If the pane reports changes, a
     * Yes/No/Cancel prompt (option type 1) decides what happens. Yes (0) calls saveConditionChange
     * before storing. No (1) stores getConditionList() without that call. Cancel (2) stores
     * nothing and returns false. Closing the prompt returns -1, which falls through and stores the
     * list just as No does.
     */
    public boolean updateGroup(int index) {
        String name = (String)this.groupMD.elementAt(index);
        if (this.cond.isChanged()) {
            int option = JOptionPane.showConfirmDialog(this, Catalog.getString("Do you want to save changes on condition?"), Catalog.getString("Confirm"), 1);
            if (option == 0) {
                this.cond.saveConditionChange();
            } else if (option != 1) {
                if (option == 2) {
                    return false;
                }
            }
        }

        this.conditions.put(name, this.cond.getConditionList());
        return true;
    }

    /**
     * The one condition editor shared by all groups; it reflects only the group at lastGroup.
     */
    ConditionPane cond = new ConditionPane();
    /**
     * Closes the dialog only when update succeeds, so a Cancel at the save prompt leaves it open
     * for more editing.
     */
    ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            if (NamedGroupDialog.this.update()) {
                NamedGroupDialog.this.dispose();
            }

        }
    };
    /**
     * Disposes without calling update, so no named-group info or others mode is written to the
     * sort.
     */
    ActionListener cancelListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            NamedGroupDialog.this.dispose();
        }
    };
    /**
     * Before moving to a new row, saves the group shown so far. If that save is cancelled, the
     * handler detaches itself, reselects the old row and reattaches, so the revert does not run
     * this logic again or prompt a second time.
     */
    ListSelectionListener groupListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent event) {
            int selected = NamedGroupDialog.this.groupLT.getSelectedIndex();
            if (selected != -1) {
                if (selected != NamedGroupDialog.this.lastGroup && NamedGroupDialog.this.lastGroup >= 0 && !NamedGroupDialog.this.updateGroup(NamedGroupDialog.this.lastGroup)) {
                    NamedGroupDialog.this.groupLT.removeListSelectionListener(NamedGroupDialog.this.groupListener);
                    NamedGroupDialog.this.groupLT.setSelectedIndex(NamedGroupDialog.this.lastGroup);
                    NamedGroupDialog.this.groupLT.addListSelectionListener(NamedGroupDialog.this.groupListener);
                    return;
                }

                // The index is clamped to the last row; it can only reach -1 when the model is
                // empty.
                NamedGroupDialog.this.lastGroup = Math.min(selected, NamedGroupDialog.this.groupMD.size() - 1);
                if (NamedGroupDialog.this.lastGroup >= 0) {
                    String name = (String)NamedGroupDialog.this.groupMD.elementAt(selected);
                    NamedGroupDialog.this.cond.validate(NamedGroupDialog.this.columns);
                    NamedGroupDialog.this.cond.populate((ConditionList)NamedGroupDialog.this.conditions.get(name));
                } else {
                    NamedGroupDialog.this.cond.validate(NamedGroupDialog.this.columns);
                    NamedGroupDialog.this.cond.populate((ConditionList)null);
                }
            } else {
                // With no selection, the pane is validated against an empty ColumnInfo and
                // cleared, so it offers no fields.
                NamedGroupDialog.this.cond.validate(new ColumnInfo());
                NamedGroupDialog.this.cond.populate((ConditionList)null);
            }

            NamedGroupDialog.this.setEnabled();
        }
    };
    /**
     * Removes the name and its condition, then selects the row now at the same index, or the new
     * last row when the last row was deleted. For example, deleting index 2 of 3 selects 1.
     * lastGroup is set to that index before selecting it, so groupListener sees no change of group
     * and does not store the deleted group's pane contents under the neighbour's name.
     */
    ActionListener deleteGroupListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            int selected = NamedGroupDialog.this.groupLT.getSelectedIndex();
            if (selected != -1) {
                String name = (String)NamedGroupDialog.this.groupMD.elementAt(selected);
                NamedGroupDialog.this.groupMD.removeElementAt(selected);
                NamedGroupDialog.this.conditions.remove(name);
                int next = selected >= NamedGroupDialog.this.groupMD.size() ? NamedGroupDialog.this.groupMD.size() - 1 : selected;
                NamedGroupDialog.this.lastGroup = next;
                NamedGroupDialog.this.groupLT.setSelectedIndex(next);
            }

            NamedGroupDialog.this.setEnabled();
        }
    };

    /**
     * Asks again, recursively, after each warning until the name is neither empty nor already in
     * the list. A null result means the prompt was cancelled, and it is passed back unchanged.
     */
    private String getNewNamedGroupName() {
        String name = JOptionPane.showInputDialog(this, Catalog.getString("Group Name"));
        if (name != null) {
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(this, blank_group);
                name = this.getNewNamedGroupName();
            } else if (this.groupMD.contains(name)) {
                JOptionPane.showMessageDialog(this, dup_group);
                name = this.getNewNamedGroupName();
            }
        }

        return name;
    }

    /**
     * Works like getNewNamedGroupName, but the prompt is prefilled with oldName (message type 3 is
     * QUESTION_MESSAGE) and keeping oldName is accepted rather than reported as a duplicate.
     */
    private String getRenamedNamedGroupName(String oldName) {
        String name = (String)JOptionPane.showInputDialog(this, Catalog.getString("Group Name"), "Rename Group", 3, null, null, oldName);
        if (name != null) {
            if (name.length() == 0) {
                JOptionPane.showMessageDialog(this, blank_group);
                name = this.getRenamedNamedGroupName(oldName);
            } else if (this.groupMD.contains(name) && !name.equals(oldName)) {
                JOptionPane.showMessageDialog(this, dup_group);
                name = this.getRenamedNamedGroupName(oldName);
            }
        }

        return name;
    }

    /**
     * Adds the name with an empty ConditionList and selects the last row, so groupListener saves
     * the previous group and shows the new, empty one. After a cancelled prompt the existing last
     * row is selected instead.
     */
    ActionListener newGroupListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            String name = NamedGroupDialog.this.getNewNamedGroupName();
            if (name != null && name.length() > 0) {
                NamedGroupDialog.this.groupMD.addElement(name);
                NamedGroupDialog.this.conditions.put(name, new ConditionList());
            }

            NamedGroupDialog.this.groupLT.setSelectedIndex(NamedGroupDialog.this.groupMD.size() - 1);
            NamedGroupDialog.this.setEnabled();
        }
    };
    /**
     * Moves the condition from the old key to the new one so the table stays keyed by the names
     * shown in the list; the row keeps its position.
     */
    ActionListener renameGroupListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            int selected = NamedGroupDialog.this.groupLT.getSelectedIndex();
            if (selected != -1) {
                String oldName = (String)NamedGroupDialog.this.groupMD.elementAt(selected);
                String newName = NamedGroupDialog.this.getRenamedNamedGroupName(oldName);
                if (newName != null && newName.length() > 0) {
                    NamedGroupDialog.this.groupMD.setElementAt(newName, selected);
                    ConditionList condition = (ConditionList)NamedGroupDialog.this.conditions.get(oldName);
                    NamedGroupDialog.this.conditions.remove(oldName);
                    NamedGroupDialog.this.conditions.put(newName, condition);
                }
            }

            NamedGroupDialog.this.setEnabled();
        }
    };
    /**
     * Removes every group and condition without asking. Because lastGroup becomes -1, any pending
     * edit in the condition pane is not stored.
     */
    ActionListener clearListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            NamedGroupDialog.this.reset();
        }
    };

    /**
     * Swaps the selected name with the row above (direction -1) or below (+1). Conditions are
     * keyed by name, so only the list order changes and each group keeps its condition.
     */
    class GroupMoveListener implements ActionListener {
        int direction = 1;

        public GroupMoveListener(int direction) {
            this.direction = direction;
        }

        public void actionPerformed(ActionEvent event) {
            int selected = NamedGroupDialog.this.groupLT.getSelectedIndex();
            if (selected >= 0) {
                // For example, with row 0 selected and direction -1 the target is -1: nothing is
                // swapped, and the selection is only reapplied.
                int target = selected + this.direction;
                if (target >= 0 && target < NamedGroupDialog.this.groupMD.size()) {
                    // Saves the shown group under its current name before the swap changes which
                    // name sits at that index. A Cancel at the prompt stops the move.
                    if (!NamedGroupDialog.this.updateGroup(NamedGroupDialog.this.lastGroup)) {
                        return;
                    }
                    String name = (String)NamedGroupDialog.this.groupMD.elementAt(target);
                    NamedGroupDialog.this.groupMD.setElementAt(NamedGroupDialog.this.groupMD.elementAt(selected), target);
                    NamedGroupDialog.this.groupMD.setElementAt(name, selected);
                    selected = target;
                    // The shown group was already stored before the swap, so -1 lets the following
                    // selection load the moved group without saving again.
                    NamedGroupDialog.this.lastGroup = -1;
                }

                // Setting the same model again clears the JList selection, so the following
                // setSelectedIndex always fires groupListener and reloads the pane for the row now
                // selected.
                NamedGroupDialog.this.groupLT.setModel(NamedGroupDialog.this.groupMD);
                NamedGroupDialog.this.groupLT.setSelectedIndex(selected);
            }
        }
    }

    static final String dup_group = Catalog.getString("Named group already exist!");
    static final String blank_group = Catalog.getString("Named group name can not be blank space!");
    JTabbedPane folder = new JTabbedPane();
    ColumnInfo columns;
    /**
     * Group names in display order, which is also the order update writes them in.
     */
    DefaultListModel groupMD = new DefaultListModel();
    /**
     * Maps each group name in groupMD to its ConditionList.
     */
    Hashtable conditions = new Hashtable();
    JList groupLT = new JList(this.groupMD);
    JButton upGroupB;
    JButton downGroupB;
    JButton newGroupB = new JButton(Catalog.getString("New"));
    JButton deleteGroupB = new JButton(Catalog.getString("Delete"));
    JButton renameGroupB = new JButton(Catalog.getString("Rename"));
    JButton clearB = new JButton(Catalog.getString("Clear All"));
    JButton okB = new JButton(Catalog.getString("OK"));
    JButton cancelB = new JButton(Catalog.getString("Cancel"));
    JRadioButton discardRB = new JRadioButton(Catalog.getString("Discard all others"));
    JRadioButton putallRB = new JRadioButton(Catalog.getString("Group all others together"));
    JRadioButton leaveRB = new JRadioButton(Catalog.getString("Leave others in their own group"));
    JTextField otherTF = new JTextField2(Catalog.getString("others"), 20);
    /**
     * Index of the group whose condition the pane currently shows, or -1 when there is nothing to
     * save on the next selection change.
     */
    int lastGroup = -1;
    /**
     * Both panes are built as field initializers and reach into the dialog, so groupLT, cond, the
     * buttons and the listeners declared above them must already be initialized; the up and down
     * buttons are created inside NamedGroupPane itself.
     */
    NamedGroupPane groupPane = new NamedGroupPane(this);
    OptionPane optionPane = new OptionPane(this);
    /**
     * Source of the groups and others mode in populate, and where update writes them back.
     */
    OrderInfo sort;

    /**
     * Builds the Group Definition tab: a button row on top, and under it the group list beside the
     * shared condition pane. It also attaches the dialog's listeners to these controls.
     */
    static class NamedGroupPane extends JPanel {
        private final NamedGroupDialog dialog;

        public NamedGroupPane(NamedGroupDialog dialog) {
            this.dialog = dialog;
            JScrollPane scroll = new JScrollPane(dialog.groupLT);
            scroll.setName("Groups");
            scroll.setPreferredSize(new Dimension(120, 150));

            // Any exception while building the arrow buttons from their images is logged, and
            // construction carries on.
            try {
                dialog.upGroupB = new JButton(new ImageIcon(this.getClass().getResource("/fendato/report/design/images/small_uparrow.gif")));
                dialog.upGroupB.setName("upGroupB");
                dialog.downGroupB = new JButton(new ImageIcon(this.getClass().getResource("/fendato/report/design/images/small_downarrow.gif")));
                dialog.downGroupB.setName("downGroupB");
                dialog.upGroupB.setPreferredSize(new Dimension(15, 15));
                dialog.downGroupB.setPreferredSize(new Dimension(15, 15));
                dialog.upGroupB.setBorder(null);
                dialog.downGroupB.setBorder(null);
            } catch (Exception ex) {
                ReportLog.print(ex, 4);
            }

            JPanel headerPanel = new JPanel();
            headerPanel.setLayout(new FlowLayout(0, 5, 0));
            headerPanel.add(new JLabel(Catalog.getString("Group Names") + ":   "));
            headerPanel.add(dialog.upGroupB);
            headerPanel.add(dialog.downGroupB);
            JPanel listPanel = new JPanel();
            Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
            listPanel.setLayout(layout);
            listPanel.add(headerPanel, layout.at(0, 0, 1, 1).setWeightY(0.0D));
            listPanel.add(scroll, layout.at(1, 0, 1, 1).setWeightY(1.0D));
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(0, 5, 0));
            buttonPanel.add(dialog.newGroupB);
            buttonPanel.add(dialog.deleteGroupB);
            buttonPanel.add(dialog.renameGroupB);
            buttonPanel.add(dialog.clearB);
            layout = new Grid2Layout(new Insets(0, 0, 0, 2));
            this.setLayout(layout);
            this.add(buttonPanel, layout.at(0, 0, 1, 2, 1));
            this.add(listPanel, layout.at(1, 0, 1, 1, 128).setWeightX(0.0D));
            this.add(dialog.cond, layout.at(1, 1, 1, 1, 192).setWeightX(1.0D));
            // Selection mode 0 is SINGLE_SELECTION, so getSelectedIndex always identifies the
            // single group being edited.
            dialog.groupLT.setSelectionMode(0);
            dialog.groupLT.addListSelectionListener(dialog.groupListener);
            dialog.newGroupB.addActionListener(dialog.newGroupListener);
            dialog.deleteGroupB.addActionListener(dialog.deleteGroupListener);
            dialog.renameGroupB.addActionListener(dialog.renameGroupListener);
            dialog.upGroupB.addActionListener(dialog.new GroupMoveListener(-1));
            dialog.downGroupB.addActionListener(dialog.new GroupMoveListener(1));
            dialog.clearB.addActionListener(dialog.clearListener);
        }

        /**
         * Up is enabled only below the first row and down only above the last one. For example,
         * with three rows and row 2 selected, up is on and down is off, because 2 < 2 is false.
         */
        public void setEnabled() {
            int selected = this.dialog.groupLT.getSelectedIndex();
            boolean hasSelection = selected >= 0;
            this.dialog.deleteGroupB.setEnabled(hasSelection && this.dialog.groupMD.size() > 0);
            this.dialog.renameGroupB.setEnabled(hasSelection && this.dialog.groupMD.size() > 0);
            this.dialog.upGroupB.setEnabled(selected > 0);
            this.dialog.downGroupB.setEnabled(selected < this.dialog.groupMD.size() - 1);
            this.dialog.clearB.setEnabled(this.dialog.groupMD.size() > 0);
        }
    }

    /**
     * Builds the Option tab, where putallRB and leaveRB form a mutually exclusive pair. putallRB
     * is selected by default, and populate may override that from the sort.
     */
    static class OptionPane extends JPanel {
        private final NamedGroupDialog dialog;

        public OptionPane(NamedGroupDialog dialog) {
            this.dialog = dialog;
            this.setLayout(new BorderLayout(5, 5));
            new Property2Panel();
            Property2Panel panel = new Property2Panel();
            panel.add(Catalog.getString("Others"), new Object[][]{{dialog.putallRB}, {dialog.leaveRB}});
            ButtonGroup group = new ButtonGroup();
            group.add(dialog.putallRB);
            group.add(dialog.leaveRB);
            dialog.putallRB.setSelected(true);
            this.add(panel, "Center");
            this.setEnabled();
        }

        /**
         * The others options are enabled only while at least one group exists.
         */
        public void setEnabled() {
            boolean enabled = this.dialog.groupMD.size() > 0;
            this.dialog.putallRB.setEnabled(enabled);
            this.dialog.otherTF.setEnabled(enabled);
            this.dialog.leaveRB.setEnabled(enabled);
        }
    }
}
