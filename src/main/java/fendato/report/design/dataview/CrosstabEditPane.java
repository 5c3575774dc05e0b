package fendato.report.design.dataview;

import fendato.report.design.binding.CrosstabPane;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.SummaryView;

import javax.swing.JTextArea;

/**
 * Edit pane of a crosstab summary view of a column view: the row and
 * column headers and the summarized columns of a crosstab table.
 */
public class CrosstabEditPane extends CrosstabPane {
   /**
    * Constructor.
    */
   public CrosstabEditPane() {
      // the pane in the center, the description below it
      descriptionTextArea = NormalEditPane.layoutPane(this, "Crosstab");
   }

   /**
    * Populate the pane with a summary view.
    * @param sourceAttr the source of the data view.
    * @param view the summary view.
    * @param columns the columns of the column view, null for all.
    */
   public void populate(SourceAttr sourceAttr, SummaryView view,
                        ColumnSelectionAttr columns) {
      // The columns limit what the crosstab pane offers to pick; null offers every column of the
      // source.
      populate(sourceAttr, columns, view.getSummaryAttr());
      descriptionTextArea.setText(view.getDescription());
   }

   /**
    * Update the crosstab into the summary view.
    */
   protected void update(SummaryView view) {
      // The view's summary attribute is replaced with one built from the pane's current settings.
      view.setSummaryAttr(createCrosstabAttr());
      // The description is saved with the crosstab, so reopening the pane shows the same text.
      view.setDescription(descriptionTextArea.getText());
   }

   private JTextArea descriptionTextArea;
}
