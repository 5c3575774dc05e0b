package fendato.report;

import fendato.report.chart.ChartDescriptor;

/**
 * This interface defines the properties for a chart element.
 */
public interface ChartElement extends PainterElement {
   /**
    * Chart x-axis title.
    */
   public static final int X_AXIS_TITLE = 0;
   /**
    * Chart y-axis title.
    */
   public static final int Y_AXIS_TITLE = 1;
   /**
    * Chart 2nd y-axis title.
    */
   public static final int Y_2ND_AXIS_TITLE = 2;

   /**
    * Parameter name of the string array containing the labels for the x-axis
    * elements.
    */
   public static final String PARAMETER_X_LABEL = "X_LABEL";

   /**
    * Parameter name of the string array containing the labels for the data sets
    * (a group of bars with the same color).
    */
   public static final String PARAMETER_DATASET_LABEL = "DATASET_LABEL";

   /**
    * Get chart data.
    */
   public ChartLens getChart();

   /**
    * Set chart data.
    * @param chart chart data.
    */
   public void setChart(ChartLens chart);

   /**
    * Get the chart descriptor.
    */
   public ChartDescriptor getChartDescriptor();

   /**
    * Set the chart descriptor.
    * @param cdesc the specified chart descriptor.
    */
   public void setChartDescriptor(ChartDescriptor cdesc);

   /**
    * Get the text ID of the text to use as the specified label. The
    * text ID is used as a lookup in the TextLens when the
    * chart is painted so the text can be read from a database.
    * @param index the specified index to the label.
    * The indices are defined as following:
    * X_AXIS_TITLE; Y_AXIS_TITLE; Y_2ND_AXIS_TITLE;
    * @return the specified text ID.
    */
   public String getTextID(int index);

   /**
    * Set the text ID of the text to use as the specified label. The
    * text ID is used as a lookup in the TextLens when the
    * chart is painted so the text can be read from a database.
    * @param index the specified index to the label.
    * The indices are defined as following:
    * X_AXIS_TITLE; Y_AXIS_TITLE; Y_2ND_AXIS_TITLE;
    * @param id the specified text ID.
    */
   public void setTextID(int index, String id);

   /**
    * Get the section.
    */
   public SectionElement getSection();

   /**
    * Set the section.
    */
   public void setSection(SectionElement section);

   /**
    * Get the level of traversal in a traversable tree section.
    */
   public int getLevel();
   
   /**
    * Set the level of traversal in a traversable tree section.
    */
   public void setLevel(int level);

   /** 
	 * Returns true if this element is adhoc editable. 
	 */
	public boolean isAdhocEnabled();
	
	/** 
	 * Specify if this element is adhoc editable. 
	 */
	public void setAdhocEnabled(boolean enabled);
}
