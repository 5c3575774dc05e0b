package fendato.report.design;

import fendato.report.internal.binding.ColumnInfo;
import fendato.report.internal.binding.Field;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.HierarchyItem;
import fendato.uql.JunctionOperator;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ConditionPane edits a condition list: the conditions on the columns of
 * a table joined by "and" and "or" junctions. A condition is built in the
 * editor at the top (column, operation and value) and then inserted into
 * the clauses list, or replaces the selected clause. The level of a
 * junction decides which junctions bind first (a higher level binds
 * before a lower one).
 * <p>
 * The columns that can be used are set with validate(), then the list is
 * shown with populate() and read back with getConditionList(). A condition
 * in the editor that is not applied to the list yet is a change
 * (isChanged()) that saveConditionChange() applies.
 */
public class ConditionPane extends JPanel {
   /**
    * Create a condition pane.
    */
   public ConditionPane() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));
      JPanel editor = new JPanel();

      editor.setLayout(layout);
      editor.add(new JLabel(Catalog.getString("Field") + ":"),
                 layout.at(0, 0, 1, 1, 4));
      editor.add(fieldCB, layout.at(0, 1, 1, 3, 64));
      editor.add(notCB, layout.at(1, 0, 1, 1, 4));
      editor.add(opCB, layout.at(1, 1, 1, 1, 64));
      editor.add(equalCB, layout.at(1, 2, 1, 2, 1));
      editor.add(new JLabel(Catalog.getString("Value") + ":"),
                 layout.at(2, 0, 1, 1, 4));
      editor.add(valueTF, layout.at(2, 1, 1, 1, 64));
      editor.add(andLB, layout.at(2, 2, 1, 1, 4));
      editor.add(value2TF, layout.at(2, 3, 1, 1, 64));

      JPanel buttons = new JPanel();

      // Eight rows for the eight buttons; a ninth button would make GridLayout add a second
      // column.
      buttons.setLayout(new GridLayout(8, 1, 2, 2));
      buttons.add(insertB);
      buttons.add(modifyB);
      buttons.add(deleteB);
      buttons.add(andB);
      buttons.add(orB);
      buttons.add(indentB);
      buttons.add(unindentB);
      buttons.add(clearB);

      JPanel east = new JPanel();

      east.setLayout(new BorderLayout());
      // In NORTH the buttons keep their preferred height instead of stretching to the height of
      // the list.
      east.add(buttons, BorderLayout.NORTH);

      JPanel center = new JPanel();

      center.setLayout(new BorderLayout(2, 2));
      center.add(new JLabel(Catalog.getString("Clauses") + ":"),
                 BorderLayout.NORTH);

      JScrollPane scroll = new JScrollPane(clauseLT);

      scroll.setPreferredSize(new Dimension(300, 150));
      center.add(scroll, BorderLayout.CENTER);

      setLayout(new BorderLayout(5, 5));
      add(editor, BorderLayout.NORTH);
      add(center, BorderLayout.CENTER);
      add(east, BorderLayout.EAST);

      fieldCB.setName("fieldCB");
      opCB.setName("opCB");
      valueTF.setName("valueTF");
      value2TF.setName("value2TF");
      insertB.setName("insertB");
      modifyB.setName("modifyB");
      clauseLT.setName("clauseLT");
      clauseLT.setModel(clauses);

      insertB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            insertCondition();
         }
      });
      modifyB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            modifyCondition();
         }
      });
      deleteB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deleteItem();
         }
      });
      andB.addActionListener(new JunctionListener(JunctionOperator.AND));
      orB.addActionListener(new JunctionListener(JunctionOperator.OR));
      indentB.addActionListener(new LevelListener(1));
      unindentB.addActionListener(new LevelListener(-1));
      clearB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Clear empties only the clauses; the editor and its changed flag are kept.
            clauses.removeAllElements();
            setEnabled();
         }
      });

      clauseLT.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            // Reacts only once the selection settles, so a drag across the list loads the editor
            // once.
            if(!evt.getValueIsAdjusting()) {
               loadSelected();
               setEnabled();
            }
         }
      });

      // The enabled state of equalCB, valueTF and value2TF depends on the operation, so a choice
      // change also refreshes the controls.
      ItemListener editListener = new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            changed = true;
            setEnabled();
         }
      };

      fieldCB.addItemListener(editListener);
      opCB.addItemListener(editListener);
      notCB.addItemListener(editListener);
      equalCB.addItemListener(editListener);

      // Text edits only mark the editor changed; no control's enabled state depends on the text.
      DocumentListener docListener = new DocumentListener() {
         public void insertUpdate(DocumentEvent evt) {
            changed = true;
         }

         public void removeUpdate(DocumentEvent evt) {
            changed = true;
         }

         public void changedUpdate(DocumentEvent evt) {
            changed = true;
         }
      };

      valueTF.getDocument().addDocumentListener(docListener);
      value2TF.getDocument().addDocumentListener(docListener);

      // A new pane starts unchanged.
      changed = false;
      setEnabled();
   }

   /**
    * Set the columns conditions can be made on.
    * @param columns the available columns.
    */
   public void validate(ColumnInfo columns) {
      this.columns = columns;
      // Adding the first field to the empty model selects it and fires the edit listener; changed
      // is reset after the loop for that reason.
      loading = true;
      fields.removeAllElements();

      for(Enumeration e = columns.getFields(); e.hasMoreElements();) {
         fields.addElement(e.nextElement());
      }

      loading = false;
      changed = false;
      setEnabled();
   }

   /**
    * Show a condition list. The pane edits a copy of the list.
    * @param list the conditions, null for none.
    */
   public void populate(ConditionList list) {
      // Clearing the list can fire selection events; loading keeps loadSelected from filling the
      // editor from them.
      loading = true;
      clauses.removeAllElements();

      for(int i = 0; list != null && i < list.getSize(); i++) {
         clauses.addElement(list.getItem(i).clone());
      }

      valueTF.setText("");
      value2TF.setText("");
      loading = false;
      changed = false;
      setEnabled();
   }

   /**
    * Get the conditions of the clauses list. A junction at the end, which
    * joins nothing, is left out.
    */
   public ConditionList getConditionList() {
      ConditionList list = new ConditionList();

      for(int i = 0; i < clauses.getSize(); i++) {
         // Items are cloned on the way out as well, so later edits in the pane don't reach a list
         // already returned.
         list.append((HierarchyItem) ((HierarchyItem) clauses.get(i)).clone());
      }

      list.trim();
      return list;
   }

   /**
    * Check if the editor holds a condition that is not applied to the
    * clauses list.
    */
   public boolean isChanged() {
      // A blank value never counts as a change, whatever the operation.
      return changed && valueTF.getText().trim().length() > 0 &&
         fieldCB.getSelectedItem() != null;
   }

   /**
    * Apply the condition in the editor: it replaces the selected condition,
    * or is added to the clauses list if no condition is selected.
    */
   public void saveConditionChange() {
      // A selected junction counts as no selection: the condition is inserted.
      if(getSelectedCondition() != null) {
         modifyCondition();
      }
      else {
         insertCondition();
      }
   }

   /**
    * Enable or disable the editing of the conditions.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // Kept apart from the component's state, because setEnabled() reads this flag for every
      // control.
      this.enabled = enabled;
      setEnabled();
   }

   /**
    * Enable the controls that apply to the current state.
    */
   private void setEnabled() {
      int op = getOperation();
      boolean hasField = enabled && fields.getSize() > 0;
      Object item = clauseLT.getSelectedValue();

      fieldCB.setEnabled(hasField);
      notCB.setEnabled(hasField);
      opCB.setEnabled(hasField);
      // "or equal to" only applies to less than and greater than, the second value only to
      // between, and no value to null.
      equalCB.setEnabled(hasField && (op == Condition.LESS_THAN ||
                                      op == Condition.GREATER_THAN));
      valueTF.setEnabled(hasField && op != Condition.NULL);
      value2TF.setEnabled(hasField && op == Condition.BETWEEN);
      insertB.setEnabled(hasField);
      modifyB.setEnabled(hasField && item instanceof ConditionItem);
      deleteB.setEnabled(enabled && item != null);
      andB.setEnabled(enabled && item instanceof JunctionOperator);
      orB.setEnabled(enabled && item instanceof JunctionOperator);
      indentB.setEnabled(enabled && item != null);
      // The clauses hold only HierarchyItems. Level 0 is the floor, so unindent is off there.
      unindentB.setEnabled(enabled && item != null &&
                           ((HierarchyItem) item).getLevel() > 0);
      clearB.setEnabled(enabled && clauses.getSize() > 0);
      clauseLT.setEnabled(enabled);
   }

   /**
    * Get the operation chosen in the editor.
    */
   private int getOperation() {
      int idx = opCB.getSelectedIndex();

      // With nothing chosen the operation is "equal to". The combo index maps into OPERATIONS,
      // whose order must match OPERATION_NAMES.
      return idx < 0 ? Condition.EQUAL_TO : OPERATIONS[idx];
   }

   /**
    * Get the selected clause if it is a condition.
    */
   private ConditionItem getSelectedCondition() {
      Object item = clauseLT.getSelectedValue();

      return (item instanceof ConditionItem) ? (ConditionItem) item : null;
   }

   /**
    * Show the selected condition in the editor.
    */
   private void loadSelected() {
      ConditionItem item = getSelectedCondition();

      // Selection changes caused by the pane's own list updates don't reload the editor. A
      // selected junction leaves the editor as it is.
      if(item == null || loading) {
         return;
      }

      Condition cond = item.getCondition();
      Field field = columns == null ? null :
         columns.findField(item.getAttribute());

      loading = true;

      // A column the condition uses but that isn't among the available columns is added, so the
      // combo box can show it.
      if(field != null && fields.getIndexOf(field) < 0) {
         fields.addElement(field);
      }

      fieldCB.setSelectedItem(field);
      notCB.setSelected(cond.isNegated());

      // An operation not in OPERATIONS leaves the previous choice in opCB.
      for(int i = 0; i < OPERATIONS.length; i++) {
         if(OPERATIONS[i] == cond.getOperation()) {
            opCB.setSelectedIndex(i);
         }
      }

      equalCB.setSelected(cond.isEqual());

      // Between values go to the two fields. Any other values are joined with commas, the form
      // createCondition splits for "one of": values 1, 2 and 3 show as "1,2,3".
      if(cond.getOperation() == Condition.BETWEEN) {
         valueTF.setText(getValueText(cond, 0));
         value2TF.setText(getValueText(cond, 1));
      }
      else {
         StringBuffer buf = new StringBuffer();

         for(int i = 0; i < cond.getValueCount(); i++) {
            buf.append(i > 0 ? "," : "").append(getValueText(cond, i));
         }

         valueTF.setText(buf.toString());
         value2TF.setText("");
      }

      loading = false;
      // Setting the controls above fired the edit listeners, so changed is reset last.
      changed = false;
   }

   private static String getValueText(Condition cond, int idx) {
      return idx < cond.getValueCount() ?
         Condition.getValueString(cond.getValue(idx)) : "";
   }

   /**
    * Build the condition in the editor. If it is not complete (no column,
    * or no value where the operation needs one) a message is shown and
    * null is returned.
    */
   private ConditionItem createCondition() {
      Field field = (Field) fieldCB.getSelectedItem();

      if(field == null) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Please select a field!"));
         return null;
      }

      int op = getOperation();
      Condition cond = new Condition(field.getDataType());

      cond.setOperation(op);
      cond.setNegated(notCB.isSelected());
      // The equal flag is kept only for less than and greater than, so a checked box left over
      // from another operation has no effect.
      cond.setEqual(equalCB.isSelected() &&
                    (op == Condition.LESS_THAN || op == Condition.GREATER_THAN));

      String value = valueTF.getText().trim();

      // && binds before ||: either a value is missing for an operation that needs one, or the
      // second value of between is missing.
      if(op != Condition.NULL && value.length() == 0 ||
         op == Condition.BETWEEN && value2TF.getText().trim().length() == 0)
      {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("Please enter a value for the condition!"));
         return null;
      }

      String[] values = new String[0];

      if(op == Condition.ONE_OF) {
         // "a, b" gives "a" and " b", trimmed below. split drops trailing empty strings, so "a,b,"
         // gives two values, while "a,,b" gives an empty one that fails isValid for text types. A
         // value can't contain a comma.
         values = value.split(",");
      }
      else if(op == Condition.BETWEEN) {
         values = new String[] {value, value2TF.getText().trim()};
      }
      else if(op != Condition.NULL) {
         values = new String[] {value};
      }

      for(int i = 0; i < values.length; i++) {
         String text = values[i].trim();
         // a date typed as shown (yyyy-MM-dd) is put in the form read, {d '...'}
         String valueText = ",date,time,timeInstant,".indexOf(
            "," + field.getDataType() + ",") >= 0 && !text.startsWith("{") ?
            "{d '" + text + "'}" : text;

         // The message shows the text as typed, not the {d '...'} form.
         if(!isValid(field.getDataType(), valueText)) {
            JOptionPane.showMessageDialog(this,
               Catalog.getString("Invalid value for the field type") + " (" +
               field.getDataType() + "): " + text);
            return null;
         }

         // numbers are compared as numbers: the value takes the field type
         cond.addValue(Condition.getObject(field.getDataType(), valueText));
      }

      // A new condition starts at level 0; modifyCondition then restores the old level.
      return new ConditionItem(field, cond, 0);
   }

   /**
    * Check if a value can be read as a value of a data type.
    */
   private static boolean isValid(String type, String text) {
      try {
         // The commas around the type keep a partial name from matching: ",int," is not found in
         // ",byte,short,integer,long,".
         if(",byte,short,integer,long,".indexOf("," + type + ",") >= 0) {
            if("long".equals(type)) {
               Long.parseLong(text);
            }
            else {
               Integer.parseInt(text);
            }
         }
         else if(",float,double,decimal,".indexOf("," + type + ",") >= 0) {
            Double.parseDouble(text);
         }
         else if(",date,time,timeInstant,".indexOf("," + type + ",") >= 0) {
            // a date that can't be read would be taken for the current date
            return Condition.getValueString(Condition.getObject(type, text))
               .equals(text);
         }

         // Any other type only needs non-empty text.
         return text.length() > 0;
      }
      catch(NumberFormatException ex) {
         return false;
      }
   }

   /**
    * Add the condition in the editor after the selected clause (at the end
    * if none is selected), joined to the clauses before it by "and".
    */
   private void insertCondition() {
      ConditionItem item = createCondition();

      if(item == null) {
         return;
      }

      int idx = clauseLT.getSelectedIndex();

      // a selected junction: insert after the condition that follows it
      if(idx >= 0 && clauses.get(idx) instanceof JunctionOperator) {
         idx++;
      }

      int pos = (idx < 0) ? clauses.getSize() : idx + 1;

      // The first condition has no junction before it. Each later one comes with an AND at level
      // 0, so conditions and junctions alternate.
      if(clauses.getSize() == 0) {
         clauses.addElement(item);
         pos = 0;
      }
      else {
         clauses.insertElementAt(new JunctionOperator(JunctionOperator.AND, 0),
                                 pos++);
         clauses.insertElementAt(item, pos);
      }

      changed = false;
      // Selecting the new item fires loadSelected, which shows it in the editor unchanged.
      clauseLT.setSelectedIndex(pos);
      setEnabled();
   }

   /**
    * Replace the selected condition with the condition in the editor.
    */
   private void modifyCondition() {
      int idx = clauseLT.getSelectedIndex();
      ConditionItem old = getSelectedCondition();

      if(old == null) {
         return;
      }

      ConditionItem item = createCondition();

      if(item == null) {
         return;
      }

      item.setLevel(old.getLevel());
      clauses.setElementAt(item, idx);
      changed = false;
      setEnabled();
   }

   /**
    * Remove the selected clause. A condition is removed with the junction
    * joining it to the list; a junction with the condition after it.
    */
   private void deleteItem() {
      int idx = clauseLT.getSelectedIndex();

      if(idx < 0) {
         return;
      }

      // Keeps the alternation of conditions and junctions. [C0, AND, C1, OR, C2]: deleting AND or
      // C1 gives [C0, OR, C2]; deleting C0 removes the AND after it and gives [C1, OR, C2].
      if(clauses.get(idx) instanceof JunctionOperator) {
         clauses.removeElementAt(idx);

         if(idx < clauses.getSize()) {
            clauses.removeElementAt(idx);
         }
      }
      else {
         clauses.removeElementAt(idx);

         if(idx > 0) {
            clauses.removeElementAt(idx - 1);
         }
         else if(clauses.getSize() > 0) {
            clauses.removeElementAt(0);
         }
      }

      // Cleared because the old index may now point at a different clause.
      clauseLT.clearSelection();
      setEnabled();
   }

   /**
    * Sets the selected junction to "and" or "or".
    */
   class JunctionListener implements ActionListener {
      JunctionListener(int junction) {
         this.junction = junction;
      }

      public void actionPerformed(ActionEvent evt) {
         int idx = clauseLT.getSelectedIndex();

         if(idx >= 0 && clauses.get(idx) instanceof JunctionOperator) {
            JunctionOperator op = (JunctionOperator) clauses.get(idx);

            op.setJunction(junction);
            // The element is set back in place so the list model fires a change and the list
            // repaints the new junction.
            clauses.setElementAt(op, idx);
         }
      }

      private int junction;
   }

   /**
    * Raises or lowers the level of the selected clause.
    */
   class LevelListener implements ActionListener {
      LevelListener(int delta) {
         this.delta = delta;
      }

      public void actionPerformed(ActionEvent evt) {
         int idx = clauseLT.getSelectedIndex();

         if(idx < 0) {
            return;
         }

         HierarchyItem item = (HierarchyItem) clauses.get(idx);
         // Levels never go below 0.
         int level = Math.max(0, item.getLevel() + delta);

         if(item instanceof JunctionOperator) {
            ((JunctionOperator) item).setLevel(level);
         }
         else {
            ((ConditionItem) item).setLevel(level);
         }

         // Set back in place so the list shows the new level.
         clauses.setElementAt(item, idx);
         setEnabled();
      }

      private int delta;
   }

   // the operations in the order of the operation names
   private static final int[] OPERATIONS = {
      Condition.EQUAL_TO, Condition.ONE_OF, Condition.LESS_THAN,
      Condition.GREATER_THAN, Condition.BETWEEN, Condition.STARTING_WITH,
      Condition.CONTAINS, Condition.NULL};
   /**
    * Must have the same length and order as OPERATIONS.
    */
   private static final String[] OPERATION_NAMES = {
      Catalog.getString("equal to"), Catalog.getString("one of"),
      Catalog.getString("less than"), Catalog.getString("greater than"),
      Catalog.getString("between"), Catalog.getString("starting with"),
      Catalog.getString("containing"), Catalog.getString("null")};

   private ColumnInfo columns;
   private DefaultComboBoxModel fields = new DefaultComboBoxModel();
   private DefaultListModel clauses = new DefaultListModel();
   private JComboBox fieldCB = new JComboBox(fields);
   private JCheckBox notCB = new JCheckBox(Catalog.getString("is not"));
   private JComboBox opCB = new JComboBox(OPERATION_NAMES);
   private JCheckBox equalCB = new JCheckBox(Catalog.getString("or equal to"));
   private JTextField valueTF = new JTextField(12);
   private JLabel andLB = new JLabel(Catalog.getString("and"));
   private JTextField value2TF = new JTextField(8);
   private JList clauseLT = new JList();
   private JButton insertB = new JButton(Catalog.getString("Insert"));
   private JButton modifyB = new JButton(Catalog.getString("Modify"));
   private JButton deleteB = new JButton(Catalog.getString("Delete"));
   private JButton andB = new JButton(Catalog.getString("And"));
   private JButton orB = new JButton(Catalog.getString("Or"));
   private JButton indentB = new JButton(Catalog.getString("Indent"));
   private JButton unindentB = new JButton(Catalog.getString("Unindent"));
   private JButton clearB = new JButton(Catalog.getString("Clear"));
   private boolean enabled = true;
   private boolean changed = false;
   /**
    * True while the pane fills its own models, so selection events from that don't reload the
    * editor.
    */
   private boolean loading = false;
}
