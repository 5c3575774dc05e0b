package fendato.report.internal.binding;

import fendato.uql.ConditionList;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ExpertNamedGroupInfo defines each named group by a condition list.
 */
public class ExpertNamedGroupInfo implements NamedGroupInfo {
   /**
    * Create an empty named group info.
    */
   public ExpertNamedGroupInfo() {
   }

   /**
    * Expert groups are of type 1.
    */
   public int getType() {
      return 1;
   }

   /**
    * Set the condition of a group. A new group goes after the existing
    * ones; a null condition removes the group.
    */
   public void setGroupCondition(String name, ConditionList cond) {
      // names keeps the order and conds the conditions. Both always hold the same names, which
      // writeXML and clone rely on when they look up each name's condition. Removing an unknown
      // name does nothing.
      if(cond == null) {
         names.removeElement(name);
         conds.remove(name);
         return;
      }

      // Replacing the condition of an existing group keeps its position.
      if(!names.contains(name)) {
         names.addElement(name);
      }

      conds.put(name, cond);
   }

   /**
    * Get the condition of a group, null if there is no such group.
    */
   public ConditionList getGroupCondition(String name) {
      return (ConditionList) conds.get(name);
   }

   /**
    * Get the group names in order.
    */
   public String[] getGroupNames() {
      String[] arr = new String[names.size()];
      names.copyInto(arr);
      return arr;
   }

   /**
    * Write the namedgroups element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<namedgroups type=\"" + getType() + "\">");

      for(int i = 0; i < names.size(); i++) {
         String name = (String) names.elementAt(i);

         writer.println("<namedGroup><![CDATA[" + name + "]]>");
         getGroupCondition(name).writeXML(writer);
         writer.println("</namedGroup>");
      }

      writer.println("</namedgroups>");
   }

   /**
    * Clone the groups and their conditions.
    */
   public Object clone() {
      try {
         ExpertNamedGroupInfo info = (ExpertNamedGroupInfo) super.clone();

         // The names are strings and can be shared; the conditions are cloned one by one, so the
         // copy's lists are its own.
         info.names = (Vector) names.clone();
         info.conds = new Hashtable();

         for(int i = 0; i < names.size(); i++) {
            Object name = names.elementAt(i);
            info.conds.put(name, ((ConditionList) conds.get(name)).clone());
         }

         return info;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector names = new Vector();
   private Hashtable conds = new Hashtable();
}
