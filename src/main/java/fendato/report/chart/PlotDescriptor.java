package fendato.report.chart;

import fendato.report.Common;
import fendato.report.ReportLog;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Format;
import java.util.ArrayList;

/**
 * Descriptor of a chart plot.
 */
public class PlotDescriptor implements Cloneable, Serializable {
   /**
    * Create a default plot descriptor.
    */
   public PlotDescriptor() {
      // The default descriptor holds 24 series slots; every per-series getter and setter wraps its
      // index modulo this size.
      this(24);
   }

   /**
    * create PlotDescriptor with specified color size.
    */
   protected PlotDescriptor(int size) {
      // create colors
      colors = new Object[size];
      // create line styles
      lineStyles = new int[size];
      // create line widths
      lineWidths = new float[size];
      // create point styles
      pointStyles = new int[size];
      // create bar images
      barImages = new Image[size];
      // create trendlines
      trendlines = new int[size];
      // All six per-series arrays share one length, so the index into one is valid for the others.
      int index = 0;

      // initialize the colors from the Common class.
	  for(int m = 0; index < size; m++) {
		 // Each slot starts from the shared palette in Common, so slot i matches the color Common
		 // hands out for index i.
		 colors[index] = Common.getColor(index);

		// line style.
		lineStyles[index] = 4097;

		// line widths.
		lineWidths[index] = 1.0f;

		// point styles cycle through 11 shapes
		pointStyles[index] = 900 + (m == 11 ? m = 0 : m);

		// New slots carry no bar image and trendline type 0 until a caller sets them.
		barImages[index] = null;
		trendlines[index] = 0;
		// The loop runs on index; m only feeds the point style and resets to 0 at 11, so styles
		// run 900..910 and repeat, e.g. slot 11 gets 900 and slot 12 gets 901.
		index++;
	 }
   }

   /**
    * Check if bars of all series should be treated as one dataset.
    * @return if bars of all series should be treated as one dataset.
    */
   public boolean isBarAsOneDataset() {
      return barAsOneDataset;
   }

   /**
    * Set if bars of all series should be treated as one dataset.
    * @param bool <code>true</code> if bars of all series should be treated as
    * one dataset.
    */
   public void setBarAsOneDataset(boolean bool) {
      this.barAsOneDataset = bool;
   }

   /**
    * Check if a border should be drawn around the bars.
    */
   public boolean isBarBorder() {
      return barBorder;
   }

   /**
    * Set if a border should be drawn around the bars.
    * @param bool <code>true</code> if should have border.
    */
   public void setBarBorder(boolean bool) {
      this.barBorder = bool;
   }

   /**
    * Get the color at the given index.
    * @return the color at the given index.
    */
   public Object getColor(int idx) {
      // The index wraps, so series beyond the array length reuse earlier colors; e.g. with 24
      // slots index 25 returns slot 1. A negative index throws, as Java's % keeps the sign.
      return colors[idx % colors.length];
   }

   /**
    * Set the color at the given index.
    * @param clr the color at the given index.
    */
   public void setColor(int idx, Object clr) {
      // Writes land in the wrapped slot, so setting index 25 overwrites slot 1 as well.
      colors[idx % colors.length] = clr;
      // The flag follows only the last color set: any non-null value that is not a java.awt.Color
      // turns black/white mode on, and setting a Color or null turns it off.
      blackWhite = clr != null && !(clr instanceof Color);
   }

   /**
    * Check if the color should be converted to Black/White/Hollow.
    */
   public boolean isBlackWhite() {
      return blackWhite;
   }

   /**
    * Set if the colors should be converted to black/white.
    */
   public void setBlackWhite(boolean blackWhite) {
      // Only a real change rebuilds the palette, so setting the same value keeps custom colors in
      // place.
      if(blackWhite != this.blackWhite) {
         this.blackWhite = blackWhite;

         // convert colors
         for(int i = 0; i < colors.length; i++) {
            // Switching either way throws away all custom colors and reloads the defaults for
            // every slot, from getPaint in black/white mode and getColor otherwise.
            colors[i] = this.blackWhite ? Common.getPaint(i) : Common.getColor(i);
         }
      }
   }

