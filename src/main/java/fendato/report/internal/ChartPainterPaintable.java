/*
 * Wraps a chart painter as a paintable. It exposes the painter's shapes for each (dataset, x
 * label) cell, attaches hyperlink parameters to those shapes, and converts page positions into
 * chart-relative ones for point lookup. Shapes exist only after a paint pass, so shape and
 * hyperlink code may paint onto an EmptyGraphics first. writeXML emits a ChartElement holding a
 * ChartDescriptor child with format, axis and plot settings as attributes, then a Chart child with
 * the data as pipe-separated lines in CDATA. parseXML reads that layout into a fresh
 * ChartElementDef, DefaultChartLens and ChartDescriptor, and builds a new ChartPainter from them.
 */
package fendato.report.internal;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ChartPainter;
import fendato.report.Common;
import fendato.report.Hyperlink;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.StyleFont;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.ChartTarget;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.PlotDescriptor;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.TableChartLens;
import fendato.util.IteratorEnumeration;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Format;
import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Paintable holding a chart painter. It writes and parses the chart
 * in xml and attaches hyperlinks to the chart shapes.
 */
public class ChartPainterPaintable extends PainterPaintable {
   /**
    * Create an empty chart paintable.
    */
   public ChartPainterPaintable() {
      // The superclass must run first so elem is set before processHyperlink reads the hyperlink
      // from it.
      super(new ChartElementDef());
      processHyperlink();
   }

   /**
    * All placement and span arguments go unchanged to PainterPaintable. If the element's hyperlink
    * has parameters, processHyperlink casts painter to ChartPainter, so in that case the painter
    * passed here must be one.
    */
   public ChartPainterPaintable(float x, float y, float width, float height,
                                Dimension pageSize, int defPage, int defColumn,
                                ReportElement def, Painter painter,
                                int colspan, int rowspan, int ztop) {
      super(x,y,width,height, pageSize, defPage, defColumn, def,
            painter, colspan, rowspan, ztop);
      processHyperlink();
   }

   /**
    * Get shapes of the chart.
    */
   public Enumeration getChartShapes() {
      // Both casts assume a chart setup: elem must be a ChartElement and painter a ChartPainter,
      // or a ClassCastException is thrown.
      ChartLens chart = ((ChartElement) elem).getChart();
      ChartPainter chartPainter = (ChartPainter) painter;
      // force generating shapes if they are not available
      if(chart.getDatasetCount() > 0 &&
         chart.getDatasetSize() > 0 &&
         chartPainter.getShapes(0, 0).length == 0)
      {
         // Only cell (0,0) is probed. An empty shape array there is taken to mean the painter has
         // not painted yet, and one paint onto an EmptyGraphics fills its shape table.
         EmptyGraphics graphics = new EmptyGraphics();
         paint(graphics);
      }

      // Holders are added in dataset-major order, one per cell. For example, 2 datasets of 3
      // labels give 6 holders: (d0,l0), (d0,l1), (d0,l2), (d1,l0), and so on. A holder's shape
      // array may be empty.
      ArrayList holder = new ArrayList();

      for(int i = 0; i < chart.getDatasetCount(); i++) {
         String dlabel = chart.getDatasetLabel(i);

         for(int j = 0; j < chart.getDatasetSize(); j++) {
            Shape[] shapes = chartPainter.getShapes(i, j);
            String lab = chart.getLabel(j);
            holder.add(new ChartShapeHolder(dlabel, lab, shapes));
         }
      }

      // IteratorEnumeration adapts the list's iterator so callers receive the Enumeration type
      // this method declares.
      return new IteratorEnumeration(holder.iterator());
   }

   /**
    * Generate hyperlink if there is parameter referring to x label and
    * dataset label.
    */
   protected void processHyperlink() {
      // Only a hyperlink with at least one parameter gets per-shape links. Without a hyperlink, or
      // with one that has no parameters, handling falls to the superclass in the else branch.
      Hyperlink hlink = ((ChartElementDef) elem).getHyperlink();

      if(hlink != null && hlink.getParameterCount() > 0) {
	 // shapes are computed in paint() method
         paint(new EmptyGraphics());

	 ChartLens chart = ((ChartElement) elem).getChart();
	 TableChartLens tab = null;
	 ChartPainter chartPainter = (ChartPainter) painter;

	 // With a TableChartLens, parameters come from getLabelObject and getDatasetLabelObject. Any
	 // other lens supplies the plain getLabel and getDatasetLabel values.
	 if(chart instanceof TableChartLens) {
	    tab = (TableChartLens) chart;
	 }

	 for(int i = 0; i < chart.getDatasetCount(); i++) {
	    for(int j = 0; j < chart.getDatasetSize(); j++) {
	       // A separate Ref is built for every (dataset i, label j) cell, so shapes of different
	       // cells never share parameter values.
	       Hyperlink.Ref ref = new Hyperlink.Ref(hlink);
	       Enumeration params = hlink.getParameterNames();

	       while(params.hasMoreElements()) {
		  String param = (String) params.nextElement();
		  String value = hlink.getParameterField(param);

		  // The parameter's field name is compared with the two markers "X_LABEL" and
		  // "DATASET_LABEL". A parameter bound to any other field gets no value in this loop.
		  if(value.equals("X_LABEL")) {
                     if (tab != null) {
		        ref.setParameter(param, tab.getLabelObject(j));
                     }
                     else {
		        ref.setParameter(param, chart.getLabel(j));
                     }
		  }
		  else if(value.equals("DATASET_LABEL")) {
                     if (tab != null) {
		        ref.setParameter(param, tab.getDatasetLabelObject(i));
                     }
                     else {
		        ref.setParameter(param, chart.getDatasetLabel(i));
                     }
		  }
	       }

	       // Every shape of the cell gets the same Ref. A cell whose shape array is empty gets no
	       // hyperlink.
	       Shape[] shapes = chartPainter.getShapes(i, j);

	       for(int k = 0; k < shapes.length; k++) {
                  setHyperlink(shapes[k], ref);
	       }
	    }
	 }
      }
      else {
	 super.processHyperlink();
      }
   }

