package fendato.report.internal.binding;

import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * SimpleNamedGroupInfo defines each named group by a list of values of the
 * group field: a value belongs to the group if it is one of them.
 */
public class SimpleNamedGroupInfo implements NamedGroupInfo {
   /**
    * Create an empty named group info.
    */
   public SimpleNamedGroupInfo() {
   }

   /**
    * Simple groups are of type 2.
    */
   public int getType() {
      return 2;
   }

   /**
    * Set the field the values are of. The conditions of the groups test
    * this field.
    */
   public void setField(Field field) {
      this.field = field;
   }

   /**
    * Set the values of a group. A new group goes after the existing ones;
    * a null list removes the group.
    * @param values the values as strings.
    */
   public void setGroupValue(String name, List values) {
      if(values == null) {
         // Removing a name that is not a group does nothing.
         names.removeElement(name);
         vals.remove(name);
         return;
      }

      // Setting the values of an existing group replaces them and keeps the group in its place.
      if(!names.contains(name)) {
         names.addElement(name);
      }

      // The list is copied, so later changes to the caller's list do not change the group. Null
      // values are allowed.
      vals.put(name, new ArrayList(values));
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
    * Get the condition of a group: the field is one of the group's values,
    * converted to the field's data type.
    * @return the condition list, or null if there is no such group.
    */
   public ConditionList getGroupCondition(String name) {
      List values = (List) vals.get(name);

      if(values == null) {
         return null;
      }

      // Without a field set, a BaseField is tested, and its data type decides how the values are
      // converted.
      Field fld = field == null ? new BaseField() : field;
      String type = fld.getDataType();
      Condition cond = new Condition(type);

      cond.setOperation(Condition.ONE_OF);

      for(int i = 0; i < values.size(); i++) {
         String val = (String) values.get(i);
         // A null value stays null rather than being converted.
         cond.addValue(val == null ? null : Condition.getObject(type, val));
      }

      ConditionList list = new ConditionList();
      list.append(new ConditionItem(fld, cond, 0));
      return list;
   }

   /**
    * Write the namedgroups element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<namedgroups type=\"" + getType() + "\">");

      for(int i = 0; i < names.size(); i++) {
         String name = (String) names.elementAt(i);
         List values = (List) vals.get(name);

         writer.print("<namedGroup><![CDATA[" + name + "]]>");

         // Every name in names has an entry in vals, since setGroupValue adds and removes both
         // together.
         for(int j = 0; j < values.size(); j++) {
            Object val = values.get(j);

            // A null value is written as an empty value element.
            writer.print(val == null ? "<value/>" :
               "<value><![CDATA[" + val + "]]></value>");
         }

         writer.println("</namedGroup>");
      }

      writer.println("</namedgroups>");
   }

   /**
    * Clone the groups and their value lists.
    */
   public Object clone() {
      try {
         SimpleNamedGroupInfo info = (SimpleNamedGroupInfo) super.clone();

         // The names are strings, so a shallow copy of the vector is enough. Each value list is
         // copied so the clone shares none.
         info.names = (Vector) names.clone();
         info.vals = new Hashtable();

         for(int i = 0; i < names.size(); i++) {
            Object name = names.elementAt(i);
            info.vals.put(name, new ArrayList((List) vals.get(name)));
         }

         return info;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Field field;
   private Vector names = new Vector();
   private Hashtable vals = new Hashtable();
}
