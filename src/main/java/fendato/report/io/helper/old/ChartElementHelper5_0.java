/*
 * Turns a stored chart element node into a ChartElementDef attached to the given ReportSheet. read
 * creates the element, applies generic element, painter and property attributes, text ids and the
 * embedded flag, and then calls readChartData to walk the child nodes. A ChartDescriptor child
 * fills the descriptor's coord and plot parts, a Background child gives an image location, a Chart
 * child builds a DefaultChartLens from inline text, and filter-related children become a binding.
 * Stored style codes are translated through getNewStyle. The dir field is set at the start of read
 * and is later consumed by setBackground.
 */
package fendato.report.io.helper.old;

import fendato.report.Common;
import fendato.report.ReportSheet;
import fendato.report.StyleFont;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.PlotDescriptor;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ImageLocation;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.old.FilterAttr4_4;
import fendato.report.io.helper.ElementHelper;
import fendato.report.io.helper.ImageHelper;
import fendato.report.io.helper.ReportHelper;
import fendato.report.lens.DefaultChartLens;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Chart element helper class, it can deserialize the chart element.
 */
public class ChartElementHelper5_0 extends ElementHelper
{
    /**
     * Read an element from the element.
     */
    public Object read(Element node, Object obj) throws Exception {
	// obj must be a ReportSheet, or the cast throws ClassCastException; the report supplies both
	// the directory and the owner of the new element.
	ReportSheet report = (ReportSheet) obj;

	// Stored before readChartData runs, because setBackground builds its ImageLocation from this
	// directory.
	this.dir = report.getDirectory();

	// createElement may yield null, in which case a fresh ChartElementDef bound to the report is
	// used instead.
	ChartElementDef element = (ChartElementDef) createElement(report);

	if(element == null)
	    element = new ChartElementDef(report);

	// A descriptor must exist before parsing, since setChartLens dereferences it and its coord and
	// plot parts without a null check.
	if(element.getChartDescriptor() == null) {
	    element.setChartDescriptor(new ChartDescriptor());
	}

	// Properties are read before readChartData, which consults the element's query property when
	// it meets a dataselection child.
	setElementAttributes(element, node, report);
	setPainterAttributes(element, node);
	readProperties(element, node);

	String id;

	// text id index: 0 for x, 1 for y, 2 for secondary y
	if((id = Tool.getAttribute(node, "XTextID")) != null)
	    element.setTextID(0, id);
	if((id = Tool.getAttribute(node, "YTextID")) != null)
	    element.setTextID(1, id);
	if((id = Tool.getAttribute(node, "Y2TextID")) != null)
	    element.setTextID(2, id);

	String embedded;

	// Boolean.valueOf gives true only for "true" in any case; any other text stores false.
	if((embedded = Tool.getAttribute(node, "Embedded")) != null)
	    element.setEmbedded(Boolean.valueOf(embedded));

	readChartData(element, node);

	// Runs after the data and bindings are read; only an inherited source with a non-empty
	// bandlevel ties the element to the current section at that level.
	SourceAttr source = element.getSourceAttr();

	if(source != null && source.isInherited()) {
	    String lv = source.getProperty("bandlevel");

	    if(lv != null && lv.length() > 0) {
		element.setSection(curSection);
		// A non-numeric bandlevel throws NumberFormatException and aborts the whole read.
		element.setLevel(Integer.parseInt(lv));
	    }
	}

	return element;
    }

