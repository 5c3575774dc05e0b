package fendato.report.internal;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ChartPainter;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.TableLens;
import fendato.report.chart.ChartDescriptor;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ChartOption;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.chart50.ChartPainter50;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.info.ChartElementInfo;
import fendato.report.internal.info.ElementInfo;
import fendato.report.internal.info.GroupableInfo;
import fendato.report.lens.ChartTable;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.TableChartLens;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.text.Format;

/**
 * Report chart element.
 *
 */
public class ChartElementDef extends PainterElementDef
   implements ChartElement, Tabular, Groupable, BindableElement
{
   /**
    * Create a chart element.
    */
   public ChartElementDef() {
   }

   /**
    * Create a chart element.
    * @param report report sheet.
    * @param chart chart lens.
    */
   public ChartElementDef(ReportSheet report, ChartLens chart) {
      super(report, null);

      init(report, chart);
   }

   /**
    * Create a chart element.
    * @param report report sheet.
    * @param chart chart lens.
    * @param x X location in points.
    * @param y Y location in points.
    */
   public ChartElementDef(ReportSheet report, ChartLens chart,
                          double x, double y)
   {
      super(report, null, x, y);

      init(report, chart);
   }

   /**
    * Create a chart element of type chart style.
    */
   public ChartElementDef(ReportSheet report) {
      // Style 5 is the default style for a new chart.
      this(report, 5);
   }

   /**
    * Create a chart element of type chart style.
    */
   public ChartElementDef(ReportSheet report, int chartStyle) {
      // Starts with a one-row, six-column default lens, so a new chart has data to paint before
      // any binding is set.
      this(report, new DefaultChartLens(1, 6));
      getChartDescriptor().setChartStyle(chartStyle);
   }

   /**
    * Create instance of the element info object.
    */
   protected ElementInfo createElementInfo() {
      return new ChartElementInfo();
   }

   private void init(ReportSheet report, ChartLens chart) {
      this.chart = chart;

      // Each element gets its own copy of the report-wide chart descriptor, so later changes to
      // this element do not affect other charts or the report default.
      setChartDescriptor(
         (report.chartinfo != null) ? (ChartDescriptor)
            report.chartinfo.clone() : new ChartDescriptor());

      // Formats are applied before setChart, which creates the painter from this lens and so
      // already finds the labels formatted.
      if(chart instanceof TableChartLens) {
         applyFormats((TableChartLens) chart);
      }

      setChart(chart);
   }

   /**
    * Check whether this element is embedded in vs aside of its location.
    * @return true if embedded, false otherwise.
    */
   public boolean isEmbedded() {
      return embed;
   }

   /**
    * Set whether this element is embedded in vs aside of its location.
    * @param embed <tt>true</tt> if embedded, <tt>false</tt> otherwise.
    */
   public void setEmbedded(boolean embed) {
      this.embed = embed;
   }

   /**
    * Get the table lens of the chart.
    * @return table lens.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the table lens for the chart.
    * @param table table lens.
    */
   public void setTable(TableLens table) {
      setData(table);
   }

   /**
    * Set the table data of the chart.
    */
   public void setData(TableLens table) {
      // Setting a table clears the direct chart lens, so getChart rebuilds the lens from this
      // table through the binding filters.
      this.table = table;
      this.chart = null;
      // The cached filter result belongs to the previous data and has to be dropped before
      // getChart is called on the next line.
      resetFilter();
      // getChart is evaluated here, so the filter runs at once and the painter is given the
      // filtered, formatted lens.
      setPainter(createPainter(getChart(), this, getChartDescriptor()));
   }

   /**
    * Set the chart lens for the chart.
    * @param chart chart lens.
    */
   public void setChart(ChartLens chart) {
      // A chart lens and a table never both drive the element; setting one clears the other.
      this.chart = chart;
      this.table = null;
      // The cache must be cleared first, or getChart would keep returning the lens built from the
      // old data.
      resetFilter();
      setPainter(createPainter(chart, this, getChartDescriptor()));
   }

   /**
    * Get the chart lens of the chart.
    * @return chart lens.
    */
   public ChartLens getChart() {
      // Returns the cached lens when there is one, so every caller between two resets sees the
      // same object with the same filters and formats applied.
      if(topchart != null) {
         return topchart;
      }

      // A lens set directly through setChart takes precedence and is used as is, with no binding
      // filter applied to it.
      if(chart != null) {
         topchart = chart;
      }
      else if(table != null) {
         // The filtered table is kept separately from the chart lens, so a lens built from the
         // cached table reuses the filter result instead of running the filter again.
         if(toptable == null) {
            toptable = applyFilters(table);
         }

         // Formats are applied to every new wrapper lens, so a binding label format or an X axis
         // format reaches charts built from table data.
         TableChartLens chart = new TableChartLens(toptable);
         applyFormats(chart);
         topchart = chart;
      }

      // Returns null when neither a chart lens nor a table has been set.
      return topchart;
   }

   public void evaluate() {
      super.evaluate();

      // Applied again after a script runs, because the script may have changed the binding option
      // or the axis format that applyFormats reads.
      if(getScript() != null && getChart() instanceof TableChartLens) {
         applyFormats((TableChartLens) getChart());
      }
   }

   private void applyFormats(TableChartLens chart) {
      // Assumes the binding option of a chart binding is always a ChartOption; any other type
      // throws ClassCastException here.
      if(getBindingAttr() != null) {
         ChartOption option = (ChartOption) getBindingAttr().getBindingOption();
         chart.setLabelFormat(option.getLabelFormat());
         chart.setDatasetLabelFormat(option.getDatasetLabelFormat());
      }

      // When an X axis format is set it is applied last, so it overrides the binding label format.
      if(getChartDescriptor().getCoordDescriptor().getXAxisFormat() != null) {
         chart.setLabelFormat(
            getChartDescriptor().getCoordDescriptor().getXAxisFormat());
      }
   }

   /**
    * Get the chart descriptor.
    * @return chart descriptor.
    */
   public ChartDescriptor getChartDescriptor() {
      return ((ChartElementInfo) einfo).getChartDescriptor();
   }

   /**
    * Set the chart descriptor.
    * @param descriptor chart descriptor.
    */
   public void setChartDescriptor(ChartDescriptor descriptor) {
      ((ChartElementInfo) einfo).setChartDescriptor(descriptor);
      // The painter is rebuilt from the chart field, not from getChart, so for a table-bound
      // element it gets a null lens until setData or setChart runs again.
      setPainter(createPainter(chart, this, getChartDescriptor()));
   }

   /**
    * Get the string representation of this chart element.
    * @return string representation of the element.
    */
   public String toString() {
      return getID() + " [" + Catalog.getString(getType()) + "]";
   }

   /**
    * Get the element type name of this element.
    */
   public String getType() {
      return "Chart";
   }

   /**
    * Create a duplicate of this element.
    * @return Object a clone of this element.
    */
   public Object clone() {
      ChartElementDef obj = (ChartElementDef) super.clone();

      // A table-bound clone has no chart lens of its own, so the current filtered lens is
      // installed first; otherwise the clone call below would throw a NullPointerException.
      if(obj.chart == null) {
         obj.setChart(getChart());
      }

      // The clone gets its own copy of the lens, so changes to the copy do not reach this
      // element's chart.
      obj.chart = (ChartLens) obj.chart.clone();
      obj.resetFilter();

      // The painter copied by super.clone would still point to this element and its lens, so a new
      // painter is built for the clone.
      obj.setPainter(createPainter(obj.chart, obj, obj.getChartDescriptor()));
      return obj;
   }

   /**
    * Set binding attribute.
    */
   public void setBindingAttr(BindingAttr attr) {
      ((ChartElementInfo) einfo).setBindingAttr(attr);
      // A new binding can change the filter and formats, so the cached result is dropped.
      resetFilter();

      // A bound table is run through setData again to re-filter it and rebuild the painter; a
      // directly set chart lens is left as it is.
      if(table != null) {
         setData(table);
      }
   }

   /**
    * Get binding attribute.
    */
   public BindingAttr getBindingAttr() {
      return ((ChartElementInfo)einfo).getBindingAttr();
   }

   /**
    * Set data view attribute.
    * @param attr data view attr.
    */
   public void setDataViewAttr(DataViewAttr attr) {
      ((ChartElementInfo) einfo).setDataViewAttr(attr);
   }

   /**
    * Get data view attribute.
    * @return data view attr.
    */
   public DataViewAttr getDataViewAttr() {
      return ((ChartElementInfo) einfo).getDataViewAttr();
   }

   /**
    * Check if this groupable is adhoc enabled (has the adhoc tool handles).
    * @return true if adhoc enabled, false otherwise.
    */
   public boolean isAdhocEnabled() {
      return ((GroupableInfo) einfo).isAdhocEnabled();
   }

   /**
    * Set whether this groupable is adhoc enabled (has the adhoc tool handles).
    * @param adhocEnabled <tt>true</tt> if adhoc enabled, <tt>false</tt> if not.
    */
   public void setAdhocEnabled(boolean adhocEnabled) {
      ((GroupableInfo) einfo).setAdhocEnabled(adhocEnabled);
   }

   /**
    * Apply the binding filters to the table.
    */
   private TableLens applyFilters(TableLens table) {
      if(getBindingAttr() != null) {
         TableLens chartable = table;
         // The filter always replaces the incoming table, even when it returns the same rows.
         table = getBindingAttr().createFilter(table, getReport(), 3);

         // at design time, keep the sample chart table when the filter
         // yields no rows
         if(table.getRowCount() == 0 && chartable instanceof ChartTable &&
            getReport().isDesignTime())
         {
            table = chartable;
         }
      }

      return table;
   }

   /**
    * Get the summary attribute.
    * @return summary attribute.
    */
   public SummaryAttr getSummaryAttr() {
      return getBindingAttr() == null ?
         null : getBindingAttr().getSummaryAttr();
   }

   /**
    * Check if source is blank.
    */
   public boolean isSourceBlank() {
      SourceAttr attr = getSourceAttr();
      return attr == null || attr.isBlank();
   }

   /**
    * Get the source attribute.
    * @return source attribute.
    */
   public SourceAttr getSourceAttr() {
      return getBindingAttr() == null ?
         null : getBindingAttr().getSourceAttr();
   }

   /**
    * Set background image location.
    */
   public void setBackgroundImageLocation(ImageLocation bgImage) {
      this.bgImage = bgImage;
      ChartDescriptor chartDescriptor = getChartDescriptor();

      if(this.bgImage == null) {
         if(chartDescriptor != null) {
            chartDescriptor.setBackgroundImage(null);
         }
      }
      else {
         // When there is no descriptor, one is created so the image has somewhere to be stored.
         if(chartDescriptor == null) {
            chartDescriptor = new ChartDescriptor();
            setChartDescriptor(chartDescriptor);
         }

         // The old image is cleared first, so it does not remain when loading the new one fails.
         chartDescriptor.setBackgroundImage(null);

         try {
            // The image was just cleared, so the second condition always holds and the image is
            // loaded whether or not it exists.
            if(bgImage.isImageExisting() ||
               chartDescriptor.getBackgroundImage() == null)
            {
               chartDescriptor.setBackgroundImage(bgImage.getImage());
            }
         }
         catch(Exception e) {
            ReportLog.print(e, 4);
         }
      }
   }

   /**
    * Get background image location.
    */
   public ImageLocation getBackgroundImageLocation() {
      return bgImage;
   }

   /**
    * Reset the cache of filter result.
    */
   private void resetFilter() {
      topchart = null;
      toptable = null;
   }

   /**
    * Get chart style.
    */
   public int getStyle() {
      return getChartDescriptor().getChartStyle();
   }

   /**
    * Set chart style.
    */
   public void setStyle(int style) {
      getChartDescriptor().setChartStyle(style);
   }

   /**
    * Get maximum value.
    */
   public Number getMaximum() {
      return getChartDescriptor().getCoordDescriptor().getMaximum();
   }

   /**
    * Set maximum value.
    */
   public void setMaximum(Number val) {
      getChartDescriptor().getCoordDescriptor().setMaximum(val);
   }

   /**
    * Get minimum value.
    */
   public Number getMinimum() {
      return getChartDescriptor().getCoordDescriptor().getMinimum();
   }

   /**
    * Set minimum value.
    */
   public void setMinimum(Number val) {
      getChartDescriptor().getCoordDescriptor().setMinimum(val);
   }

   /**
    * Get increment value.
    */
   public Number getIncrement() {
      return getChartDescriptor().getCoordDescriptor().getIncrement();
   }

   /**
    * Set increment value.
    */
   public void setIncrement(Number val) {
      getChartDescriptor().getCoordDescriptor().setIncrement(val);
   }

   /**
    * Get minor increment value.
    */
   public Number getMinorIncrement() {
      return getChartDescriptor().getCoordDescriptor().getMinorIncrement();
   }

   /**
    * Set minor increment value.
    */
   public void setMinorIncrement(Number val) {
      getChartDescriptor().getCoordDescriptor().setMinorIncrement(val);
   }

   /**
    * Get gap of bar chart.
    */
   public int getGap() {
      return getChartDescriptor().getPlotDescriptor().getGap();
   }

   /**
    * Set gap of bar chart.
    */
   public void setGap(int gap) {
      getChartDescriptor().getPlotDescriptor().setGap(gap);
   }

   /**
    * Get X title.
    */
   public String getXTitle() {
      return getChartDescriptor().getXTitle();
   }

   /**
    * Set X title.
    */
   public void setXTitle(String title) {
      getChartDescriptor().setXTitle(title);
   }

   /**
    * Get Y title.
    */
   public String getYTitle() {
      return getChartDescriptor().getYTitle();
   }

   /**
    * Set Y title.
    */
   public void setYTitle(String title) {
      getChartDescriptor().setYTitle(title);
   }

   /**
    * Get title font.
    */
   public Font getTitleFont() {
      return getChartDescriptor().getTitleFont();
   }

   /**
    * Set title font.
    */
   public void setTitleFont(Font font) {
      getChartDescriptor().setTitleFont(font);
   }

   /**
    * Get grid style.
    */
   public int getGridStyle() {
      return getChartDescriptor().getPlotDescriptor().getGridStyle();
   }

   /**
    * Set grid style.
    */
   public void setGridStyle(int style) {
      getChartDescriptor().getPlotDescriptor().setGridStyle(style);
   }

   /**
    * Get border style.
    */
   public int getBorderStyle() {
      return getChartDescriptor().getBorderStyle();
   }

   /**
    * Set border style.
    */
   public void setBorderStyle(int style) {
      getChartDescriptor().setBorderStyle(style);
   }

   /**
    * Get border color.
    */
   public Color getBorderColor() {
      return getChartDescriptor().getBorderColor();
   }

   /**
    * Set border color.
    */
   public void setBorderColor(Color color) {
      getChartDescriptor().setBorderColor(color);
   }

   /**
    * Check whether show value.
    */
   public boolean isShowValue() {
      return getChartDescriptor().getPlotDescriptor().isShowValue();
   }

   /**
    * Set whether show value.
    */
   public void setShowValue(boolean show) {
      getChartDescriptor().getPlotDescriptor().setShowValue(show);
   }

   /**
    * Get data precision.
    */
   public int getPrecision() {
      return getChartDescriptor().getCoordDescriptor().getPrecision();
   }

   /**
    * Set data precision.
    */
   public void setPrecision(int p) {
      getChartDescriptor().getCoordDescriptor().setPrecision(p);
   }

   /**
    * Get legend position.
    */
   public int getLegendPosition() {
      return getChartDescriptor().getLegendPosition();
   }

   /**
    * Set legend position.
    */
   public void setLegendPosition(int pos) {
      getChartDescriptor().setLegendPosition(pos);
   }

   /**
    * Set value format.
    */
   public void setValueFormat(Format fmt) {
      getChartDescriptor().getPlotDescriptor().setValueFormat(fmt);
   }

   /**
    * Get value format.
    */
   public Format getValueFormat() {
      return getChartDescriptor().getPlotDescriptor().getValueFormat();
   }

   /**
    * Set secondary Y axis format.
    */
   public void setSecondaryYAxisFormat(Format fmt) {
      getChartDescriptor().getCoordDescriptor().setSecondaryYAxisFormat(fmt);
   }

   /**
    * Get secondary Y axis format.
    */
   public Format getSecondaryYAxisFormat() {
      return getChartDescriptor().getCoordDescriptor().getSecondaryYAxisFormat();
   }

   /**
    * Set Y axis format.
    */
   public void setYAxisFormat(Format fmt) {
      getChartDescriptor().getCoordDescriptor().setYAxisFormat(fmt);
   }

   /**
    * Get Y axis format.
    */
   public Format getYAxisFormat() {
      return getChartDescriptor().getCoordDescriptor().getYAxisFormat();
   }

   /**
    * Set line width.
    */
   public void setLineWidth(float width) {
      // The width is set for every dataset in the descriptor, while getLineWidth reads only
      // dataset 0 and so reports the shared value.
      for(int i = 0; i < getChartDescriptor().getSize(); i++) {
         getChartDescriptor().getPlotDescriptor().setLineWidth(i, width);
      }
   }

   /**
    * Get line width.
    */
   public float getLineWidth() {
      return getChartDescriptor().getPlotDescriptor().getLineWidth(0);
   }

   /**
    * Set point size.
    */
   public void setPointSize(float size) {
      getChartDescriptor().getPlotDescriptor().setPointSize(size);
   }

   /**
    * Get point size.
    */
   public float getPointSize() {
      return getChartDescriptor().getPlotDescriptor().getPointSize();
   }

   public void setXLabelRotation(double rotation) {
      getChartDescriptor().getCoordDescriptor().setXLabelRotation(rotation);
   }

   public double getXLabelRotation() {
      return getChartDescriptor().getCoordDescriptor().getXLabelRotation();
   }

   public void setYLabelRotation(double rotation) {
      getChartDescriptor().getCoordDescriptor().setYLabelRotation(rotation);
   }

   public double getYLabelRotation() {
      return getChartDescriptor().getCoordDescriptor().getYLabelRotation();
   }

   /**
    * Set whether to show border for bar.
    */
   public void setBarBorder(boolean isBar) {
      getChartDescriptor().getPlotDescriptor().setBarBorder(isBar);
   }

   /**
    * Check if show border for bar.
    */
   public boolean isBarBorder() {
      return getChartDescriptor().getPlotDescriptor().isBarBorder();
   }

   /**
    * Set across width of bar chart in points.
    */
   public void setMaxBarWidth(int width) {
      getChartDescriptor().getPlotDescriptor().setMaxBarWidth(width);
   }

   /**
    * Get across width of bar chart in points.
    */
   public int getMaxBarWidth() {
      return getChartDescriptor().getPlotDescriptor().getMaxBarWidth();
   }

   /**
    * Set the first dataset for secondary Y axis.
    * @param i index of first dataset for secondary Y axis.
    */
   public void setFirstDatasetOfSecondaryAxis(int i) {
      getChartDescriptor().getCoordDescriptor().setFirstDatasetOfSecondaryAxis(i);
   }

   /**
    * Get the first dataset for secondary Y axis.
    * @return index of first dataset for secondary Y axis.
    */
   public int getFirstDatasetOfSecondaryAxis() {
      return getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
   }

   /**
    * Get the grid style of the plot in vertical direction.
    * @return grid style.
    */
   public int getVerticalGridStyle() {
      return getChartDescriptor().getPlotDescriptor().getVerticalGridStyle();
   }

   /**
    * Set the grid style of the plot in vertical direction.
    * @param type grid style.
    */
   public void setVerticalGridStyle(int type) {
      getChartDescriptor().getPlotDescriptor().setVerticalGridStyle(type);
   }

   /**
    * Get axis line style.
    * @return axis line style.
    */
   public int getAxisLineStyle() {
      return getChartDescriptor().getCoordDescriptor().getAxisLineStyle();
   }

   /**
    * Set axis line style.
    * @param style axis line style.
    */
   public void setAxisLineStyle(int style) {
      getChartDescriptor().getCoordDescriptor().setAxisLineStyle(style);
   }

   /**
    * Check if the primary Y axis is log scale.
    * @return <tt>true</tt> if log scale, <tt>false</tt> otherwise.
    */
   public boolean isLogarithmicYScale() {
      return getChartDescriptor().getCoordDescriptor().isLogarithmicYScale();
   }

   /**
    * Set whether the primary Y axis is log scale.
    * @param b <tt>true</tt> if log scale, <tt>false</tt> otherwise.
    */
   public void setLogarithmicYScale(boolean b) {
      getChartDescriptor().getCoordDescriptor().setLogarithmicYScale(b);
   }

   /**
    * Check if the secondary Y axis is log scale.
    * @return <tt>true</tt> if log scale, <tt>false</tt> otherwise.
    */
   public boolean isSecondaryLogarithmicYScale() {
      return getChartDescriptor().getCoordDescriptor().isSecondaryLogarithmicYScale();
   }

   /**
    * Set whether the secondary Y axis is log scale.
    * @param b <tt>true</tt> if log scale, <tt>false</tt> otherwise.
    */
   public void setSecondaryLogarithmicYScale(boolean b) {
      getChartDescriptor().getCoordDescriptor().setSecondaryLogarithmicYScale(b);
   }

   /**
    * Get maximum value of secondary Y coordinate.
    * @return number of maximum of secondary Y coordinate.
    */
   public Number getSecondaryMaximum() {
      return getChartDescriptor().getCoordDescriptor().getSecondaryMaximum();
   }

   /**
    * Set maximum value of secondary Y coordinate.
    * @param nmax number of maximum of secondary Y coordinate.
    */
   public void setSecondaryMaximum(Number nmax) {
      getChartDescriptor().getCoordDescriptor().setSecondaryMaximum(nmax);
   }

   /**
    * Get minimum value of secondary Y coordinate.
    * @return number of minimum of secondary Y coordinate.
    */
   public Number getSecondaryMinimum() {
      return getChartDescriptor().getCoordDescriptor().getSecondaryMinimum();
   }

   /**
    * Set minimum value of secondary Y coordinate.
    * @param nmin number of minimum of secondary Y coordinate.
    */
   public void setSecondaryMinimum(Number nmin) {
      getChartDescriptor().getCoordDescriptor().setSecondaryMinimum(nmin);
   }

   /**
    * Get increment value of secondary Y coordinate.
    * @return number of increment of secondary Y coordinate.
    */
   public Number getSecondaryIncrement() {
      return getChartDescriptor().getCoordDescriptor().getSecondaryIncrement();
   }

   /**
    * Set increment value of secondary Y coordinate.
    * @param ninc number of increment of secondary Y coordinate.
    */
   public void setSecondaryIncrement(Number ninc) {
      getChartDescriptor().getCoordDescriptor().setSecondaryIncrement(ninc);
   }

   /**
    * Get minor increment value of secondary Y coordinate.
    * @return number of minor increment of secondary Y coordinate.
    */
   public Number getSecondaryMinorIncrement() {
      return getChartDescriptor().getCoordDescriptor().getSecondaryMinorIncrement();
   }

   /**
    * Set minor increment value of secondary Y coordinate.
    * @param nminorInc number of minor increment of secondary Y coordinate.
    */
   public void setSecondaryMinorIncrement(Number nminorInc) {
      getChartDescriptor().getCoordDescriptor().setSecondaryMinorIncrement(nminorInc);
   }

   /**
    * Get secondary Y title.
    * @return name of secondary Y title.
    */
   public String getSecondaryYTitle() {
      return getChartDescriptor().getSecondaryYTitle();
   }

   /**
    * Set secondary Y title.
    * @param sYTitle name of secondary Y title.
    */
   public void setSecondaryYTitle(String sYTitle) {
      getChartDescriptor().setSecondaryYTitle(sYTitle);
   }

   /**
    * Get maximum value of X coordinate.
    * @return number of maximum of X coordinate.
    */
   public Number getXMaximum() {
      return getChartDescriptor().getCoordDescriptor().getXMaximum();
   }

   /**
    * Set maximum value of X coordinate.
    * @param nmax number of maximum of X coordinate.
    */
   public void setXMaximum(Number nmax) {
      getChartDescriptor().getCoordDescriptor().setXMaximum(nmax);
   }

   /**
    * Get minimum value of X coordinate.
    * @return number of minimum of X coordinate.
    */
   public Number getXMinimum() {
      return getChartDescriptor().getCoordDescriptor().getXMinimum();
   }

   /**
    * Set minimum value of X coordinate.
    * @param nmin number of minimum of X coordinate.
    */
   public void setXMinimum(Number nmin) {
      getChartDescriptor().getCoordDescriptor().setXMinimum(nmin);
   }

   /**
    * Get increment value of X coordinate.
    * @return number of increment of X coordinate.
    */
   public Number getXIncrement() {
      return getChartDescriptor().getCoordDescriptor().getXIncrement();
   }

   /**
    * Set increment value of X coordinate.
    * @param ninc number of increment of X coordinate.
    */
   public void setXIncrement(Number ninc) {
      getChartDescriptor().getCoordDescriptor().setXIncrement(ninc);
   }

   /**
    * Get minor increment of X coordinate.
    * @return number of minor increment of X coordinate.
    */
   public Number getXMinorIncrement() {
      return getChartDescriptor().getCoordDescriptor().getXMinorIncrement();
   }

   /**
    * Set minor increment value of X coordinate.
    * @param nminorInc number of minor increment of X coordinate.
    */
   public void setXMinorIncrement(Number nminorInc) {
      getChartDescriptor().getCoordDescriptor().setXMinorIncrement(nminorInc);
   }

   /**
    * Check if the X axis is log scale.
    * @return <tt>true</tt> if log scale, <tt>false</tt> otherwise.
    */
   public boolean isLogarithmicXScale() {
      return getChartDescriptor().getCoordDescriptor().isLogarithmicXScale();
   }

   /**
    * Set whether the X axis is log scale.
    * @param b <tt>true</tt> if log scale, <tt>false</tt> otherwise.
    */
   public void setLogarithmicXScale(boolean b) {
      getChartDescriptor().getCoordDescriptor().setLogarithmicXScale(b);
   }

   /**
    * Set the format for formatter axis of number.
    * @param fmt the specified format.
    */
   public void setXAxisFormat(Format fmt) {
      getChartDescriptor().getCoordDescriptor().setXAxisFormat(fmt);
   }

   /**
    * Get the format for  axis of number.
    * @return the specified format.
    */
   public Format getXAxisFormat() {
      return getChartDescriptor().getCoordDescriptor().getXAxisFormat();
   }

   /**
    * Set background image.
    * @param img background image.
    */
   public void setBackgroundImage(Image img) {
      getChartDescriptor().setBackgroundImage(img);
   }

   /**
    * Get background image.
    * @return background image.
    */
   public Image getBackgroundImage() {
      return getChartDescriptor().getBackgroundImage();
   }

   /**
    * Get legend border style.
    * @return legend border style.
    */
   public int getLegendBorder() {
      return getChartDescriptor().getLegendBorder();
   }

   /**
    * Set legend border style.
    * @param border legend border style.
    */
   public void setLegendBorder(int border) {
      getChartDescriptor().setLegendBorder(border);
   }

   /**
    * Set display leader line for PieBar chart.
    * @param isLine display leader line for PieBar chart.
    */
   public void setLeaderLine(boolean isLine) {
      getChartDescriptor().getPlotDescriptor().setLeaderLine(isLine);
   }

   /**
    * Check if display leader line for PieBar chart.
    * @return <tt>true</tt> if display leader line for PieBar chart,
    * <tt>false</tt> otherwise.
    */
   public boolean isLeaderLine() {
      return getChartDescriptor().getPlotDescriptor().isLeaderLine();
   }

   public void setXAxisTick(boolean b) {
      getChartDescriptor().getCoordDescriptor().setXAxisTick(b);
   }

   public boolean isXAxisTick() {
      return getChartDescriptor().getCoordDescriptor().isXAxisTick();
   }

   public void setYAxisTick(boolean b) {
      getChartDescriptor().getCoordDescriptor().setYAxisTick(b);
   }

   public boolean isYAxisTick() {
      return getChartDescriptor().getCoordDescriptor().isYAxisTick();
   }

   public void setY2AxisTick(boolean b) {
      getChartDescriptor().getCoordDescriptor().setSecondaryYAxisTick(b);
   }

   public boolean isY2AxisTick() {
      return getChartDescriptor().getCoordDescriptor().isSecondaryYAxisTick();
   }

   public void setXAxisLabelAt(Number v) {
      getChartDescriptor().getCoordDescriptor().setXAxisLabelAt(v);
   }

   public Number getXAxisLabelAt() {
      return getChartDescriptor().getCoordDescriptor().getXAxisLabelAt();
   }

   public void setYAxisLabelAt(Number v) {
      getChartDescriptor().getCoordDescriptor().setYAxisLabelAt(v);
   }

   public Number getYAxisLabelAt() {
      return getChartDescriptor().getCoordDescriptor().getYAxisLabelAt();
   }

   /**
    * Set value label offset.
    * @param offset value label offset.
    */
   public void setValueLabelOffset(int offset) {
      getChartDescriptor().getPlotDescriptor().setValueLabelOffset(offset);
   }

   /**
    * Get value label offset.
    * @return value label offset.
    */
   public int getValueLabelOffset() {
      return getChartDescriptor().getPlotDescriptor().getValueLabelOffset();
   }

   /**
    * Set Y title rotation angle.
    * @param rotation rotation angle.
    */
   public void setYTitleRotation(double rotation) {
      getChartDescriptor().setYTitleRotation(rotation);
   }

   /**
    * Get Y title rotation angle.
    * @return rotation angle.
    */
   public double getYTitleRotation() {
      return getChartDescriptor().getYTitleRotation();
   }

   /**
    * Set X axis at.
    * @param v X axis at value.
    */
   public void setXAxisAt(Number v) {
      getChartDescriptor().getCoordDescriptor().setXAxisAt(v);
   }

   /**
    * Get X axis at value.
    * @return X axis at value.
    */
   public Number getXAxisAt() {
      return getChartDescriptor().getCoordDescriptor().getXAxisAt();
   }

   /**
    * Set X axis left gap.
    * @param v X axis left gap value.
    */
   public void setXAxisLeftGap(float v) {
      getChartDescriptor().getCoordDescriptor().setXAxisLeftGap(v);
   }

   /**
    * Get X axis left gap value.
    * @return X axis left gap value.
    */
   public float getXAxisLeftGap() {
      return getChartDescriptor().getCoordDescriptor().getXAxisLeftGap();
   }

   /**
    * Set X axis right gap.
    * @param v X axis right gap value.
    */
   public void setXAxisRightGap(float v) {
      getChartDescriptor().getCoordDescriptor().setXAxisRightGap(v);
   }

   /**
    * Get X axis right gap value.
    * @return X axis right gap value.
    */
   public float getXAxisRightGap() {
      return getChartDescriptor().getCoordDescriptor().getXAxisRightGap();
   }

   /**
    * Get PieBar border line style.
    * @return PieBar border line style.
    */
   public int getPieBorderLineStyle() {
      return getChartDescriptor().getPlotDescriptor().getPieBorderLineStyle();
   }

   /**
    * Set PieBar border line style.
    * @param style PieBar border line style.
    */
   public void setPieBorderLineStyle(int style) {
      getChartDescriptor().getPlotDescriptor().setPieBorderLineStyle(style);
   }

   /**
    * Set PieBar border line color.
    * @param color PieBar border line color.
    */
   public void setPieBorderColor(Color color) {
      getChartDescriptor().getPlotDescriptor().setPieBorderColor(color);
   }

   /**
    * Get PieBar border line color.
    * @return PieBar border line color.
    */
   public Color getPieBorderColor() {
      return getChartDescriptor().getPlotDescriptor().getPieBorderColor();
   }

   /**
    * Set X axis label at bottom.
    * @param b true to at bottom.
    */
   public void setXAxisLabelBottom(boolean b) {
      getChartDescriptor().getCoordDescriptor().setXAxisLabelBottom(b);
   }

   /**
    * Check if X axis label at bottom.
    * @return true if X axis label at bottom.
    */
   public boolean isXAxisLabelBottom() {
      return getChartDescriptor().getCoordDescriptor().isXAxisLabelBottom();
   }


   /**
    * Set group bar gap.
    */
   public void setGroupBarGap(int gap) {
      getChartDescriptor().getPlotDescriptor().setGroupBarGap(gap);
   }

   /**
    * Get group bar gap.
    */
   public int getGroupBarGap() {
      return getChartDescriptor().getPlotDescriptor().getGroupBarGap();
   }

   /**
    * Set whether to show border for plotarea of chart.
    */
   public void setPlotAreaBorder(boolean isBar) {
      getChartDescriptor().getPlotDescriptor().setPlotAreaBorder(isBar);
   }

   /**
    * Check if show border for plot area.
    */
   public boolean isPlotAreaBorder() {
      return getChartDescriptor().getPlotDescriptor().isPlotAreaBorder();
   }

   /**
    * Set whether show percentage value for PieBar plot.
    */
   public void setShowPercentage(boolean isShow) {
      getChartDescriptor().getPlotDescriptor().setShowPercentage(isShow);
   }

   /**
    * Check if show percentage value for PieBar plot.
    */
   public boolean isShowPercentage() {
      return getChartDescriptor().getPlotDescriptor().isShowPercentage();
   }

   /**
    * Set secondary Y label rotation.
    */
   public void setSecondaryYLabelRotation(double rotation) {
      getChartDescriptor().getCoordDescriptor().setSecondaryYLabelRotation(rotation);
   }

   /**
    * Get secondary Y label rotation.
    */
   public double getSecondaryYLabelRotation() {
      return getChartDescriptor().getCoordDescriptor().getSecondaryYLabelRotation();
   }

   /**
    * Set secondary Y title rotation angle.
    * @param rotation rotation angle.
    */
   public void setSecondaryYTitleRotation(double rotation) {
      getChartDescriptor().setSecondaryYTitleRotation(rotation);
   }

   /**
    * Get secondary Y title rotation angle.
    * @return rotation angle.
    */
   public double getSecondaryYTitleRotation() {
      return getChartDescriptor().getSecondaryYTitleRotation();
   }

   /**
    * Get text id of specified type.
    * @param type title type.
    * @return string title id of specified type.
    */
   public String getTextID(int type) {
      if(type >= textID.length) {
         ReportLog.print("Error: title type does not exist", 3);

         return null;
      }

      return textID[type];
   }

   /**
    * Set text id of specified type.
    * @param type title type.
    * @param id string title id of specified type.
    */
   public void setTextID(int type, String id) {
      if(type >= textID.length) {
         ReportLog.print("Error: title type does not exist", 3);

         return;
      }

      textID[type] = id;
   }

   /**
    * Create painter. If custom chart painter is specified, the painter
    * is created, otherwise, a default painter is created. The specified
    * ChartPainter class must have a constructor of constructor:
    * (ChartLens, ReportElement, ChartDescriptor), which can be checked
    * through class reflection.
    */
   public ChartPainter createPainter(ChartLens chart,
                                     ReportElement elem,
                                     ChartDescriptor cdesc)
   {
      // When this property names a class, that class replaces the built-in painter.
      String cpainter = ReportEnv.getProperty("stylereport.chart.painter");

      if(cpainter != null) {
         try {
            Class cls = Class.forName(cpainter);
            // The parameter types are loaded once and cached in the static fields, so later calls
            // do not look them up again.
            Constructor cons = cls.getConstructor(
               chartLensClass == null ?
               chartLensClass = loadClass("fendato.report.ChartLens") :
               chartLensClass,
               reportElementClass == null ?
               reportElementClass = loadClass("fendato.report.ReportElement") :
               reportElementClass,
               chartDescriptorClass == null ?
               chartDescriptorClass =
                  loadClass("fendato.report.chart.ChartDescriptor") :
               chartDescriptorClass);

            // getConstructor throws NoSuchMethodException rather than returning null, so a missing
            // constructor ends up in the catch block below.
            if(cons != null) {
               return (ChartPainter)
                  cons.newInstance(new Object[] {chart, elem, cdesc});
            }
            else {
               ReportLog.print(
                  "ChartPainter must have a constructor with following parameters: " +
                  "ChartLens, ReportElement, ChartDescriptor", 3);
            }
         }
         catch(Exception e) {
            // When the custom painter fails, the error is logged and a built-in painter is used
            // instead, so a chart always gets a painter.
            ReportLog.print(e, 3);
         }
      }

      // Any value other than exactly "true" selects the current painter.
      if(ReportEnv.getProperty("chart.painter.old", "false").equals("true")) {
         return new ChartPainter50(chart, elem, cdesc);
      }
      else {
         // The current painter needs a ChartElement, so a custom elem that is not a ChartElement
         // throws ClassCastException here.
         return new ChartPainter(chart, (ChartElement) elem, cdesc);
      }
   }

   /**
    * Get the section that contains this element.
    */
   public SectionElement getSection() {
      // Returns null when no section was set, or when the section has been garbage collected.
      return section == null ? null : (SectionElement) section.get();
   }

   /**
    * Set the section that contains this element.
    */
   public void setSection(SectionElement section) {
      // Held weakly, so this element does not keep its containing section alive.
      this.section = new WeakReference(section);
   }

   /**
    * Get the level of this groupable.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Set the level of this groupable.
    */
   public void setLevel(int level) {
      this.level = level;
   }

   /**
    * Create a paintable object for this element.
    * @param x x location in points.
    * @param y y location in points.
    * @param w width in points.
    * @param h height in points.
    * @param psize paper size in points.
    * @param page the located page.
    * @param pg the located page group.
    * @param pelem the parent element.
    * @param painter the painter.
    * @param sw when the width is greater than current page's width,
    * this parameter can indicate the remaining width from previous page.
    * @param sh when the height is greater than current page's height,
    * this parameter can indicate the remaining height from previous page.
    * @param swp how many page span from left.
    * @return paintable object.
    */
   @Override
   protected PainterPaintable createPaintable(float x, float y, float w, float h,
                                              Dimension psize, int page,
                                              int pg, ReportElement pelem,
                                              Painter painter,
                                              int sw, int sh, int swp)
   {
      return new ChartPainterPaintable(x, y, w, h, psize, page, pg, pelem,
         painter, sw, sh, swp);
   }

   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         // A missing core class counts as a broken installation and is turned into an Error rather
         // than a checked exception.
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   private ChartLens chart;
   /**
    * Holds one title id per title type; getTextID and setTextID log an error and ignore any type
    * of 3 or more, but a negative type is not checked and throws ArrayIndexOutOfBoundsException.
    */
   private String[] textID = new String[3];
   private int level = 0;
   private transient WeakReference section = null;
   /**
    * The table, the filter result and the cached lens are transient and are not serialized; only
    * the chart lens is kept.
    */
   private transient TableLens table;
   private transient TableLens toptable;
   private transient ChartLens topchart;
   private boolean embed = true;
   private ImageLocation bgImage = null;

   static Class chartLensClass = null;
   static Class reportElementClass = null;
   static Class chartDescriptorClass = null;
}
