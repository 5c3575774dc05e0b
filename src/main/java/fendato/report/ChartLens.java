package fendato.report;

/**
 * This interface defines a minimum set of chart data access methods.
 * From the chart data set, one can find the x-axis labels and the
 * y-axis values for the displayed data.
 *
 * <p>The ChartLens interface is an extensible way to encapsulate chart data
 * in a data model.
 */
public interface ChartLens extends StyleConstants, Cloneable {
   /**
    * Get data at index.
    * @param set the specified data set index.
    * @param index the index of the data row.
    * @return the chart data entry.
    */
   public Number getData(int set, int index);
   
   /**
    * Get the number of data sets.
    * @return the number of data sets.
    */
   public int getDatasetCount();

   /**
    * Get label of the specified data set.
    * @param dataset data set index.
    * @return label for the specified data set.
    */
   public String getDatasetLabel(int dataset);
   
   /**
    * Get the size of each data set.
    * @return the number of data for each data set.
    */
   public int getDatasetSize();
   
   /**
    * Get the x-axis label with the specified index.
    * @param idx the specified index.
    * @return the x-axis label.
    */
   public String getLabel(int idx);
   
   /**
    * Create a copy of the object.
    */
   public Object clone();
}