   /**
    * Painting is routed only through paintFg, which takes the painter and the (x, y) position.
    */
   protected void paint(Graphics g, Painter painter, float x, float y) {
      paintFg(g, painter, x, y);
   }

   /**
    * Find the chart point at the given position.
    * @param x x coordinate
    * @param y y coordinate
    * @return the point located by the chart painter.
    */
   public Point locate(int x, int y) {
      // relative to chart
      int x1 = (int) (x - this.x);
      // Subtracting the paintable's float origin and casting to int truncates toward zero. For
      // example, x=120 with this.x=100.7 gives (int)19.3 = 19.
      int y1 = (int) (y - this.y);

      ChartPainter chartPainter = (ChartPainter) painter;
      return chartPainter.locate(x1, y1);
   }

   /**
    * Write the paintable to a xml data file.
    *
    * @param pw a writer to write content to.
    */
   public void writeXML(PrintWriter pw) {
      // The inherited helpers write the element's common attributes, properties and hyperlink
      // straight after the ChartElement start, before any chart-specific content.
      ChartPainter chartPainter = (ChartPainter) painter;
      pw.print("<ChartElement ");
      writeAttributes(pw);
      writeProperties(pw);
      writeHyperlink(pw);
      // The coordinate and plot descriptors are sub-objects of the painter's chart descriptor.
      // Axis settings are read from cdesc and plot styling from pdesc.
      ChartDescriptor desc = chartPainter.getChartDescriptor();
      CoordDescriptor cdesc = desc.getCoordDescriptor();
      PlotDescriptor pdesc = desc.getPlotDescriptor();

      // write ChartDescriptor
      if(desc != null) {
         pw.print("<ChartDescriptor");

	 // Each format is written as two escaped attributes, a type and a pattern. When parseXML finds
	 // the pattern without its type, it falls back to Common.DECIMALFORMAT.
	 Format valueFmt = pdesc.getValueFormat();

	 if(valueFmt != null) {
	    pw.print(" ValueFormatType=\"" +
		     BasePaintable.escape(Common.getFormatType(valueFmt)) + "\"");
	    pw.print(" ValueFormat=\"" +
		     BasePaintable.escape(Common.getFormatPattern(valueFmt)) + "\"");
	 }

	 Format yFmt = cdesc.getYAxisFormat();

	 if(yFmt != null) {
	    pw.print(" YAxisFormatType=\"" +
		     BasePaintable.escape(Common.getFormatType(yFmt)) + "\"");
	    pw.print(" YAxisFormat=\"" +
		     BasePaintable.escape(Common.getFormatPattern(yFmt)) + "\"");
	 }

	 Format yFmt2 = cdesc.getSecondaryYAxisFormat();

	 if(yFmt2 != null) {
	    pw.print(" SecondaryYAxisFormatType=\"" +
		     BasePaintable.escape(Common.getFormatType(yFmt2)) + "\"");
	    pw.print(" SecondaryYAxisFormat=\"" +
		     BasePaintable.escape(Common.getFormatPattern(yFmt2)) + "\"");
	 }

	 Format xFmt = cdesc.getXAxisFormat();

	 if(xFmt != null) {
	    pw.print(" XAxisFormatType=\"" +
		     BasePaintable.escape(Common.getFormatType(xFmt)) + "\"");
	    pw.print(" XAxisFormat=\"" +
		     BasePaintable.escape(Common.getFormatPattern(xFmt)) + "\"");
	 }

	 pw.print(" PointStyle=\"");

	 // PointStyle always holds eight comma-separated entries, for indexes 0 to 7, while LineWidth
	 // below holds nine. On reading, each listed entry is set at its position in order.
	 for(int i = 0; i < 8; i++) {
	    if(i > 0) {
	       pw.print(",");
	    }

	    pw.print(pdesc.getPointStyle(i));
	 }

	 pw.print("\"");

	 pw.print(" LineWidth=\"");

	 for(int i = 0; i < 9; i++) {
	    if(i > 0) {
	       pw.print(",");
	    }

	    pw.print(pdesc.getLineWidth(i));
	 }

	 pw.print("\"");

	 // first dataset on the secondary axis
	 pw.print(" FirstDatasetOfSecondaryAxis=\"" +
		  cdesc.getFirstDatasetOfSecondaryAxis() + "\"");
         pw.print(" VerticalGridStyle=\"" + pdesc.getVerticalGridStyle() + "\"");
	 pw.print(" LogarithmicXScale=\""
		  + cdesc.isLogarithmicXScale() + "\"");
	 pw.print(" LogarithmicYScale=\""
		  + cdesc.isLogarithmicYScale() + "\"");
	 pw.print(" SecondaryLogarithmicYScale=\""
		  + cdesc.isSecondaryLogarithmicYScale() + "\"");
	 pw.print(" LegendBorder=\""
		  + desc.getLegendBorder() + "\"");
	 pw.print(" BackgroundPlotOnly=\""
		  + pdesc.isBackgroundPlotOnly() + "\"");

	 // These optional numeric bounds are written only when non-null. An absent attribute leaves
	 // the fresh descriptor's default in place when parsed.
	 if(cdesc.getSecondaryMaximum() != null) {
	    pw.print(" SecondaryMaximum=\""
		     + cdesc.getSecondaryMaximum() + "\"");
	 }

	 if(cdesc.getSecondaryMinimum() != null) {
	    pw.print(" SecondaryMinimum=\""
		    + cdesc.getSecondaryMinimum() + "\"");
	 }

	 if(cdesc.getSecondaryIncrement() != null) {
	    pw.print(" SecondaryIncrement=\""
		     + cdesc.getSecondaryIncrement() + "\"");
	 }

	 if(cdesc.getSecondaryMinorIncrement() != null) {
	    pw.print(" SecondaryMinorIncrement=\""
		     + cdesc.getSecondaryMinorIncrement() + "\"");
	 }

	 if(cdesc.getXMaximum() != null) {
	    pw.print(" XMaximum=\""
		     + cdesc.getXMaximum() + "\"");
	 }

	 if(cdesc.getXMinimum() != null) {
	    pw.print(" XMinimum=\""
		     + cdesc.getXMinimum() + "\"");
	 }

	 if(cdesc.getXIncrement() != null) {
	    pw.print(" XIncrement=\""
		     + cdesc.getXIncrement() + "\"");
	 }

	 if(cdesc.getXMinorIncrement() != null) {
	    pw.print(" XMinorIncrement=\""
		     + cdesc.getXMinorIncrement() + "\"");
	 }

	 if(cdesc.getXAxisAt() != null) {
	    pw.print(" XAxisAt=\""
		     + cdesc.getXAxisAt() + "\"");
	 }

	 if(cdesc.getXAxisLabelAt() != null) {
	    pw.print(" XAxisLabelAt=\""
		     + cdesc.getXAxisLabelAt() + "\"");
	 }

	 if(cdesc.getYAxisLabelAt() != null) {
	    pw.print(" YAxisLabelAt=\""
		     + cdesc.getYAxisLabelAt() + "\"");
	 }

	 // The secondary Y title is free text, so it is escaped for the attribute; parseXML passes the
	 // attribute value straight to setSecondaryYTitle.
	 if(desc.getSecondaryYTitle() != null) {
	    pw.print(" SecondaryYTitle=\"" +
		     BasePaintable.escape(desc.getSecondaryYTitle()) + "\"");
	 }

	 // Trendlines
	 pw.print(" Trendlines=\"");

	 // One trendline code is written per index up to desc.getSize(). The same count drives the
	 // Styles list of the Chart element below.
	 for(int i = 0; i < desc.getSize(); i++) {
	    if(i > 0) {
	       pw.print(",");
	    }

            pw.print(pdesc.getTrendline(i));
	 }

	 pw.print("\"");
         // This println finishes the ChartDescriptor start tag with its closing ">". Colors here
         // are packed ints from getRGB, which parseXML turns back into a Color with new
         // Color(int). That constructor reads only the RGB bits, so the alpha of a translucent
         // color is not restored.
         pw.println(" PointSize=\"" + pdesc.getPointSize() + "\""
                    + " LeaderLineUsed=\"" + pdesc.isLeaderLine() + "\""
                    + " XAxisTicked=\"" + cdesc.isXAxisTick() + "\""
                    + " HideXLabels=\"" + cdesc.isHideXLabels() + "\""
                    + " HideOverlappedXLabels=\"" +
                    cdesc.isHideOverlappedXLabels() + "\""
                    + " YAxisTicked=\"" + cdesc.isYAxisTick() + "\""
                    + " Y2AxisTicked=\"" + cdesc.isSecondaryYAxisTick() + "\""
                    + " XLabelRotation=\"" + cdesc.getXLabelRotation() + "\""
                    + " YLabelRotation=\"" + cdesc.getYLabelRotation() + "\""
                    + " YTitleRotation=\"" + desc.getYTitleRotation() + "\""
                    + " GroupBarGap=\"" + pdesc.getGroupBarGap() + "\""
		    + " XAxisLeftGap=\"" + cdesc.getXAxisLeftGap() + "\""
                    + " XAxisRightGap=\"" + cdesc.getXAxisRightGap() + "\""
		    + " PieBorderLineStyle=\""
		    + pdesc.getPieBorderLineStyle() + "\""
		    + " ShowPieLabels=\"" + pdesc.isShowPieLabels() + "\""
                    + " PieBorderColor=\"" + pdesc.getPieBorderColor().getRGB()
                    + "\""
		    + " ValueLabelOffset=\"" + pdesc.getValueLabelOffset() + "\""
		    + " BarBorder=\"" + pdesc.isBarBorder() + "\""
		    + " MaxBarWidth=\"" + pdesc.getMaxBarWidth() + "\""
		    + " ShowPercentage=\"" + pdesc.isShowPercentage() + "\">");

	 // The background image is written by the inherited writeImage. parseXML reads back only the
	 // first Image child of ChartDescriptor.
	 if(desc.getBackgroundImage() != null) {
	    writeImage(pw, desc.getBackgroundImage());
	 }

	 // Each target becomes a ChartTarget child with value, style and RGB color attributes, and its
	 // label as CDATA text. parseXML reads that text back with Tool.getValue and the value as a
	 // float.
	 for(int ii = 0; ii < pdesc.getTargetCount(); ii++) {
	    ChartTarget tgt = pdesc.getTargetAt(ii);

	    pw.print("<ChartTarget value=\"");
	    pw.print(tgt.getValue().toString());
	    pw.print("\" style=\"");
	    pw.print(tgt.getStyle());
	    pw.print("\" color=\"");
	    pw.print(tgt.getColor().getRGB());
	    pw.println("\">");
	    pw.print("<![CDATA[");
	    pw.print(tgt.getLabel());
	    pw.println("]]>");
	    pw.println("</ChartTarget>");
	 }

         pw.println("</ChartDescriptor>");
      }

      // The Chart start tag records the dataset count and size. parseXML reads both first to size
      // the DefaultChartLens before any labels or data are stored.
      ChartLens chart = ((ChartPainter) painter).getChartLens();

      // chart attributes
      pw.print("<Chart " + "Datasets=\"" +
	       chart.getDatasetCount() + "\"" +
               " Size=\"" + chart.getDatasetSize() + "\"");
      // Style holds the single overall chart style, while Styles below lists one style per
      // descriptor index. On reading, Style is applied first and then each Styles entry.
      pw.print(" Style=\"" + desc.getChartStyle() + "\"");

      if(cdesc.getMaximum() != null)
         pw.print(" Maximum=\"" + cdesc.getMaximum() + "\"");
      if(cdesc.getMinimum() != null)
         pw.print(" Minimum=\"" + cdesc.getMinimum() + "\"");
      if(cdesc.getIncrement() != null)
         pw.print(" Increment=\"" + cdesc.getIncrement() + "\"");
      if(cdesc.getMinorIncrement() != null)
         pw.print(" MinorIncrement=\"" + cdesc.getMinorIncrement() + "\"");
      pw.print(" Gap=\"" + pdesc.getGap() + "\"");
      if(desc.getXTitle() != null)
         pw.print(" XTitle=\"" + BasePaintable.escape(desc.getXTitle()) + '"');
      if(desc.getYTitle() != null)
         pw.print(" YTitle=\"" + BasePaintable.escape(desc.getYTitle()) + '"');
      if(desc.getTitleFont() != null)
         pw.print(" TitleFont=\"" + StyleFont.toString(desc.getTitleFont()) + '"');

      // styles
      pw.print(" Styles=\"");

      for(int i = 0; i < desc.getSize(); i++) {
         if(i > 0) {
            pw.print(",");
         }

         pw.print(desc.getChartStyle(i));
      }

      pw.print("\"");

      // base colors
      pw.print(" Colors=\"");

      // Exactly twelve palette entries are written. An entry that is not a Color is written as the
      // fixed value 0x101010, and parseXML turns that back into a plain Color.
      for(int i = 0; i < 12; i++) {
         if(i > 0) {
            pw.print(",");
         }

	 Object color = pdesc.getColor(i);

	 pw.print(color instanceof Color ? ((Color) color).getRGB() : 0x101010);
      }

      pw.print("\"");
      pw.print(" GridStyle=\"" + pdesc.getGridStyle() + "\"");
      pw.print(" BorderStyle=\"" + desc.getBorderStyle() + "\"");
      pw.print(" ShowValue=\"" + pdesc.isShowValue() + "\"");
      pw.print(" ValueRotation=\"" + pdesc.getValueRotation() + "\"");
      pw.print(" Precision=\"" + cdesc.getPrecision() + "\"");
      Color borderColor = desc.getBorderColor();

      // This println puts a line break inside the Chart start tag, which XML treats as ordinary
      // whitespace between attributes.
      if(borderColor != null) {
	 pw.println(" BorderColor=\"" + borderColor.getRGB() + "\"");
      }

      pw.print(" LegendPosition=\"" + desc.getLegendPosition() + "\"");
      pw.println(">");

      // Legend labels are indexed by x-label position, from 0 to getDatasetSize() - 1. Only
      // indexes with a non-null label get a LegendLabel child. These children sit inside Chart,
      // ahead of the data CDATA.
      for(int i = 0; i < chart.getDatasetSize(); i++) {
	 // legend label
	 if(desc != null && desc.getLegendLabel(i) != null) {
	    pw.print("<LegendLabel Index=\"" + i + "\">");
	    pw.print("<![CDATA[");
	    pw.print(desc.getLegendLabel(i));
	    pw.println("]]></LegendLabel>");
         }
      }

      // write chart data
      pw.print("<![CDATA[");

      // The first data line lists the dataset labels, each followed by "|", with null labels
      // written as empty text. For example, datasets "A" and "B" give "A|B|". The x labels follow
      // on the next line in the same form.
      for(int i = 0; i < chart.getDatasetCount(); i++) {
	 if(i > 0) {
	    pw.print("|");
	 }

	 if(chart.getDatasetLabel(i) == null) {
	    pw.print("");
	 }
	 else {
	    pw.print(chart.getDatasetLabel(i).toString());
	 }
      }

      pw.println("|");

      for(int i = 0; i < chart.getDatasetSize(); i++) {
	 if(i > 0) {
	    pw.print("|");
	 }

	 if(chart.getLabel(i) == null) {
	    pw.print("");
	 }
	 else {
            pw.print(chart.getLabel(i).toString());
	 }
      }

      pw.println("|");

      // Each dataset then gets one line of values separated by "|", with no trailing bar, and null
      // values written as empty text. For example, values 1.0, null, 3.0 give "1.0||3.0". The
      // lines must stay in dataset order because parseXML assigns rows by position.
      for(int i = 0; i < chart.getDatasetCount(); i++) {
	 for(int j = 0; j < chart.getDatasetSize(); j++) {
	    if(j > 0) {
	       pw.print("|");
	    }
	    if(chart.getData(i,j) == null)
	       pw.print("");
	    else {
               pw.print(chart.getData(i,j));
	    }
	 }

	 pw.println("");
      }

      pw.println("]]></Chart>");
      pw.println("</ChartElement>");
   }

