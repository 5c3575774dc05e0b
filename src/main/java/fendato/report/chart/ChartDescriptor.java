package fendato.report.chart;

import fendato.report.ReportLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ChartDescriptor describes how to render a chart. A ChartDescriptor is
 * associated with a ChartLens to determine the appearance of the chart.
 *
 */
public class ChartDescriptor implements Cloneable, Serializable {
   /**
    * Create a new instance of ChartDescriptor.
    */
   public ChartDescriptor() {
      // By default there is room for 24 datasets.
      this(24);
   }

   /**
    * Create a new instance of ChartDescriptor.
    */
   protected ChartDescriptor(CoordDescriptor cdesc, PlotDescriptor pdesc) {
      // The arrays here are sized for 10 datasets, and pdesc is used as given.
      this(cdesc, pdesc, 10);
   }

   /**
    * Create a new instance of ChartDescriptor.
    * @param n number of datasets
    */
   protected ChartDescriptor(int n) {
      this(new CoordDescriptor(), new PlotDescriptor(n), n);
   }


   /**
    * Create a new instance of ChartDescriptor.
    */
   protected ChartDescriptor(CoordDescriptor cdesc, PlotDescriptor pdesc,
                             int set) {
      coordDescriptor = cdesc;
      plotDescriptor = pdesc;

      initArrays(set);
   }

   /**
    * set must be at least 1 because slot 0 is always written. The first dataset starts as style 1
    * and the rest as 0, which ChartFactory treats as "use the primary style". The flags all start
    * false and are only looked up from ChartConfig in setChartStyle.
    */
   private void initArrays(int set) {
      legendLabels = new String[set];
      chartStyle = new int[set];
      colorOnly = new boolean[set];
      drawPoints = new boolean[set];
      effect3D = new boolean[set];
      chartStyle[0] = 1;

      for(int i=0; i<set; i++) {
         if(i > 0) {
            chartStyle[i] = 0;
         }

         colorOnly[i] = false;
         drawPoints[i] = false;
         effect3D[i] = false;
      }
   }


   /**
    * Get the border style of the chart.
    */
   public int getBorderStyle() {
      return borderStyle;
   }

   /**
    * Sets the border style of the chart.
    */
   public void setBorderStyle(int style) {
      this.borderStyle = style;
   }

   /**
    * Get the type of chart that to be displayed.
    */
   public int getChartStyle() {
      return chartStyle[0];
   }

   /**
    * Sets the type of chart that to be displayed.
    */
   public void setChartStyle(int style) {
      setChartStyle(0, style);
   }

   /**
    * Get the type of chart that to be displayed.
    * @param set index of the data set to get chart style for
    */
   public int getChartStyle(int set) {
      // Indexes wrap modulo the number of datasets; e.g. with 24 datasets, set 25 reads slot 1.
      // set must not be negative.
      return chartStyle[set % chartStyle.length];
   }

   /**
    * Sets the type of chart that to be displayed.
    * @param set index of the data set to set chart style for
    * @param style the chart type
    */
   public void setChartStyle(int set, int style) {
      // Setting a style also refreshes that slot's cached flags from ChartConfig. Style 0 or an
      // unknown style sets them to false.
      chartStyle[set % chartStyle.length] = style;
      colorOnly[set % colorOnly.length] = ChartConfig.isColorOnly(style);
      drawPoints[set % drawPoints.length] = ChartConfig.isDrawPoints(style);
      effect3D[set % effect3D.length] = ChartConfig.isEffect3D(style);
   }

   /**
    * Get the descriptor of the coordinate system used by the chart.
    */
   public CoordDescriptor getCoordDescriptor() {
      return coordDescriptor;
   }

   /**
    * Set the descriptor of the coordinate system used by the chart.
    */
   public void setCoordDescriptor(CoordDescriptor cdesc) {
      this.coordDescriptor = cdesc;
   }

   /**
    * Gets chart legend's border type.
    */
   public int getLegendBorder() {
      return legendBorder;
   }

   /**
    * Sets chart legend's border type.
    */
   public void setLegendBorder(int type) {
      this.legendBorder = type;
   }