   /**
    * Return the width of gaps between bars in a stacked bar chart effect.
    */
   public int getGap() {
      return gap;
   }

   /**
    * Set the width of gaps between bars in a stacked bar chart effect.
    * @param w the specified width.
    */
   public void setGap(int w) {
      gap = w;
   }

   /**
    * Get the background grid stroke style.
    */
   public int getGridStyle() {
      return gridStyle;
   }

   /**
    * Set the background grid stroke style.
    * @param style the specified style.
    */
   public void setGridStyle(int style) {
      this.gridStyle = style;
   }

   /**
    * Get the grid or axis line pixel size.
    */
   public int getGridSize() {
      return gridSize;
   }

   /**
    * Set the grid or axis line pixel size.
    * @param gridSize the specified pixel size.
    */
   public void setGridSize(int gridSize) {
      this.gridSize = gridSize;
   }

   /**
    * Return the width between series within the same category
    * in a group bar effect.
    */
   public int getGroupBarGap() {
      return groupBarGap;
   }

   /**
    * Set the width between series within the same category
    * in a group bar effect.
    * @param w the specified width.
    */
   public void setGroupBarGap(int w) {
      groupBarGap = w;
   }

   /**
    * Check if showing leader line.
    */
   public boolean isLeaderLine() {
      return leaderLine;
   }

   /**
    * Set showing leader line.
    * @param leaderLine <code>true</code> to showing leader line,
    * <code>false</code> otherwise.
    */
   public void setLeaderLine(boolean leaderLine) {
      this.leaderLine = leaderLine;
   }

   /**
    * Get the line stroke style at the given index.
    */
   public int getLineStyle(int row) {
      // Same wrap rule as colors; all per-series accessors share this modulo scheme and fail on
      // negative rows.
      row = row % lineStyles.length;
      return lineStyles[row];
   }

   /**
    * Set the line stroke style at the given index.
    * @param style the specified stroke style.
    */
   public void setLineStyle(int row, int style) {
      row = row % lineStyles.length;
      lineStyles[row] = style;
   }

   /**
    * Get the line stroke width at the given index.
    */
   public float getLineWidth(int row) {
      row = row % lineWidths.length;
      return lineWidths[row];
   }

   /**
    * Set the line stroke width at the given index.
    * @param w the specified line stroke width.
    */
   public void setLineWidth(int row, float w) {
      row = row % lineWidths.length;
      lineWidths[row] = w;
   }

   /**
    * Return the maximum width of bars.
    */
   public int getMaxBarWidth() {
      return maxBarWidth;
   }

   /**
    * Set the maximum width of bars.
    */
   public void setMaxBarWidth(int maxBarWidth) {
      this.maxBarWidth = maxBarWidth;
   }

   /**
    * Get the border color of pie plot.
    */
   public Color getPieBorderColor() {
      return pieBorderColor;
   }

   /**
    * Set the border color of pie plot.
    * @param c the specified border color of pie.
    */
   public void setPieBorderColor(Color c) {
      pieBorderColor = c;
   }

   /**
    * Get pie border line style.
    */
   public int getPieBorderLineStyle() {
      return pieBorderLineStyle;
   }

   /**
    * Set pie border line style.
    */
   public void setPieBorderLineStyle(int style) {
      pieBorderLineStyle = style;
   }

   /**
    * Check if a border should be drawn around the plot area.
    */
   public boolean isPlotAreaBorder() {
      return plotAreaBorder;
   }

   /**
    * Set showing border in the plot.
    * @param bool <code>true</code> to showing border, <code>false</code>
    * otherwise.
    */
   public void setPlotAreaBorder(boolean bool) {
      this.plotAreaBorder = bool;
   }

   /**
    * Get the point size.
    */
   public float getPointSize() {
      return pointSize;
   }

