/*
 * Reads a chart element definition from a report XML element, filling a ChartElementDef and its
 * ChartDescriptor. read makes or reuses the definition and applies the common, painter and
 * property attributes. It then calls readChartData, which walks the child elements and passes each
 * to readChartDescriptor, setBackground or setChartLens, or reads binding and data view settings.
 * After the loop it can convert old style filter tags into a binding. The report directory stored
 * in the dir field by read is used later by setBackground, so read is the entry point. Each
 * optional attribute changes the descriptors only when it is present.
 */
package fendato.report.io.helper.element;

import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.ChartTarget;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.PlotDescriptor;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.old.GroupableFilterAttrHelper4_4;
import fendato.report.lens.DefaultChartLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for reading in ChartElementDef from xml.
 */
public class ChartElementHelper extends ElementHelper {
   /**
    * Parses xml and creates a ChartElementDef from it.
    * @return a Chart ElementDef
    * @throws Exception if the element definition cannot be read
    */
   public Object read(Element elem, Object sheet) throws Exception {
      // The sheet argument must be a ReportSheet, or the cast throws ClassCastException before
      // anything is read.
      ReportSheet srpt = (ReportSheet) sheet;
      // Stored here so that setBackground, reached later through readChartData, can build image
      // locations against the sheet's directory.
      dir = srpt.getDirectory();

      // createElement may return null, so a fresh definition bound to the sheet is made instead.
      ChartElementDef cdef = (ChartElementDef) createElement(srpt);

      if(cdef == null) {
         cdef = new ChartElementDef(srpt);
      }

      // setChartLens dereferences the descriptor without a null check, so one is guaranteed here
      // before any child element is read.
      if(cdef.getChartDescriptor() == null) {
         cdef.setChartDescriptor(new ChartDescriptor());
      }

      // readChartData later tests cdef's "query" property, so whatever these calls set is already
      // in place when the children are read.
      super.setElementAttributes(cdef, elem, srpt);
      setPainterAttributes(cdef, elem);
      readProperties(cdef, elem);

      String str;

      // Boolean.valueOf gives true only for "true" in any letter case, and false for any other
      // text.
      if((str = Tool.getAttribute(elem, "AdhocEnabled")) != null) {
         cdef.setAdhocEnabled(Boolean.valueOf(str));
      }

      // text id indexes: 0 = x axis, 1 = y axis, 2 = secondary y axis
      if((str = Tool.getAttribute(elem, "XTextID")) != null) {
         cdef.setTextID(0, str);
      }

      if((str = Tool.getAttribute(elem, "YTextID")) != null) {
         cdef.setTextID(1, str);
      }

      if((str = Tool.getAttribute(elem, "Y2TextID")) != null) {
         cdef.setTextID(2, str);
      }

      // Same boolean rule as AdhocEnabled: any text other than "true", in any case, turns
      // embedding off.
      if((str = Tool.getAttribute(elem, "Embedded")) != null) {
         cdef.setEmbedded(Boolean.valueOf(str));
      }

      // Child elements are read after all attributes, so settings from them are applied last.
      readChartData(cdef, elem);

      SourceAttr sattr = cdef.getSourceAttr();

      // Only an inherited source with a non-empty bandlevel ties the chart to the current section.
      // For example "2" gives level 2, while non-numeric text makes parseInt throw
      // NumberFormatException.
      if(sattr != null && sattr.isInherited()) {
         String lvl = sattr.getProperty("bandlevel");

         if(lvl != null && lvl.length() > 0) {
            cdef.setSection(curSection);
            cdef.setLevel(Integer.parseInt(lvl));
         }
      }

      return cdef;
   }

