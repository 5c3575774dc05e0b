/*
 * Exposes a chart report element's settings to Rhino scripts as named properties, each tied to a
 * getter and setter on the element, on its chart descriptor, or on that descriptor's coordinate or
 * plot parts. The constructor registers the few properties that act on the element itself.
 * setElement makes sure a descriptor exists, then registers every lens-bound and descriptor-bound
 * property against the lens and descriptor objects it reads at that moment. get compares the
 * element's current lens with the recorded one and re-runs setElement when they differ, so
 * lens-bound properties follow a swapped lens. The array properties recompute their length from
 * the lens's dataset count or size, and the Class objects they need are loaded by name once into
 * static fields shared by every instance.
 */
package fendato.report.script;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ReportElement;
import fendato.report.chart.ChartDescriptor;
import fendato.report.script.binding.ChartBindingInfo;

import org.mozilla.javascript.Scriptable;

/**
 * The ChartScriptable class is used to get/set properties of the chart.
 */
public class ChartScriptable extends PainterScriptable {
   /**
    * Create a ChartScriptable.
    */
   public ChartScriptable() {
      super();

      // Each conditional expression in these calls reads a static Class cache and loads it by name
      // only while it is still null, so the first instance fills the cache and later ones reuse
      // it. The "chart" property pairs getChart and setChart on ChartElement, with ChartLens as
      // the value type.
      addProperty("chart", "getChart", "setChart", 
		  (chartLensClass == null) ? 
                  (chartLensClass = loadClass("fendato.report.ChartLens")) : 
	          chartLensClass,
		  (chartElementClass == null) ? 
                  (chartElementClass = 
		   loadClass("fendato.report.ChartElement")) : chartElementClass);
      // Unlike the later properties, these four take their declaring class from the element types
      // and pass no separate target object. Because of that they are usable as soon as the
      // scriptable exists, before setElement binds any descriptor.
      addProperty("chartDescriptor", "getChartDescriptor", 
		  "setChartDescriptor", 
		  (chartDescriptorClass == null) ? 
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  (chartElementClass == null) ? 
                  (chartElementClass = 
		   loadClass("fendato.report.ChartElement")) : chartElementClass);
      // Uses the element's generic getProperty and setProperty pair, declared on ReportElement,
      // with String values. The trailing array supplies "query" as the extra argument for that
      // pair, so this property does not need accessors of its own.
      addProperty("query", "getProperty", "setProperty",
                  (stringClass == null) ? 
                  (stringClass = loadClass("java.lang.String")) : stringClass, 
		  (reportElementClass == null) ? 
		  (reportElementClass = 
		   loadClass("fendato.report.ReportElement")) : 
		  reportElementClass, 
		  new Object[] {"query"});
      // Boolean.TYPE is the primitive boolean class, matching an accessor pair that takes and
      // returns a plain boolean rather than a Boolean object.
      addProperty("adhocEnabled", "isAdhocEnabled", "setAdhocEnabled", 
		  Boolean.TYPE, 
		  (chartElementClass == null) ? 
                  (chartElementClass = 
		   loadClass("fendato.report.ChartElement")) : chartElementClass);
   }