   /**
    * Set the point size.
    * @param size the specified point size.
    */
   public void setPointSize(float size) {
      this.pointSize = size;
   }

   /**
    * Get the point style at the given index.
    */
   public int getPointStyle(int row) {
      row = row % pointStyles.length;
      return pointStyles[row];
   }

   /**
    * Set the point style at the given index.
    * @param style the specified point style.
    */
   public void setPointStyle(int row, int style) {
      row = row % pointStyles.length;
      pointStyles[row] = style;
   }

   /**
    * Check if showing percentage in the plot.
    */
   public boolean isShowPercentage() {
      return showPercentage;
   }

   /**
    * Set showing percentage in the plot.
    * @param bool <code>true</code> to showing percentage, <code>false</code>
    * otherwise.
    */
   public void setShowPercentage(boolean bool) {
      this.showPercentage = bool;

      // Percentage and value labels exclude each other; turning one on turns the other off, but
      // turning it off leaves the other alone.
      if(showPercentage) {
         showValue = false;
      }
   }

   /**
    * Check if showing labels in the pie plot.
    */
   public boolean isShowPieLabels() {
      return showPieLabels;
   }

   /**
    * Set showing labels in the pie plot.
    * @param bool <code>true</code> to showing labels, <code>false</code>
    * otherwise.
    */
   public void setShowPieLabels(boolean bool) {
      this.showPieLabels = bool;
   }

   /**
    * Check if showing value in the plot.
    */
   public boolean isShowValue() {
      return showValue;
   }

   /**
    * Set showing value in the plot.
    * @param bool <code>true</code> to showing value, <code>false</code>
    * otherwise.
    */
   public void setShowValue(boolean bool) {
      this.showValue = bool;

      // Mirror of setShowPercentage: enabling values clears the percentage flag.
      if(showValue) {
         showPercentage = false;
      }
   }

   /**
    * Returns the format used to display values when #setShowValue() is true.
    * @return The value format (possibly <code>null</code>).
    */
   public Format getValueFormat() {
      return valueFormat;
   }

   /**
    * Sets the format used to display values when #setShowValue() is true.
    * @param format The value format (<code>null</code> permitted).
    */
   public void setValueFormat(Format format) {
      this.valueFormat = format;
   }

   /**
    * Get label offset of value.
    */
   public int getValueLabelOffset() {
      return valueLabelOffset;
   }

   /**
    * Set label offset of value.
    * @param off the specified label offset to be set.
    */
   public void setValueLabelOffset(int off) {
      valueLabelOffset = off;
   }

   /**
    * Get vertical grid style.
    */
   public int getVerticalGridStyle() {
      return verticalGridStyle;
   }

   /**
    * Set vertical grid style.
    */
   public void setVerticalGridStyle(int style) {
      verticalGridStyle = style;
   }

   /**
    * Check if draw border around plot area.
    */
   public boolean isDrawBorder() {
      // Reads plotAreaBorder, not drawBorder, so the two setters for the border share one visible
      // state.
      return isPlotAreaBorder();
   }

   /**
    * Set draw border around plot area.
    * @param bool <code>true</code> to draw border around plot area,
    * <code>false</code> otherwise.
    */
   public void setDrawBorder(boolean bool) {
      // drawBorder is stored but no getter here reads it; the plot area border flag is what the
      // getter returns.
      this.drawBorder = bool;
      setPlotAreaBorder(bool);
   }

   /**
    * Get the image associated with the bar at the given index.
    * @param row the specified image index.
    */
   public Image getBarImage(int row) {
      row = row % barImages.length;
      return barImages[row];
   }

   /**
    * Set the image associated with the bar at the given index.
    * @param row the specified image index.
    * @param image the specified image of an associated bar.
    */
   public void setBarImage(int row, Image image) {
      row = row % barImages.length;
      barImages[row] = image;
   }

