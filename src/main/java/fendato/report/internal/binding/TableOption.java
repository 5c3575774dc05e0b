package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.io.helper.ReportHelper;
import fendato.report.io.helper.filter.FieldHelper;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TableOption extends SectionOption {
   /**
    * Set if field header is included in sheet.
    */
   public void setShowHeader(boolean show) {
      showHeader = show;
   }

   /**
    * Check if field header is included in sheet.
    */
   public boolean isShowHeader() {
      return showHeader;
   }

   /**
    * Set if group columns should be included once per group.
    */
   public void setShowGroupCols(boolean ishdr) {
      showGroupCols = ishdr;
   }

   /**
    * Check if group columns should be included once per group.
    */
   public boolean isShowGroupCols() {
      return showGroupCols;
   }

   /**
    * Set if group cells should be place inline.
    */
   public void setInPlaceHeader(boolean inplace) {
      this.inplace = inplace;
   }

   /**
    * Check if group cells should be place inline.
    */
   public boolean isInPlaceHeader() {
      return inplace;
   }

   /**
    * Set if only summaries are included in the table.
    */
   public void setSummaryOnly(boolean sumOnly) {
      this.sumOnly = sumOnly;
   }

   /**
    * Check if only summaries are included in the table.
    */
   public boolean isSummaryOnly() {
      return sumOnly;
   }

   /**
    * Set if hierarchy of groups are kept.
    */
   public void setKeepHierarchy(boolean hierarchy) {
      this.hierarchy = hierarchy;
   }

   /**
    * Check if hierarchy of groups are kept.
    */
   public boolean isKeepHierarchy() {
      return hierarchy;
   }

   /**
    * Set if page break on specified group.
    */
   public void setBreakAfterGroup(Field fld, boolean breakAfterGroup) {
      // Fields are map keys, so lookups depend on Field equality and hashing. Setting false keeps
      // the entry rather than removing it.
      breaks.put(fld, new Boolean(breakAfterGroup));
   }

   /**
    * Check if group area is followed by a page break.
    */
   public boolean isBreakAfterGroup(Field fld) {
      Boolean b = (Boolean) breaks.get(fld);

      // A field never set, or set to false, reports no break.
      return b != null && b.booleanValue();
   }

   /**
    * Get all fields that have page break after.
    */
   public Iterator getBreakAfterGroups() {
      // Also yields fields whose break was set to false; callers must check isBreakAfterGroup for
      // each.
      return breaks.keySet().iterator();
   }

   /**
    * Set if grand total should be displayed.
    */
   public void setGrandTotal(boolean grandTotal) {
      this.grandTotal = grandTotal;
   }

   /**
    * Check if grand total is displayed.
    */
   public boolean isGrandTotal() {
      return grandTotal;
   }

   /**
    * Set label of grand total row.
    */
   public void setGrandLabel(String label) {
      this.grandLabel = label;
   }

   /**
    * Get label of grand total row.
    */
   public String getGrandLabel() {
      return grandLabel;
   }

   /**
    * Set label of summary row.
    */
   public void setSummaryLabel(String label) {
      this.sumLabel = label;
   }

   /**
    * Get label of summary row.
    */
   public String getSummaryLabel() {
      return sumLabel;
   }

   /**
    * Create a copy of this object.
    */
   public Object clone() {
      try {
         TableOption opt = (TableOption) super.clone();
         // Gives the copy its own map so break changes don't leak between copies. The Field keys
         // themselves are shared.
         opt.breaks = (HashMap) breaks.clone();
         return opt;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }
   }

   protected void writeAttributes(PrintWriter writer) {
      // The labels are only written when set and are escaped. The boolean flags are always
      // written.
      writer.print("showHeader=\"" + showHeader + "\" showGroupCols=\"" +
         showGroupCols + "\" inplace=\"" + inplace + "\" breakAfter=\"" +
         breakAfter + "\" grandTotal=\"" + grandTotal + "\" summaryOnly=\"" +
         sumOnly + "\" hierarchy=\"" + hierarchy + "\"");

      if(grandLabel != null) {
         writer.print(" grandLabel=\"" + Tool.escape(grandLabel) + "\"");
      }

      if(sumLabel != null) {
         writer.print(" summaryLabel=\"" + Tool.escape(sumLabel) + "\"");
      }
   }

   protected void writeContents(PrintWriter writer) {
      Iterator it = getBreakAfterGroups();

      while(it.hasNext()) {
         Field fld = (Field) it.next();

         // Only fields with a true break are written. Entries set to false are dropped when the
         // option is saved and loaded back.
         if(isBreakAfterGroup(fld)) {
            fld.writeXML(writer);
         }
      }
   }

   protected void parseAttributes(Element elem, String version,
      int rversion) throws Exception
   {
      String value;

      // An absent boolean attribute keeps the current value instead of resetting it.
      if((value = Tool.getAttribute(elem, "showHeader")) != null) {
         showHeader = value.equals("true");
      }

      if((value = Tool.getAttribute(elem, "showGroupCols")) != null) {
         showGroupCols = value.equals("true");
      }

      if((value = Tool.getAttribute(elem, "inplace")) != null) {
         inplace = value.equals("true");
      }

      if((value = Tool.getAttribute(elem, "breakAfter")) != null) {
         breakAfter = value.equals("true");
      }

      if((value = Tool.getAttribute(elem, "grandTotal")) != null) {
         grandTotal = value.equals("true");
      }

      if((value = Tool.getAttribute(elem, "summaryOnly")) != null) {
         sumOnly = value.equals("true");
      }

      if((value = Tool.getAttribute(elem, "hierarchy")) != null) {
         hierarchy = value.equals("true");
      }

      // The labels are replaced on every parse, unlike the booleans. An absent label does not keep
      // the earlier value.
      grandLabel = Tool.getAttribute(elem, "grandLabel");
      sumLabel = Tool.getAttribute(elem, "summaryLabel");
   }

   protected void parseContents(Element elem, String version, int rversion)
      throws Exception
   {
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(nodes.item(i) instanceof Element) {
            Element elem2 = (Element) nodes.item(i);

            // Each dataRef child marks a page break. This matches writeContents, which writes only
            // the fields with a true break.
            if(elem2.getTagName().equals("dataRef")) {
               FieldHelper helper = (FieldHelper)
                  ReportHelper.getReportHelper(elem2, version, rversion);
               Field sfield = (Field) helper.read(elem2, null);

               setBreakAfterGroup(sfield, true);
            }
         }
      }
   }

   private boolean showHeader = true;
   private boolean showGroupCols = false;
   private boolean inplace = true;
   private boolean breakAfter = false;
   /**
    * This field hides the one in SectionOption. The overriding accessors here read and write this
    * copy, so the inherited clear() does not reset it.
    */
   private boolean grandTotal = true;
   private String grandLabel = null;
   private String sumLabel = null;
   private boolean sumOnly = false;
   private boolean hierarchy = false;
   private HashMap breaks = new HashMap();
}
