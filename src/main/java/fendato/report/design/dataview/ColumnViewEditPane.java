package fendato.report.design.dataview;

import fendato.report.design.binding.ColumnSelectionPane;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.ColumnView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edit pane of a column view: the columns of the data view it shows.
 */
public class ColumnViewEditPane extends ColumnSelectionPane {
   /**
    * Constructor.
    */
   public ColumnViewEditPane() {
      // the column pane goes in the center, the description below it
      Component[] comps = getComponents();
      JPanel main = new JPanel();

      // One row with a cell for each component the base pane added, and 2-pixel gaps. Three
      // components give three equal-width cells.
      main.setLayout(new GridLayout(1, comps.length, 2, 2));

      // Adding a component to main takes it out of this pane, so this pane is empty before its
      // layout is replaced.
      for(int i = 0; i < comps.length; i++) {
         main.add(comps[i]);
      }

      // The layout is replaced only after the old children have moved to main.
      setLayout(new BorderLayout(0, 4));
      setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(),
         Catalog.getString("Column View Edit")));
      add(main, BorderLayout.CENTER);

      JPanel jps = new JPanel();
      add(jps, BorderLayout.SOUTH);
      jps.setLayout(new BorderLayout());
      jps.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Description")));
      // Three rows by 20 columns sets the preferred size. Longer text scrolls in the scroll pane.
      descriptionTextArea = new JTextArea(3, 20);
      jps.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
   }

   /**
    * Populate the pane with a column view.
    * @param sourceAttr the source of the data view.
    * @param view the column view.
    */
   public void populate(SourceAttr sourceAttr, ColumnView view) {
      populate(sourceAttr, view.getColumnSelectionAttr());
      // If the description is null, setText clears the area.
      descriptionTextArea.setText(view.getDescription());
   }

   /**
    * Update the columns into the column view.
    */
   protected void update(ColumnView view) {
      view.setColumnSelectionAttr(createColumnSelectionAttr());
      view.setDescription(descriptionTextArea.getText());
   }

   private JTextArea descriptionTextArea;
}