    /**
     * Read chart data from the chart element nodes.
     */
    private void readChartData(ChartElementDef element, Element node)
	throws Exception
    {
	NodeList list = node.getChildNodes();
	// Set by conditionFilter, dataselection or filter children and cleared by a filters child, so
	// document order decides. For example, filters then conditionFilter leaves it true and the
	// binding built after the loop replaces the one from filters.
	boolean filter = false;

	for(int i = 0; i < list.getLength(); i++) {
	    // Text, comment and other non-element children are skipped.
	    if(!(list.item(i) instanceof Element))
		continue;

	    Element elem = (Element) list.item(i);

	    if(elem.getTagName().equals("ChartDescriptor")) {
		readChartDescriptor(element, elem);
	    }
	    else if(elem.getTagName().equals("conditionFilter")) {
	        filter = true;
	    }
	    else if(elem.getTagName().equals("dataselection") &&
		 element.getProperty("query") == null) {
	        // A dataselection child counts as a filter only when the element has no query
	        // property.
	        filter = true;
	    }
	    else if(elem.getTagName().equals("filter")) {
	        filter = true;
	    }
	    else if(elem.getTagName().equals("filters")) {
		// ReportHelper picks the helper from the tag, reportVersion and reportType; the cast
		// assumes it is a FilterAttrHolderHelper.
		FilterAttrHolderHelper helper = (FilterAttrHolderHelper)
		    ReportHelper.
		    getReportHelper(elem, reportVersion, reportType);
		BindingAttr attr = (BindingAttr) helper.read(elem, null);

		element.setBindingAttr(attr);
		filter = false;
	    }
	    else if(elem.getTagName().equals("Background")) {
	        setBackground(element, elem);
	    }
	    else if(elem.getTagName().equals("Chart")) {
	        setChartLens(element, elem);
	    }
	}

	// The filter is read from the whole chart node, not from one child, with the element as
	// context. It is then converted into a binding that replaces any binding set in the loop.
	if(filter) {
	    GroupableFilterAttrHelper4_4 helper =
		new GroupableFilterAttrHelper4_4();

	    FilterAttr4_4 attr = (FilterAttr4_4) helper.read(node, element);

	    BindingAttr battr = attr.createBindingAttr(element);

	    element.setBindingAttr(battr);
	}
    }