   /**
    * Set the painter that is bound to the script.
    * @param element report painter.
    */
   public void setElement(ReportElement element) {
      // The superclass records the element first, so getElement returns it during the rest of this
      // method and in later get calls. validate runs only after that.
      super.setElement(element);
      validate();
      // The element must be a ChartElement; any other ReportElement fails this cast with a
      // ClassCastException before any property is registered.
      ChartElement chart = (ChartElement) element;
      // A chart without a descriptor gets a new empty ChartDescriptor stored on the element
      // itself, so desc below is never null and the descriptor-bound registrations have a target.
      // This is a side effect on the element, not only on the scriptable.
      if(chart.getChartDescriptor() == null) {
	 chart.setChartDescriptor(new ChartDescriptor());
      }
      // The lens and descriptor are read once here. Every array and descriptor-bound property
      // registered below keeps these exact objects. If the element later receives a different lens,
      // get registers them again on it; a different descriptor is kept until setElement is called
      // again.
      lens = chart.getChart();
      // From here on desc is non-null. The lens read just above is used as a receiver by the array
      // constructors below, which call getDatasetCount or getDatasetSize on it right away, so it
      // has to be non-null when this method runs.
      ChartDescriptor desc = chart.getChartDescriptor();

      // The "dataset" property has only a setter, setChart on ChartElement with a ChartLens
      // argument, and its value is a ChartArray built around this scriptable.
      addProperty("dataset", "setChart", 
		  (chartLensClass == null) ? 
                  (chartLensClass = loadClass("fendato.report.ChartLens")) : 
	          chartLensClass, 
		  (chartElementClass == null) ? 
                  (chartElementClass = 
		   loadClass("fendato.report.ChartElement")) : chartElementClass,
		  new ChartArray(this));
      // Labels are read and written on the lens itself under the name "Label", one entry per point
      // of a dataset. For example, a lens with 4 datasets of 12 points each gives this array 12
      // entries.
      addProperty("label", new DatasetSizeArray(
         lens, lens, "Label", (stringClass == null) ? 
                  (stringClass = loadClass("java.lang.String")) : stringClass));
      // Dataset labels also live on the lens, one entry per dataset. With 4 datasets of 12 points
      // each, the array has 4 entries.
      addProperty("datasetLabel", new DatasetCountArray(
         lens, lens, "DatasetLabel", 
	 (stringClass == null) ? 
	 (stringClass = loadClass("java.lang.String")) : stringClass));
      // Legend labels are stored on the descriptor but sized by the lens's dataset size, so the
      // same 4-by-12 lens gives 12 entries here, not 4.
      addProperty("legendLabel", new DatasetSizeArray(
         desc, lens, "LegendLabel", 
	 (stringClass == null) ? 
	 (stringClass = loadClass("java.lang.String")) : stringClass));
      // Chart styles are stored on the descriptor as primitive ints, one per dataset, with the
      // count read live from the lens.
      addProperty("style", new DatasetCountArray(
         desc, lens, "ChartStyle", Integer.TYPE));
      // Scalar registrations from here on follow one pattern: property name, getter, setter, value
      // type, declaring class, then the target object. The target is evaluated now, so each
      // property keeps whichever coordinate descriptor desc returned at this moment. Axis bounds
      // and increments use java.lang.Number as their type.
      addProperty("maximum", "getMaximum", "setMaximum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("minimum", "getMinimum", "setMinimum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("increment", "getIncrement", "setIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("minorIncrement", "getMinorIncrement", "setMinorIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      // The first property bound to the plot descriptor. Like the coordinate descriptor, it is
      // fetched from desc once per registration and held by the property.
      addProperty("gap", "getGap", "setGap", 
		  Integer.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass, 
		  desc.getPlotDescriptor());
      // Primitive boolean flag held by the plot descriptor; the boolean accessors follow the isX
      // and setX naming.
      addProperty("barAsOneDataset", "isBarAsOneDataset", 
		  "setBarAsOneDataset", Boolean.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      // Colors are typed as plain Object and sized by the larger of dataset count and dataset
      // size. For example, with 4 datasets of 12 points the array has 12 entries, and with 6
      // datasets of 3 points it has 6.
      addProperty("color", new DatasetArray(
         desc.getPlotDescriptor(), lens, "Color", 
	 (objectClass == null) ?
         (objectClass = loadClass("java.lang.Object")) : objectClass));
      // Bar images use the same max(count, size) length as colors and are stored on the plot
      // descriptor, typed as java.awt.Image.
      addProperty("barImage", new DatasetArray(
         desc.getPlotDescriptor(), lens, "BarImage", 
	 (imageClass == null) ?
         (imageClass = loadClass("java.awt.Image")) : imageClass));
      // Titles, fonts, borders, legend settings and the background image bind to the chart
      // descriptor itself, not to its coordinate or plot part.
      addProperty("xTitle", "getXTitle", "setXTitle", 
		  (stringClass == null) ?
                  (stringClass = loadClass("java.lang.String")) : stringClass, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("yTitle", "getYTitle", "setYTitle", 
		  (stringClass == null) ?
                  (stringClass = loadClass("java.lang.String")) : stringClass, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("titleFont", "getTitleFont", "setTitleFont", 
		  (fontClass == null) ?
                  (fontClass = loadClass("java.awt.Font")) : fontClass, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("gridStyle", "getGridStyle", "setGridStyle", 
		  Integer.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("borderStyle", "getBorderStyle", "setBorderStyle", 
		  Integer.TYPE, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) :
		  chartDescriptorClass, 
		  desc);
      addProperty("borderColor", "getBorderColor", "setBorderColor", 
		  (colorClass == null) ?
                  (colorClass = loadClass("java.awt.Color")) : colorClass, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("showValue", "isShowValue", "setShowValue", 
		  Boolean.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("valueRotation", "getValueRotation", "setValueRotation", 
		  Double.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("precision", "getPrecision", "setPrecision", 
		  Integer.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("legendPosition", "getLegendPosition", "setLegendPosition", 
		  Integer.TYPE, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) :
		  chartDescriptorClass,
		  desc);
      // Format-typed properties accept any java.text.Format subclass, since the declared type is
      // the abstract Format class.
      addProperty("valueFormat", "getValueFormat", "setValueFormat", 
		  (formatClass == null) ?
                  (formatClass = loadClass("java.text.Format")) : formatClass, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("secondaryYAxisFormat", "getSecondaryYAxisFormat", 
		  "setSecondaryYAxisFormat",
		  (formatClass == null) ?
                  (formatClass = loadClass("java.text.Format")) : formatClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("yAxisFormat", "getYAxisFormat", "setYAxisFormat", 
		  (formatClass == null) ?
                  (formatClass = loadClass("java.text.Format")) : formatClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("pointSize", "getPointSize", "setPointSize", 
		  Float.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      // These three arrays have a fixed length of 10 passed to ArrayProperty. They do not override
      // getLength, so nothing in this class ties their size to the lens's dataset count.
      addProperty("pointStyle", new ArrayProperty(
         desc.getPlotDescriptor(), "PointStyle", Integer.TYPE, 10)); 
      addProperty("lineWidth", new ArrayProperty(
         desc.getPlotDescriptor(), "LineWidth", Float.TYPE, 10)); 
      addProperty("lineStyle", new ArrayProperty(
         desc.getPlotDescriptor(), "LineStyle", Integer.TYPE, 10)); 
      addProperty("xLabelRotation", "getXLabelRotation", "setXLabelRotation", 
		  Double.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("barBorder", "isBarBorder", "setBarBorder", 
		  Boolean.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("maxBarWidth", "getMaxBarWidth", "setMaxBarWidth", 
		  Integer.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      // Takes a primitive int index from the coordinate descriptor; the getter and setter names
      // carry the full property name.
      addProperty("firstDatasetOfSecondaryAxis",
		  "getFirstDatasetOfSecondaryAxis", 
		  "setFirstDatasetOfSecondaryAxis", Integer.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("verticalGridStyle", 
		  "getVerticalGridStyle", "setVerticalGridStyle", 
		  Integer.TYPE, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("axisLineStyle", "getAxisLineStyle", "setAxisLineStyle", 
		  Integer.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("logarithmicYScale", "isLogarithmicYScale", 
		  "setLogarithmicYScale", Boolean.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      // Same boolean pattern as logarithmicYScale, on the secondary-axis accessor pair of the
      // coordinate descriptor.
      addProperty("secondaryLogarithmicYScale",
      		  "isSecondaryLogarithmicYScale", 
                  "setSecondaryLogarithmicYScale", Boolean.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("secondaryMaximum", 
		  "getSecondaryMaximum", "setSecondaryMaximum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("secondaryMinimum", 
		  "getSecondaryMinimum", "setSecondaryMinimum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("secondaryIncrement", 
		  "getSecondaryIncrement", "setSecondaryIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("secondaryMinorIncrement", 
		  "getSecondaryMinorIncrement", "setSecondaryMinorIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("secondaryYTitle", "getSecondaryYTitle", "setSecondaryYTitle", 
		  (stringClass == null) ?
                  (stringClass = loadClass("java.lang.String")) : stringClass, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      // The x-axis and z-axis groups below repeat the bound, increment, scale and format
      // properties of the y axis, each bound to its own accessor pair on the same coordinate
      // descriptor.
      addProperty("xMaximum", "getXMaximum", "setXMaximum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xMinimum", "getXMinimum", "setXMinimum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xIncrement", "getXIncrement", "setXIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xMinorIncrement", "getXMinorIncrement", "setXMinorIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("logarithmicXScale", "isLogarithmicXScale", 
		  "setLogarithmicXScale", Boolean.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xAxisFormat", "getXAxisFormat", "setXAxisFormat", 
		  (formatClass == null) ?
                  (formatClass = loadClass("java.text.Format")) : formatClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("zMaximum", "getZMaximum", "setZMaximum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("zMinimum", "getZMinimum", "setZMinimum", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("zIncrement", "getZIncrement", "setZIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("zMinorIncrement", "getZMinorIncrement", "setZMinorIncrement", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("logarithmicZScale", "isLogarithmicZScale", 
		  "setLogarithmicZScale", Boolean.TYPE, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("zAxisFormat", "getZAxisFormat", "setZAxisFormat", 
		  (formatClass == null) ?
                  (formatClass = loadClass("java.text.Format")) : formatClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("zLabelRotation", "getZLabelRotation", "setZLabelRotation", 
		  Double.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("backgroundImage", "getBackgroundImage", "setBackgroundImage",
		  (imageClass == null) ?
                  (imageClass = loadClass("java.awt.Image")) : imageClass, 
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("legendBorder", "getLegendBorder", "setLegendBorder", 
		  Integer.TYPE,
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("xAxisAt", "getXAxisAt", "setXAxisAt", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xAxisLabelAt", "getXAxisLabelAt", "setXAxisLabelAt", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("yAxisLabelAt", "getYAxisLabelAt", "setYAxisLabelAt", 
		  (numberClass == null) ?
                  (numberClass = loadClass("java.lang.Number")) : numberClass, 
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("leaderLine", "isLeaderLine", "setLeaderLine", 
		  Boolean.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("xAxisTick", "isXAxisTick", "setXAxisTick", 
		  Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("yAxisTick", "isYAxisTick", "setYAxisTick", 
		  Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("secondaryYAxisTick", "isSecondaryYAxisTick", 
		  "setSecondaryYAxisTick", Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      // "y2AxisTick" is a second name for the same accessor pair as "secondaryYAxisTick", so a
      // write through either name is seen through both.
      addProperty("y2AxisTick", "isSecondaryYAxisTick", 
		  "setSecondaryYAxisTick", Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("yLabelRotation", "getYLabelRotation", "setYLabelRotation", 
		  Double.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      // Unlike the label rotations, which sit on the coordinate descriptor, the title rotation is
      // held by the chart descriptor.
      addProperty("yTitleRotation", "getYTitleRotation", "setYTitleRotation", 
		  Double.TYPE,
		  (chartDescriptorClass == null) ?
		  (chartDescriptorClass = 
		   loadClass("fendato.report.chart.ChartDescriptor")) : 
		  chartDescriptorClass,
		  desc);
      addProperty("valueLabelOffset", 
		  "getValueLabelOffset", "setValueLabelOffset", 
		  Integer.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("hideXLabels", "isHideXLabels", "setHideXLabels", 
		  Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("hideOverlappedXLabels", 
		  "isHideOverlappedXLabels", "setHideOverlappedXLabels", 
		  Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xAxisLeftGap", "getXAxisLeftGap", "setXAxisLeftGap", 
		  Float.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("xAxisRightGap", "getXAxisRightGap", "setXAxisRightGap", 
		  Float.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      // Pie border line style and color bind to the plot descriptor, while the chart-wide border
      // style and color above bind to the chart descriptor.
      addProperty("pieBorderLineStyle", "getPieBorderLineStyle", 
		  "setPieBorderLineStyle",
		  Integer.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("pieBorderColor", "getPieBorderColor", "setPieBorderColor",
		  (colorClass == null) ?
                  (colorClass = loadClass("java.awt.Color")) : colorClass, 
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("xAxisLabelBottom", "isXAxisLabelBottom", "setXAxisLabelBottom", 
		  Boolean.TYPE,
		  (coordDescriptorClass == null) ?
		  (coordDescriptorClass = 
		   loadClass("fendato.report.chart.CoordDescriptor")) : 
		  coordDescriptorClass,
		  desc.getCoordDescriptor());
      addProperty("groupBarGap", "getGroupBarGap", "setGroupBarGap", 
		  Integer.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("plotAreaBorder", "isPlotAreaBorder", "setPlotAreaBorder", 
		  Boolean.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("showPercentage", "isShowPercentage", "setShowPercentage",
		  Boolean.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      addProperty("blackWhite", "isBlackWhite", "setBlackWhite", 
		  Boolean.TYPE,
		  (plotDescriptorClass == null) ?
		  (plotDescriptorClass = 
		   loadClass("fendato.report.chart.PlotDescriptor")) :
		  plotDescriptorClass,
		  desc.getPlotDescriptor());
      // Registered last; the binding info is built around this scriptable rather than around the
      // lens or descriptor.
      addProperty("bindingInfo", new ChartBindingInfo(this));
   }

   /**
    * Get a property. The properties are registered again on the chart's
    * lens when it is not the lens they were registered on.
    */
   public Object get(String name, Scriptable start) {
      // The check uses identity: a lens that is equal but is a different object still triggers
      // re-registration. Nothing happens while no element is set.
      if(getElement() != null &&
         ((ChartElement) getElement()).getChart() != lens)
      {
         // Re-running setElement on the same element reads the lens and descriptor again,
         // registers every bound property again and records the new lens. Later reads then skip
         // this branch until the lens changes once more.
         setElement(getElement());
      }

      // Lookup is delegated only after any re-registration, so the returned value comes from
      // properties bound to the current lens.
      return super.get(name, start);
   }

   /**
    * Generates the class name for the events, binding, etc.
    */
   public String getClassName() {
      // The name is fixed and does not depend on the bound element.
      return "ChartElement";
   }

   /**
    * Converts the checked ClassNotFoundException into a NoClassDefFoundError that keeps its
    * message. Because that is an Error, the constructor and setElement can use this helper inside
    * expressions without declaring or catching an exception. A failed lookup leaves the cache
    * field null, so a later use tries again.
    */
   static Class loadClass(String name) {
      try {
	 return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Array property whose length is the larger of the lens's dataset count and dataset size.
    */
   static class DatasetArray extends ArrayProperty {
      ChartLens chart;

      public DatasetArray(Object obj, ChartLens chart, String name, Class type) {
	 // The length given to the superclass is only a starting value computed at construction;
	 // getLength below recomputes it on each call.
	 super(obj, name, type, 
	       Math.max(chart.getDatasetCount(), chart.getDatasetSize()));
	 // Kept so getLength can read the same lens later. This is the lens passed in at registration,
	 // not whatever lens the element holds afterwards.
	 this.chart = chart;
      }

      /**
       * Recomputed on every call, so the length follows data changes inside the same lens object.
       * For example, a lens going from 3 datasets of 5 points to 3 datasets of 8 points moves the
       * length from 5 to 8.
       */
      protected int getLength() {
	 return Math.max(chart.getDatasetCount(), chart.getDatasetSize());
      }
   }

   /**
    * Array property with one entry per dataset of the lens.
    */
   static class DatasetCountArray extends ArrayProperty {
      ChartLens chart;

      public DatasetCountArray(Object obj, 
			       ChartLens chart, String name, Class type) {
	 // Starting length is the dataset count at construction; a lens with no datasets gives 0.
	 super(obj, name, type, chart.getDatasetCount());
	 this.chart = chart;
      }

      /**
       * Reads the count live from the stored lens on each call.
       */
      protected int getLength() {
	 return chart.getDatasetCount();
      }
   }

   /**
    * Array property with one entry per point of a dataset, using the lens's dataset size.
    */
   static class DatasetSizeArray extends ArrayProperty {
      ChartLens chart;

      public DatasetSizeArray(Object obj, 
			      ChartLens chart, String name, Class type) {
	 // Starting length is the dataset size at construction; getLength below replaces it with the
	 // live value.
	 super(obj, name, type, chart.getDatasetSize());
	 this.chart = chart;
      }

      /**
       * Reads the size live from the stored lens, so it can differ from the length given to the
       * constructor.
       */
      protected int getLength() {
	 return chart.getDatasetSize();
      }
   }

   /**
    * Static Class caches shared by all instances. Each one starts null and is filled the first
    * time a conditional expression in the constructor or setElement needs it.
    */
   static Class chartLensClass = null;
   static Class chartElementClass = null;
   static Class stringClass = null;
   static Class numberClass = null;
   static Class coordDescriptorClass = null;
   static Class plotDescriptorClass = null;
   static Class objectClass = null;
   static Class imageClass = null;
   static Class chartDescriptorClass = null;
   static Class fontClass = null;
   static Class colorClass = null;
   static Class formatClass = null;
   static Class reportElementClass = null;
   /**
    * Null until setElement first runs. get compares the element's current lens against this field
    * by identity to decide whether to register the properties again.
    */
   private ChartLens lens; // the lens the properties are registered on
}
