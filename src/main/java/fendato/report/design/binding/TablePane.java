package fendato.report.design.binding;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.GroupAttr;

/**
 * TablePane defines the grouping and the summaries of a normal (not
 * crosstab) table. A table with no group and no summary shows the detail
 * rows of its source.
 */
class TablePane extends GroupPane {
   /**
    * Create a table grouping pane.
    */
   TablePane() {
      super();
   }

   /**
    * Set the grouping to the element's binding, or no summary for a detail
    * table.
    */
   protected boolean update(boolean bound) {
      // When the base update fails, nothing here runs and the failure is passed on.
      if(!super.update(bound)) {
         return false;
      }

      BindingAttr battr = getBindingAttr();
      // The summary attribute must be a GroupAttr. If it is null, the count calls below throw.
      GroupAttr gattr = (GroupAttr) battr.getSummaryAttr();

      if(gattr.getGroupCount() == 0 && gattr.getAggregateCount() == 0) {
         // With no groups and no aggregates the attribute is removed, so the table shows the
         // detail rows of its source.
         battr.setSummaryAttr(null);
      }

      return true;
   }
}
