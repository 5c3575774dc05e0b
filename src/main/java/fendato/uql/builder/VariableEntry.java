package fendato.uql.builder;

import fendato.uql.VariableTable;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * VariableEntry is the dialog that asks the user for the values of query
 * variables. A variable with choices is entered with a combo box showing
 * the choice labels, any other in a text field holding its default value.
 * The text is read by the variable's type, so a value that is not of the
 * type keeps the dialog open.
 */
public class VariableEntry extends JDialog {
   /**
    * Ask the user for the values of variables.
    * @param frame the owner of the dialog.
    * @param vars the variables to enter.
    * @return the table of entered values, or null if the user cancelled.
    */
   public static VariableTable show(Frame frame, UserVariable[] vars) {
      VariableEntry dialog = new VariableEntry(frame, vars);

      dialog.pack();
      dialog.setLocationRelativeTo(frame);
      // The dialog is modal, so this call returns only after OK or Cancel has disposed it, and
      // vtable then holds the result.
      dialog.setVisible(true);

      return dialog.vtable;
   }

   /**
    * Create the dialog with a row for each variable.
    */
   private VariableEntry(Frame frame, UserVariable[] vars) {
      super(frame, Catalog.getString("Enter Parameters"), true);
      this.vars = vars;

      JPanel pane = new JPanel();
      Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));

      pane.setLayout(layout);
      fields = new JComponent[vars.length];

      for(int i = 0; i < vars.length; i++) {
         Object[] choices = vars[i].getChoices();
         XValueNode value = vars[i].getValueNode();
         String text = value == null ? null : value.format();

         if(choices != null && choices.length > 0) {
            JComboBox combo = new JComboBox(choices);
            // The choice whose value equals the current value is preferred; failing that, the
            // choice whose label equals the formatted value; failing both, the first choice.
            int idx = indexOf(vars[i].getValues(), value == null ?
                              null : value.getValue());

            if(idx < 0) {
               idx = indexOf(choices, text);
            }

            combo.setSelectedIndex(idx < 0 ? 0 : idx);
            fields[i] = combo;
         }
         else {
            // A variable with no value node starts with an empty field.
            fields[i] = new JTextField(text == null ? "" : text, 20);
         }

         pane.add(new JLabel(vars[i].getAlias() + ":"),
                  layout.at(i, 0, 1, 1, 4));
         pane.add(fields[i], layout.at(i, 1, 1, 1, 1));
      }

      getContentPane().setLayout(new BorderLayout(2, 2));
      getContentPane().add(pane, BorderLayout.CENTER);

      JPanel buttons = new JPanel();

      buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 2));
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      okB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               // If createTable throws, vtable is not assigned and the dialog stays open with the
               // message shown, so OK can be pressed again after correcting the text.
               vtable = createTable();
               dispose();
            }
            catch(ParseException ex) {
               JOptionPane.showMessageDialog(VariableEntry.this,
                  ex.getMessage(), Catalog.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Cancel always leaves vtable null, whatever an earlier OK attempt did.
            vtable = null;
            dispose();
         }
      });
   }

   /**
    * Read the entered values into a variable table. A choice gives the
    * value at its position (the label when there are no values), a text
    * is read by the variable's type; an empty text leaves the variable out.
    */
   private VariableTable createTable() throws ParseException {
      VariableTable table = new VariableTable();

      for(int i = 0; i < vars.length; i++) {
         String name = vars[i].getName();

         if(fields[i] instanceof JComboBox) {
            JComboBox combo = (JComboBox) fields[i];
            Object[] values = vars[i].getValues();
            int idx = combo.getSelectedIndex();

            // A null values array, or one shorter than the choices, makes the selected label
            // itself the value.
            if(idx >= 0 && values != null && idx < values.length) {
               table.put(name, values[idx]);
            }
            else {
               table.put(name, combo.getSelectedItem());
            }

            continue;
         }

         String text = ((JTextField) fields[i]).getText();

         // An empty text puts nothing in the table for this variable, so a variable with no
         // default that is left empty is absent rather than null.
         if(text.length() == 0) {
            continue;
         }

         XValueNode value = (XValueNode)
            vars[i].getTypeNode().newInstance(false);

         try {
            value.parse(text);
         }
         catch(ParseException ex) {
            // The message names the variable by its alias and quotes the text entered; the error
            // offset of the parse is kept.
            throw new ParseException(Catalog.getString(
               "Invalid value for parameter") + " " + vars[i].getAlias() +
               ": " + text, ex.getErrorOffset());
         }

         table.put(name, value.getValue());
      }

      return table;
   }

   /**
    * Find an object in an array.
    * @return the position, or -1 if it is not there.
    */
   private static int indexOf(Object[] arr, Object obj) {
      // A null array or object gives -1, so a variable with no value falls back to the label match
      // or the first choice.
      if(arr == null || obj == null) {
         return -1;
      }

      for(int i = 0; i < arr.length; i++) {
         if(obj.equals(arr[i])) {
            return i;
         }
      }

      return -1;
   }

   private UserVariable[] vars;
   private JComponent[] fields;
   private VariableTable vtable = null;
   private JButton okB = new JButton(Catalog.getString("OK"));
   private JButton cancelB = new JButton(Catalog.getString("Cancel"));
}
