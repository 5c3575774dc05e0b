package fendato.report.io.helper.old;

import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.TopNInfo;
import fendato.report.io.helper.ReportHelper;
import fendato.util.Tool;

import org.w3c.dom.Element;

/**
 * Helper class to read the old <tt>topn</tt> element of a summary into
 * the top N setting of a group summary.
 * <p>
 * <pre>
 * Document Type Definition:
 *      &lt;!ELEMENT topn EMPTY&gt;
 *      &lt;!ATTLIST topn
 *            topN CDATA #IMPLIED
 *            topNReverse (true|false) #IMPLIED
 *            topNGroupCol CDATA #IMPLIED
 *            topNSummaryCol CDATA #IMPLIED&gt;
 * </pre>
 */
public class TopNInfoHelper extends ReportHelper {
   /**
    * Set the top N of the group column on the group summary. The summary
    * column is found among the aggregates already read, so the summary
    * columns must come before the <tt>topn</tt> element.
    * @param elem the <tt>topn</tt> element.
    * @param obj the GroupAttr.
    * @return the top N setting, null if no group column is named.
    */
   public Object read(Element elem, Object obj) throws Exception {
      GroupAttr group = (GroupAttr) obj;
      String gcol = Tool.getAttribute(elem, "topNGroupCol");

      // without a group column there is nothing to rank
      if(gcol == null || gcol.length() == 0) {
         // The group is left unchanged when no group column is named.
         return null;
      }

      TopNInfo info = new TopNInfo();
      String val;

      // Without topN, the count stays at the TopNInfo default.
      if((val = Tool.getAttribute(elem, "topN")) != null) {
         info.setTopN(Integer.parseInt(val));
      }

      if((val = Tool.getAttribute(elem, "topNSummaryCol")) != null) {
         // The index is looked up among the aggregates already on the group, so the summary
         // columns must be read first.
         info.setTopNSummaryCol(
            group.getAggregateIndex(new BaseField(val)));
      }

      // Only "true", in any case, reverses the order. A missing attribute gives false.
      info.setTopNReverse("true".equalsIgnoreCase(
         Tool.getAttribute(elem, "topNReverse")));
      // the group field is a composite field of the column
      CompositeField field = new CompositeField();
      field.addField(new BaseField(gcol));
      // The setting is keyed by a composite field that holds just the group column.
      group.setTopN(field, info);

      return info;
   }
}
