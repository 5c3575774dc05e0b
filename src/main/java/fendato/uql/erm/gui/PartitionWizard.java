package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XPartition;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * PartitionWizard makes a new partition (a physical view) of a data model,
 * or edits one: its name, description and the tables of the database it
 * holds.
 */
public class PartitionWizard extends JPanel {
   /**
    * Create the wizard.
    */
   public PartitionWizard() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));

      setLayout(layout);
      add(new JLabel(Catalog.getString("Name") + ":"),
          layout.at(0, 0, 1, 1, 4));
      add(nameTF, layout.at(0, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Description") + ":"),
          layout.at(1, 0, 1, 1, 4));
      add(descTF, layout.at(1, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Tables") + ":"),
          layout.at(2, 0, 1, 2, 1));

      JScrollPane scroll = new JScrollPane(tableList);

      scroll.setPreferredSize(new Dimension(300, 200));
      add(scroll, layout.at(3, 0, 1, 2));
   }

   /**
    * Set the data model the partition belongs to. The relationships made in
    * the wizard are kept in a data model of their own, which getDataModel
    * returns.
    */
   public void setDataModel(XDataModel model) {
      this.model = model;
      // A fresh model on the same data source each time, so relationships from an earlier run are
      // not carried over.
      newModel = new XDataModel(model.getDatasource());
   }

   /**
    * Get the data model holding the relationships made in the wizard, to be
    * added to the data model of the partition.
    */
   public XDataModel getDataModel() {
      return newModel;
   }

   /**
    * Set the tables the partition can hold.
    * @param tables the tables of the database, as MetaDataProperty gives
    * them.
    */
   public void setTables(XNode[] tables) {
      Vector names = new Vector();

      // The list holds names only, in the order given; selections and the partition's tables match
      // by name.
      for(int i = 0; i < tables.length; i++) {
         names.addElement(tables[i].getName());
      }

      tableList.setListData(names);
   }

   /**
    * Set the partition to edit. Without one a new partition is made.
    */
   public void setPartition(XPartition partition) {
      this.partition = partition;
   }

   /**
    * Get the partition made or edited.
    */
   public XPartition getPartition() {
      return partition;
   }

   /**
    * Show the wizard in a dialog. When it is finished, the partition is
    * changed and the listener is called; a cancelled wizard changes
    * nothing.
    */
   public void show(ActionListener listener) {
      // Preselect the tables the partition already holds; a new partition starts with the list as
      // it is.
      if(partition != null) {
         nameTF.setText(partition.getName());
         descTF.setText(partition.getDescription());

         Vector sel = new Vector();

         for(int i = 0; i < tableList.getModel().getSize(); i++) {
            if(partition.containsTable(
               (String) tableList.getModel().getElementAt(i)))
            {
               sel.addElement(Integer.valueOf(i));
            }
         }

         int[] idxs = new int[sel.size()];

         for(int i = 0; i < idxs.length; i++) {
            idxs[i] = ((Integer) sel.elementAt(i)).intValue();
         }

         tableList.setSelectedIndices(idxs);
      }

      // The dialog is shown again after an OK that fails the checks, so the input is kept. Cancel
      // or closing leaves the loop without calling apply.
      while(JOptionPane.showConfirmDialog(null, this,
         Catalog.getString("Partition"), JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
      {
         String msg = apply();

         if(msg == null) {
            listener.actionPerformed(new ActionEvent(this,
               ActionEvent.ACTION_PERFORMED, "finish"));
            return;
         }

         JOptionPane.showMessageDialog(null, msg,
            Catalog.getString("Partition"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Check the values and put them in the partition.
    * @return the message for a value that is not valid, or null.
    */
   private String apply() {
      String name = nameTF.getText().trim();
      Object[] sel = tableList.getSelectedValues();

      // All checks run before anything is changed, so a rejected OK leaves the partition as it
      // was.
      if(name.length() == 0) {
         return Catalog.getString("Please enter a name for the partition!");
      }

      // A name held by another partition is refused. Keeping the edited partition's own name is
      // allowed.
      if(model.getPartition(name) != null &&
         (partition == null || !name.equals(partition.getName())))
      {
         return Catalog.getString("Partition already exists") + ": " + name;
      }

      if(sel.length == 0) {
         return Catalog.getString("Please select the tables of the partition!");
      }

      // Made only after the checks pass, so a rejected new partition leaves getPartition null.
      if(partition == null) {
         partition = new XPartition();
      }

      partition.setName(name);
      // The description is stored as typed, not trimmed.
      partition.setDescription(descTF.getText());

      Vector keep = new Vector();

      for(int i = 0; i < sel.length; i++) {
         keep.addElement(sel[i]);

         // a table kept keeps its place in the model editor
         if(!partition.containsTable((String) sel[i])) {
            partition.addTable((String) sel[i]);
         }
      }

      // The tables are copied first, so removing does not run during the enumeration of the same
      // tables. Tables no longer selected are removed after the new ones are added.
      Vector old = new Vector();

      for(Enumeration e = partition.getTables(); e.hasMoreElements();) {
         old.addElement(e.nextElement());
      }

      for(int i = 0; i < old.size(); i++) {
         if(!keep.contains(old.elementAt(i))) {
            partition.removeTable((String) old.elementAt(i));
         }
      }

      return null;
   }

   private XDataModel model;
   private XDataModel newModel;
   private XPartition partition;
   private JTextField nameTF = new JTextField(25);
   private JTextField descTF = new JTextField(25);
   private JList tableList = new JList();
}
