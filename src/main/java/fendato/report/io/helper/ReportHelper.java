package fendato.report.io.helper;

import fendato.report.Margin;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.util.Tool;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * ReportHelper is the base of the classes that read a part of a report
 * template (or of a laid-out report) from its XML element. The helper for
 * an element is chosen by getReportHelper from the tag of the element, the
 * version of the template format the element was written in, and the kind
 * of file (TEMPLATE or REPORT). ReportHelper itself reads the root element
 * of a report: the page settings held in its attributes.
 * <p>
 * Elements written by an older version are read by the helpers of that
 * version: the report attributes and highlights of version 4.4 by
 * ReportHelper4_4 and HighlightHelper4_4, the charts of version 5.0 and
 * older by ChartElementHelper5_0, and the highlight columns of the versions
 * before 6.0 by the old HighlightAttrHelper. A <tt>filter</tt> element is
 * read by the helper of its form: one naming TopNInfo by TopNInfoHelper,
 * one naming another binding class by DataAttrHelper, one naming an old
 * filter kind (source, formulas, condition, columns, summaryattr,
 * aggregate) by the old FilterAttrHelper, and one without a class (the 4.4
 * form with a type) by FilterAttrHelper4_4. The helper classes are loaded
 * by name when first asked for.
 */
public class ReportHelper {
   /**
    * The kind of a report template (.srt/.xml) file.
    */
   public static final int TEMPLATE = 1;
   /**
    * The kind of a laid-out report file, holding the pages of a report.
    */
   public static final int REPORT = 2;

   /**
    * Get the helper that reads an element.
    * @param elem the element to read.
    * @param version the version of the template format the element was
    * written in, null for the current version.
    * @param type the kind of file the element is in, TEMPLATE or REPORT.
    * @return the helper, ready to read the element, or null if no helper
    * reads elements with this tag.
    */
   public static ReportHelper getReportHelper(Element elem, String version,
                                              int type) {
      // A null element gives null without a log entry.
      if(elem == null) {
         return null;
      }

      String cls = getHelperClass(elem, version, type);

      if(cls == null) {
         ReportLog.print("No reader for element: " + elem.getTagName(), 4);
         return null;
      }

      try {
         // A new helper is made on every call, so the class needs a public no-argument
         // constructor. A missing class, or one that is not a ReportHelper, is logged and gives
         // null.
         ReportHelper helper = (ReportHelper) Class.forName(cls).newInstance();
         // Set after construction, so a helper's constructor cannot use them.
         helper.reportVersion = version;
         helper.reportType = type;

         return helper;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }
   }

   /**
    * Find the name of the helper class of an element.
    */
   private static String getHelperClass(Element elem, String version,
                                        int type) {
      String tag = elem.getTagName();

      // A filter is chosen by its class attribute alone; the version and kind of file are not
      // used.
      if(tag.equals("filter")) {
         String cls = Tool.getAttribute(elem, "class");

         // a binding class name starts in upper case, an old filter kind
         // in lower case, and the 4.4 filter has no class at all
         if(cls == null || cls.length() == 0) {
            return PKG + "old.FilterAttrHelper4_4";
         }

         // For example "source" goes to the old FilterAttrHelper, "TopNInfo" to TopNInfoHelper,
         // and any other upper case name to DataAttrHelper.
         if(!Character.isUpperCase(cls.charAt(0))) {
            return PKG + "old.FilterAttrHelper";
         }

         return cls.equals("TopNInfo") ?
            PKG + "filter.TopNInfoHelper" :
            PKG + "DataAttrHelper";
      }

      String cls = null;

      // Only TableElement and PainterElement differ in a laid-out report. Every other tag falls to
      // helperMap, since the null version skips the older maps.
      if(type == REPORT) {
         cls = (String) reportMap.get(tag);
         // the version of a laid-out report is that of the pages format,
         // its elements are written in the current template format
         version = null;
      }

      // The oldest map is tried first. For version "4.4", Highlight gives HighlightHelper4_4 and
      // highlightGroups the old HighlightAttrHelper from map5_1.
      if(cls == null && isOlder(version, "4.5")) {
         cls = (String) map4_4.get(tag);
      }

      if(cls == null && isOlder(version, "5.1")) {
         cls = (String) map5_0.get(tag);
      }

      if(cls == null && isOlder(version, "6.0")) {
         cls = (String) map5_1.get(tag);
      }

      return (cls != null) ? cls : (String) helperMap.get(tag);
   }

   /**
    * Check if a version is older than another.
    * @param version a version, null for the current version.
    */
   private static boolean isOlder(String version, String than) {
      // Versions compare as strings, character by character, e.g. "5.0" is older than "5.1"; a
      // null version is never older.
      return version != null && version.compareTo(than) < 0;
   }