    /**
     * Read descriptor for this element.
     */
    private void readChartDescriptor(ChartElementDef element, Element node)
	throws Exception
    {
	// Repeats read's null check so this method still has a descriptor to fill if it is reached
	// without that setup.
	ChartDescriptor desc = element.getChartDescriptor();

	if(desc == null) {
	    desc = new ChartDescriptor();
	    element.setChartDescriptor(desc);
	}

	CoordDescriptor coord = desc.getCoordDescriptor();
	PlotDescriptor plot = desc.getPlotDescriptor();
	String str, nstr;

	// Each format attribute may have a matching Type attribute; when that is absent,
	// Common.DECIMALFORMAT is passed to Common.getFormat as the type along with the pattern.
	if((str = Tool.getAttribute(node, "ValueFormat")) != null) {
	    if((nstr = Tool.getAttribute(node, "ValueFormatType")) == null)
		nstr = Common.DECIMALFORMAT;

	    plot.setValueFormat(Common.getFormat(nstr, str));
	}

	if((str = Tool.getAttribute(node, "YAxisFormat")) != null) {
	    if((nstr = Tool.getAttribute(node, "YAxisFormatType")) == null)
		nstr = Common.DECIMALFORMAT;

	    coord.setYAxisFormat(Common.getFormat(nstr, str));
	}

	if((str = Tool.getAttribute(node, "SecondaryYAxisFormat")) != null) {
	    if((nstr = Tool.getAttribute(node, "SecondaryYAxisFormatType")) == null)
		nstr = Common.DECIMALFORMAT;

	    coord.setSecondaryYAxisFormat(Common.getFormat(nstr, str));
	}

	if((str = Tool.getAttribute(node, "XAxisFormat")) != null) {
	    if((nstr = Tool.getAttribute(node, "XAxisFormatType")) == null)
		nstr = Common.DECIMALFORMAT;

	    coord.setXAxisFormat(Common.getFormat(nstr, str));
	}

	// Numeric attributes are parsed with Float, Double or Integer; malformed text throws
	// NumberFormatException, which nothing here catches.
	if((str = Tool.getAttribute(node, "PointSize")) != null)
	    plot.setPointSize(Float.valueOf(str));

	if((str = Tool.getAttribute(node, "XLabelRotation")) != null)
	    coord.setXLabelRotation(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "SecondaryYLabelRotation")) != null)
	    coord.setSecondaryYLabelRotation(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "YLabelRotation")) != null)
	    coord.setYLabelRotation(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "XAxisLeftGap")) != null)
	    coord.setXAxisLeftGap(Float.valueOf(str));
	if((str = Tool.getAttribute(node, "XAxisRightGap")) != null)
	    coord.setXAxisRightGap(Float.valueOf(str));
	if((str = Tool.getAttribute(node, "BarBorder")) != null)
	    plot.setBarBorder(Boolean.valueOf(str));
	if((str = Tool.getAttribute(node, "MaxBarWidth")) != null)
	    plot.setMaxBarWidth(Integer.parseInt(str));
	if((str = Tool.getAttribute(node, "PieBorderLineStyle")) != null)
	    plot.setPieBorderLineStyle(Integer.parseInt(str));
	// Decimal RGB integer; Color(int) keeps the low 24 bits with full alpha, so "16711680"
	// (0xFF0000) gives red.
	if((str = Tool.getAttribute(node, "PieBorderColor")) != null)
	    plot.setPieBorderColor(new Color(Integer.parseInt(str)));
	// new Boolean(String) is true only for "true" in any case, the same rule as Boolean.valueOf.
	if((str = Tool.getAttribute(node, "PlotAreaBorder")) != null)
	    plot.setDrawBorder(new Boolean(str));
	if((str = Tool.getAttribute(node, "ShowPercentage")) != null)
	    plot.setShowPercentage(new Boolean(str));

	// Comma lists assign by position. For example, "3,5" sets point style 3 for index 0 and 5 for
	// index 1, and indexes past the list keep their current values.
	if((str = Tool.getAttribute(node, "PointStyle")) != null) {
	    String[] arr = Tool.split(str, ',');

	    for(int i = 0; i < arr.length; i++)
		plot.setPointStyle(i, Integer.parseInt(arr[i]));
	}

	if((str = Tool.getAttribute(node, "LineWidth")) != null) {
	    String[] arr = Tool.split(str, ',');

	    for(int i = 0; i < arr.length; i++)
		plot.setLineWidth(i, Float.valueOf(arr[i]));
	}

	if((str = Tool.getAttribute(node, "FirstDatasetOfSecondaryAxis")) != null)
	    coord.setFirstDatasetOfSecondaryAxis(Integer.parseInt(str));

	if((str = Tool.getAttribute(node, "VerticalGridStyle")) != null)
	    plot.setVerticalGridStyle(Integer.parseInt(str));

	if((str = Tool.getAttribute(node, "LogarithmicXScale")) != null)
	    coord.setLogarithmicXScale(Boolean.valueOf(str));

	if((str = Tool.getAttribute(node, "LogarithmicYScale")) != null)
	    coord.setLogarithmicYScale(Boolean.valueOf(str));

	if((str = Tool.getAttribute(node, "SecondaryLogarithmicYScale")) != null)
	    coord.setSecondaryLogarithmicYScale(Boolean.valueOf(str));

	if((str = Tool.getAttribute(node, "SecondaryMaximum")) != null)
	    coord.setSecondaryMaximum(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "SecondaryMinimum")) != null)
	    coord.setSecondaryMinimum(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "SecondaryIncrement")) != null)
	    coord.setSecondaryIncrement(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "SecondaryMinorIncrement")) != null)
	    coord.setSecondaryMinorIncrement(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XMaximum")) != null)
	    coord.setXMaximum(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XMinimum")) != null)
	    coord.setXMinimum(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XIncrement")) != null)
	    coord.setXIncrement(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XMinorIncrement")) != null)
	    coord.setXMinorIncrement(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XAxisTicked")) != null)
	    coord.setXAxisTick(new Boolean(str));

	if((str = Tool.getAttribute(node, "YAxisTicked")) != null)
	    coord.setYAxisTick(new Boolean(str));

	if((str = Tool.getAttribute(node, "Y2AxisTicked")) != null)
	    coord.setSecondaryYAxisTick(new Boolean(str));

	if((str = Tool.getAttribute(node, "XAxisLabelBottom")) != null)
	    coord.setXAxisLabelBottom(new Boolean(str));

	if((str = Tool.getAttribute(node, "LeaderLineUsed")) != null)
	    plot.setLeaderLine(new Boolean(str));

	if((str = Tool.getAttribute(node, "SecondaryYTitle")) != null)
	    desc.setSecondaryYTitle(str);

	if((str = Tool.getAttribute(node, "Trendlines")) != null) {
	    String[] arr = Tool.split(str, ',');

	    for(int i = 0; i < arr.length; i++)
		plot.setTrendline(i, Integer.parseInt(arr[i]));
	}

	if((str = Tool.getAttribute(node, "LegendBorder")) != null)
	    desc.setLegendBorder(Integer.parseInt(str));

	// Unlike the other boolean attributes, this one is case-sensitive: only the exact text "true"
	// turns it on.
	if((str = Tool.getAttribute(node, "BackgroundPlotOnly")) != null)
	    plot.setBackgroundPlotOnly(str.equals("true"));

	if((str = Tool.getAttribute(node, "ValueLabelOffset")) != null)
	    plot.setValueLabelOffset(Integer.parseInt(str));

	if((str = Tool.getAttribute(node, "YTitleRotation")) != null)
 	    desc.setYTitleRotation(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "SecondaryYTitleRotation")) != null)
	    desc.setSecondaryYTitleRotation(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XAxisAt")) != null)
	    coord.setXAxisAt(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "XAxisLabelAt")) != null)
	    coord.setXAxisLabelAt(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "YAxisLabelAt")) != null)
	    coord.setYAxisLabelAt(Double.valueOf(str));

	if((str = Tool.getAttribute(node, "GroupBarGap")) != null)
	    plot.setGroupBarGap(Integer.parseInt(str));

	NodeList nodes;
	Element elem;

	// chart background
	nodes = Tool.getChildNodesByTagName(node, "BackgroundImage");

	// Only the first BackgroundImage child, and within it only the first Image child, is used; the
	// image is decoded by the helper that ReportHelper selects.
	if(nodes.getLength() > 0) {
	    nodes = Tool.getChildNodesByTagName((Element) nodes.item(0), "Image");

	    if(nodes.getLength() > 0) {
		elem = (Element) nodes.item(0);

		ImageHelper helper = (ImageHelper)
		    ReportHelper.
		    getReportHelper(elem, reportVersion, reportType);
		Image image = (Image) helper.read(elem, null);
		desc.setBackgroundImage(image);
	    }
	}
    }

    /**
     * Set background image location.
     */
    private void setBackground(ChartElementDef element, Element node) {
	// The location is anchored at the report directory that read stored in dir.
	ImageLocation loc = new ImageLocation(dir);
	String path;

	if((path = Tool.getAttribute(node, "Path")) != null)
	    loc.setPath(path);

	// The node's text content, when present, overrides the Path attribute.
	if((path = Tool.getValue(node)) != null)
	    loc.setPath(path);

	String str = Tool.getAttribute(node, "PathType");

	if(str != null)
	    loc.setPathType(Integer.parseInt(str));

	// Matched case-insensitively, so "TRUE" also marks the image as embedded.
	if((str = Tool.getAttribute(node, "Embedded")) != null)
	    loc.setEmbedded(str.equalsIgnoreCase("true"));

	element.setBackgroundImageLocation(loc);
    }

    /**
     * Read chart lens.
     * @param element the specified chart element.
     * @param node the specified DOM element.
     */
    private void setChartLens(ChartElementDef element, Element node)
	throws Exception
    {
	ChartDescriptor desc = element.getChartDescriptor();
	CoordDescriptor coord = desc.getCoordDescriptor();
	PlotDescriptor plot = desc.getPlotDescriptor();
	// DOM getAttribute returns an empty string when Datasets is missing, and parseInt of a null
	// Size throws, so both attributes are required to build the lens.
	String str = node.getAttribute("Datasets");
	int datasets = Integer.parseInt(str);

	str = Tool.getAttribute(node, "Size");

	int size = Integer.parseInt(str);
	DefaultChartLens lens = new DefaultChartLens(datasets, size);

	// Per-index styles go through getNewStyle first; a Style attribute is then applied as the
	// chart-wide style.
	if((str = Tool.getAttribute(node, "Styles")) != null) {
	    String[] arr = Tool.split(str, ',');

	    for(int i = 0; i < arr.length; i++)
		desc.setChartStyle(i, getNewStyle(Integer.parseInt(arr[i]),
						  desc));
	}

	if((str = Tool.getAttribute(node, "Style")) != null)
	    desc.setChartStyle(getNewStyle(Integer.parseInt(str), desc));

	if((str = Tool.getAttribute(node, "Colors")) != null) {
	    String[] arr = Tool.split(str, ',');

	    for(int i = 0; i < arr.length; i++) {
		// An entry is either a decimal RGB value masked to 24 bits or "Pattern" followed by a
		// number. For example, -16776961 & 0xffffff is 0x0000FF (blue), while "Pattern3" drops the
		// seven-letter prefix and passes 3 to Common.getPaint.
		if(!arr[i].startsWith("Pattern")) {
		    int c = Integer.parseInt(arr[i]) & 0xffffff;
		    plot.setColor(i, new Color(c));
		}
		else {
		    plot.setColor(i, (Paint) Common.getPaint(Integer.parseInt(
			arr[i].substring(7))));
		}
	   }
	}

	if((str = Tool.getAttribute(node, "Maximum")) != null)
	    coord.setMaximum(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "Minimum")) != null)
	    coord.setMinimum(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "Increment")) != null)
	    coord.setIncrement(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "MinorIncrement")) != null)
	    coord.setMinorIncrement(Double.valueOf(str));
	if((str = Tool.getAttribute(node, "Gap")) != null)
	    plot.setGap(Integer.parseInt(str));
	if((str = Tool.getAttribute(node, "XTitle")) != null)
	    desc.setXTitle(str);
	if((str = Tool.getAttribute(node, "YTitle")) != null)
	    desc.setYTitle(str);
	if((str = Tool.getAttribute(node, "TitleFont")) != null)
	    desc.setTitleFont(StyleFont.decode(str));
	if((str = Tool.getAttribute(node, "GridStyle")) != null)
	    plot.setGridStyle(Integer.parseInt(str));
	if((str = Tool.getAttribute(node, "BorderStyle")) != null)
	    desc.setBorderStyle(Integer.parseInt(str));
	if((str = Tool.getAttribute(node, "ShowValue")) != null)
	    plot.setShowValue(Boolean.valueOf(str));
	if((str = Tool.getAttribute(node, "Precision")) != null)
	    coord.setPrecision(Integer.parseInt(str));
	if((str = Tool.getAttribute(node, "LegendPosition")) != null)
	    desc.setLegendPosition(Integer.parseInt(str));

	NodeList nodes = node.getChildNodes();
	Element elem;

	for(int i = 0; i < nodes.getLength(); i++) {
	    if(!(nodes.item(i) instanceof Element))
		continue;

	    elem = (Element) nodes.item(i);

	    if(elem.getTagName().equals("BarImage")) {
		// The Index attribute is required; when it is missing, getAttribute returns an empty
		// string and parseInt throws.
		int index = Integer.parseInt(elem.getAttribute("Index"));
		NodeList nlist = Tool.getChildNodesByTagName(elem, "Image");

		if(nlist.getLength() > 0) {
		    Element elem_ = (Element) nlist.item(0);

		    ImageHelper helper = (ImageHelper)
			ReportHelper.
			getReportHelper(elem_, reportVersion, reportType);
		    Image image = (Image) helper.read(elem_, null);
		    plot.setBarImage(index, image);
		}
	    }

	    // This is a separate if rather than else-if, but the tag names differ, so at most one
	    // branch runs per child.
	    if(elem.getTagName().equals("LegendLabel")) {
		int index = Integer.parseInt(elem.getAttribute("Index"));
		String label = Tool.getValue(elem);

		if(label != null)
		    element.getChartDescriptor().setLegendLabel(index, label);
	    }
	}

	// The node text is a '|'-separated table: the first line holds dataset labels, the second
	// holds labels, and each later line holds one group of values. Carriage returns are removed
	// first so CRLF text splits cleanly on newlines.
	if(Tool.getValue(node) != null) {
	    String chartData = Tool.getValue(node);

	    chartData = Tool.remove(chartData, '\r');

	    String[] raws = Tool.split(chartData, '\n');
	    String[] cells;
	    int irow = 0, icol = 0;

	    // get the dataset labels
	    cells = Tool.split(raws[irow], '|');
	    // irow advances past each header line, so the value loop below starts at the third line.
	    irow++;

	    for(int i = 0; i < cells.length; i++) {

		// Labels beyond the lens's dataset count are dropped instead of being written out of
		// range.
		if(i < lens.getDatasetCount())
		    lens.setDatasetLabel(i, cells[i]);
	    }

	    // get the labels
	    cells = Tool.split(raws[irow], '|');
	    irow++;

	    for(int j = 0; j < cells.length; j++) {
		// Labels beyond the lens's dataset size are likewise ignored.
		if(j < lens.getDatasetSize())
		    lens.setLabel(j, cells[j]);
	    }

	    // Each value line passes its own position as the first index and the cell position as the
	    // second. For example, the lines "1|2" and "3|4" call setData(0,0,1), setData(0,1,2),
	    // setData(1,0,3) and setData(1,1,4).
	    for(int k = irow; k < raws.length; k++) {
		cells = Tool.split(raws[k], '|');

		for(int l = 0; l < cells.length; l++) {
		    // Any exception from parsing or from setData is swallowed, so a bad cell only leaves
		    // that value unset.
		    try {
			lens.setData(icol, l, Double.valueOf(cells[l]));
		    }
		    catch(Exception e) {
		    }
		}

		icol++;
	    }

	    // The lens is attached only when the node has text; without it, the element keeps whatever
	    // chart it had before.
	    element.setChart(lens);
	}
    }

    /**
     * Map an old chart style value to the current chart style value.
     */
    protected static int getNewStyle(int oldStyle, ChartDescriptor desc) {
	// Codes not listed map to 0. Some codes keep their value, such as 1, 3 and 5, and others are
	// renumbered, such as 7 to 6 and 257 to 2.
	int newStyle = 0;

	switch(oldStyle) {
	case 1:
	    newStyle = 1;
	    break;
	case 3:
	    newStyle = 3;
	    break;
	case 5:
	    newStyle = 5;
	    break;
	case 6:
	    newStyle = 8;
	    break;
	case 7:
	    newStyle = 6;
	    break;
	case 8:
	    newStyle = 9;
	    break;
	case 9:
	    newStyle = 7;
	    break;
	case 12:
	    newStyle = 15;
	    break;
	case 14:
	    newStyle = 16;
	    break;
	case 18:
	    newStyle = 25;
	    break;
	case 20:
	    newStyle = 26;
	    break;
	case 257:
	    newStyle = 2;
	    break;
	case 259:
	    newStyle = 4;
	    break;
	case 528:
	    newStyle = 23;
	    break;
	case 1041:
	    newStyle = 24;
	    break;
	case 4106:
	    newStyle = 17;
	    break;
	case 4107:
	    newStyle = 18;
	    break;
	case 5122:
	    newStyle = 10;
	    break;
	case 5124:
	    newStyle = 19;
	    break;
	case 5141:
	    newStyle = 13;
	    break;
	case 5378:
	    newStyle = 11;
	    break;
	case 5380:
	    newStyle = 20;
	    break;
	case 5397:
	    newStyle = 14;
	    break;
	case 5634:
	    newStyle = 22;
	    break;
	case 5636:
	    newStyle = 21;
	    break;
	// 8198 and 8200 map to the same styles as 6 and 8 but also hide pie labels, so desc must be
	// non-null for these codes.
	case 8198:
	    newStyle = 8;
	    desc.getPlotDescriptor().setShowPieLabels(false);
	    break;
	case 8200:
	    newStyle = 9;
	    desc.getPlotDescriptor().setShowPieLabels(false);
	    break;
	default:
	    newStyle = 0;
	    break;
	}

	return newStyle;
    }

    /**
     * The report directory, set in read and used by setBackground to anchor ImageLocation paths.
     */
    private String dir;
}