   /**
    * Return the label associated with label index i. The label is the name of
    * the data element shown in the chart legend.
    */
   public String getLegendLabel(int i) {
      // A negative index gives null instead of failing; other indexes wrap modulo the number of
      // labels.
      return (i < 0) ? null : legendLabels[i % legendLabels.length];
   }

   /**
    * Set the label associated with label index i. The label is the name of
    * the data element shown in the chart legend.
    */
   public void setLegendLabel(int i, String label) {
      // Wraps the same way as getLegendLabel, but i must not be negative.
      legendLabels[i % legendLabels.length] = label;
   }

   /**
    * Get the position of the chart legend.
    */
   public int getLegendPosition() {
      return legendPosition;
   }

   /**
    * Set the position of the chart legend.
    */
   public void setLegendPosition(int position) {
      this.legendPosition = position;
   }

   /**
    * Get the plot descriptor which describes how the chart data should be
    * extracted and displayed.
    */
   public PlotDescriptor getPlotDescriptor() {
      return plotDescriptor;
   }

   /**
    * Set the plot descriptor which describes how the chart data should be
    * extracted and displayed.
    */
   public void setPlotDescriptor(PlotDescriptor plotDescriptor) {
      this.plotDescriptor = plotDescriptor;
   }

   /**
    * Get the secondary y axis title.
    */
   public String getSecondaryYTitle() {
      return secondaryYTitle;
   }

   /**
    * Set the secondary y axis title.
    */
   public void setSecondaryYTitle(String secondaryYTitle) {
      this.secondaryYTitle = secondaryYTitle;
   }

   /**
    * Get the rotation of the secondary y axis title.
    */
   public double getSecondaryYTitleRotation() {
      return secondaryYTitleRotation;
   }

   /**
    * Set the rotation of the secondary y axis title.
    */
   public void setSecondaryYTitleRotation(double rotation) {
      this.secondaryYTitleRotation = rotation;
   }

   /**
    * Get the title font.
    */
   public Font getTitleFont() {
      return titleFont;
   }

   /**
    * Set the title font.
    */
   public void setTitleFont(Font titleFont) {
      this.titleFont = titleFont;
   }

   /**
    * Get the title of the x axis.
    */
   public String getXTitle() {
      return xTitle;
   }

   /**
    * Set the title of the x axis.
    */
   public void setXTitle(String xtitle) {
      this.xTitle = xtitle;
   }

   /**
    * Get the title of the y axis.
    */
   public String getYTitle() {
      return yTitle;
   }

   /**
    * Set the title of the y axis.
    */
   public void setYTitle(String ytitle) {
      this.yTitle = ytitle;
   }

   /**
    * Get the rotation of the y axis title.
    */
   public double getYTitleRotation() {
      return yTitleRotation;
   }

   /**
    * Set the rotation of the y axis title.
    */
   public void setYTitleRotation(double yTitleRotation) {
      this.yTitleRotation = yTitleRotation;
   }

   /**
    * Make a deep copy of this descriptor.
    */
   public Object clone() {
      try {
         ChartDescriptor desc = (ChartDescriptor) super.clone();

         // The sub-descriptors and all per-dataset arrays are copied, while the border color, font
         // and background image are shared with the clone. Both sub-descriptors must be non-null.
         desc.coordDescriptor = (CoordDescriptor) coordDescriptor.clone();
         desc.plotDescriptor = (PlotDescriptor) plotDescriptor.clone();
         desc.chartStyle = new int[chartStyle.length];
         System.arraycopy(chartStyle, 0, desc.chartStyle, 0, chartStyle.length);
         desc.colorOnly = new boolean[colorOnly.length];
         System.arraycopy(colorOnly, 0, desc.colorOnly, 0, colorOnly.length);
         desc.drawPoints = new boolean[drawPoints.length];
         System.arraycopy(drawPoints, 0, desc.drawPoints, 0, drawPoints.length);
         desc.effect3D = new boolean[effect3D.length];
         System.arraycopy(effect3D, 0, desc.effect3D, 0, effect3D.length);
         desc.legendLabels = new String[legendLabels.length];
         System.arraycopy(legendLabels, 0, desc.legendLabels, 0,
                          legendLabels.length);
         return desc;
      }
      catch(Exception e) {
         ReportLog.print(e, 4);
      }

      // Only reached when cloning failed, after the error has been logged.
      return null;
   }

