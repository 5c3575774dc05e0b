package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * TopNInfo keeps only the first N groups of a group field, ranked by an
 * aggregate field: the largest values first, or the smallest when
 * reversed.
 */
public class TopNInfo extends DataAttr {
   /**
    * Create a blank top N setting.
    */
   public TopNInfo() {
   }

   /**
    * Get the number of groups kept; 0 keeps all.
    */
   public int getTopN() {
      return topN;
   }

   /**
    * Set the number of groups kept.
    */
   public void setTopN(int topN) {
      this.topN = topN;
   }

   /**
    * Get the index of the aggregate field the groups are ranked by, -1 if
    * none is chosen.
    */
   public int getTopNSummaryCol() {
      return sumCol;
   }

   /**
    * Set the index of the aggregate field the groups are ranked by.
    */
   public void setTopNSummaryCol(int sumCol) {
      this.sumCol = sumCol;
   }

   /**
    * Check if the smallest groups are kept instead of the largest.
    */
   public boolean isTopNReverse() {
      return reverse;
   }

   /**
    * Set if the smallest groups are kept instead of the largest.
    */
   public void setTopNReverse(boolean reverse) {
      this.reverse = reverse;
   }

   /**
    * Check if no top N is set.
    */
   public boolean isBlank() {
      // A negative count also counts as blank, keeping all groups.
      return topN <= 0;
   }

   /**
    * Reset to a blank setting.
    */
   public void clear() {
      super.clear();
      topN = 0;
      // -1 means no aggregate field is chosen.
      sumCol = -1;
      reverse = false;
   }

   protected void writeAttributes(PrintWriter writer) {
      writer.print("topN=\"" + topN + "\" summaryCol=\"" + sumCol +
                   "\" reverse=\"" + reverse + "\" ");
   }

   protected void parseAttributes(Element elem, String version, int source)
      throws Exception
   {
      String val;

      // Missing topN or summaryCol attributes keep the current values. A missing reverse attribute
      // reads as false.
      if((val = Tool.getAttribute(elem, "topN")) != null) {
         topN = Integer.parseInt(val);
      }

      if((val = Tool.getAttribute(elem, "summaryCol")) != null) {
         sumCol = Integer.parseInt(val);
      }

      reverse = "true".equals(Tool.getAttribute(elem, "reverse"));
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof TopNInfo)) {
         return false;
      }

      TopNInfo info = (TopNInfo) obj;
      // Properties from DataAttr are not compared.
      return topN == info.topN && sumCol == info.sumCol &&
         reverse == info.reverse;
   }

   public int hashCode() {
      // For example, topN 5 and summary column 2 hash to 5 * 31 + 2 = 157.
      return topN * 31 + sumCol;
   }

   private int topN = 0;
   private int sumCol = -1;
   private boolean reverse = false;
}
