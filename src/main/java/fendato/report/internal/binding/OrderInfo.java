package fendato.report.internal.binding;

import fendato.report.TableLens;
import fendato.report.filter.SortOrder;
import fendato.uql.ConditionList;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Arrays;

/**
 * OrderInfo holds how the values of a group field are ordered and grouped:
 * the sort order, an interval the values are grouped by, and named groups
 * with what becomes of the values in no named group.
 */
public class OrderInfo implements Cloneable, Serializable {
   /**
    * Create an order info.
    * @param order 0 for none, 1 ascending, 2 descending, 4 the original
    * order of the data, 8 the order of the named groups.
    */
   public OrderInfo(int order) {
      this.order = order;
   }

   /**
    * Check if an order code is one of the known orders.
    */
   public static boolean isValidOrder(int order) {
      return order == NONE || order == ASC || order == DESC ||
         order == ORIGINAL || order == SPECIFIC;
   }

   /**
    * Get the order code.
    */
   public int getOrder() {
      return order;
   }

   /**
    * Set the order code.
    */
   public void setOrder(int order) {
      this.order = order;
   }

   /**
    * Check if the values are sorted ascending, which is every order but
    * descending.
    */
   public boolean isAsc() {
      // NONE, ASC, ORIGINAL and SPECIFIC all count as ascending; only DESC is not.
      return order != DESC;
   }

   /**
    * Check if the values keep the original order of the data.
    */
   public boolean isOriginal() {
      return order == ORIGINAL;
   }

   /**
    * Check if the values are ordered by named groups.
    */
   public boolean isSpecific() {
      // SPECIFIC with no named groups set is not specific, so createSortOrder falls back to
      // ascending or descending.
      return order == SPECIFIC && ninfo != null;
   }

   /**
    * Set the interval the values are grouped by.
    * @param interval the size of the interval, 0 for none.
    * @param option for dates, the date part the interval counts.
    */
   public void setInterval(double interval, int option) {
      this.interval = interval;
      this.option = option;
   }

   /**
    * Get the size of the interval, 0 for none.
    */
   public double getInterval() {
      return interval;
   }

   /**
    * Get the interval option.
    */
   public int getOption() {
      return option;
   }

   /**
    * Get what becomes of the values in no named group: 1 they are put in
    * one group of others, 2 each is left in its own group.
    */
   public int getOthers() {
      return others;
   }

   /**
    * Set what becomes of the values in no named group.
    */
   public void setOthers(int others) {
      this.others = others;
   }

   /**
    * Get the named groups, null if none.
    */
   public NamedGroupInfo getNamedGroupInfo() {
      return ninfo;
   }

   /**
    * Set the named groups.
    */
   public void setNamedGroupInfo(NamedGroupInfo ninfo) {
      this.ninfo = ninfo;
   }

   /**
    * Get the names of the named groups, in order.
    */
   public String[] getGroupNames() {
      // Gives an empty array rather than null, so equals and createSortOrder need no null check.
      return ninfo == null ? new String[0] : ninfo.getGroupNames();
   }

   /**
    * Create the sort order of a group column of a group filter.
    * @param cols the names of the group filter's group columns.
    * @return the sort order, or null if the plain sort order of the values
    * is wanted.
    */
   public SortOrder createSortOrder(String[] cols) {
      // the sort filter of the group, not the sort order, puts the groups
      // in descending order
      return createSortOrder(false);
   }

   /**
    * Create the sort order of a header column of a crosstab.
    * @param table the table the crosstab is made of.
    * @return the sort order, or null if the plain ascending order of the
    * values is wanted.
    */
   public SortOrder createSortOrder(TableLens table) {
      // Only crosstab headers pass a descending order into the sort order itself.
      return createSortOrder(order == DESC);
   }

   /**
    * Create the sort order of the named groups or the interval; the
    * conditions of the named groups are tested on the group values.
    * @param desc true if the sort order puts the values in descending order.
    */
   public SortOrder createSortOrder(boolean desc) {
      // Returns null when nothing differs from plain ascending order: no named groups, no
      // interval, option 0 and not descending. NONE and ORIGINAL orders also give null here.
      if(!isSpecific() && interval == 0 && option == 0 && !desc) {
         return null;
      }

      // Named groups take precedence over desc. A descending order with named groups still gives a
      // SPECIFIC sort order.
      SortOrder sorder =
         new SortOrder(isSpecific() ? SPECIFIC : (desc ? DESC : ASC));

      sorder.setInterval(interval, option);
      sorder.setOthers(others);

      if(isSpecific()) {
         String[] names = getGroupNames();

         // Conditions are added in the order of the group names, which is the order the groups are
         // shown in.
         for(int i = 0; i < names.length; i++) {
            ConditionList cond = ninfo.getGroupCondition(names[i]);

            // A name with no condition is skipped rather than added with null.
            if(cond != null) {
               sorder.addGroupCondition(names[i], cond);
            }
         }
      }

      return sorder;
   }

   /**
    * Write the groupSort element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<groupSort sort=\"" + order + "\" interval=\"" +
                     interval + "\" option=\"" + option + "\" others=\"" +
                     others + "\">");

      if(ninfo != null) {
         ninfo.writeXML(writer);
      }

      writer.println("</groupSort>");
   }

   /**
    * Clone the order info and its named groups.
    */
   public Object clone() {
      try {
         OrderInfo info = (OrderInfo) super.clone();

         if(ninfo != null) {
            // Copies the named groups so that editing the clone's groups leaves this info
            // unchanged.
            info.ninfo = (NamedGroupInfo) ninfo.clone();
         }

         return info;
      }
      catch(CloneNotSupportedException ex) {
         // Cannot happen, since this class is Cloneable.
         return null;
      }
   }

   /**
    * Two order infos are equal when their orders, intervals, others
    * settings and named group names are.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof OrderInfo)) {
         return false;
      }

      OrderInfo info = (OrderInfo) obj;

      // Only the group names are compared, not their conditions. Two infos whose groups have the
      // same names but different values are equal.
      return order == info.order && interval == info.interval &&
         option == info.option && others == info.others &&
         Arrays.equals(getGroupNames(), info.getGroupNames());
   }

   public int hashCode() {
      // Hashing on the order alone agrees with equals, which requires equal orders.
      return order;
   }

   private static final int NONE = 0;
   private static final int ASC = 1;
   private static final int DESC = 2;
   private static final int ORIGINAL = 4;
   private static final int SPECIFIC = 8;

   private int order;
   private double interval = 0;
   private int option = 0;
   /**
    * The default is 1: values in no named group are put in one group of others.
    */
   private int others = 1;
   private NamedGroupInfo ninfo;
}
