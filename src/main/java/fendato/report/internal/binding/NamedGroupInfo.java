package fendato.report.internal.binding;

import fendato.uql.ConditionList;

import java.io.PrintWriter;
import java.io.Serializable;

/**
 * NamedGroupInfo defines named groups of the values of a group column: the
 * values that meet the condition of a group are shown under its name, in
 * the order of the groups.
 */
public interface NamedGroupInfo extends Cloneable, Serializable {
   /**
    * Get the type: 1 for expert groups (defined by conditions), 2 for simple
    * groups (defined by lists of values).
    */
   public int getType();

   /**
    * Get the names of the groups, in order.
    */
   public String[] getGroupNames();

   /**
    * Get the condition a value must meet to belong to a group.
    * @return the condition list, or null if there is no such group.
    */
   public ConditionList getGroupCondition(String name);

   /**
    * Write the namedgroups element.
    */
   public void writeXML(PrintWriter writer);

   /**
    * Clone the named groups.
    */
   public Object clone();
}