   /**
    * Parses xml and sets up the binding attributes and
    * ChartDescriptor objects of cdef with info from xml.
    */
   private void readChartData(ChartElementDef cdef, Element elem)
      throws Exception
   {
      // needbind records that old filter tags were seen, and bindadded lets only the first filters
      // or bindingAttr element be read. Order matters: children [filter, bindingAttr] clear
      // needbind and keep the read binding, but [bindingAttr, filter] set needbind again, so the
      // converted binding replaces it.
      NodeList list = elem.getChildNodes();
      boolean needbind = false;
      boolean bindadded = false;

      for(int i = 0; i < list.getLength(); i++) {
         if(!(list.item(i) instanceof Element)) {
            continue;
         }

         Element elem2 = (Element) list.item(i);

         // read in chart desc tags
         if(elem2.getTagName().equals("ChartDescriptor")) {
            readChartDescriptor(cdef, elem2);
         }
         // old style filters, converted to a binding after the loop
         else if(elem2.getTagName().equals("conditionFilter")) {
            needbind = true;
         }
         else if(elem2.getTagName().equals("dataselection")
                 && cdef.getProperty("query") == null)
         {
            // A dataselection child counts as an old style filter only when the element has no
            // query property.
            needbind = true;
         }
         else if(elem2.getTagName().equals("filter")) {
            needbind = true;
         }
         else if(!bindadded && (elem2.getTagName().equals("filters") ||
                 elem2.getTagName().equals("bindingAttr")))
         {
            // The helper is chosen by the tag, report version and type. Any later filters or
            // bindingAttr element matches no branch and is ignored.
            BindingAttr binding = (BindingAttr)
               ReportHelper.getReportHelper(elem2, reportVersion, reportType)
               .read(elem2, cdef);
            cdef.setBindingAttr(binding);
            needbind = false;
            bindadded = true;
         }
         else if(elem2.getTagName().equals("dataViewAttr")) {
            // The data view settings come entirely from the child element's own XML.
            DataViewAttr dattr = new DataViewAttr();
            dattr.parseXML(elem2);
            cdef.setDataViewAttr(dattr);
         }
         else if(elem2.getTagName().equals("Background")) {
            setBackground(cdef, elem2);
         }
         else if(elem2.getTagName().equals("Chart")) {
            setChartLens(cdef, elem2);
         }
      }

      if(needbind) {
         // The whole chart element, not one child, is handed to the old filter helper, and its
         // result is converted into the binding that replaces any binding set so far.
         FilterAttr4_4 oattr = (FilterAttr4_4)
            new GroupableFilterAttrHelper4_4().read(elem, cdef);
         cdef.setBindingAttr(oattr.createBindingAttr(cdef));
      }
   }

