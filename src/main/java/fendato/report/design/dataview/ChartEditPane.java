package fendato.report.design.dataview;

import fendato.report.design.binding.ChartPane;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.SummaryView;

import javax.swing.JTextArea;

/**
 * Edit pane of a chart summary view of a column view: the X axis, the
 * series and the values of a chart.
 */
public class ChartEditPane extends ChartPane {
   /**
    * Constructor.
    */
   public ChartEditPane() {
      // the pane in the center, the description below it
      descriptionTextArea = NormalEditPane.layoutPane(this, "Chart");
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
      // If the description is null, setText clears the area.
      descriptionTextArea.setText(view.getDescription());
   }

   /**
    * Update the chart data into the summary view.
    */
   protected void update(SummaryView view) {
      // The view stores whatever createCrosstabAttr returns, so a chart is kept as a crosstab
      // summary attribute.
      view.setSummaryAttr(createCrosstabAttr());
      // The text is stored as typed, including an empty string.
      view.setDescription(descriptionTextArea.getText());
   }

   /**
    * Set by layoutPane in the constructor. populate and update rely on it.
    */
   private JTextArea descriptionTextArea;
}
