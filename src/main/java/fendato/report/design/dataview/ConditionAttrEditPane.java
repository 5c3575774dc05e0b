/*
 * Lays out a titled pane with the inherited condition editor in the center and a three-row
 * description text area below it. It then copies a ConditionView's condition list and description
 * into those widgets, and copies them back out. populate and update both use the description area,
 * so initLayout must have run first.
 */
package fendato.report.design.dataview;

import fendato.report.design.binding.ConditionFilterPane;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.ConditionView;
import fendato.util.Catalog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Condition attribute edit pane.
 *
 */
public class ConditionAttrEditPane extends ConditionFilterPane {
   /**
    * Initialize the gui.
    */
   protected void initLayout() {
      setLayout(new BorderLayout(0, 4));
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
         Catalog.getString("Condition Edit")));

      add(cond, BorderLayout.CENTER);
      JPanel jps = new JPanel();
      add(jps, BorderLayout.SOUTH);
      jps.setLayout(new BorderLayout());
      jps.setBorder(BorderFactory.createTitledBorder(Catalog.getString("Description")));
      descriptionTextArea = new JTextArea(3, 20);
      jps.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
   }

   /**
    * Popluate the dialog by condition view info.
    */
   public void populate(SourceAttr sourceAttr, ConditionView cdv) {
      cond.setEnabled(true);
      // Column information built from the source attribute is given to the condition editor before
      // the condition list is loaded into it.
      cond.validate(createColumnInfo(sourceAttr, null));
      cond.populate(cdv.getConditionAttr().getConditionList());
      descriptionTextArea.setText(cdv.getDescription());
   }

   /**
    * Update the condition value into condition view.
    * @param cdv, condition view.
    */
   protected void update(ConditionView cdv) {
      // A fresh ConditionAttr holding only the edited condition list is set on the view, so the
      // view no longer holds the attribute it had before this call.
      ConditionAttr ca = new ConditionAttr();
      ca.setConditionList(cond.getConditionList());
      cdv.setConditionAttr(ca);
      cdv.setDescription(descriptionTextArea.getText());
   }

   private JTextArea descriptionTextArea;
}