   /**
    * Gets chartDesc from xml.
    */
   private void readChartDescriptor(
      ChartElementDef cdef, Element elem) throws Exception
   {
      // Called once for each ChartDescriptor child, so attributes from a later child overwrite
      // those from an earlier one on the same descriptor.
      ChartDescriptor cdesc = cdef.getChartDescriptor();

      if(cdesc == null) {
         cdesc = new ChartDescriptor();
         cdef.setChartDescriptor(cdesc);
      }

      // The coordinate and plot descriptors are changed in place. Axis and scale settings go to
      // cd, and drawing settings to pd.
      CoordDescriptor cd = cdesc.getCoordDescriptor();
      PlotDescriptor pd = cdesc.getPlotDescriptor();
      String str;

      // A format needs only its pattern attribute. With no matching type attribute it defaults to
      // Common.DECIMALFORMAT, and the axis formats below follow the same rule.
      if((str = Tool.getAttribute(elem, "ValueFormat")) != null) {
         String ftype = Tool.getAttribute(elem, "ValueFormatType");
         ftype = ftype==null? Common.DECIMALFORMAT : ftype;
         pd.setValueFormat(Common.getFormat(ftype, str));
      }

      if((str = Tool.getAttribute(elem, "YAxisFormat")) != null) {
         String ftype = Tool.getAttribute(elem, "YAxisFormatType");
         ftype = ftype==null? Common.DECIMALFORMAT : ftype;
         cd.setYAxisFormat(Common.getFormat(ftype, str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryYAxisFormat")) != null) {
         String ftype = Tool.getAttribute(elem, "SecondaryYAxisFormatType");
         ftype = ftype==null? Common.DECIMALFORMAT : ftype;
         cd.setSecondaryYAxisFormat(Common.getFormat(ftype, str));
      }

      if((str = Tool.getAttribute(elem, "XAxisFormat")) != null) {
         String ftype = Tool.getAttribute(elem, "XAxisFormatType");
         ftype = ftype==null? Common.DECIMALFORMAT : ftype;
         cd.setXAxisFormat(Common.getFormat(ftype, str));
      }

      if((str = Tool.getAttribute(elem, "PointSize")) != null) {
         pd.setPointSize(Float.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XLabelRotation")) != null) {
         cd.setXLabelRotation(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryYLabelRotation")) != null) {
         cd.setSecondaryYLabelRotation(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "YLabelRotation")) != null) {
         cd.setYLabelRotation(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XAxisLeftGap")) != null) {
         cd.setXAxisLeftGap(Float.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XAxisRightGap")) != null) {
         cd.setXAxisRightGap(Float.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "BarBorder")) != null) {
         pd.setBarBorder(Boolean.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "MaxBarWidth")) != null) {
         pd.setMaxBarWidth(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "PieBorderLineStyle")) != null) {
         pd.setPieBorderLineStyle(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "ShowPieLabels")) != null) {
         // Any value except the exact text "false" turns pie labels on, so "FALSE" gives true,
         // unlike the Boolean parsing used elsewhere.
         pd.setShowPieLabels(!str.equals("false"));
      }

      if((str = Tool.getAttribute(elem, "PieBorderColor")) != null) {
         // Colors are stored as a decimal RGB integer. java.awt.Color(int) reads the low 24 bits
         // as red, green and blue and makes the color opaque, so "255" gives pure blue.
         pd.setPieBorderColor(new Color(Integer.parseInt(str)));
      }

      if((str = Tool.getAttribute(elem, "PlotAreaBorder")) != null) {
         // new Boolean(String) follows the same rule as Boolean.valueOf: true only for "true",
         // ignoring case.
         pd.setPlotAreaBorder(new Boolean(str));
      }

      if((str = Tool.getAttribute(elem, "ShowPercentage")) != null) {
         pd.setShowPercentage(new Boolean(str));
      }

      if((str = Tool.getAttribute(elem, "PointStyle")) != null) {
         // Each comma-separated entry sets the style of the dataset at its position, so "1,3"
         // gives dataset 0 style 1 and dataset 1 style 3. Line widths and trendlines below are
         // indexed the same way.
         String[] pointStr = Tool.split(str, ',');

         for(int i = 0; i < pointStr.length; i++) {
            pd.setPointStyle(i, Integer.parseInt(pointStr[i]));
         }
      }

      if((str = Tool.getAttribute(elem, "LineWidth")) != null) {
         String[] widthStr = Tool.split(str, ',');

         for(int i = 0; i < widthStr.length; i++) {
            pd.setLineWidth(i, Float.valueOf(widthStr[i]));
         }
      }

      if((str = Tool.getAttribute(elem, "FirstDatasetOfSecondaryAxis")) != null) {
         cd.setFirstDatasetOfSecondaryAxis(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "VerticalGridStyle")) != null) {
         pd.setVerticalGridStyle(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "LogarithmicXScale")) != null) {
         cd.setLogarithmicXScale(Boolean.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "LogarithmicYScale")) != null) {
         cd.setLogarithmicYScale(Boolean.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryLogarithmicYScale")) != null) {
         cd.setSecondaryLogarithmicYScale(Boolean.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryMaximum")) != null) {
         cd.setSecondaryMaximum(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryMinimum")) != null) {
         cd.setSecondaryMinimum(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryIncrement")) != null) {
         cd.setSecondaryIncrement(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryMinorIncrement")) != null) {
         cd.setSecondaryMinorIncrement(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XMaximum")) != null) {
         cd.setXMaximum(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XMinimum")) != null) {
         cd.setXMinimum(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XIncrement")) != null) {
         cd.setXIncrement(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XMinorIncrement")) != null) {
         cd.setXMinorIncrement(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XAxisTicked")) != null) {
         cd.setXAxisTick(new Boolean(str));
      }
      
      if((str = Tool.getAttribute(elem, "HideXLabels")) != null) {
         // Only the exact lower-case "true" hides labels, and any other value shows them.
         cd.setHideXLabels(str.equals("true"));
      }
      
      if((str = Tool.getAttribute(elem, "HideOverlappedXLabels")) != null) {
         cd.setHideOverlappedXLabels(str.equals("true"));
      }

      if((str = Tool.getAttribute(elem, "YAxisTicked")) != null) {
         cd.setYAxisTick(new Boolean(str));
      }

      if((str = Tool.getAttribute(elem, "Y2AxisTicked")) != null) {
         cd.setSecondaryYAxisTick(new Boolean(str));
      }

      if((str = Tool.getAttribute(elem, "XAxisLabelBottom")) != null) {
         cd.setXAxisLabelBottom(new Boolean(str));
      }

      if((str = Tool.getAttribute(elem, "LeaderLineUsed")) != null) {
         pd.setLeaderLine(new Boolean(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryYTitle")) != null) {
         cdesc.setSecondaryYTitle(str);
      }

      if((str = Tool.getAttribute(elem, "Trendlines")) != null) {
         String[] trendStr = Tool.split(str, ',');

         for(int i = 0; i < trendStr.length; i++) {
            pd.setTrendline(i, Integer.parseInt(trendStr[i]));
         }
      }

      if((str = Tool.getAttribute(elem, "LegendBorder")) != null) {
         cdesc.setLegendBorder(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "BackgroundPlotOnly")) != null) {
         pd.setBackgroundPlotOnly(str.equals("true"));
      }

      if((str = Tool.getAttribute(elem, "ValueLabelOffset")) != null) {
         pd.setValueLabelOffset(Integer.parseInt(str));
      }

      if((str = Tool.getAttribute(elem, "YTitleRotation")) != null) {
         cdesc.setYTitleRotation(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "SecondaryYTitleRotation")) != null){
         cdesc.setSecondaryYTitleRotation(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XAxisAt")) != null) {
         cd.setXAxisAt(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "XAxisLabelAt")) != null) {
         cd.setXAxisLabelAt(Double.valueOf(str));
      }

      if((str = Tool.getAttribute(elem, "YAxisLabelAt")) != null) {
         cd.setYAxisLabelAt(Double.valueOf(str));
      }
      
      if((str = Tool.getAttribute(elem, "GroupBarGap")) != null) {
         pd.setGroupBarGap(Integer.parseInt(str));
      }

      // Only the first BackgroundImage child and its first Image child are used. The image helper
      // is chosen by the report version and type, like the binding helper.
      NodeList nl = Tool.getChildNodesByTagName(elem, "BackgroundImage");

      if(nl.getLength() > 0) {
         Element belem = (Element) nl.item(0);
         NodeList inl = Tool.getChildNodesByTagName(belem, "Image");

         if(inl.getLength() > 0) {
            Element ielem = (Element) inl.item(0);

            ImageHelper ihelper = (ImageHelper)
               ReportHelper.getReportHelper(ielem, reportVersion, reportType);

            cdesc.setBackgroundImage((Image) ihelper.read(ielem, null));
         }
      }

      // Each ChartTarget needs numeric value, style and color attributes, or parsing throws and
      // the whole read fails.
      NodeList trgs = Tool.getChildNodesByTagName(elem, "ChartTarget");

      for(int i = 0; (trgs != null) && (i < trgs.getLength()); i++) {
         Element telem = (Element) trgs.item(i);
         ChartTarget t = new ChartTarget();

         t.setValue(Float.valueOf(Tool.getAttribute(telem, "value")));
         t.setStyle(Integer.parseInt(Tool.getAttribute(telem, "style")));
         t.setColor(new Color(Integer.parseInt(Tool.getAttribute(telem, "color"))));

         NodeList list = telem.getChildNodes();
         StringBuffer lbl = new StringBuffer();

         // The label joins every child node's trimmed value, so text " Goal " becomes "Goal".
         for(int j = 0; (list != null) && (j < list.getLength()); j++) {
            lbl.append(list.item(j).getNodeValue().trim());
         }

         t.setLabel(lbl.toString());
         pd.addTarget(t);
      }
   }

   /**
    * Builds the background image location relative to the sheet directory saved by read.
    */
   private void setBackground(ChartElementDef cdef, Element elem) {
      ImageLocation loc = new ImageLocation(dir);
      String tmp;

      if((tmp = Tool.getAttribute(elem, "Path")) != null) {
         loc.setPath(tmp);
      }

      // Element text, when present, replaces a path given by the Path attribute.
      tmp = Tool.getValue(elem);

      if(tmp != null) {
         loc.setPath(tmp);
      }

      if((tmp = Tool.getAttribute(elem, "PathType")) != null) {
         loc.setPathType(Integer.parseInt(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "Embedded")) != null) {
         // Unlike most flags in this class, Embedded is tested with equalsIgnoreCase, so "TRUE"
         // also counts as true.
         loc.setEmbedded(tmp.equalsIgnoreCase("true"));
      }

      cdef.setBackgroundImageLocation(loc);
   }

   /**
    * Datasets and Size are required and must be numeric, because they set the dimensions of the
    * lens that holds the data table parsed at the end.
    */
   private void setChartLens(ChartElementDef cdef, Element elem)
      throws Exception
   {
      ChartDescriptor cdesc = cdef.getChartDescriptor();
      CoordDescriptor cd = cdesc.getCoordDescriptor();
      PlotDescriptor pd = cdesc.getPlotDescriptor();

      int dcount = Integer.parseInt(elem.getAttribute("Datasets"));
      int dsize = Integer.parseInt(Tool.getAttribute(elem, "Size"));
      DefaultChartLens lens = new DefaultChartLens(dcount, dsize);
      String tmp;

      // Style sets one chart style, and Styles then sets per-dataset styles by position, so both
      // can apply.
      if((tmp = Tool.getAttribute(elem, "Style")) != null) {
         cdesc.setChartStyle(Integer.parseInt(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "Styles")) != null) {
         String[] styles = Tool.split(tmp, ',');

         for(int i = 0; i < styles.length; i++) {
            cdesc.setChartStyle(i, Integer.parseInt(styles[i]));
         }
      }

      // Each token is "null" to clear the color, "Pattern<n>" for a paint from Common.getPaint, or
      // a decimal RGB integer. For "Pattern3", substring(7) drops the seven-letter prefix and
      // passes 3.
      if((tmp = Tool.getAttribute(elem, "Colors")) != null) {
         String[] colors = Tool.split(tmp, ',');

         for(int i = 0; i < colors.length; i++) {
            if(colors[i].equals("null")) {
               pd.setColor(i, null);
            }
            else if(!colors[i].startsWith("Pattern")) {
               pd.setColor(i, new Color(Integer.parseInt(colors[i])));
            }
            else {
               pd.setColor(i, (Paint) Common.getPaint(Integer.parseInt(
                  colors[i].substring(7))));
            }
         }
      }

      if((tmp = Tool.getAttribute(elem, "Maximum")) != null) {
         cd.setMaximum(Double.valueOf(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "Minimum")) != null) {
         cd.setMinimum(Double.valueOf(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "Increment")) != null) {
         cd.setIncrement(Double.valueOf(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "MinorIncrement")) != null) {
         cd.setMinorIncrement(Double.valueOf(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "Gap")) != null) {
         pd.setGap(Integer.parseInt(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "XTitle")) != null) {
         cdesc.setXTitle(tmp);
      }

      if((tmp = Tool.getAttribute(elem, "YTitle")) != null) {
         cdesc.setYTitle(tmp);
      }

      if((tmp = Tool.getAttribute(elem, "TitleFont")) != null) {
         cdesc.setTitleFont(StyleFont.decode(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "GridStyle")) != null) {
         pd.setGridStyle(Integer.parseInt(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "BorderStyle")) != null) {
         cdesc.setBorderStyle(Integer.parseInt(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "BorderColor")) != null) {
         cdesc.setBorderColor(new Color(Integer.parseInt(tmp)));
      }

      if((tmp = Tool.getAttribute(elem, "ShowValue")) != null) {
         pd.setShowValue(Boolean.valueOf(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "ValueRotation")) != null) {
         pd.setValueRotation(Double.parseDouble(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "Precision")) != null) {
         cd.setPrecision(Integer.parseInt(tmp));
      }

      if((tmp = Tool.getAttribute(elem, "LegendPosition")) != null) {
         cdesc.setLegendPosition(Integer.parseInt(tmp));
      }

      NodeList list = elem.getChildNodes();

      for(int i = 0; i < list.getLength(); i++) {
         if(!(list.item(i) instanceof Element)) {
            continue;
         }

         Element elem2 = (Element) list.item(i);

         // Index is required and numeric. The bar image is set only when an Image child exists.
         if(elem2.getTagName().equals("BarImage")) {
            int index = Integer.parseInt(elem2.getAttribute("Index"));
            NodeList nl = Tool.getChildNodesByTagName(elem2, "Image");

            if(nl.getLength() > 0) {
               Element ielem = (Element) nl.item(0);

               ImageHelper ihelper = (ImageHelper)
                  ReportHelper.getReportHelper(ielem, reportVersion, reportType);

               pd.setBarImage(index, (Image) ihelper.read(ielem, null));
            }
         }

         // A LegendLabel with no text value leaves the label at that index unchanged.
         if(elem2.getTagName().equals("LegendLabel")) {
            int index = Integer.parseInt(elem2.getAttribute("Index"));
            String label = Tool.getValue(elem2);

            if(label != null) {
               cdef.getChartDescriptor().setLegendLabel(index, label);
            }
         }
      }

      tmp = Tool.getValue(elem);

      // first line holds dataset labels, second line the labels,
      // the remaining lines the data rows
      if(tmp != null) {
         // Removing carriage returns lets text with CRLF line ends split cleanly on the line feed.
         tmp = Tool.remove(tmp, '\r');
         String[] lines = Tool.split(tmp, '\n');

         int k = 0; // count
         // At least two lines are needed, or indexing lines throws ArrayIndexOutOfBoundsException.
         // Extra label tokens beyond the lens dataset count or size are dropped.
         String[] ds = Tool.split(lines[k++], '|');

         for(int i = 0; i < ds.length && i < lens.getDatasetCount(); i++) {
            lens.setDatasetLabel(i, ds[i]);
         }

         ds = Tool.split(lines[k++], '|');

         for(int i = 0; i < ds.length && i < lens.getDatasetSize(); i++) {
            lens.setLabel(i, ds[i]);
         }

         int ind = 0;

         for(int j = k; j < lines.length; j++) {
            ds = Tool.split(lines[j], '|');

            // Any cell that fails to parse, such as "x", or that setData rejects is skipped
            // silently, and the row index still advances.
            for(int i = 0; i < ds.length; i++) {
               try {
                  lens.setData(ind, i, Double.valueOf(ds[i]));
               }
               catch(Exception e) {
               }
            }

            ind++;
         }

         // The lens is attached only when the element has text. Otherwise the chart keeps whatever
         // lens it had.
         cdef.setChart(lens);
      }
   }

   /**
    * Report directory of the sheet, set at the start of each read call.
    */
   private String dir;
}
