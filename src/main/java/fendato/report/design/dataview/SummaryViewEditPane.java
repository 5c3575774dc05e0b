package fendato.report.design.dataview;

import fendato.report.design.binding.GroupPane;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.AggregateFieldsView;

import javax.swing.JTextArea;

/**
 * Edit pane of a summary (aggregate fields) view of a column view: the
 * columns summarized and their formulas.
 */
public class SummaryViewEditPane extends GroupPane {
   /**
    * Constructor.
    */
   public SummaryViewEditPane() {
      super(false);

      // the pane in the center, the description below it
      descriptionTextArea = NormalEditPane.layoutPane(this, "Summary");
   }

   /**
    * Populate the pane with a summary view.
    * @param sourceAttr the source of the data view.
    * @param view the summary view.
    * @param columns the columns of the column view, null for all.
    */
   public void populate(SourceAttr sourceAttr, AggregateFieldsView view,
                        ColumnSelectionAttr columns) {
      // The pane edits a GroupAttr, so the view's aggregate fields are wrapped in one with no
      // groups.
      GroupAttr summary = new GroupAttr();

      for(int i = 0; i < view.getAggregateFieldCount(); i++) {
         summary.addAggregate(view.getAggregateField(i));
      }

      // The columns limit what can be summarized; null allows every column.
      populate(sourceAttr, columns, summary);
      descriptionTextArea.setText(view.getDescription());
   }

   /**
    * Update the summarized columns into the summary view.
    */
   protected void update(AggregateFieldsView view) {
      GroupAttr summary = createGroupAttr();

      // The view is cleared first, so the pane's aggregates replace the old fields. Fields removed
      // in the pane leave the view, and kept ones are not added twice.
      view.clear();

      for(int i = 0; i < summary.getAggregateCount(); i++) {
         view.addAggregateField(summary.getAggregate(i));
      }

      view.setDescription(descriptionTextArea.getText());
   }

   private JTextArea descriptionTextArea;
}
