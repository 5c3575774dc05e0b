package fendato.report.design.dataview;

import fendato.report.design.binding.GroupPane;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edit pane of a normal summary view of a column view: the groups and the
 * summaries of a table or section.
 */
public class NormalEditPane extends GroupPane {
   /**
    * Constructor.
    */
   public NormalEditPane() {
      // the group pane goes in the center, the description below it
      Component[] comps = getComponents();
      JPanel main = new JPanel();

      main.setLayout(new GridLayout(1, comps.length, 5, 5));

      for(int i = 0; i < comps.length; i++) {
         main.add(comps[i]);
      }

      setLayout(new BorderLayout(0, 4));
      setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(), Catalog.getString("Normal")));
      add(main, BorderLayout.CENTER);

      JPanel jps = new JPanel();
      add(jps, BorderLayout.SOUTH);
      jps.setLayout(new BorderLayout());
      jps.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Description")));
      descriptionTextArea = new JTextArea(3, 20);
      jps.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
   }

   /**
    * Populate the pane with a summary view.
    * @param sourceAttr the source of the data view.
    * @param view the summary view.
    * @param columns the columns of the column view, null for all.
    */
   public void populate(SourceAttr sourceAttr, SummaryView view,
                        ColumnSelectionAttr columns) {
      populate(sourceAttr, columns, view.getSummaryAttr());
      descriptionTextArea.setText(view.getDescription());
   }

   /**
    * Update the groups and summaries into the summary view.
    */
   protected void update(SummaryView view) {
      view.setSummaryAttr(createGroupAttr());
      view.setDescription(descriptionTextArea.getText());
   }

   private JTextArea descriptionTextArea;
}