   /**
    * Change size of color array.
    * @param size size of color array.
    */
   protected void setSize(int size) {
      // Same size leaves the arrays untouched, keeping their custom values.
      if(size == colors.length) {
         return;
      }

      // clone color array.
      Object[] arr1 = new Object[size];
      int[] arr2 = new int[size];
      float[] arr3 = new float[size];
      int[] arr4 = new int[size];
      Image[] arr5 = new Image[size];
      int[] arr6 = new int[size];

      // Growing keeps the existing slots and fills the new ones with defaults; shrinking drops the
      // slots past the new size.
      if(colors.length < size) {
         // Every copy uses colors.length, which relies on all six arrays having the same length.
         System.arraycopy(colors, 0, arr1, 0, colors.length);
         System.arraycopy(lineStyles, 0, arr2, 0, colors.length);
         System.arraycopy(lineWidths, 0, arr3, 0, colors.length);
         System.arraycopy(pointStyles, 0, arr4, 0, colors.length);
         System.arraycopy(barImages, 0, arr5, 0, colors.length);
         System.arraycopy(trendlines, 0, arr6, 0, colors.length);
         int index = colors.length;
         // Here m starts at the old length modulo 11, so the point styles continue the 900..910
         // cycle the constructor began.
         for(int m = colors.length % 11; index < size; m++) {
            // initialize the colors from the Common class.
            arr1[index] = Common.getColor(index);

            // line style.
            arr2[index] = 4097;

            // line widths.
            arr3[index] = 1.0f;

            // point styles.
            arr4[index] = 900 + (m == 11 ? m = 0 : m);

            arr5[index] = null;
            arr6[index] = 0;
            index++;
         }
      }
      else if(colors.length > size) {
         System.arraycopy(colors, 0, arr1, 0, size);
         System.arraycopy(lineStyles, 0, arr2, 0, size);
         System.arraycopy(lineWidths, 0, arr3, 0, size);
         System.arraycopy(pointStyles, 0, arr4, 0, size);
         System.arraycopy(barImages, 0, arr5, 0, size);
         System.arraycopy(trendlines, 0, arr6, 0, size);
      }

      // reassign arrays.
      colors = arr1;
      lineStyles = arr2;
      lineWidths = arr3;
      pointStyles = arr4;
      barImages = arr5;
      trendlines = arr6;
   }

   /**
    * Clone this descriptor.
    */
   public Object clone() {
      try {
         // The shallow clone would share the arrays and the target list with the source, so each
         // one is copied below to keep edits apart. The Image and target elements themselves are
         // still shared.
         PlotDescriptor plot = (PlotDescriptor) super.clone();

         plot.barImages = new Image[barImages.length];
         System.arraycopy(barImages, 0, plot.barImages, 0, barImages.length);

         plot.colors = new Object[colors.length];
         System.arraycopy(colors, 0, plot.colors, 0, colors.length);

         plot.lineStyles = new int[lineStyles.length];
         System.arraycopy(lineStyles, 0, plot.lineStyles, 0, lineStyles.length);

         plot.lineWidths = new float[lineWidths.length];
         System.arraycopy(lineWidths, 0, plot.lineWidths, 0, lineWidths.length);

         plot.pointStyles = new int[pointStyles.length];
         System.arraycopy(pointStyles, 0, plot.pointStyles, 0, pointStyles.length);

         plot.targets = new ArrayList<>(targets);

         plot.trendlines = new int[trendlines.length];
         System.arraycopy(trendlines, 0, plot.trendlines, 0, trendlines.length);

         return plot;
      }
      catch(Exception ex) {
         // Any failure is logged and null is returned, so callers must handle a null clone.
         ReportLog.print(ex, 4);
      }

      return null;
   }

   /**
    * Get the trendline type of specified series.
    * @param row the specified series.
    */
   public int getTrendline(int row) {
      row = row % trendlines.length;
      return trendlines[row];
   }

