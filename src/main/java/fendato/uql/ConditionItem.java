/*
 * Pairs a data reference (an attribute or an expression) with a Condition and a tree level. It can
 * render the pair as indented text, write it as a condition XML element, and rebuild it from one.
 * writeXML writes the condition's type, negated, operation, equal and level attributes, then the
 * reference's own XML, then one condition_data child per value. parseXML reads the reference from
 * the element's entity and attribute attributes, or else from a dataRef child. It then refills the
 * condition, with variables restored as UserVariable objects and other values converted by
 * Condition.getObject for the condition's type.
 */
package fendato.uql;

import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.ExpressionRef;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XTypeNode;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents an item in a condition list.
 *
 * @see Condition
 */
public class ConditionItem implements Cloneable, Serializable,
   HierarchyItem {
   /**
    * Constructor.
    */
   public ConditionItem() {
      // The default item has an attribute reference with a null entity and an empty name, a
      // "string" condition and level 0.
      this(new AttributeRef(null, ""), new Condition(), 0);
   }

   /**
    * Constructor.
    * @param attr attribute.
    * @param cond condition.
    * @param level level.
    */
   public ConditionItem(DataRef attr, Condition cond, int level) {
      this.attr = attr;
      this.condition = cond;
      this.level = level;
   }

   /**
    * Get the attribute of the condition item.
    * @return attribute.
    */
   public DataRef getAttribute() {
      return attr;
   }

   /**
    * Get the condition.
    * @return the condition.
    */
   public Condition getCondition() {
      return condition;
   }

   /**
    * Get the level of this condition.
    * @return level of tree, 0 means top level.
    */
   public int getLevel() {
      return level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   /**
    * Set the attribute of the condition item.
    * @param attr attribute.
    */
   public void setAttribute(DataRef attr) {
      this.attr = attr;
   }

   /**
    * Set the condition of this item.
    * @param cond condition.
    */
   public void setCondition(Condition cond) {
      this.condition = cond;
   }

   /**
    * Clone method.
    */
   public Object clone() {
      // The copy gets its own reference and condition; Condition.clone gives it a separate value
      // list, but the value objects in it are shared.
      return new ConditionItem((DataRef) attr.clone(),
			    (Condition) condition.clone(),
			    level);
   }

   /**
    * Converts this item to string.
    * @return this condition item in text.
    */
   public String toString() {
      // format: {level}[value]{condition}

      StringBuffer buffer = new StringBuffer();

      // Each level adds nine dots, so level 2 puts 18 dots before the bracket.
      for(int i = 0; i < level; i++) {
	 buffer.append(".........");
      }

      buffer.append("[");

      if(attr instanceof ExpressionRef) {
         buffer.append(((ExpressionRef) attr).getName());
      }
      else {
	 // The entity prefix and dot are added only when an entity is set, giving entity.attribute;
	 // otherwise only the attribute name appears.
	 if(attr.getEntity() != null) {
	   buffer.append(attr.getEntity());
	   buffer.append('.');
	 }

         buffer.append(attr.getAttribute());
      }

      buffer.append("]");
      buffer.append(condition.toString());
      return buffer.toString();
   }

   /**
    * Write to xml.
    */
   public void writeXML(PrintWriter writer) {
      Condition cond = getCondition();
      DataRef attr = getAttribute();
      attr.getEntity();

      writer.println("<condition type=\"" + cond.getType() +
	 "\" negated=\""  + cond.isNegated() +
	 "\" operation=\"" + cond.getOperation() +
	 "\" equal=\"" + cond.isEqual() +
	 "\" level=\"" + getLevel() + "\">");

      attr.writeXML(writer);

      // write condition values to xml
      for(int i = 0; i < cond.getValueCount(); i++) {
	 // Variables are written by name only, with isvariable set, so parseXML can rebuild them as
	 // UserVariable objects instead of literal values.
	 if(cond.getValue(i) instanceof UserVariable) {
            writer.println("<condition_data isvariable=\"true\" name=\"" +
	       ((UserVariable) cond.getValue(i)).getName() + "\">" +
	       "</condition_data>");
	 }
	 else if(cond.getValue(i) instanceof String &&
		 Tool.isVariable((String) cond.getValue(i))) {
	    // Strips the first two characters and the last one to get the bare name, the same way
	    // Condition extracts it.
	    String str = (String) cond.getValue(i);
	    String name = str.substring(2, str.length() - 1);

            writer.println("<condition_data isvariable=\"true\" name=\"" +
	       name + "\">" + "</condition_data>");
	 }
	 else {
            // getValueString formats dates, times and timestamps with Condition's own patterns,
            // which getObject parses again on reading. CDATA keeps the text from being
            // XML-escaped.
            writer.println("<condition_data><![CDATA[" +
	      Condition.getValueString(cond.getValue(i)) +
              "]]></condition_data>");
	 }
      }

      writer.println("</condition>");
   }

   /**
    * Parse the xml element of query.
    * @param elem the xml element of query.
    */
   public void parseXML(Element elem) throws Exception,
      DOMException {
      // Cleared so that a dataRef child is used only when the element's own attributes yield no
      // reference.
      attr = null;

      String entity = Tool.getAttribute(elem, "entity");

      if(entity != null && entity.equals("")) {
         entity = null;
      }

      String erName = Tool.getAttribute(elem, "attribute");

      // An entity containing a colon marks an expression rather than a plain attribute.
      if(entity != null && entity.indexOf(":") >= 0) {
	 attr = new ExpressionRef(entity, erName);
      }
      else if(erName != null) {
	 attr = new AttributeRef(entity, erName);
      }

      condition = new Condition();
      // The type must be set before any value is added, because addValue converts values against
      // the current type.
      condition.setType(Tool.getAttribute(elem, "type"));

      String negated = null;

      if((negated = Tool.getAttribute(elem, "negated")) != null) {
	 condition.setNegated(negated.equalsIgnoreCase("true"));
      }

      String op = null;

      if((op = Tool.getAttribute(elem, "operation")) != null) {
	 // The operation is applied before the equal flag because setOperation clears it. A
	 // non-numeric operation throws out of this method.
	 condition.setOperation(Integer.parseInt(op));
      }

      String equal = null;

      if((equal = Tool.getAttribute(elem, "equal")) != null) {
	 condition.setEqual(equal.equalsIgnoreCase("true"));
      }

      String level = null;

      if((level = Tool.getAttribute(elem, "level")) != null) {
	 this.level = Integer.parseInt(level);
      }

      NodeList dlist = elem.getChildNodes();

      for(int i = 0; i < dlist.getLength(); i++) {
	 if(dlist.item(i) instanceof Element) {
	    Element column = (Element) dlist.item(i);

	    if(column.getTagName().equals("dataRef") && attr == null) {
	       String className = Tool.getAttribute(column, "class");

	       if(className == null) {
                  className = "fendato.uql.erm.AttributeRef";
	       }

	       // The reference class defaults to AttributeRef and is created reflectively through its
	       // no-argument constructor.
	       attr = (DataRef) Class.forName(className).newInstance();
	       attr.parseXML(column);
	    }
            else if(column.getTagName().equals("condition_data")) {
	       String varName = null;
	       String isvariable = null;

	       if((isvariable = Tool.getAttribute(column, "isvariable")) != null
		  && isvariable.equals("true") &&
		  (varName = Tool.getAttribute(column, "name")) != null) {
		  UserVariable var = new UserVariable(varName);
		  var.setAlias(varName);
                  var.setTypeNode(
                     new XTypeNode(Tool.getAttribute(elem, "type")));
		  // The variable's type node comes from the enclosing element's type attribute.
		  condition.addValue(var);
	       }
	       else {
                  String value = Tool.getValue(column);

		  // Empty text becomes the type's default value, and unparsable text becomes a fallback
		  // such as 0 or the current time.
		  condition.addValue(Condition.getObject(
		     condition.getType(), value));
	       }
	    }
	 }
      }

      // Ensures attr is never null, since toString and writeXML call methods on it.
      if(attr == null) {
         attr = new AttributeRef(null, "");
      }
   }

   /**
    * Attribute information.
    */
   private DataRef attr;
   /**
    * Encapsulated condition object.
    */
   private Condition condition;
   /**
    * Variable indicating the level of this item, used when converting to tree.
    */
   private int level;
}
