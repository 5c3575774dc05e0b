package fendato.uql.erm.gui;

import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.util.Catalog;
import fendato.util.internal.NumField;
import fendato.widget.Grid2Layout;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * VpmWizard makes a new virtual private model of a logical model, or edits
 * one: its name, priority, the roles it is assigned to and the attributes
 * it hides. Its conditions are kept as they are.
 */
public class VpmWizard extends JPanel {
   /**
    * Create the wizard.
    * @param lmodel the logical model of the private model.
    */
   public VpmWizard(XLogicalModel lmodel) {
      this.lmodel = lmodel;

      Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));

      setLayout(layout);
      add(new JLabel(Catalog.getString("Name") + ":"),
          layout.at(0, 0, 1, 1, 4));
      add(nameTF, layout.at(0, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Priority") + ":"),
          layout.at(1, 0, 1, 1, 4));
      add(priorityTF, layout.at(1, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Roles") + ":"),
          layout.at(2, 0, 1, 1, 4));
      add(rolesTF, layout.at(2, 1, 1, 1, 1));
      add(new JLabel(Catalog.getString("Hidden Attributes") + ":"),
          layout.at(3, 0, 1, 2, 1));

      Vector attrs = new Vector();

      // Each entry is "entity.attribute", e.g. "Order.Price". show and apply split it at the first
      // dot back into entity and attribute.
      for(Enumeration e = lmodel.getEntities(); e.hasMoreElements();) {
         XEntity entity = (XEntity) e.nextElement();

         for(Enumeration e2 = entity.getAttributes(); e2.hasMoreElements();) {
            attrs.addElement(entity.getName() + "." +
               ((XAttribute) e2.nextElement()).getName());
         }
      }

      attrList.setListData(attrs);

      JScrollPane scroll = new JScrollPane(attrList);

      scroll.setPreferredSize(new Dimension(300, 200));
      add(scroll, layout.at(4, 0, 1, 2));
   }

   /**
    * Set the data model of the logical model.
    */
   public void setDataModel(XDataModel model) {
      this.model = model;
   }

   /**
    * Set the private model to edit. Without one a new model is made.
    */
   public void setVirtualPrivateModel(VirtualPrivateModel vpm) {
      this.vpm = vpm;
   }

   /**
    * Get the private model made or edited.
    */
   public VirtualPrivateModel getVirtualPrivateModel() {
      return vpm;
   }

   /**
    * Show the wizard in a dialog. When it is finished, the private model is
    * changed and the listener is called; a cancelled wizard changes
    * nothing.
    */
   public void show(ActionListener listener) {
      // A new private model starts at priority 1.
      priorityTF.setValue(vpm == null ? 1 : vpm.getPriority());

      if(vpm != null) {
         StringBuffer roles = new StringBuffer();

         for(Enumeration e = vpm.getRoles(); e.hasMoreElements();) {
            // Roles are joined with commas, e.g. "admin,sales", the form apply splits again.
            roles.append(roles.length() > 0 ? "," : "").append(e.nextElement());
         }

         nameTF.setText(vpm.getPrivateName());
         rolesTF.setText(roles.toString());

         // Preselect the attributes the private model already hides.
         for(int i = 0; i < attrList.getModel().getSize(); i++) {
            String attr = (String) attrList.getModel().getElementAt(i);
            int dot = attr.indexOf('.');

            if(vpm.isHidden(attr.substring(0, dot), attr.substring(dot + 1))) {
               attrList.addSelectionInterval(i, i);
            }
         }
      }

      // The dialog is shown again after an OK that fails the checks, so the input is kept. Cancel
      // or closing leaves the loop without calling apply.
      while(JOptionPane.showConfirmDialog(null, this,
         Catalog.getString("Virtual Private Model"),
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) ==
         JOptionPane.OK_OPTION)
      {
         String msg = apply();

         if(msg == null) {
            listener.actionPerformed(new ActionEvent(this,
               ActionEvent.ACTION_PERFORMED, "finish"));
            return;
         }

         JOptionPane.showMessageDialog(null, msg,
            Catalog.getString("Virtual Private Model"),
            JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Check the values and put them in the private model.
    * @return the message for a value that is not valid, or null.
    */
   private String apply() {
      String name = nameTF.getText().trim();

      // All checks run before anything changes, so a rejected OK leaves the private model as it
      // was.
      if(name.length() == 0) {
         return Catalog.getString(
            "Please enter a name for the virtual private model!");
      }

      // setDataModel must have been called before. The name is checked within this logical model
      // only.
      VirtualPrivateModel other =
         model.getVirtualPrivateModel(lmodel.getName(), name);

      // Another private model with this name is refused. The edited one may keep its name: it is
      // found by identity under its current name.
      if(other != null && (vpm == null || other != model.getVirtualPrivateModel(
         lmodel.getName(), vpm.getPrivateName())))
      {
         return Catalog.getString("Virtual private model already exists") +
            ": " + name;
      }

      if(vpm == null) {
         // Made only after the checks pass, so a rejected new model leaves getVirtualPrivateModel
         // null.
         vpm = new VirtualPrivateModel(lmodel, name);
      }

      vpm.setPrivateName(name);
      vpm.setPriority(priorityTF.intValue());
      // Roles are replaced, not merged. The field is split at commas, each part trimmed and empty
      // parts dropped: " a, ,b " gives a and b.
      vpm.removeAllRoles();

      StringTokenizer tok = new StringTokenizer(rolesTF.getText(), ",");

      while(tok.hasMoreTokens()) {
         String role = tok.nextToken().trim();

         if(role.length() > 0) {
            vpm.addRole(role);
         }
      }

      // All attributes are shown first, so the selection becomes the whole set of hidden
      // attributes. Conditions are left as they are.
      vpm.showAllAttributes();

      Object[] sel = attrList.getSelectedValues();

      for(int i = 0; i < sel.length; i++) {
         String attr = (String) sel[i];
         int dot = attr.indexOf('.');

         vpm.hideAttribute(attr.substring(0, dot), attr.substring(dot + 1));
      }

      return null;
   }

   private XLogicalModel lmodel;
   private XDataModel model;
   private VirtualPrivateModel vpm;
   private JTextField nameTF = new JTextField(25);
   private NumField priorityTF = new NumField(5, true);
   private JTextField rolesTF = new JTextField(25);
   private JList attrList = new JList();
}