   /**
    * Read an element. The report helper reads the root element of a
    * report: the page settings in its attributes are set on the report.
    * @param elem the element.
    * @param obj the object the element is read into, for the root element
    * the report sheet.
    * @return the object read, for the root element the report sheet.
    */
   public Object read(Element elem, Object obj) throws Exception {
      // obj must be a ReportSheet, or the cast throws.
      readReportAttributes((ReportSheet) obj, elem);
      return obj;
   }

   /**
    * Read the page settings of a report from the attributes of its root
    * element. Missing attributes leave the settings of the report.
    */
   protected void readReportAttributes(ReportSheet sheet, Element elem) {
      setMargin(sheet, elem);
      String val;

      if((val = Tool.getAttribute(elem, "HeaderFromEdge")) != null) {
         // A value that is not a number throws here and ends the read; only the tab stops fall
         // back on bad values.
         sheet.setHeaderFromEdge(Double.valueOf(val).doubleValue());
      }

      if((val = Tool.getAttribute(elem, "FooterFromEdge")) != null) {
         sheet.setFooterFromEdge(Double.valueOf(val).doubleValue());
      }

      // the attribute counts pages from 1, the report from 0
      if((val = Tool.getAttribute(elem, "PageNumbering")) != null) {
         // For example PageNumbering="1" gives a start of 0.
         sheet.setPageNumberingStart(Integer.parseInt(val) - 1);
      }

      if((val = Tool.getAttribute(elem, "HorizontalWrap")) != null) {
         // Any value but "true", in any case, gives false.
         sheet.setHorizontalWrap(val.equalsIgnoreCase("true"));
      }

      if((val = Tool.getAttribute(elem, "TabStops")) != null) {
         // For example "0.5,1,abc" gives 0.5, 1, 1.
         String[] tabs = Tool.split(val, ',');
         double[] array = new double[tabs.length];

         for(int i = 0; i < array.length; i++) {
            try {
               array[i] = Double.valueOf(tabs[i]).doubleValue();
            }
            catch(Exception ex) {
               ReportLog.print(ex, 4);
               // A bad entry repeats the stop before it, or gives 0 when it is the first, so the
               // array keeps one stop for each entry.
               array[i] = i > 0 ? array[i - 1] : 0;
            }
         }

         sheet.setCurrentTabStops(array);
      }

      if((val = Tool.getAttribute(elem, "Orientation")) != null) {
         sheet.setOrientation(Integer.parseInt(val));
      }
   }

   /**
    * Set the page margin of a report from the TopMargin, LeftMargin,
    * BottomMargin and RightMargin attributes (inches). A missing side
    * keeps the margin of the report.
    */
   protected void setMargin(ReportSheet sheet, Element elem) {
      Margin margin = sheet.getMargin();
      // The sheet's margin is copied rather than changed in place. Without one, every side starts
      // at 1 inch.
      margin = (margin == null) ? new Margin(1, 1, 1, 1) :
         new Margin(margin.top, margin.left, margin.bottom, margin.right);
      String val;

      if((val = Tool.getAttribute(elem, "TopMargin")) != null) {
         margin.top = Double.valueOf(val).doubleValue();
      }

      if((val = Tool.getAttribute(elem, "LeftMargin")) != null) {
         margin.left = Double.valueOf(val).doubleValue();
      }

      if((val = Tool.getAttribute(elem, "BottomMargin")) != null) {
         margin.bottom = Double.valueOf(val).doubleValue();
      }

      if((val = Tool.getAttribute(elem, "RightMargin")) != null) {
         margin.right = Double.valueOf(val).doubleValue();
      }

      // Set even when no margin attribute is there, so a report without a margin gets 1 inch on
      // each side.
      sheet.setMargin(margin);
   }

   /**
    * The version of the template format the element is read from, null
    * for the current version.
    */
   protected String reportVersion;
   /**
    * The kind of file the element is read from, TEMPLATE or REPORT.
    */
   protected int reportType = TEMPLATE;

   // class names of the helpers of the current version by tag
   private static Hashtable helperMap = new Hashtable();
   // helpers of laid-out reports that differ from the template ones
   private static Hashtable reportMap = new Hashtable();
   // helpers of the versions before 4.5, 5.1 and 6.0
   private static Hashtable map4_4 = new Hashtable();
   private static Hashtable map5_0 = new Hashtable();
   private static Hashtable map5_1 = new Hashtable();

   private static final String PKG = "fendato.report.io.helper.";