   /**
    * Set the trendline type of specified series.
    * @param row the specified series.
    * @param type the trendline type.
    */
   public void setTrendline(int row, int type) {
      row = row % trendlines.length;
      trendlines[row] = type;
   }

   /**
    * Check if trendlines should be painted behind the bar.
    */
   public boolean isBackgroundPlotOnly() {
      return backgroundPlotOnly;
   }

   /**
    * Set if the trendline should be painted behind the bar.
    */
   public void setBackgroundPlotOnly(boolean onlyPlot) {
      backgroundPlotOnly = onlyPlot;
   }

   /**
    * Get count of chart targets.
    */
   public int getTargetCount() {
      return targets.size();
   }

   /**
    * Get the specified chart target.
    */
   public ChartTarget getTargetAt(int index) {
      // Targets is a raw list; anything that is not a ChartTarget makes this cast throw.
      return (ChartTarget) targets.get(index);
   }

   /**
    * Add a chart target.
    */
   public void addTarget(ChartTarget target) {
      targets.add(target);
   }

   /**
    * Remove a chart target.
    */
   public void removeTarget(ChartTarget target) {
      // Removes the first entry equal to target; no error if it is absent.
      targets.remove(target);
   }

   /**
    * Clear all chart targets.
    */
   public void clearTargets() {
      targets.clear();
   }

   /**
    * Get label rotation of value.
    */
   public double getValueRotation() {
      return valueRotation;
   }

   /**
    * Set label rotation of value.
    * @param rot the specified label rotation to be set.
    */
   public void setValueRotation(double rot) {
      valueRotation = rot;
   }

   /**
    * A bar image that is not serializable is written as null.
    */
   private void writeObject(ObjectOutputStream out) throws IOException {
      Image[] images = barImages;

      barImages = (Image[]) images.clone();

      for(int i = 0; i < barImages.length; i++) {
         if(!(barImages[i] instanceof Serializable)) {
            barImages[i] = null;
         }
      }

      try {
         out.defaultWriteObject();
      }
      finally {
         barImages = images;
      }
   }

   /** flag to treate bars of all series as one dataset */
   private boolean barAsOneDataset = false;
   /** flag if show bar borders. default false */
   private boolean barBorder = false;
   /** color array */
   private Object[] colors = null;
   /** stack bar gap size */
   private int gap = 2;
   /** the grid stroke style */
   private int gridStyle = 4113;
   /** grid size */
   private int gridSize = 20;
   /** Distance between bars. */
   private int groupBarGap = 0;
   /** flag showing leader line */
   private boolean leaderLine = false;
   /** parameters for line charts */
   private int[] lineStyles = null;
   /**
    * Holds one width per series, parallel to lineStyles.
    */
   private float[] lineWidths = null;
   /** maximum width of bars */
   private int maxBarWidth = 50;
   /** pie border color. */
   private Color pieBorderColor = Color.black;
   /** border line style of pie. **/
   private int pieBorderLineStyle = 0;
   /** flag border property */
   private boolean plotAreaBorder = false;
   /** point parameter for scatter charts */
   private float pointSize = 6.0f;
   /** point style parameter for charts */
   private int[] pointStyles = null;
   /** showing percentage in plot */
   private boolean showPercentage = false;
   /** showing pie labels */
   private boolean showPieLabels = true;
   /** showing value in plot */
   private boolean showValue = false;
   /** used to display values when #showValue is true. */
   private Format valueFormat = null;
   /** label offset of value */
   private int valueLabelOffset = 3;
   /** vertical grid style */
   private int verticalGridStyle = 0;
   /** flag show border */
   private boolean drawBorder = false;
   /** image for vbar/hbar */
   private Image[] barImages = null;
   /** trendlines */
   private int[] trendlines = null;
   /** flag showing trend only at back layer */
   private boolean backgroundPlotOnly = false;
   /** chart targets **/
   private ArrayList targets = new ArrayList();
   /** label rotation of value */
   private double valueRotation = 0d;
   /** flag for color conversion */
   private boolean blackWhite = false;
}
