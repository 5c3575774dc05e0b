package fendato.uql.erm.gui;

import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XRepository;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * LogicalModelWizard makes a new logical model of a data model, or edits
 * one: its name, description, the partition it is built on and its
 * entities. Each table of the partition chosen becomes an entity of the
 * table's name with an attribute for each column of the table.
 */
public class LogicalModelWizard extends JPanel {
   /**
    * Create the wizard.
    */
   public LogicalModelWizard() {
      Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));

      setLayout(layout);
      add(new JLabel(Catalog.getString("Name") + ":"),
          layout.at(0, 0, 1, 1, 4));
      add(nameTF, layout.at(0, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Description") + ":"),
          layout.at(1, 0, 1, 1, 4));
      add(descTF, layout.at(1, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Partition") + ":"),
          layout.at(2, 0, 1, 1, 4));
      add(partCB, layout.at(2, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Entities") + ":"),
          layout.at(3, 0, 1, 2, 1));

      JScrollPane scroll = new JScrollPane(entityList);

      scroll.setPreferredSize(new Dimension(300, 200));
      add(scroll, layout.at(4, 0, 1, 2));

      // Choosing a partition lists its tables and selects all of them, dropping the earlier
      // selection.
      partCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            XPartition partition =
               model.getPartition((String) partCB.getSelectedItem());
            Vector tables = new Vector();

            for(Enumeration e2 = partition.getTables(); e2.hasMoreElements();)
            {
               tables.addElement(e2.nextElement());
            }

            entityList.setListData(tables);
            entityList.setSelectionInterval(0, tables.size() - 1);
         }
      });
   }

   /**
    * Set the data model the logical model belongs to.
    */
   public void setDataModel(XDataModel model) {
      this.model = model;
   }

   /**
    * Set the logical model to edit. Without one a new model is made.
    */
   public void setLogicalModel(XLogicalModel lmodel) {
      this.lmodel = lmodel;
   }

   /**
    * Get the logical model made or edited.
    */
   public XLogicalModel getLogicalModel() {
      return lmodel;
   }

   /**
    * Show the wizard in a dialog. When it is finished, the logical model is
    * changed and the listener is called; a cancelled wizard changes
    * nothing.
    */
   public void show(ActionListener listener) {
      for(Enumeration e = model.getPartitionNames(); e.hasMoreElements();) {
         partCB.addItem(e.nextElement());
      }

      if(lmodel != null) {
         nameTF.setText(lmodel.getName());
         descTF.setText(lmodel.getDescription());
         // This fires the partition listener, which fills the list and selects every table, so the
         // selection below must come after it.
         partCB.setSelectedItem(lmodel.getPartition());

         // Keep selected only the tables that are already entities of the model.
         entityList.clearSelection();

         for(int i = 0; i < entityList.getModel().getSize(); i++) {
            if(lmodel.getEntity((String)
               entityList.getModel().getElementAt(i)) != null)
            {
               entityList.addSelectionInterval(i, i);
            }
         }
      }

      // After an error message the dialog opens again with the values entered; only OK with valid
      // values, or leaving the dialog, ends the loop.
      while(JOptionPane.showConfirmDialog(null, this,
         Catalog.getString("Logical Model"), JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
      {
         String msg;

         try {
            msg = apply();
         }
         catch(Exception ex) {
            // A failure while reading meta data is shown like a validation message, and the dialog
            // opens again.
            msg = Catalog.getString("Error retrieving metadata") + ": " +
               ex.getMessage();
         }

         if(msg == null) {
            listener.actionPerformed(new ActionEvent(this,
               ActionEvent.ACTION_PERFORMED, "finish"));
            return;
         }

         JOptionPane.showMessageDialog(null, msg,
            Catalog.getString("Logical Model"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Check the values and put them in the logical model. A table newly
    * chosen becomes an entity with the columns of the table, read from the
    * meta data of the data source; the entities of the tables no longer
    * chosen are removed. If the meta data can not be read, the model may
    * hold some of the new entities.
    * @return the message for a value that is not valid, or null.
    */
   private String apply() throws Exception {
      String name = nameTF.getText().trim();
      Object[] sel = entityList.getSelectedValues();

      if(name.length() == 0) {
         return Catalog.getString(
            "Please enter a name for the logical model!");
      }

      // The edited model may keep its own name; only another model's name is refused.
      if(model.getLogicalModel(name) != null &&
         (lmodel == null || !name.equals(lmodel.getName())))
      {
         return Catalog.getString("Logical model already exists") + ": " +
            name;
      }

      if(partCB.getSelectedItem() == null) {
         return Catalog.getString("Please add a partition first!");
      }

      if(sel.length == 0) {
         return Catalog.getString(
            "Please select the tables of the entities!");
      }

      // Made only after every check has passed, so invalid input leaves no new model behind.
      if(lmodel == null) {
         lmodel = new XLogicalModel(name);
      }

      XRepository repository = XFactory.getRepository();
      XDataSource ds = repository.getDataSource(model.getDatasource());
      Vector keep = new Vector();

      for(int i = 0; i < sel.length; i++) {
         String table = (String) sel[i];

         keep.addElement(table);

         // An existing entity is kept as it is; its attributes are not read again.
         if(lmodel.getEntity(table) != null) {
            continue;
         }

         XEntity entity = new XEntity(table);
         XNode result = repository.getMetaData(null, ds, new XNode(table));

         // With no result, or no "Result" child, the entity is added with no attributes.
         result = result == null ? null : result.getChild("Result");

         for(int j = 0; result != null && j < result.getChildCount(); j++) {
            XTypeNode type = (XTypeNode) result.getChild(j);
            XAttribute attr =
               new XAttribute(type.getName(), table, type.getName());

            attr.setDataType(type.getType());
            entity.addAttribute(attr);
         }

         lmodel.addEntity(entity);
      }

      // The names are collected first, because removeEntity changes the Vector that getEntities
      // enumerates.
      Vector old = new Vector();

      for(Enumeration e = lmodel.getEntities(); e.hasMoreElements();) {
         old.addElement(((XEntity) e.nextElement()).getName());
      }

      for(int i = 0; i < old.size(); i++) {
         if(!keep.contains(old.elementAt(i))) {
            lmodel.removeEntity((String) old.elementAt(i));
         }
      }

      // The name is set last; the duplicate check above has already passed. Setting the name sends
      // no event.
      lmodel.setName(name);
      lmodel.setDescription(descTF.getText());
      lmodel.setPartition((String) partCB.getSelectedItem());

      return null;
   }

   private XDataModel model;
   private XLogicalModel lmodel;
   private JTextField nameTF = new JTextField(25);
   private JTextField descTF = new JTextField(25);
   private JComboBox partCB = new JComboBox();
   private JList entityList = new JList();
}
