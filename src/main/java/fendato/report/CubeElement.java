package fendato.report;

/**
 * A cube element shows the data of an OLAP cube as a table or as a chart.
 */
public interface CubeElement extends ReportElement {
   /**
    * Show the data as a table.
    */
   public static final int TABLE = 1;
   /**
    * Show the data as a chart.
    */
   public static final int CHART = 2;

   /**
    * Get the display type, TABLE or CHART.
    */
   public int getDisplayType();

   /**
    * Set the display type, TABLE or CHART.
    */
   public void setDisplayType(int type);

   /**
    * Get the table element used to show the data as a table.
    */
   public TableElement getTableElement();

   /**
    * Get the chart element used to show the data as a chart.
    */
   public ChartElement getChartElement();

   /**
    * Get the element of the current display type.
    */
   public ReportElement getCurrentElement();
}
