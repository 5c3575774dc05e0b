package fendato.report.io.helper.old;

import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * ReportHelper of FilterAttr.
 * <p>
 * It is implemented as static map with method getFilterAttrHelper(String key),
 * the helper is chosen by the <tt>class</tt> attribute of the element.
 */
public class FilterAttrHelper extends ReportHelper {
   /**
    * Read the element with the helper registered for its <tt>class</tt>
    * attribute.
    * @return the given object.
    */
   @Override
   public Object read(Element elem, Object obj) throws Exception {
      // The helper is looked up by the element's class attribute; an unregistered or missing class
      // yields null and the next line throws.
      FilterAttrHelper helper =
         getFilterAttrHelper(Tool.getAttribute(elem, "class"));
      // The shared helper instance is reused across reads, so the version and type must be pushed
      // in before every read.
      helper.setReportInfo(reportVersion, reportType);
      helper.read(elem, obj);

      return obj;
   }

   /**
    * Set the report version, the report type. this method MUST call before
    * the read method.
    * @param reportVersion the report version.
    * @param reportType the report type.
    */
   public void setReportInfo(String reportVersion, int reportType) {
      this.reportVersion = reportVersion;
      this.reportType = reportType;
   }

   private static FilterAttrHelper getFilterAttrHelper(String key) {
      // The map stores raw objects, so the cast relies on every registered value extending
      // FilterAttrHelper.
      return (FilterAttrHelper) helperMap.get(key);
   }

   /**
    * One instance per key is shared by all readers; the helpers keep report version and type as
    * fields, so concurrent reads can overwrite each other's settings.
    */
   static Hashtable helperMap;

   static {
      helperMap = new Hashtable();

      helperMap.put("source", new SourceAttrHelper());
      helperMap.put("formulas", new FormulaFieldAttrHelper());
      helperMap.put("condition", new ConditionAttrHelper());
      helperMap.put("columns", new ColumnSelectionAttrHelper());
      helperMap.put("summaryattr", new AbstractSummaryAttrHelper());
      helperMap.put("aggregate", new AggregateAttrHelper());
   }
}