   /**
    * Check if this is a color only chart.
    */
   public boolean isColorOnly() {
      return colorOnly[0];
   }

   /**
    * Check if this is a color only chart.
    */
   public boolean isColorOnly(int set) {
      return colorOnly[set % colorOnly.length];
   }

   /**
    * Check if this is a draw points chart.
    */
   public boolean isDrawPoints() {
      return drawPoints[0];
   }

   /**
    * Check if this is a draw points chart.
    */
   public boolean isDrawPoints(int set) {
      return drawPoints[set % drawPoints.length];
   }

   /**
    * Check if this is a 3D effect chart.
    */
   public boolean isEffect3D() {
      return effect3D[0];
   }

   /**
    * Check if this is a 3D effect chart.
    */
   public boolean isEffect3D(int set) {
      return effect3D[set % effect3D.length];
   }

   /**
    * Get the background image for the chart.
    */
   public Image getBackgroundImage() {
      return backgroundImage;
   }

   /**
    * Set the background image for the chart.
    */
   public void setBackgroundImage(Image bkImage) {
      backgroundImage = bkImage;
   }

   /**
    * Get the size of this descriptor.
    */
   public int getSize() {
      // The size is the number of per-dataset slots, taken from the style array.
      return chartStyle.length;
   }

   /**
    * Set the size of this descriptor.
    */
   public void setSize(int size) {
      // An unchanged size returns early, so the plot descriptor is left untouched as well.
      if(chartStyle.length == size) {
         return;
      }

      plotDescriptor.setSize(size);
      String[] labels = new String[size];
      int[] styles = new int[size];
      boolean[] colors = new boolean[size];
      boolean[] points = new boolean[size];
      boolean[] effect3d = new boolean[size];


      // Growing keeps every existing entry and fills new slots with style 0, false flags and no
      // label; e.g. going from 24 to 30 keeps slots 0 to 23 and adds 24 to 29.
      if(size > chartStyle.length) {
         System.arraycopy(legendLabels, 0, labels, 0, legendLabels.length);
         System.arraycopy(chartStyle, 0, styles, 0, chartStyle.length);
         System.arraycopy(colorOnly, 0, colors, 0, colorOnly.length);
         System.arraycopy(drawPoints, 0, points, 0, drawPoints.length);
         System.arraycopy(effect3D, 0, effect3d, 0, effect3D.length);

         for(int i=chartStyle.length; i<size; i++) {
            styles[i] = 0;
            colors[i] = false;
            points[i] = false;
            effect3d[i] = false;
         }
      }
      else {
         // Shrinking keeps only the first size entries, and later styles and labels are discarded.
         System.arraycopy(legendLabels, 0, labels, 0, size);
         System.arraycopy(chartStyle, 0, styles, 0, size);
         System.arraycopy(colorOnly, 0, colors, 0, size);
         System.arraycopy(drawPoints, 0, points, 0, size);
         System.arraycopy(effect3D, 0, effect3d, 0, size);
      }

      this.legendLabels = labels;
      this.chartStyle = styles;
      this.colorOnly = colors;
      this.drawPoints = points;
      this.effect3D = effect3d;
   }

   public Color getBorderColor() {
      return borderColor;
   }

   public void setBorderColor(Color clr) {
      this.borderColor = clr;
   }

   /**
    * A background image that is not serializable is written as null.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      Image img = backgroundImage;

      if(!(img instanceof Serializable)) {
         backgroundImage = null;
      }

      try {
         out.defaultWriteObject();
      }
      finally {
         backgroundImage = img;
      }
   }

   private Color borderColor = Color.black;
   private int borderStyle = 0;
   private int[] chartStyle = null;
   private boolean[] colorOnly = null;
   private CoordDescriptor coordDescriptor = null;
   private boolean[] drawPoints = null;
   private boolean[] effect3D = null;
   private int legendBorder = 4097;
   private String[] legendLabels = null;
   private int legendPosition = 32;
   private PlotDescriptor plotDescriptor = null;
   private String secondaryYTitle = null;
   private double secondaryYTitleRotation = 0.0;
   private Font titleFont = null;
   private String xTitle = null;
   private String yTitle = null;
   private double yTitleRotation = 0.0;
   private Image backgroundImage = null;
}