   static {
      // Class names are not checked until getReportHelper loads them; a wrong name shows up only
      // as a logged error and a null helper.
      helperMap.put("Report", PKG + "ReportHelper");
      helperMap.put("TextElement", PKG + "element.TextElementHelper");
      helperMap.put("HeadingElement", PKG + "element.HeadingElementHelper");
      helperMap.put("TableElement", PKG + "element.TableElementHelper");
      helperMap.put("SectionElement", PKG + "element.SectionElementHelper");
      helperMap.put("ChartElement", PKG + "element.ChartElementHelper");
      helperMap.put("PainterElement", PKG + "element.PainterElementHelper");
      helperMap.put("ImageElement", PKG + "element.ImageElementHelper");
      helperMap.put("TextBoxElement", PKG + "element.TextBoxElementHelper");
      helperMap.put("TabElement", PKG + "element.TabElementHelper");
      helperMap.put("NewlineElement", PKG + "element.NewlineElementHelper");
      helperMap.put("AreaBreakElement", PKG + "element.AreaBreakElementHelper");
      helperMap.put("PageBreakElement", PKG + "element.PageBreakElementHelper");
      helperMap.put("CondPageBreakElement", PKG + "element.CondPageBreakElementHelper");
      helperMap.put("SpaceElement", PKG + "element.SpaceElementHelper");
      helperMap.put("SeparatorElement", PKG + "element.SeparatorElementHelper");
      helperMap.put("TOCElement", PKG + "element.TOCElementHelper");
      helperMap.put("PageLayoutElement", PKG + "element.PageLayoutElementHelper");
      helperMap.put("CompositeElement", PKG + "element.CompositeElementHelper");
      helperMap.put("BeanElement", PKG + "element.BeanElementHelper");
      helperMap.put("CubeElement", PKG + "element.CubeElementHelper");
      helperMap.put("FormElement", PKG + "element.FormElementHelper");
      helperMap.put("SubreportElement", PKG + "element.SubreportElementHelper");
      helperMap.put("ButtonElement", PKG + "element.ButtonElementHelper");
      helperMap.put("CheckBoxElement", PKG + "element.CheckBoxElementHelper");
      helperMap.put("ChoiceElement", PKG + "element.ChoiceElementHelper");
      helperMap.put("RadioButtonElement", PKG + "element.RadioButtonElementHelper");
      helperMap.put("ListElement", PKG + "element.ListElementHelper");
      helperMap.put("DateComboElement", PKG + "element.DateComboElementHelper");
      helperMap.put("TextFieldElement", PKG + "element.TextFieldElementHelper");
      helperMap.put("TextAreaElement", PKG + "element.TextAreaElementHelper");
      helperMap.put("ImageButtonElement", PKG + "element.ImageButtonElementHelper");
      helperMap.put("EditRegionElement", PKG + "element.EditRegionElementHelper");

      helperMap.put("Hyperlink", PKG + "HyperlinkHelper");
      helperMap.put("Image", PKG + "ImageHelper");
      helperMap.put("PageLayout", PKG + "PageLayoutHelper");
      helperMap.put("Shape", PKG + "ShapeHelper");
      helperMap.put("Area", PKG + "PageAreaHelper");
      helperMap.put("bindingAttr", PKG + "BindingAttrHelper");
      helperMap.put("filters", PKG + "old.FilterAttrHolderHelper");
      helperMap.put("highlightGroups", PKG + "HighlightAttrHelper");
      helperMap.put("HighlightGroup", PKG + "HighlightGroupHelper");
      helperMap.put("Highlight", PKG + "HighlightHelper");
      helperMap.put("groupSort", PKG + "OrderInfoHelper");
      helperMap.put("namedgroups", PKG + "filter.NamedGroupInfoHelper");
      helperMap.put("dataRef", PKG + "filter.FieldHelper");
      helperMap.put("bindingOption", PKG + "filter.BindingOptionHelper");
      helperMap.put("dataView", PKG + "DataViewHelper");
      helperMap.put("runningTotal", PKG + "RunningTotalHelper");
      helperMap.put("condition", PKG + "old.ConditionHelper");
      helperMap.put("conditionFilter", PKG + "old.ConditionAttrHelper4_4");
      // the 4.4 filter kinds, by the type of their filter element
      helperMap.put("aggregate", PKG + "old.GroupAttrHelper");
      helperMap.put("crosstab", PKG + "old.CrosstabAttrHelper");
      helperMap.put("dataset", PKG + "old.DatasetAttrHelper");

      // Used only for REPORT files, before helperMap.
      reportMap.put("TableElement", PKG + "element.TableElementReportHelper");
      reportMap.put("PainterElement", PKG + "element.PainterElementReportHelper");

      // Used for versions before 4.5 only.
      map4_4.put("Report", PKG + "ReportHelper4_4");
      map4_4.put("Highlight", PKG + "old.HighlightHelper4_4");

      map5_0.put("ChartElement", PKG + "old.ChartElementHelper5_0");

      map5_1.put("highlightGroups", PKG + "old.HighlightAttrHelper");
   }
}
