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
      // the pane in the center, the description below it
      descriptionTextArea = NormalEditPane.layoutPane(this, "Normal");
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

   /**
    * Lay out an edit pane of a summary view: its own components side by
    * side in the center under a title, a description area below them.
    * @return the description area.
    */
   static JTextArea layoutPane(JPanel pane, String title) {
      // This must run after the superclass has added its components. The array is a snapshot, so
      // moving each component into main, which takes it out of pane, does not disturb the loop.
      Component[] comps = pane.getComponents();
      JPanel main = new JPanel();

      // One row with a column per component, 5 pixels apart, so the components share the width
      // equally.
      main.setLayout(new GridLayout(1, comps.length, 5, 5));

      for(int i = 0; i < comps.length; i++) {
         main.add(comps[i]);
      }

      // The layout is set only after the components have moved out, so pane holds just main in the
      // center and the description below.
      pane.setLayout(new BorderLayout(0, 4));
      // The title is a catalog key, looked up so the border shows the localized text.
      pane.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(), Catalog.getString(title)));
      pane.add(main, BorderLayout.CENTER);

      JPanel jps = new JPanel();
      // The area is 3 rows by 20 columns. The scroll pane lets longer descriptions scroll instead
      // of growing the pane.
      JTextArea area = new JTextArea(3, 20);

      pane.add(jps, BorderLayout.SOUTH);
      jps.setLayout(new BorderLayout());
      jps.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Description")));
      jps.add(new JScrollPane(area), BorderLayout.CENTER);
      // The caller keeps the area to read and write the view's description.
      return area;
   }

   private JTextArea descriptionTextArea;
}