   /**
    * Parse the attributes from data file.
    *
    * @param elem the xml input data source to parse data from.
    */
   public void parseXML(Element elem)
      throws IOException, XMLException
   {
      String attr;
      Element ch;
      // The parameter elem shadows the field. Here this.elem is the paintable's element
      // definition, replaced by a new ChartElementDef, while a bare elem in this method always
      // means the XML node.
      this.elem = new ChartElementDef();
      DefaultChartLens chart = new DefaultChartLens();
      ChartDescriptor desc = new ChartDescriptor();
      CoordDescriptor cdesc = desc.getCoordDescriptor();
      PlotDescriptor pdesc = desc.getPlotDescriptor();

      this.parseAttributes(elem);

      // Only the first ChartDescriptor child is used. When there is none, the whole descriptor
      // block is skipped and every descriptor setting keeps its default.
      NodeList nodes = Tool.getChildNodesByTagName(elem, "ChartDescriptor");

      if(nodes.getLength() > 0)
	 ch = (Element) nodes.item(0);
      else
         ch = null;

      if(ch != null) {
	 // format
	 attr = Tool.getAttribute(ch, "ValueFormat");

	 if(attr != null) {
	    // A missing format type falls back to Common.DECIMALFORMAT, the same fallback the other
	    // three formats use.
	    String ftype = Tool.getAttribute(ch, "ValueFormatType");

	    if(ftype == null) {
	       ftype = Common.DECIMALFORMAT;
	    }

	    pdesc.setValueFormat(Common.getFormat(ftype, attr));
	 }

	 attr = Tool.getAttribute(ch, "YAxisFormat");

	 if(attr != null) {
	    String ftype = Tool.getAttribute(ch, "YAxisFormatType");

	    if(ftype == null) {
	       ftype = Common.DECIMALFORMAT;
	    }

	    cdesc.setYAxisFormat(Common.getFormat(ftype, attr));
	 }

	 attr = Tool.getAttribute(ch, "SecondaryYAxisFormat");

	 if(attr != null) {
	    String ftype = Tool.getAttribute(ch, "SecondaryYAxisFormatType");

	    if(ftype == null) {
	       ftype = Common.DECIMALFORMAT;
	    }

	    cdesc.setSecondaryYAxisFormat(Common.getFormat(ftype, attr));
	 }

	 attr = Tool.getAttribute(ch, "XAxisFormat");

	 if(attr != null) {
	    String ftype = Tool.getAttribute(ch, "XAxisFormatType");

	    if(ftype == null) {
	       ftype = Common.DECIMALFORMAT;
	    }

	    cdesc.setXAxisFormat(Common.getFormat(ftype, attr));
	 }

	 attr = Tool.getAttribute(ch, "BackgroundPlotOnly");

	 if(attr != null) {
	    // BackgroundPlotOnly becomes true only for the exact text "true". Compare ShowPieLabels
	    // below, which is true unless the text is exactly "false".
	    pdesc.setBackgroundPlotOnly(attr.equals("true"));
	 }

         attr = Tool.getAttribute(ch, "PointSize");

	 if(attr != null) {
	    // Numeric attributes are parsed with valueOf or parseInt and are not caught. Malformed
	    // text therefore throws NumberFormatException out of parseXML.
	    pdesc.setPointSize(Float.valueOf(attr).floatValue());
	 }

	 attr = Tool.getAttribute(ch, "XLabelRotation");

	 if(attr != null) {
	    cdesc.setXLabelRotation(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "YLabelRotation");

	 if(attr != null) {
	    cdesc.setYLabelRotation(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XAxisLeftGap");

	 if(attr != null) {
	    cdesc.setXAxisLeftGap(Float.valueOf(attr).floatValue());
	 }

	 attr = Tool.getAttribute(ch, "GroupBarGap");

	 if(attr != null) {
	    pdesc.setGroupBarGap(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "XAxisRightGap");

	 if(attr != null) {
	    cdesc.setXAxisRightGap(Float.valueOf(attr).floatValue());
	 }

	 attr = Tool.getAttribute(ch, "BarBorder");

	 if(attr != null) {
	    // Boolean.valueOf(String) yields true only for "true" ignoring case; anything else,
	    // including "yes", gives false.
	    pdesc.setBarBorder(Boolean.valueOf(attr));
	 }

	 attr = Tool.getAttribute(ch, "MaxBarWidth");

	 if(attr != null) {
	    pdesc.setMaxBarWidth(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "ShowPercentage");

	 if(attr != null) {
	    pdesc.setShowPercentage(Boolean.valueOf(attr));
	 }

	 attr = Tool.getAttribute(ch, "PieBorderLineStyle");

	 if(attr != null) {
	    pdesc.setPieBorderLineStyle(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "ShowPieLabels");

	 if(attr != null) {
	    // Any value other than exactly "false" enables pie labels, so "FALSE" or "no" still turns
	    // them on.
	    pdesc.setShowPieLabels(!attr.equals("false"));
	 }

	 attr = Tool.getAttribute(ch, "PieBorderColor");

	 if(attr != null) {
	    pdesc.setPieBorderColor(new Color(Integer.parseInt(attr)));
	 }

	 attr = Tool.getAttribute(ch, "PointStyle");

	 if(attr != null) {
            // List entries are applied to indexes 0, 1, 2 and so on in order. A shorter list
            // leaves the later indexes at their defaults.
            String[] items = Tool.split(attr,',');

	    for(int i = 0; i < items.length; i++) {
               pdesc.setPointStyle(i, Integer.parseInt(items[i]));
	    }
	 }

	 attr = Tool.getAttribute(ch, "LineWidth");

	 if(attr != null) {
            String[] items = Tool.split(attr,',');

	    for(int i = 0; i < items.length; i++) {
	       pdesc.setLineWidth(i, Float.valueOf(items[i]).floatValue());
	    }
	 }

	 attr = Tool.getAttribute(ch, "FirstDatasetOfSecondaryAxis");

	 if(attr != null) {
	    cdesc.setFirstDatasetOfSecondaryAxis(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "VerticalGridStyle");

	 if(attr != null) {
	    pdesc.setVerticalGridStyle(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "LogarithmicXScale");

	 if(attr != null) {
	    cdesc.setLogarithmicXScale(Boolean.valueOf(attr).booleanValue());
	 }

	 attr = Tool.getAttribute(ch, "LogarithmicYScale");

	 if(attr != null) {
	    cdesc.setLogarithmicYScale(Boolean.valueOf(attr).booleanValue());
	 }

	 attr = Tool.getAttribute(ch, "SecondaryLogarithmicYScale");

	 if(attr != null) {
	    cdesc.setSecondaryLogarithmicYScale(
               Boolean.valueOf(attr).booleanValue());
	 }

	 attr = Tool.getAttribute(ch, "SecondaryMaximum");

	 if(attr != null) {
	    cdesc.setSecondaryMaximum(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "SecondaryMinimum");

	 if(attr != null) {
	    cdesc.setSecondaryMinimum(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "SecondaryIncrement");

	 if(attr != null) {
	    cdesc.setSecondaryIncrement(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "SecondaryMinorIncrement");

	 if(attr != null) {
	    cdesc.setSecondaryMinorIncrement(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XMaximum");

	 if(attr != null) {
	    cdesc.setXMaximum(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XMinimum");

	 if(attr != null) {
	    cdesc.setXMinimum(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XIncrement");

	 if(attr != null) {
	    cdesc.setXIncrement(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XMinorIncrement");

	 if(attr != null) {
	    cdesc.setXMinorIncrement(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XAxisTicked");

	 if(attr != null) {
	    // new Boolean(String) follows the same rule as Boolean.valueOf: true only for "true" in
	    // any letter case.
	    cdesc.setXAxisTick(new Boolean(attr));
	 }

	 attr = Tool.getAttribute(ch, "HideXLabels");

         if(attr != null) {
	    cdesc.setHideXLabels(attr.equals("true"));
	 }

	 attr = Tool.getAttribute(ch, "HideOverlappedXLabels");

         if(attr != null) {
	    cdesc.setHideOverlappedXLabels(attr.equals("true"));
	 }

	 attr = Tool.getAttribute(ch, "YAxisTicked");

	 if(attr != null) {
	    cdesc.setYAxisTick(new Boolean(attr));
	 }

	 attr = Tool.getAttribute(ch, "Y2AxisTicked");

	 if(attr != null) {
	    cdesc.setSecondaryYAxisTick(new Boolean(attr));
	 }

	 attr = Tool.getAttribute(ch, "LeaderLineUsed");

	 if(attr != null) {
	    pdesc.setLeaderLine(new Boolean(attr));
	 }

	 attr = Tool.getAttribute(ch, "SecondaryYTitle");

	 if(attr != null) {
	    desc.setSecondaryYTitle(attr);
	 }

	 attr = Tool.getAttribute(ch, "Trendlines");

	 if(attr != null) {
            String[] items = Tool.split(attr,',');

	    for(int i = 0; i < items.length; i++)
               pdesc.setTrendline(i, Integer.parseInt(items[i]));
	 }

	 attr = Tool.getAttribute(ch, "LegendBorder");

	 if(attr != null) {
	    desc.setLegendBorder(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "ValueLabelOffset");

	 if(attr != null) {
	    pdesc.setValueLabelOffset(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "YTitleRotation");

	 if(attr != null) {
	    desc.setYTitleRotation(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XAxisAt");

	 if(attr != null) {
	    cdesc.setXAxisAt(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "XAxisLabelAt");

	 if(attr != null) {
	    cdesc.setXAxisLabelAt(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "YAxisLabelAt");

	 if(attr != null) {
	    cdesc.setYAxisLabelAt(Double.valueOf(attr).doubleValue());
	 }

	 NodeList inodes = Tool.getChildNodesByTagName(ch, "Image");

	 if(inodes.getLength() > 0) {
	    desc.setBackgroundImage(parseImage((Element) inodes.item(0)));
	 }

	 NodeList tnodes = Tool.getChildNodesByTagName(ch, "ChartTarget");

	 // Every ChartTarget child creates a new target appended to the plot descriptor. Its value,
	 // style and color attributes are parsed as a float, an int and a packed RGB int respectively.
	 for(int i = 0; tnodes != null && i < tnodes.getLength(); i++) {
	    Element elem2 = (Element) tnodes.item(i);
	    ChartTarget tgt = new ChartTarget();

	    tgt.setValue(Float.valueOf(
               Tool.getAttribute(elem2,"value")).floatValue());
	    tgt.setStyle(Integer.parseInt(
               Tool.getAttribute(elem2,"style")));
	    tgt.setColor(new Color(
               Integer.parseInt(Tool.getAttribute(elem2,"color"))));
	    tgt.setLabel(Tool.getValue(elem2));
	    pdesc.addTarget(tgt);
	 }
      }

      // parse chart data
      NodeList nnodes = Tool.getChildNodesByTagName(elem, "Chart");

      if(nnodes.getLength() > 0)
	 ch = (Element) nnodes.item(0);
      else
         ch = null;

      if(ch != null) {
         // Datasets is read through DOM getAttribute, which returns an empty string when the
         // attribute is absent. parseInt then throws, so Datasets is required, and Size is read
         // and parsed the same way.
         chart.setDatasetCount(Integer.parseInt(ch.getAttribute("Datasets")));
         chart.setDatasetSize(Integer.parseInt(Tool.getAttribute(ch, "Size")));

	 attr = Tool.getAttribute(ch, "Style");

	 if(attr != null) {
	    desc.setChartStyle(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "Styles");

	 if(attr != null) {
            String[] items = Tool.split(attr,',');

	    for(int i = 0; i < items.length; i++) {
	       // Styles entries overwrite per-index styles after the overall Style is set. A Styles
	       // list therefore takes effect on top of the single Style value.
	       desc.setChartStyle(i, Integer.parseInt(items[i]));
	    }
	 }

	 attr = Tool.getAttribute(ch, "Colors");

	 if(attr != null) {
            String[] items = Tool.split(attr,',');

	    for(int i = 0; i < items.length; i++) {
	       pdesc.setColor(i, new Color(Integer.parseInt(items[i])));
	    }
	 }

	 attr = Tool.getAttribute(ch, "Maximum");

	 if(attr != null) {
	    cdesc.setMaximum(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "Minimum");

	 if(attr != null) {
	    cdesc.setMinimum(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "Increment");

	 if(attr != null) {
	    cdesc.setIncrement(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "MinorIncrement");

	 if(attr != null) {
	    cdesc.setMinorIncrement(Double.valueOf(attr).doubleValue());
	 }

	 attr = Tool.getAttribute(ch, "Gap");

	 if(attr != null) {
	    pdesc.setGap(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "XTitle");

	 if(attr != null) {
	    desc.setXTitle(attr);
	 }

	 attr = Tool.getAttribute(ch, "YTitle");

	 if(attr != null) {
	    desc.setYTitle(attr);
	 }

	 attr = Tool.getAttribute(ch, "TitleFont");

	 if(attr != null) {
	    desc.setTitleFont(StyleFont.decode(attr));
	 }

	 attr = Tool.getAttribute(ch, "GridStyle");

	 if(attr != null) {
	    pdesc.setGridStyle(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "BorderStyle");

	 if(attr != null) {
	    desc.setBorderStyle(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "BorderColor");

	 if(attr != null) {
	    desc.setBorderColor(new Color(Integer.parseInt(attr)));
	 }

	 attr = Tool.getAttribute(ch, "ShowValue");

	 if(attr != null) {
	    pdesc.setShowValue(Boolean.valueOf(attr));
	 }

	 attr = Tool.getAttribute(ch, "ValueRotation");

	 if(attr != null) {
	    pdesc.setValueRotation(Double.parseDouble(attr));
	 }

	 attr = Tool.getAttribute(ch, "Precision");

	 if(attr != null) {
	    cdesc.setPrecision(Integer.parseInt(attr));
	 }

	 attr = Tool.getAttribute(ch, "LegendPosition");

	 if(attr != null) {
	    desc.setLegendPosition(Integer.parseInt(attr));
	 }

	 // The CDATA text is cut into lines. items[0] holds the dataset labels and items[1] the x
	 // labels, each split at "|" and copied only up to the Datasets and Size counts, so extra
	 // labels are ignored. At least those two lines must be present.
	 if(Tool.getValue(ch) != null) {
	    // parse chart data here
            String[] items = Tool.split(Tool.getValue(ch),"\n\r");
	    int idx = 0;

	    // set labels of datasets
            String[] tmp = Tool.split(items[idx], '|');

	    for(int j = 0; j < tmp.length && j < chart.getDatasetCount(); j++) {
	       chart.setDatasetLabel(j, tmp[j]);
	    }

	    idx++;

	    // set labels of elements
	    tmp = Tool.split(items[idx], '|');

	    for(int j = 0; j < tmp.length && j < chart.getDatasetSize(); j++) {
	       chart.setLabel(j, tmp[j]);
	    }

	    idx++;

	    // set data of the chart
	    int row = 0;

	    // Each remaining line becomes one dataset row, with row counting up from 0 and column c as
	    // the x-label index. For "1.0||3.0", cells 0 and 2 get 1.0 and 3.0, while a non-numeric
	    // entry makes Double.valueOf throw and the catch leaves that cell unset.
	    for(int r = idx; r < items.length; r++) {
               String[] temp = Tool.split(items[r], '|');

               for(int c = 0; c < temp.length; c++) {
                  try {
                     chart.setData(row, c, Double.valueOf(temp[c]));
		  }
		  catch(Exception e) {
		     // values that are not numbers are skipped
		  }
		}

		row++;
	    }
	 }

	 nnodes = Tool.getChildNodesByTagName(ch, "LegendLabel");
	 Element elem2 = null;

	 for(int i = 0; i < nnodes.getLength(); i++) {
            elem2 = (Element) nnodes.item(i);

	    if(elem2 != null) {
	       // Index is required on each LegendLabel, since an absent attribute reads as an empty
	       // string and parseInt throws. A LegendLabel with no text is skipped.
	       int index = Integer.parseInt(elem2.getAttribute("Index"));

	       // legend labels
	       String label = Tool.getValue(elem2);

	       if(label != null) {
		  desc.setLegendLabel(index, label);
	       }
	    }
	 }
      }

      // parse group bar gaps
      nnodes = Tool.getChildNodesByTagName(elem, "BarGap");
      Element elem2 = null;

      if(nnodes.getLength() > 0) {
         elem2 = (Element) nnodes.item(0);
      }

      if(elem2 != null) {
	 int index = Integer.parseInt(elem2.getAttribute("Index"));
	 String label = Tool.getValue(elem2);
      }

      ((ChartElement) this.elem).setChart(chart);
      ((ChartElement) this.elem).setChartDescriptor(desc);
      // The element receives the new lens and descriptor, and a new ChartPainter built from them
      // replaces any earlier painter. parseHyperlink then reads the hyperlink from the XML node.
      painter = new ChartPainter(chart, (ChartElement) this.elem, desc);

      parseHyperlink(elem);
      this.parseAttributes(elem);
   }

   /**
    * One cell's result for getChartShapes: the dataset label, the x label and the shape array from
    * the painter. The array reference is stored as passed. The class is a non-static inner class,
    * so each instance is tied to an enclosing ChartPainterPaintable.
    */
   public class ChartShapeHolder {
      public ChartShapeHolder(String dlabel, String xlabel, Shape[] shapes) {
	 this.dataset = dlabel;
	 this.label = xlabel;
	 this.shapes = shapes;
      }

      public String getDatasetLabel() {
	 return dataset;
      }

      public String getXLabel() {
	 return label;
      }

      public Shape[] getShapes() {
	 return shapes;
      }

      private String dataset;
      private String label;
      private Shape[] shapes;
   }
}
