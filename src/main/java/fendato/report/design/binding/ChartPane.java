package fendato.report.design.binding;

import fendato.util.Catalog;

/**
 * ChartPane defines the data of a chart as a crosstab: the values of the
 * row header columns are the labels along the X axis, the values of the
 * column header columns the data series, and the summarized columns the
 * values plotted.
 */
public class ChartPane extends CrosstabPane {
   /**
    * Create a chart pane.
    */
   protected ChartPane() {
      super(Catalog.getString("X Axis"), Catalog.getString("Series"),
            Catalog.getString("Values"));
   }

   /**
    * Get the pane name, shown as the tab title.
    */
   public String getName() {
      return Catalog.getString("Chart");
   }
}
