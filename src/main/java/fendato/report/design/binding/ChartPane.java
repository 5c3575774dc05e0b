package fendato.report.design.binding;

import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;

/**
 * ChartPane defines the data of a chart as a crosstab: the values of the
 * row header columns are the labels along the X axis, the values of the
 * column header columns the data series, and the summarized columns the
 * values plotted. A chart crosstab holds the columns of each axis in one
 * header, a composite of the columns.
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

   /**
    * Show the fields of a source and the crosstab of a chart, the columns
    * of each axis listed one by one.
    */
   protected void populate(SourceAttr source, ColumnSelectionAttr columns,
                           SummaryAttr summary) {
      // The crosstab is flattened so the parent pane lists each axis column as its own header;
      // createCrosstabAttr() joins them back. For example, a composite X axis header (A, B) is
      // listed as two row headers, A and B, and saved again as one composite (A, B).
      if(summary instanceof CrosstabAttr) {
         CrosstabAttr chart = (CrosstabAttr) summary;
         CrosstabAttr cattr = new CrosstabAttr();

         for(int i = 0; i < chart.getRowHeaderCount(); i++) {
            addFields(chart.getRowHeader(i), cattr, true);
         }

         for(int i = 0; i < chart.getColHeaderCount(); i++) {
            addFields(chart.getColHeader(i), cattr, false);
         }

         for(int i = 0; i < chart.getAggregateCount(); i++) {
            cattr.addAggregate(chart.getAggregate(i));
         }

         // A summary that is not a crosstab is passed on unchanged.
         summary = cattr;
      }

      super.populate(source, columns, summary);
   }

   /**
    * Each header is taken as a composite: its fields are added one by one to the same axis, in
    * order.
    */
   private static void addFields(Field header, CrosstabAttr cattr,
                                 boolean row) {
      for(int i = 0; i < header.getFieldCount(); i++) {
         if(row) {
            cattr.addRowHeader(header.getField(i));
         }
         else {
            cattr.addColHeader(header.getField(i));
         }
      }
   }

   /**
    * Create the crosstab of the chart: the columns of each axis in one
    * composite header.
    */
   protected CrosstabAttr createCrosstabAttr() {
      CrosstabAttr cattr = super.createCrosstabAttr();
      CrosstabAttr chart = new CrosstabAttr();
      CompositeField rows = new CompositeField();
      CompositeField cols = new CompositeField();

      for(int i = 0; i < cattr.getRowHeaderCount(); i++) {
         rows.addField(cattr.getRowHeader(i));
      }

      for(int i = 0; i < cattr.getColHeaderCount(); i++) {
         cols.addField(cattr.getColHeader(i));
      }

      // An axis with no columns gets no header rather than an empty composite.
      if(rows.getFieldCount() > 0) {
         chart.addRowHeader(rows);
      }

      if(cols.getFieldCount() > 0) {
         chart.addColHeader(cols);
      }

      // Aggregates are copied in order, unchanged.
      for(int i = 0; i < cattr.getAggregateCount(); i++) {
         chart.addAggregate(cattr.getAggregate(i));
      }

      return chart;
   }
}
